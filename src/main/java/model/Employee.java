/*
 * JPA entity for one row of the EMPLOYEE table, holding an employee's identity, organisation
 * links, contact details, attendance exemption flags, default shift and last swipe time. Persisted
 * columns are plain fields with getters and setters, and the named queries look rows up by single
 * columns. Transient fields carry values for screens and reports and are never written to the
 * table; callers set them after loading. The JAXB root annotation lets the same object be
 * marshalled to XML, and Serializable lets it travel between tiers.
 */
package model;

import app.attendance.LanguageLabels;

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

import pellavex.AppUtils;

@Entity
@Table(name = "EMPLOYEE")
@XmlRootElement
@NamedQueries({
    // findAll does not return every row: only rows whose LOCATIONID is above zero come back. An
    // entity built with the no-arg constructor and saved unchanged has location 0, so it will not
    // appear in this list.
    @NamedQuery(name = "Employee.findAll", query = "SELECT e FROM Employee e where e.locationid > 0 "),
    @NamedQuery(name = "Employee.findById", query = "SELECT e FROM Employee e WHERE e.id = :id"),
    @NamedQuery(name = "Employee.findByName", query = "SELECT e FROM Employee e WHERE e.name = :name"),
    @NamedQuery(name = "Employee.findByDepartmentid", query = "SELECT e FROM Employee e WHERE e.departmentid = :departmentid"),
    @NamedQuery(name = "Employee.findByLocationid", query = "SELECT e FROM Employee e WHERE e.locationid = :locationid"),
    @NamedQuery(name = "Employee.findByDob", query = "SELECT e FROM Employee e WHERE e.dob = :dob"),
    @NamedQuery(name = "Employee.findByCode", query = "SELECT e FROM Employee e WHERE e.code = :code"),
    @NamedQuery(name = "Employee.findByGender", query = "SELECT e FROM Employee e WHERE e.gender = :gender"),
    @NamedQuery(name = "Employee.findByCurrentaddress", query = "SELECT e FROM Employee e WHERE e.currentaddress = :currentaddress"),
    @NamedQuery(name = "Employee.findByResidenceno", query = "SELECT e FROM Employee e WHERE e.residenceno = :residenceno"),
    @NamedQuery(name = "Employee.findByPrimarymobile", query = "SELECT e FROM Employee e WHERE e.primarymobile = :primarymobile"),
    @NamedQuery(name = "Employee.findBySecondarymobile", query = "SELECT e FROM Employee e WHERE e.secondarymobile = :secondarymobile"),
    @NamedQuery(name = "Employee.findByOfficialemail", query = "SELECT e FROM Employee e WHERE e.officialemail = :officialemail"),
    @NamedQuery(name = "Employee.findByPersonalemail", query = "SELECT e FROM Employee e WHERE e.personalemail = :personalemail"),
    @NamedQuery(name = "Employee.findByIgnoreabsent", query = "SELECT e FROM Employee e WHERE e.ignoreabsent = :ignoreabsent"),
    @NamedQuery(name = "Employee.findByIgnorelate", query = "SELECT e FROM Employee e WHERE e.ignorelate = :ignorelate"),
    @NamedQuery(name = "Employee.findByEmployeetypeid", query = "SELECT e FROM Employee e WHERE e.employeetypeid = :employeetypeid"),
    @NamedQuery(name = "Employee.findByDefaultshift", query = "SELECT e FROM Employee e WHERE e.defaultshift = :defaultshift"),
    @NamedQuery(name = "Employee.findByMultibranchaccess", query = "SELECT e FROM Employee e WHERE e.multibranchaccess = :multibranchaccess"),
    @NamedQuery(name = "Employee.findByLastswipedatetime", query = "SELECT e FROM Employee e WHERE e.lastswipedatetime = :lastswipedatetime"),
    @NamedQuery(name = "Employee.findByDeviceuserid", query = "SELECT e FROM Employee e WHERE e.deviceuserid = :deviceuserid"),
    @NamedQuery(name = "Employee.findByDoj", query = "SELECT e FROM Employee e WHERE e.doj = :doj"),
    @NamedQuery(name = "Employee.findByStatus", query = "SELECT e FROM Employee e WHERE e.status = :status")})
public class Employee implements Serializable {

    private static final long serialVersionUID = 1L;
    // The database assigns the key on insert, so the field stays null on a new object until it is
    // persisted and flushed. equals and hashCode rely on this value.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Basic(optional = false)
    @Column(name = "NAME")
    private String name;
    // Columns marked non-optional use primitive shorts, which read as 0 when never set. Nullable
    // columns use wrapper types so that a missing database value can stay null.
    @Basic(optional = false)
    @Column(name = "DEPARTMENTID")
    private short departmentid;

    @Basic(optional = false)
    @Column(name = "LOCATIONID")
    private short locationid;
    @Column(name = "DOB")
    @Temporal(TemporalType.DATE)
    private Date dob;
    @Column(name = "CODE")
    private String code;
    @Column(name = "GENDER")
    private Short gender;
    @Column(name = "CURRENTADDRESS")
    private String currentaddress;
    @Column(name = "RESIDENCENO")
    private String residenceno;
    @Column(name = "PRIMARYMOBILE")
    private String primarymobile;
    @Column(name = "SECONDARYMOBILE")
    private String secondarymobile;
    @Column(name = "OFFICIALEMAIL")
    private String officialemail;
    @Column(name = "PERSONALEMAIL")
    private String personalemail;
    // Attendance exemption flags. They are boxed Booleans because the column may hold null; the
    // no-arg constructor starts all of them at false.
    @Column(name = "IGNOREABSENT")
    private Boolean ignoreabsent;
    @Column(name = "IGNORELATE")
    private Boolean ignorelate;
     @Column(name = "IGNOREEARLY")
    private Boolean ignoreearly;
    @Column(name = "IGNOREPENALTY")
    private Boolean ignorepenalty;
    @Column(name = "EMPLOYEETYPEID")
    private short employeetypeid;
    @Column(name = "DEFAULTSHIFT")
    private Short defaultshift;
    @Column(name = "MULTIBRANCHACCESS")
    private Boolean multibranchaccess;
    // Unlike dob and doj, which keep only the calendar date, this column keeps the time as well.
    @Column(name = "LASTSWIPEDATETIME")
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastswipedatetime;
    @Column(name = "DEVICEUSERID")
    private Integer deviceuserid;
    @Column(name = "DOJ")
    @Temporal(TemporalType.DATE)
    private Date doj;
    @Basic(optional = false)
    @Column(name = "STATUS")
    private short status;

    
    // Values from here down are not mapped to columns, so changes to them are never saved. Callers
    // fill them, for example with a resolved name, before handing the entity to a view.
    @Transient
    private String crewnamestr;
    
    @Transient
    private Shift empdefaultshift;
          

    public String getCrewnamestr() {
        return crewnamestr;
    }

    public void setCrewnamestr(String crewnamestr) {
        this.crewnamestr = crewnamestr;
    }

    public Shift getEmpdefaultshift() {
        return empdefaultshift;
    }

    public void setEmpdefaultshift(Shift empdefaultshift) {
        this.empdefaultshift = empdefaultshift;
    }

    @Transient
    private String genderstr;
    @Transient
    private String locationnamestr;
    @Transient
    private String departmentnamestr;
    @Transient
    private String designationnamestr;
    @Transient
    private String deliveryunitstr;
    @Transient    
    private String employeetypestr;
    @Transient
    private String dojstr;
    @Transient
    private String dobstr;
    @Transient
    private Shift defaultshiftforemp;
    

    // Chooses the localized label by comparing the stored gender code with Constants.MALE. Every
    // other code gets the female label. The label comes from LanguageLabels at call time, so it
    // follows the current language, and the genderstr field is not read.
    public String getGenderstr() {
        if(gender==Constants.MALE)
            return LanguageLabels.getLabel("MALE");
        else
            return LanguageLabels.getLabel("FEMALE");
    }
    
    // Gives the one-letter form for narrow columns. It follows the same rule: "M" for the MALE
    // code and "F" for any other code.
    public String getGenderShortstr() {
        if(gender==Constants.MALE)
            return "M";
        else
            return "F";
    }

    public void setGenderstr(String genderstr) {
        this.genderstr = genderstr;
    }

     public Boolean getIgnoreearly() {
        return ignoreearly;
    }

    public void setIgnoreearly(Boolean ignoreearly) {
        this.ignoreearly = ignoreearly;
    }
    
    public Boolean getIgnorepenalty() {
        return ignorepenalty;
    }

    public void setIgnorepenalty(Boolean ignorepenalty) {
        this.ignorepenalty = ignorepenalty;
    }
    

    public Shift getDefaultshiftforemp() {
        return defaultshiftforemp;
    }

    public void setDefaultshiftforemp(Shift defaultshiftforemp) {
        this.defaultshiftforemp = defaultshiftforemp;
    }
    
    public String getEmployeetypestr() {
        return employeetypestr;
    }

    public void setEmployeetypestr(String employeetypestr) {
        this.employeetypestr = employeetypestr;
    }

    public String getLocationnamestr() {
        return locationnamestr;
    }

    public void setLocationnamestr(String locationnamestr) {
        this.locationnamestr = locationnamestr;
    }

    public String getDepartmentnamestr() {
        return departmentnamestr;
    }

    public void setDepartmentnamestr(String departmentnamestr) {
        this.departmentnamestr = departmentnamestr;
    }

    public String getDesignationnamestr() {
        return designationnamestr;
    }

    public void setDesignationnamestr(String designationnamestr) {
        this.designationnamestr = designationnamestr;
    }

    public String getDeliveryunitstr() {
        return deliveryunitstr;
    }

    public void setDeliveryunitstr(String deliveryunitstr) {
        this.deliveryunitstr = deliveryunitstr;
    }

    // Built from doj on each call, in day/month/two-digit-year form with slashes. A null join date
    // gives an empty string rather than null, so a table cell shows blank.
    public String getDojstr() {
        if (doj != null) {
            return AppUtils.formatDate(doj, "dd/MM/yy");
        } else {
            return "";
        }
    }

    public void setDojstr(String dojstr) {
        this.dojstr = dojstr;
    }

    // Same rule as the join-date string, but built from dob.
    public String getDobstr() {
        if (dob != null) {
            return AppUtils.formatDate(dob, "dd/MM/yy");
        } else {
            return "";
        }

    }

    public void setDobstr(String dobstr) {
        this.dobstr = dobstr;
    }

    
    
    // Gives a new entity non-null defaults so that a form bound to it can show values without null
    // checks. Both dates start at the moment of construction. Gender is assigned twice and ends as
    // 1. Location and department start at 0, which findAll filters out until real ids are set.
    public Employee() {
        name="";
        locationid=0;
        departmentid=0;        
        defaultshift=0;
        gender=0;
        doj=new Date();
        dob=new Date();
        status=0;
        gender=1;
        ignorelate=false;
        ignoreearly=false;
        ignoreabsent=false;
        ignorepenalty=false;
        multibranchaccess=false;
    }

    // Builds a reference that carries only the key. Other fields keep Java defaults: name is null,
    // primitive columns are 0, and wrapper fields are null.
    public Employee(Integer id) {
        this.id = id;
    }

    // Assigns the id, name, department, location, employee type and status passed in. Every other
    // field keeps its Java default.
    public Employee(Integer id, String name, short departmentid, short designationid, short locationid, short employeetypeid, short status, short deliveryunitid) {
        this.id = id;
        this.name = name;
        this.departmentid = departmentid;
        this.locationid = locationid;
        this.employeetypeid = employeetypeid;
        this.status = status;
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

    public short getDepartmentid() {
        return departmentid;
    }

    public void setDepartmentid(short departmentid) {
        this.departmentid = departmentid;
    }

    public short getLocationid() {
        return locationid;
    }

    public void setLocationid(short locationid) {
        this.locationid = locationid;
    }

    public Date getDob() {
        return dob;
    }

    public void setDob(Date dob) {
        this.dob = dob;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Short getGender() {
        return gender;
    }

    public void setGender(Short gender) {
        this.gender = gender;
    }

    public String getCurrentaddress() {
        return currentaddress;
    }

    public void setCurrentaddress(String currentaddress) {
        this.currentaddress = currentaddress;
    }

    public String getResidenceno() {
        return residenceno;
    }

    public void setResidenceno(String residenceno) {
        this.residenceno = residenceno;
    }

    public String getPrimarymobile() {
        return primarymobile;
    }

    public void setPrimarymobile(String primarymobile) {
        this.primarymobile = primarymobile;
    }

    public String getSecondarymobile() {
        return secondarymobile;
    }

    public void setSecondarymobile(String secondarymobile) {
        this.secondarymobile = secondarymobile;
    }

    public String getOfficialemail() {
        return officialemail;
    }

    public void setOfficialemail(String officialemail) {
        this.officialemail = officialemail;
    }

    public String getPersonalemail() {
        return personalemail;
    }

    public void setPersonalemail(String personalemail) {
        this.personalemail = personalemail;
    }

    public short getEmployeetypeid() {
        return employeetypeid;
    }

    public void setEmployeetypeid(short employeetypeid) {
        this.employeetypeid = employeetypeid;
    }

    public Short getDefaultshift() {
        return defaultshift;
    }

    public void setDefaultshift(Short defaultshift) {
        this.defaultshift = defaultshift;
    }

    public Boolean getIgnoreabsent() {
        return ignoreabsent;
    }

    public void setIgnoreabsent(Boolean ignoreabsent) {
        this.ignoreabsent = ignoreabsent;
    }

    public Boolean getIgnorelate() {
        return ignorelate;
    }

    public void setIgnorelate(Boolean ignorelate) {
        this.ignorelate = ignorelate;
    }

    public Boolean getMultibranchaccess() {
        return multibranchaccess;
    }

    public void setMultibranchaccess(Boolean multibranchaccess) {
        this.multibranchaccess = multibranchaccess;
    }

    public Date getLastswipedatetime() {
        return lastswipedatetime;
    }

    public void setLastswipedatetime(Date lastswipedatetime) {
        this.lastswipedatetime = lastswipedatetime;
    }

    public Integer getDeviceuserid() {
        return deviceuserid;
    }

    public void setDeviceuserid(Integer deviceuserid) {
        this.deviceuserid = deviceuserid;
    }

    public Date getDoj() {
        return doj;
    }

    public void setDoj(Date doj) {
        this.doj = doj;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    // The hash is just the id's int value, or 0 while the id is null. For example, id 42 hashes to
    // 42. It agrees with equals because both look only at id.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.intValue() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
       
        // Equality rests only on id. instanceof also rejects null, and it lets a subclass instance
        // match.
        if (!(object instanceof Employee)) {
            return false;
        }
        Employee other = (Employee) object;
        // Two objects that both have a null id count as equal. Two different unsaved employees in
        // a HashSet would therefore collapse into one entry until the database gives them ids.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
      // Returns the name only, so lists and combo boxes that call toString show the employee name.
      // It yields null for an object made with the id-only constructor.
      return  name;
    }

}
