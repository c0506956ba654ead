/*
 * Stores and finds excuse entries, each tied to one employee and one attendance date; saving
 * rejects a second entry for the same employee and date. Lookups go either to the database by
 * employee and date, or to a map built by the caller whose keys join a date string and an employee
 * id.
 */
package app.attendance;

import com.sats.JDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import model.Excuseentry;

public class ExcuseEntryFacade extends BaseFacade<Excuseentry> {
    public ExcuseEntryFacade() {
        super(Excuseentry.class);
    }
    
     /**
      * Rejects an entry when another exists for the same attdate and employeeid, then merges on a
      * non-zero hashCode or persists on zero. It begins and commits no transaction itself. On
      * exception it closes the entity manager and returns false with no message.
      */
     public boolean saveExcuseEntry(Excuseentry excuseentry,StringBuffer msgout)
    {

        try
        {
            HashMap<String,Object> params = new HashMap<String,Object>();
            params.put("attdate" , excuseentry.getAttdate());
            params.put("employeeid" , excuseentry.getEmployeeid());
            
            if(isDuplicate(excuseentry,"Excuseentry.findByEmpAttdate",params))
            {
                msgout.append(LanguageLabels.getLabel("DUP_EXCUSEENTRY_ERROR"));
                rollbackTransaction();
                return false;
            }            
            if(excuseentry.hashCode() != 0)
            {
               merge(excuseentry);
                msgout.append(LanguageLabels.getLabel("EXCUSEENTRY_EDIT_SUCCESS"));
            }
            else
            {
                persist(excuseentry);
                msgout.append(LanguageLabels.getLabel("EXCUSEENTRY_CREATE_SUCCESS"));
            }
            return true;    
        }
        catch(Exception ex)
        {
            System.out.println("Exception occurred while saving excuseentry "+ex.toString());
            closeEntityManager();
            return false;
        }
    }   
    
    /**
     * Matches attdate between fromdate and todate, inclusive at both ends, for one employee when
     * empid is above zero and for all otherwise, sorted by date. Errors are logged and give an
     * empty list, so a failure looks the same as no matches.
     */
    public List<Excuseentry> searchExcuseEntries(Date fromdate,Date todate,int empid)
    {
        try
        {
          String strquery = "select e from Excuseentry e where e.attdate between :fromdate and :todate ";
          if(empid > 0)
          {
            strquery += " and e.employeeid = :employeeid ";
          }            
          strquery += " order by e.attdate" ;
          Query query = getEntityManager().createQuery(strquery);  
            query.setParameter("fromdate", fromdate);        
            query.setParameter("todate", todate);    
            if(empid > 0)
            {
                query.setParameter("employeeid", empid);
            }
                System.out.println("Records found "+query.getResultList().size());
                return query.getResultList();
        }
        catch(Exception ex)
        {
            System.out.println("Error  "+ex.toString());
        }
        return new ArrayList<Excuseentry>();
    }    
    
     public boolean hasDuplicate(Excuseentry excuseentry)
     {
         HashMap<String,Object> params = new HashMap<String,Object>();
         params.put("attdate" , excuseentry.getAttdate());
         params.put("employeeid" , excuseentry.getEmployeeid());
         return isDuplicate(excuseentry,"Excuseentry.findByEmpAttdate",params);
     }
            
     /**
      * Returns the first entry for that employee and date, or null when there is none.
      */
     public Excuseentry findByEmployeeAndDate(int empid,Date attdate)
     {
         HashMap<String,Object> params = new HashMap<String,Object>();
         params.put("attdate" , attdate);
         params.put("employeeid" , empid);
         List<Excuseentry> retlist = queryList("Excuseentry.findByEmpAttdate", params);
         if(retlist.isEmpty())
         {
             return null;
         }
         return retlist.get(0);
     }        
     //Looks up an excuse entry in a map keyed by date and employee id
     public Excuseentry lookupExcuse(int empid,JDate attdate,Map<String,Excuseentry> excusemap)
     {
         // The map must be keyed the same way: the JDate date-component string, an underscore,
         // then the id. For example, employee 42 uses a key ending in _42.
         String key = attdate.getDateComponentAsString()+"_"+empid;
         return excusemap.get(key);
     }
 
}
