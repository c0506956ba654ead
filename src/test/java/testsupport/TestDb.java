package testsupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;

import app.attendance.DatabaseConnection;
import app.attendance.LanguageLabels;
import app.attendance.ServerInfoStore;
import pellavex.DatabaseServerThread;

/** The program's own Derby server and unit SX7DesktopPU, on a new database under target/ (the tests' working directory). */
public final class TestDb {

    private static boolean connected;

    private TestDb() {
    }

    public static synchronized void connect() throws Exception {
        if (connected) {
            return;
        }
        File home = new File(System.getProperty("user.dir"));
        FileUtils.deleteDirectory(new File(home, "db/SX7DB"));
        FileUtils.copyDirectory(new File(System.getProperty("basedir", "../.."), "db/lang"), new File(home, "db/lang"));
        LanguageLabels.loadLabels("English.properties");
        ServerInfoStore.saveServerInfo("localhost");
        DatabaseConnection.serverInfo = new DatabaseServerThread();
        DatabaseConnection.serverInfo.start();
        StringBuffer error = new StringBuffer();
        assertTrue(DatabaseConnection.connect(error), error.toString());
        connected = true;
    }
}
