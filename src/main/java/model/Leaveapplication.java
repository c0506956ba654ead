/*
 * JPA entity for the LEAVEAPPLICATION table: one employee's leave request of a given type, with
 * its date span, applied-on date, status, half-day details, leave amount, description and
 * cancellation reason. Named queries give exact-match lookups on each column. Transient fields
 * hold validation results and display text set by callers; the date and status string getters
 * build their text from persisted fields. getStatusstr maps status to a localized label through
 * LanguageLabels and Constants, and equality and hashing depend only on the generated id.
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
@Table(name = "LEAVEAPPLICATION")
@XmlRootElement
@NamedQueries({
    // All lookups test equality; findByFromdate and findByTodate match one exact date and do not
    // find requests whose span covers a date.
    @NamedQuery(name = "Leaveapplication.findAll", query = "SELECT l FROM Leaveapplication l")
    , @NamedQuery(name = "Leaveapplication.findById", query = "SELECT l FROM Leaveapplication l WHERE l.id = :id")
    , @NamedQuery(name = "Leaveapplication.findByEmployeeid", query = "SELECT l FROM Leaveapplication l WHERE l.employeeid = :employeeid")
    , @NamedQuery(name = "Leaveapplication.findByLeavetypeid", query = "SELECT l FROM Leaveapplication l WHERE l.leavetypeid = :leavetypeid")
    , @NamedQuery(name = "Leaveapplication.findByFromdate", query = "SELECT l FROM Leaveapplication l WHERE l.fromdate = :fromdate")
    , @NamedQuery(name = "Leaveapplication.findByTodate", query = "SELECT l FROM Leaveapplication l WHERE l.todate = :todate")
    , @NamedQuery(name = "Leaveapplication.findByAppliedon", query = "SELECT l FROM Leaveapplication l WHERE l.appliedon = :appliedon")
    , @NamedQuery(name = "Leaveapplication.findByStatus", query = "SELECT l FROM Leaveapplication l WHERE l.status = :status")
    , @NamedQuery(name = "Leaveapplication.findByHalfday", query = "SELECT l FROM Leaveapplication l WHERE l.halfday = :halfday")
    , @NamedQuery(name = "Leaveapplication.findByDescription", query = "SELECT l FROM Leaveapplication l WHERE l.description = :description")
    , @NamedQuery(name = "Leaveapplication.findByLeavevalue", query = "SELECT l FROM Leaveapplication l WHERE l.leavevalue = :leavevalue")
    , @NamedQuery(name = "Leaveapplication.findByWhichhalf", query = "SELECT l FROM Leaveapplication l WHERE l.whichhalf = :whichhalf")
    , @NamedQuery(name = "Leaveapplication.findByCancellationreason", query = "SELECT l FROM Leaveapplication l WHERE l.cancellationreason = :cancellationreason")})
public class Leaveapplication implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    // Non-optional primitive, so an unset employee id is saved as 0 rather than rejected.
    @Basic(optional = false)
    @Column(name = "EMPLOYEEID")
    private int employeeid;
    // Stored as a primitive short; an unset value is saved as 0.
    @Basic(optional = false)
    @Column(name = "LEAVETYPEID")
    private short leavetypeid;
    @Column(name = "FROMDATE")
    @Temporal(TemporalType.DATE)
    private Date fromdate;
    @Column(name = "TODATE")
    @Temporal(TemporalType.DATE)
    private Date todate;
    @Column(name = "APPLIEDON")
    @Temporal(TemporalType.DATE)
    private Date appliedon;
    // Nullable wrapper read by getStatusstr, which unboxes it.
    @Column(name = "STATUS")
    private Short status;
    // Half-day and whichhalf codes are stored as Shorts whose values are not defined in this
    // class.
    @Column(name = "HALFDAY")
    private Short halfday;
    @Column(name = "DESCRIPTION")
    private String description;
    // Double wrapper, so fractional amounts can be stored and the value may be null.
    @Column(name = "LEAVEVALUE")
    private Double leavevalue;
    @Column(name = "WHICHHALF")
    private Short whichhalf;
    @Column(name = "CANCELLATIONREASON")
    private String cancellationreason;

    // Not persisted; a new object starts as false until a caller records a validation result.
    @Transient
    private boolean validationstatus;

    public boolean isValidationstatus() {
        return validationstatus;
    }

    public void setValidationstatus(boolean validationstatus) {
        this.validationstatus = validationstatus;
    }

    public String getValidationmessage() {
        return validationmessage;
    }

    public void setValidationmessage(String validationmessage) {
        this.validationmessage = validationmessage;
    }
    // Not persisted; null until a caller sets it.
    @Transient
    private String validationmessage;

    public String getEmpdetails() {
        return empdetails;
    }

    public void setEmpdetails(String empdetails) {
        this.empdetails = empdetails;
    }
    // Employee and leave type text are transient, filled by callers for display and never saved.
    @Transient
    private String empdetails;

    public String getLeavetypename() {
        return leavetypename;
    }

    public void setLeavetypename(String leavetypename) {
        this.leavetypename = leavetypename;
    }
    @Transient
    private String leavetypename;

    // Formats fromdate as two-digit day, month and year on each call, ignoring the fromdatestr
    // field.
    public String getFromdatestr() {
        return AppUtils.formatDate(fromdate, "dd/MM/yy");
    }
    
    public String getTodatestr(){
         return AppUtils.formatDate(todate, "dd/MM/yy");
    }
    
    // getFromdatestr and getTodatestr read the dates directly, so these fields only hold what
    // their (absent) setters would store.
    @Transient
    private String fromdatestr;
    
    @Transient
    private String todatestr;
    
    @Transient
    private String statusstr;
    
    // Only a status equal to Constants.LEAVE_APPROVED yields the approved label; every other
    // value, including pending ones, yields the cancelled label. A null status throws
    // NullPointerException at shortValue().
    public String getStatusstr(){
         if(status.shortValue() == Constants.LEAVE_APPROVED)
            return LanguageLabels.getLabel("LEAVE_APPROVED");
        else
            return LanguageLabels.getLabel("LEAVE_CANCELLED");
    }

    public Leaveapplication() {
    }

    public Leaveapplication(Integer id) {
        this.id = id;
    }

    // Sets the two required columns; passing a null id lets the database assign one on insert.
    public Leaveapplication(Integer id, int employeeid, short leavetypeid) {
        this.id = id;
        this.employeeid = employeeid;
        this.leavetypeid = leavetypeid;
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

    public short getLeavetypeid() {
        return leavetypeid;
    }

    public void setLeavetypeid(short leavetypeid) {
        this.leavetypeid = leavetypeid;
    }

    public Date getFromdate() {
        return fromdate;
    }

    public void setFromdate(Date fromdate) {
        this.fromdate = fromdate;
    }

    public Date getTodate() {
        return todate;
    }

    public void setTodate(Date todate) {
        this.todate = todate;
    }

    public Date getAppliedon() {
        return appliedon;
    }

    public void setAppliedon(Date appliedon) {
        this.appliedon = appliedon;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    public Short getHalfday() {
        return halfday;
    }

    public void setHalfday(Short halfday) {
        this.halfday = halfday;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Double getLeavevalue() {
        return leavevalue;
    }

    public void setLeavevalue(Double leavevalue) {
        this.leavevalue = leavevalue;
    }

    public Short getWhichhalf() {
        return whichhalf;
    }

    public void setWhichhalf(Short whichhalf) {
        this.whichhalf = whichhalf;
    }

    public String getCancellationreason() {
        return cancellationreason;
    }

    public void setCancellationreason(String cancellationreason) {
        this.cancellationreason = cancellationreason;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the id value, or 0 while the id is null.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Leaveapplication)) {
            return false;
        }
        Leaveapplication other = (Leaveapplication) object;
        // Requests with null ids compare equal; otherwise the result follows the ids alone.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Concatenation turns a null id into the text "null".
        return ""+id ;
    }

}
