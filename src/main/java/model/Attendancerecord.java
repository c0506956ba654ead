/*
 * JPA entity for one attendance row per employee and date in ATTENDANCERECORD, with named JPQL
 * queries for the usual lookups. Persisted fields hold swipe times, flags and hours. Transient
 * fields carry display strings, an attached Shift and a JavaFX check-box property, none of which
 * are stored. Late and early minutes and the shift strings read the Shift set through setShift and
 * a Systemparams record, so callers must attach the shift and set attdate before calling them.
 * Status, colour and image getters switch on attstatus, with allocatedshift choosing the variant
 * for present days.
 */
package model;

import app.attendance.LanguageLabels;
import app.attendance.SystemParamsFacade;

import com.sats.JDate;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

import pellavex.AppUtils;

@Entity
@Table(name = "ATTENDANCERECORD")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Attendancerecord.findAll", query = "SELECT a FROM Attendancerecord a"),
    @NamedQuery(name = "Attendancerecord.findById", query = "SELECT a FROM Attendancerecord a WHERE a.id = :id"),
    @NamedQuery(name = "Attendancerecord.findByAttdate", query = "SELECT a FROM Attendancerecord a WHERE a.attdate = :attdate order by a.id "),
    @NamedQuery(name = "Attendancerecord.findByEmpDate", query = "SELECT a FROM Attendancerecord a WHERE a.empid= :empid and a.attdate = :attdate order by a.id desc"),
    @NamedQuery(name = "Attendancerecord.findByEmpDate", query = "SELECT a FROM Attendancerecord a WHERE a.empid= :empid and a.attdate = :attdate order by a.id desc"),
    @NamedQuery(name = "Attendancerecord.findByEmpDateRange", query = "SELECT a FROM Attendancerecord a WHERE a.empid= :empid and a.attdate between :fromdate and :todate"),
    @NamedQuery(name = "Attendancerecord.findByDateRange", query = "SELECT a FROM Attendancerecord a WHERE a.attdate between :fromdate and :todate"),
    @NamedQuery(name = "Attendancerecord.findByEmpDateAsc", query = "SELECT a FROM Attendancerecord a WHERE a.empid= :empid and a.attdate = :attdate order by a.id "),
    @NamedQuery(name = "Attendancerecord.findByEmpid", query = "SELECT a FROM Attendancerecord a WHERE a.empid = :empid"),
    @NamedQuery(name = "Attendancerecord.findByShiftid", query = "SELECT a FROM Attendancerecord a WHERE a.shiftid = :shiftid"),
    @NamedQuery(name = "Attendancerecord.findByAllocatedshift", query = "SELECT a FROM Attendancerecord a WHERE a.allocatedshift = :allocatedshift"),
    @NamedQuery(name = "Attendancerecord.findByEntrytime", query = "SELECT a FROM Attendancerecord a WHERE a.entrytime = :entrytime"),
    @NamedQuery(name = "Attendancerecord.findByExittime", query = "SELECT a FROM Attendancerecord a WHERE a.exittime = :exittime"),
    @NamedQuery(name = "Attendancerecord.findByLateentry", query = "SELECT a FROM Attendancerecord a WHERE a.lateentry = :lateentry"),
    @NamedQuery(name = "Attendancerecord.findByEarlyexit", query = "SELECT a FROM Attendancerecord a WHERE a.earlyexit = :earlyexit"),
    @NamedQuery(name = "Attendancerecord.findByAttstatus", query = "SELECT a FROM Attendancerecord a WHERE a.attstatus = :attstatus"),
    @NamedQuery(name = "Attendancerecord.findByLocationid", query = "SELECT a FROM Attendancerecord a WHERE a.locationid = :locationid"),
    @NamedQuery(name = "Attendancerecord.findByWorkspan", query = "SELECT a FROM Attendancerecord a WHERE a.workspan = :workspan"),
    @NamedQuery(name = "Attendancerecord.findByActhours", query = "SELECT a FROM Attendancerecord a WHERE a.acthours = :acthours"),
    @NamedQuery(name = "Attendancerecord.findByManualentry", query = "SELECT a FROM Attendancerecord a WHERE a.manualentry = :manualentry"),
    @NamedQuery(name = "Attendancerecord.findByNumswipes", query = "SELECT a FROM Attendancerecord a WHERE a.numswipes = :numswipes"),
    @NamedQuery(name = "Attendancerecord.findByOvertimehours", query = "SELECT a FROM Attendancerecord a WHERE a.overtimehours = :overtimehours"),
    @NamedQuery(name = "Attendancerecord.findByPayrollmonth", query = "SELECT a FROM Attendancerecord a WHERE a.payrollmonth = :payrollmonth"),
    @NamedQuery(name = "Attendancerecord.findByHalfdayleave", query = "SELECT a FROM Attendancerecord a WHERE a.halfdayleave = :halfdayleave"),
    @NamedQuery(name = "Attendancerecord.findByLeavetypeid", query = "SELECT a FROM Attendancerecord a WHERE a.leavetypeid = :leavetypeid")})
public class Attendancerecord implements Serializable {
    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert and null until then; equals and hashCode
    // depend only on this value.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    // Only the date part is stored; it is the base day for shift start and end times and the
    // reference day when formatting entry and exit.
    @Column(name = "ATTDATE")
    @Temporal(TemporalType.DATE)
    private Date attdate;
    @Column(name = "EMPID")
    private int empid;
    @Column(name = "SHIFTID")
    private Short shiftid;
    @Column(name = "ALLOCATEDSHIFT")
    private Short allocatedshift;
    // Full timestamp, so entry and exit can fall on a calendar day other than attdate, as with a
    // shift that crosses midnight.
    @Column(name = "ENTRYTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date entrytime;
    @Column(name = "EXITTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date exittime;
    // Read as a flag compared against 1 by getLateby and getEntryColor; auto-unboxing there needs
    // it non-null.
    @Column(name = "LATEENTRY")
    private Short lateentry;
    @Column(name = "WRONGSHIFTFLAG")
    private Short wrongshiftflag;
    @Column(name = "EARLYEXIT")
    private Short earlyexit;
    @Column(name = "ATTSTATUS")
    private Short attstatus;
    @Column(name = "LOCATIONID")
    private Short locationid;
    // Returned by getWorkspan only when acthours is not positive.
    @Column(name = "WORKSPAN")
    private float workspan;
    @Column(name = "ACTHOURS")
    private float acthours;
    @Column(name = "MANUALENTRY")
    private Short manualentry;
    @Column(name = "NUMSWIPES")
    private Short numswipes;
    // Stored in hours; getOvertimehours(Systemparams) converts it to minutes when configured.
    @Column(name = "OVERTIMEHOURS")
    private float overtimehours;
    @Column(name = "PAYROLLMONTH")
    private Integer payrollmonth;
    @Column(name = "HALFDAYLEAVE")
    private Integer halfdayleave;
    @Column(name = "LEAVETYPEID")
    private Short leavetypeid;
    @Transient
    private String statusCode;
    @Transient
    private String leavetypestr;
    @Column(name = "PENALTY")
    private float penalty;
        @Transient
    private String lateby;
        @Transient
    private String earlyby;
    @Transient
    private Employee emp;
    // Created only by the no-arg constructor; instances made through the id constructors hold no
    // property object.
    @Transient
    private BooleanProperty authorize;
    
    @Transient
    private String remarksstr;
    @Transient
    private String swipesstr;
    @Transient
    private String employeedetails;
    @Transient
    private String attdatestr;
    @Transient
    private String weekdaystr;
    @Transient
    private String attstatusstr;
    @Transient
    private String shiftcodestr; // getshortname
    @Transient
    private String shifthrsstr; //getspan
    @Transient
    private Shift shift;

    @Transient
    private String entrytimestr;
    @Transient
    private String exittimestr;
   @Transient
    private String workspanstr;
      // A snapshot taken by setOtcomputed; it is not recomputed when overtimehours changes later.
      @Transient
   private float otcomputed;
      
      @Transient
      private int recordnum;

    public String getLeavetypestr() {
        return leavetypestr;
    }

    public void setLeavetypestr(String leavetypestr) {
        this.leavetypestr = leavetypestr;
    }

    public Short getWrongshiftflag() {
        return wrongshiftflag;
    }

    public void setWrongshiftflag(Short wrongshiftflag) {
        this.wrongshiftflag = wrongshiftflag;
    }
   

    public float getPenalty() {
        return penalty;
    }

    public void setPenalty(float penalty) {
        this.penalty = penalty;
    }
   

    // Minutes between entry and the shift start on attdate, taken from the millisecond difference
    // divided by 60000. Shift start 09:00 and entry 09:12:30 give 750000 / 60000 = 12.5. An entry
    // before the start gives a negative value. With no entry it returns 0. Needs shift and attdate
    // set.
    public float getLateMins(Systemparams sysparams){
        float lateby = 0f;
         if(getEntrytime()!=null){
         lateby = (getEntrytime().getTime()-shift.getShiftStartTime(new JDate( attdate.getTime()),sysparams).getTime())/(60f*1000f);
         }
        return lateby;
    }
    
   
    // Returns the minutes as text, such as "12.5", only when lateentry is 1, otherwise an empty
    // string.
    public String getLateby(Systemparams sysparams) {
        if (lateentry==1){
            return ""+getLateMins(sysparams);
        }
        else {
            return "";
        }
    }
    // Same as the overload, but it fetches the parameters record with id 1 through a new
    // SystemParamsFacade on every call; the overload avoids that when many rows are rendered.
    public String getLateby() {
        if (lateentry==1){
            Systemparams sysparams = new SystemParamsFacade().findById(1);
            return ""+getLateMins(sysparams);
        }
        else {
            return "";
        }
    }
    // Shift end on attdate minus exit time, in minutes: end 18:00 and exit 17:45 give 15.0. A
    // later exit gives a negative value. Unlike getLateMins it has no null check, so exittime,
    // shift and attdate must all be set.
    public float getEarlyMins(Systemparams sysparams){
        return (shift.getShiftEndTime(new JDate( attdate.getTime()),sysparams).getTime()-getExittime().getTime())/(60f*1000f);
    }  
    // Text form of getEarlyMins when earlyexit is 1, otherwise empty; earlyexit must be non-null
    // for the comparison.
    public String getEarlyby(Systemparams sysparams) {
        if (earlyexit==1){
            return ""+getEarlyMins(sysparams);
        }
        else{
            return "";
        }
    }
    // Loads the parameters record with id 1 on each call, like the no-argument getLateby.
    public String getEarlyby() {
        if (earlyexit==1){
            Systemparams sysparams = new SystemParamsFacade().findById(1);
            return ""+getEarlyMins(sysparams);
        }
        else{
            return "";
        }
    }
    public Employee getEmp() {
        return emp;
    }

    public void setEmp(Employee emp) {
        this.emp = emp;
    }
    
    public BooleanProperty getAuthorize(){
        return authorize;
    }
    // Returns the same object as getAuthorize; the name follows the JavaFX xxxProperty convention
    // used when binding table cells.
    public BooleanProperty authorizeProperty(){
        return authorize;
    }
    public boolean isAuthorized() {
        return authorize.get();
    }
    // Writes into the existing property so bound controls see the change; needs the property
    // created by the no-arg constructor.
    public void setAuthorize(boolean authorize) {
        System.out.println("Setting authorize to "+authorize);
        this.authorize.set(authorize);
    }

    public String getRemarksstr() {
        return remarksstr;
    }

    public void setRemarksstr(String remarksstr) {
        this.remarksstr = remarksstr;
    }

    public String getSwipesstr() {
        return swipesstr;
    }

    public void setSwipesstr(String swipesstr) {
        this.swipesstr = swipesstr;
    }

    public String getEmployeedetails() {
        return employeedetails;
    }

    public void setEmployeedetails(String employeedetails) {
        this.employeedetails = employeedetails;
    }

    // ISO-style pattern with a four-digit year; the two methods below use day-first patterns with
    // four- and two-digit years.
    public String getAttdatestrLongFromat() {
        return AppUtils.formatDate(attdate,"yyyy-MM-dd");
    }
    public String getAttdatestrddMMyyyy() {
        return AppUtils.formatDate(attdate,"dd/MM/yyyy");
    }
    public String getAttdatestr() {
        return AppUtils.formatDate(attdate,"dd/MM/yy");
    }
    public void setAttdatestr(String attdatestr) {
        this.attdatestr = attdatestr;
    }

    // Abbreviated weekday name in the default locale, computed from attdate on each call.
    public String getWeekdaystr() {
       return new SimpleDateFormat("EEE").format(new JDate( attdate.getTime()));
    }    
     // Computed on each call from attstatus and allocatedshift through getStatusStr.
     public String getAttstatusstr() {
        return getStatusStr();
    }
    public void setAttstatusstr(String attstatusstr) {
        this.attstatusstr = attstatusstr;
    }

    // Empty string when no shift has been attached.
    public String getShiftcodestr() {
        if(shift!=null){
        return shift.getShortname();
        }else return "";
    }
    // Span comes from Shift.getShiftSpan for this record's date and is returned as text; empty
    // when no shift is attached.
    public String getShifthrsstr() {
         if(shift!=null){
        return ""+shift.getShiftSpan(new JDate( attdate.getTime()));}
         else return "";
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    // Computed on each call through getEntrytimeHHmm.
    public String getEntrytimestr() {
        return getEntrytimeHHmm();
    }

    public void setEntrytimestr(String entrytimestr) {
        this.entrytimestr = entrytimestr;
    }

    public String getExittimestr() {
        return getExittimeHHmm();
    }

    public void setExittimestr(String exittimestr) {
        this.exittimestr = exittimestr;
    }

    public float getOtcomputed() {
        return otcomputed;
    }

    // Stores overtime in the configured unit, hours or whole minutes, at the moment of the call.
    public void setOtcomputed(Systemparams sysparams) {        
        this.otcomputed = getOvertimehours(sysparams);
    }
     
    public int getRecordnum() {
        return recordnum;
    }

    public void setRecordnum(int recordnum) {
        this.recordnum = recordnum;
    }
   
        
     // Builds "h:mm" text. With no exit it returns "0". Otherwise it takes hours from entry to
     // exit, or 0 when entry is missing, and uses acthours instead when that is positive. Whole
     // hours are floored and the remainder is rounded to minutes: 7.75 gives 7 and 45, so "7:45",
     // and 8.05 gives 8 and 3, padded to "8:03".
     public String getWorkspanstr() {
         if(exittime==null){return "0";}
         float hours = 0;
         if(entrytime!=null){
        hours = (float)(exittime.getTime()-entrytime.getTime())/(1000f*60*60) ;
         }
         if(acthours>0){hours=acthours;}
        int hoursround=(int)Math.floor(hours);
        float fractionmins = hours - hoursround;
        int ifractionmins = Math.round(60*fractionmins);
        if(ifractionmins<10){return hoursround+":0"+ifractionmins;}
        return hoursround+":"+ifractionmins;
    }


    // No-arg constructor as JPA requires. Flags and hours start at 0 so the unboxing comparisons
    // in the display getters work on new records; attstatus is left null and must be set before
    // any status getter is called.
    public Attendancerecord() {
        overtimehours = 0; lateentry = 0;earlyexit=0;manualentry=0;wrongshiftflag=0;
        acthours=0f;shiftid=0;allocatedshift=0;remarksstr=""; 
        swipesstr="";authorize = new SimpleBooleanProperty(false);
    }

    // Leaves the Short flags and the authorize property unset.
    public Attendancerecord(Integer id) {
        this.id = id;
    }

    public Attendancerecord(Integer id, int empid) {
        this.id = id;
        this.empid = empid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getAttdate() {
        return attdate;
    }

    public void setAttdate(Date attdate) {
        this.attdate = attdate;
    }

    public int getEmpid() {
        return empid;
    }

    public void setEmpid(int empid) {
        this.empid = empid;
    }

    public Short getShiftid() {
        return shiftid;
    }

    public void setShiftid(Short shiftid) {
        this.shiftid = shiftid;
    }

    public Short getAllocatedshift() {
        return allocatedshift;
    }

    public void setAllocatedshift(Short allocatedshift) {
        this.allocatedshift = allocatedshift;
    }

    public Date getEntrytime() {
        return entrytime;
    }

    public void setEntrytime(Date entrytime) {
        this.entrytime = entrytime;
    }

    public Date getExittime() {
        return exittime;
    }

    public void setExittime(Date exittime) {
        this.exittime = exittime;
    }

    public Short getLateentry() {
        return lateentry;
    }

    public void setLateentry(Short lateentry) {
        this.lateentry = lateentry;
    }

    public Short getEarlyexit() {
        return earlyexit;
    }

    public void setEarlyexit(Short earlyexit) {
        this.earlyexit = earlyexit;
    }

    public Short getAttstatus() {
        return attstatus;
    }

    public void setAttstatus(Short attstatus) {
        this.attstatus = attstatus;
    }

    public Short getLocationid() {
        return locationid;
    }

    public void setLocationid(Short locationid) {
        this.locationid = locationid;
    }

    // Prefers acthours when positive: acthours 0 and workspan 8.5 give 8.5, and acthours 7.25
    // gives 7.25 whatever workspan holds.
    public float getWorkspan() {
        if(acthours>0) {
            return this.acthours;
        }
        else return this.workspan;
    }

    public void setWorkspan(float workspan) {
        this.workspan = workspan;
    }

    public float getActhours() {
        return acthours;
    }

    public void setActhours(float acthours) {
        this.acthours = acthours;
    }

    public Short getManualentry() {
        return manualentry;
    }

    public void setManualentry(Short manualentry) {
        this.manualentry = manualentry;
    }

    public Short getNumswipes() {
        return numswipes;
    }

    public void setNumswipes(Short numswipes) {
        this.numswipes = numswipes;
    }

    // When the parameters say to show overtime in minutes, it multiplies the stored hours by 60
    // and rounds: 1.5 gives 90.0 and 0.26 gives 15.6, rounded to 16.0. Otherwise it returns the
    // stored hours.
    public float getOvertimehours(Systemparams sysparams) {
        if( sysparams.getShowOTAs()==Constants.OT_AS_MINS){
            return (float)Math.round(overtimehours*60);
        }
        else{
        return overtimehours;}
    }

    // Always the stored hours, with no unit conversion.
    public float getOvertimehours() {
        return overtimehours;
    }

    public void setOvertimehours(float overtimehours) {
        this.overtimehours = overtimehours;
    }

    public Integer getPayrollmonth() {
        return payrollmonth;
    }

    public void setPayrollmonth(Integer payrollmonth) {
        this.payrollmonth = payrollmonth;
    }

    public Integer getHalfdayleave() {
        return halfdayleave;
    }

    public void setHalfdayleave(Integer halfdayleave) {
        this.halfdayleave = halfdayleave;
    }

    public Short getLeavetypeid() {
        return leavetypeid;
    }

    public void setLeavetypeid(Short leavetypeid) {
        this.leavetypeid = leavetypeid;
    }

    // Uses the id value, or 0 before the record is saved, so equal records by the rule below share
    // a hash.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Attendancerecord)) {
            return false;
        }
        Attendancerecord other = (Attendancerecord) object;
        // Returns false only when exactly one id is null or the ids differ, so any two records
        // without ids count as equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "model.Attendancerecord[ id=" + id + " ]";
    }

    // "red" when lateentry is 1, otherwise "black".
    public String getEntryColor() {
    if (lateentry==1){
        return "red";}
    else {
    return "black";
    }
}
    // Time of day only, even if the entry fell on another day; empty when there is no entry.
    public String getEntrytimeOnlyTime() {
        if (entrytime!=null){
        return new SimpleDateFormat("HH:mm").format(entrytime);}
        else {
        return "";
        }
    }
        public String getExittimeOnlyTime() {
        if (exittime!=null){
        return new SimpleDateFormat("HH:mm").format(exittime);}
        else {
        return "";
        }
    }
// Calendar date of the entry timestamp, which may differ from attdate.
public String getEntryDate() {
        if (entrytime!=null){
        return new SimpleDateFormat("dd/MM/yyyy").format(entrytime);}
        else {
        return "";
        }
    }
        public String getExitDate() {
        if (exittime!=null){
        return new SimpleDateFormat("dd/MM/yyyy").format(exittime);}
        else {
        return "";
        }
    }
    // Compares the date part of attdate and entrytime through JDate. On the same day it formats
    // "HH:mm". On another day it prefixes the day of the month, so an entry at 22:10 on day 13 for
    // a record dated day 14 shows "13 22:10". Needs attdate set whenever entrytime is.
    public String getEntrytimeHHmm() {
        if (entrytime!=null){
        JDate jattdate = new JDate(attdate.getTime()); 
        JDate jentrydate = new JDate(entrytime.getTime()); 
        
        String entryformat;
        if(jattdate.getDateComponentAsString().equals(jentrydate.getDateComponentAsString())){
          entryformat = "HH:mm";
        }
        else{
          entryformat = "dd HH:mm";
        }
            return new SimpleDateFormat(entryformat).format(entrytime);}
        else {
        return "";
        }
    }
        // Same rule as getEntrytimeHHmm: an exit at 06:30 on day 15 for a record dated day 14
        // shows "15 06:30".
        public String getExittimeHHmm() {        
        if (exittime!=null){
        JDate jattdate = new JDate(attdate.getTime());
        JDate jexitdate = new JDate(exittime.getTime()); 
        
        String exitformat="";
        if(jattdate.getDateComponentAsString().equals(jexitdate.getDateComponentAsString())){
          exitformat = "HH:mm";
        }
        else{
          exitformat = "dd HH:mm";
        }
        return new SimpleDateFormat(exitformat).format(exittime);}
        else {
        return "";
        }
    }
         // Returns "-" rather than an empty string when the time is missing.
         public String getExittimeHHmmWODate() {
        if (exittime!=null){
        return new SimpleDateFormat("HH:mm").format(exittime);}
        else {
        return "-";
        }
    }
            public String getEntrytimeHHmmWODate() {
        if (entrytime!=null){
        return new SimpleDateFormat("HH:mm").format(entrytime);}
        else {
        return "-";
        }
    }
                // Uses a SimpleDateFormat pattern given by the caller; an invalid pattern makes
                // SimpleDateFormat throw IllegalArgumentException.
                public String getEntrydatetime(String format) {
        if (entrytime!=null){
        return new SimpleDateFormat(format).format(entrytime);}
        else {
        return "-";
        }
    }
                 public String getExitdatetime(String format) {
        if (exittime!=null){
        return new SimpleDateFormat(format).format(exittime);}
        else {
        return "-";
        }
    }
    // Same pattern as getAttdatestr.
    public String getAttendanceDateAsString() {
       return AppUtils.formatDate(attdate, "dd/MM/yy");
    }
    
    // Colours for weekoff, absent etc.
    public String getBackgroundColour()  {
       // Switching on the Short unboxes it, so attstatus must be set. Both leave kinds share one
       // colour, and unmatched statuses fall back to white.
       switch (attstatus) {
                        // A negative allocatedshift is checked before manualentry, so a manual
                        // entry on such a day still gets the first colour.
                        case Constants.PRESENT: if(allocatedshift<0){
             return "#FFCC80";}
             else if(manualentry==1){return "#99CCFF";}
             else return "white"; 
                        case Constants.ABSENT: return "#FF6666";
                        case Constants.WEEKLYOFF: return "#FFFF80";
                        case Constants.HOLIDAY: return "#944D94";
                        case Constants.PAID_LEAVE: return "#9999FF";
                        case Constants.UNPAID_LEAVE: return "#9999FF";
                        default: return "white";
                    }
            
    }
    // Single-letter codes, with "PO" for present days with a negative allocatedshift. Leave
    // statuses return leavetypestr, which callers must fill in or the code is null.
    public String getStatusCode(){ 
       switch (attstatus) {
                        case Constants.PRESENT: if(allocatedshift<0){return "PO";}
                            else return "P"; 
                        case Constants.ABSENT: return "A";
                        case Constants.WEEKLYOFF: return "W";
                        case Constants.HOLIDAY: return "H";
                        case Constants.PAID_LEAVE: return leavetypestr;
                        case Constants.UNPAID_LEAVE: return leavetypestr;
                        default: return "";
                    }
               
 }
        // Unmatched statuses get the same image as absent.
        public String getStatusImage() {
        switch (attstatus) {  
                        case Constants.PRESENT: if(allocatedshift<0){return "white.gif";}
                            else return "green.gif";
                        case Constants.ABSENT: return "red.gif";
                        case Constants.WEEKLYOFF: return "yellow.gif";
                        case Constants.HOLIDAY: return "purple.gif";
                        case Constants.PAID_LEAVE: return "blue.gif";
                        case Constants.UNPAID_LEAVE: return "blue.gif";
                        default: return "red.gif";
           }
        }
        // Localised labels from LanguageLabels. For present days, a nested switch on
        // allocatedshift compares it with the ALLOCATED_ constants, and both leave allocations
        // share the PRESENT_ON_LEAVE label. Unmatched statuses give an empty string.
        public String getStatusStr() {
          switch (attstatus) {
                        case Constants.PRESENT: switch (allocatedshift){
                            case Constants.ALLOCATED_UNPAID_LEAVE: return LanguageLabels.getLabel("PRESENT_ON_LEAVE");
                            case Constants.ALLOCATED_PAID_LEAVE: return LanguageLabels.getLabel("PRESENT_ON_LEAVE");
                            case Constants.ALLOCATED_HOLIDAY: return LanguageLabels.getLabel("PRESENT_ON_HOLIDAY");
                            case Constants.ALLOCATED_WOFF: return LanguageLabels.getLabel("PRESENT_ON_WOFF");
                            default: return LanguageLabels.getLabel("PRESENT");
                        } 
                        case Constants.ABSENT: return LanguageLabels.getLabel("ABSENT");
                        case Constants.WEEKLYOFF: return LanguageLabels.getLabel("WEEKLYOFF");
                        case Constants.HOLIDAY: return LanguageLabels.getLabel("HOLIDAY");
                        case Constants.PAID_LEAVE: return LanguageLabels.getLabel("PAID_LEAVE");
                        case Constants.UNPAID_LEAVE: return LanguageLabels.getLabel("UNPAID_LEAVE");
                        default: return "";
           }
        }
        // True only when attstatus is 1 and at least one of entry or exit is missing.
        public boolean isSinglePunch(){
            if(attstatus==1 && (this.entrytime==null || this.exittime==null)){return true;}
            else return false;
        }

}
