/*
 * JPA entity for the MANUALATTENDANCE table: an attendance entry made by hand for one employee on
 * one date, with entry and exit timestamps, a status code, the update time and remarks. Named
 * queries select by id or by exact value of any single column. A transient Attendancerecord can be
 * attached for callers to carry alongside the entry. Equality and hashing depend only on the
 * generated id.
 */
package model;

import java.io.Serializable;
import java.util.Date;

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

@Entity
@Table(name = "MANUALATTENDANCE")
@XmlRootElement
@NamedQueries({
    // Each query is an exact equality test, so the timestamp lookups need the exact stored instant
    // to match.
    @NamedQuery(name = "Manualattendance.findAll", query = "SELECT m FROM Manualattendance m")
    , @NamedQuery(name = "Manualattendance.findById", query = "SELECT m FROM Manualattendance m WHERE m.id = :id")
    , @NamedQuery(name = "Manualattendance.findByEmpid", query = "SELECT m FROM Manualattendance m WHERE m.empid = :empid")
    , @NamedQuery(name = "Manualattendance.findByAttdate", query = "SELECT m FROM Manualattendance m WHERE m.attdate = :attdate")
    , @NamedQuery(name = "Manualattendance.findByUpdatedon", query = "SELECT m FROM Manualattendance m WHERE m.updatedon = :updatedon")
    , @NamedQuery(name = "Manualattendance.findByUpdateremarks", query = "SELECT m FROM Manualattendance m WHERE m.updateremarks = :updateremarks")
    , @NamedQuery(name = "Manualattendance.findByEntrytime", query = "SELECT m FROM Manualattendance m WHERE m.entrytime = :entrytime")
    , @NamedQuery(name = "Manualattendance.findByExittime", query = "SELECT m FROM Manualattendance m WHERE m.exittime = :exittime")
    , @NamedQuery(name = "Manualattendance.findByAttstatus", query = "SELECT m FROM Manualattendance m WHERE m.attstatus = :attstatus")})
public class Manualattendance implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Column(name = "EMPID")
    private Integer empid;
    // attdate keeps only the date, while updatedon, entrytime and exittime keep full timestamps.
    @Column(name = "ATTDATE")
    @Temporal(TemporalType.DATE)
    private Date attdate;
    // Stored as a timestamp; this class never sets it, so callers must supply it.
    @Column(name = "UPDATEDON")
    @Temporal(TemporalType.TIMESTAMP)
    private Date updatedon;
    @Column(name = "UPDATEREMARKS")
    private String updateremarks;
    @Column(name = "ENTRYTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date entrytime;
    @Column(name = "EXITTIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date exittime;
    // Primitive short, so a missing status is saved as 0 and can never be read back as null.
    @Column(name = "ATTSTATUS")
    private short attstatus;
    // Not persisted; null until a caller attaches a record.
    @Transient
    private Attendancerecord attrec;

    public Attendancerecord getAttrec() {
        return attrec;
    }

    public void setAttrec(Attendancerecord attrec) {
        this.attrec = attrec;
    }

    public Manualattendance() {
    }

    public Manualattendance(Integer id) {
        this.id = id;
    }

    // Sets the id and status only; the other columns stay null until set.
    public Manualattendance(Integer id, short attstatus) {
        this.id = id;
        this.attstatus = attstatus;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getEmpid() {
        return empid;
    }

    public void setEmpid(Integer empid) {
        this.empid = empid;
    }

    public Date getAttdate() {
        return attdate;
    }

    public void setAttdate(Date attdate) {
        this.attdate = attdate;
    }

    public Date getUpdatedon() {
        return updatedon;
    }

    public void setUpdatedon(Date updatedon) {
        this.updatedon = updatedon;
    }

    public String getUpdateremarks() {
        return updateremarks;
    }

    public void setUpdateremarks(String updateremarks) {
        this.updateremarks = updateremarks;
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

    public short getAttstatus() {
        return attstatus;
    }

    public void setAttstatus(short attstatus) {
        this.attstatus = attstatus;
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
        if (!(object instanceof Manualattendance)) {
            return false;
        }
        Manualattendance other = (Manualattendance) object;
        // Entries with null ids compare equal; otherwise equal ids mean equal entries, whatever
        // the other fields hold.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the class name and id, with "null" before the row is saved.
        return "model.Manualattendance[ id=" + id + " ]";
    }

}
