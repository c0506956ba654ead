/*
 * Loads every view found on disk and checks that each one gets a controller. Failures are
 * collected instead of stopping at the first, so a single run lists every broken view, one per
 * line, in sorted file order.
 */
package pellavex.start;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.fxml.FXMLLoader;
import model.Constants;
import testsupport.TestFx;

/** Every view the program ships, loaded with its real controller on a connected database with the labels loaded. */
class AllViewsTest {

    @BeforeAll
    static void firstRun() throws Exception {
        StartFixture.firstRun();
    }

    @Test
    void everyViewLoadsWithItsController() throws Exception {
        // The basedir system property points at the project; without it the path is taken relative
        // to the working directory as "../..".
        File dir = new File(System.getProperty("basedir", "../.."), "src/main/resources/pellavex");
        String[] views = dir.list((d, name) -> name.endsWith(".fxml"));
        Arrays.sort(views);
        // A floor of 36 views catches a wrong directory, which would otherwise pass with no views
        // loaded.
        assertTrue(views.length >= 36, "views found: " + views.length);
        // Every view loads with all nine privilege flags cleared.
        Constants.PRIVS = "000000000";
        List<String> failed = new ArrayList<>();
        for (String view : views) {
            try {
                FXMLLoader loader = TestFx.load(view);
                assertNotNull(loader.getController(), view);
            } catch (Exception ex) {
                ex.printStackTrace();
                // The exception text is kept with the view's name so the final assertion reports
                // every failure together.
                failed.add(view + ": " + ex);
            }
        }
        assertTrue(failed.isEmpty(), String.join("\n", failed));
    }
}
