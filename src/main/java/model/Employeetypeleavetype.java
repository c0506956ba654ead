/*
 * Maps the EMPLOYEETYPELEAVETYPE table, where each row links an employee type id to a leave type
 * id with an annual balance, all held as plain ints rather than entity links. Its named queries
 * find rows by employee type alone or by both ids. Equality and hashing use only the generated id.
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
@Table(name = "EMPLOYEETYPELEAVETYPE")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Employeetypeleavetype.findAll", query = "SELECT e FROM Employeetypeleavetype e")
    , @NamedQuery(name = "Employeetypeleavetype.findById", query = "SELECT e FROM Employeetypeleavetype e WHERE e.id = :id")
    , @NamedQuery(name = "Employeetypeleavetype.findByEmployeetypeid", query = "SELECT e FROM Employeetypeleavetype e WHERE e.employeetypeid = :employeetypeid")
    , @NamedQuery(name = "Employeetypeleavetype.findByEmployeetypLeavetype", query = "SELECT e FROM Employeetypeleavetype e WHERE e.employeetypeid = :employeetypeid and e.leavetypeid = :leavetypeid")})
public class Employeetypeleavetype implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "EMPLOYEETYPEID")
    private int employeetypeid;
    @Basic(optional = false)
    @Column(name = "LEAVETYPEID")
    private int leavetypeid;
    @Basic(optional = false)
    @Column(name = "ANNUALBALANCE")
    private int annualbalance;

    public Employeetypeleavetype() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getEmployeetypeid() {
        return employeetypeid;
    }

    public void setEmployeetypeid(int employeetypeid) {
        this.employeetypeid = employeetypeid;
    }

    public int getLeavetypeid() {
        return leavetypeid;
    }

    public void setLeavetypeid(int leavetypeid) {
        this.leavetypeid = leavetypeid;
    }

    public int getAnnualbalance() {
        return annualbalance;
    }

    public void setAnnualbalance(int annualbalance) {
        this.annualbalance = annualbalance;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Only the id counts, giving 0 for every unsaved row.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Employeetypeleavetype)) {
            return false;
        }
        Employeetypeleavetype other = (Employeetypeleavetype) object;
        // Two unsaved rows compare equal, and a saved row never equals an unsaved one.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Concatenation turns a null id into the text "null", so an unsaved row prints as null.
        return "" + id;
    }

}
