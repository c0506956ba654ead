/*
 * Drives the holiday, system parameter and user screens through their loaded FXML views and named
 * buttons, then reads rows back through facades to check what was stored or refused. Dialogs are
 * answered by Consumer<DialogPane> builders (holiday, user, or Dialogs::ok) passed to click with
 * the button id, so one call both presses the button and fills the dialog it opens. Each test
 * builds on its own earlier steps: holiday needs its location and employee type stored before the
 * view loads, and every table check first reruns the year search so the table reflects the latest
 * save or delete.
 */
package pellavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Dialogs.click;
import static testsupport.Dialogs.fill;
import static testsupport.Dialogs.nodes;
import static testsupport.Dialogs.rows;
import static testsupport.Dialogs.select;
import static testsupport.Dialogs.status;
import static testsupport.Dialogs.text;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.PasswordField;

import org.controlsfx.control.CheckListView;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.BaseFacade;
import app.attendance.EmployeeTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.SystemParamsFacade;
import model.Employeetype;
import model.Holiday;
import model.Users;
import testsupport.Dialogs;
import testsupport.TestDb;
import testsupport.TestFx;

/** Holidays, system parameters and users, run through their screens' buttons. */
class SetupHolidaysUsersTest {

    /**
     * Runs once before the class's tests, which all read and write the database afterwards, both
     * through screens and through facades.
     */
    @BeforeAll
    static void database() throws Exception {
        TestDb.connect();
    }

    /**
     * Builds the answer for a holiday dialog: the first text field gets the description and the
     * first two date pickers the range. For location (index 0) and employee type (index 1), a
     * non-null name ticks that index's check box and checks every list item whose text equals it;
     * a null leaves both alone, which the all-locations assertion below relies on.
     */
    @SuppressWarnings("unchecked")
    private static Consumer<DialogPane> holiday(String description, LocalDate from, LocalDate to, String location, String emptype) {
        return fill(p -> {
            text(p, 0).setText(description);
            List<DatePicker> dates = nodes(p, DatePicker.class, false);
            dates.get(0).setValue(from);
            dates.get(1).setValue(to);
            List<CheckBox> specific = nodes(p, CheckBox.class, false);
            // The cast goes through List<?> because nodes returns the raw CheckListView type; this
            // is the unchecked cast the annotation covers.
            List<CheckListView<Object>> lists = (List<CheckListView<Object>>) (List<?>) nodes(p, CheckListView.class, false);
            String[] chosen = {location, emptype};
            for (int i = 0; i < 2; i++) {
                String pick = chosen[i];
                if (pick != null) {
                    specific.get(i).setSelected(true);
                    CheckListView<Object> list = lists.get(i);
                    // Items are matched by display text, so an unknown name checks nothing and
                    // repeated names all get checked.
                    list.getItems().stream().filter(o -> o.toString().equals(pick)).forEach(o -> list.getCheckModel().check(o));
                }
            }
        });
    }

    /**
     * Searches one whole calendar year, 1 January to 31 December; for 2041 that covers every
     * holiday added in the test. The dates are set on the FX thread before the search button is
     * pressed.
     */
    private static void year(FXMLLoader view, int year) throws Exception {
        TestFx.call(() -> {
            Dialogs.<DatePicker>node(view, "todate").setValue(LocalDate.of(year, 12, 31));
            Dialogs.<DatePicker>node(view, "fromdate").setValue(LocalDate.of(year, 1, 1));
            return null;
        });
        click(view, "btnsearch");
    }

    @Test
    void holidays() throws Exception {
        // Both rows are stored before Holiday.fxml loads, so its check lists can offer them by
        // name.
        SetupData.location("HU Port");
        SetupData.persist(new EmployeeTypeFacade(), new Employeetype("HU Crew", "HUC", false, 0.0));
        FXMLLoader view = TestFx.load("Holiday.fxml");
        click(view, "add", holiday("HU Founding", LocalDate.of(2041, 3, 2), LocalDate.of(2041, 3, 3), "HU Port", "HU Crew"));
        click(view, "add", holiday("HU New Year", LocalDate.of(2041, 1, 1), LocalDate.of(2041, 1, 1), null, null));
        // Overlaps 1 January, already taken by HU New Year, so the save is refused with the
        // duplicate-holiday status.
        click(view, "add", holiday("HU Clash", LocalDate.of(2041, 1, 1), LocalDate.of(2041, 1, 2), null, null));
        assertEquals(LanguageLabels.getLabel("DUPLICATE_HOLIDAY_ERROR"), status(view));
        // An end date before the start (9 May to 8 May) is refused with the start-date error.
        click(view, "add", holiday("HU Backwards", LocalDate.of(2041, 5, 9), LocalDate.of(2041, 5, 8), null, null));
        assertEquals(LanguageLabels.getLabel("HOLIDAY_START_DATE_ERROR"), status(view));

        // Only the two accepted holidays come back; sorting the descriptions makes the check
        // independent of table order.
        year(view, 2041);
        List<Holiday> shown = rows(view, "holidayTable");
        assertEquals(List.of("HU Founding", "HU New Year"), shown.stream().map(Holiday::getDescription).sorted().toList());
        Holiday founding = shown.stream().filter(h -> h.getDescription().equals("HU Founding")).findFirst().orElseThrow();
        // A holiday with specific choices shows their names; one saved with none shows the
        // all-locations label instead.
        assertEquals("HU Port", founding.getLocationsstr());
        assertEquals("HU Crew", founding.getEmptypestr());
        assertEquals(LanguageLabels.getLabel("ALL_LOCATIONS"), shown.stream().filter(h -> h.getDescription().equals("HU New Year")).findFirst().orElseThrow().getLocationsstr());

        // Renaming through edit keeps the 2041 dates: the new name shows under 2041 and nothing
        // shows under 2040.
        select(view, "holidayTable", (Holiday h) -> h.getDescription().equals("HU Founding"));
        click(view, "edit", fill(p -> text(p, 0).setText("HU Founders Day")));
        year(view, 2041);
        assertTrue(Dialogs.<Holiday>rows(view, "holidayTable").stream().anyMatch(h -> h.getDescription().equals("HU Founders Day")));
        year(view, 2040);
        assertTrue(rows(view, "holidayTable").isEmpty());

        // The table is reloaded for 2041 before selecting, because the last search showed 2040 and
        // held no rows.
        year(view, 2041);
        select(view, "holidayTable", (Holiday h) -> h.getDescription().equals("HU New Year"));
        click(view, "del", Dialogs::ok);
        year(view, 2041);
        // Only the renamed holiday remains, which also shows that the refused adds stored nothing.
        assertEquals(List.of("HU Founders Day"), Dialogs.<Holiday>rows(view, "holidayTable").stream().map(Holiday::getDescription).toList());
    }

    @Test
    void systemParameters() throws Exception {
        FXMLLoader view = TestFx.load("Systemparams.fxml");
        SystemParametersController page = view.getController();
        // The stored cutoff before the change is kept so the refused save can be shown to leave it
        // untouched.
        String cutoff = page.nightShiftCutoffField.getText();
        TestFx.call(() -> {
            page.nightShiftCutoffField.setText("25:00");
            return null;
        });
        click(view, "edit", Dialogs::ok); // refused: not a time
        // Parameters are read back from the row with id 1.
        assertEquals(cutoff, new SystemParamsFacade().find(1).getNightshiftcutoff());
        TestFx.call(() -> {
            // Every combo box on the page is offered the 45-minute label; only a box containing
            // that item takes it as its value, so the overtime rounding box is set without its id.
            page.nightShiftCutoffField.setText("04:30");
            page.minOtMinsField.setText("45");
            ((Parent) view.getRoot()).lookupAll(".combo-box").stream().map(c -> (ComboBox<Object>) c).forEach(box -> box.getItems().stream()
                    .filter(i -> i.toString().equals(LanguageLabels.getLabel("45_MINS"))).forEach(box::setValue)); // overtime rounded to 45 minutes
            return null;
        });
        click(view, "edit", Dialogs::ok); // saved
        // The rounding is stored as minutes, 45 for the label picked above.
        assertEquals(45, new SystemParamsFacade().find(1).getOtroundedto().intValue());
        // A new controller from a fresh load shows the saved cutoff and minimum overtime.
        SystemParametersController again = TestFx.load("Systemparams.fxml").getController();
        assertEquals("04:30", again.nightShiftCutoffField.getText());
        assertEquals("45", again.minOtMinsField.getText());
    }

    /**
     * Builds the answer for a user dialog: a null name leaves the username field alone (as the
     * edits below do), the password goes into the first password field, then every check box is
     * cleared and the given indexes ticked. Ticking indexes 0 and 2 stores privileges 101000000.
     */
    private static Consumer<DialogPane> user(String name, String password, int... privileges) {
        return fill(p -> {
            if (name != null) {
                text(p, 0).setText(name);
            }
            nodes(p, PasswordField.class, false).get(0).setText(password);
            List<CheckBox> boxes = nodes(p, CheckBox.class, false);
            boxes.forEach(b -> b.setSelected(false));
            for (int i : privileges) {
                boxes.get(i).setSelected(true);
            }
        });
    }

    /**
     * Finds a user by the named query Users.findByUsername and returns the first match, or null
     * when there is none.
     */
    private static Users stored(String name) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", name);
        List<Users> found = new BaseFacade<>(Users.class).queryList("Users.findByUsername", params);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    void users() throws Exception {
        FXMLLoader view = TestFx.load("Users.fxml");
        click(view, "add", user("hu-clerk", "first", 0, 2));
        click(view, "add", user("hu-manager", "boss", 0, 1, 2, 3, 4, 5, 6, 7, 8));
        // The nine check boxes become nine characters, 1 where ticked: indexes 0 and 2 give
        // 101000000.
        assertEquals("101000000", stored("hu-clerk").getPrivileges());
        // Passwords are stored as the SHA-1 hex of the typed text.
        assertEquals(AppUtils.sha1Hex("first"), stored("hu-clerk").getPassword());
        // Adding an existing username is refused with the duplicate-user status, and the stored
        // privileges stay 101000000.
        click(view, "add", user("hu-clerk", "other", 1));
        assertEquals(LanguageLabels.getLabel("DUP_USER_ERROR"), status(view));
        assertEquals("101000000", stored("hu-clerk").getPrivileges());

        select(view, "usersTable", (Users u) -> u.getUsername().equals("hu-clerk"));
        // Edit replaces the privileges wholesale: ticking only 6 and 8 gives 000000101, and the
        // new password's hash replaces the old one.
        click(view, "edit", user(null, "second", 6, 8));
        assertEquals(AppUtils.sha1Hex("second"), stored("hu-clerk").getPassword());
        assertEquals("000000101", stored("hu-clerk").getPrivileges());
        select(view, "usersTable", (Users u) -> u.getUsername().equals("hu-clerk"));
        click(view, "edit", user(null, "", 0)); // a blank password keeps the old one
        assertEquals(AppUtils.sha1Hex("second"), stored("hu-clerk").getPassword());
        assertEquals("100000000", stored("hu-clerk").getPrivileges());

        // Deleting removes the row, so the lookup returns null.
        select(view, "usersTable", (Users u) -> u.getUsername().equals("hu-clerk"));
        click(view, "del", Dialogs::ok);
        assertEquals(null, stored("hu-clerk"));
        // The admin account stays stored even when its delete confirmation is accepted.
        select(view, "usersTable", (Users u) -> u.getUsername().equals("admin"));
        click(view, "del", Dialogs::ok); // refused
        assertTrue(stored("admin") != null);
    }
}
