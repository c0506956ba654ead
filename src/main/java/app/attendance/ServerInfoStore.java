/*
 * Keeps the database server address in a properties file under the working directory and caches it
 * in a static field. That field is null until loadServerInfo or saveServerInfo has run.
 */
package app.attendance;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ServerInfoStore {

    private static final String FILE_NAME = "ServerInfo.ini";
    private static String serverIP;

    private static String path() {
        return System.getProperty("user.dir") + "/" + FILE_NAME;
    }

    public static void loadServerInfo() throws Exception {
        Properties info = new Properties();
        try (InputStream in = new FileInputStream(path())) {
            info.load(in);
        }
        // A file without a serverip key makes trim throw NullPointerException.
        serverIP = info.getProperty("serverip").trim();
    }

    public static void saveServerInfo(String ip) throws Exception {
        Properties info = new Properties();
        // Only this key is written, so the file is rewritten to hold just the address.
        info.setProperty("serverip", ip);
        try (OutputStream out = new FileOutputStream(path())) {
            info.store(out, "SX7 database server");
        }
        serverIP = ip;
    }

    public static String getServerIP() {
        return serverIP;
    }
}
