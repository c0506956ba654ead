/*
 * Maps the CREW table with a generated id, a required name, a shift id and an allowed shifts
 * string, plus two transient name fields that are not stored. The named queries are the ones
 * CrewDao and BaseFacade.findAll call. Identity and hashing come from the id, and the text form is
 * the name.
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
@Table(name = "CREW")
@XmlRootElement
@NamedQueries({
    // BaseFacade.findAll builds the name "Crew.findAll", and CrewDao runs findByName both for
    // lookups and for its duplicate check.
    @NamedQuery(name = "Crew.findAll", query = "SELECT c FROM Crew c")
    , @NamedQuery(name = "Crew.findById", query = "SELECT c FROM Crew c WHERE c.id = :id")
    , @NamedQuery(name = "Crew.findByName", query = "SELECT c FROM Crew c WHERE c.name = :name")})
public class Crew implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    @Column(name = "SHIFTID")
    private Integer shiftid;
    @Column(name = "ALLOWEDSHIFTS")
    private String allowedshifts;
    // Not mapped to a column, so values set here are lost when the crew is loaded again.
    @Transient
    private String shiftname;
    @Transient
    private String allowedshiftnames;

    public Crew() {
    }

    public Crew(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Crew(String name, Integer shiftid, String allowedshifts) {
        this.name = name;
        this.shiftid = shiftid;
        this.allowedshifts = allowedshifts;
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

    public Integer getShiftid() {
        return shiftid;
    }

    public void setShiftid(Integer shiftid) {
        this.shiftid = shiftid;
    }

    public String getAllowedshifts() {
        return allowedshifts;
    }

    public void setAllowedshifts(String allowedshifts) {
        this.allowedshifts = allowedshifts;
    }

    public String getShiftname() {
        return shiftname;
    }

    public void setShiftname(String shiftname) {
        this.shiftname = shiftname;
    }

    public String getAllowedshiftnames() {
        return allowedshiftnames;
    }

    public void setAllowedshiftnames(String allowedshiftnames) {
        this.allowedshiftnames = allowedshiftnames;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is just the id, or 0 when it is null, which CrewDao reads to choose between
        // edit and create.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Crew)) {
            return false;
        }
        Crew other = (Crew) object;
        // Two crews with null ids compare equal, and a crew with an id equals any crew with the
        // same id.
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
