/*
 * Tests the main window's toolbar and menus. TOOLS lists the toolbar controls' namespace ids in
 * the same order as the characters of Constants.PRIVS, where character i enables tool i. One test
 * checks that only tools whose flag is '1' are enabled and that the setup page is opened. The
 * other grants every privilege, fires each toolbar button and menu item, and counts each one that
 * replaces the content page.
 */
package pellavex.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.AnchorPane;
import model.Constants;
import testsupport.TestFx;

/** MainForm.fxml with its MainController: the privilege rule, and every toolbar button and menu item loading its page. */
class MainWindowTest {

    /**
     * Order matters: with "011000001", index 0 (device) is disabled, while setup, employees and
     * dataexport (indexes 1, 2 and 8) are enabled.
     */
    private static final String[] TOOLS = {"device", "setup", "employees", "shiftsetup", "leaves", "update", "reports", "backup", "dataexport"};

    @BeforeAll
    static void firstRun() throws Exception {
        StartFixture.firstRun();
    }

    @Test
    void onlyThePrivilegedToolsAreEnabledAndTheFirstOneIsOpened() throws Exception {
        Constants.PRIVS = "011000001";
        Map<String, Object> view = TestFx.load("MainForm.fxml").getNamespace();
        for (int i = 0; i < TOOLS.length; i++) {
            // A tool is expected to be disabled exactly where its flag is not '1'.
            assertEquals(Constants.PRIVS.charAt(i) != '1', ((Node) view.get(TOOLS[i])).isDisable(), TOOLS[i]);
        }
        AnchorPane content = (AnchorPane) view.get("content");
        assertEquals(1, content.getChildren().size(), "the setup page is opened");
        // The setup page is recognised by its #deptbutton node.
        assertTrue(((Node) content.getChildren().get(0)).lookup("#deptbutton") != null);
    }

    @Test
    void everyToolbarButtonAndMenuItemLoadsItsPage() throws Exception {
        Constants.PRIVS = "111111111";
        FXMLLoader loader = TestFx.load("MainForm.fxml");
        Map<String, Object> view = loader.getNamespace();
        AnchorPane content = (AnchorPane) view.get("content");
        assertTrue(content.getChildren().get(0).lookup("#lblDeviceList") != null, "the devices page is opened first");
        int pages = 0;
        for (String tool : TOOLS) {
            Object control = view.get(tool);
            // The device button is skipped; its page is the one checked as opened first. Menu
            // buttons count their items instead of themselves.
            if (control instanceof Button && !tool.equals("device")) {
                pages += opens(content, ((Button) control)::fire, tool);
            } else if (control instanceof MenuButton) {
                for (MenuItem item : ((MenuButton) control).getItems()) {
                    pages += opens(content, item::fire, tool + ": " + item.getText());
                }
            }
        }
        // The expected total is 22 pages, so adding or removing a toolbar button or menu item
        // changes this sum.
        assertEquals(3 + 2 + 4 + 4 + 6 + 3, pages);
        assertFalse(((Button) view.get("btnexit")).isDisable());
    }

    /**
     * Runs the action on the FX thread and takes the content's first child before and after. A
     * different node shows that a new page replaced the old one. Each success returns 1 for the
     * caller to count.
     */
    private static int opens(AnchorPane content, Runnable action, String what) throws Exception {
        Node before = content.getChildren().isEmpty() ? null : content.getChildren().get(0);
        Node after = TestFx.call(() -> {
            action.run();
            return content.getChildren().get(0);
        });
        assertNotSame(before, after, what);
        return 1;
    }
}
