/*
 * Keeps one static Properties table of display labels that every caller shares. loadLabels must
 * run before getLabel is useful, because getLabel returns null for any id not loaded.
 */
package app.attendance;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class LanguageLabels {

    private static Properties labels = new Properties();
    private static InputStream labelStream = null;

    public static void loadLabels(String fileName) throws Exception {

        // The file is read from db/lang under the JVM working directory and decoded as UTF-8; a
        // second load merges into the same table, and a repeated key replaces the earlier value.
        String path = System.getProperty("user.dir") + "/db/lang/" + fileName;
        
        InputStreamReader input = new InputStreamReader(new FileInputStream(path), "UTF-8");
        labels.load(input);
        System.out.println("LOADED!!");
        System.out.println(labels.getProperty("TEST"));
    }

    public static String getLabel(String labelId) {
        return labels.getProperty(labelId);
    }
}
