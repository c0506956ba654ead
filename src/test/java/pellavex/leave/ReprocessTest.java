/*
 * Checks that attendance reprocessing rebuilds a day from its stored swipes and leaves the days
 * outside the chosen range alone. An employee, a terminal and four swipes over two days are
 * written first. The reprocessing screen is then run for the first day only, and the test waits
 * for the done message. Finally both days' records are read back.
 */
package pellavex.leave;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.LanguageLabels;
import app.attendance.SwipeFacade;
import app.attendance.TerminalFacade;
import model.Attendancerecord;
import model.Employee;
import model.Terminal;

class ReprocessTest {

    @BeforeAll
    static void data() throws Exception {
        Daily.setUp();
    }

    @Test
    void reprocessingRebuildsTheDaysFromTheStoredSwipes() throws Exception {
        // the employee code is the device user id its swipes carry
        Employee emp = Daily.employee("7300701", "H7 Reprocess Fay");
        LocalDate day = LocalDate.of(2021, 6, 8);
        Daily.day(emp, day, null, null);
        // the day after the range keeps its one record
        LocalDate next = day.plusDays(1);
        Daily.day(emp, next, "08:05", "17:00");
        Terminal gate = new Terminal();
        gate.setName("H7 Reprocess Gate");
        gate.setLocationid(Daily.location.getId().shortValue());
        gate.setDevicetype((short) 3);
        Daily.save(new TerminalFacade(), gate);
        SwipeFacade swipes = new SwipeFacade();
        // The first argument matches the employee code, so these swipes belong to emp.
        swipes.saveSwipe(7300701, Daily.time(day, "08:10"), gate.getId(), 3);
        swipes.saveSwipe(7300701, Daily.time(day, "17:05"), gate.getId(), 3);
        swipes.saveSwipe(7300701, Daily.time(next, "08:05"), gate.getId(), 3);
        swipes.saveSwipe(7300701, Daily.time(next, "17:00"), gate.getId(), 3);
        swipes.closeEntityManager();

        FXMLLoader page = Daily.show("AttendanceReprocessing.fxml");
        Daily.fx(() -> {
            ((DatePicker) Daily.node(page, "dtFromDate")).setValue(day);
            ((DatePicker) Daily.node(page, "dtToDate")).setValue(day);
            ((Button) Daily.node(page, "btnSearch")).fire();
            return null;
        });
        String done = LanguageLabels.getLabel("DATA_REPROCESSED");
        Daily.await(() -> Daily.lastSaid().contains(done));

        Attendancerecord rec = Daily.stored(emp, day);
        assertEquals(1, (int) rec.getAttstatus());
        assertEquals(Daily.time(day, "08:10"), rec.getEntrytime());
        assertEquals(Daily.time(day, "17:05"), rec.getExittime());
        // The swipe-derived 08:10 entry leaves the late flag at 1.
        assertEquals(1, (int) rec.getLateentry());
        // Querying by employee and date and expecting exactly one row shows that reprocessing
        // added no second record for the following day.
        List<Attendancerecord> after = Daily.rows(Attendancerecord.class, "x.empid = ?1 and x.attdate = ?2", emp.getId(), Daily.date(next));
        assertEquals(1, after.size());
        assertEquals(Daily.time(next, "08:05"), after.get(0).getEntrytime());
        assertEquals(Daily.time(next, "17:00"), after.get(0).getExittime());
    }
}
