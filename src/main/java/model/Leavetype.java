/*
 * Maps the LEAVETYPE table to a JPA entity holding a required name, an optional short name and a
 * nullable payable flag. Named queries look up all leave types, one by id, or those with a given
 * name. Equality and hashing use only the generated id, while toString returns the name.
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
@Table(name = "LEAVETYPE")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Leavetype.findAll", query = "SELECT l FROM Leavetype l")
    , @NamedQuery(name = "Leavetype.findById", query = "SELECT l FROM Leavetype l WHERE l.id = :id")
    , @NamedQuery(name = "Leavetype.findByName", query = "SELECT l FROM Leavetype l WHERE l.name = :name")})
public class Leavetype implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    @Column(name = "SHORTNAME")
    private String shortname;
    // A nullable wrapper, so a row may hold no value; getPayablestr treats that as not payable.
    @Column(name = "PAYABLE")
    private Boolean payable;

    public Leavetype() {
    }

    // Sets id, name and short name, leaving payable null.
    public Leavetype(Integer id, String name, String shortname) {
        this.id = id;
        this.name = name;
        this.shortname = shortname;
    }

    // Leaves id null for the database to assign on insert; the primitive payable is boxed into the
    // Boolean field, so it is never null when set from here.
    public Leavetype(String name, String shortname, boolean payable) {
        this.name = name;
        this.shortname = shortname;
        this.payable = payable;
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

    public Boolean getPayable() {
        return payable;
    }

    public void setPayable(Boolean payable) {
        this.payable = payable;
    }

    public String getPayablestr() {
        // Null counts as false: null and false both give "No", and only true gives "Yes".
        return payable != null && payable ? "Yes" : "No";
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The id value itself, or 0 when the id is null.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Leavetype)) {
            return false;
        }
        Leavetype other = (Leavetype) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

}
