/*
 * A JPA entity for one row of the EXCUSEENTRY table, recording a number of excused minutes for an
 * employee on an attendance date, flagged as late arrival or early leaving. Named queries look
 * rows up by id, employee, date, employee plus date, flag or minutes. Three transient properties
 * support display: a detail string held as set, and two derived views. The derived views are the
 * date text formatted by AppUtils and a localized label chosen from the late/early flag. Equality
 * and hashing depend only on the generated id.
 */
package model;

import app.attendance.LanguageLabels;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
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
@Table(name = "EXCUSEENTRY")
@XmlRootElement
@NamedQueries({
    // Each query is looked up by its string name. Renaming a field here means updating these JPQL
    // strings too. findByEmpAttdate needs both employeeid and attdate to match, while
    // findByAttdate covers all employees.
    @NamedQuery(name = "Excuseentry.findAll", query = "SELECT e FROM Excuseentry e"),
    @NamedQuery(name = "Excuseentry.findById", query = "SELECT e FROM Excuseentry e WHERE e.id = :id"),
    @NamedQuery(name = "Excuseentry.findByEmployeeid", query = "SELECT e FROM Excuseentry e WHERE e.employeeid = :employeeid"),
    @NamedQuery(name = "Excuseentry.findByEmpAttdate", query = "SELECT e FROM Excuseentry e WHERE e.employeeid = :employeeid and e.attdate = :attdate"),        
    @NamedQuery(name = "Excuseentry.findByAttdate", query = "SELECT e FROM Excuseentry e WHERE e.attdate = :attdate"),
    @NamedQuery(name = "Excuseentry.findByLateearly", query = "SELECT e FROM Excuseentry e WHERE e.lateearly = :lateearly"),
    @NamedQuery(name = "Excuseentry.findByExcusemins", query = "SELECT e FROM Excuseentry e WHERE e.excusemins = :excusemins")})
public class Excuseentry implements Serializable {

    private static final long serialVersionUID = 1L;
    // Assigned by the database identity column on insert, so it stays null on a new instance until
    // it is persisted and flushed.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "ID")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "EMPLOYEEID")
    private int employeeid;
    // TemporalType.DATE keeps only the calendar date. Any time of day on the Date passed in is not
    // stored, so queries by attdate compare whole days.
    @Basic(optional = false)
    @Column(name = "ATTDATE")
    @Temporal(TemporalType.DATE)
    private Date attdate;
    // getExcusetypestr treats 1 as late arrival and any other value, including 0, as early
    // leaving.
    @Basic(optional = false)
    @Column(name = "LATEEARLY")
    private int lateearly;
    @Basic(optional = false)
    @Column(name = "EXCUSEMINS")
    private int excusemins;
    
    // Not persisted. It keeps only what setEmpdetails stored on this instance, so it is null after
    // loading until a caller fills it in.
    @Transient
    private String empdetails;

    public String getEmpdetails() {
        return empdetails;
    }

    public void setEmpdetails(String empdetails) {
        this.empdetails = empdetails;
    }
    
    @Transient
    private String attdatestr;

    // Built from attdate on every call, with day, month and two-digit year. Whatever was passed to
    // setAttdatestr is not what this returns.
    public String getAttdatestr() {
        return AppUtils.formatDate(attdate, "dd/MM/yy");
    }
    
    // Same date in four-digit year, month and day order, also derived from attdate on every call.
    public String getAttdatestrLong() {
        return AppUtils.formatDate(attdate, "yyyy-MM-dd");
    }

    public void setAttdatestr(String attdatestr) {
        this.attdatestr = attdatestr;
    }    

    @Transient
    private String excusetypestr;

    // The result is computed from lateearly and the current LanguageLabels entries, so the stored
    // excusetypestr field does not affect it.
    public String getExcusetypestr() {
        if(lateearly==1){
            return LanguageLabels.getLabel("LATE_COMING");
        }
        return LanguageLabels.getLabel("EARLY_GOING");
    }

    public void setExcusetypestr(String excusetypestr) {
        this.excusetypestr = excusetypestr;
    }
    
    public Excuseentry() {
    }

    public Excuseentry(Integer id) {
        this.id = id;
    }

    public Excuseentry(Integer id, int employeeid, Date attdate, int lateearly, int excusemins) {
        this.id = id;
        this.employeeid = employeeid;
        this.attdate = attdate;
        this.lateearly = lateearly;
        this.excusemins = excusemins;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getEmployeeid() {
        return employeeid;
    }

    public void setEmployeeid(int employeeid) {
        this.employeeid = employeeid;
    }

    public Date getAttdate() {
        return attdate;
    }

    public void setAttdate(Date attdate) {
        this.attdate = attdate;
    }

    public int getLateearly() {
        return lateearly;
    }

    public void setLateearly(int lateearly) {
        this.lateearly = lateearly;
    }

    public int getExcusemins() {
        return excusemins;
    }

    public void setExcusemins(int excusemins) {
        this.excusemins = excusemins;
    }

    // Uses only id. All unsaved instances with a null id hash to 0, and an entity's hash changes
    // when the database assigns its id.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Excuseentry)) {
            return false;
        }
        Excuseentry other = (Excuseentry) object;
        // Two instances are equal when both ids are null or both ids are equal. Employee, date,
        // flag and minutes are ignored, which keeps equality consistent with hashCode.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the id, so two different unsaved rows print the same text.
        return "model.Excuseentry[ id=" + id + " ]";
    }
    
}
