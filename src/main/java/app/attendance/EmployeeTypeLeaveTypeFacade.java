/*
 * Finds the leave type links set up for an employee type, either all of them or only those for one
 * leave type, through named queries.
 */
package app.attendance;

import java.util.HashMap;
import java.util.List;

import model.Employeetypeleavetype;

public class EmployeeTypeLeaveTypeFacade extends BaseFacade<Employeetypeleavetype> {
    public EmployeeTypeLeaveTypeFacade() {
        super(Employeetypeleavetype.class);
    }
    
    public List<Employeetypeleavetype> findByEmployeeType(int emptypeid)
    {
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("employeetypeid", emptypeid);
        return queryList("Employeetypeleavetype.findByEmployeetypeid", params);
    }
    /**
     * The named query string must match the entity's declaration exactly, spelling included. Both
     * ids are bound as Integer parameters.
     */
    public List<Employeetypeleavetype> findByEmployeeTypeAndLeaveType(int emptypeid,int leavetypeid)
    {
        
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("employeetypeid", emptypeid);
        params.put("leavetypeid", leavetypeid);
        return queryList("Employeetypeleavetype.findByEmployeetypLeavetype", params);
    }    
    
}
