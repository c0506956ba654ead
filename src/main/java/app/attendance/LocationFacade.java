/*
 * Saves and looks up locations by name, and lists location names for suggestions. Saving follows
 * the same pattern as the other entity facades: a duplicate-name check, an edit or a create, a
 * label appended to the caller's buffer, and the entity manager closed when done. Before it
 * touches the database, saving also calls a key check that can stop the process.
 */
package app.attendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Query;

import model.Location;

public class LocationFacade extends BaseFacade<Location> {

    public LocationFacade() {
        super(Location.class);
    }

    public boolean saveLocation(Location location, StringBuffer msgout) {
        try {
            // If LicenseValidator.validateKey rejects the code returned by
            // CertificateStore.getCertificate, System.exit ends the whole JVM before any
            // transaction begins.
            String authCode = CertificateStore.getCertificate();
            if (!LicenseValidator.validateKey(authCode)) {
                System.exit(0);
            }
            beginTransaction();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", location.getName());
            if (isDuplicate(location, "Location.findByName", params)) {
                msgout.append(LanguageLabels.getLabel("DUP_LOCATION_ERROR"));
                rollbackTransaction();
                return false;
            }

            // As with leave types, a nonzero hashCode means edit and zero means create.
            if (location.hashCode() != 0) {
                edit(location);
                msgout.append(LanguageLabels.getLabel("LOCATION_EDIT_SUCCESS"));

            } else {
                create(location);
                msgout.append(LanguageLabels.getLabel("LOCATION_CREATE_SUCCESS"));

            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving location " + ex.toString());

            closeEntityManager();
            return false;
        } finally {
            System.out.println("Closing entity manager");
            closeEntityManager();
        }
    }

    public boolean isDuplicateLocation(Location location) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", location.getName());
        return isDuplicate(location, "Location.findByName", params);
    }

    /**
     * Returns the first location with exactly this name, or null when none matches.
     */
    public Location findLocationByName(String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        List<Location> locationlist = findByNamedQuery("Location.findByName", params);
        if (locationlist.isEmpty()) {
            return null;
        }
        return locationlist.get(0);
    }

    
    /**
     * Returns every location name in alphabetical order, or a new empty list when the table has no
     * rows.
     */
    public List<String> getLocationSuggestions(){
        System.out.println("Getting suggestions !");
        String queryString = "select l.name from Location l order by l.name";        
        Query query = getEntityManager().createQuery(queryString);
        List<String> retlist =  query.getResultList();
        System.out.println(retlist.size());
        if (retlist.isEmpty()){
            return new ArrayList<String>();
        }
        return retlist;
        
    }
}
