/*
 * JPA entity for rows of the SHIFTALLOCATION table, each linking an employee id to a shift id on
 * one calendar date. Callers read rows through the named queries, which filter by id, employee,
 * shift, a single date or an inclusive date range. Identity rests only on the generated id:
 * hashCode and equals both ignore employeeid, shiftid and allocationdate.
 */
package model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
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
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The range queries use JPQL BETWEEN, which includes both ends, so fromdate 2024-03-01 and todate
 * 2024-03-07 match seven days of allocations.
 */
@Entity
@Table(name = "SHIFTALLOCATION")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "Shiftallocation.findAll", query = "SELECT s FROM Shiftallocation s"),
    @NamedQuery(name = "Shiftallocation.findById", query = "SELECT s FROM Shiftallocation s WHERE s.id = :id"),
    @NamedQuery(name = "Shiftallocation.findByEmployeeid", query = "SELECT s FROM Shiftallocation s WHERE s.employeeid = :employeeid"),
    @NamedQuery(name = "Shiftallocation.findByEmployeeDate", query = "SELECT s FROM Shiftallocation s WHERE s.employeeid = :employeeid and s.allocationdate = :allocationdate"),
    @NamedQuery(name = "Shiftallocation.findByEmployeeDateRange", query = "SELECT s FROM Shiftallocation s WHERE s.employeeid = :employeeid and s.allocationdate between :fromdate and :todate"),
    @NamedQuery(name = "Shiftallocation.findByDateRange", query = "SELECT s FROM Shiftallocation s WHERE s.allocationdate between :fromdate and :todate"),
    @NamedQuery(name = "Shiftallocation.findByShiftid", query = "SELECT s FROM Shiftallocation s WHERE s.shiftid = :shiftid"),
    @NamedQuery(name = "Shiftallocation.findByAllocationdate", query = "SELECT s FROM Shiftallocation s WHERE s.allocationdate = :allocationdate")})
public class Shiftallocation implements Serializable {


    private static final long serialVersionUID = 1L;
    // The database identity column assigns the id when the row is inserted, so a newly built
    // instance holds null here until it is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "EMPLOYEEID")
    private int employeeid;
    @Basic(optional = false)
    @Column(name = "SHIFTID")
    private short shiftid;
    // TemporalType.DATE keeps only the day part, so findByEmployeeDate and the range queries
    // compare whole days and ignore any time of day.
    @Basic(optional = false)
    @Column(name = "ALLOCATIONDATE")
    @Temporal(TemporalType.DATE)
    private Date allocationdate;

    public Shiftallocation() {
    }

    public Shiftallocation(Integer id) {
        this.id = id;
    }

    // Takes every mapped field, including the id, which is otherwise set by the database on
    // insert.
    public Shiftallocation(Integer id, int employeeid, short shiftid, Date allocationdate) {
        this.id = id;
        this.employeeid = employeeid;
        this.shiftid = shiftid;
        this.allocationdate = allocationdate;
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

    public short getShiftid() {
        return shiftid;
    }

    public void setShiftid(short shiftid) {
        this.shiftid = shiftid;
    }

    public Date getAllocationdate() {
        return allocationdate;
    }
    // Builds a new SimpleDateFormat on each call and formats the date with the JVM default time
    // zone, giving text such as 2024-03-05.
    public String getAllocationDateStr(){
        return new SimpleDateFormat("yyyy-MM-dd").format(allocationdate);
    }

    public void setAllocationdate(Date allocationdate) {
        this.allocationdate = allocationdate;
    }

    // Returns the id value itself, so id 42 hashes to 42 and an unsaved instance hashes to 0.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    // Two instances are equal when both ids are null or both hold the same value; an instance
    // without an id never equals one that has an id.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Shiftallocation)) {
            return false;
        }
        Shiftallocation other = (Shiftallocation) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows only the id, for example model.Shiftallocation[ id=7 ].
        return "model.Shiftallocation[ id=" + id + " ]";
    }
    
}
