/*
 * JPA entity for one row of the SHIFT table, describing a work shift. Its times are stored as
 * "HH:MM" strings, along with weekly offs, a half day, tolerances and minimum work minutes. Its
 * methods turn those strings into concrete timestamps for a given attendance date, handle windows
 * that cross midnight, compute spans in hours, and decide whether a date is an off day or a half
 * day. setVirtualComponentsForDate fills the transient virtual* fields, and checkForShiftEntry and
 * checkForShiftExit read them, so it must run first for the same date. For rotating or night
 * shifts, the start and end timestamps also depend on the business-day setting held in
 * Systemparams.
 */
package model;

import app.attendance.LanguageLabels;

import com.sats.JDate;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model class for Employee Shift
 */
@Entity
@Table(name = "SHIFT")
@XmlRootElement

@NamedQueries({
// The queries that combine locationid with name, shortname or shifttypeid narrow the match to one
// location. The others match the column alone across all locations.
@NamedQuery(name = "Shift.findAll", query = "SELECT s FROM Shift s"),
@NamedQuery(name = "Shift.findById", query = "SELECT s FROM Shift s WHERE s.id = :id"),
@NamedQuery(name = "Shift.findByName", query = "SELECT s FROM Shift s WHERE s.name = :name"),
@NamedQuery(name = "Shift.findByShortname", query = "SELECT s FROM Shift s WHERE s.shortname = :shortname"),
@NamedQuery(name = "Shift.findByStarttime", query = "SELECT s FROM Shift s WHERE s.starttime = :starttime"),
@NamedQuery(name = "Shift.findByEndtime", query = "SELECT s FROM Shift s WHERE s.endtime = :endtime"),
@NamedQuery(name = "Shift.findByShifttypeid", query = "SELECT s FROM Shift s WHERE s.shifttypeid = :shifttypeid"),
@NamedQuery(name = "Shift.findByLocationShifttypeid", query = "SELECT s FROM Shift s WHERE s.locationid = :locationid and s.shifttypeid = :shifttypeid"),
@NamedQuery(name = "Shift.findByWeeklyoff1", query = "SELECT s FROM Shift s WHERE s.weeklyoff1 = :weeklyoff1"),
@NamedQuery(name = "Shift.findByWeeklyoff2", query = "SELECT s FROM Shift s WHERE s.weeklyoff2 = :weeklyoff2"),
@NamedQuery(name = "Shift.findByWeeklyoff2bitmap", query = "SELECT s FROM Shift s WHERE s.weeklyoff2bitmap = :weeklyoff2bitmap"),
@NamedQuery(name = "Shift.findByHalfday", query = "SELECT s FROM Shift s WHERE s.halfday = :halfday"),
@NamedQuery(name = "Shift.findByHalfdaystarttime", query = "SELECT s FROM Shift s WHERE s.halfdaystarttime = :halfdaystarttime"),
@NamedQuery(name = "Shift.findByHalfdayendtime", query = "SELECT s FROM Shift s WHERE s.halfdayendtime = :halfdayendtime"),
@NamedQuery(name = "Shift.findByEntrytolerance", query = "SELECT s FROM Shift s WHERE s.entrytolerance = :entrytolerance"),
@NamedQuery(name = "Shift.findByExittolerance", query = "SELECT s FROM Shift s WHERE s.exittolerance = :exittolerance"),
@NamedQuery(name = "Shift.findByLocationName", query = "SELECT s FROM Shift s WHERE s.locationid = :locationid and s.name = :name"),
@NamedQuery(name = "Shift.findByName", query = "SELECT s FROM Shift s WHERE s.name = :name"),
@NamedQuery(name = "Shift.findByLocationShortName", query = "SELECT s FROM Shift s WHERE s.locationid = :locationid and s.shortname = :shortname"),
@NamedQuery(name = "Shift.findByLocationid", query = "SELECT s FROM Shift s WHERE s.locationid = :locationid")})
public class Shift implements Serializable {
    private static final long serialVersionUID = 1L;

    // Filled in by the database's identity column on insert. equals and hashCode compare only this
    // value, so two unsaved shifts with null ids are equal to each other.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    @Basic(optional = false)
    @Column(name = "SHORTNAME")
    private String shortname;
    // Every time column is read as "HH:MM": hours are taken from characters 0-1 and minutes from
    // characters 3-4. A single-digit hour such as "7:30" makes the parsing methods fail.
    @Column(name = "STARTTIME")
    private String starttime;
    @Column(name = "ENDTIME")
    private String endtime;
    // Together with endin, this bounds the window in which a swipe counts as a shift entry.
    // beginningout and endout bound the exit window. setVirtualComponentsForDate turns all four
    // into timestamps.
    @Column(name = "BEGINNINGIN")
    private String beginningin;
    @Column(name = "ENDIN")
    private String endin;
    @Column(name = "BEGINNINGOUT")
    private String beginningout;
    @Column(name = "ENDOUT")
    private String endout;
    // Parsed by getEODTime and isInvalidBusinessEnd. It is also shown in brackets under the end
    // time for shifts that are not rotating.
    @Column(name = "ENDOFBUSINESSDAY")
    private String endofbusinessday;


    // Compared against Constants.ROTATING to choose between rotating and fixed handling in the
    // time, display and off-day methods.
    @Basic(optional = false)
    @Column(name = "SHIFTTYPEID")
    private int shifttypeid;
    // Weekday numbers compared against attdate.get(7). A match on weeklyoff1 is always an off day,
    // while a match on weeklyoff2 is further filtered by weeklyoff2bitmap.
    @Column(name = "WEEKLYOFF1")
    private Integer weeklyoff1;
    @Column(name = "WEEKLYOFF2")
    private Integer weeklyoff2;
    // Expected to hold five '0'/'1' characters, one for each occurrence of the weeklyoff2 weekday
    // in a month. For example, "10100" marks the 1st and 3rd occurrences as off.
    @Column(name = "WEEKLYOFF2BITMAP")
    private String weeklyoff2bitmap;
    // Weekday number on which halfdaystarttime and halfdayendtime replace the normal times.
    // isHalfday unboxes it, so a null value throws NullPointerException there.
    @Column(name = "HALFDAY")
    private Integer halfday;
    @Column(name = "HALFDAYSTARTTIME")
    private String halfdaystarttime;
    @Column(name = "HALFDAYENDTIME")
    private String halfdayendtime;
    // Entry and exit tolerances are minutes, added to the shift start or subtracted from the shift
    // end through calendar field 12 to form the cutoffs.
    @Column(name = "ENTRYTOLERANCE")
    private Integer entrytolerance;
    @Column(name = "EXITTOLERANCE")
    private Integer exittolerance;
    @Column(name = "COLORCODE")
    private String colorcode;

    // getPenaltyMins returns this on normal days and minworkminshd on the half-day weekday.
    @Column(name = "MINWORKMINS")
    private int minworkmins;

    @Column(name = "MINWORKMINSHD")
    private int minworkminshd;

    public int getMinworkmins() {
        return minworkmins;
    }

    public void setMinworkmins(int minworkmins) {
        this.minworkmins = minworkmins;
    }

    public int getMinworkminshd() {
        return minworkminshd;
    }

    public void setMinworkminshd(int minworkminshd) {
        this.minworkminshd = minworkminshd;
    }

    public String getBeginningin() {
        return beginningin;
    }

    public void setBeginningin(String beginningin) {
        this.beginningin = beginningin;
    }

    public String getEndin() {
        return endin;
    }

    public void setEndin(String endin) {
        this.endin = endin;
    }

    public String getBeginningout() {
        return beginningout;
    }

    public void setBeginningout(String beginningout) {
        this.beginningout = beginningout;
    }

    public String getEndout() {
        return endout;
    }

    public void setEndout(String endout) {
        this.endout = endout;
    }

    public String getEndofbusinessday() {
        return endofbusinessday;
    }

    public void setEndofbusinessday(String endofbusinessday) {
        this.endofbusinessday = endofbusinessday;
    }

    public String getStrhalfday() {
        return strhalfday;
    }

    public void setStrhalfday(String strhalfday) {
        this.strhalfday = strhalfday;
    }


    @Basic(optional = false)
    @Column(name = "LOCATIONID")
    private int locationid;

    // Transient display text such as this is not persisted; whatever code loads the shift must
    // fill it before it is shown.
    @Transient
    private String strlocation;

    public String getStrlocation() {
        return strlocation;
    }

    public void setStrlocation(String strlocation) {
        this.strlocation = strlocation;
    }

    public String getStrweeklyoff1() {
        return strweeklyoff1;
    }

    public void setStrweeklyoff1(String strweeklyoff1) {
        this.strweeklyoff1 = strweeklyoff1;
    }

    public String getStrweeklyoff2() {
        return strweeklyoff2;
    }

    public void setStrweeklyoff2(String strweeklyoff2) {
        this.strweeklyoff2 = strweeklyoff2;
    }

    public String getStrshifttype() {
        return strshifttype;
    }

    public void setStrshifttype(String strshifttype) {
        this.strshifttype = strshifttype;
    }

    // Transient labels for the weekly offs, shift type and half day, set by callers for display
    // and never written to the table.
    @Transient
    private String strweeklyoff1;
    @Transient
    private String strweeklyoff2;
    @Transient
    private String strshifttype;

    @Transient
    private String strhalfday;

    // Per-date timestamps computed by setVirtualComponentsForDate. They stay null until it runs
    // and keep the values of the last date passed to it.
    @Transient
    private JDate virtualIn;
    @Transient
    private JDate virtualBeginin;
    @Transient
    private JDate virtualEndin;
    @Transient
    private JDate virtualOut;
    @Transient
    private JDate virtualBeginout;
    @Transient
    private JDate virtualEndout;

    @Transient
    private String starttimestr;

    @Transient
    private String endtimestr;



    public String getColorcode() {
        return colorcode;
    }

    public void setColorcode(String colorcode) {
        this.colorcode = colorcode;
    }

    public JDate getVirtualIn() {
        return virtualIn;
    }

    public void setVirtualIn(JDate virtualIn) {
        this.virtualIn = virtualIn;
    }

    public JDate getVirtualBeginin() {
        return virtualBeginin;
    }

    public void setVirtualBeginin(JDate virtualBeginin) {
        this.virtualBeginin = virtualBeginin;
    }

    public JDate getVirtualEndin() {
        return virtualEndin;
    }

    public void setVirtualEndin(JDate virtualEndin) {
        this.virtualEndin = virtualEndin;
    }

    public JDate getVirtualOut() {
        return virtualOut;
    }

    public void setVirtualOut(JDate virtualOut) {
        this.virtualOut = virtualOut;
    }

    public JDate getVirtualBeginout() {
        return virtualBeginout;
    }

    public void setVirtualBeginout(JDate virtualBeginout) {
        this.virtualBeginout = virtualBeginout;
    }

    public JDate getVirtualEndout() {
        return virtualEndout;
    }

    public void setVirtualEndout(JDate virtualEndout) {
        this.virtualEndout = virtualEndout;
    }

    // Builds the six virtual timestamps for attdate by prefixing each time string with the date,
    // then rolls individual bounds by a day so that each window stays ordered around virtualIn.
    // Returns false if any step throws, for example on a null or unparsable time. Fields assigned
    // before the failure keep their new values.
    public boolean setVirtualComponentsForDate(JDate attdate) {

        try {


            virtualIn = new JDate(attdate.getDateComponentAsString() + " " + starttime);
            virtualOut = new JDate(attdate.getDateComponentAsString() + " " + endtime);
            virtualBeginin = new JDate(attdate.getDateComponentAsString() + " " + beginningin);
            virtualEndin = new JDate(attdate.getDateComponentAsString() + " " + endin);
            virtualBeginout = new JDate(attdate.getDateComponentAsString() + " " + beginningout);
            virtualEndout = new JDate(attdate.getDateComponentAsString() + " " + endout);


            // move the boundaries by a day where a window crosses midnight
            if (virtualBeginin.after(virtualIn)) {
                virtualBeginin = virtualBeginin.rolldown(5);
            }

            // Example: start 22:00 and endin 01:00 on date D give D 22:00 and D 01:00, so the end
            // of the entry window moves to D+1 01:00.
            if (virtualIn.after(virtualEndin)) {
                virtualEndin = virtualEndin.rollup(5);
            }

            // Example: start 22:00 and end 06:00 on D move the end to D+1 06:00. endout is moved
            // with it so that the final check compares two next-day values.
            if (virtualIn.after(virtualOut)) {
                virtualOut = virtualOut.rollup(5);
                virtualEndout = virtualEndout.rollup(5);
            }

            // An exit window opening before the start time is treated as next day. The following
            // check moves it back one day if that pushes it past virtualOut, so this pair must run
            // after virtualOut has been adjusted.
            if (virtualIn.after(virtualBeginout)) {
                virtualBeginout = virtualBeginout.rollup(5);
            }
            if (virtualBeginout.after(virtualOut)) {
                virtualBeginout = virtualBeginout.rolldown(5);
            }

            // Example: end 23:00 and endout 01:00 on the same day put endout on the following day.
            if (virtualOut.after(virtualEndout)) {
                virtualEndout = virtualEndout.rollup(5);
            }


            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public Shift() {
    }

    public Shift(Integer id) {
        this.id = id;
    }

    public Shift(Integer id, String name, String shortname, int shifttypeid, int locationid) {
        this.id = id;
        this.name = name;
        this.shortname = shortname;
        this.shifttypeid = shifttypeid;
        this.locationid = locationid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    // Rotating shifts show the start time with the entry window on a second line, for example
    // "22:00\n21:00-23:00". Other shifts show the start time alone.
    public String getStarttimestr() {
        if (shifttypeid == Constants.ROTATING) {
            return starttime + "\n" + beginningin + "-" + endin;
        } else {
            return starttime;
        }
    }

    // Rotating shifts add the exit window, for example "06:00\n05:00-08:00". Other shifts add the
    // end of the business day in brackets, for example "18:00\n(23:59)".
    public String getEndtimestr() {
        if (shifttypeid == Constants.ROTATING) {
            return endtime + "\n" + beginningout + "-" + endout;
        } else {
            return endtime + "\n(" + endofbusinessday + ")";
        }
    }

    // Converts endofbusinessday to fractional hours, for example "17:30" gives 17 + 30/60 = 17.5.
    // A value without a colon throws ArrayIndexOutOfBoundsException and a null throws
    // NullPointerException, neither of which is caught here.
    public float getEODTime() {
        int hours, mins;
        hours = Integer.parseInt(endofbusinessday.split(":")[0]);
        mins = Integer.parseInt(endofbusinessday.split(":")[1]);
        return (float) hours + (float) mins / 60;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getShifttypeid() {
        return shifttypeid;
    }

    public void setShifttypeid(int shifttypeid) {
        this.shifttypeid = shifttypeid;
    }

    public Integer getWeeklyoff1() {
        return weeklyoff1;
    }

    public void setWeeklyoff1(Integer weeklyoff1) {
        this.weeklyoff1 = weeklyoff1;
    }

    public Integer getWeeklyoff2() {
        return weeklyoff2;
    }

    public void setWeeklyoff2(Integer weeklyoff2) {
        this.weeklyoff2 = weeklyoff2;
    }

    public String getWeeklyoff2bitmap() {
        return weeklyoff2bitmap;
    }

    public void setWeeklyoff2bitmap(String weeklyoff2bitmap) {
        this.weeklyoff2bitmap = weeklyoff2bitmap;
    }

    public Integer getHalfday() {
        return halfday;
    }

    public void setHalfday(Integer halfday) {
        this.halfday = halfday;
    }

    public String getHalfdaystarttime() {
        return halfdaystarttime;
    }

    public void setHalfdaystarttime(String halfdaystarttime) {
        this.halfdaystarttime = halfdaystarttime;
    }

    public String getHalfdayendtime() {
        return halfdayendtime;
    }

    public void setHalfdayendtime(String halfdayendtime) {
        this.halfdayendtime = halfdayendtime;
    }

    public Integer getEntrytolerance() {
        return entrytolerance;
    }

    public void setEntrytolerance(Integer entrytolerance) {
        this.entrytolerance = entrytolerance;
    }

    public Integer getExittolerance() {
        return exittolerance;
    }

    public void setExittolerance(Integer exittolerance) {
        this.exittolerance = exittolerance;
    }

    public int getLocationid() {
        return locationid;
    }

    public void setLocationid(int locationid) {
        this.locationid = locationid;
    }

    @Override
    public int hashCode() {
        // Uses the id value itself, or 0 when the id is null, which matches equals comparing only
        // ids.
        int hash = 0;
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Shift)) {
            return false;
        }
        Shift other = (Shift) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }


    // Compares only the hour digits of endofbusinessday and starttime. For example, "23:00"
    // against "09:00" returns true, while "09:45" against "09:30" returns false because both hours
    // are 9.
    public boolean isInvalidBusinessEnd() {

        int endhours = Integer.parseInt(endofbusinessday.substring(0, 2));
        int starthours = Integer.parseInt(starttime.substring(0, 2));
        if (endhours > starthours) {
            return true;
        } else {
            return false;
        }


    }

    // True when the start hour exceeds the end hour, for example 22:00 to 06:00. A shift within
    // one hour, such as 08:00 to 08:30, or one starting and ending at the same hour, returns
    // false. Exceptions from parsing propagate to the caller.
    public boolean isNightShift(Systemparams sysparams) {

        int starthours = Integer.parseInt(starttime.substring(0, 2));
        int endhours = Integer.parseInt(endtime.substring(0, 2));

        if (starthours > endhours) {
            return true;
        } else {
            return false;
        }
    }

    // Compares the weekday of attdate with halfday. Nothing is caught, so a null halfday throws to
    // the caller.
    public boolean isHalfday(JDate attdate) {
        // field 7: day of week
        if (attdate.get(7) == halfday) {
            return true;
        } else {
            return false;
        }


    }

    // Example: a shift ending at 18:00 with exittolerance 15 gives 17:45. A null end time or null
    // tolerance throws inside the try, so null is returned instead.
    public Date getEarlyexitCutoff(JDate attdate, Systemparams sysparams) {
        try {
            // field 12: minutes
            return getShiftEndTime(attdate, sysparams).subtract(12, exittolerance);
        } catch (Exception ex) {
            return null;
        }


    }

    // Example: a start of 09:00 with entrytolerance 10 gives 09:10. Failures in getShiftStartTime
    // or a null tolerance give null.
    public Date getLateentryCutoff(JDate attdate, Systemparams sysparams) {
        try {
            // field 12: minutes
            return getShiftStartTime(attdate, sysparams).add(12, entrytolerance);
        } catch (Exception ex) {
            return null;
        }


    }

    // Chooses which calendar day the start time belongs to and returns it as a timestamp, or null
    // if anything throws.
    public JDate getShiftStartTime(JDate attdate, Systemparams sysparams) {

        try {

            String strShiftStartTime = "";

            // The half-day check comes first, so on the half-day weekday the half-day start is
            // used even for rotating shifts.
            if (isHalfday(attdate)) {


                strShiftStartTime = attdate.getDateComponentAsString() + " " + halfdaystarttime;

            } else {

                if (shifttypeid == Constants.ROTATING) {

                    int starthours = Integer.parseInt(starttime.substring(0, 2));
                    int endhours = Integer.parseInt(endtime.substring(0, 2));


                    // With BUSINESS_DAY1, a rotating shift whose start hour is before the night
                    // cutoff is placed on the following date. For example, with cutoff 6, a start
                    // of 02:00 for date D gives D+1 02:00.
                    if (sysparams.getBusinessdayForNight() == Constants.BUSINESS_DAY1) {


                        if (starthours < sysparams.getNightShiftCutoffTime()) {

                            strShiftStartTime = attdate.rollup(5).getDateComponentAsString() + " " + starttime;

                        } else {

                            strShiftStartTime = attdate.getDateComponentAsString() + " " + starttime;
                        }


                    } else {


                        // Under the other business-day setting, a shift that crosses midnight
                        // begins on the previous date. For example, 22:00 to 06:00 for date D
                        // starts at D-1 22:00.
                        if (starthours > endhours) {


                            strShiftStartTime = attdate.rolldown(5).getDateComponentAsString() + " " + starttime;
                        } else {

                            strShiftStartTime = attdate.getDateComponentAsString() + " " + starttime;
                        }


                    }


                } else {
                    // Shifts that are not rotating always start on attdate itself.
                    strShiftStartTime = attdate.getDateComponentAsString() + " " + starttime;
                }
            }

            return new JDate(strShiftStartTime);

        } catch (Exception ex) {
            return null;
        }
    }

    // Converts both half-day times to fractional hours and requires the end to be strictly later.
    // For example, 09:00 to 13:30 gives 9.0 and 13.5, which is true. Equal times, a missing value
    // or a malformed value give false.
    public boolean validateHalfdaySpan() {

        try {


            float starthours = (float) Integer.parseInt(halfdaystarttime.substring(0, 2)) + (float) Integer.parseInt(halfdaystarttime.substring(3, 5)) / (float) 60;
            float endhours = (float) Integer.parseInt(halfdayendtime.substring(0, 2)) + (float) Integer.parseInt(halfdayendtime.substring(3, 5)) / (float) 60;



            if (endhours > starthours) {
                return true;
            } else {
                return false;
            }

        } catch (Exception ex) {
            return false;
        }

    }

    // Returns the length of the shift in hours, wrapping past midnight. For example, 22:00 to
    // 06:00 gives 6 + 24 - 22 = 8. Equal start and end give 0 here, whereas getShiftSpan returns
    // 24, and any parsing failure gives 0.
    public float getTotalWorkSpan() {


        try {
            float starthours = (float) Integer.parseInt(starttime.substring(0, 2)) + (float) Integer.parseInt(starttime.substring(3, 5)) / (float) 60;
            float endhours = (float) Integer.parseInt(endtime.substring(0, 2)) + (float) Integer.parseInt(endtime.substring(3, 5)) / (float) 60;

            if (starthours > endhours) {

                return (endhours + (float) 24 - starthours);
            } else {
                return (endhours - starthours);

            }
        } catch (Exception ex) {
            return 0f;
        }

    }

    // Plain difference between half-day end and start with no midnight wrap, so 13:00 to 09:00
    // gives -4. A null or malformed value gives 0.
    public float getHalfdaySpan() {


        try {
            float starthours = (float) Integer.parseInt(halfdaystarttime.substring(0, 2)) + (float) Integer.parseInt(halfdaystarttime.substring(3, 5)) / (float) 60;
            float endhours = (float) Integer.parseInt(halfdayendtime.substring(0, 2)) + (float) Integer.parseInt(halfdayendtime.substring(3, 5)) / (float) 60;

            return (endhours - starthours);
        } catch (Exception ex) {
            return 0f;
        }

    }

    // Returns the hours actually worked on attdate. On the half-day weekday it is the unwrapped
    // half-day span. Otherwise it is the wrapped full span, with equal start and end taken as a
    // full 24-hour shift.
    public float getShiftSpan(JDate attdate) {


        try {

            if (isHalfday(attdate)) {
                float starthours = (float) Integer.parseInt(halfdaystarttime.substring(0, 2)) + (float) Integer.parseInt(halfdaystarttime.substring(3, 5)) / (float) 60;
                float endhours = (float) Integer.parseInt(halfdayendtime.substring(0, 2)) + (float) Integer.parseInt(halfdayendtime.substring(3, 5)) / (float) 60;
                return endhours - starthours;
            } else {
                float starthours = (float) Integer.parseInt(starttime.substring(0, 2)) + (float) Integer.parseInt(starttime.substring(3, 5)) / (float) 60;
                float endhours = (float) Integer.parseInt(endtime.substring(0, 2)) + (float) Integer.parseInt(endtime.substring(3, 5)) / (float) 60;

                if (starthours > endhours) {

                    return (endhours + (float) 24 - starthours);
                } else if (starthours == endhours) {

                    return 24;
                } else {
                    return (endhours - starthours);

                }
            }
        } catch (Exception e) {
            return 0f;
        }

    }

    // The try catches a failure in isHalfday, such as a null halfday, and returns 0 in that case.
    public int getPenaltyMins(JDate attdate) {

        try {


            if (isHalfday(attdate)) {

                return minworkminshd;

            } else {
                return minworkmins;
            }

        } catch (Exception e) {

            return 0;
        }
    }

    // Checks the "HH:MM" shape by parsing characters 0-1 and 3-4. Hours above 23 and minutes above
    // 60 are rejected. A single-digit hour such as "7:30" fails because "7:" does not parse, and
    // so does a string shorter than five characters.
    public boolean validateTime(String strtime) {

        try {

            float starthours = Integer.parseInt(strtime.substring(0, 2));
            float startmins = Integer.parseInt(strtime.substring(3, 5));

            if (starthours > (float) 23) {
                return false;
            }

            if (startmins > 60) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // Same rule as validateTime applied to starttime. The three methods that follow apply it to
    // endtime, halfdaystarttime and halfdayendtime.
    public boolean validateStartTime() {

        try {

            float starthours = Integer.parseInt(starttime.substring(0, 2));
            float startmins = Integer.parseInt(starttime.substring(3, 5));

            if (starthours > (float) 23) {
                return false;
            }

            if (startmins > 60) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    public boolean validateEndTime() {
        try {

            float endhours = Integer.parseInt(endtime.substring(0, 2));
            float endmins = Integer.parseInt(endtime.substring(3, 5));

            if (endhours > (float) 23) {
                return false;
            }

            if (endmins > 60) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    public boolean validateHalfdayStarttime() {

        try {

            float hours = Integer.parseInt(halfdaystarttime.substring(0, 2));
            float mins = Integer.parseInt(halfdaystarttime.substring(3, 5));

            if (hours > (float) 23) {
                return false;
            }

            if (mins > 60) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    public boolean validateHalfdayEndtime() {
        try {

            float hours = Integer.parseInt(halfdayendtime.substring(0, 2));
            float mins = Integer.parseInt(halfdayendtime.substring(3, 5));

            if (hours > (float) 23) {
                return false;
            }

            if (mins > 60) {
                return false;
            }

            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    // Decides whether attdate is a weekly off for this shift. Nothing is caught, so a null
    // weeklyoff1, weeklyoff2 or bitmap on the path taken throws to the caller.
    public boolean isOffDayForThisShift(JDate attdate) {

        // Rotating shifts have no weekly off here, whatever the weekly-off columns hold.
        if (shifttypeid == Constants.ROTATING) {

            return false;

        } else {

            // field 7: day of week
            if ((attdate.get(7) == weeklyoff1) || (attdate.get(7) == weeklyoff2)) {

                // When one weekday is both weeklyoff1 and weeklyoff2, this branch is taken and the
                // bitmap alone decides.
                if (attdate.get(7) == weeklyoff2) {

                    // field 5: day of month
                    int dayofmonth = attdate.get(5);

                    // Occurrence of this weekday in the month: days 1-7 give 1, and day 15 gives
                    // ceil(15/7) = 3, which reads bitmap index 2. Days 29-31 give 5, so the bitmap
                    // needs five characters.
                    int occurance = (int) (Math.ceil((float) dayofmonth / 7));

                    /*Logic for off days with same day of week weekoff */
                    if (weeklyoff2bitmap.charAt(occurance - 1) == '1') {

                        return true;

                    } else {

                        return false;
                    }


                } else {

                    return true;
                }







            } else {

                return false;
            }




        }




    }

    // Turns the bitmap into text such as "1st,3rd" for "10100". "00000" gives an empty string.
    // Every call reads indexes 0 to 4, so a shorter bitmap throws StringIndexOutOfBoundsException.
    public String getBitmapAsString() {

        StringBuffer sbf = new StringBuffer();

        // An exact "11111" is shown as "All" instead of the full list.
        if (weeklyoff2bitmap.equals("11111")) {


            return "All";
        }

        if (weeklyoff2bitmap.charAt(0) == '1') {

            sbf.append("1st,");
        }

        if (weeklyoff2bitmap.charAt(1) == '1') {
            sbf.append("2nd,");
        }

        if (weeklyoff2bitmap.charAt(2) == '1') {
            sbf.append("3rd,");
        }

        if (weeklyoff2bitmap.charAt(3) == '1') {
            sbf.append("4th,");
        }

        if (weeklyoff2bitmap.charAt(4) == '1') {
            sbf.append("5th,");
        }


        // Removes the trailing comma that follows each appended item.
        if (sbf.length() > 0) {
            return sbf.substring(0, sbf.length() - 1);
        } else {
            return "";
        }
    }

    // A positive weeklyoff2 gives the weekday name with its occurrences, for example the name
    // followed by " (1st,3rd)". Zero or less gives the NO_WEEKOFF label, and null throws on
    // unboxing.
    public String getWeeklyOff2String() {

        if (weeklyoff2 > 0) {
            return Constants.getWeekdayName(weeklyoff2) + " (" + getBitmapAsString() + ")";
        } else {
            return LanguageLabels.getLabel("NO_WEEKOFF");
        }

    }

    // A positive halfday gives the weekday name with the half-day window in brackets. Zero or less
    // falls back to the same NO_WEEKOFF label.
    public String getHalfdayString() {

        if (halfday > 0) {
            return Constants.getWeekdayName(halfday) + " (" + halfdaystarttime + "-" + halfdayendtime + ")";
        } else {
            return LanguageLabels.getLabel("NO_WEEKOFF");
        }

    }

    public String getWeeklyOff1String() {
        return Constants.getWeekdayName(weeklyoff1);
    }

    // True when the swipe falls within the entry window, with both ends inclusive. It requires
    // setVirtualComponentsForDate to have run, or the null virtual fields throw
    // NullPointerException.
    public boolean checkForShiftEntry(JDate swipedatetime) {

        long timebeginin = getVirtualBeginin().getTime();
        long timeendin = getVirtualEndin().getTime();

        long curtime = swipedatetime.getTime();



        if ((curtime >= timebeginin) && (curtime <= timeendin)) {

            return true;

        } else {

            return false;
        }

    }

    // Same inclusive test against the exit window, with the same precondition on the virtual
    // fields.
    public boolean checkForShiftExit(JDate swipedatetime) {

        long timebeginout = getVirtualBeginout().getTime();
        long timeendout = getVirtualEndout().getTime();

        long curtime = swipedatetime.getTime();



        if ((curtime >= timebeginout) && (curtime <= timeendout)) {


            return true;

        } else {

            return false;
        }
    }

    // Builds the end timestamp for attdate, or returns null if anything throws.
    public JDate getShiftEndTime(JDate attdate, Systemparams sysparams) {


        try {
            String strShiftEndTime;

            // The night-shift test comes before the half-day test, so a shift that crosses
            // midnight never uses halfdayendtime.
            if (isNightShift(sysparams)) {

                // With BUSINESS_DAY1, the end is placed on the following date. For example, 22:00
                // to 06:00 for date D ends at D+1 06:00. Otherwise it ends at D 06:00, to pair
                // with the start that getShiftStartTime places on D-1.
                if (sysparams.getBusinessdayForNight() == Constants.BUSINESS_DAY1) {

                    JDate nextday = attdate.rollup(5);
                    strShiftEndTime = nextday.getDateComponentAsString() + " " + endtime;

                } else {

                    strShiftEndTime = attdate.getDateComponentAsString() + " " + endtime;

                }

            } else {

                // Day shifts end on attdate, at the half-day end time on the half-day weekday and
                // at the normal end time otherwise.
                if (isHalfday(attdate)) {
                    strShiftEndTime = attdate.getDateComponentAsString() + " " + halfdayendtime;


                } else {
                    strShiftEndTime = attdate.getDateComponentAsString() + " " + endtime;
                }

            }
            return new JDate(strShiftEndTime);
        } catch (Exception ex) {
            return null;
        }

    }
}
