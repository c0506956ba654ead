/*
 * Saves, looks up and searches Employee records, and creates daily attendance rows for an employee
 * from the date of joining up to the current date. saveEmployee and updateCrewAllocations run
 * their work in a transaction and close the entity manager in a finally block. The finders and
 * searches run on whatever entity manager is current. generateAttendance hands this facade's
 * entity manager to the system parameter, shift allocation and attendance record facades, so their
 * reads and creates go through it; saveEmployee therefore commits the employee and the generated
 * attendance together. Two maintenance methods empty a fixed list of tables and run a Derby online
 * backup.
 */
package app.attendance;

import com.sats.JDate;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Query;

import model.Attendancerecord;
import model.Constants;
import model.Employee;
import model.Shift;
import model.Systemparams;

import pellavex.AppUtils;

public class EmployeeFacade extends BaseFacade<Employee> {
    public EmployeeFacade() {
        super(Employee.class);
    }
    
    /**
     * Runs every statement inside one transaction. USERS is cleared with a filtered DELETE rather
     * than a TRUNCATE, so the row whose username is 'admin' is kept. Any failure rolls back and is
     * rethrown wrapped in a RuntimeException, so callers see an exception rather than a return
     * value.
     */
    public void truncateAllData()
    {
        try
        {
            beginTransaction();        
            System.out.println("Truncating data!!");
            getEntityManager().createNativeQuery("TRUNCATE TABLE ATTENDANCERECORD").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE ATTENDANCESUMMARY").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE CREW").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE DEPARTMENT").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE DEVICEUSER").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE EMPLOYEE").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE EMPLOYEETYPE").executeUpdate();  
            getEntityManager().createNativeQuery("TRUNCATE TABLE EMPLOYEETYPELEAVETYPE").executeUpdate();   
            getEntityManager().createNativeQuery("TRUNCATE TABLE EXCUSEENTRY").executeUpdate();             
            getEntityManager().createNativeQuery("TRUNCATE TABLE HOLIDAY").executeUpdate();                         
            getEntityManager().createNativeQuery("TRUNCATE TABLE HOLIDAYEMPLOYEETYPE").executeUpdate();   
            getEntityManager().createNativeQuery("TRUNCATE TABLE HOLIDAYLOCATION").executeUpdate();         
            getEntityManager().createNativeQuery("TRUNCATE TABLE LCEGAUTHORIZATION").executeUpdate();    
            getEntityManager().createNativeQuery("TRUNCATE TABLE LEAVEAPPLICATION").executeUpdate();              
            getEntityManager().createNativeQuery("TRUNCATE TABLE LEAVETYPE").executeUpdate();                  
            getEntityManager().createNativeQuery("TRUNCATE TABLE LOCATION").executeUpdate();          
            getEntityManager().createNativeQuery("TRUNCATE TABLE MANUALATTENDANCE").executeUpdate();     
            getEntityManager().createNativeQuery("TRUNCATE TABLE SHIFT").executeUpdate();     
            getEntityManager().createNativeQuery("TRUNCATE TABLE SHIFTALLOCATION").executeUpdate();     
            getEntityManager().createNativeQuery("TRUNCATE TABLE SWIPE").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE TERMINAL").executeUpdate();
            getEntityManager().createNativeQuery("TRUNCATE TABLE USERINFO").executeUpdate();
            getEntityManager().createNativeQuery("DELETE FROM USERS WHERE USERNAME <> 'admin'").executeUpdate();
            commitTransaction();
        }
        catch(Exception ex)
        {
            System.out.println("Error while truncating data "+ex.toString());
            rollbackTransaction();
            throw new RuntimeException(ex);
           
        }
    }
    /**
     * Calls Derby's SYSCS_UTIL.SYSCS_BACKUP_DATABASE procedure. The outcome is reported only
     * through the returned text: exceptions from the call are caught and turned into an error
     * message.
     */
    public String backupDatabase(File backuppath)
    {
        try
        {
            beginTransaction();
            Query query = getEntityManager().createNativeQuery("{CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE(?)}");
            // The target folder sits under backuppath and is named from the current date in
            // yyyyMMdd form, an underscore, and the time in HHmm form. Backups taken in different
            // minutes therefore land in separate folders, while two backups in the same minute
            // share one name.
            String strbackuppath = backuppath.getAbsolutePath()+"/"+AppUtils.formatDate(new Date(), "yyyyMMdd")+"_"+AppUtils.formatDate(new Date(), "HHmm");
            System.out.println("taking backup to "+strbackuppath);
            query.setParameter(1, strbackuppath);
            query.executeUpdate();
            commitTransaction();
            return "Backup completed in: "+strbackuppath;            
        }
        catch(Exception ex)
        {
            System.out.println("Error in back up "+ex.toString());
           rollbackTransaction();
           return "Error while taking backup "+ex.toString();
        }
    }
    /**
     * Merges every employee in one transaction, so either all crew changes are committed, or on
     * any exception they are rolled back and false is returned with the error text in msgout. An
     * empty list commits nothing but still reports success.
     */
    public boolean updateCrewAllocations(List<Employee> updatedemployees,StringBuffer msgout)
    {       
        try
        {
            beginTransaction();
            for(Employee emp : updatedemployees)
            {
               merge(emp);
            }
            msgout.append("Crew allocations updated successfully");
            commitTransaction();
            return true;
        }
        catch(Exception ex)
        {
            msgout.append("Error while updating allocations "+ex.toString());
            rollbackTransaction();
            return false;
        }
        finally
        {
            System.out.println("Closing entity manager");
            closeEntityManager();
        }
    }
    
    /**
     * Creates a record only for dates that have none yet, so dates already recorded are left
     * unchanged and a repeated call adds only missing days. It opens no transaction of its own;
     * saveEmployee calls it after beginTransaction. The employee must have a date of joining,
     * because the first line reads it.
     */
    public void generateAttendance(Employee emp)
    {
        //Generate attendance records for pending days till date
        JDate lasteoddate = new JDate(emp.getDoj().getTime());
        // curdate is today's date without its time, moved forward one Calendar.DATE step. Because
        // the loop tests with a strict before(), this end bound still lets today's own date get a
        // record.
        JDate curdate = new JDate().getDateComponent();
        curdate = curdate.rollup(Calendar.DATE);
        ShiftAllocationFacade shiftallocationFacade = new ShiftAllocationFacade();
        AttendanceRecordFacade attendancerecordFacade = new AttendanceRecordFacade();        
        // System parameters are read once before the loop from the row with id 1. If that row is
        // absent, sysparams is null and the first new record fails when its payroll month is
        // looked up.
        SystemParamsFacade sf = new SystemParamsFacade();
        sf.setEntityManager(getEntityManager());
        Systemparams sysparams = sf.findById(1);
        
        attendancerecordFacade.setEntityManager(getEntityManager());
        shiftallocationFacade.setEntityManager(getEntityManager());
            
            while(lasteoddate.before(curdate))
            {
                //Check if record exists for the date
                Attendancerecord existingRec = attendancerecordFacade.findByEmployeeAndDate(emp, lasteoddate);
                // An existing record is never modified here, even if its status would now be
                // computed differently.
                if(existingRec ==null)
                {
                    Attendancerecord attrec = new Attendancerecord();
                    attrec.setEmpid(emp.getId());
                    attrec.setAttdate(lasteoddate);
                    
                    //Find allocated shift for the date
                    Shift allocatedshift = shiftallocationFacade.findShiftForEmployee(emp, lasteoddate);
                    attendancerecordFacade.setShiftAllocationFacade(shiftallocationFacade);
                    // The switch below reads the allocated shift code from attrec, and within this
                    // method only assignAllocatedShift can have set it. The shift facade is handed
                    // over first so that the call can use it.
                    attendancerecordFacade.assignAllocatedShift(attrec, emp, allocatedshift, lasteoddate);
                    int payrollmonth = sysparams.getPayrollmonthfordate(lasteoddate);
                    // Leave, holiday and weekly-off allocations map straight to the matching
                    // status; any other allocation code starts as ABSENT, since no swipes are read
                    // here. For example, an ALLOCATED_WOFF day is stored as WEEKLYOFF.
                    switch(attrec.getAllocatedshift())
                    {
                        case Constants.ALLOCATED_UNPAID_LEAVE:
                            attrec.setAttstatus((short) Constants.UNPAID_LEAVE);
                        break;
                        case Constants.ALLOCATED_PAID_LEAVE:
                            attrec.setAttstatus((short) Constants.PAID_LEAVE);
                        break;
                        case Constants.ALLOCATED_HOLIDAY:
                            attrec.setAttstatus((short) Constants.HOLIDAY);
                        break;
                        case Constants.ALLOCATED_WOFF:
                            attrec.setAttstatus((short) Constants.WEEKLYOFF);
                        break;                        
                        default:
                            attrec.setAttstatus((short) Constants.ABSENT);
                        break;
                    }
                    attrec.setPayrollmonth(payrollmonth);
                    attendancerecordFacade.computeWorkspan(attrec);    
                      
                    // Only rows still ABSENT after the switch reach the penalty step, so leave,
                    // holiday and weekly-off days are never penalised here.
                    if(attrec.getAttstatus() == Constants.ABSENT)
                    {
                        //if absent = check for penalty
                        attendancerecordFacade.computePenalty(attrec, emp, null,null,sysparams,0,0);
                    }
                    attendancerecordFacade.create(attrec);
                }
                // The date advances whether or not a record was created, so existing days are
                // skipped rather than retried.
                lasteoddate = lasteoddate.rollup(Calendar.DATE);
            }                
                
    }
    /**
     * Returns true with a success label in msgout. A duplicate returns false with an error label.
     * An exception returns false with nothing appended, so the caller sees only false. The finally
     * block closes the entity manager on every path, including the early duplicate returns.
     */
    public boolean saveEmployee(Employee employee,StringBuffer msgout,boolean runEOD)
    {
        try
        {
           // A key that fails validation ends the whole process with System.exit(0) before any
           // transaction starts, so the caller never receives a return value.
           String strAuthCode = CertificateStore.getCertificate();
            if(!LicenseValidator.validateKey(strAuthCode))
            {
                System.exit(0);
            }           
            beginTransaction();
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("name" , employee.getName());   
            HashMap<String,String> params1 = new HashMap<String,String>();
            params1.put("code" , employee.getCode()); 
            HashMap<String,Object> params2 = new HashMap<String,Object>();
            params2.put("deviceuserid" , employee.getDeviceuserid());
            
            // The code is checked before the device user id, so when both collide only the code
            // error is reported. The name is not checked here.
            if(isDuplicate(employee,"Employee.findByCode",params1))
            {
                msgout.append(LanguageLabels.getLabel("DUP_EMPCODE_ERROR"));
                rollbackTransaction();
                return false;
            }
            if(isDuplicate(employee,"Employee.findByDeviceuserid",params2))
            {
                msgout.append(LanguageLabels.getLabel("DUP_USERID_ERROR"));
                rollbackTransaction();
                return false;
            } 
              
            // A non-zero hashCode selects the edit path (merge) and zero selects the create path
            // (persist). The choice rests entirely on Employee's hashCode.
            if(employee.hashCode() != 0)
            {
              merge(employee);
              if(runEOD)
              {
                  // Attendance is generated inside the still-open transaction, so its rows are
                  // committed by the same commitTransaction as the employee.
                  generateAttendance(employee);
              }              
              msgout.append(LanguageLabels.getLabel("EMP_EDIT_SUCCESS"));
            }
            else
            {
                persist(employee);
                if(runEOD)
                {
                    findByCode(employee.getCode());
                    generateAttendance(employee);
                }                
                msgout.append(LanguageLabels.getLabel("EMP_CREATE_SUCCESS"));
            }
            commitTransaction();
            return true;
        }
        catch(Exception ex)
        {
            System.out.println("Exception occurred while saving employee "+ex.toString());
            ex.printStackTrace();
            closeEntityManager();
            return false;
        }
        finally
        {
            System.out.println("Closing entity manager");
            closeEntityManager();
        }
    }  
    
    /**
     * Separate from saveEmployee, which checks only code and device user id. Callers that want
     * unique names must call this themselves.
     */
    public boolean hasDuplicateName(Employee employee)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("name" , employee.getName());
        return isDuplicate(employee,"Employee.findByName",params);
    }
    /**
     * Returns the first match or null. When several employees share a name, the one returned
     * depends on the named query's ordering.
     */
    public Employee findByName(String name)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("name" , name);
        List<Employee> employeelist = queryList("Employee.findByName",params);
        if(employeelist.isEmpty())
        {
            return null;
        }
        else
        {
            return employeelist.get(0);
        }         
    }
    public Employee findByCode(String code)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("code" , code);
        List<Employee> employeelist = queryList("Employee.findByCode",params);
        if(employeelist.isEmpty())
        {
            return null;
        }
        else
        {
            return employeelist.get(0);
        }         
    }     
    /**
     * True when at least one employee carries this type id. It loads the matching employees and
     * only tests whether the list is empty.
     */
    public boolean hasEmployeeType(int employeetypeid)
    {
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("employeetypeid" , employeetypeid);
        List<Employee> employeelist = queryList("Employee.findByEmployeetypeid",params);
        if(employeelist.isEmpty())
        {
            return false;
        }
        else
        {
            return true;
        }         
    }    
    /**
     * Crew membership is held in the employee's defaultshift field, so this counts employees whose
     * defaultshift equals crewid. For example, three members give 3 and true, and none gives 0 and
     * false.
     */
    public boolean hasCrewMembers(int crewid)
    {
        Query query = getEntityManager().createQuery("select count(e.id) from Employee e where e.defaultshift = :crewid");
        query.setParameter("crewid", crewid);
        Number ret = (Number)query.getSingleResult();
        if(ret != null && ret.intValue() >0)
        {
            return true;
        }
        return false;
    }
    public Employee findByDeviceUserId(int devuserid)
    {
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("deviceuserid" , devuserid);
        List<Employee> employeelist = queryList("Employee.findByDeviceuserid",params);
        if(employeelist.isEmpty())
        {
            return null;
        }
        else
        {
            return employeelist.get(0);
        }         
    }    
    
    /**
     * empname is bound as the LIKE pattern exactly as given, so the caller supplies any wildcards.
     * For example, "%an%" matches any name containing "an" in any case, since both sides are
     * upper-cased. A locationid or departmentid of zero or less leaves that column unfiltered.
     */
    public List<Employee> searchEmployees(int locationid,int departmentid,String empname)
    {
       String strquery = "select e from Employee e where UPPER(e.name) like UPPER(:name) ";
        if(locationid >0)
        {
            strquery += " and e.locationid = :locationid ";
        }
        if(departmentid >0)
        {
            strquery += " and e.departmentid = :departmentid ";
        }
        strquery += " order by e.name ";
        Query query = getEntityManager().createQuery(strquery);        
        query.setParameter("name", empname);
        // Each parameter is bound under the same > 0 test that added it to the query text, because
        // JPA rejects a parameter the query does not declare.
        if(locationid >0)
        {
            query.setParameter("locationid", locationid);
        }
        if(departmentid >0)
        {
            query.setParameter("departmentid", departmentid);
        }
        return query.getResultList();
    }     
    /**
     * Same filters and binding rules as searchEmployees, with results also limited to employees
     * whose status is 0.
     */
    public List<Employee> searchActiveEmployees(int locationid,int departmentid,String empname)
    {
        String strquery = "select e from Employee e where e.status = 0 and UPPER(e.name) like UPPER(:name) ";
        if(locationid >0)
        {
            strquery += " and e.locationid = :locationid ";
        }
        if(departmentid >0)
        {
            strquery += " and e.departmentid = :departmentid ";
        }
        strquery += " order by e.name ";
        Query query = getEntityManager().createQuery(strquery);        
        query.setParameter("name", empname);
        if(locationid >0)
        {
            query.setParameter("locationid", locationid);
        }
        if(departmentid >0)
        {
            query.setParameter("departmentid", departmentid);
        }
        return query.getResultList();
    }
    /**
     * Adds a defaultshift filter to the searchActiveEmployees conditions; a crewid of zero or less
     * leaves the crew unrestricted.
     */
    public List<Employee> searchActiveEmployeesInCrew(int locationid,int departmentid,int crewid,String empname)
    {
        String strquery = "select e from Employee e where e.status = 0 and UPPER(e.name) like UPPER(:name) ";
        if(locationid >0)
        {
            strquery += " and e.locationid = :locationid ";
        }
        if(departmentid >0)
        {
            strquery += " and e.departmentid = :departmentid ";
        }
        if(crewid >0)
        {
            strquery += " and e.defaultshift = :crewid ";
        }        
        strquery += " order by e.name ";
        Query query = getEntityManager().createQuery(strquery);        
        query.setParameter("name", empname);
        if(locationid >0)
        {
            query.setParameter("locationid", locationid);
        }
        if(departmentid >0)
        {
            query.setParameter("departmentid", departmentid);
        }
        if(crewid >0)
        {
            query.setParameter("crewid", crewid);
        }        
        return query.getResultList();
    }    
    /**
     * Builds display strings of the form name [code], covering status-0 employees whose locationid
     * is above zero, sorted by name. For example, an employee named X with code E01 gives "X
     * [E01]".
     */
    public List<String> getEmployeeSuggestions()
    {
        System.out.println("Getting suggestions !");
        String strquery = "select Concat(e.name,' [',e.code,']') from Employee e where e.status = 0 and e.locationid > 0 order by e.name";
        Query query = getEntityManager().createQuery(strquery);           
        List<String> retlist = query.getResultList();
        System.out.println(retlist.size());
        if(retlist.isEmpty())
        {
            return new ArrayList<String>();
        }
        return retlist;
    }    
}
