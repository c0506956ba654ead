/*
 * JPA entity for one holiday row in the HOLIDAY table, covering the dates from holidaydate through
 * holidaytodate, with nullable flags that mark it as limited to certain locations or employee
 * types. The named queries let callers look holidays up by id, by overlap with a period, by start
 * date in a range, or by single columns. Transient fields carry display text and the attached
 * location and employee-type lists, which callers fill and read; the date-string getters build
 * their text from the persisted dates on every call. Equality and hashing use only the generated
 * id.
 */
package model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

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
@Table(name = "HOLIDAY")
@XmlRootElement
@NamedQueries({
    // The findByHolidaydate query returns holidays whose span overlaps the given period, with the
    // parameters crossed: a holiday from day 10 to day 12 matches :holidaydate 11 and
    // :holidaytodate 20, because 10 <= 20 and 12 >= 11. The findByDateRange query tests only the
    // start date, inclusively at both ends.
    @NamedQuery(name = "Holiday.findAll", query = "SELECT h FROM Holiday h")
    , @NamedQuery(name = "Holiday.findById", query = "SELECT h FROM Holiday h WHERE h.id = :id")
    , @NamedQuery(name = "Holiday.findByHolidaydate", query = "SELECT h FROM Holiday h WHERE h.holidaydate <= :holidaytodate and h.holidaytodate >= :holidaydate ")
    , @NamedQuery(name = "Holiday.findByDateRange", query = "SELECT h FROM Holiday h WHERE h.holidaydate between :fromdate and :todate")
    , @NamedQuery(name = "Holiday.findByDescription", query = "SELECT h FROM Holiday h WHERE h.description = :description")
    , @NamedQuery(name = "Holiday.findByLocationspecific", query = "SELECT h FROM Holiday h WHERE h.locationspecific = :locationspecific")
    , @NamedQuery(name = "Holiday.findByEmployeetypespecific", query = "SELECT h FROM Holiday h WHERE h.employeetypespecific = :employeetypespecific")})
public class Holiday implements Serializable {

    private static final long serialVersionUID = 1L;
    // Filled by the database identity column on insert, so it stays null on a new object until it
    // is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Column(name = "HOLIDAYDATE")
    @Temporal(TemporalType.DATE)
    private Date holidaydate;

    // Stored as DATE, so any time of day on the Date is dropped when saved.
    @Column(name = "HOLIDAYTODATE")
    @Temporal(TemporalType.DATE)
    private Date holidaytodate;

    @Column(name = "DESCRIPTION")
    private String description;
    // Both flags are Boolean wrappers and may be null when the column is empty, so callers should
    // not unbox them blindly.
    @Column(name = "LOCATIONSPECIFIC")
    private Boolean locationspecific;
    @Column(name = "EMPLOYEETYPESPECIFIC")
    private Boolean employeetypespecific;
//Transient for UI display
    @Transient
    private String holidaydatestr;
    // getHolidaytodatestr does not read this field; it formats holidaytodate instead, so a value
    // set here is only held.
    @Transient
    private String holidaytodatestr;

    @Transient
    private String locationsstr;

    @Transient
    private String emptypestr;

    // Not persisted; stays null unless a caller sets it.
    @Transient
    private List<Holidaylocation> loclist;

    public String getHolidaydatestr() {
        // Ignores the holidaydatestr field and formats holidaydate on each call as two-digit day,
        // month and year, separated by slashes.
        return AppUtils.formatDate(holidaydate, "dd/MM/yy");
    }

    public void setHolidaydatestr(String holidaydatestr) {
        this.holidaydatestr = holidaydatestr;
    }

    public Date getHolidaytodate() {
        return holidaytodate;
    }

    public void setHolidaytodate(Date holidaytodate) {
        this.holidaytodate = holidaytodate;
    }

    public String getHolidaytodatestr() {
        return AppUtils.formatDate(holidaytodate, "dd/MM/yy");
    }

    // Same end date as getHolidaytodatestr but in four-digit-year, month, day order with hyphens.
    public String getHolidaytodatestrLong() {
        return AppUtils.formatDate(holidaytodate, "yyyy-MM-dd");
    }

    public void setHolidaytodatestr(String holidaytodatestr) {
        this.holidaytodatestr = holidaytodatestr;
    }

    public String getLocationsstr() {
        return locationsstr;
    }

    public void setLocationsstr(String locationsstr) {
        this.locationsstr = locationsstr;
    }

    public String getEmptypestr() {
        return emptypestr;
    }

    public void setEmptypestr(String emptypestr) {
        this.emptypestr = emptypestr;
    }

    public List<Holidaylocation> getLoclist() {
        return loclist;
    }

    public void setLoclist(List<Holidaylocation> loclist) {
        this.loclist = loclist;
    }

    public List<Holidayemployeetype> getEmptypelist() {
        return emptypelist;
    }

    public void setEmptypelist(List<Holidayemployeetype> emptypelist) {
        this.emptypelist = emptypelist;
    }
    // Declared after its accessors but behaves like the other transient lists: not saved and null
    // until set.
    @Transient
    private List<Holidayemployeetype> emptypelist;

    public Holiday() {
    }

    // Takes description first, unlike the field order, and leaves id null so the database assigns
    // it.
    public Holiday(String description, Date holidaydate, Date holidaytodate, Boolean locationspecific, Boolean employeetypespecific) {
        this.holidaydate = holidaydate;
        this.holidaytodate = holidaytodate;
        this.description = description;
        this.locationspecific = locationspecific;
        this.employeetypespecific = employeetypespecific;
    }

    public Holiday(Integer id) {
        this.id = id;
    }

    public Holiday(Integer id, Date holidaydate) {
        this.id = id;
        this.holidaydate = holidaydate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getHolidaydate() {
        return holidaydate;
    }

    public void setHolidaydate(Date holidaydate) {
        this.holidaydate = holidaydate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getLocationspecific() {
        return locationspecific;
    }

    public void setLocationspecific(Boolean locationspecific) {
        this.locationspecific = locationspecific;
    }

    public Boolean getEmployeetypespecific() {
        return employeetypespecific;
    }

    public void setEmployeetypespecific(Boolean employeetypespecific) {
        this.employeetypespecific = employeetypespecific;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the id's int value, or 0 while id is null, so it changes once the entity is
        // persisted.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Holiday)) {
            return false;
        }
        Holiday other = (Holiday) object;
        // Returns false only when exactly one id is null or the ids differ; two unsaved holidays,
        // both with null id, count as equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the description text, which is null when no description is set.
        return description;
    }

}
