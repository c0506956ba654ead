/*
 * Loads every setup FXML view and checks that it gets the expected controller class in this
 * package and an AnchorPane root. Then presses each button of the setup menu and checks that its
 * right-hand pane holds exactly one page, recognised by a node id known to be on that page.
 */
package pellavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import testsupport.Dialogs;
import testsupport.TestDb;
import testsupport.TestFx;

/** Every setup view loads with its real controller, and the setup menu opens each page. */
class SetupViewsTest {

    /**
     * Runs once before the parameterized cases, which load views against the connected database.
     */
    @BeforeAll
    static void database() throws Exception {
        TestDb.connect();
    }

    @ParameterizedTest
    @CsvSource({"Setup.fxml, SetupMenuController", "Departments.fxml, DepartmentController", "Locations.fxml, LocationController",
        "Employeetype.fxml, EmployeeTypeController", "Leavetype.fxml, LeaveTypeController", "Shifts.fxml, ShiftController",
        "ShiftsWizard.fxml, ShiftController", "Crews.fxml, CrewController", "Systemparams.fxml, SystemParametersController",
        "Holiday.fxml, HolidayController", "Users.fxml, UsersController", "SetupWizard.fxml, WizardController"})
    void loads(String view, String controller) throws Exception {
        FXMLLoader loader = TestFx.load(view);
        // Full class names are compared, so a view wired to a same-named controller in another
        // package fails.
        assertEquals("pellavex." + controller, loader.getController().getClass().getName());
        assertTrue(loader.getRoot() instanceof AnchorPane);
    }

    @ParameterizedTest
    @CsvSource({"deptbutton, departmentTable", "locbutton, locationTable", "leavetypebutton, leavetypeTable",
        "emptypebutton, employeetypeTable", "shiftbutton, shiftTable", "crewbutton, crewTable",
        "sysparamsbutton, SystmparametersPane", "usersbutton, usersTable"})
    void menuOpensPage(String button, String pageNode) throws Exception {
        FXMLLoader menu = TestFx.load("Setup.fxml");
        Dialogs.click(menu, button);
        AnchorPane right = Dialogs.node(menu, "rightpane");
        // After one press the pane holds just the opened page.
        assertEquals(1, right.getChildren().size());
        // The id is looked up from the opened page's root, so a node found elsewhere in the menu
        // doesn't count.
        assertNotNull(((Parent) right.getChildren().get(0)).lookup("#" + pageNode));
    }
}
