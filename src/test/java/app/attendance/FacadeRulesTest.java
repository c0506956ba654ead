/*
 * Checks rules the facades enforce, on a DataFixture whose weekly off is Sunday. saveLeaveType
 * refuses duplicate names, lookups take short ids, a failed batch update is rolled back, and a
 * date's shift status follows from holidays, weekly offs and the crew. Each test makes its own
 * rows, named with the "H2 rules" tag.
 */
package app.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sats.JDate;

import model.Employee;
import model.Holiday;
import model.Leavetype;
import testsupport.TestDb;

/** The rules the data-layer jobs rest on. */
class FacadeRulesTest {

    private static DataFixture fixture;

    @BeforeAll
    static void connect() throws Exception {
        TestDb.connect();
        fixture = new DataFixture("H2 rules", Calendar.SUNDAY);
    }

    @Test
    void duplicateNamesAreRefusedOnCreateAndOnEditButARowIsNoDuplicateOfItself() {
        // Two distinct leave types are stored first, so that a later rename can collide with one
        // of them.
        LeaveTypeFacade facade = new LeaveTypeFacade();
        Leavetype sick = new Leavetype("H2 rules sick", "SIC", true);
        Leavetype casual = new Leavetype("H2 rules casual", "CAS", true);
        assertTrue(facade.saveLeaveType(sick, new StringBuffer()));
        assertTrue(facade.saveLeaveType(casual, new StringBuffer()));

        StringBuffer msg = new StringBuffer();
        // The same name with a different short name is still refused, and the message is the
        // DUP_LEAVETYPE_ERROR label.
        assertFalse(facade.saveLeaveType(new Leavetype("H2 rules sick", "SI2", false), msg));
        assertEquals(LanguageLabels.getLabel("DUP_LEAVETYPE_ERROR"), msg.toString());
        sick.setShortname("SCK");
        // Saving sick again with only a new short name succeeds, because the name check does not
        // count the row being edited.
        assertTrue(facade.saveLeaveType(sick, new StringBuffer()));
        sick.setName("H2 rules casual");
        // Renaming it to casual's name is refused on an edit as well.
        assertFalse(facade.saveLeaveType(sick, new StringBuffer()));
    }

    @Test
    void findTakesAShortId() {
        // The int id narrowed to short must still find the row.
        short id = fixture.shift.getId().shortValue();
        assertEquals("H2 rules shift", new ShiftFacade().find(id).getName());
        assertEquals("H2 rules crew", new CrewDao().findById(Short.valueOf((short) fixture.crew.getId().intValue())).getName());
    }

    @Test
    void aFailedCommitRollsBackAndReportsFailure() {
        Employee first = fixture.employee(940001);
        Employee second = fixture.employee(940002);
        first.setName("H2 rules renamed");
        // A 300-character name makes the second row fail when the batch is committed.
        second.setName("x".repeat(300)); // longer than the column
        EmployeeFacade facade = new EmployeeFacade();
        StringBuffer msg = new StringBuffer();

        // One call holds both the valid rename of first and the failing second row.
        assertFalse(facade.updateCrewAllocations(List.of(first, second), msg));

        assertTrue(msg.toString().contains("Error while updating allocations"));
        // Neither a fresh facade nor the one whose commit failed sees the rename, so the whole
        // batch was rolled back.
        assertEquals("H2 rules employee 940001", new EmployeeFacade().find(first.getId()).getName());
        assertEquals("H2 rules employee 940001", facade.find(first.getId()).getName());
    }

    @Test
    void attendanceStatusIsHolidayOnAHolidayAndOffOnTheWeeklyOff() throws Exception {
        Employee emp = fixture.employee(940003);
        Holiday holiday = new Holiday("H2 rules holiday", new JDate("2025-02-11"), new JDate("2025-02-11"), true, false);
        StringBuffer msg = new StringBuffer();
        assertTrue(new HolidayFacade().saveHoliday(holiday, List.of(fixture.location), new ArrayList<>(), msg), msg.toString());
        // The same holiday object is edited to 12 February. The checks below show 12 February as
        // the holiday and 11 February back to a working day.
        holiday.setHolidaydate(new JDate("2025-02-12"));
        holiday.setHolidaytodate(new JDate("2025-02-12"));
        assertTrue(new HolidayFacade().saveHoliday(holiday, List.of(fixture.location), new ArrayList<>(), msg), msg.toString());

        ShiftAllocationFacade facade = new ShiftAllocationFacade();
        int shiftid = fixture.shift.getId();
        // As these assertions read it, -2 is a holiday, -1 the weekly off, and a working day gets
        // the shift id.
        assertEquals(-2, facade.attendanceStatus(fixture.shift, new JDate("2025-02-12"), emp, null)); // the edited holiday
        assertEquals(shiftid, facade.attendanceStatus(fixture.shift, new JDate("2025-02-11"), emp, null)); // a Tuesday
        assertEquals(-1, facade.attendanceStatus(fixture.shift, new JDate("2025-02-16"), emp, null)); // a Sunday
        // attendanceStatusForDate reaches the shift through the employee's crew; 17 February 2025
        // is a Monday.
        assertEquals(shiftid, facade.attendanceStatusForDate(new JDate("2025-02-17"), emp, null)); // the crew's shift
    }
}
