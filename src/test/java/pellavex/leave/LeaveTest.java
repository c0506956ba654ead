/*
 * Exercises the leave entry and leave cancellation screens against a shared database prepared by
 * Daily.setUp. enterLeave fills the entry form the way a user would and presses edit. One test
 * turns absent days into leave and then checks that an overlapping request is refused whole. The
 * other test finds the leave on the cancellation screen, clicks its row, cancels it and checks
 * that its days return.
 */
package pellavex.leave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.LanguageLabels;
import model.Employee;
import model.Leaveapplication;
import model.Leavetype;

class LeaveTest {

    private static final LocalDate MON = LocalDate.of(2021, 2, 1);

    @BeforeAll
    static void data() throws Exception {
        Daily.setUp();
    }

    /** Fills the leave entry form as a user does and presses Save. */
    private static void enterLeave(Employee emp, LocalDate from, LocalDate to) throws Exception {
        FXMLLoader page = Daily.show("LeaveEntry.fxml");
        Object form = page.getController();
        Daily.fx(() -> {
            ((TextField) Daily.field(form, "employeeField")).setText(emp.getName() + " [" + emp.getCode() + "]");
            ComboBox<Leavetype> types = Daily.field(form, "leaveTypeCombo");
            // Selects the combo item whose id equals Daily.leaveType's id. With no match the leave
            // type is left unset.
            types.getItems().stream().filter(t -> t.getId().equals(Daily.leaveType.getId())).forEach(types::setValue);
            ((DatePicker) Daily.field(form, "fromDatePicker")).setValue(from);
            ((DatePicker) Daily.field(form, "toDatePicker")).setValue(to);
            ((TextField) Daily.field(form, "reasonField")).setText("Family visit");
            ((Button) Daily.node(page, "edit")).fire();
            return null;
        });
    }

    @Test
    void leaveForDateRangeTurnsAbsentDaysIntoLeaveAndRefusesAnOverlap() throws Exception {
        Employee emp = Daily.employee("H7L01", "H7 Leave Alma");
        for (int i = 0; i < 3; i++) {
            // Days given null entry and exit times are stored with status 2, as the assertion on
            // the third day, which lies outside the leave, confirms.
            Daily.day(emp, MON.plusDays(i), null, null);
        }

        enterLeave(emp, MON, MON.plusDays(1));
        assertTrue(Daily.lastSaid().contains(LanguageLabels.getLabel("LEAVE_APPLICATION_SUCCESS")), Daily.lastSaid());
        // Status 6 marks a day covered by the approved leave.
        assertEquals(6, (int) Daily.stored(emp, MON).getAttstatus());
        assertEquals(6, (int) Daily.stored(emp, MON.plusDays(1)).getAttstatus());
        assertEquals(2, (int) Daily.stored(emp, MON.plusDays(2)).getAttstatus());

        // This range overlaps the first one on MON+1. It must be refused entirely: MON+2 keeps
        // status 2 and only one application row remains.
        enterLeave(emp, MON.plusDays(1), MON.plusDays(2));
        assertTrue(Daily.lastSaid().contains(LanguageLabels.getLabel("DUP_LEAVE_ERROR")), Daily.lastSaid());
        assertEquals(2, (int) Daily.stored(emp, MON.plusDays(2)).getAttstatus());
        assertEquals(1, Daily.rows(Leaveapplication.class, "x.employeeid = ?1", emp.getId()).size());
    }

    @Test
    void cancellingALeaveReturnsItsDays() throws Exception {
        Employee emp = Daily.employee("H7L02", "H7 Leave Bruno");
        Daily.day(emp, MON, null, null);
        Daily.day(emp, MON.plusDays(1), null, null);
        enterLeave(emp, MON, MON.plusDays(1));
        assertEquals(6, (int) Daily.stored(emp, MON).getAttstatus());

        FXMLLoader page = Daily.show("LeaveCancellation.fxml");
        Object screen = page.getController();
        Button search = Daily.node(page, "btnSearch");
        Daily.fx(() -> {
            ((DatePicker) Daily.node(page, "dtFromDate")).setValue(MON);
            ((DatePicker) Daily.node(page, "dtToDate")).setValue(MON.plusDays(6));
            ((TextField) Daily.node(page, "txtEmpName")).setText(emp.getName() + " [" + emp.getCode() + "]");
            search.fire();
            return null;
        });
        // The table is read only after the search button is enabled again. Until then the results
        // may not be in leaveTable.
        Daily.await(() -> !search.isDisabled());
        Daily.fx(() -> {
            TableView<Leaveapplication> table = Daily.field(screen, "leaveTable");
            assertEquals(1, table.getItems().size());
            table.getSelectionModel().select(0);
            // applyCss and layout make the table create its row cells, so lookupAll can find the
            // cell showing index 0.
            table.applyCss();
            table.layout();
            // Fires a synthesized single primary-button click on that row, in addition to
            // selecting it in the model, as the screen sees a user's click.
            table.lookupAll(".table-row-cell").stream().map(n -> (TableRow<?>) n).filter(r -> r.getIndex() == 0)
                    .forEach(r -> r.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                            false, false, false, false, true, false, false, true, false, false, null)));
            ((Button) Daily.node(page, "edit")).fire();
            return null;
        });
        assertTrue(Daily.lastSaid().contains(LanguageLabels.getLabel("LEAVE_CANCEL_SUCCESS")), Daily.lastSaid());
        List<Leaveapplication> leaves = Daily.rows(Leaveapplication.class, "x.employeeid = ?1", emp.getId());
        // The cancelled application carries status 6, and both of its days go back to the absent
        // status 2.
        assertEquals(6, (int) leaves.get(0).getStatus());
        assertEquals(2, (int) Daily.stored(emp, MON).getAttstatus());
        assertEquals(2, (int) Daily.stored(emp, MON.plusDays(1)).getAttstatus());
        // Waits for the button again so that the test does not end while the screen still has it
        // disabled.
        Daily.await(() -> !search.isDisabled());
    }
}
