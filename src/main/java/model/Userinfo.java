/*
 * Maps the USERINFO table to a JPA entity whose columns all use nullable wrapper types: a user id,
 * a terminal id, a backup number, a machine privilege and a user data string sized for 32000
 * characters. Only two named queries are declared, for all rows and for one id. As with the other
 * entities in this package, hashCode, equals and toString depend only on the generated id.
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
@Table(name = "USERINFO")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Userinfo.findAll", query = "SELECT u FROM Userinfo u")
    , @NamedQuery(name = "Userinfo.findById", query = "SELECT u FROM Userinfo u WHERE u.id = :id")})
public class Userinfo implements Serializable {

    private static final long serialVersionUID = 1L;
    // Generated by the database's identity column; it is distinct from userid, which is a separate
    // nullable column.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Column(name = "USERID")
    private Integer userid;
    @Column(name = "TERMINALID")
    private Short terminalid;
    @Column(name = "BACKUPNUMBER")
    private Short backupnumber;
    @Column(name = "MACHINEPRIVILEGE")
    private Short machineprivilege;
    // The length sets the column size when the schema is generated; the field itself puts no limit
    // on the string.
    @Column(name = "USERDATA", length = 32000)
    private String userdata;

    public Userinfo() {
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

    public Short getBackupnumber() {
        return backupnumber;
    }

    public void setBackupnumber(Short backupnumber) {
        this.backupnumber = backupnumber;
    }

    public Short getMachineprivilege() {
        return machineprivilege;
    }

    public void setMachineprivilege(Short machineprivilege) {
        this.machineprivilege = machineprivilege;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // 0 while the id is null, otherwise the id value.
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Userinfo)) {
            return false;
        }
        Userinfo other = (Userinfo) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the id, or "null" before one is assigned.
        return "" + id;
    }

}
