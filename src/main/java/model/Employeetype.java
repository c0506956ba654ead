/*
 * Maps the EMPLOYEETYPE table: a generated id, a required name, a short name, and an overtime flag
 * and factor, plus a transient leave allocation string that is not stored. getOtapplicablestr
 * turns the flag into "Yes" or "No". Equality and hashing use only the id.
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
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "EMPLOYEETYPE")
@XmlRootElement
@NamedQueries({
    // "Employeetype.findAll" is the name BaseFacade.findAll builds from the class name.
    @NamedQuery(name = "Employeetype.findAll", query = "SELECT e FROM Employeetype e")
    , @NamedQuery(name = "Employeetype.findById", query = "SELECT e FROM Employeetype e WHERE e.id = :id")
    , @NamedQuery(name = "Employeetype.findByName", query = "SELECT e FROM Employeetype e WHERE e.name = :name")})
public class Employeetype implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    @Column(name = "SHORTNAME")
    private String shortname;
    // Boxed, so it is null when the column holds no value.
    @Column(name = "OTAPPLICABLE")
    private Boolean otapplicable;
    @Column(name = "OTFACTOR")
    private Double otfactor;
    // Not mapped to a column; it keeps only what its setter was given.
    @Transient
    private String leaveallocationstr;

    public Employeetype() {
    }

    // The boolean argument is boxed into otapplicable, and the id stays null until the type is
    // persisted.
    public Employeetype(String name, String shortname, boolean otapplicable, Double otfactor) {
        this.name = name;
        this.shortname = shortname;
        this.otapplicable = otapplicable;
        this.otfactor = otfactor;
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

    public Boolean getOtapplicable() {
        return otapplicable;
    }

    public void setOtapplicable(Boolean otapplicable) {
        this.otapplicable = otapplicable;
    }

    public Double getOtfactor() {
        return otfactor;
    }

    public void setOtfactor(Double otfactor) {
        this.otfactor = otfactor;
    }

    public String getLeaveallocationstr() {
        return leaveallocationstr;
    }

    public void setLeaveallocationstr(String leaveallocationstr) {
        this.leaveallocationstr = leaveallocationstr;
    }

    public String getOtapplicablestr() {
        // A null flag reads as "No", the same as false.
        return otapplicable != null && otapplicable ? "Yes" : "No";
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The id's own value, or 0 before the type is stored, so all unsaved types share one hash.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Employeetype)) {
            return false;
        }
        Employeetype other = (Employeetype) object;
        // Fails when exactly one id is null or the two ids differ, so two unsaved types are equal.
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
