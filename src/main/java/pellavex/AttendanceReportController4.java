/*
 * Builds a monthly attendance summary screen. From a chosen month, year, location and department
 * it either fills a table or writes an Excel sheet and opens it. initialize creates the
 * data-access objects, fills the filter combo boxes and centres the search pane. Both the search
 * and export handlers run their database work on a background Task thread. When the Task sets its
 * message, a listener builds the view or resets the busy state. Both paths share summaryItems and
 * the same lookup loop that adds employee, location and department details to each summary row.
 */
package pellavex;

import com.sats.JDate;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;

import model.Attendancesummary;
import model.Constants;
import model.Department;
import model.Employee;
import model.Location;
import model.Shiftallocation;

import app.attendance.AttendanceSummaryDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class AttendanceReportController4 implements Initializable {

    /**
     * Not injected from FXML: each search removes the previous instance from attendancereportpane
     * and builds a new one, so only one results table is attached at a time.
     */
    private TableView<Attendancesummary> attendanceTable;

    @FXML
    private Pane searchPane;
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport;
    @FXML
    private ComboBox<String> comboMonth;
    @FXML
    private ComboBox<String> comboYear;

    /**
     * Written by the background Task and read by the message listener on the FX thread, which sets
     * it as the table's items once the Task has finished filling it.
     */
    private ObservableList<Attendancesummary> summaryItems;

    @FXML
    private Button btnSearch;
    @FXML
    private ImageView imgProcessing;
    @FXML
    private Button btnExport;
    @FXML
    private Label lblLegend;
    @FXML
    private ComboBox<Location> comboLocation;
    @FXML
    private ComboBox<Department> comboDepartment;
    @FXML
    private TextField txtEmpName;

    private int defaultLimit = 35;

    private EmployeeFacade employeeRepo;
    private AttendanceSummaryDao attendanceRepo;

    ObservableList<String> monthYearItems = FXCollections.observableArrayList();
    private ShiftFacade shiftRepo;
    private LocationFacade locationRepo;
    private DepartmentDao departmentRepo;

    private List<Shiftallocation> shiftAllocations;

    /**
     * Applies an inline CSS alignment to every given column, so all its cells are right-aligned;
     * the search view uses it for the numeric count columns.
     */
    private void alignRight(TableColumn... cols) {
        for (TableColumn col : cols) {

            col.setStyle("-fx-alignment: CENTER-RIGHT;");
        }
    }

    /**
     * Places a wrapping, centred label with each column's text as the column graphic, so long
     * headers such as "Employee details" can break over lines in small 9px type instead of being
     * cut off.
     */
    private void addHeaderLabels(TableColumn... cols) {
        for (TableColumn col : cols) {
            //create a new Label with column text
            Label label = new Label(col.getText());
            //set style to display text in multiple lines
            label.setStyle("-fx-padding: 8px;-fx-font-size: 9px;");
            label.setWrapText(true);
            //set Label alignment to center
            label.setAlignment(Pos.CENTER);
            label.setTextAlignment(TextAlignment.CENTER);
            //create StackPane to set Label in center
            StackPane stack = new StackPane();
            stack.getChildren().add(label);
            //bind preferred width to the column width
            stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
            // The stack is kept 5 pixels narrower than the column, and the label follows the
            // stack, so the wrapped text stays inside the header cell as the column resizes.
            label.prefWidthProperty().bind(stack.prefWidthProperty());
            //set StackPane as column header
            col.setGraphic(stack);
        }
    }

    private void processEmployee(Employee lemployee) {
    }

    /**
     * Runs a search in the background, then rebuilds the results table on the FX thread. The
     * button is disabled and the spinner shown until the listener below or the failure handler
     * turns them back.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");

        lblLegend.setVisible(false);
        // Removing the table built by an earlier search keeps repeated searches from stacking
        // tables in the pane; on the first search the field is still null and nothing is removed.
        attendancereportpane.getChildren().remove(attendanceTable);

        attendanceTable = new TableView();

        // Read here on the FX thread and captured by the listener, which uses it to centre the new
        // table horizontally.
        final Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);

        Task<Object> searchWorker = new Task<Object>() {

            @Override
            protected Object call() {

                // The combo boxes are read from the worker thread; their values are numeric
                // strings, and a non-numeric value makes parseInt throw, which fails the Task and
                // triggers setOnFailed.
                int seletedmonth = Integer.parseInt(comboMonth.getValue());
                int seletedyear = Integer.parseInt(comboYear.getValue());

                // Packs year and month into one key with the month in the last two digits, for
                // example year 2000 and month 7 give 200007.
                int payrollmonth = (seletedyear) * 100 + seletedmonth;

                    // A fresh list is made for each search, so the listener never shows rows left
                    // from an earlier run.
                    summaryItems = FXCollections.observableArrayList();

                    // The selected Location and Department ids go straight to the query; the "
                    // All" entries added in initialize carry id 0.
                    List<Attendancesummary> summaryList = attendanceRepo.findSummaries(comboLocation.getValue().getId(), comboDepartment.getValue().getId(), payrollmonth);

                    // Each summary row triggers three lookups, one each for employee, location and
                    // department, so a month with n rows costs 3n extra calls. The names are
                    // copied onto the summary for the table's property columns.
                    for (Attendancesummary sum : summaryList) {
                        Employee emp = employeeRepo.findById(sum.getEmpid());
                        Location loc = locationRepo.findById(sum.getLocationid().intValue());
                        Department dept= departmentRepo.findById(sum.getDepartmentid().intValue());
                        System.out.println("Dept id "+sum.getDepartmentid());
                        // Shown in the "Employee details" column as name followed by code in
                        // brackets, for example a name and code of Asha and E12 give "Asha[E12]".
                        sum.setEmployeedetails(emp.getName() + "[" + emp.getCode() + "]");
                        sum.setLocationname(loc.getName());
                        sum.setDepartmentname(dept.getName());
                        summaryItems.add(sum);

                    }

                // Changing the message is the only signal the listener waits for; JavaFX delivers
                // it on the FX thread, where the table can safely be built.
                updateMessage("ret");
                return true;
            }
        };

        // Any exception thrown in call(), such as a parse error or a null lookup result, ends
        // here. The button and spinner are restored and the old table stays removed.
        searchWorker.setOnFailed(e -> {
            System.out.println("error in search " + searchWorker.getException());
            btnSearch.setDisable(false);
            imgProcessing.setVisible(false);
        });

        // Start the Task
        new Thread(searchWorker).start();

        // Listen for messages from Task
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldVale, String newValue) {

                System.out.println(newValue);
                // Items are set before the columns exist; the columns added further down pick up
                // the same list.
                attendanceTable.setItems(summaryItems);

                attendanceTable.getSelectionModel().setCellSelectionEnabled(false);

                attendanceTable.setEditable(true);
                attendanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

                attendanceTable.setLayoutX(100);
                attendanceTable.setLayoutY(150);
                attendanceTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                // create columns

                TableColumn<Attendancesummary, String> sr = new TableColumn<>();
                sr.setText("Sr.");
                sr.setMaxWidth(40);

                // The serial number is computed from the row's position in the current items list,
                // so row one shows "1". It is recomputed whenever the cell is redrawn, not stored.
                sr.setCellValueFactory(cellData
                        -> new ReadOnlyObjectWrapper(attendanceTable.getItems().indexOf(cellData.getValue()) + 1).asString()
                );

                TableColumn<Attendancesummary, String> colname = new TableColumn<>();
                colname.setText("Employee details");
                colname.setMaxWidth(180);
                colname.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("employeedetails"));

                TableColumn<Attendancesummary, String> locname = new TableColumn<>();
                locname.setText("Location");
                locname.setMaxWidth(120);
                locname.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("locationname"));

                TableColumn<Attendancesummary, String> deptname = new TableColumn<>();
                deptname.setText("Department");
                deptname.setMaxWidth(120);
                deptname.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("departmentname"));

                // Each numeric column reads a getter of the same name from Attendancesummary
                // through PropertyValueFactory; a misspelt property name yields empty cells rather
                // than an error.
                TableColumn<Attendancesummary, String> present = new TableColumn<>();
                present.setText("P");
                present.setMaxWidth(35);
                present.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("present"));

                TableColumn<Attendancesummary, String> absent = new TableColumn<>();
                absent.setText("A");
                absent.setMaxWidth(35);
                absent.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("absent"));

                TableColumn<Attendancesummary, String> wo = new TableColumn<>();
                wo.setText("WO");
                wo.setMaxWidth(40);
                wo.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("weeklyoff"));

                TableColumn<Attendancesummary, String> holiday = new TableColumn<>();
                holiday.setText("H");
                holiday.setMaxWidth(35);
                holiday.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("holiday"));

                TableColumn<Attendancesummary, String> pl = new TableColumn<>();
                pl.setText("PL");
                pl.setMaxWidth(35);
                pl.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("payableleave"));

                TableColumn<Attendancesummary, String> upl = new TableColumn<>();
                upl.setText("UL");
                upl.setMaxWidth(45);
                upl.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("unpaidleave"));

                TableColumn<Attendancesummary, String> workedonoff = new TableColumn<>();
                workedonoff.setText("PO");
                workedonoff.setMaxWidth(35);
                workedonoff.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("workedonoff"));

                TableColumn<Attendancesummary, String> late = new TableColumn<>();
                late.setText("LC");
                late.setMaxWidth(35);
                late.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("late"));

                TableColumn<Attendancesummary, String> early = new TableColumn<>();
                early.setText("EG");
                early.setMaxWidth(35);
                early.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("early"));

                TableColumn<Attendancesummary, String> hrs = new TableColumn<>();
                hrs.setText("HRS");
                hrs.setMaxWidth(45);
                hrs.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("workedhours"));

                TableColumn<Attendancesummary, String> othrs = new TableColumn<>();
                othrs.setText("OT");
                othrs.setMaxWidth(35);
                othrs.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("overtimehours"));

                TableColumn<Attendancesummary, String> paydays = new TableColumn<>();
                paydays.setText("PAY");
                paydays.setMaxWidth(45);
                paydays.setCellValueFactory(new PropertyValueFactory<Attendancesummary, String>("payabledays"));

                // Correct the Labels in the headers.
                addHeaderLabels(sr, colname, locname, deptname, present, absent, wo, holiday,  workedonoff, pl, upl, late, early, hrs, othrs, paydays);

                // Only the count and hour columns are right-aligned; Sr. and the three name
                // columns keep the default alignment.
                alignRight(present, absent, wo, holiday,  workedonoff, pl, upl, late, early, hrs, othrs, paydays);
                // The order given here is the on-screen column order, which differs from the
                // export sheet: PO comes before PL and UL here, and location and department appear
                // only on screen.
                attendanceTable.getColumns().addAll(sr, colname, locname, deptname, present, absent, wo, holiday,  workedonoff, pl, upl, late, early, hrs, othrs, paydays);

                attendanceTable.setPrefWidth(900);
                attendanceTable.setMinWidth(900);

                double width = primaryScreenBounds.getMaxX();
                // Centres the 900-pixel table on the primary screen, for example a maximum X of
                // 1366 gives a left anchor of 233.
                double left = (width - 900) / 2;

                AnchorPane.setLeftAnchor(attendanceTable, left);
                // The legend gets the same left anchor so it lines up with the table's left edge.
                AnchorPane.setLeftAnchor(lblLegend, left);
                attendanceTable.setVisible(true);

                attendancereportpane.getChildren().add(attendanceTable);

                // Restores the controls only after the table is attached, so another search cannot
                // start while this one is still being drawn.
                btnSearch.setDisable(false);
                imgProcessing.setVisible(false);
                lblLegend.setVisible(true);
            }
        });
    }

    /**
     * Repeats the search query in the background, writes the rows to an .xls workbook under the
     * working directory and opens it with the desktop's default program.
     */
    @FXML
    private void handleExportAction(ActionEvent event) {

        btnExport.setDisable(true);
        imgProcessing.setVisible(true);
        // Has no failure handler: if call() throws before the message update, the export button
        // stays disabled and the spinner stays visible.
        Task<Object> searchWorker = new Task<Object>() {

            @Override
            protected Object call() {
                int seletedmonth = Integer.parseInt(comboMonth.getValue());
                int seletedyear = Integer.parseInt(comboYear.getValue());

                // Same year-times-100-plus-month key as in the search, so both views read the same
                // month's rows.
                int payrollmonth = (seletedyear) * 100 + seletedmonth;
                summaryItems = FXCollections.observableArrayList();

                List<Attendancesummary> summaryList = attendanceRepo.findSummaries(comboLocation.getValue().getId(), comboDepartment.getValue().getId(), payrollmonth);

                for (Attendancesummary sum : summaryList) {
                    Employee emp = employeeRepo.findById(sum.getEmpid());
                    Location loc = locationRepo.findById(sum.getLocationid().intValue());
                    Department dept= departmentRepo.findById(sum.getDepartmentid().intValue());
                    System.out.println("Dept id "+sum.getDepartmentid());
                    // Stores the whole Employee rather than a formatted string, because the sheet
                    // writes code and name into separate columns.
                    sum.setEmployeeobject(emp);
                    sum.setLocationname(loc.getName());
                    sum.setDepartmentname(dept.getName());
                    summaryItems.add(sum);

                }

                // Export to Excel.
                HSSFWorkbook workbook = new HSSFWorkbook();
                // One unnamed sheet holds a header row and one row per summary.
                HSSFSheet sheet = workbook.createSheet();

                workbook.getCreationHelper();

                // Row 0 is the header; its 15 titles match the cell indexes filled for each data
                // row below.
                HSSFRow row = sheet.createRow(0);
                workbook.createCellStyle();

                HSSFCell cell = row.createCell(0);
                cell.setCellValue("Sr");

                cell = row.createCell(1);
                cell.setCellValue("Employee Code");

                cell = row.createCell(2);
                cell.setCellValue("Employee Name");

                cell = row.createCell(3);
                cell.setCellValue("P");

                cell = row.createCell(4);
                cell.setCellValue("A");

                cell = row.createCell(5);
                cell.setCellValue("WO");

                cell = row.createCell(6);
                cell.setCellValue("H");

                cell = row.createCell(7);
                cell.setCellValue("PL");

                cell = row.createCell(8);
                cell.setCellValue("UPL");

                cell = row.createCell(9);
                cell.setCellValue("PO");

                cell = row.createCell(10);
                cell.setCellValue("LC");

                cell = row.createCell(11);
                cell.setCellValue("EG");

                cell = row.createCell(12);
                cell.setCellValue("HRS");

                cell = row.createCell(13);
                cell.setCellValue("OT");

                cell = row.createCell(14);
                cell.setCellValue("PAY");

                // Serves as both the sheet row index and the Sr value: the first summary goes into
                // row 1 with Sr 1.
                int currow = 1;
                for (Attendancesummary attsum : summaryList) {
                    // Create a row and put some cells in it. Rows are 0 based.
                    row = sheet.createRow(currow);
                    cell = row.createCell(0);
                    // The post-increment writes the current number and then moves to the next row
                    // for the following summary.
                    cell.setCellValue(currow++);

                    cell = row.createCell(1);
                    cell.setCellValue(attsum.getEmployeeobject().getCode());

                    cell = row.createCell(2);
                    cell.setCellValue(attsum.getEmployeeobject().getName());

                    cell = row.createCell(3);
                    // The day counts are narrowed to short before being written; the sheet stores
                    // them as numbers either way.
                    cell.setCellValue(attsum.getPresent().shortValue());

                    cell = row.createCell(4);
                    cell.setCellValue(attsum.getAbsent().shortValue());

                    cell = row.createCell(5);
                    cell.setCellValue(attsum.getWeeklyoff().shortValue());

                    cell = row.createCell(6);
                    cell.setCellValue(attsum.getHoliday().shortValue());

                    cell = row.createCell(7);
                    cell.setCellValue(attsum.getPayableleave().shortValue());

                    cell = row.createCell(8);
                    cell.setCellValue(attsum.getUnpaidleave().shortValue());

                    cell = row.createCell(9);
                    cell.setCellValue(attsum.getWorkedonoff().shortValue());

                    cell = row.createCell(10);
                    cell.setCellValue(attsum.getLate().shortValue());

                    cell = row.createCell(11);
                    cell.setCellValue(attsum.getEarly().shortValue());

                    cell = row.createCell(12);
                    // Hours, overtime and payable days are written as their getters return them,
                    // without narrowing to short.
                    cell.setCellValue(attsum.getWorkedhours());

                    cell = row.createCell(13);
                    cell.setCellValue(attsum.getOvertimehours());

                    cell = row.createCell(14);
                    cell.setCellValue(attsum.getPayabledays());
                }
                // Write the workbook to a dated file, copy it as .xls and open the copy.
                String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new java.util.Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new java.util.Date(), "HHmmss");
                try {
                    // Writes to exports/<yyyyMMdd>/<HHmmss> under user.dir, a file with no
                    // extension that receives the workbook bytes first.
                    File exportedFile = new File(backuppath);
                    // Creates the dated folder on the first export of the day.
                    exportedFile.getParentFile().mkdirs();

                    exportedFile.createNewFile();
                    FileOutputStream fout = new FileOutputStream(exportedFile);
                    // The stream is closed before the copy below reads the file, so all workbook
                    // bytes are on disk by then.
                    workbook.write(fout);
                    fout.close();
                    workbook.close();

                    fout = null;
                    workbook = null;

                    System.out.println("Now opening the file!");
                    // The copy gets an .xls name with the same date folder and a fresh time stamp,
                    // so the desktop can pick a spreadsheet program to open it.
                    String copypath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new java.util.Date(), "yyyyMMdd") + "/AttendanceSummary_" + AppUtils.formatDate(new java.util.Date(), "HHmmss") + ".xls";
                    File copyFile = new File(copypath);
                    FileOutputStream copyout = new FileOutputStream(copypath);

                    // Streams the raw workbook bytes into the .xls file; the extension-less file
                    // stays in the folder as well.
                    Files.copy(exportedFile.toPath(), copyout);
                    copyout.flush();
                    copyout.close();

                    // Hands the .xls copy to the operating system's default program for that file
                    // type.
                    Desktop.getDesktop().open(copyFile);

                } catch (Exception ex) {
                    // Failures in writing, copying or opening are only printed; the Task still
                    // goes on to post its message, so the controls are restored.
                    System.out.println("error in export " + ex.toString());
                } finally {
                    try {
                        // The nested try absorbs any exception from this second close, so cleanup
                        // can never stop the message update below.
                        workbook.close();
                    } catch (Exception ex) {

                    }
                }
                // Sent on success and on caught errors alike; it is what re-enables the export
                // button.
                updateMessage("ret");
                return true;
            }
        };

        // Listen for messages from Task
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observableValue, String oldVale, String newValue) {

                // Runs on the FX thread once the export finishes and only resets the busy state;
                // nothing is shown in the window.
                btnExport.setDisable(false);
                imgProcessing.setVisible(false);
            }
        });

        // Start the Task
        new Thread(searchWorker).start();
    }

    /**
     * Called once by the FXML loader after injection. It sets up data access, defaults the filters
     * to the current month and year, and selects " All" for location and department.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The data-access objects are made here, not in field initializers, so both handlers
        // depend on initialize having run.
        locationRepo = new LocationFacade();
        departmentRepo = new DepartmentDao();
        employeeRepo = new EmployeeFacade();
        shiftRepo = new ShiftFacade();

        attendanceRepo = new AttendanceSummaryDao();

        comboMonth.setItems(Constants.getMonthData());
        // Calendar.MONTH counts from 0, so one is added to give 1 to 12. The value has no leading
        // zero, so "3" must be one of the entries in the month list to match.
        String value = "" + (new JDate().get(Calendar.MONTH) + 1);
        comboMonth.setValue(value);
        comboMonth.setMaxWidth(80);

        comboYear.setItems(Constants.getYearData());
        // The current year as a string, expected to be present among the entries from
        // Constants.getYearData.
        value = "" + new JDate().get(Calendar.YEAR);
        comboYear.setValue(value);
        comboYear.setMaxWidth(80);

        final Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        // Places the title about 100 pixels left of the screen's horizontal centre.
        lblattendancereport.setLayoutX(primaryScreenBounds.getMaxX() / 2 - 100);
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        // Centres the search pane using its preferred width, for example a 1366-pixel screen and a
        // 600-pixel pane give a left anchor of 383.
        double left = (width - paneWidth) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);

        List<Location> locationlist = locationRepo.findAll();
        List<Department> departmentlist = departmentRepo.findAll();

        // Placed at index 0 so selectFirst picks it; the leading space is part of the shown text.
        locationlist.add(0, new Location(0, " All"));
        departmentlist.add(0, new Department(0, " All "));

        comboLocation.setItems(FXCollections.observableArrayList(locationlist));
        // Selecting the first entry means both combos start with a value, so the handlers can call
        // getValue().getId() without an explicit choice.
        comboLocation.getSelectionModel().selectFirst();
        comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
        comboDepartment.getSelectionModel().selectFirst();

    }

    /**
     * Only logs the click; it does nothing else.
     */
    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

}
