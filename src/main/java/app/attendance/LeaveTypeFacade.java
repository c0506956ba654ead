/*
 * Saves and looks up leave types, refusing to save a leave type whose name matches another one
 * according to the Leavetype.findByName named query. Save results and errors go back to the caller
 * as label text appended to the supplied buffer.
 */
package app.attendance;

import java.util.HashMap;
import java.util.List;

import model.Leavetype;

public class LeaveTypeFacade extends BaseFacade<Leavetype> {

    public LeaveTypeFacade() {
        super(Leavetype.class);
    }

    /**
     * Returns false and appends the duplicate-name label when the name clash check fails;
     * otherwise it edits or creates, appends the matching success label and commits. The entity
     * manager is closed in the finally block on every path.
     */
    public boolean saveLeaveType(Leavetype leavetype, StringBuffer msgout) {
        try {
            beginTransaction();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", leavetype.getName());
            if (isDuplicate(leavetype, "Leavetype.findByName", params)) {
                msgout.append(LanguageLabels.getLabel("DUP_LEAVETYPE_ERROR"));
                rollbackTransaction();
                return false;
            }

            // A nonzero hashCode sends the entity to edit and zero sends it to create.
            if (leavetype.hashCode() != 0) {
                edit(leavetype);
                msgout.append(LanguageLabels.getLabel("LEAVETYPE_EDIT_SUCCESS"));

            } else {
                create(leavetype);
                msgout.append(LanguageLabels.getLabel("LEAVETYPE_CREATE_SUCCESS"));

            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving leavetype " + ex.toString());

            closeEntityManager();
            return false;
        } finally {
            System.out.println("Closing entity manager");
            closeEntityManager();
        }
    }

    public boolean isDuplicateLeaveType(Leavetype leavetype) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", leavetype.getName());
        return isDuplicate(leavetype, "Leavetype.findByName", params);
    }

    /**
     * Returns the first leave type with exactly this name, or null when there is none.
     */
    public Leavetype findLeaveTypeByName(String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        List<Leavetype> leavetypelist = findByNamedQuery("Leavetype.findByName", params);
        if (leavetypelist.isEmpty()) {
            return null;
        }
        return leavetypelist.get(0);
    }

    /**
     * Searches the given list in memory instead of the database and returns null when no element
     * has the id.
     */
    public Leavetype findLeaveTypeById(List<Leavetype> leavetypelist, int id) {
        for (Leavetype lt : leavetypelist) {
            if (lt.getId() == id) {
                return lt;
            }
        }
        return null;
    }
}
