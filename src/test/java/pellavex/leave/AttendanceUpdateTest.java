/*
 * Drives the manual attendance update and the late/early authorization screens the way a user
 * would, then checks the stored attendance rows. Each test seeds one employee's day through Daily,
 * shows a screen, searches for that day with search, and fires the screen's edit button. Any
 * dialog the edit opens is answered from the Daily.answers queue, one queued answer per dialog in
 * the order they were added. The manual test uses times to fill the edit dialog.
 */
package pellavex.leave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.LanguageLabels;
import model.Attendancerecord;
import model.Employee;
import model.Lcegauthorization;
import model.Location;
import pellavex.TimeInputField;

class AttendanceUpdateTest {

    @BeforeAll
    static void data() throws Exception {
        // Runs once for the class, before any test builds its employees or screens.
        Daily.setUp();
    }

    /** Searches the screen for the employee's days from..to and waits for the result table. */
    private static TableView<Attendancerecord> search(FXMLLoader page, Employee emp, LocalDate from, LocalDate to) throws Exception {
        Button search = Daily.node(page, "btnSearch");
        // All control changes and the search click run inside Daily.fx together, so the filters
        // are set before the search fires.
        Daily.fx(() -> {
            ((DatePicker) Daily.node(page, "dtFromDate")).setValue(from);
            if (to != null) {
                ((DatePicker) Daily.node(page, "dtToDate")).setValue(to);
            }
            ComboBox<Location> locations = Daily.node(page, "comboLocation");
            // Only a location with the same id as Daily.location is selected; if none matches, the
            // combo keeps its current value.
            locations.getItems().stream().filter(l -> l.getId().equals(Daily.location.getId())).forEach(locations::setValue);
            ((TextField) Daily.node(page, "txtEmpName")).setText(emp.getName());
            search.fire();
            return null;
        });
        // A re-enabled search button is taken as the sign that the search has finished and the
        // table is filled.
        Daily.await(() -> !search.isDisabled());
        return Daily.field(page.getController(), "attendanceTable");
    }

    /** Fills the edit dialog: new entry and exit times ("HH:mm") of the same day, and the reason. */
    private static boolean times(DialogPane dialog, String entry, String exit) {
        // Walks the dialog content breadth first and gathers every node it reaches.
        List<Node> nodes = new ArrayList<>();
        List<Node> todo = new ArrayList<>(List.of(dialog.getContent()));
        while (!todo.isEmpty()) {
            Node node = todo.remove(0);
            nodes.add(node);
            // The walk does not go inside a TimeInputField, so its own hour and minute text fields
            // are never gathered and the reason filter below cannot overwrite them.
            if (node instanceof Parent && !(node instanceof TimeInputField)) {
                todo.addAll(((Parent) node).getChildrenUnmodifiable());
            }
        }
        List<TimeInputField> boxes = new ArrayList<>();
        nodes.stream().filter(n -> n instanceof TimeInputField).forEach(n -> boxes.add((TimeInputField) n));
        String[] values = {entry, exit};
        // The first two TimeInputFields in walk order get the entry and exit times; "09:00" gives
        // hours "09" from the first two characters and minutes "00" from index 3 on.
        for (int i = 0; i < 2; i++) {
            boxes.get(i).getHoursField().setText(values[i].substring(0, 2));
            boxes.get(i).getMinsField().setText(values[i].substring(3));
        }
        // Only nodes whose class is exactly TextField get the reason; subclasses are skipped.
        nodes.stream().filter(n -> n.getClass() == TextField.class).forEach(n -> ((TextField) n).setText("Card forgotten"));
        return true;
    }

    @Test
    void manualUpdateChangesTheDayAndRefusesAnExitBeforeTheEntry() throws Exception {
        Employee emp = Daily.employee("H7M01", "H7 Manual Dana");
        LocalDate day = LocalDate.of(2021, 4, 6);
        Daily.day(emp, day, "08:30", "12:00");
        FXMLLoader page = Daily.show("ManualAttendanceUpdate.fxml");
        TableView<Attendancerecord> table = search(page, emp, day, day);
        Button edit = Daily.node(page, "edit");

        // An entry of 09:00 with an exit of 08:00 is queued first, followed by a true answer and
        // then a false answer for the dialogs that come after it.
        Daily.answers.add(dialog -> times(dialog, "09:00", "08:00"));
        Daily.answers.add(error -> true);
        Daily.answers.add(again -> false);
        Daily.fx(() -> {
            table.getSelectionModel().select(0);
            edit.fire();
            return null;
        });
        assertTrue(String.join("\n", Daily.said).contains(LanguageLabels.getLabel("ENTRY_TIME_INPUT_ERROR")));
        // After the refused edit, the stored entry time is still the seeded 08:30.
        assertEquals(Daily.time(day, "08:30"), Daily.stored(emp, day).getEntrytime());

        Daily.answers.add(dialog -> times(dialog, "08:00", "17:00"));
        Daily.fx(() -> {
            table.getSelectionModel().select(0);
            edit.fire();
            return null;
        });
        Daily.await(() -> !((Button) Daily.node(page, "btnSearch")).isDisabled());
        Attendancerecord rec = Daily.stored(emp, day);
        assertEquals(Daily.time(day, "08:00"), rec.getEntrytime());
        assertEquals(Daily.time(day, "17:00"), rec.getExittime());
        assertEquals(1, (int) rec.getManualentry());
        assertEquals(0, (int) rec.getLateentry());
        // A 08:00 entry and a 17:00 exit give a work span of 9 hours.
        assertEquals(9f, rec.getWorkspan());
    }

    @Test
    void authorizingALateDayMarksItAuthorized() throws Exception {
        Employee emp = Daily.employee("H7A01", "H7 Authorize Emil");
        LocalDate day = LocalDate.of(2021, 5, 4);
        Daily.day(emp, day, "08:25", "17:00");
        FXMLLoader page = Daily.show("LateEarlyAuthorization.fxml");
        Daily.fx(() -> {
            ((Button) Daily.node(page, "edit")).fire(); // before any search
            return null;
        });
        assertTrue(Daily.lastSaid().contains(LanguageLabels.getLabel("SELECT_ONE_RECORD")), Daily.lastSaid());
        // A null end date leaves the to-date picker unchanged.
        TableView<Attendancerecord> table = search(page, emp, day, null);
        assertEquals(1, table.getItems().size());

        Daily.answers.add(dialog -> {
            ((TextField) dialog.getContent().lookup(".text-field")).setText("Train delayed");
            return true;
        });
        Daily.fx(() -> {
            // The row's authorize flag is set before edit fires, so the edit acts on a checked
            // row.
            table.getItems().get(0).setAuthorize(true);
            ((Button) Daily.node(page, "edit")).fire();
            return null;
        });
        assertTrue(Daily.lastSaid().contains(LanguageLabels.getLabel("DATE_UPDATE_SUCCESS")), Daily.lastSaid());
        Daily.await(() -> !((Button) Daily.node(page, "btnSearch")).isDisabled());
        Attendancerecord rec = Daily.stored(emp, day);
        // Once the authorization is saved, the late entry flag is expected to be 2 and the penalty
        // 0.
        assertEquals(2, (int) rec.getLateentry());
        assertEquals(0f, rec.getPenalty());
        Lcegauthorization auth = Daily.rows(Lcegauthorization.class, "x.empid = ?1", emp.getId()).get(0);
        assertEquals(1, (int) auth.getLcegflag());
        assertEquals("Train delayed", auth.getLcegreason());
    }
}
