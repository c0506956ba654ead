/*
 * Writes, once per run, the RPT data the report tests compare against, and keeps every saved
 * entity in static lists. The data is a location, department, leave types, employee type with an
 * annual allocation, shift, terminal and three employees. For each of the two past months it adds
 * ten days per employee of attendance records, swipes, leave applications, manual and excuse
 * entries, and a monthly summary. Screen helpers follow: loading a screen always runs setUp first,
 * and fx runs work on the FX thread. await polls until a condition holds, export finds the file
 * written by a press, and dialog reads and closes a dialog raised by a press.
 */
package pellavex.report;

import java.io.File;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import app.attendance.AttendanceRecordFacade;
import app.attendance.AttendanceSummaryDao;
import app.attendance.BaseFacade;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.EmployeeTypeFacade;
import app.attendance.EmployeeTypeLeaveTypeFacade;
import app.attendance.ExcuseEntryFacade;
import app.attendance.LeaveApplicationFacade;
import app.attendance.LeaveTypeFacade;
import app.attendance.LocationFacade;
import app.attendance.ManualAttendanceFacade;
import app.attendance.ShiftFacade;
import app.attendance.SwipeFacade;
import app.attendance.SystemParamsFacade;
import app.attendance.TerminalFacade;
import model.Attendancerecord;
import model.Attendancesummary;
import model.Department;
import model.Employee;
import model.Employeetype;
import model.Employeetypeleavetype;
import model.Excuseentry;
import model.Leaveapplication;
import model.Leavetype;
import model.Location;
import model.Manualattendance;
import model.Shift;
import model.Swipe;
import model.Systemparams;
import model.Terminal;
import testsupport.TestDb;
import testsupport.TestFx;

/** Data of the report tests (names start with "RPT"), written once through the facades, and screen helpers. */
final class ReportFixture {

    /**
     * These entities are set by setUp and read by the tests after their ids have been assigned.
     */
    static Location site;
    static Department dept;
    static Leavetype annual, sick;
    static Shift shift;
    static Terminal gate;
    /**
     * The lists keep insertion order: emps is RPT001 to RPT003, and records run month by month,
     * then employee by employee, then day by day.
     */
    static final List<Employee> emps = new ArrayList<>();
    static final List<Attendancerecord> records = new ArrayList<>();
    static final List<Swipe> swipes = new ArrayList<>();
    static final List<Leaveapplication> leaves = new ArrayList<>();
    static final List<Attendancesummary> summaries = new ArrayList<>();
    /** first days of the two months that hold data: two months ago and last month */
    static LocalDate month1, month2;
    /**
     * Set only after every row is written, so a setUp that throws partway leaves it false and a
     * later call runs the whole data load again.
     */
    private static boolean ready;

    private ReportFixture() {
    }

    /** Writes the data, once. */
    static synchronized void setUp() throws Exception {
        // Being synchronized together with this check makes concurrent callers wait, and every
        // later call returns at once.
        if (ready) {
            return;
        }
        // The database and the FX toolkit are started before any facade or screen is used.
        TestDb.connect();
        TestFx.start();
        SystemParamsFacade spf = new SystemParamsFacade();
        // Row 1 must already exist, or the setter call below fails on null.
        Systemparams sp = spf.find(1);
        sp.setShowOTAs((short) 0); // overtime in hours
        spf.beginTransaction();
        spf.edit(sp);
        spf.commitTransaction();

        site = save(new LocationFacade(), new Location(null, "RPT Site"));
        dept = save(new DepartmentDao(), new Department(null, "RPT Dept"));
        annual = save(new LeaveTypeFacade(), new Leavetype("RPT Annual", "RA", true));
        sick = save(new LeaveTypeFacade(), new Leavetype("RPT Sick", "RS", false));
        Employeetype staff = save(new EmployeeTypeFacade(), new Employeetype("RPT Staff", "RST", false, 1.0));
        Employeetypeleavetype alloc = new Employeetypeleavetype();
        alloc.setEmployeetypeid(staff.getId());
        alloc.setLeavetypeid(annual.getId());
        alloc.setAnnualbalance(30);
        save(new EmployeeTypeLeaveTypeFacade(), alloc);
        shift = new Shift();
        shift.setName("RPT Day");
        shift.setShortname("RD");
        shift.setStarttime("08:00");
        shift.setEndtime("17:00");
        shift.setShifttypeid(1);
        shift.setHalfday(0); // no half day
        shift.setLocationid(site.getId());
        save(new ShiftFacade(), shift);
        gate = new Terminal();
        gate.setName("RPT Gate");
        gate.setMachineserial(77);
        gate.setLocationid(site.getId().shortValue());
        gate.setDevicetype((short) 1);
        save(new TerminalFacade(), gate);

        // Creates employees with codes RPT001, RPT002, RPT003 and device user ids 9101, 9102,
        // 9103.
        for (int e = 1; e <= 3; e++) {
            Employee emp = new Employee();
            emp.setName("RPT Employee " + e);
            emp.setCode("RPT00" + e);
            emp.setLocationid(site.getId().shortValue());
            emp.setDepartmentid(dept.getId().shortValue());
            emp.setEmployeetypeid(staff.getId().shortValue());
            emp.setDeviceuserid(9100 + e);
            emp.setStatus((short) 0);
            emps.add(save(new EmployeeFacade(), emp));
        }
        // month1 is two months before the current one and month2 is the one before it. For
        // example, any day in May gives the first of March and the first of April.
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        month1 = first.minusMonths(2);
        month2 = first.minusMonths(1);
        ExcuseEntryFacade excuseFacade = new ExcuseEntryFacade();
        for (LocalDate month : Arrays.asList(month1, month2)) {
            // Payroll month as yyyymm, for example March 2021 gives 202103. This is the same
            // formula as payrollmonth().
            int payrollmonth = month.getYear() * 100 + month.getMonthValue();
            for (Employee emp : emps) {
                Attendancesummary sum = new Attendancesummary();
                short present = 0, manual = 0;
                for (int d = 1; d <= 10; d++) {
                    LocalDate day = month.withDayOfMonth(d);
                    // 4 absent, 6 leave (annual; sick for the third employee), 7 weekly off, else present;
                    // 3 late, 8 manual update, 9 late excused
                    short status = (short) (d == 4 ? 2 : d == 6 ? (emp == emps.get(2) ? 7 : 6) : d == 7 ? 3 : 1);
                    Attendancerecord rec = new Attendancerecord();
                    rec.setEmpid(emp.getId());
                    rec.setAttdate(date(day, 0, 0));
                    rec.setAttstatus(status);
                    rec.setShiftid(shift.getId().shortValue());
                    rec.setAllocatedshift(shift.getId().shortValue());
                    rec.setLocationid(site.getId().shortValue());
                    rec.setPayrollmonth(payrollmonth);
                    int e = emps.indexOf(emp);
                    // Late on day 3 for the first two employees only. Day 9 instead gets the late
                    // flag 2.
                    boolean late = d == 3 && e != 2;
                    rec.setLateentry((short) (late ? 1 : d == 9 ? 2 : 0));
                    rec.setEarlyexit((short) (d == 5 && e == 0 ? 1 : 0));
                    rec.setManualentry((short) (d == 8 ? 1 : 0));
                    rec.setWrongshiftflag((short) (d == 2 && e == 1 ? 1 : 0));
                    // The only nonzero penalty is 0.5, for the second employee on day 10.
                    rec.setPenalty(d == 10 && e == 1 ? 0.5f : 0f);
                    rec.setOvertimehours(d == 10 && e == 0 ? 1f : 0f);
                    // Two swipes on present days, matching the entry and exit swipes written
                    // below.
                    rec.setNumswipes((short) (status == 1 ? 2 : 0));
                    Leavetype leavetype = status == 7 ? sick : annual;
                    // Only leave days (status 6 or 7) carry a leave type id. Status 7 takes the
                    // sick type.
                    rec.setLeavetypeid((short) (status >= 6 ? leavetype.getId() : 0));
                    if (status == 1) {
                        // Entry is 08:40 on late days and on day 9, otherwise 08:00. Exit is 16:00
                        // on the first employee's early day 5, otherwise 17:00.
                        rec.setEntrytime(date(day, 8, late || d == 9 ? 40 : 0));
                        rec.setExittime(date(day, rec.getEarlyexit() == 1 ? 16 : 17, 0));
                        rec.setWorkspan(late || d == 9 ? 8.33f : 9f);
                        rec.setActhours(rec.getWorkspan());
                        // Present ends at 7 per employee per month: days 1, 2, 3, 5, 8, 9 and 10.
                        present++;
                    }
                    manual += rec.getManualentry();
                    records.add(save(new AttendanceRecordFacade(), rec));
                    if (status == 1) {
                        // Type 1 is the entry swipe and type 2 the exit swipe, which the swipe
                        // export maps to its entry and exit texts.
                        swipe(emp, rec, rec.getEntrytime(), 1);
                        swipe(emp, rec, rec.getExittime(), 2);
                    } else if (status >= 6) {
                        // Each leave day gets its own one-day application covering just that date.
                        Leaveapplication app = new Leaveapplication(null, emp.getId(), leavetype.getId().shortValue());
                        app.setFromdate(rec.getAttdate());
                        app.setTodate(rec.getAttdate());
                        app.setAppliedon(rec.getAttdate());
                        app.setStatus((short) 2); // approved
                        app.setHalfday((short) 0);
                        app.setLeavevalue(1.0);
                        app.setDescription("RPT leave");
                        leaves.add(save(new LeaveApplicationFacade(), app));
                    }
                    if (d == 8) {
                        Manualattendance man = new Manualattendance();
                        man.setEmpid(emp.getId());
                        man.setAttdate(rec.getAttdate());
                        man.setUpdatedon(new Date());
                        man.setEntrytime(rec.getEntrytime());
                        man.setExittime(rec.getExittime());
                        man.setAttstatus((short) 1);
                        man.setUpdateremarks("RPT manual");
                        save(new ManualAttendanceFacade(), man);
                    }
                    if (d == 9) {
                        // An excuse of 40 minutes, matching the 08:40 entry on day 9. It goes
                        // through saveExcuseEntry, so a refusal returns false with the reason in
                        // msg, and setUp stops with that text.
                        Excuseentry ex = new Excuseentry(null, emp.getId(), rec.getAttdate(), 1, 40);
                        StringBuffer msg = new StringBuffer();
                        excuseFacade.beginTransaction();
                        if (!excuseFacade.saveExcuseEntry(ex, msg)) {
                            throw new IllegalStateException(msg.toString());
                        }
                        excuseFacade.commitTransaction();
                    }
                }
                sum.setEmpid(emp.getId());
                sum.setLocationid(site.getId().shortValue());
                sum.setDepartmentid(dept.getId().shortValue());
                sum.setPayrollmonth(payrollmonth);
                sum.setPresent(present);
                // The fixed absent and weekly-off counts match the single day 4 and day 7 of each
                // month.
                sum.setAbsent((short) 1);
                sum.setWeeklyoff((short) 1);
                sum.setHoliday((short) 0);
                sum.setWorkedonoff((short) 0);
                // The third employee's day 6 is counted as unpaid leave and not as payable.
                sum.setPayableleave((short) (emp == emps.get(2) ? 0 : 1));
                sum.setUnpaidleave((short) (emp == emps.get(2) ? 1 : 0));
                sum.setLate((short) (emp == emps.get(2) ? 0 : 1));
                sum.setEarly((short) 0);
                sum.setManualupdate(manual);
                // For example, 7 present days give 63 - 1.34 = 61.66 hours.
                sum.setWorkedhours(present * 9 - 1.34);
                sum.setOvertimehours(0);
                // For example, 7 + 1 + 1 = 9 for the first two employees and 8 for the third.
                sum.setPayabledays(present + 1 + sum.getPayableleave()); // present, weekly off, paid leave
                summaries.add(save(new AttendanceSummaryDao(), sum));
            }
        }
        ready = true;
    }

    private static void swipe(Employee emp, Attendancerecord rec, Date time, int type) {
        // Each swipe is tied to its attendance record and carries the employee's device user id as
        // the card id.
        Swipe s = new Swipe(null, gate.getId().shortValue());
        s.setEmpid(emp.getId());
        s.setAttrecordid(rec.getId());
        s.setAttdate(rec.getAttdate());
        s.setSwipedate(rec.getAttdate());
        s.setSwipedatetime(time);
        s.setTypeid((short) type);
        s.setProcessingstatus((short) 0);
        s.setCardid(emp.getDeviceuserid());
        swipes.add(save(new SwipeFacade(), s));
    }

    /**
     * Runs one transaction per entity and then closes the facade's entity manager. It returns the
     * same instance, whose id the callers read afterwards.
     */
    static <T> T save(BaseFacade<T> facade, T entity) {
        facade.beginTransaction();
        facade.create(entity);
        facade.commitTransaction();
        facade.closeEntityManager();
        return entity;
    }

    static Date date(LocalDate day, int hour, int minute) {
        // Turns a date plus hour and minute into a Date in the system default zone. For example,
        // (day, 8, 40) gives 08:40 local time on that day.
        return Date.from(day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant());
    }

    // ---- screens ----

    static FXMLLoader load(String fxml) throws Exception {
        // Running setUp here guarantees that any screen test finds the data before its screen
        // loads.
        setUp();
        return TestFx.load(fxml);
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only in the target's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void fx(Runnable work) throws Exception {
        TestFx.call(() -> {
            work.run();
            return null;
        });
    }

    static <T> void select(javafx.scene.control.ComboBox<T> combo, java.util.function.Predicate<T> which) throws Exception {
        // The first matching item becomes the value. With no match the combo keeps its value.
        fx(() -> combo.getItems().stream().filter(which).findFirst().ifPresent(combo::setValue));
    }

    static void await(BooleanSupplier done) throws Exception {
        // Checks the condition on the FX thread up to 600 times, 100 ms apart, about 60 seconds,
        // before failing.
        for (int i = 0; i < 600; i++) {
            if (TestFx.call(done::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the job did not finish");
    }

    /** Presses the button, waits until the job has re-enabled it, returns the newest export file named prefix*suffix. */
    static File export(Button button, String prefix, String suffix) throws Exception {
        // The start time is taken 1.5 s before the press, so a file whose modification time is
        // stored coarsely still passes the check against it.
        long start = System.currentTimeMillis() - 1500;
        fx(button::fire);
        await(() -> !button.isDisabled());
        File latest = null;
        File dir = new File(System.getProperty("user.dir"), "exports");
        // Searches one level of subdirectories under exports. A missing exports directory yields
        // no files and ends in the AssertionError below.
        for (File day : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            for (File f : day.listFiles()) {
                // Keeps the newest file modified since start whose name fits both prefix and
                // suffix.
                if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix) && f.lastModified() >= start
                        && (latest == null || f.lastModified() > latest.lastModified())) {
                    latest = f;
                }
            }
        }
        if (latest == null) {
            throw new AssertionError("no export file " + prefix + "*" + suffix);
        }
        return latest;
    }

    /** Presses the button where the handler stops in a dialog; returns the dialog's text and closes it. */
    static String dialogText(Button button) throws Exception {
        // Reads the content text, or the header text when the dialog has no content.
        return dialog(button, pane -> pane.getContentText() != null ? pane.getContentText() : pane.getHeaderText());
    }

    /** Presses the button where the handler stops in a dialog; reads the dialog, then closes it (last button). */
    static <R> R dialog(Button button, java.util.function.Function<DialogPane, R> read) throws Exception {
        // The open windows are recorded first, so the dialog can be recognised as the one new
        // window.
        List<Window> before = TestFx.call(() -> new ArrayList<>(Window.getWindows()));
        // The press is queued with runLater and not waited on. Its handler stays inside the dialog
        // until the poll below closes it, so waiting for the press would never return.
        Platform.runLater(button::fire);
        AtomicReference<R> text = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (!before.contains(w) && w instanceof Stage && w.getScene() != null
                        && w.getScene().getRoot() instanceof DialogPane) {
                    DialogPane pane = (DialogPane) w.getScene().getRoot();
                    text.set(read.apply(pane));
                    // The dialog is closed with its last button type.
                    ButtonType type = pane.getButtonTypes().get(pane.getButtonTypes().size() - 1);
                    ((Button) pane.lookupButton(type)).fire();
                    return true;
                }
            }
            return false;
        });
        return text.get();
    }

    static int payrollmonth(LocalDate month) {
        // Gives yyyymm for the month of the date, the same value setUp stores on records and
        // summaries.
        return month.getYear() * 100 + month.getMonthValue();
    }
}
