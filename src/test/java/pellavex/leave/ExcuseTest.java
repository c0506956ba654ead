/*
 * Checks that an excuse saved on the excuse entry screen clears a day's late mark. One late day is
 * set up through Daily, and the form is filled and saved on the FX thread. The stored attendance
 * record and the excuse row are then read back.
 */
package pellavex.leave;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.LanguageLabels;
import model.Attendancerecord;
import model.Employee;
import model.Excuseentry;
import model.NameValueParam;

class ExcuseTest {

    @BeforeAll
    static void data() throws Exception {
        Daily.setUp();
    }

    @Test
    void excusedLateMinutesClearTheLateMarkAndRecomputeThePenalty() throws Exception {
        Employee emp = Daily.employee("H7X01", "H7 Excuse Carla");
        LocalDate day = LocalDate.of(2021, 3, 2);
        Daily.day(emp, day, "08:20", "17:00");
        // Before the excuse, the 08:20 arrival leaves a penalty of 0.5, so the 0 asserted
        // afterwards shows that the save recomputed it.
        assertEquals(0.5f, Daily.stored(emp, day).getPenalty());

        FXMLLoader page = Daily.show("ExcuseEntry.fxml");
        Object form = page.getController();
        Daily.fx(() -> {
            ((TextField) Daily.field(form, "employeeNameField")).setText(emp.getName() + " [" + emp.getCode() + "]");
            ComboBox<NameValueParam> type = Daily.field(form, "excuseTypeCombo");
            // Picks the item whose value is "1". If no item matches, forEach sets nothing and the
            // combo stays empty.
            type.getItems().stream().filter(t -> t.getValue().equals("1")).forEach(type::setValue); // arriving late
            ((DatePicker) Daily.field(form, "fromDatePicker")).setValue(day);
            ((TextField) Daily.field(form, "excuseMinsField")).setText("30");
            ((Button) Daily.node(page, "edit")).fire();
            return null;
        });

        // The actual message is passed as the failure text, so a wrong dialog shows what was said.
        assertTrue(Daily.lastSaid().contains(LanguageLabels.getLabel("EXCUSE_ENTRY_SUCCESS")), Daily.lastSaid());
        Attendancerecord rec = Daily.stored(emp, day);
        // 2 is the late-flag value the report fixture also gives its excused-late day, so the mark
        // is changed and not removed.
        assertEquals(2, (int) rec.getLateentry());
        assertEquals(0f, rec.getPenalty());
        assertEquals(30, Daily.rows(Excuseentry.class, "x.employeeid = ?1", emp.getId()).get(0).getExcusemins());
    }
}
