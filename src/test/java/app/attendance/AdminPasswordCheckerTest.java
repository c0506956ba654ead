package app.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.Users;
import pellavex.AppUtils;
import testsupport.TestDb;

class AdminPasswordCheckerTest {

    @BeforeAll
    static void connect() throws Exception {
        TestDb.connect();
        DataFixture.sysparams();
    }

    private static void store(String username, String password, String privileges) {
        Users user = new Users();
        user.setUsername(username);
        user.setPassword(password);
        user.setPrivileges(privileges);
        SystemParamsFacade facade = new SystemParamsFacade();
        facade.beginTransaction();
        facade.getEntityManager().persist(user);
        facade.commitTransaction();
        facade.closeEntityManager();
    }

    @Test
    void loginFailsWithoutTheUsersPasswordAndIsUnregisteredWithIt() {
        store("h2 clerk", AppUtils.sha1Hex("clerk pass"), "101010101");
        AdminPasswordChecker checker = new AdminPasswordChecker();

        assertEquals("FAILED", checker.login("h2 clerk", AppUtils.sha1Hex("wrong pass")));
        assertEquals("FAILED", checker.login("h2 nobody", AppUtils.sha1Hex("clerk pass")));
        assertEquals("UNREGISTERED", checker.login("h2 clerk", AppUtils.sha1Hex("clerk pass")));
    }

    @Test
    void adminPasswordCheckComparesWithTheAdminsHash() {
        EntityManager em = DatabaseConnection.createEntityManager();
        List<Users> admins = em.createQuery("select u from Users u where u.username = 'admin'", Users.class).getResultList();
        em.close();
        if (admins.isEmpty()) {
            store("admin", AppUtils.sha1Hex("h2 admin pass"), "111111111");
        }
        String adminHash = admins.isEmpty() ? AppUtils.sha1Hex("h2 admin pass") : admins.get(0).getPassword();

        assertTrue(new AdminPasswordChecker().checkAdminPassword(adminHash));
        assertFalse(new AdminPasswordChecker().checkAdminPassword(AppUtils.sha1Hex("not the admin password")));
    }
}
