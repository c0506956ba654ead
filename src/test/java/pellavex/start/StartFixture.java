package pellavex.start;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.persistence.EntityManager;

import app.attendance.DatabaseConnection;
import pellavex.Main;
import testsupport.TestDb;

/** A first run of the program (Main's code path after the activation dialog) on a database without Systemparams and admin. */
final class StartFixture {

    static final String ADMIN_PASSWORD = "admin";

    private StartFixture() {
    }

    /**
     * synchronized because every test class shares this database and first-run path.
     */
    static synchronized void firstRun() throws Exception {
        TestDb.connect();
        // the database is shared by all test classes: take back the rows a first run makes
        EntityManager em = DatabaseConnection.createEntityManager();
        em.getTransaction().begin();
        // Without the admin and Systemparams, Main.open takes the first-run path.
        em.createNativeQuery("DELETE FROM USERS WHERE USERNAME = 'admin'").executeUpdate();
        em.createNativeQuery("DELETE FROM SYSTEMPARAMS").executeUpdate();
        // Restarting the id means the new row gets id 1, which the tests read with find(1).
        em.createNativeQuery("ALTER TABLE SYSTEMPARAMS ALTER COLUMN ID RESTART WITH 1").executeUpdate();
        em.getTransaction().commit();
        // Native deletes bypass the JPA cache. Evicting it keeps earlier tests' cached rows from
        // coming back.
        em.getEntityManagerFactory().getCache().evictAll();
        em.close();
        // Removed so the tests read the file this run writes.
        Files.deleteIfExists(Paths.get("ServerInfo.ini"));
        StringBuffer error = new StringBuffer();
        // Fields separated by ';': auth code TEST, language 0, server ip localhost, admin
        // password, as StartTest reads them back.
        if (!Main.open("TEST;0;localhost;" + ADMIN_PASSWORD, error)) {
            throw new IllegalStateException(error.toString());
        }
    }
}
