/*
 * Holds one employee's attendance totals for a payroll month as a JPA entity mapped to the
 * ATTENDANCESUMMARY table, with a named query for looking rows up by each column. Attendance
 * records are fed to incrementValues one at a time, which raises a day counter and adds to the
 * hour, late, early, excuse, penalty and overtime tallies. The increment and decrement methods
 * then adjust single day counters. computePayableDays writes a day total into the persisted
 * payabledays field, while getTotalPayabledays and getSummaryString work out their figures from
 * the counters on each call. Penalty, the minute and excuse tallies and the name and employee
 * fields are transient, so they live only in memory and are gone when a row is read back from the
 * table.
 */
package model;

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
 *
 * @desc: this is the entity class (data model) for the AttendanceSummary, it contains the monthly attendance summary for each employee, such as number of days present, absent, weekly off, late, early exit etc.
 *
 */
@Entity
@Table(name = "ATTENDANCESUMMARY")
@XmlRootElement
@NamedQueries({
    // Each query filters on one mapped field and binds a parameter named after that field. findAll
    // takes no parameter, and findByEmpidPayrollmmonth needs both :empid and :payrollmonth bound.
    @NamedQuery(name = "Attendancesummary.findAll", query = "SELECT a FROM Attendancesummary a")
    , @NamedQuery(name = "Attendancesummary.findById", query = "SELECT a FROM Attendancesummary a WHERE a.id = :id")
    , @NamedQuery(name = "Attendancesummary.findByEmpid", query = "SELECT a FROM Attendancesummary a WHERE a.empid = :empid")
    , @NamedQuery(name = "Attendancesummary.findByDepartmentid", query = "SELECT a FROM Attendancesummary a WHERE a.departmentid = :departmentid")
    , @NamedQuery(name = "Attendancesummary.findByLocationid", query = "SELECT a FROM Attendancesummary a WHERE a.locationid = :locationid")
    , @NamedQuery(name = "Attendancesummary.findByPresent", query = "SELECT a FROM Attendancesummary a WHERE a.present = :present")
    , @NamedQuery(name = "Attendancesummary.findByAbsent", query = "SELECT a FROM Attendancesummary a WHERE a.absent = :absent")
    , @NamedQuery(name = "Attendancesummary.findByWeeklyoff", query = "SELECT a FROM Attendancesummary a WHERE a.weeklyoff = :weeklyoff")
    , @NamedQuery(name = "Attendancesummary.findByHoliday", query = "SELECT a FROM Attendancesummary a WHERE a.holiday = :holiday")
    , @NamedQuery(name = "Attendancesummary.findByWorkedonoff", query = "SELECT a FROM Attendancesummary a WHERE a.workedonoff = :workedonoff")
    , @NamedQuery(name = "Attendancesummary.findByWorkedonholiday", query = "SELECT a FROM Attendancesummary a WHERE a.workedonholiday = :workedonholiday")
    , @NamedQuery(name = "Attendancesummary.findByPayableleave", query = "SELECT a FROM Attendancesummary a WHERE a.payableleave = :payableleave")
    , @NamedQuery(name = "Attendancesummary.findByUnpaidleave", query = "SELECT a FROM Attendancesummary a WHERE a.unpaidleave = :unpaidleave")
    , @NamedQuery(name = "Attendancesummary.findByWorkedhours", query = "SELECT a FROM Attendancesummary a WHERE a.workedhours = :workedhours")
    , @NamedQuery(name = "Attendancesummary.findByLate", query = "SELECT a FROM Attendancesummary a WHERE a.late = :late")
    , @NamedQuery(name = "Attendancesummary.findByEarly", query = "SELECT a FROM Attendancesummary a WHERE a.early = :early")
    , @NamedQuery(name = "Attendancesummary.findByManualupdate", query = "SELECT a FROM Attendancesummary a WHERE a.manualupdate = :manualupdate")
    , @NamedQuery(name = "Attendancesummary.findByOvertimehours", query = "SELECT a FROM Attendancesummary a WHERE a.overtimehours = :overtimehours")
    , @NamedQuery(name = "Attendancesummary.findByPayabledays", query = "SELECT a FROM Attendancesummary a WHERE a.payabledays = :payabledays")
    , @NamedQuery(name = "Attendancesummary.findByPayrollmonth", query = "SELECT a FROM Attendancesummary a WHERE a.payrollmonth = :payrollmonth")
    , @NamedQuery(name = "Attendancesummary.findByEmpidPayrollmmonth", query = "SELECT a FROM Attendancesummary a WHERE a.empid = :empid and a.payrollmonth = :payrollmonth")
    , @NamedQuery(name = "Attendancesummary.findByWorkedonleave", query = "SELECT a FROM Attendancesummary a WHERE a.workedonleave = :workedonleave")})


public class Attendancesummary implements Serializable {
    private static final long serialVersionUID = 1L;
    // The database assigns the key through an identity column on insert, so id stays null on a new
    // object until it is persisted, and equals and hashCode depend on that.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    @Column(name = "EMPID")
    private Integer empid;
    @Column(name = "DEPARTMENTID")
    private Short departmentid;
    @Column(name = "LOCATIONID")
    private Short locationid;
    // The day counters are boxed Shorts, so each ++ or -- unboxes, adds and boxes again. They hold
    // at most 32767 and wrap past it, and they are null unless the no-argument constructor or a
    // setter fills them.
    @Column(name = "PRESENT")
    private Short present;
    @Column(name = "ABSENT")
    private Short absent;
    @Column(name = "WEEKLYOFF")
    private Short weeklyoff;
    @Column(name = "HOLIDAY")
    private Short holiday;
    @Column(name = "WORKEDONOFF")
    private Short workedonoff;
    @Column(name = "WORKEDONHOLIDAY")
    private Short workedonholiday;
    @Column(name = "PAYABLELEAVE")
    private Short payableleave;
    @Column(name = "UNPAIDLEAVE")
    private Short unpaidleave;
    // Primitive doubles such as this one start at 0.0 even when no constructor sets them, so
    // adding to them never meets a null.
    @Column(name = "WORKEDHOURS")
    private double workedhours;
    @Column(name = "LATE")
    private Short late;
    @Column(name = "EARLY")
    private Short early;
    @Column(name = "MANUALUPDATE")
    private Short manualupdate;
    @Column(name = "OVERTIMEHOURS")
    private double overtimehours;
    @Column(name = "PAYABLEDAYS")
    private double payabledays;
    @Column(name = "PAYROLLMONTH")
    private Integer payrollmonth;
    @Column(name = "WORKEDONLEAVE")
    private Short workedonleave;
    
    @Transient
    private float penalty; //penalty (in days) incurred for lates / early exits
    
    // lcmins and egmins add up the minutes that getLateMins and getEarlyMins return for records
    // counted as late or early; as @Transient fields they are never written to the table.
    @Transient
    private int lcmins;
    @Transient
    private int egmins;
    // Counts records whose remarks contain the text excuse; see incrementValues for how the match
    // is made.
    @Transient
    private int numexcuse;
    
    //well, reverse relationships are also Trasient instead of being OneToOne
    @Transient 
    private String employeedetails;
    @Transient 
    private Employee employeeobject;
    @Transient 
    private String departmentname;
    @Transient 
    private String locationname;
    
    // Zeroes every day counter and every transient tally so that incrementValues and the increment
    // methods can unbox them without a NullPointerException; payabledays keeps its default of 0.0.
    public Attendancesummary() {
        present = 0;
        absent = 0;
        weeklyoff = 0;
        holiday = 0;
        workedonoff = 0;
        workedonholiday = 0;
        workedonleave = 0;
        payableleave = 0;
        unpaidleave = 0;
        workedhours = 0;
        late = 0;
        early = 0;
        lcmins = 0;
        egmins = 0;
        
        manualupdate = 0;
        overtimehours = 0;
        
        penalty = 0;
        
        numexcuse = 0;
    }
    
    public  int getNumexcuse(){
        return numexcuse;
    }
    public void setNumexcuse(int numexcuse){
        this.numexcuse = numexcuse;
    }
    
     public  int getLcmins(){
        return lcmins;
    }
    public void setLcmins(int lcmins){
        this.lcmins = lcmins;
    }

     public  int getEgmins(){
        return egmins;
    }
    public void setEgmins(int egmins){
        this.egmins = egmins;
    }
    
    // Leaves every Short counter null, so incrementValues, the increment and decrement methods,
    // computePayableDays and getTotalPayabledays throw NullPointerException on unboxing until
    // those counters are set.
    public Attendancesummary(Integer id) {
        this.id = id;
    }
    
    public Integer getId() {
        return id;
    }
    
    public void setId(Integer id) {
        this.id = id;
    }
    
    public Integer getEmpid() {
        return empid;
    }
    
    public void setEmpid(Integer empid) {
        this.empid = empid;
    }
    
    public Short getDepartmentid() {
        return departmentid;
    }
    
    public void setDepartmentid(Short departmentid) {
        this.departmentid = departmentid;
    }
    
    public Short getLocationid() {
        return locationid;
    }
    
    public void setLocationid(Short locationid) {
        this.locationid = locationid;
    }
    
    public Short getPresent() {
        return present;
    }
    
    public void setPresent(Short present) {
        this.present = present;
    }
    
    public Short getAbsent() {
        return absent;
    }
    
    public void setAbsent(Short absent) {
        this.absent = absent;
    }
    
    public Short getWeeklyoff() {
        return weeklyoff;
    }
    
    public void setWeeklyoff(Short weeklyoff) {
        this.weeklyoff = weeklyoff;
    }
    
    public Short getHoliday() {
        return holiday;
    }
    
    public void setHoliday(Short holiday) {
        this.holiday = holiday;
    }
    
    public Short getWorkedonoff() {
        // Returns work on off days, on leave and on holidays added together, not the workedonoff
        // field alone: with 2, 1 and 1 it returns 4. The mapping annotations sit on fields, so the
        // column holds only the off-day count. A null in any of the three throws, and a sum above
        // 32767 wraps in the cast.
        return (short)(workedonoff + workedonleave + workedonholiday);
    }
    
    public void setWorkedonoff(Short workedonoff) {  
        this.workedonoff = workedonoff;
    }
    
    public Short getWorkedonholiday() {
        return workedonholiday;
    }
    public void setWorkedonholiday(Short workedonholiday) {  
        this.workedonholiday = workedonholiday;
    }
    
    
    public Short getPayableleave() {
        return payableleave;
    }
    
    public void setPayableleave(Short payableleave) {
        this.payableleave = payableleave;
    }
    
    public Short getUnpaidleave() {
        return unpaidleave;
    }
    
    public void setUnpaidleave(Short unpaidleave) {
        this.unpaidleave = unpaidleave;
    }
    

    
    public double getWorkedhours() {
        return workedhours;
    }
    
    public void setWorkedhours(double workedhours) {
        this.workedhours = workedhours;
    }
    
    public Short getLate() {
        return late;
    }
    
    public void setLate(Short late) {
        this.late = late;
    }
    
    public Short getEarly() {
        return early;
    }
    
    public void setEarly(Short early) {
        this.early = early;
    }
    
    
    
    
    public Short getManualupdate() {
        return manualupdate;
    }
    
    public void setManualupdate(Short manualupdate) {
        this.manualupdate = manualupdate;
    }
    
    public double getOvertimehours() {
        return overtimehours;
    }
    
    public void setOvertimehours(double overtimehours) {
        this.overtimehours = overtimehours;
    }
    
    public double getPayabledays() {
        return payabledays;
    }
    
    public void setPayabledays(double payabledays) {
        this.payabledays = payabledays;
    }
    
    public Integer getPayrollmonth() {
        return payrollmonth;
    }
    
    public void setPayrollmonth(Integer payrollmonth) {
        this.payrollmonth = payrollmonth;
    }
    
    public Short getWorkedonleave() {
        return workedonleave;
    }
    
    public void setWorkedonleave(Short workedonleave) {
        this.workedonleave = workedonleave;
    }
    
    
    
    public String getEmployeedetails() {
        return employeedetails;
    }
    
    public void setEmployeedetails(String employeedetails) {
        this.employeedetails = employeedetails;
    }
    
    public Employee getEmployeeobject() {
        return employeeobject;
    }
    
    public void setEmployeeobject(Employee employeeobject) {
        this.employeeobject = employeeobject;
    }
    
    public String getDepartmentname() {
        return departmentname;
    }
    
    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }
    
    public String getLocationname() {
        return locationname;
    }
    
    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }
    
    
    public void incrementPresent()
    {
      this.present++;
    }
    public void incrementAbsent()
    {
      this.absent++;
    }
    public void incrementWeeklyOff()
    {
      this.weeklyoff++;
    }
    public void incrementHoliday()
    {
      this.holiday++;
    }
    public void incrementPaidleave()
    {
      this.payableleave++;
    }
    public void incrementUnPaidleave()
    {
      this.unpaidleave++;
    }
   
    public void incrementWorkedOnOff()
    {
      this.workedonoff++;
    }
    public void incrementWorkedOnHoliday()
    {
      this.workedonholiday++;
    }
    public void incrementWorkedOnLeave()
    {
      this.workedonleave++;
    }
     
    public void decrementPresent()
    {
      this.present--;
    }
    public void decrementAbsent()
    {
      this.absent--;
    }
    public void decrementWeeklyOff()
    {
      this.weeklyoff--;
    }
    public void decrementHoliday()
    {
      this.holiday--;
    }
    public void decrementPaidleave()
    {
      this.payableleave--;
    }
    public void decrementUnPaidleave()
    {
      this.unpaidleave--;
    }
    
    public void decrementWorkedOnOff()
    {
      this.workedonoff--;
    }
    public void decrementWorkedOnHoliday()
    {
      this.workedonholiday--;
    }
    
    public void decrementWorkedOnLeave()
    {
      this.workedonleave--;
    }
    
    public void computePayableDays()
    {
      // Adds the seven paid categories, including the three worked-on counts, and leaves out
      // absent, unpaid leave and penalty. For example 20 present, 4 weekly off, 1 holiday, 2 paid
      // leave, 1 worked on off and 0 for the other two gives 28. The stored column matches the
      // counters only as of the last call.
      payabledays = present + weeklyoff + holiday + payableleave + workedonoff + workedonholiday + workedonleave;  //the unpaid leave should also be included or not?
    }
    
    
    
    @Override
    public int hashCode() {
        // Summaries not yet saved all hash to 0, which keeps hashCode in line with equals when ids
        // are null.
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }
    
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof Attendancesummary)) {
            return false;
        }
        Attendancesummary other = (Attendancesummary) object;
        // With both ids null only the same instance counts as equal, so two unsaved summaries with
        // identical counts stay distinct in a set.
        if (this.id == null && other.id == null) {
            return this == other;
        }
        // An unsaved object never equals a saved one, and saved ones compare by id alone, ignoring
        // every counter.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }
    
    
    /***
     * 
     * Use this call to update the summary values for every attendance record.
     * 
     * @param attrec : the new attendance record
     * @param addPresent increments the count of present days if this parameter is set. 
     *                   You can set this to false to compute summary only for total hours / late / early / manualupdate
     */
    
    public void incrementValues(Attendancerecord attrec, boolean addPresent, Systemparams sysparams)
    {
        // Status 5 and any code other than 1 to 4, 6 and 7 change no day counter, but the hour,
        // late, early and other tallies below still run for that record.
        switch (attrec.getAttstatus())
        {
                case 1: //present
                    // The else belongs to the inner if, so with addPresent false a present record
                    // adds to no day counter. With it true, an allocated shift above 0 counts as
                    // present, and 0 or below counts as worked on off. The break below runs either
                    // way.
                    if (addPresent)
                        if(attrec.getAllocatedshift() > 0) this.present++;
                        else this.workedonoff++;
                        break;
                case 2: //absent
                    this.absent++;
                    break;
                case 3: //weekly off
                    this.weeklyoff++;
                    break;
                case 4: //holiday
                    this.holiday++;
                    break;
             
                case 6: //payable leave
                    this.payableleave++;
                    break;
                case 7: //unpaid leave
                    this.unpaidleave++;
                    break;
                    
            }
        
        // Each tally has its own try, so an exception from one getter is dropped and the tallies
        // after it still run.
        try
                {
                    this.workedhours += attrec.getWorkspan();
                }catch(Exception ex){}
        try
                {
                    // The late count goes up before the minutes are fetched, so if getLateMins
                    // throws, late rises while lcmins stays the same; the early block below works
                    // the same way.
                    if (attrec.getLateentry() == 1) //system detected late in (or manual entered late in)
                               { 
                                   this.late++;
                                   lcmins += attrec.getLateMins(sysparams);
                               }
                }catch(Exception ex){}
        try
                {
                    // A present record with no exit time is also counted as an early exit, and its
                    // minutes still come from getEarlyMins.
                    if (attrec.getEarlyexit() == 1 || (attrec.getAttstatus() == 1 && attrec.getExittime() == null)) //system detected early exit (or manual entered early exit)
                               { 
                                   this.early++;
                                   this.egmins += attrec.getEarlyMins(sysparams);
                               }                    
                }catch(Exception ex){}
        try
                {
                    if (attrec.getManualentry() == 1) this.manualupdate++;
                }catch(Exception ex){}
        try
                {
                    // The match is a case-sensitive substring search, so remarks containing
                    // excused count, but Excuse with a capital does not.
                    if(attrec.getRemarksstr() != null && attrec.getRemarksstr().indexOf("excuse") >= 0)
                        this.numexcuse++;
                }catch(Exception ex){}
        try
                {
                    // Penalty is a float sum of each record's getPenalty. It has no accessor, and
                    // only getTotalPayabledays and getSummaryString read it.
                    penalty += attrec.getPenalty();
                }catch(Exception ex){}
        try
                {
                    // Overtime is added record by record and rounded only when getSummaryString
                    // prints it.
                    this.overtimehours += attrec.getOvertimehours(sysparams);
                    
                }catch(Exception ex){}
    }
    
    
    
    
    
    @Override
    public String toString() {
        return "model.Attendancesummary[ id=" + id + " ]";
    }
    
    public float getTotalPayabledays(){
        
        // Unlike computePayableDays, this reads the workedonoff field rather than getWorkedonoff,
        // so work on holidays and on leave is left out, and it takes off the penalty. For example
        // 20 + 4 + 1 + 1 + 2 − 1.5 gives 26.5. The local payabledays hides the field of the same
        // name, so the stored value is left unchanged.
        float payabledays = present + weeklyoff + holiday + workedonoff + payableleave - penalty;
        // Clamps at zero, so a penalty of 30 on those same counts returns 0 rather than a negative
        // day count.
        if(payabledays < 0) payabledays = 0;
        return payabledays;
    }

    public String getSummaryString() {
        // Rounds to two places by scaling: 7.456 becomes 745.6, rounds to 746 and divides back to
        // 7.46.
        double roundOTHours = (double) Math.round(overtimehours * 100) / 100;
        double roundWorkHours = (double) Math.round(workedhours * 100) / 100;
        // Writes to standard output on every call, apart from the returned string.
        System.out.println("rounded work hours : "+roundWorkHours);
        // PO shows the workedonoff field alone, not the getWorkedonoff sum. PAY shows the stored
        // payabledays, which is whatever computePayableDays, the setter or the loaded row last
        // gave it, not getTotalPayabledays. Penalty and the minute counts are printed unrounded.
        return "Summary: P: "+ present +", A: " + absent + ", WO: " + weeklyoff + ", H: " + holiday + ", PO: " + workedonoff + ", PL: " + payableleave + ", UL: " + unpaidleave + ", HRS: " + roundWorkHours + ", OT: " + roundOTHours + ", PN: " + penalty+ ",LC: "+late+" ("+lcmins+" min), EG: "+early+" ("+egmins+" min), EXC:"+numexcuse+", PAY: "+ payabledays;
    }
    
}
