/*
 * Runs the data layer's jobs against the test database: swipes stored through SwipeFacade and
 * turned into attendance records, the end-of-day job filling in each day, manual corrections,
 * leave applications and cancellations, and the summary report's counts. One DataFixture and one
 * Terminal are built in connect and shared by every test, and the fixture's weekly off falls on
 * the weekday three days before today. Tests on fixed past days pick their dates through march,
 * while those that run the end-of-day job work at offsets from TODAY. Each test uses its own
 * employee number, so their swipes and records stay apart.
 */
package app.attendance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sats.JDate;

import model.Attendancerecord;
import model.Attendancesummary;
import model.Constants;
import model.Employee;
import model.Holiday;
import model.Leaveapplication;
import model.Leavetype;
import model.Manualattendance;
import model.Shift;
import model.Swipe;
import model.Systemparams;
import model.TaskWithProgress;
import model.Terminal;
import pellavex.EodService;
import testsupport.TestDb;
import testsupport.TestFx;

/** The jobs of the data layer, through the facades as the screens and the login call them. */
class AttendanceJobsTest {

    /**
     * Taken once when the class loads and cut to its date part. The end-of-day tests place the
     * holiday, the leaves and the expected records at offsets from it, so they land on the days
     * the job has just processed, whatever the run date.
     */
    private static final JDate TODAY = new JDate().getDateComponent();
    /**
     * Shared by every test; each test still takes its own employee from it through employee with a
     * distinct number.
     */
    private static DataFixture fixture;
    private static Terminal terminal;

    @BeforeAll
    static void connect() throws Exception {
        // The database must be connected before the fixture and the terminal below are stored.
        TestDb.connect();
        // the shift is off on the weekday of three days ago
        fixture = new DataFixture("H2 jobs", TODAY.add(-3).get(Calendar.DAY_OF_WEEK));
        // Every stored swipe names this terminal's id and device type, and processSwipes looks the
        // terminal up again to read its device type, so it must be saved before any test runs.
        terminal = new Terminal();
        terminal.setName("H2 jobs terminal");
        terminal.setTermtypeid((short) 1);
        terminal.setDevicetype((short) 3);
        terminal.setLocationid(fixture.location.getId().shortValue());
        terminal.setDeviceipaddress("127.0.0.1");
        assertTrue(new TerminalFacade().save(terminal, new StringBuffer()));
    }

    /** The n-th day after the fixture's weekly off in the week of 2 March 2025 (n from 1 to 3: a working day; 0: the off day). */
    private static String march(int n) throws Exception {
        // 2 March 2025 is a Sunday, so adding the off weekday minus Calendar.SUNDAY reaches the
        // off day of that week, and n more days reach the working days after it. For example, with
        // the off day on a Wednesday (4), march(0) is 2025-03-05 and march(1) is 2025-03-06; even
        // a Saturday off (7) with n = 3 gives 2025-03-11, so every result stays in payroll month
        // 202503.
        return new JDate("2025-03-02").add(TODAY.add(-3).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + n).getDateComponentAsString();
    }

    /**
     * A new facade is used for each lookup and its entity manager closed afterwards. The result is
     * null when the employee has no record for that day, which the rotating-shift test checks.
     */
    private static Attendancerecord record(Employee emp, Date attdate) {
        AttendanceRecordFacade facade = new AttendanceRecordFacade();
        Attendancerecord rec = facade.findByEmployeeAndDate(emp, attdate);
        facade.closeEntityManager();
        return rec;
    }

    /**
     * Seeds a record with status 2, the status the end-of-day test expects for a working day
     * without swipes, on the fixture's shift and in the payroll month the system parameters give
     * for that date. Manual attendance and leave then have a stored record to change.
     */
    private static Attendancerecord storeAbsentRecord(Employee emp, JDate attdate) {
        Attendancerecord rec = new Attendancerecord();
        rec.setEmpid(emp.getId());
        rec.setAttdate(attdate);
        rec.setAttstatus((short) 2);
        rec.setAllocatedshift(fixture.shift.getId().shortValue());
        rec.setPayrollmonth(new SystemParamsFacade().find(1).getPayrollmonthfordate(attdate));
        new AttendanceRecordFacade().create(rec);
        return rec;
    }

    /**
     * The short code is the first three characters of the name, so a name needs at least three
     * characters; each caller passes its own name.
     */
    private static Leavetype paidLeaveType(String name) {
        Leavetype leavetype = new Leavetype(name, name.substring(0, 3), true);
        assertTrue(new LeaveTypeFacade().saveLeaveType(leavetype, new StringBuffer()));
        return leavetype;
    }

    /**
     * Builds an unsaved one-day application with status 2, the value under which the end-of-day
     * test expects the day to be marked as leave. Callers move todate for a longer span or set
     * another status before cancelling.
     */
    private static Leaveapplication leave(Employee emp, Leavetype leavetype, JDate day) {
        Leaveapplication app = new Leaveapplication();
        app.setEmployeeid(emp.getId());
        app.setLeavetypeid(leavetype.getId().shortValue());
        app.setFromdate(day);
        app.setTodate(day);
        app.setAppliedon(new Date());
        app.setStatus((short) 2);
        app.setHalfday((short) 0);
        return app;
    }

    /** Processes the unprocessed swipes of that card as the Devices screen's "process logs" does; returns how many. */
    private static int processSwipes(int cardid) {
        // The swipe and terminal facades take over the attendance facade's entity manager, so
        // lookups, processing and swipe saves below all work through one entity manager.
        AttendanceRecordFacade attendanceFacade = new AttendanceRecordFacade();
        SwipeFacade swipeFacade = new SwipeFacade();
        TerminalFacade terminalFacade = new TerminalFacade();
        swipeFacade.setEntityManager(attendanceFacade.getEntityManager());
        terminalFacade.setEntityManager(attendanceFacade.getEntityManager());
        Systemparams params = new SystemParamsFacade().find(1);
        List<Shift> allshifts = new ShiftFacade().findAll();
        // The same map is passed to every processSwipe call of this run, while the four other maps
        // are new for each swipe; in the present-record test the entry and exit swipes end up on
        // one record.
        Map<String, Attendancerecord> existing = new HashMap<>();
        int mine = 0;
        for (Swipe swipe : swipeFacade.findUnprocessed()) {
            // Swipes of other cards are skipped and stay unprocessed, so tests sharing the
            // database do not use up each other's swipes, and the count covers this card only.
            if (swipe.getCardid() != cardid) {
                continue;
            }
            mine++;
            Employee swiper = swipeFacade.resolveEmployee(swipe, params);
            // The device type comes from the swipe's own terminal; if findById found nothing,
            // reading its device type would throw a NullPointerException.
            attendanceFacade.processSwipe(swipe, terminalFacade.findById(swipe.getTerminalid()).getDevicetype(), swiper, params,
                    swipeFacade, allshifts, existing, new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
            // The swipe is saved in its own transaction after processing, storing the processing
            // status it was left with; that status decides whether findUnprocessed still returns
            // it, as the rotating-shift test shows.
            swipeFacade.beginTransaction();
            swipeFacade.save(swipe);
            swipeFacade.commitTransaction();
        }
        return mine;
    }

    /** Runs the end-of-day job, as the login does, for the days after the given last end-of-day date. */
    private static void runEodAfter(JDate lasteoddate) throws Exception {
        SystemParamsFacade paramsFacade = new SystemParamsFacade();
        Systemparams params = paramsFacade.find(1);
        // The job handles each day after lasteoddate up to today. With four days back, the
        // end-of-day test expects records for the three days before today and for today, and
        // lasteoddate moved to today.
        params.setLasteoddate(lasteoddate);
        paramsFacade.edit(params);
        TestFx.start();
        new EodService(null, null, new TaskWithProgress(), null, true).runEodService();
    }

    @Test
    void endOfDayStoresEachDaysRecordAndMovesTheLastEodDate() throws Exception {
        Employee emp = fixture.employee(930001);
        StringBuffer msg = new StringBuffer();
        // Three days back is the weekly off, two days back a holiday at the fixture's location and
        // yesterday a one-day paid leave, so each of the four days the job covers should get a
        // different status.
        Holiday holiday = new Holiday("H2 jobs holiday", TODAY.add(-2), TODAY.add(-2), true, false);
        assertTrue(new HolidayFacade().saveHoliday(holiday, List.of(fixture.location), new ArrayList<>(), msg), msg.toString());
        Leavetype leavetype = paidLeaveType("H2 jobs eod leave");
        new LeaveApplicationFacade().create(leave(emp, leavetype, TODAY.add(-1)));
        Employee away = fixture.employee(930006);
        // A second employee's leave starts and ends outside the days the job covers, which checks
        // that today is still marked as leave.
        Leaveapplication longleave = leave(away, leavetype, TODAY.add(-5));
        longleave.setTodate(TODAY.add(5)); // begins before the days of the run and ends after them
        new LeaveApplicationFacade().create(longleave);

        runEodAfter(TODAY.add(-4));

        assertEquals(3, record(emp, TODAY.add(-3)).getAttstatus().intValue()); // weekly off
        assertEquals(4, record(emp, TODAY.add(-2)).getAttstatus().intValue()); // holiday
        assertEquals(6, record(emp, TODAY.add(-1)).getAttstatus().intValue()); // paid leave
        Attendancerecord absent = record(emp, TODAY);
        // Today has no swipe, weekly off, holiday or leave for this employee, so it is stored as
        // status 2.
        assertEquals(2, absent.getAttstatus().intValue());
        assertEquals(6, record(away, TODAY).getAttstatus().intValue());
        // The payroll month is the calendar month written as yyyymm. Calendar months count from 0,
        // so 15 July 2025 gives 2025 * 100 + 6 + 1 = 202507.
        assertEquals(TODAY.get(Calendar.YEAR) * 100 + TODAY.get(Calendar.MONTH) + 1, absent.getPayrollmonth().intValue());
        Systemparams stored = new SystemParamsFacade().find(1);
        // Both sides are compared as date-part strings, so any time of day on the stored value is
        // ignored.
        assertEquals(TODAY.getDateComponentAsString(), new JDate(stored.getLasteoddate().getTime()).getDateComponentAsString());
    }

    @Test
    void processedSwipesMakeAPresentRecord() throws Exception {
        Employee emp = fixture.employee(930002);
        String day = march(1);
        SwipeFacade store = new SwipeFacade();
        // Both times fall on a working day of the fixture's shift. The third call repeats the
        // first swipe, yet only two swipes come back from findUnprocessed, so the store keeps no
        // second copy of the same card and time.
        store.saveSwipe(930002, new JDate(day + " 09:20"), terminal.getId(), terminal.getDevicetype());
        store.saveSwipe(930002, new JDate(day + " 16:30"), terminal.getId(), terminal.getDevicetype());
        store.saveSwipe(930002, new JDate(day + " 09:20"), terminal.getId(), terminal.getDevicetype()); // read again

        assertEquals(2, processSwipes(930002));
        Attendancerecord rec = record(emp, new JDate(day));
        assertEquals(1, rec.getAttstatus().intValue());
        assertEquals(new JDate(day + " 09:20").getTime(), rec.getEntrytime().getTime());
        assertEquals(new JDate(day + " 16:30").getTime(), rec.getExittime().getTime());
        assertEquals(1, rec.getLateentry().intValue()); // after 09:10
        assertEquals(1, rec.getEarlyexit().intValue()); // before 16:50
        // The span from 09:20 to 16:30 is 7 h 10 min, or 7.1667 h, stored to two places as 7.17;
        // the 0.001 tolerance would reject the unrounded value.
        assertEquals(7.17f, rec.getWorkspan(), 0.001f);
        assertEquals(202503, rec.getPayrollmonth().intValue());
        // Processing and saving left none of this card's swipes in the unprocessed list.
        assertTrue(new SwipeFacade().findUnprocessed().stream().noneMatch(s -> s.getCardid() == 930002));
    }

    @Test
    void aRotatingShiftsSwipeUnderTheSecondBusinessDayWaitsForALaterRun() throws Exception {
        Employee emp = fixture.employee(930008);
        new SwipeFacade().saveSwipe(930008, new JDate(march(1) + " 09:00"), terminal.getId(), terminal.getDevicetype());
        SystemParamsFacade paramsFacade = new SystemParamsFacade();
        Systemparams params = paramsFacade.find(1);
        // The old value is kept to be put back in finally, because the system parameters and the
        // fixture's shift are shared by every test in the class.
        Double businessday = params.getMinhoursofwork2();
        // With a rotating shift and this limit at 1.0, the 09:00 swipe is counted by processSwipes
        // but gives no record; it stays unprocessed with status SWIPE_BEYOND_SHIFT_HOURS for a
        // later run.
        params.setMinhoursofwork2(1.0);
        paramsFacade.edit(params);
        fixture.shift.setShifttypeid(Constants.ROTATING);
        new ShiftFacade().edit(fixture.shift);
        try {
            assertEquals(1, processSwipes(930008));
        } finally {
            params.setMinhoursofwork2(businessday);
            paramsFacade.edit(params);
            fixture.shift.setShifttypeid(Constants.FIXED);
            new ShiftFacade().edit(fixture.shift);
        }
        assertEquals(null, record(emp, new JDate(march(1))));
        assertTrue(new SwipeFacade().findUnprocessed().stream().anyMatch(s -> s.getCardid() == 930008 && s.getProcessingstatus() == Constants.SWIPE_BEYOND_SHIFT_HOURS));
    }

    @Test
    void manualAttendanceChangesTheStoredRecord() throws Exception {
        Employee emp = fixture.employee(930003);
        JDate day = new JDate(march(2));
        Manualattendance update = new Manualattendance();
        // The update points at the stored absent record that it changes.
        update.setAttrec(storeAbsentRecord(emp, day));
        update.setAttdate(day);
        update.setEmpid(emp.getId());
        // 09:00 to 17:00 is 8 hours and is not after the 09:10 limit the swipe test shows, so the
        // record ends present, not late, with workspan 8 and the manual flag set.
        update.setEntrytime(new JDate(march(2) + " 09:00"));
        update.setExittime(new JDate(march(2) + " 17:00"));
        update.setAttstatus((short) 1);
        update.setUpdatedon(new Date());
        update.setUpdateremarks("forgot the card");
        StringBuffer msg = new StringBuffer();

        assertTrue(new ManualAttendanceFacade().saveManualAttendance(update, emp, msg), msg.toString());

        Attendancerecord rec = record(emp, day);
        assertEquals(1, rec.getAttstatus().intValue());
        assertEquals(1, rec.getManualentry().intValue());
        assertEquals(new JDate(march(2) + " 09:00").getTime(), rec.getEntrytime().getTime());
        assertEquals(0, rec.getLateentry().intValue());
        assertEquals(8f, rec.getWorkspan(), 0.001f);
        assertEquals(202503, rec.getPayrollmonth().intValue());
    }

    @Test
    void leaveApplicationIsStoredAndMarksTheDay() throws Exception {
        Employee emp = fixture.employee(930004);
        JDate day = new JDate(march(3));
        // An absent record for that working day is stored first, so applyLeave has an existing
        // record to mark with the leave and its leave type.
        storeAbsentRecord(emp, day);
        Leavetype leavetype = paidLeaveType("H2 jobs annual leave");
        Leaveapplication app = leave(emp, leavetype, day);

        assertTrue(new LeaveApplicationFacade().applyLeave(app), app.getValidationmessage());

        assertNotNull(new LeaveApplicationFacade().find(app.getId()));
        Attendancerecord rec = record(emp, day);
        assertEquals(6, rec.getAttstatus().intValue());
        assertEquals(-3, rec.getAllocatedshift().intValue());
        assertEquals(leavetype.getId().intValue(), rec.getLeavetypeid().intValue());
        Attendancesummary summary = new AttendanceSummaryDao().findSummary(emp, 202503);
        assertEquals(1, summary.getPayableleave().intValue());
    }

    @Test
    void leaveFromAWeeklyOffCountsItsWorkingDaysAndIsCancelledOverADayWithoutExit() throws Exception {
        Employee emp = fixture.employee(930007);
        // A lone entry swipe on march(1) gives that day a record on the fixture's shift with no
        // exit.
        new SwipeFacade().saveSwipe(930007, new JDate(march(1) + " 09:00"), terminal.getId(), terminal.getDevicetype());
        assertEquals(1, processSwipes(930007)); // came in, never swiped out
        // The leave runs from the off day march(0) through march(2): three days, of which the
        // weekly off does not count, giving a value of 3 - 1 = 2.0.
        Leaveapplication app = leave(emp, paidLeaveType("H2 jobs cancelled leave"), new JDate(march(0)));
        app.setTodate(new JDate(march(2)));

        assertTrue(new LeaveApplicationFacade().applyLeave(app), app.getValidationmessage());
        assertEquals(2.0, app.getLeavevalue(), 0.001); // its first day is the weekly off
        // After the status is set and the leave cancelled, the march(1) record is back on the
        // fixture's shift instead of the leave.
        app.setStatus((short) 6);
        assertTrue(new LeaveApplicationFacade().cancelLeave(app));

        assertEquals(fixture.shift.getId().intValue(), record(emp, new JDate(march(1))).getAllocatedshift().intValue());
    }

    @Test
    void summaryReportCountsTheMonthOfProcessedLogsAndEndOfDay() throws Exception {
        Employee emp = fixture.employee(930005);
        JDate day = TODAY.add(-1);
        new SwipeFacade().saveSwipe(930005, new JDate(day.getDateComponentAsString() + " 09:20"), terminal.getId(), terminal.getDevicetype());
        new SwipeFacade().saveSwipe(930005, new JDate(day.getDateComponentAsString() + " 16:30"), terminal.getId(), terminal.getDevicetype());
        assertEquals(2, processSwipes(930005));
        // The job covers TODAY-2 through today. Yesterday is among them, but the processed swipes
        // had already made it a present record.
        runEodAfter(TODAY.add(-3));

        // Yesterday's payroll month decides which of the three days count. When yesterday is the
        // first of a month, TODAY-2 belongs to the month before and is left out.
        int payrollmonth = record(emp, day).getPayrollmonth();
        // Indexed directly by attstatus, so every status met here must be below 8.
        int[] counted = new int[8];
        int late = 0;
        for (int d = -2; d <= 0; d++) {
            Attendancerecord rec = record(emp, TODAY.add(d));
            if (rec.getPayrollmonth() == payrollmonth) {
                counted[rec.getAttstatus()]++;
                late += rec.getLateentry() == 1 ? 1 : 0;
            }
        }
        // No summary row is stored for the month, so the figures checked below come from
        // findSummaries alone.
        assertEquals(null, new AttendanceSummaryDao().findSummary(emp, payrollmonth)); // nothing stored a summary
        // as the summary report asks: the location chosen, all departments
        Attendancesummary summary = new AttendanceSummaryDao().findSummaries(fixture.location.getId(), 0, payrollmonth).stream()
                .filter(s -> s.getEmpid().equals(emp.getId())).findFirst().get();
        assertEquals(1, summary.getPresent().intValue());
        assertEquals(1, summary.getEarly().intValue()); // still counted when the late minutes fail (a stored record has no shift set)
        // Each summary figure must equal the count of that status among the counted records: 1
        // present, 2 absent, 3 weekly off, 4 holiday, 6 payable leave, plus the late entries.
        assertEquals(List.of(counted[1], counted[2], counted[3], counted[4], counted[6], late), List.of(summary.getPresent().intValue(),
                summary.getAbsent().intValue(), summary.getWeeklyoff().intValue(), summary.getHoliday().intValue(),
                summary.getPayableleave().intValue(), summary.getLate().intValue()));
        // TODAY-2 and today are working days without swipes, so each is absent, or TODAY-2 is a
        // holiday if the end-of-day test stored its holiday first. At least one of the two shares
        // yesterday's payroll month, so the sum is at least 1.
        assertTrue(counted[2] + counted[4] > 0); // a day that only the end-of-day job wrote
    }
}
