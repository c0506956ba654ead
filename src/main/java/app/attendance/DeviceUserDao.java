/*
 * Keeps one stored device user per user id. Saving either inserts the user or copies the new
 * values onto the row already stored with that id, and deleting removes by user id. Both writes
 * run in a transaction on this facade's entity manager, which stays open afterwards.
 */
package app.attendance;

import java.util.HashMap;
import java.util.List;

import javax.persistence.Query;

import model.Deviceuser;

public class DeviceUserDao extends BaseFacade<Deviceuser> {

    public DeviceUserDao() {
        super(Deviceuser.class);
    }

    public boolean existsByUserid(Integer userid) {
        return !findByUserid(userid).isEmpty();
    }

    private List<Deviceuser> findByUserid(Integer userid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userid", userid);
        return findByNamedQuery("Deviceuser.findByUserid", params);
    }

    // inserts the user, or updates the stored one with that user id; a user read from a device also brings its terminal and card
    public boolean saveDeviceUser(Deviceuser deviceuser, StringBuffer msgout, boolean fromDevice) {
        try {
            beginTransaction();
            List<Deviceuser> existing = findByUserid(deviceuser.getUserid());
            if (existing.isEmpty()) {
                create(deviceuser);
            } else {
                Deviceuser stored = existing.get(0);
                stored.setUsername(deviceuser.getUsername());
                stored.setPassword(deviceuser.getPassword());
                stored.setMachineprivilege(deviceuser.getMachineprivilege());
                // Without fromDevice the stored terminal and card data stay as they were.
                if (fromDevice) {
                    stored.setTerminalid(deviceuser.getTerminalid());
                    stored.setCarddata(deviceuser.getCarddata());
                }
            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving device user " + ex.toString());
            rollbackTransaction();
            return false;
        }
    }

    public boolean removeByUserid(Deviceuser deviceuser, StringBuffer msgout) {
        try {
            beginTransaction();
            // A bulk delete removes every row with that user id; executeUpdate needs the
            // transaction opened above.
            Query query = getEntityManager().createQuery("delete from Deviceuser d where d.userid = :userid");
            query.setParameter("userid", deviceuser.getUserid());
            query.executeUpdate();
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while deleting device user " + ex.toString());
            rollbackTransaction();
            return false;
        }
    }
}
