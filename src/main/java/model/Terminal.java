/*
 * A JPA entity for the TERMINAL table that also carries runtime state for one device while the
 * program talks to it. The persisted columns (id, name, type, serial, port, location, address,
 * password number, connection type, last connection time, device type) are joined by transient
 * fields: a lock and flags set around communication, a TerminalClient handle, record counts read
 * from the device, and display strings derived from those counts and the connection flag.
 * copyStatusData moves the runtime state from one instance onto another. acquireTermlock must
 * succeed before communicating, and releaseTermlock must follow.
 */
package model;

import app.attendance.LanguageLabels;

import evsalix.TerminalClient;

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

@Entity
@Table(name = "TERMINAL")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "Terminal.findAll", query = "SELECT t FROM Terminal t")
    , @NamedQuery(name = "Terminal.findById", query = "SELECT t FROM Terminal t WHERE t.id = :id")
    , @NamedQuery(name = "Terminal.findByName", query = "SELECT t FROM Terminal t WHERE t.name = :name")
    , @NamedQuery(name = "Terminal.findByTermtypeid", query = "SELECT t FROM Terminal t WHERE t.termtypeid = :termtypeid")
    , @NamedQuery(name = "Terminal.findByLocationid", query = "SELECT t FROM Terminal t WHERE t.locationid = :locationid")
    , @NamedQuery(name = "Terminal.findByMachineserial", query = "SELECT t FROM Terminal t WHERE t.machineserial = :machineserial")
    , @NamedQuery(name = "Terminal.findByDeviceipaddress", query = "SELECT t FROM Terminal t WHERE t.deviceipaddress = :deviceipaddress")
    , @NamedQuery(name = "Terminal.findByLastconnectedon", query = "SELECT t FROM Terminal t WHERE t.lastconnectedon = :lastconnectedon")})
public class Terminal implements Serializable {

    private static final long serialVersionUID = 1L;
      
    // Transient, so it is not stored and starts at 10 on every new instance; copyStatusData
    // carries it over.
    @Transient
    private int algoversion = 10;
    public int getAlgoversion() {
        return algoversion;
    }
    public void setAlgoversion(int algoversion) {
        this.algoversion = algoversion;
    }
    
    @Transient
    private boolean communicating = false;
    public boolean isCommunicating() {
        return communicating;
    }
    public void setCommunicating(boolean communicating) {
        this.communicating = communicating;
    }
    
    @Transient
    private boolean polling = false;
    public boolean isPolling() {
        return polling;
    }
    public void setPolling(boolean polling) {
        this.polling = polling;
    }
    
    @Transient
    private int p2pdeviceid = 0;
    public int getP2pdeviceid() {
        return p2pdeviceid;
    }
    public void setP2pdeviceid(int p2pdeviceid) {
        this.p2pdeviceid = p2pdeviceid;
    }
            
    // Transient lock flag, changed only by the synchronized acquireTermlock and releaseTermlock
    // pair.
    @Transient
    private boolean termlock = false;
    // Marks the terminal busy; returns false if it is already locked
    public synchronized boolean acquireTermlock(){
        // The test and the set happen inside one synchronized method, so when two threads call
        // this at once only one gets true.
        if(termlock)
            return false;
        else{
            communicating = true;
            termlock = true;
            return true;
        }
    }
    public boolean isLocked(){
        return termlock;
    }
    // Clears both flags whoever holds the lock; a caller that got true must call this, or every
    // later acquire returns false.
    public synchronized void releaseTermlock(){
        termlock = false;
        communicating = false;
    }
    
    // Filled in by the database identity column on insert, so it stays null until the entity is
    // persisted; equals and hashCode depend on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Column(name = "NAME")
    private String name;
    @Column(name = "TERMTYPEID")
    private Short termtypeid;
    @Column(name = "MACHINESERIAL")
    private int machineserial;
    @Column(name = "PORTNO")
    private Short portno;
    // A primitive column that may not be null, so an unset location is stored as 0.
    @Basic(optional = false)
    @Column(name = "LOCATIONID")
    private short locationid;
    @Column(name = "DEVICEIPADDRESS")
    private String deviceipaddress;
    @Column(name = "COMMSPASSWORD")
    private long commspassword;
    @Column(name = "DEVSERIAL")
    private String devserial;
    
    @Column(name = "CONNECTIONTYPE")
    private int connectiontype;
    
    @Transient
    private String strdisplaypass;
    
    public long getCommspassword() {
        return commspassword;
    }

    public void setCommspassword(long commspassword) {
        this.commspassword = commspassword;
    }
    
    // Never exposes the stored number: any positive commspassword gives a fixed mask of six
    // asterisks, and 0 or a negative value gives an empty string.
    public String getStrdisplaypass() {
        if(commspassword > 0)
            return "******";
        else return "";
    }
    @Transient
    private boolean isTFT = false;
    // Device client handle; transient, so it exists only in memory and is handed across by
    // copyStatusData.
    @Transient
    private TerminalClient objLib;

    public boolean isIsTFT() {
        return isTFT;
    }

    public void setIsTFT(boolean isTFT) {
        this.isTFT = isTFT;
    }

    public TerminalClient getObjLib() {
        return objLib;
    }

    public void setObjLib(TerminalClient objLib) {
        this.objLib = objLib;
    }
    
    public String getDevserial() {
        return devserial;
    }

    public void setDevserial(String devserial) {
        this.devserial = devserial;
    }

    public int getConnectiontype() {
        return connectiontype;
    }

    public void setConnectiontype(int connectiontype) {
        this.connectiontype = connectiontype;
    }

    // Stored with both date and time.
    @Column(name = "LASTCONNECTEDON")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastconnectedon;

    
    // Transient counts from the device; the matching getStr...count methods turn them into display
    // text.
    @Transient
    private long lUserCount;
    @Transient
    private long lAdminCount;
    @Transient
    private long lAttLogCount;
    @Transient
    private long lFPCount;
    @Transient
    private long lPasswordCount;
    @Transient
    private long lCardCount;
    
    @Transient
    private String strentryexitype;
    
    @Transient
    private String strlocation;
    
    @Transient
    private String stradmincount;
    @Transient
    private String strcardcount;
    @Transient
    private String strpasswordcount;
    @Transient
    private String strattlogcount;
    @Transient
    private String strusercount;
    @Transient
    private String strfpcount;
    @Transient
    private String strdevtype;
    
    @Transient
    private boolean isconnected;
    
    public long getlUserCount() {
        return lUserCount;
    }

    public void setlUserCount(long lUserCount) {
        this.lUserCount = lUserCount;
    }

    public long getlAdminCount() {
        return lAdminCount;
    }

    public void setlAdminCount(long lAdminCount) {
        this.lAdminCount = lAdminCount;
    }

    public long getlAttLogCount() {
        return lAttLogCount;
    }

    public void setlAttLogCount(long lAttLogCount) {
        this.lAttLogCount = lAttLogCount;
    }

    public long getlFPCount() {
        return lFPCount;
    }

    public void setlFPCount(long lFPCount) {
        this.lFPCount = lFPCount;
    }

    public long getlPasswordCount() {
        return lPasswordCount;
    }

    public void setlPasswordCount(long lPasswordCount) {
        this.lPasswordCount = lPasswordCount;
    }

    public long getlCardCount() {
        return lCardCount;
    }

    public void setlCardCount(long lCardCount) {
        this.lCardCount = lCardCount;
    }
    
    // Copies the connection flag, the six counts, the client handle, isTFT, algoversion and
    // p2pdeviceid from tmpT. It leaves every persisted column and the lock, communicating and
    // polling flags untouched. A null tmpT throws NullPointerException on the first line.
    public void copyStatusData(Terminal tmpT)
    {
        this.setIsconnected(tmpT.isIsconnected());
        // Prints the admin count to standard output before copying it.
        System.out.println("Admin Cnt " + tmpT.getlAdminCount());
        this.setlAdminCount(tmpT.getlAdminCount());
        this.setlCardCount(tmpT.getlCardCount());
        this.setlUserCount(tmpT.getlUserCount());
        this.setlAttLogCount(tmpT.getlAttLogCount());
        this.setlPasswordCount(tmpT.getlPasswordCount());
        this.setlFPCount(tmpT.getlFPCount());
        this.setObjLib(tmpT.getObjLib());
        this.setIsTFT(tmpT.isIsTFT());
        this.setAlgoversion(tmpT.getAlgoversion());
        this.setP2pdeviceid(tmpT.getP2pdeviceid());
    }

    public String getStrentryexitype() {
        return strentryexitype;
    }

    public void setStrentryexitype(String strentryexitype) {
        this.strentryexitype = strentryexitype;
    }

    public String getStrlocation() {
        return strlocation;
    }

    public void setStrlocation(String strlocation) {
        this.strlocation = strlocation;
    }

    public int getMachineserial() {
        return machineserial;
    }

    public void setMachineserial(int machineserial) {
        this.machineserial = machineserial;
    }

    public Short getPortno() {
        return portno;
    }

    public void setPortno(Short portno) {
        this.portno = portno;
    }

    // Blank only when the count is not positive and the terminal is disconnected: a count of 0
    // while connected gives "0", and 5 while disconnected gives "5". The five other count getters
    // below follow the same rule.
    public String getStrcardcount() {
        if(lCardCount <= 0 && !isconnected)
            return "";
        else
            return lCardCount+"";
    }

    public String getStrpasswordcount() {
        if(lPasswordCount <= 0 && !isconnected)
            return "";
        else
            return lPasswordCount+"";
    }

    public String getStrattlogcount() {
        if(lAttLogCount <= 0 && !isconnected)
            return "";
        else
            return lAttLogCount+"";
    }

    public String getStrusercount() {
        if(lUserCount <= 0 && !isconnected)
            return "";
        else
            return lUserCount+"";
    }

    public String getStrfpcount() {
        if(lFPCount <= 0 && !isconnected)
            return "";
        else
            return lFPCount+"";
    }

    // Derived from lAdminCount and isconnected, not from the stradmincount field.
    public String getStradmincount() {
        if(lAdminCount <= 0 && !isconnected)
            return "";
        else
            return lAdminCount + "";
    }

    public void setStradmincount(String stradmincount) {
        this.stradmincount = stradmincount;
    }

    public String getStrdevtype() {
        return strdevtype;
    }

    public void setStrdevtype(String strdevtype) {
        this.strdevtype = strdevtype;
    }

    public boolean isIsconnected() {
        return isconnected;
    }

    public void setIsconnected(boolean isconnected) {
        this.isconnected = isconnected;
    }

    // The text comes only from isconnected, as a LanguageLabels lookup of one of two keys.
    public String getStrstatus() {
        if(isconnected)
            return LanguageLabels.getLabel("CONNECTED");
        else
            return LanguageLabels.getLabel("DISCONNECTED");
    }

    public void setStrstatus(String strstatus) {
        this.strstatus = strstatus;
    }
    // Picks one of two image file names from isconnected.
    public String getStatusImage()
    {
        if(isconnected)
            return "green.gif";
        else
            return "red.gif";
    }
    @Transient
    private String strstatus;
    public Terminal() {
    }

    public Terminal(Integer id) {
        this.id = id;
    }

    public Terminal(Integer id, short locationid) {
        this.id = id;
        this.locationid = locationid;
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

    public Short getTermtypeid() {
        return termtypeid;
    }

    public void setTermtypeid(Short termtypeid) {
        this.termtypeid = termtypeid;
    }

    public short getLocationid() {
        return locationid;
    }

    public void setLocationid(short locationid) {
        this.locationid = locationid;
    }

    public String getDeviceipaddress() {
        return deviceipaddress;
    }

    public void setDeviceipaddress(String deviceipaddress) {
        this.deviceipaddress = deviceipaddress;
    }

    
    public Date getLastconnectedon() {
        return lastconnectedon;
    }

    public void setLastconnectedon(Date lastconnectedon) {
        this.lastconnectedon = lastconnectedon;
    }


    public short getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(short devicetype) {
        this.devicetype = devicetype;
    }

    // Persisted column, declared after its accessors.
    @Column(name = "DEVICETYPE")
    private short devicetype;
    
    @Override
    public int hashCode() {
        // The hash is the id's int value, or 0 when id is null, so terminals that equals treats as
        // equal always get the same hash.
        int hash = 0;
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Terminal)) {
            return false;
        }
        Terminal other = (Terminal) object;
        // Equal when both ids are null or both ids are equal, so two unsaved terminals compare
        // equal to each other.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the name, which is null if it was never set.
        return name;
    }
    
}
