/*
 * Saves crews in one transaction after rejecting a name another crew already uses, appending a
 * localized message to the caller's buffer. Crews can also be looked up by name or found in a list
 * the caller holds.
 */
package app.attendance;

import java.util.HashMap;
import java.util.List;

import model.Crew;

public class CrewDao extends BaseFacade<Crew> {

    public CrewDao() {
        super(Crew.class);
    }

    public boolean saveCrew(Crew crew, StringBuffer msgout) {
        try {
            // Opened first, so edit and create below join this transaction and only
            // commitTransaction ends it.
            beginTransaction();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", crew.getName());
            if (isDuplicate(crew, "Crew.findByName", params)) {
                msgout.append(LanguageLabels.getLabel("DUP_CREW_ERROR"));
                rollbackTransaction();
                return false;
            }

            // Crew.hashCode returns the id, or 0 when it is null, so a stored crew is edited and a
            // new one created.
            if (crew.hashCode() != 0) {
                edit(crew);
                msgout.append(LanguageLabels.getLabel("CREW_EDIT_SUCCESS"));

            } else {
                create(crew);
                msgout.append(LanguageLabels.getLabel("CREW_CREATE_SUCCESS"));

            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving crew " + ex.toString());

            closeEntityManager();
            return false;
        } finally {
            System.out.println("Closing entity manager");
            // Runs on every path, so crews loaded through this DAO are detached once saveCrew
            // returns.
            closeEntityManager();
        }
    }

    public Crew findByName(String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        List<Crew> crewlist = findByNamedQuery("Crew.findByName", params);
        if (crewlist.isEmpty()) {
            return null;
        }
        return crewlist.get(0);
    }

    /**
     * Searches the given list in memory without a query, returning null when no crew has that id.
     */
    public Crew findCrewById(int id, List<Crew> crewlist) {
        for (Crew crew : crewlist) {
            if (crew.getId() == id) {
                return crew;
            }
        }
        return null;
    }
}
