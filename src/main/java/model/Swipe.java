/*
 * JPA entity for rows of the SWIPE table, each recording a card swipe at a terminal with its
 * employee, card, dates, type and processing status. Named queries look rows up by a single column
 * each. Four extra fields (device name and id text, a shift id and an Employee) are marked
 * @Transient, so JPA neither stores nor loads them; callers fill them in memory after reading a
 * row. As in the other entity here, hashCode and equals use only the generated id, and toString
 * prints just that id.
 */
package model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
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

/**
 * findBySwipedatetime matches a full timestamp exactly, while findByAttdate compares whole days
 * because attdate keeps only the date.
 */
@Entity
@Table(name = "SWIPE")
@XmlRootElement
@NamedQueries({@NamedQuery(name = "Swipe.findAll", query = "SELECT s FROM Swipe s"),
    @NamedQuery(name = "Swipe.findById", query = "SELECT s FROM Swipe s WHERE s.id = :id"),
    @NamedQuery(name = "Swipe.findByAttrecordid", query = "SELECT s FROM Swipe s WHERE s.attrecordid = :attrecordid"),
    @NamedQuery(name = "Swipe.findByEmpid", query = "SELECT s FROM Swipe s WHERE s.empid = :empid"),
    @NamedQuery(name = "Swipe.findByAttdate", query = "SELECT s FROM Swipe s WHERE s.attdate = :attdate"),
    @NamedQuery(name = "Swipe.findBySwipedatetime", query = "SELECT s FROM Swipe s WHERE s.swipedatetime = :swipedatetime"),
    @NamedQuery(name = "Swipe.findByTypeid", query = "SELECT s FROM Swipe s WHERE s.typeid = :typeid"),
    @NamedQuery(name = "Swipe.findByTerminalid", query = "SELECT s FROM Swipe s WHERE s.terminalid = :terminalid"),
    @NamedQuery(name = "Swipe.findByProcessingstatus", query = "SELECT s FROM Swipe s WHERE s.processingstatus = :processingstatus"),
    @NamedQuery(name = "Swipe.findByCardid", query = "SELECT s FROM Swipe s WHERE s.cardid = :cardid")})
public class Swipe implements Serializable {

    private static final long serialVersionUID = 1L;
    // Filled in by the database identity column on insert, so it is null on a new Swipe until the
    // row is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Column(name = "ATTRECORDID")
    private Integer attrecordid;
    @Column(name = "EMPID")
    private Integer empid;
    // attdate and swipedate are both stored as DATE and lose any time of day; only swipedatetime
    // below keeps the time.
    @Column(name = "ATTDATE")
    @Temporal(TemporalType.DATE)
    private Date attdate;
    @Column(name = "SWIPEDATE")
    @Temporal(TemporalType.DATE)
    private Date swipedate;
    @Column(name = "SWIPEDATETIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date swipedatetime;
    // Wrapper types let typeid, processingstatus, cardid, empid and attrecordid hold null from
    // nullable columns; a query by one of them with a null parameter will not find rows where the
    // column is null.
    @Column(name = "TYPEID")
    private Short typeid;
    // The only column marked non-optional; as a primitive short it starts at 0 on a new instance
    // unless set.
    @Basic(optional = false)
    @Column(name = "TERMINALID")
    private short terminalid;
    @Column(name = "PROCESSINGSTATUS")
    private Short processingstatus;
    @Column(name = "CARDID")
    private Integer cardid;
    // This and the next three fields have no column, so their values are lost when the entity is
    // read again from the database.
    @Transient
    private String devicenamestr;
     @Transient
    private String deviceidstr;
     @Transient
     private int shiftid;
  // Holds an Employee object in memory only; the stored link to an employee is the separate empid
  // column.
  @Transient
      private Employee emp;
  public Date getSwipedate() {
        return swipedate;
    }

    public void setSwipedate(Date swipedate) {
        this.swipedate = swipedate;
    }
    /**
     * @return the devicenamestr
     */
    public String getDevicenamestr() {
        return devicenamestr;
    }

    /**
     * @param devicenamestr the devicenamestr to set
     */
    public void setDevicenamestr(String devicenamestr) {
        this.devicenamestr = devicenamestr;
    }

    /**
     * @return the deviceidstr
     */
    public String getDeviceidstr() {
        return deviceidstr;
    }

    /**
     * @param deviceidstr the deviceidstr to set
     */
    public void setDeviceidstr(String deviceidstr) {
        this.deviceidstr = deviceidstr;
    }

    /**
     * @return the shiftid
     */
    public int getShiftid() {
        return shiftid;
    }

    /**
     * @param shiftid the shiftid to set
     */
    public void setShiftid(int shiftid) {
        this.shiftid = shiftid;
    }

    /**
     * @return the emp
     */
    public Employee getEmp() {
        return emp;
    }

    /**
     * @param emp the emp to set
     */
    public void setEmp(Employee emp) {
        this.emp = emp;
    }

    public Swipe() {
    }

    public Swipe(Integer id) {
        this.id = id;
    }

    // Sets the id and the required terminal id; every other field stays null, or 0 for the
    // transient shiftid.
    public Swipe(Integer id, short terminalid) {
        this.id = id;
        this.terminalid = terminalid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAttrecordid() {
        return attrecordid;
    }

    public void setAttrecordid(Integer attrecordid) {
        this.attrecordid = attrecordid;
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

    public Date getSwipedatetime() {
        return swipedatetime;
    }

    public void setSwipedatetime(Date swipedatetime) {
        this.swipedatetime = swipedatetime;
    }

    public Short getTypeid() {
        return typeid;
    }

    public void setTypeid(Short typeid) {
        this.typeid = typeid;
    }

    public short getTerminalid() {
        return terminalid;
    }

    public void setTerminalid(short terminalid) {
        this.terminalid = terminalid;
    }

    public Short getProcessingstatus() {
        return processingstatus;
    }

    public void setProcessingstatus(Short processingstatus) {
        this.processingstatus = processingstatus;
    }

    public Integer getCardid() {
        return cardid;
    }

    public void setCardid(Integer cardid) {
        this.cardid = cardid;
    }

    // Hash equals the id value, or 0 when no id is set, matching equals below.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    // Compares ids only, so two unsaved swipes (both ids null) count as equal even when their
    // other fields differ.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Swipe)) {
            return false;
        }
        Swipe other = (Swipe) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
      // Returns just the id as text, or the string "null" for an unsaved swipe.
      return String.valueOf(id);
    }

}
