/*
 * Checks a username and password value against stored Users rows, each check on a short-lived
 * entity manager of its own. login reports a failed match first, then an unregistered licence, and
 * only then the first matching user's privileges. checkAdminPassword only tests whether the fixed
 * "admin" username matches.
 */
package app.attendance;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import model.Users;

public class AdminPasswordChecker {

    /**
     * Opens and closes its own entity manager, so the users it returns are detached by the time
     * the caller sees them.
     */
    private List<Users> findUsers(String username, String sha1pass) {
        EntityManager em = DatabaseConnection.createEntityManager();
        try {
            Query query = em.createQuery("select u from Users u where u.username = :username and u.password = :password");
            query.setParameter("username", username);
            query.setParameter("password", sha1pass);
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    // FAILED, UNREGISTERED, or the user's privileges
    public String login(String user, String sha1pass) {
        List<Users> users = findUsers(user, sha1pass);
        if (users.isEmpty()) {
            return "FAILED";
        }
        if (!LicenseValidator.validateKey(CertificateStore.getCertificate())) {
            return "UNREGISTERED";
        }
        return users.get(0).getPrivileges();
    }

    public boolean checkAdminPassword(String sha1pass) {
        return !findUsers("admin", sha1pass).isEmpty();
    }
}
