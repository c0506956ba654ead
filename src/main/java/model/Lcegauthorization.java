/*
 * JPA entity for the LCEGAUTHORIZATION table, holding one record per employee id and attendance
 * date with a short flag and a free-text reason. Named queries select by id or by equality on any
 * single column. All columns other than the generated id are nullable wrappers, and equality and
 * hashing depend only on that id.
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
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "LCEGAUTHORIZATION")
@XmlRootElement
@NamedQueries({
    // Every query is an exact equality test; findByAttdate matches the stored DATE, so the
    // parameter's time of day should not be relied on.
    @NamedQuery(name = "Lcegauthorization.findAll", query = "SELECT l FROM Lcegauthorization l")
    , @NamedQuery(name = "Lcegauthorization.findById", query = "SELECT l FROM Lcegauthorization l WHERE l.id = :id")
    , @NamedQuery(name = "Lcegauthorization.findByEmpid", query = "SELECT l FROM Lcegauthorization l WHERE l.empid = :empid")
    , @NamedQuery(name = "Lcegauthorization.findByAttdate", query = "SELECT l FROM Lcegauthorization l WHERE l.attdate = :attdate")
    , @NamedQuery(name = "Lcegauthorization.findByLcegflag", query = "SELECT l FROM Lcegauthorization l WHERE l.lcegflag = :lcegflag")
    , @NamedQuery(name = "Lcegauthorization.findByLcegreason", query = "SELECT l FROM Lcegauthorization l WHERE l.lcegreason = :lcegreason")})
public class Lcegauthorization implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    // Integer wrapper, so a row may lack an employee id.
    @Column(name = "EMPID")
    private Integer empid;
    // Stored as DATE without a time part.
    @Column(name = "ATTDATE")
    @Temporal(TemporalType.DATE)
    private Date attdate;
    // The meaning of each flag value is not defined in this class; it is stored as given and may
    // be null.
    @Column(name = "LCEGFLAG")
    private Short lcegflag;
    @Column(name = "LCEGREASON")
    private String lcegreason;

    public Lcegauthorization() {
    }

    public Lcegauthorization(Integer id) {
        this.id = id;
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

    public Short getLcegflag() {
        return lcegflag;
    }

    public void setLcegflag(Short lcegflag) {
        this.lcegflag = lcegflag;
    }

    public String getLcegreason() {
        return lcegreason;
    }

    public void setLcegreason(String lcegreason) {
        this.lcegreason = lcegreason;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the id value, or 0 when the id is unset.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Lcegauthorization)) {
            return false;
        }
        Lcegauthorization other = (Lcegauthorization) object;
        // Unsaved records with null ids compare equal to one another; otherwise equal ids mean
        // equal objects.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the class name and id, printing "null" before the row is saved.
        return "model.Lcegauthorization[ id=" + id + " ]";
    }

}
