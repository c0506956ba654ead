/*
 * Checks AdminPasswordChecker against users stored in the test database. login gives FAILED for a
 * wrong password or an unknown user and UNREGISTERED for the right password. checkAdminPassword
 * accepts only the admin's hash. Passwords are passed already hashed with sha1Hex, the form in
 * which they are stored.
 */
package app.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import model.Users;
import pellavex.AppUtils;
import testsupport.TestDb;

class AdminPasswordCheckerTest {

    @BeforeAll
    static void connect() throws Exception {
        TestDb.connect();
    }

    /**
     * Persists the user in its own committed transaction and closes the entity manager, so the
     * checker's separate lookups can see the row.
     */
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
        // Depends on the admin row of the test database having the password "admin".
        String adminHash = AppUtils.sha1Hex("admin"); // the first run's admin password

        assertTrue(new AdminPasswordChecker().checkAdminPassword(adminHash));
        assertFalse(new AdminPasswordChecker().checkAdminPassword(AppUtils.sha1Hex("not the admin password")));
    }
}
