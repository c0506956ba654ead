/*
 * Supplies fixtures and FX plumbing for the daily attendance screen tests. setUp rewrites system
 * parameters row 1 on every call. On the first call only, it also creates the shared reference
 * entities and starts the FX toolkit, then starts a daemon thread. Every 150 ms that thread posts
 * answerDialog to the FX thread, and answerDialog records each dialog's text in said and answers
 * it with the next predicate from answers. Tests build employees and days through the application
 * facades, open a view with show, act on the FX thread through fx, poll with await until
 * background work ends, and reread records with stored or rows.
 */
package pellavex.leave;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import app.attendance.AttendanceRecordFacade;
import app.attendance.BaseFacade;
import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.EmployeeTypeFacade;
import app.attendance.LeaveTypeFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;
import model.Attendancerecord;
import model.Crew;
import model.Department;
import model.Employee;
import model.Employeetype;
import model.Leavetype;
import model.Location;
import model.Shift;
import model.Systemparams;
import testsupport.TestDb;
import testsupport.TestFx;

/** What the daily-screen tests share: a location, department, employee type, paid leave type and a 08:00-17:00 crew
 *  (names start with "H7"), employees and attendance days made through the facades, and the screens' dialogs answered. */
final class Daily {

    /**
     * Filled once by setUp and read by the later helpers; employee and day throw
     * NullPointerException if setUp has not run.
     */
    static Location location;
    static Department department;
    static Employeetype employeeType;
    static Leavetype leaveType;
    static Shift shift;
    static Crew crew;

    /** Texts (header and content) of the dialogs shown so far. */
    static final List<String> said = new CopyOnWriteArrayList<>();
    /** Answers for the next dialogs, in turn: it may fill the dialog in; true presses its OK button, false its Cancel.
     *  A dialog with no answer queued is OK'd. */
    static final Queue<Predicate<DialogPane>> answers = new ConcurrentLinkedQueue<>();

    private Daily() {
    }

    /** Systemparams row 1 with the penalty rules the tests count on, and the shared data once. */
    static synchronized void setUp() throws Exception {
        TestDb.connect();
        SystemParamsFacade paramsFacade = new SystemParamsFacade();
        // Row 1 must already exist; a null result fails at the first setter.
        Systemparams params = paramsFacade.find(1);
        // a late coming costs half a day from the first one on
        params.setMaxworkhours((short) 16);
        params.setPenaltyapplicable(true);
        params.setPenaltyon((short) 1);
        params.setPenaltyoneg(false);
        params.setNumlcegallowed((short) 0);
        params.setLcegpenaltyvalue(0.5);
        params.setMinhourspenaltyvalue(0.0);
        params.setAbsentpenatlyvalue(0.0);
        // Written on every call, before the once-only guard, so each test class starts from the
        // same rules.
        paramsFacade.save(params);
        paramsFacade.closeEntityManager();
        // location doubles as the once-only flag because it is set by the first create below;
        // synchronized keeps two callers from both getting past this check.
        if (location != null) {
            return;
        }

        location = save(new LocationFacade(), new Location(null, "H7 Daily Location"));
        department = save(new DepartmentDao(), new Department(null, "H7 Daily Department"));
        employeeType = save(new EmployeeTypeFacade(), new Employeetype("H7 Daily Staff", "H7S", false, 1.0));
        leaveType = save(new LeaveTypeFacade(), new Leavetype("H7 Annual Leave", "H7A", true));
        // ShiftFacade.save returns false and writes its reason into msg, which is turned into an
        // exception here so setup stops.
        shift = new Shift(null, "H7 Day Shift", "H7D", 1, location.getId());
        shift.setStarttime("08:00");
        shift.setEndtime("17:00");
        shift.setEndofbusinessday("00:00");
        shift.setWeeklyoff1(0);
        shift.setWeeklyoff2(0);
        shift.setHalfday(0);
        shift.setEntrytolerance(0);
        shift.setExittolerance(0);
        // 480 minutes is eight hours of the nine-hour 08:00 to 17:00 shift.
        shift.setMinworkmins(480);
        StringBuffer msg = new StringBuffer();
        if (!new ShiftFacade().save(shift, msg)) {
            throw new IllegalStateException(msg.toString());
        }
        // The crew refers to the shift by its new id, so the shift must be saved first.
        crew = save(new CrewDao(), new Crew("H7 Day Crew", shift.getId(), "|" + shift.getId() + "|"));

        TestFx.start();
        // Polls rather than listening for windows: each pass runs on the FX thread and can answer
        // a dialog shown by a blocking call. The thread is a daemon so the JVM can exit, and an
        // interrupt ends the loop.
        Thread answering = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ex) {
                    return;
                }
                Platform.runLater(Daily::answerDialog);
            }
        });
        answering.setDaemon(true);
        answering.start();
    }

    private static void answerDialog() {
        // Iterates over a copy because firing a button can close a window and change the live
        // list. Only the first showing DialogPane is handled per pass; any others wait for later
        // passes.
        for (Window window : new ArrayList<>(Window.getWindows())) {
            if (window.isShowing() && window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
                DialogPane pane = (DialogPane) window.getScene().getRoot();
                // Concatenation writes "null" for an unset header or content text.
                said.add(pane.getHeaderText() + " | " + pane.getContentText());
                Predicate<DialogPane> answer = answers.poll();
                // No queued answer, or a true result, selects OK_DONE; false selects CANCEL_CLOSE.
                // The answer is consumed even when the dialog has no button of that kind, and then
                // nothing is pressed.
                ButtonBar.ButtonData press = answer == null || answer.test(pane)
                        ? ButtonBar.ButtonData.OK_DONE : ButtonBar.ButtonData.CANCEL_CLOSE;
                for (ButtonType type : pane.getButtonTypes()) {
                    if (type.getButtonData() == press) {
                        ((Button) pane.lookupButton(type)).fire();
                    }
                }
                return;
            }
        }
    }

    static String lastSaid() {
        // Returns an empty string before any dialog, so callers can call contains without a null
        // check.
        return said.isEmpty() ? "" : said.get(said.size() - 1);
    }

    /**
     * Closes the facade's entity manager after each create; callers then read the entity's id, as
     * employee does with location.getId().
     */
    static <T> T save(BaseFacade<T> facade, T entity) {
        facade.create(entity);
        facade.closeEntityManager();
        return entity;
    }

    static Employee employee(String code, String name) {
        Employee emp = new Employee();
        emp.setCode(code);
        emp.setName(name);
        // shortValue narrows each id to short, keeping only the low 16 bits of larger values.
        emp.setLocationid(location.getId().shortValue());
        emp.setDepartmentid(department.getId().shortValue());
        emp.setEmployeetypeid(employeeType.getId().shortValue());
        emp.setDefaultshift(crew.getId().shortValue());
        emp.setStatus((short) 0);
        emp.setIgnoreabsent(false);
        emp.setIgnorelate(false);
        emp.setIgnoreearly(false);
        emp.setIgnorepenalty(false);
        emp.setMultibranchaccess(false);
        return save(new EmployeeFacade(), emp);
    }

    /** An attendance day of the crew's shift: present from entry to exit ("HH:mm"), or absent when entry is null. */
    static Attendancerecord day(Employee emp, LocalDate date, String entry, String exit) {
        Attendancerecord rec = new Attendancerecord();
        rec.setEmpid(emp.getId());
        rec.setAttdate(date(date));
        rec.setShiftid(shift.getId().shortValue());
        rec.setAllocatedshift(shift.getId().shortValue());
        rec.setLocationid(emp.getLocationid());
        // Year times 100 plus month, so month 4 of year Y gives Y*100 + 4.
        rec.setPayrollmonth(date.getYear() * 100 + date.getMonthValue());
        rec.setAttstatus((short) (entry == null ? 2 : 1));
        if (entry != null) {
            rec.setEntrytime(time(date, entry));
            rec.setExittime(time(date, exit));
            // String comparison works for zero-padded HH:mm: "08:25" sorts after "08:00" and
            // counts as late, while "08:00" itself does not.
            rec.setLateentry((short) (entry.compareTo("08:00") > 0 ? 1 : 0));
            // Dividing milliseconds by 3,600,000 gives hours: 08:25 to 17:00 is 515 minutes, about
            // 8.58.
            rec.setWorkspan((rec.getExittime().getTime() - rec.getEntrytime().getTime()) / 3600000f);
            // The 0.5 penalty for a late day matches lcegpenaltyvalue in setUp. A present day
            // needs an exit too, because time() throws on a null exit.
            rec.setPenalty(rec.getLateentry() == 1 ? 0.5f : 0f);
        }
        return save(new AttendanceRecordFacade(), rec);
    }

    /** The employee's stored attendance day, read afresh. */
    static Attendancerecord stored(Employee emp, LocalDate date) {
        AttendanceRecordFacade facade = new AttendanceRecordFacade();
        try {
            // Closed in finally, so a failing lookup still releases the entity manager.
            return facade.findByEmployeeAndDate(emp, date(date));
        } finally {
            facade.closeEntityManager();
        }
    }

    static <T> List<T> rows(Class<T> type, String where, Object... params) {
        javax.persistence.EntityManager em = app.attendance.DatabaseConnection.createEntityManager();
        try {
            // JPQL over the entity's simple name with alias x, so where must use x and positional
            // parameters ?1, ?2 and so on, bound 1-based in params order.
            javax.persistence.TypedQuery<T> query = em.createQuery("select x from " + type.getSimpleName() + " x where " + where, type);
            for (int i = 0; i < params.length; i++) {
                query.setParameter(i + 1, params[i]);
            }
            // The results are read before finally closes the manager.
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    static Date date(LocalDate date) {
        // Midnight of the day in the JVM's default zone; time() uses the same zone, so the two
        // agree.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    static Date time(LocalDate date, String hhmm) {
        // LocalTime.parse needs text such as "08:30", and throws on null or malformed text.
        return Date.from(LocalDateTime.of(date, java.time.LocalTime.parse(hhmm)).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** Loads the view with its real controller and shows it, as the main window does. */
    static FXMLLoader show(String view) throws Exception {
        FXMLLoader loader = TestFx.load(view);
        // The stage is built and shown on the FX thread, as JavaFX requires for stages.
        TestFx.call(() -> {
            Stage stage = new Stage();
            stage.setScene(new Scene((Parent) loader.getRoot(), 1200, 750));
            stage.show();
            return null;
        });
        return loader;
    }

    static <T> T node(FXMLLoader loader, String fxid) {
        // Looks the fx:id up in the loader's namespace; a missing id yields null, and because the
        // cast is unchecked a wrong type fails only where the result is used.
        return (T) loader.getNamespace().get(fxid);
    }

    /** A field the controller builds in code. */
    static <T> T field(Object controller, String name) throws Exception {
        // getDeclaredField searches only the controller's own class, not its superclasses.
        Field field = controller.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(controller);
    }

    static void fx(Callable<?> work) throws Exception {
        TestFx.call(work);
    }

    /** Waits (up to a minute) until the condition, checked on the FX thread, holds: a screen's background work is done. */
    static void await(Callable<Boolean> done) throws Exception {
        // 600 tries with a 100 ms sleep gives about 60 seconds, plus the time each check takes.
        for (int i = 0; i < 600; i++) {
            if (TestFx.call(done)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the screen's work did not finish");
    }
}
