package testsupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;

import app.attendance.LanguageLabels;
import pellavex.Main;

/** The program's own Derby server and unit SX7DesktopPU, on a new database under target/ (the tests' working directory),
 * with the rows the program's first run stores (Systemparams row 1, the admin user). */
public final class TestDb {

    /**
     * Set only after the database has opened, and read and written only inside the synchronized
     * connect, so setup runs at most once per JVM.
     */
    private static boolean connected;

    private TestDb() {
    }

    public static synchronized void connect() throws Exception {
        if (connected) {
            return;
        }
        File home = new File(System.getProperty("user.dir"));
        // Removes the database an earlier run left, so Main.open starts from an empty db/SX7DB.
        FileUtils.deleteDirectory(new File(home, "db/SX7DB"));
        // When the basedir property is unset, db/lang is copied from two directories above the
        // working directory.
        FileUtils.copyDirectory(new File(System.getProperty("basedir", "../.."), "db/lang"), new File(home, "db/lang"));
        LanguageLabels.loadLabels("English.properties");
        StringBuffer error = new StringBuffer();
        // the program's first run after the activation dialog: a server installation in English, admin password "admin"
        assertTrue(Main.open("TEST;0;localhost;admin", error), error.toString());
        // A failed open throws from assertTrue before this line, so the next connect() call
        // repeats the whole setup.
        connected = true;
    }
}
