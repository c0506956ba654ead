/*
 * Drives the employee, crew allocation, shift roster, backup and reinitialize screens as a user
 * would. It loads the FXML views through TestFx, sets control values on the JavaFX thread and
 * calls the controllers' private handlers by reflection through invoke and handle. Background work
 * is waited out by polling a control's state with waitFor. A daemon thread keeps queuing
 * answerDialogs, which presses OK on any dialog, types typedPassword where a password is asked and
 * keeps each dialog's text in dialogs. The ordered tests build on each other: the upload adds DLY4
 * for the export and crew tests, the crew test puts DLY1 on the night crew the roster tests start
 * from, and the roster loader is kept for the export test.
 */
package pellavex.daily;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Dialogs.node;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import app.attendance.AttendanceRecordFacade;
import app.attendance.BaseFacade;
import app.attendance.CrewDao;
import app.attendance.DatabaseConnection;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.EmployeeTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftAllocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import model.Constants;
import model.Crew;
import model.Department;
import model.Employee;
import model.EmployeeShiftAllocation;
import model.Employeetype;
import model.Location;
import model.Shift;
import pellavex.AppUtils;
import testsupport.TestDb;
import testsupport.TestFx;

/**
 * Employees, default crews, shift roster, backup/restore and reinitialize, through their screens' handlers
 * (dialogs are answered with OK by a watcher thread) or the facade path a handler uses.
 * Names start with "Dly"; reinitialize wipes every table, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DailyScreensTest {

    static final String ADMIN_PASSWORD = "admin"; // the first run's
    /**
     * Volatile because the test thread changes it while answerDialogs reads it on the JavaFX
     * thread.
     */
    static volatile String typedPassword = ADMIN_PASSWORD;
    /**
     * A copy-on-write list, since answerDialogs adds to it on the JavaFX thread while tests read
     * and clear it on their own thread.
     */
    static final List<String> dialogs = new CopyOnWriteArrayList<>();
    /**
     * Created once in setUp and used by every later test.
     */
    static Location locA, locB;
    static Department deptX, deptY;
    static Shift dayShift, nightShift;
    static Crew crewA, crewB;
    static Employeetype etype;
    /**
     * A future first day of the week, set in setUp; the roster tests allocate and read shifts at
     * day offsets from it.
     */
    static LocalDate rosterStart;
    /**
     * The roster view the allocation test loads is kept so the roster export and import test works
     * on the same screen with its search already done.
     */
    static FXMLLoader roster;

    @BeforeAll
    static void setUp() throws Exception {
        TestDb.connect();
        TestFx.start();
        // Each tick queues answerDialogs with Platform.runLater, so the windows are only touched
        // on the JavaFX thread; an interrupt ends the loop.
        Thread watcher = new Thread(() -> {
            while (true) {
                Platform.runLater(DailyScreensTest::answerDialogs);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        });
        // A daemon thread, so its endless loop does not keep the JVM alive after the tests.
        watcher.setDaemon(true);
        watcher.start();
        locA = create(new LocationFacade(), new Location(null, "Dly Loc A"));
        locB = create(new LocationFacade(), new Location(null, "Dly Loc B"));
        deptX = create(new DepartmentDao(), new Department(null, "Dly Dept X"));
        deptY = create(new DepartmentDao(), new Department(null, "Dly Dept Y"));
        dayShift = create(new ShiftFacade(), new Shift(null, "Dly Day", "DLD", 2, locA.getId()));
        nightShift = create(new ShiftFacade(), new Shift(null, "Dly Night", "DLN", 2, locA.getId()));
        // Crew A is built on the day shift and crew B on the night shift, each given its shift's
        // id both as a number and between bars.
        crewA = create(new CrewDao(), new Crew("Dly Crew A", dayShift.getId(), "|" + dayShift.getId() + "|"));
        crewB = create(new CrewDao(), new Crew("Dly Crew B", nightShift.getId(), "|" + nightShift.getId() + "|"));
        etype = create(new EmployeeTypeFacade(), new Employeetype("Dly Staff", "DS", false, 1.0));
        // DLY1 and DLY2 are at location A in different departments and DLY3 is at location B, the
        // spread the search test's filters rely on.
        employee("DLY1", "Dly Ali", 6101, locA, deptX);
        employee("DLY2", "Dly Badr", 6102, locA, deptY);
        employee("DLY3", "Dly Carl", 6103, locB, deptX);
        // Turns the stored first day of the week, counted with Sunday as 1, into a java.time
        // DayOfWeek, which counts Monday as 1. For example, 1 gives (1 + 5) % 7 + 1 = 7, SUNDAY,
        // and 2 gives (2 + 5) % 7 + 1 = 1, MONDAY.
        DayOfWeek first = DayOfWeek.of((new SystemParamsFacade().find(1).getFirstdayofweek() + 5) % 7 + 1);
        // Lands 7 to 13 days ahead on that first day, so the two weeks of allocations made from it
        // are in the future.
        rosterStart = LocalDate.now().plusDays(7).with(TemporalAdjusters.nextOrSame(first));
    }

    /**
     * Returns the same instance, so later getId calls give the id the create call stored on it.
     */
    static <T> T create(BaseFacade<T> facade, T entity) {
        facade.create(entity);
        return entity;
    }

    static void employee(String code, String name, int userid, Location loc, Department dept) {
        Employee e = new Employee();
        e.setCode(code);
        e.setName(name);
        e.setDeviceuserid(userid);
        e.setLocationid(loc.getId().shortValue());
        e.setDepartmentid(dept.getId().shortValue());
        // The default shift field is given a crew's id; the crew test later compares it with crew
        // ids.
        e.setDefaultshift(crewA.getId().shortValue());
        e.setEmployeetypeid(etype.getId().shortValue());
        create(new EmployeeFacade(), e);
    }

    /**
     * Returns null when no employee has the code, which the removal and upload checks assert.
     */
    static Employee stored(String code) {
        return new EmployeeFacade().findByCode(code);
    }

    /** Presses OK (typing the password where asked) on every open dialog; remembers what they said. */
    static void answerDialogs() {
        // Iterates over a copy, because firing OK closes windows and changes the live window list.
        for (Window w : new ArrayList<>(Window.getWindows())) {
            // Only windows whose root is a DialogPane count as dialogs.
            if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                DialogPane pane = (DialogPane) w.getScene().getRoot();
                // Header and content are joined into one string, so tests can look for a word from
                // either, as the roster import does with "ZZ".
                dialogs.add(pane.getHeaderText() + " " + pane.getContentText());
                // The password is typed before OK is fired, so password prompts are answered with
                // whatever typedPassword holds at that moment.
                if (pane.lookup(".password-field") != null) {
                    ((PasswordField) pane.lookup(".password-field")).setText(typedPassword);
                }
                // Only buttons whose data is OK_DONE are fired.
                for (ButtonType bt : pane.getButtonTypes()) {
                    if (bt.getButtonData() == ButtonBar.ButtonData.OK_DONE) {
                        ((Button) pane.lookupButton(bt)).fire();
                    }
                }
            }
        }
    }

    /**
     * Takes the first declared method with that name and argument count, without checking argument
     * types, so it reaches private handlers but not inherited ones and cannot tell apart overloads
     * with the same count.
     */
    static Object invoke(Object target, String name, Object... args) throws Exception {
        Method m = Arrays.stream(target.getClass().getDeclaredMethods())
                .filter(x -> x.getName().equals(name) && x.getParameterCount() == args.length).findFirst().get();
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /**
     * Runs the named handler on the JavaFX thread with a fresh ActionEvent, as a button press
     * would.
     */
    static void handle(FXMLLoader view, String handler) throws Exception {
        TestFx.call(() -> invoke(view.getController(), handler, new ActionEvent()));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    /**
     * Checks the condition on the JavaFX thread every 200 ms and fails with "timed out" after 60
     * seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!TestFx.call(condition)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(200);
        }
    }

    /**
     * A location or department with id 0 stands for all; the search tests show those filters leave
     * that field unrestricted.
     */
    static List<String> searchEmployees(FXMLLoader view, Location loc, Department dept, String name) throws Exception {
        TestFx.call(() -> {
            ComboBox<Location> cl = node(view, "comboLocation");
            ComboBox<Department> cd = node(view, "comboDepartment");
            cl.setValue(loc);
            cd.setValue(dept);
            ((TextField) node(view, "txtEmpName")).setText(name);
            return null;
        });
        handle(view, "handleSearchAction");
        // The search runs in the background; the search button is disabled until it ends.
        waitFor(() -> !((Button) node(view, "btnSearch")).isDisabled());
        // Codes are sorted, so assertions do not depend on the table's row order.
        return TestFx.call(() -> ((TableView<Employee>) node(view, "employeeTable")).getItems().stream()
                .map(Employee::getCode).sorted().collect(Collectors.toList()));
    }

    /**
     * Selects every row with that code in the current search results; nothing is selected if the
     * code is absent.
     */
    static void select(FXMLLoader view, String code) throws Exception {
        TestFx.call(() -> {
            TableView<Employee> table = node(view, "employeeTable");
            table.getItems().stream().filter(e -> e.getCode().equals(code)).forEach(e -> table.getSelectionModel().select(e));
            return null;
        });
    }

    /**
     * Calls the column's edit-commit handler directly with a built CellEditEvent, so no cell has
     * to enter edit mode. The column is chosen by its index in the table.
     */
    static <S> void commitEdit(TableView<S> table, int row, int column, String value) {
        @SuppressWarnings("unchecked")
        TableColumn<S, String> col = (TableColumn<S, String>) table.getColumns().get(column);
        col.getOnEditCommit().handle(new TableColumn.CellEditEvent<>(table, new TablePosition<>(table, row, col),
                TableColumn.editCommitEvent(), value));
    }

    @Test
    @Order(1)
    void everyViewLoadsWithItsController() throws Exception {
        // Each FXML file is paired with its controller's simple name in package pellavex.
        String[][] views = {{"Employees.fxml", "EmployeeController"}, {"CrewAllocation.fxml", "ShiftAllocationController2"},
            {"ShiftAllocation.fxml", "ShiftAllocationController"}, {"Reinitialize.fxml", "RestoreController"},
            {"Backup.fxml", "BackupController"}};
        for (String[] v : views) {
            assertEquals("pellavex." + v[1], TestFx.load(v[0]).getController().getClass().getName());
        }
    }

    @Test
    @Order(2)
    void searchEmployeesByLocationDepartmentAndName() throws Exception {
        FXMLLoader view = TestFx.load("Employees.fxml");
        Location allLocations = new Location(0, "All");
        Department allDepartments = new Department(0, "All");
        // Location A with all departments returns DLY1 and DLY2, and DLY3 at location B is left
        // out; the upload test has not yet run, so only the three setUp employees exist.
        assertEquals(List.of("DLY1", "DLY2"), searchEmployees(view, locA, allDepartments, ""));
        assertEquals(List.of("DLY1", "DLY3"), searchEmployees(view, allLocations, deptX, "Dly"));
        // The lower-case "dly carl" still finds "Dly Carl", so the name filter ignores case.
        assertEquals(List.of("DLY3"), searchEmployees(view, allLocations, allDepartments, "dly carl"));
    }

    /**
     * Row 0 is a header and each data row follows it. Column 0 is the serial, 1 the code, 2 the
     * name, 3 the device user id, 4 and 5 dates, 7 the location name, and 8 to 10 the department,
     * crew and employee type by name.
     */
    static File sheet(String name, Object[]... rows) throws Exception {
        try (HSSFWorkbook wb = new HSSFWorkbook()) {
            HSSFSheet sheet = wb.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("Sr");
            // Both date columns are two days back, so the upload test can look for an attendance
            // record from yesterday.
            Date doj = AppUtils.toDate(LocalDate.now().minusDays(2));
            for (int r = 0; r < rows.length; r++) {
                HSSFRow row = sheet.createRow(r + 1);
                Object[] v = rows[r];
                String[] cells = {"" + (r + 1), (String) v[0], (String) v[1], "" + v[2], null, null, "M", (String) v[3],
                    "Dly Dept X", "Dly Crew A", "Dly Staff", "Street 1", "", "0500", "", "a@b.c", "N", "N", "N", "N", "N"};
                for (int c = 0; c < cells.length; c++) {
                    // Cells 4 and 5 are written as dates; the null placeholders at those positions
                    // in cells are never used.
                    if (c == 4 || c == 5) {
                        row.createCell(c).setCellValue(doj);
                    } else {
                        row.createCell(c).setCellValue(cells[c]);
                    }
                }
            }
            File file = new File(name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                wb.write(out);
            }
            return file;
        }
    }

    @Test
    @Order(3)
    void uploadEmployeesFromAnExcelSheet() throws Exception {
        Object controller = TestFx.load("Employees.fxml").getController();
        StringBuffer msg = new StringBuffer();
        File ok = sheet("dly-upload.xls", new Object[]{"DLY1", "Dly Ali Updated", 6101, "Dly Loc A"},
                new Object[]{"DLY4", "Dly Dina", 6104, "Dly Loc A"}, new Object[]{"DLY5", "Dly Emad", 6105, "Dly Loc B"});
        // DLY1 is already stored and is updated by code, while DLY4 and DLY5 are new; DLY4's
        // location is found from its name.
        assertTrue((Boolean) invoke(controller, "importExcel", ok, msg), msg.toString());
        assertEquals("Dly Ali Updated", stored("DLY1").getName());
        Employee dina = stored("DLY4");
        assertEquals(locA.getId().shortValue(), dina.getLocationid());
        // The upload also made attendance from the joining date two days back, so yesterday
        // already has a record.
        assertNotNull(new AttendanceRecordFacade().findByEmployeeAndDate(dina, AppUtils.toDate(LocalDate.now().minusDays(1))));
        assertNotNull(stored("DLY5"));

        msg.setLength(0);
        // The second row names a location that does not exist.
        File bad = sheet("dly-upload-bad.xls", new Object[]{"DLY6", "Dly Fadi", 6106, "Dly Loc A"},
                new Object[]{"DLY7", "Dly Ghada", 6107, "Nowhere"});
        assertFalse((Boolean) invoke(controller, "importExcel", bad, msg));
        assertTrue(msg.toString().contains("DLY7"), msg.toString());
        // The valid first row was not stored either, so one bad row stops the whole sheet, and the
        // message names the bad row's code.
        assertNull(stored("DLY6"));
    }

    /** Saving from the edit dialog passes the licence check first (never called here); this is what follows it. */
    @Test
    @Order(4)
    void editAnEmployeeBehindTheLicenceCheck() throws Exception {
        EmployeeFacade facade = new EmployeeFacade();
        Employee edited = facade.findByCode("DLY2");
        // The entity manager is closed after the lookup, and the edited employee is merged back
        // later in the transaction.
        facade.closeEntityManager();
        edited.setName("Dly Badr Edited");
        edited.setDoj(AppUtils.toDate(LocalDate.now().minusDays(3)));
        facade.beginTransaction();
        edited.setCode("DLY1");
        // isDuplicate is true when another employee has the code, and false for the employee's own
        // code, so an edit that keeps its code passes.
        assertTrue(facade.isDuplicate(edited, "Employee.findByCode", Map.of("code", "DLY1")));
        edited.setCode("DLY2");
        assertFalse(facade.isDuplicate(edited, "Employee.findByCode", Map.of("code", "DLY2")));
        facade.merge(edited);
        // Merging and generating attendance share one transaction; with joining moved three days
        // back, a record for that day must follow.
        facade.generateAttendance(edited);
        facade.commitTransaction();
        facade.closeEntityManager();
        assertEquals("Dly Badr Edited", stored("DLY2").getName());
        assertNotNull(new AttendanceRecordFacade().findByEmployeeAndDate(edited, AppUtils.toDate(LocalDate.now().minusDays(3))));
    }

    @Test
    @Order(5)
    void markAnEmployeeAsLeftAndRejoin() throws Exception {
        FXMLLoader view = TestFx.load("Employees.fxml");
        assertEquals(List.of("DLY2"), searchEmployees(view, locA, new Department(0, "All"), "Dly Badr"));
        select(view, "DLY2");
        // The delete action marks the employee as left (status 1) and shows the rejoin button;
        // rejoin sets status back to 0.
        handle(view, "handleDeleteAction");
        assertEquals(1, stored("DLY2").getStatus());
        assertTrue(((Button) node(view, "rejoin")).isVisible());
        handle(view, "handleRejoinAction");
        assertEquals(0, stored("DLY2").getStatus());
    }

    @Test
    @Order(6)
    void deleteNeedsTheAdminPassword() throws Exception {
        FXMLLoader view = TestFx.load("Employees.fxml");
        searchEmployees(view, locB, new Department(0, "All"), "Dly Carl");
        select(view, "DLY3");
        typedPassword = "wrong";
        // The removal asks for the admin password; the watcher types "wrong", so DLY3 must still
        // be stored afterwards.
        handle(view, "handleRemoveAction");
        assertNotNull(stored("DLY3"));
        typedPassword = ADMIN_PASSWORD;
        // The password is reset before the second try, and with it DLY3 is removed.
        handle(view, "handleRemoveAction");
        assertNull(stored("DLY3"));
    }

    @Test
    @Order(7)
    void exportTheEmployeeList() throws Exception {
        FXMLLoader view = TestFx.load("Employees.fxml");
        // The folder is emptied first, so the export must leave exactly one .xls file in it.
        File dir = new File("exports/Employee");
        FileUtils.deleteDirectory(dir);
        handle(view, "handleExportAction");
        // The export runs in the background; its button is disabled until it ends.
        waitFor(() -> !((Button) node(view, "btnexport")).isDisabled());
        File[] files = dir.listFiles((d, n) -> n.endsWith(".xls"));
        assertEquals(1, files.length);
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(files[0]))) {
            boolean found = false;
            for (org.apache.poi.ss.usermodel.Row row : wb.getSheetAt(0)) {
                // The export uses the upload sheet's layout: code in column 1, name in 2, location
                // in 7 and crew in 9.
                if (row.getCell(1).getStringCellValue().equals("DLY4")) {
                    assertEquals("Dly Dina", row.getCell(2).getStringCellValue());
                    assertEquals("Dly Loc A", row.getCell(7).getStringCellValue());
                    assertEquals("Dly Crew A", row.getCell(9).getStringCellValue());
                    found = true;
                }
            }
            assertTrue(found);
        }

        Employee dina = stored("DLY4");
        // The address holds a comma, so the CSV round trip checks that it comes back as one field.
        dina.setCurrentaddress("Street 1, Block 2");
        dina.setLocationnamestr("Dly Loc A");
        dina.setDepartmentnamestr("Dly Dept X");
        dina.setCrewnamestr("Dly Crew A");
        dina.setEmployeetypestr("Dly Staff");
        invoke(view.getController(), "exportCsv", List.of(dina));
        StringBuffer msg = new StringBuffer();
        // importCsv reads the .txt file that exportCsv wrote into the same folder.
        assertTrue((Boolean) invoke(view.getController(), "importCsv", dir.listFiles((d, n) -> n.endsWith(".txt"))[0], msg), msg.toString());
        assertEquals("Street 1, Block 2", stored("DLY4").getCurrentaddress());
    }

    @Test
    @Order(8)
    void assignDefaultCrews() throws Exception {
        FXMLLoader view = TestFx.load("CrewAllocation.fxml");
        Object controller = view.getController();
        TestFx.call(() -> {
            ((ComboBox<Location>) node(view, "comboLocation")).setValue(locA);
            ((TextField) node(view, "txtEmpName")).setText("Dly");
            return null;
        });
        handle(view, "handleSearchAction");
        // DLY1, DLY2 and DLY4 are at location A with "Dly" in their names, so all three appear in
        // the results.
        waitFor(() -> !((Button) node(view, "btnSearch")).isDisabled());
        TestFx.call(() -> {
            TableView<Employee> table = field(controller, "employeeTable");
            for (int row = 0; row < table.getItems().size(); row++) {
                if (Arrays.asList("DLY1", "DLY2").contains(table.getItems().get(row).getCode())) {
                    // Column 3 is the crew column; only DLY1 and DLY2 get crew B.
                    commitEdit(table, row, 3, "Dly Crew B");
                }
            }
            return null;
        });
        handle(view, "handleEditAction");
        waitFor(() -> !((Button) node(view, "edit")).isDisabled());
        assertEquals(crewB.getId().shortValue(), stored("DLY1").getDefaultshift().shortValue());
        assertEquals(crewB.getId().shortValue(), stored("DLY2").getDefaultshift().shortValue());
        // DLY4 appeared in the table but was not edited, so it keeps crew A.
        assertEquals(crewA.getId().shortValue(), stored("DLY4").getDefaultshift().shortValue());
    }

    /**
     * Returns the short name of the shift allocated to that employee on the given day after
     * rosterStart.
     */
    static String allocated(String code, int day) {
        return new ShiftAllocationFacade().findShiftForEmployee(stored(code),
                AppUtils.toDate(rosterStart.plusDays(day))).getShortname();
    }

    @Test
    @Order(9)
    void allocateShiftsForAPeriodAndRepeatThePattern() throws Exception {
        roster = TestFx.load("ShiftAllocation.fxml");
        Object controller = roster.getController();
        TestFx.call(() -> {
            ((DatePicker) node(roster, "dtFromDate")).setValue(rosterStart);
            ((ComboBox<Location>) node(roster, "comboLocation")).setValue(locA);
            ((TextField) node(roster, "txtEmpName")).setText("Dly Ali");
            return null;
        });
        handle(roster, "handleSearchAction");
        waitFor(() -> !((Button) node(roster, "btnSearch")).isDisabled());
        List<EmployeeShiftAllocation> data = field(controller, "allocationData");
        assertEquals(1, data.size());
        // DLY1 now belongs to crew B, so its current allocation shows the night shift DLN.
        assertEquals("DLN", data.get(0).getCurrentAllocation(1));
        TestFx.call(() -> {
            ((CheckBox) node(roster, "chkSpreadDays")).setSelected(true);
            ((TextField) node(roster, "txtRepeat")).setText("3");
            // With spreading on and a repeat of 3, one edit in column 2 sets DLD on the first
            // three days from rosterStart.
            commitEdit(field(controller, "allocationTable"), 0, 2, "DLD");
            return null;
        });
        // The edit starts a background task, which must succeed before the period is expanded.
        waitFor(() -> ((Task<?>) field(controller, "searchTask")).getState() == javafx.concurrent.Worker.State.SUCCEEDED);
        TestFx.call(() -> {
            ((CheckBox) node(roster, "chkExpand")).setSelected(true);
            ((DatePicker) node(roster, "dtExpandUpto")).setValue(rosterStart.plusDays(13));
            return null;
        });
        // Expanding up to 13 days copies the first week a week later, so days 0 to 2 and 7 to 9
        // are DLD while days 3 and 10 stay DLN.
        handle(roster, "handleEditAction");
        waitFor(() -> LanguageLabels.getLabel("SHIFT_ALLOC_UPDATED").equals(((Label) node(roster, "statuslabel")).getText()));
        assertEquals(List.of("DLD", "DLD", "DLD", "DLN", "DLD", "DLD", "DLD", "DLN"),
                Arrays.asList(allocated("DLY1", 0), allocated("DLY1", 1), allocated("DLY1", 2), allocated("DLY1", 3),
                        allocated("DLY1", 7), allocated("DLY1", 8), allocated("DLY1", 9), allocated("DLY1", 10)));
    }

    @Test
    @Order(10)
    void exportAndImportTheRosterSheet() throws Exception {
        // The export goes to a folder named after today's date, emptied first so only one
        // ShiftSetup_ file is found.
        File dir = new File("exports/" + AppUtils.formatDate(new Date(), "yyyyMMdd"));
        FileUtils.deleteDirectory(dir);
        handle(roster, "handleExportAction");
        File[] files = dir.listFiles((d, n) -> n.startsWith("ShiftSetup_"));
        assertEquals(1, files.length);
        File edited = new File("dly-roster.xls");
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(files[0]))) {
            HSSFRow row = wb.getSheetAt(0).getRow(1);
            assertEquals("DLY1", row.getCell(1).getStringCellValue());
            // Column 3 holds the name of DLY1's default shift, and columns 4 to 7 hold the short
            // names for days 0 to 3.
            assertEquals("Dly Night", row.getCell(3).getStringCellValue());
            assertEquals("DLD DLD DLD DLN", row.getCell(4).getStringCellValue() + " " + row.getCell(5).getStringCellValue()
                    + " " + row.getCell(6).getStringCellValue() + " " + row.getCell(7).getStringCellValue());
            row.getCell(7).setCellValue("DLD");
            // Day 3 is changed to DLD and day 4 to ZZ, which matches no shift.
            row.getCell(8).setCellValue("ZZ");
            try (FileOutputStream out = new FileOutputStream(edited)) {
                wb.write(out);
            }
            dialogs.clear();
            TestFx.call(() -> invoke(roster.getController(), "importShiftFile", edited));
            assertTrue(dialogs.stream().anyMatch(d -> d.contains("ZZ")), dialogs.toString());
            // The import reports ZZ in a dialog and day 3 stays DLN, so nothing from a file with
            // an unknown shift is stored.
            assertEquals("DLN", allocated("DLY1", 3));
            row.getCell(8).setCellValue("DLN");
            try (FileOutputStream out = new FileOutputStream(edited)) {
                wb.write(out);
            }
        }
        TestFx.call(() -> invoke(roster.getController(), "importShiftFile", edited));
        // With the unknown shift replaced, the same file now moves day 3 to DLD.
        assertEquals("DLD", allocated("DLY1", 3));
        // Waits for the search button to be enabled again before the next test runs.
        waitFor(() -> !((Button) node(roster, "btnSearch")).isDisabled());
    }

    @Test
    @Order(11)
    void backupToAFolderAndRestoreIt() throws Exception {
        File folder = new File("dly-backups");
        FileUtils.deleteDirectory(folder);
        folder.mkdirs();
        // The returned message ends with the folder the backup was written to; the database copy
        // lies in its SX7DB subfolder.
        String done = new EmployeeFacade().backupDatabase(folder);
        assertTrue(done.startsWith("Backup completed in: "), done);
        File copy = new File(done.substring("Backup completed in: ".length()), "SX7DB");
        assertTrue(copy.isDirectory());
        // DLY8 is added after the backup, so restoring that copy must remove it.
        employee("DLY8", "Dly After Backup", 6108, locA, deptX);
        StringBuffer err = new StringBuffer();
        assertTrue(DatabaseConnection.restoreDatabase(copy.getAbsolutePath(), err), err.toString());
        // The facades are used again after the restore, so the connection is opened anew first.
        assertTrue(DatabaseConnection.connect(err), err.toString());
        assertNull(stored("DLY8"));
        assertNotNull(stored("DLY1"));
    }

    @Test
    @Order(12)
    void reinitializeToBlankKeepsOnlyAdmin() throws Exception {
        FXMLLoader view = TestFx.load("Reinitialize.fxml");
        // The flag is cleared first so waitFor sees the reinitialize run set it.
        Constants.REINITIALIZED = false;
        // The admin password is typed into the confirmation the reinitialize asks for.
        typedPassword = ADMIN_PASSWORD;
        handle(view, "handleRestoreAction");
        waitFor(() -> Constants.REINITIALIZED);
        EntityManager em = DatabaseConnection.createEntityManager();
        try {
            assertEquals(0L, ((Number) em.createQuery("select count(e) from Employee e").getSingleResult()).longValue());
            assertEquals(0L, ((Number) em.createQuery("select count(l) from Location l").getSingleResult()).longValue());
            // Of all users, only admin remains after the tables are wiped.
            assertEquals(List.of("admin"), em.createQuery("select u.username from Users u").getResultList());
        } finally {
            em.close();
        }
    }
}
