/*
 * Stores user info rows keyed by user id and backup number: save inserts a new row or updates the
 * matching stored one in place. The queries list one user's rows in backup number order, or every
 * row held for one terminal. All of them share this facade's entity manager, which save leaves
 * open.
 */
package app.attendance;

import java.util.List;

import javax.persistence.Query;

import model.Userinfo;

public class UserInfoFacade extends BaseFacade<Userinfo> {

    public UserInfoFacade() {
        super(Userinfo.class);
    }

    private List<Userinfo> findByUseridBackup(int userid, int backupnumber) {
        Query query = getEntityManager().createQuery("select u from Userinfo u where u.userid = :userid and u.backupnumber = :backupnumber");
        query.setParameter("userid", userid);
        // The backup number is bound as a short, while the user id stays an int.
        query.setParameter("backupnumber", (short) backupnumber);
        return query.getResultList();
    }

    // inserts the template, or replaces the stored one of that user and backup number
    public boolean save(Userinfo userinfo, StringBuffer msgout) {
        try {
            beginTransaction();
            List<Userinfo> existing = findByUseridBackup(userinfo.getUserid(), userinfo.getBackupnumber());
            if (existing.isEmpty()) {
                create(userinfo);
            } else {
                // Changes to the managed stored row are flushed at commit, so no merge is needed,
                // and its user id and backup number stay as stored.
                Userinfo stored = existing.get(0);
                stored.setTerminalid(userinfo.getTerminalid());
                stored.setMachineprivilege(userinfo.getMachineprivilege());
                stored.setUserdata(userinfo.getUserdata());
            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving user info " + ex.toString());
            rollbackTransaction();
            return false;
        }
    }

    public boolean exists(int userid, int backupnumber) {
        return !findByUseridBackup(userid, backupnumber).isEmpty();
    }

    public List<Userinfo> findByUserid(Integer userid) {
        Query query = getEntityManager().createQuery("select u from Userinfo u where u.userid = :userid order by u.backupnumber");
        query.setParameter("userid", userid);
        return query.getResultList();
    }

    public List<Userinfo> findByTerminalId(Integer terminalid) {
        Query query = getEntityManager().createQuery("select u from Userinfo u where u.terminalid = :terminalid");
        // The terminal id is narrowed to a short before binding, and a null terminalid throws
        // NullPointerException here.
        query.setParameter("terminalid", terminalid.shortValue());
        return query.getResultList();
    }
}
