/*
 * Reads and writes per-day shift allocations for employees and works out which shift, holiday,
 * weekly off or leave applies on a date. Lookups go by employee and date through named queries.
 * When no allocation exists, the employee's own default shift is used, or else the shift of the
 * crew that its default-shift number points to. The attendance-status methods build on that
 * result, putting holidays before weekly offs and weekly offs before leave. Writes upsert by
 * employee and date through BaseFacade's transaction methods, and buildAllocationReport turns the
 * lookups into a day-by-day grid.
 */
package app.attendance;

import com.sats.JDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Attendancerecord;
import model.Constants;
import model.Employee;
import model.EmployeeShiftAllocation;
import model.Holiday;
import model.Leaveapplication;
import model.Leavetype;
import model.Shift;
import model.Shiftallocation;

public class ShiftAllocationFacade extends BaseFacade<Shiftallocation> {
    private ShiftFacade shiftFacade = new ShiftFacade();
    /**
     * Maps an employee's default-shift number to a crew, whose shift id is the fallback when no
     * allocation exists.
     */
    private CrewDao crewDao = new CrewDao();
    private LeaveApplicationFacade leaveFinder = new LeaveApplicationFacade();
    
    public ShiftAllocationFacade() {
        super(Shiftallocation.class);
    }
    

     /**
      * Upsert: if a row already exists for the employee and date, its id is copied onto alloc, so
      * edit overwrites that row instead of adding a second allocation for the same day. The entity
      * manager is closed on every path.
      */
     public boolean save(Shiftallocation alloc,StringBuffer msgout){

         try{
             beginTransaction();
             Shiftallocation existingalloc = findByEmployeeDate(alloc.getEmployeeid(),alloc.getAllocationdate());
             if(existingalloc != null){
                 System.out.println("setting existing allocation: ID " + existingalloc.getId());
                 alloc.setId(existingalloc.getId());
                 edit(alloc);
             }else
                 create(alloc);
             msgout.append(LanguageLabels.getLabel("SHIFT_ALLOC_UPDATED"));
             commitTransaction();
             return true;
            
         } catch(Exception ex){
            System.out.println("Exception occurred while saving shift " + ex.toString());
            ex.printStackTrace();
            closeEntityManager();
            return false;
           } 
         finally{
             System.out.println("Closing entity manager");
             closeEntityManager();
            }
    }
     
     
     /**
      * Runs the same upsert for each element inside one transaction, so a failure on any element
      * rolls back all of them and appends the exception text to msgout. An empty list writes
      * nothing and still reports success.
      */
     public boolean saveAll(List<Shiftallocation> updatedshiftallocations,StringBuffer msgout){
      try{
           beginTransaction();
     for (Shiftallocation alloc : updatedshiftallocations) {
         System.out.println("Allocation updated for " + alloc.getAllocationdate() + " For emp id" + " " + alloc.getEmployeeid());
           Shiftallocation existingalloc = findByEmployeeDate(alloc.getEmployeeid(),alloc.getAllocationdate());
             if(existingalloc != null){
                 System.out.println("setting existing allocation: ID " + existingalloc.getId());
                 alloc.setId(existingalloc.getId());
                 edit(alloc);
             }else
                 create(alloc);
     }
      msgout.append(LanguageLabels.getLabel("SHIFT_ALLOC_UPDATED"));
      commitTransaction();
      return true;
      }
      catch(Exception ex){
            msgout.append("Error while updating allocations "  + ex.toString());
            rollbackTransaction();
            return false;
      }
        finally{
             System.out.println("Closing entity manager");
             closeEntityManager();
         }
    }
     
     
    /**
     * The date bounds are passed as given; whether they are inclusive is decided by the named
     * query.
     */
    public List<Shiftallocation> findByEmployeeDateRange(Employee employee,Date fromdate,Date todate){

      long starttime = System.currentTimeMillis();
      HashMap<String,Object> params = new HashMap<String,Object>();
      params.put("employeeid",employee.getId());
      params.put("fromdate", fromdate);
      params.put("todate", todate);
      return findByNamedQuery("Shiftallocation.findByEmployeeDateRange",params);

    }

        public List<Shiftallocation> findByDateRange(Date fromdate,Date todate){

      long starttime = System.currentTimeMillis();

      HashMap<String,Object> params = new HashMap<String,Object>();
     
      params.put("fromdate", fromdate);
      params.put("todate", todate);

      return findByNamedQuery("Shiftallocation.findByDateRange",params);

    }

  

    /**
     * An allocation for the date wins. With none, the employee's default shift object is used,
     * then the crew fallback. An allocation whose shift id is 0 or less gives null, which
     * attendanceStatus treats as a weekly off. Only the first row is used if the query returns
     * several.
     */
    public Shift findShiftForEmployee(Employee employee,Date dateforallocation){
        
      long starttime = System.currentTimeMillis();
      HashMap<String,Object> params = new HashMap<String,Object>();
      params.put("employeeid",employee.getId());
      params.put("allocationdate",dateforallocation);
      List<Shiftallocation> retlist =  findByNamedQuery("Shiftallocation.findByEmployeeDate",params);
      if(retlist.isEmpty()){
         if(employee.getEmpdefaultshift()!=null)
             return employee.getEmpdefaultshift();
         else
          return shiftFacade.find(crewDao.find(Integer.valueOf(employee.getDefaultshift().intValue())).getShiftid());
      }else{
       Shiftallocation allocation =  retlist.get(0);
       if(allocation.getShiftid() > 0)
           return shiftFacade.find(Integer.valueOf(allocation.getShiftid()));
       else
        return null;}  

    }

    /**
     * In-memory variant: the allocation comes from allocmap, keyed by the date string and employee
     * id joined by an underscore (for employee 42, "<date>_42"), and the shift comes from
     * allShiftList instead of a query. Only the crew fallback still reads the database, and an id
     * missing from allShiftList also yields null.
     */
    public Shift resolveShift(Employee employee, Map<String,Shiftallocation> allocmap, JDate dateforallocation,List<Shift> allshiftList ){

      String key = dateforallocation.getDateComponentAsString() + "_" + employee.getId();

      Shiftallocation alloc = allocmap.get(key);

      if(alloc == null){
         if(employee.getEmpdefaultshift() != null)
            return employee.getEmpdefaultshift();
         else
            return shiftFacade.find(crewDao.find(Integer.valueOf(employee.getDefaultshift().intValue())).getShiftid());
      }

      if(alloc.getShiftid()> 0)
        return shiftFacade.findShiftById(allshiftList, alloc.getShiftid());

      else
        return null;

    }
    
    
    /**
     * Like findShiftForEmployee, except that the caller supplies the result for a date with no
     * allocation. An allocation with a non-positive shift id still gives null.
     */
    public Shift findAllocatedShift(Employee employee,Date dateforallocation,Shift defaultshift){
      long starttime = System.currentTimeMillis();
      HashMap<String,Object> params = new HashMap<String,Object>();
      params.put("employeeid",employee.getId());
      params.put("allocationdate",dateforallocation);
      List<Shiftallocation> retlist =  findByNamedQuery("Shiftallocation.findByEmployeeDate",params);
      
      if(retlist.isEmpty())
          return defaultshift;
      else{
       Shiftallocation allocation =  retlist.get(0);
       if(allocation.getShiftid() > 0)
           return shiftFacade.find(Integer.valueOf(allocation.getShiftid()));
       else
        return null;}  
    
    }
    
    public int attendanceStatusForDate(JDate attdate,Employee employee,Attendancerecord attrec){
        Shift allocatedshift  = findShiftForEmployee(employee, attdate);
        return attendanceStatus(allocatedshift,attdate,employee,attrec);
    }
    
    /**
     * The holiday map only pre-filters by date; HolidayFacade, sharing this facade's entity
     * manager, confirms the holiday applies to this employee. The leave map is keyed by employee
     * id alone, so an entry only triggers findLeaveTypeForDate, which decides whether leave covers
     * this date.
     */
    public int attendanceStatusWithLeaveMaps(Shift allocatedshift,JDate attdate,Employee employee,Attendancerecord attrec,Map<String,Leaveapplication> leaveappmap,Map<String,Holiday> holidaymap){
           
               if(holidaymap.get(attdate.getDateComponentAsString()) != null){
                    HolidayFacade holidayFacade = new HolidayFacade();
                    holidayFacade.setEntityManager(getEntityManager());
                   if(holidayFacade.isHolidayFor(employee, attdate))
                       return Constants.ALLOCATED_HOLIDAY;
                     }
               
               if(allocatedshift == null || allocatedshift.isOffDayForThisShift(attdate))
               return Constants.ALLOCATED_WOFF;
               
                String leavekey = "" + employee.getId();
               
               if(leaveappmap.get(leavekey) != null){
               Leavetype lt = leaveFinder.findLeaveTypeForDate(employee, attdate);
                 if(lt != null){
                   // Side effect: the matched leave type id is written onto the attendance record,
                   // narrowed to short.
                   if(attrec !=null)
                       attrec.setLeavetypeid(lt.getId().shortValue());
                     if(lt.getPayable())
                       return Constants.ALLOCATED_PAID_LEAVE;      // "Paid leave"
                      else
                       return Constants.ALLOCATED_UNPAID_LEAVE;      // "LOP"
                   }
               }
              // A working day returns the shift's id in the same int that carries the Constants
              // codes.
              return allocatedshift.getId();              
    }
    
    /**
     * Same classification and order as attendanceStatusWithLeaveMaps, but holiday and leave are
     * queried on every call, with no map pre-checks.
     */
    public int attendanceStatus(Shift allocatedshift,JDate attdate,Employee employee,Attendancerecord attrec){
               
               HolidayFacade holidayFacade = new HolidayFacade();
               holidayFacade.setEntityManager(getEntityManager());
               if(holidayFacade.isHolidayFor(employee, attdate))
                   return Constants.ALLOCATED_HOLIDAY;      // "Holiday"
               
               if(allocatedshift == null || allocatedshift.isOffDayForThisShift(attdate))
               return Constants.ALLOCATED_WOFF;      // "Not Scheduled"
               
               Leavetype lt = leaveFinder.findLeaveTypeForDate(employee, attdate);
                 if(lt != null){
                   if(attrec !=null)
                       attrec.setLeavetypeid(lt.getId().shortValue());
                     if(lt.getPayable())
                       return Constants.ALLOCATED_PAID_LEAVE;      // "Paid leave"
                      else
                       return Constants.ALLOCATED_UNPAID_LEAVE;      // "LOP"
                   }
                
              return allocatedshift.getId();              
    }

    /**
     * Returns the first match or null; save and saveAll use this to find the row to overwrite.
     */
    public Shiftallocation findByEmployeeDate(int employeeid,Date dateforallocation){
        
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("employeeid",employeeid);
        params.put("allocationdate",dateforallocation);
        List<Shiftallocation> retlist =  findByNamedQuery("Shiftallocation.findByEmployeeDate",params);
        if(retlist.isEmpty())
        return null;
        else
         return  retlist.get(0);

    }
    
    /**
     * Builds one row per active employee matching the filters, with numdays columns. Column i
     * holds the shift for startdate plus i−1 days, so numdays 7 covers startdate through
     * startdate+6. Lookups go through the shiftallocationFacade argument, with one query per
     * employee and day.
     */
    public List<EmployeeShiftAllocation> buildAllocationReport(int locationid,int departmentid,int crewid,String empname,JDate startdate,EmployeeFacade employeeFacade,ShiftAllocationFacade shiftallocationFacade,int numdays) {
        List<EmployeeShiftAllocation> data = new ArrayList<EmployeeShiftAllocation>();
         List<Employee> employeelist = employeeFacade.searchActiveEmployeesInCrew(locationid, departmentid, crewid, empname);
        for (Employee emp : employeelist) {
            EmployeeShiftAllocation empshiftallocation = new EmployeeShiftAllocation();
            empshiftallocation.setEmployeecode(emp.getCode());
            empshiftallocation.setEmployeeid(emp.getId());
            empshiftallocation.setEmployeename(emp.getName());
      
        for(int i=1;i<=numdays;i++){
           
            JDate allocationdate=startdate.add(i-1);
           
            Shift allocatedshift = shiftallocationFacade.findShiftForEmployee(emp, allocationdate);
            
            // "O" marks a day for which findShiftForEmployee returned null.
            String strallocatedshift = "O";

            if(allocatedshift != null)
                strallocatedshift = allocatedshift.getShortname();

            empshiftallocation.setNewAllocation(i, strallocatedshift);
        }
            data.add(empshiftallocation);
      }
        return data;

    }
    

}
