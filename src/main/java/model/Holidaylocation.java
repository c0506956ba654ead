/*
 * Maps each row of the HOLIDAYLOCATION table to a JPA entity that pairs a holiday id with a
 * location id, both required plain ints. The named queries fetch every row, one row by id, or all
 * rows for one holiday id. hashCode, equals and toString read only the generated id, so an
 * instance behaves differently before and after the database assigns it.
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
@Table(name = "HOLIDAYLOCATION")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Holidaylocation.findAll", query = "SELECT h FROM Holidaylocation h")
    , @NamedQuery(name = "Holidaylocation.findById", query = "SELECT h FROM Holidaylocation h WHERE h.id = :id")
    , @NamedQuery(name = "Holidaylocation.findByHolidayid", query = "SELECT h FROM Holidaylocation h WHERE h.holidayid = :holidayid")})
public class Holidaylocation implements Serializable {

    private static final long serialVersionUID = 1L;
    // Left null by the constructor; the IDENTITY strategy lets the database's identity column
    // supply it on insert.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "HOLIDAYID")
    private int holidayid;
    @Basic(optional = false)
    @Column(name = "LOCATIONID")
    private int locationid;

    public Holidaylocation() {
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

    public int getLocationid() {
        return locationid;
    }

    public void setLocationid(int locationid) {
        this.locationid = locationid;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is just the id value, or 0 while the id is null; for id 7 it is 7.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Holidaylocation)) {
            return false;
        }
        Holidaylocation other = (Holidaylocation) object;
        // Ids are compared with Integer.equals, and two null ids count as equal.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Gives the id as text, so an instance without an id prints "null".
        return "" + id;
    }

}
