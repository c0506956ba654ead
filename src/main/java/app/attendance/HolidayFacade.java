/*
 * Creates, checks and describes holidays, which can be limited to certain locations, certain
 * employee types, or both, through link rows. saveHoliday writes the holiday and its link rows in
 * one transaction. isHolidayFor reads those rows back to decide whether an employee is off on a
 * date. The name helpers turn the same links into comma-separated text.
 */
package app.attendance;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import model.Employee;
import model.Employeetype;
import model.Holiday;
import model.Holidayemployeetype;
import model.Holidaylocation;
import model.Location;

public class HolidayFacade extends BaseFacade<Holiday> {
    public HolidayFacade() {
        super(Holiday.class);
    }
    
    /**
     * Loads the holiday's location links, fetches each Location by id and joins the names with
     * commas, dropping the last comma. For example, links to North and South give "North,South",
     * and no links give "". Every linked id must be found, since its name is read directly.
     */
    public String getLocationNames(Holiday holiday)
    {
         HashMap<String,Object> params = new HashMap<String,Object>();
         params.put("holidayid" , holiday.getId());           
         System.out.println("Getting locations for holiday : ");
         HolidayLocationFacade holidaylocationFacade=new HolidayLocationFacade();
        List<Holidaylocation> holidaylocLst = holidaylocationFacade.queryList("Holidaylocation.findByHolidayid", params);
        LocationFacade lf = new LocationFacade();
        StringBuffer locBuffer = new StringBuffer();
        for(Holidaylocation hl:holidaylocLst)
        {
            locBuffer.append(lf.findById(hl.getLocationid()).getName()).append(",");
        }           
        if(locBuffer.length() == 0)
        {
            return "";
        }
        return locBuffer.toString().substring(0,locBuffer.length()-1);        
    }
    /**
     * Works like getLocationNames, but over the holiday's employee type links.
     */
    public String getEmployeeTypeNames(Holiday holiday)
    {
         HashMap<String,Object> params = new HashMap<String,Object>();
         params.put("holidayid" , holiday.getId());           
         System.out.println("Getting locations for holiday : ");         
         HolidayEmployeeTypeFacade holemptypeFacade = new HolidayEmployeeTypeFacade();        
        List<Holidayemployeetype> holidayemptypeLst = holemptypeFacade.queryList("Holidayemployeetype.findByHolidayid",params);
        EmployeeTypeFacade ef = new EmployeeTypeFacade();
        StringBuffer emptypeBuffer = new StringBuffer();
        for(Holidayemployeetype he:holidayemptypeLst)
        {
            emptypeBuffer.append(ef.findById(he.getEmployeetypeid()).getName()).append(",");
        }          
        if(emptypeBuffer.length() == 0)
        {
            return "";
        }
        return emptypeBuffer.toString().substring(0,emptypeBuffer.length()-1);        
    }     
    /**
     * Uses the same Holiday.findByHolidaydate query as the duplicate check and findByDates, so all
     * three share its matching rule.
     */
    public List<Holiday> findByDateRange(Date fromdate,Date todate)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("holidaydate", fromdate);
        params.put("holidaytodate", todate);
        return queryList("Holiday.findByHolidaydate", params);
    }  
    /**
     * Queries with the date as both bounds and judges only the first holiday returned. The result
     * is true only when the location rule and the employee type rule both pass, and a rule that is
     * not switched on passes for everyone.
     */
    public boolean isHolidayFor(Employee employee,Date dateforHoliday)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("holidaydate", dateforHoliday);
        params.put("holidaytodate", dateforHoliday);        
        List<Holiday> retlist = queryList("Holiday.findByHolidaydate", params);
        if(retlist.isEmpty())
        {
            return false;
        }
        Holiday holiday = retlist.get(0);
        //If location and employeetype specific
        params = new HashMap<String, Object>();
        boolean isLocationMatching=false,isEmptypeMatching=false;
        HolidayLocationFacade hlf = new HolidayLocationFacade();
        hlf.setEntityManager(getEntityManager());
        
        HolidayEmployeeTypeFacade htef = new HolidayEmployeeTypeFacade();
        htef.setEntityManager(getEntityManager());        
        
        // The employee's location id must equal one of the linked ids. For example, links to 2 and
        // 5 match an employee in location 5 but not one in location 3.
        if(holiday.getLocationspecific())
        {
            params.put("holidayid", holiday.getId());           
            List<Holidaylocation> holidaylocLst = hlf.queryList("Holidaylocation.findByHolidayid", params);
            for(Holidaylocation loc:holidaylocLst)
            {
                if(loc.getLocationid() == employee.getLocationid())
                {
                  isLocationMatching = true;
                }
            }
        }
        else
        {
            isLocationMatching = true;
        }
        // The type test works the same way, so an employee in a listed location but of an unlisted
        // type gets false.
        if(holiday.getEmployeetypespecific()) 
            
        {
            params = new HashMap<String, Object>();
            params.put("holidayid", holiday.getId());           
            List<Holidayemployeetype> holidayemptypeLst = htef.queryList("Holidayemployeetype.findByHolidayid", params);
            for(Holidayemployeetype emptype:holidayemptypeLst)
            {
                if(emptype.getEmployeetypeid() == employee.getEmployeetypeid())
                {
                  isEmptypeMatching = true;
                }
            }            
        }
        else
        {
            isEmptypeMatching = true;
        }
        if(isLocationMatching && isEmptypeMatching)
        {
            return true;
        }
        else
        {
            return false;
        }
    }   
    
    
    /**
     * Returns the first holiday for these bounds, or null. saveHoliday uses it to confirm the
     * holiday it just persisted.
     */
    public Holiday findByDates(Date holidaydate,Date holidaytodate)
    {
        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("holidaydate",holidaydate);
        params.put("holidaytodate",holidaytodate);        
        List<Holiday> lstRet = queryList("Holiday.findByHolidaydate", params);
        if(lstRet.isEmpty())
        {
            return null;
        }
        else
        {
            return lstRet.get(0);
        }        
    }     
    /**
     * Rejects a start date after the end date and a duplicate date range before anything is
     * written. Each rejection rolls back and returns false with a label in msgout.
     */
    public boolean saveHoliday(Holiday holiday,List<Location> locationlist,List<Employeetype> employeetypelist,
                               StringBuffer msgout)
    {
        beginTransaction();
        if( holiday.getHolidaydate().after(holiday.getHolidaytodate())) 
        {
            msgout.append(LanguageLabels.getLabel("HOLIDAY_START_DATE_ERROR"));
            rollbackTransaction();
            return false;
        }
        
        
        HashMap<String,Object> params = new HashMap<String,Object>();
         params.put("holidaydate" , holiday.getHolidaydate());
         params.put("holidaytodate" , holiday.getHolidaytodate());
           
         if(isDuplicate(holiday,"Holiday.findByHolidaydate",params))
         {
             msgout.append(LanguageLabels.getLabel("DUPLICATE_HOLIDAY_ERROR"));
             rollbackTransaction();
             return false;
         }
        
        // The edit path merges only the holiday row and commits at once, so the location and
        // employee type lists are neither checked nor saved when editing.
        if(holiday.hashCode() != 0)
        {
            merge(holiday);
            commitTransaction();
            msgout.append("Holiday edited succesfully");
            return true;
        }        
        // A specific holiday needs at least one selection. With location specificity on and an
        // empty list, nothing is persisted.
        if(holiday.getLocationspecific()&& locationlist.isEmpty())
        {
            msgout.append(LanguageLabels.getLabel("HOLIDAY_SELECT_LOC_ERROR"));
            rollbackTransaction();
            return false;
        }
        if(holiday.getEmployeetypespecific()&& employeetypelist.isEmpty())
        {
            msgout.append(LanguageLabels.getLabel("HOLIDAY_SELECT_EMPTYPE_ERROR"));
            rollbackTransaction();
            return false;
        }
        //Save holiday.
        persist(holiday);        
        //Get holiday from database
        Holiday createdholiday = findByDates(holiday.getHolidaydate(), holiday.getHolidaytodate());

        if(createdholiday == null)
        {
            msgout.append("Error creating holiday!");
            rollbackTransaction();
            return false;
        }
        //save entry for each location in location table
        if(holiday.getLocationspecific())
        {
            for(Location loc:locationlist)
            {
                Holidaylocation holidayloc = new Holidaylocation();
                holidayloc.setLocationid(loc.getId());
                // Link rows take their id from the holiday object just persisted, not from
                // createdholiday. Each link facade gets this facade's entity manager so that its
                // insert joins the open transaction.
                holidayloc.setHolidayid(holiday.getId());
                HolidayLocationFacade holidaylocationFacade = new HolidayLocationFacade();
                holidaylocationFacade.setEntityManager(getEntityManager());
                holidaylocationFacade.persist(holidayloc);
            }
        }
        if(holiday.getEmployeetypespecific())
        {
            //Now save employeetypes for the holiday
            for(Employeetype emptype:employeetypelist)
            {
                Holidayemployeetype holidayemptype = new Holidayemployeetype();
                holidayemptype.setEmployeetypeid(emptype.getId());
                holidayemptype.setHolidayid(holiday.getId());
                HolidayEmployeeTypeFacade holidayemployeetypeFacade = new HolidayEmployeeTypeFacade();
                holidayemployeetypeFacade.setEntityManager(getEntityManager());
                holidayemployeetypeFacade.persist(holidayemptype);
            }
        }        
        commitTransaction();
        msgout.append(LanguageLabels.getLabel("HOLIDAY_CREATE_SUCCESS"));         
        return true;
    }  
    /**
     * Passes only the Holiday entity to remove; this method does not touch its location or
     * employee type link rows.
     */
    public void removeHoliday(Holiday holiday)
    {
        remove(holiday);
    }
}
