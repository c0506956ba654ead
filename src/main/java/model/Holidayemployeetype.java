/*
 * JPA entity for the HOLIDAYEMPLOYEETYPE table, where each row ties one holiday id to one employee
 * type id as plain int columns rather than mapped relationships. Named queries fetch rows by id,
 * by holiday or by employee type, and identity rests solely on the generated id.
 */
package model;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "HOLIDAYEMPLOYEETYPE")
@XmlRootElement
@NamedQueries({
    // Each query is an exact match on one column; findByHolidayid yields every employee type row
    // for a given holiday.
    @NamedQuery(name = "Holidayemployeetype.findAll", query = "SELECT h FROM Holidayemployeetype h")
    , @NamedQuery(name = "Holidayemployeetype.findById", query = "SELECT h FROM Holidayemployeetype h WHERE h.id = :id")
    , @NamedQuery(name = "Holidayemployeetype.findByHolidayid", query = "SELECT h FROM Holidayemployeetype h WHERE h.holidayid = :holidayid")
    , @NamedQuery(name = "Holidayemployeetype.findByEmployeetypeid", query = "SELECT h FROM Holidayemployeetype h WHERE h.employeetypeid = :employeetypeid")})
public class Holidayemployeetype implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    // Both link columns are non-optional primitives, so an object that never had them set is saved
    // with 0 in each.
    @Basic(optional = false)
    @Column(name = "HOLIDAYID")
    private int holidayid;
    @Basic(optional = false)
    @Column(name = "EMPLOYEETYPEID")
    private int employeetypeid;

    public Holidayemployeetype() {
    }

    public Holidayemployeetype(Integer id) {
        this.id = id;
    }

    // Sets all three columns; pass a null id for a new row so the identity column can supply it.
    public Holidayemployeetype(Integer id, int holidayid, int employeetypeid) {
        this.id = id;
        this.holidayid = holidayid;
        this.employeetypeid = employeetypeid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getHolidayid() {
        return holidayid;
    }

    public void setHolidayid(int holidayid) {
        this.holidayid = holidayid;
    }

    public int getEmployeetypeid() {
        return employeetypeid;
    }

    public void setEmployeetypeid(int employeetypeid) {
        this.employeetypeid = employeetypeid;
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
        if (!(object instanceof Holidayemployeetype)) {
            return false;
        }
        Holidayemployeetype other = (Holidayemployeetype) object;
        // Two objects are equal when both ids are null or both ids are equal; linked values are
        // not compared.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Concatenation turns a null id into the text "null".
        return "" + id;
    }

}
