/*
 * Maps one row of the DEVICEUSER table through JPA, holding a user record for a terminal: user id,
 * terminal id, privilege, name, password and card data. Each named query selects by a single
 * column. The id comes from the database identity column on insert, and two transient fields live
 * only in memory. equals and hashCode rest on the id alone, while compareTo orders by userid, so
 * equality and sorting use different keys.
 */
package model;

import app.attendance.LanguageLabels;

import java.io.Serializable;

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

/**
 * XmlRootElement lets JAXB marshal an instance as a top-level XML element, alongside its JPA
 * mapping.
 */
@Entity
@Table(name = "DEVICEUSER")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Deviceuser.findAll", query = "SELECT d FROM Deviceuser d")
    , @NamedQuery(name = "Deviceuser.findById", query = "SELECT d FROM Deviceuser d WHERE d.id = :id")
    , @NamedQuery(name = "Deviceuser.findByUserid", query = "SELECT d FROM Deviceuser d WHERE d.userid = :userid")
    , @NamedQuery(name = "Deviceuser.findByTerminalid", query = "SELECT d FROM Deviceuser d WHERE d.terminalid = :terminalid")
    , @NamedQuery(name = "Deviceuser.findByMachineprivilege", query = "SELECT d FROM Deviceuser d WHERE d.machineprivilege = :machineprivilege")
    , @NamedQuery(name = "Deviceuser.findByUsername", query = "SELECT d FROM Deviceuser d WHERE d.username = :username")
    , @NamedQuery(name = "Deviceuser.findByPassword", query = "SELECT d FROM Deviceuser d WHERE d.password = :password")
    , @NamedQuery(name = "Deviceuser.findByCarddata", query = "SELECT d FROM Deviceuser d WHERE d.carddata = :carddata")})
public class Deviceuser implements Serializable ,Comparable
{
    private static final long serialVersionUID = 1L;
    // Filled by the database on insert unless set earlier through the constructor or setter.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Column(name = "USERID")
    private Integer userid;
    @Column(name = "TERMINALID")
    private Short terminalid;
    @Column(name = "MACHINEPRIVILEGE")
    private Short machineprivilege;
    @Column(name = "USERNAME")
    private String username;
    @Column(name = "PASSWORD")
    private String password;
    @Column(name = "CARDDATA")
    private String carddata;
    
    // Transient fields are never read from or written to the table.
    @Transient
    private String privilegestr;
    
    @Transient
    private String sr;
    
    

    public String getPrivilegestr() {
        
        // Ignores the stored privilegestr and derives the label from machineprivilege: 3 gives the
        // ADMIN label, any other number the USER label (0 shows as USER). machineprivilege must be
        // non-null, because the Short is unboxed for the comparison.
        if(machineprivilege==3)
            return LanguageLabels.getLabel("ADMIN");
        else return LanguageLabels.getLabel("USER");
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }
    
    // The value stored here is not what getPrivilegestr returns.
    public void setPrivilegestr(String privilegestr) {
        this.privilegestr = privilegestr;
    }
    

    public Deviceuser() {
    }

    public Deviceuser(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserid() {
        return userid;
    }

    public void setUserid(Integer userid) {
        this.userid = userid;
    }

    public Short getTerminalid() {
        return terminalid;
    }

    public void setTerminalid(Short terminalid) {
        this.terminalid = terminalid;
    }

    public Short getMachineprivilege() {
        return machineprivilege;
    }

    public void setMachineprivilege(Short machineprivilege) {
        this.machineprivilege = machineprivilege;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCarddata() {
        return carddata;
    }

    public void setCarddata(String carddata) {
        this.carddata = carddata;
    }

    @Override
    public int hashCode() {
        // The hash is the id value, or 0 when the id is unset, which agrees with equals comparing
        // ids only.
        int hash = 0;
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Deviceuser)) {
            return false;
        }
        Deviceuser other = (Deviceuser) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the id as text, or "null" before an id is assigned.
        return ""+id;
    }

    @Override
    public int compareTo(Object o) {
        // Orders ascending by userid through subtraction: userid 5 against 12 gives -7, so 5 sorts
        // first. The cast throws ClassCastException for anything that is not a Deviceuser, and
        // both userids must be non-null for unboxing.
        Deviceuser ouser=(Deviceuser)o;
        return this.userid-ouser.userid;
    }
    
}
