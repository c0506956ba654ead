/*
 * Saves, checks and looks up employee types, rejecting a save when another type already has the
 * same name, and supplies the sorted list of type names for suggestions.
 */
package app.attendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Query;

import model.Employeetype;

public class EmployeeTypeFacade extends BaseFacade<Employeetype> {
    public EmployeeTypeFacade() {
        super(Employeetype.class);
    }
    
    /**
     * Unlike EmployeeFacade.saveEmployee, it begins and commits no transaction and leaves the
     * entity manager open on success. It checks the name for a duplicate, then merges when
     * hashCode is non-zero or persists when it is zero. An exception closes the entity manager and
     * returns false without adding to msgout.
     */
    public boolean saveEmployeeType(Employeetype employeetype,StringBuffer msgout)
    {
        try
        {
            HashMap<String,String> params = new HashMap<String,String>();
            params.put("name" , employeetype.getName());        
            if(isDuplicate(employeetype,"Employeetype.findByName",params))
            {
                msgout.append(LanguageLabels.getLabel("DUP_EMPTYPE_ERROR"));
                return false;
            }
            if(employeetype.hashCode() != 0)
            {
               merge(employeetype);
                msgout.append(LanguageLabels.getLabel("EMPTYPE_EDIT_SUCCESS"));
            }
            else
            {
                persist(employeetype);
                msgout.append(LanguageLabels.getLabel("EMPTYPE_CREATE_SUCCESS"));
            }
            return true;    
        }
        catch(Exception ex)
        {
            System.out.println("Exception occurred while saving employeetype "+ex.toString());
            closeEntityManager();
            return false;
        }
    }    
    public boolean hasDuplicateName(Employeetype employeetype)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("name" , employeetype.getName());
        return isDuplicate(employeetype,"Employeetype.findByName",params);
    }    
    /**
     * Returns the first type matched by Employeetype.findByName, or null when there is none.
     */
    public Employeetype findByName(String name)
    {
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("name" , name);
        List<Employeetype> employeetypelist = queryList("Employeetype.findByName",params);
        if(employeetypelist.isEmpty())
        {
            return null;
        }
        else
        {
            return employeetypelist.get(0);
        }         
    }    
    
    /**
     * Returns all type names in alphabetical order, or a new empty list when none exist.
     */
    public List<String> getEmployeeTypeSuggestions()
    {
        System.out.println("Getting suggestions !");
        String strquery = "select t.name from Employeetype t order by t.name";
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
