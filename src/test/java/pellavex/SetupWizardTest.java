/*
 * Walks the seven-page setup wizard in a shown Stage. On each page it checks the step title and a
 * node that marks that page, adds a row through the page's own add button, and moves on with next;
 * the location is stored directly instead. After checking the rows reached the database it goes
 * back to page 1 with prev and forward to page 7 again, then presses exit and checks that the
 * stage shows a new scene and the parameters are flagged initialized. It expects a parameter row
 * not yet initialized and leaves it initialized.
 */
package pellavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Dialogs.click;

import java.util.function.Consumer;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;
import app.attendance.TerminalFacade;
import model.Constants;
import model.Location;
import testsupport.Dialogs;
import testsupport.TestDb;
import testsupport.TestFx;

/** The setup wizard: each page's add, next and previous through its seven pages, finish into the main window. */
class SetupWizardTest {

    @BeforeAll
    static void database() throws Exception {
        TestDb.connect();
    }

    /**
     * Finds a node by id inside the page now shown, the first child of the wizard's content pane;
     * lookup gives null when that page lacks the id.
     */
    private static Node page(FXMLLoader wizard, String id) {
        AnchorPane content = Dialogs.node(wizard, "content");
        return ((Parent) content.getChildren().get(0)).lookup("#" + id);
    }

    /**
     * Checks that the title reads the STEPn_OF_7 label and that the page holds pageNode, whose id
     * is the failure message; given dialog answers, it presses the page's add button with them,
     * otherwise adds nothing.
     */
    @SafeVarargs
    private static void step(FXMLLoader wizard, int step, String pageNode, Consumer<DialogPane>... add) throws Exception {
        assertEquals(LanguageLabels.getLabel("STEP" + step + "_OF_7"), Dialogs.<Label>node(wizard, "titlelabel").getText());
        assertNotNull(page(wizard, pageNode), pageNode);
        if (add.length > 0) {
            click((Button) page(wizard, "add"), add);
        }
    }

    @Test
    void wizard() throws Exception {
        assertFalse(new SystemParamsFacade().find(1).getInitialized()); // a new installation

        FXMLLoader wizard = TestFx.load("SetupWizard.fxml");
        // The wizard is put in a shown window, with Constants.CURSCENE set to its scene, so that
        // finishing can be seen to swap the scene later.
        Stage stage = TestFx.call(() -> {
            Stage window = new Stage();
            window.setScene(new Scene(wizard.getRoot()));
            Constants.CURSCENE = window.getScene();
            window.show();
            return window;
        });
        Scene scene = stage.getScene();

        // The dialog answer builders come from SetupCompanyTest.
        step(wizard, 1, "departmentTable", SetupCompanyTest.name("WZ Admin"));
        click(wizard, "next");
        step(wizard, 2, "locationTable"); // the screen's save stops at the licence gate: the location is stored behind it
        SetupData.location("WZ Head Office");
        click(wizard, "next");
        step(wizard, 3, "leavetypeTable", SetupCompanyTest.leavetype("WZ Annual", "WZA", true));
        click(wizard, "next");
        step(wizard, 4, "employeetypeTable", SetupCompanyTest.emptype("WZ Staff", "WZS", "21"));
        click(wizard, "next");
        step(wizard, 5, "shiftTable", SetupCompanyTest.shift("WZ General", "WG", "WZ Head Office", 1, "0", "09:00", "3", "18:00", "6", "00:00"));
        click(wizard, "next");
        step(wizard, 6, "crewTable", SetupCompanyTest.crew("WZ Crew", "WZ General"));
        click(wizard, "next");
        step(wizard, 7, "scrollPane");
        // On the last page next is disabled, so page 7 is the end.
        assertTrue(Dialogs.<Button>node(wizard, "next").isDisable());

        // Each row added through a wizard page is now stored and found by name.
        assertNotNull(new DepartmentDao().findByName("WZ Admin"));
        assertNotNull(new LeaveTypeFacade().findLeaveTypeByName("WZ Annual"));
        assertNotNull(new EmployeeTypeFacade().findByName("WZ Staff"));
        assertNotNull(new ShiftFacade().findByName("WZ General"));
        assertNotNull(new CrewDao().findByName("WZ Crew"));

        // Index 0 is unused so pages[step] lines up with steps 1 to 6; page 7 is matched by
        // scrollPane instead.
        String[] pages = {null, "departmentTable", "locationTable", "leavetypeTable", "employeetypeTable", "shiftTable", "crewTable"};
        // Six presses of prev from page 7 reach page 1, where prev is disabled.
        for (int step = 6; step >= 1; step--) {
            click(wizard, "prev");
            step(wizard, step, pages[step]);
        }
        assertTrue(Dialogs.<Button>node(wizard, "prev").isDisable());
        click(wizard, "next");
        // Back on page 2, the location stored through SetupData is listed in the table; the check
        // runs on the FX thread.
        assertTrue(TestFx.call(() -> ((TableView<?>) page(wizard, "locationTable")).getItems().stream()
                .anyMatch(l -> ((Location) l).getName().equals("WZ Head Office"))));
        // Five presses of next go from page 2 to page 7, checking each page on the way.
        for (int step = 3; step <= 7; step++) {
            click(wizard, "next");
            step(wizard, step, step == 7 ? "scrollPane" : pages[step]);
        }

        // Finishing is confirmed only when no terminal device is stored, so the OK answer is
        // passed only then.
        if (new TerminalFacade().findAll().isEmpty()) {
            click(wizard, "exit", Dialogs::ok); // finish without a device: confirmed
        } else {
            click(wizard, "exit");
        }
        // The same stage now holds another scene, the main window.
        assertNotSame(scene, TestFx.call(stage::getScene), "the main window replaced the wizard");
        assertTrue(new SystemParamsFacade().find(1).getInitialized());
        // The stage is hidden on the FX thread at the end of the test.
        TestFx.call(() -> {
            stage.hide();
            return null;
        });
    }
}
