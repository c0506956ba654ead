/*
 * Drives an attendance detail export screen where the user picks a date range, a location, an
 * output format, a date format, a delimiter and an ordered list of fields. On export, a background
 * task loads the active employees for the chosen location and fetches each employee's attendance
 * record for every day in the range. It then saves the screen's choices back into the settings row
 * and writes the records as CSV/TXT, Excel or XML under a dated exports folder, opening the result
 * with the desktop's default application. The records list, selectedFields and settings are shared
 * between the task and the exporters. The task fills them before any exporter runs, and initialize
 * must have loaded settings first.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.AttendanceRecordFacade;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;

import model.Attendancerecord;
import model.Attendancesummary;
import model.Constants;
import model.Department;
import model.Employee;
import model.Location;
import model.Shift;
import model.Shiftallocation;
import model.Systemparams;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.controlsfx.control.ListSelectionView;

public class AttendanceExportController2 implements Initializable {

    private TableView<Attendancesummary> summaryTable;

    @FXML
    private Pane searchPane;
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport;
    @FXML
    private Label lblfromdate;
    @FXML
    private Label lbltodate;
    @FXML
    private Label lblperiod;
    
    @FXML
    private Label lbldateformat;
    @FXML
    private Label lblTxtdelimiter;
    @FXML
    private DatePicker dtFromDate;
    @FXML
    private DatePicker dtToDate;
    
    @FXML
    private Button btnSearch;
    @FXML
    private ImageView imgProcessing;
    @FXML
    private Button btnExport;
    
    @FXML
    private ComboBox<String> comboDateformat;
    @FXML
    private TextField txtDelimiter;
    
    @FXML
    private Label lblLegend;
    
    @FXML
    private Label lblloc;
    
    @FXML
    private ComboBox<Location> comboLocation;
    
    @FXML
    private ComboBox<String> comboFormat;
    

    private int rowHeight = 35;
    private EmployeeFacade employeeDao;
    private AttendanceRecordFacade attendanceDao;
    ObservableList<String> fieldChoices = FXCollections.observableArrayList();
    private ShiftFacade shiftDao;
    private LocationFacade locationDao;
    private DepartmentDao departmentDao;
    private SystemParamsFacade settingsDao;
    private Systemparams settings;
    @FXML
    private CheckBox chkIncludeHeader;

    @FXML
    private CheckBox chkIncludeSerial;

    @FXML
    private TextField txtEmpName;

    /**
     * Built in code rather than injected from FXML; initialize fills both sides from the saved
     * field lists and adds it to attendancereportpane at a fixed position. Its target side, in
     * order, decides which columns are exported and their sequence.
     */
    ListSelectionView<String> fieldSelector = new ListSelectionView();

    /**
     * Right-aligns cell content for each given column through an inline CSS style.
     */
    private void alignColumnsRight(TableColumn... cols) {
        for (TableColumn col : cols) {
            col.setStyle("-fx-alignment: CENTER-RIGHT;");
        }
    }

    /**
     * Filled by the export task on its worker thread and read by whichever exporter runs next on
     * that same thread. It is cleared at the start of each export, so it only ever holds the
     * current range's records.
     */
    List<Attendancerecord> records = new ArrayList<>();
    
    /**
     * Shows a modal error dialog and blocks until it is closed, so it must be called on the FX
     * thread; the task reaches it through Platform.runLater or the failed handler.
     */
    private void showExportError(String error) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("Error while export");
        alert.setContentText(error);
        alert.showAndWait();
    }
    
    /**
     * Replaces each column's plain header text with a wrapping, centred label. This lets long
     * header names break onto several lines instead of being clipped.
     */
    private void styleColumnHeaders(TableColumn... cols) {
        for (TableColumn col : cols) {
            Label label = new Label(col.getText());
            label.setStyle("-fx-padding: 8px;-fx-font-size: 9px;");
            label.setWrapText(true);
            label.setAlignment(Pos.CENTER);
            label.setTextAlignment(TextAlignment.CENTER);
            StackPane stack = new StackPane();
            stack.getChildren().add(label);
            // The stack width follows the column width minus 5 pixels, and the label follows the
            // stack, so the text rewraps whenever the column is resized.
            stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
            label.prefWidthProperty().bind(stack.prefWidthProperty());
            col.setGraphic(stack);
        }
    }

    private void acceptEmployee(Employee employee) {
    }

    private List<Shiftallocation> shiftAllocations;
    List<String> sourceFields = new ArrayList<>();
    List<String> targetFields = new ArrayList<>();
    /**
     * Points at the selector's target list once the task runs. All three exporters iterate it for
     * both header cells and record values, so its order is the column order.
     */
    List<String> selectedFields;

    /**
     * Turns display field names back into their stored form with delocalizeField and joins them
     * with a pipe; initialize splits on the same pipe when reloading.
     */
    private String joinFieldNames(List<String> fields) {
        String retstring = "";

        for (String field : fields) {
            retstring += AppUtils.delocalizeField(field) + "|";
        }

        // The loop leaves a trailing pipe that is cut off here. For example, two fields A and B
        // build "A|B|", which becomes "A|B", while an empty list yields "".
        if (retstring.length() > 0) {
            return retstring.substring(0, retstring.length() - 1);
        } else {
            return "";
        }

    }

    /**
     * Writes one line per record, with values separated by the delimiter, to
     * exports/yyyyMMdd/HHmmss plus the format name as extension. For example, a CSV export at
     * 14:05:09 becomes 140509.CSV.
     */
    private void exportDelimitedFile(String filetype) {
        String backuppath = System.getProperty("user.dir") + "/exports/"
                + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss") + "." + filetype;

        // A comma is the default for every format except TXT, which takes the one-character
        // delimiter typed by the user (initialize limits the field to length 1).
        String strdelimiter = ",";

        if (filetype.equalsIgnoreCase("TXT")) {
            strdelimiter = txtDelimiter.getText();
        }
        try {
            File exportedFile;

            exportedFile = new File(backuppath);
            // Creates the dated folder on the first export of each day; later exports that day
            // reuse it.
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            PrintWriter pr = new PrintWriter(exportedFile);

            StringBuffer strline = new StringBuffer();

            // Reads the flag the task has just copied from the checkbox, so the checkbox state at
            // click time decides whether a header line is written.
            if (settings.isIncludeheaderdetail()) {
                //print header
                strline = new StringBuffer();

                // When serial numbers are on, the header gets an extra leading "Sr." column so the
                // header lines up with the numbered data lines.
                if (settings.isIncludeserialdetail()) {
                    strline.append("Sr." + strdelimiter);
                }

                for (int i = 0; i < selectedFields.size(); i++) {
                    strline.append(selectedFields.get(i));

                    if (i != selectedFields.size() - 1) {
                        strline.append(strdelimiter);
                    }
                }

                pr.println(strline.toString());
            }

            // Serial numbers start at 1 for the first data line, whether or not a header line was
            // written.
            int irow = 1;

            for (Attendancerecord rec : records) {
                strline = new StringBuffer();

                if (settings.isIncludeserialdetail()) {
                    strline.append("" + irow + strdelimiter);
                }

                irow++;

                // Each value is passed through AppUtils.quoteDelimited together with the active
                // delimiter before it is appended. Separators are only added between values, so
                // three fields give two delimiters per line.
                for (int i = 0; i < selectedFields.size(); i++) {
                    strline.append(AppUtils.quoteDelimited(
                            fieldValue(rec, rec.getEmp(), selectedFields.get(i)), strdelimiter));

                    if (i != selectedFields.size() - 1) {
                        strline.append(strdelimiter);
                    }
                }

                pr.println(strline);
            }

            pr.close();
            pr = null;

            System.out.println("Now opening the file!");
            Desktop.getDesktop().open(exportedFile);
        } catch (Exception ex) {
            System.out.println("error in export " + ex.toString());
        }

    }

    /**
     * Builds the sheet in memory first and then writes it to disk. When serial numbers are on,
     * every field shifts one column to the right. For example, with three fields the serial sits
     * in column 0 and the fields in columns 1 to 3.
     */
    private void exportExcelFile() {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        workbook.getCreationHelper();

        HSSFRow row = sheet.createRow(0);

        workbook.createCellStyle();
        int irow = 0;

        int startcol = 0;

        if (settings.isIncludeserialdetail()) {
            startcol = 1;
        }

        // With a header, row 0 holds the field names and data begins at row 1; without one, data
        // begins at row 0.
        if (settings.isIncludeheaderdetail()) {
            row = sheet.createRow(0);

            irow = 1;
            HSSFCell cell;

            if (settings.isIncludeserialdetail()) {
                cell = row.createCell(0);
                cell.setCellValue("Sr.");
            }

            for (int i = 0; i < selectedFields.size(); i++) {
                cell = row.createCell(i + startcol);
                cell.setCellValue(selectedFields.get(i));
            }
        }

        // One sheet row per record in list order; irow both picks the row and advances after each
        // record.
        for (Attendancerecord attrec : records) {
            row = sheet.createRow(irow);

            HSSFCell cell;

            if (settings.isIncludeserialdetail()) {
                cell = row.createCell(0);
                cell.setCellValue("" + irow);
            }

            irow++;

            // Each cell gets the same string that fieldValue returns for the text formats, so
            // numbers also end up stored as text.
            for (int i = 0; i < selectedFields.size(); i++) {
                cell = row.createCell(i + startcol);
                cell.setCellValue(
                        fieldValue(attrec, attrec.getEmp(), selectedFields.get(i)));
            }
        }

        // The workbook is first written to a path without an extension and then copied into
        // AttendanceSummary_HHmmss.xls in the same folder. That named copy is the file that gets
        // opened.
        String backuppath = System.getProperty("user.dir") + "/exports/"
                + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss");

        try {
            File exportedFile;

            exportedFile = new File(backuppath);
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();

            // The stream is closed before the copy so the workbook bytes are complete on disk when
            // Files.copy reads them.
            FileOutputStream fout = new FileOutputStream(exportedFile);
            workbook.write(fout);
            fout.close();

            workbook.close();

            fout = null;
            workbook = null;

            System.out.println("Now opening the file!");
            // Copy the written workbook to a named .xls file and open that copy
            String copypath = System.getProperty("user.dir") + "/exports/"
                    + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/AttendanceSummary" + "_" + AppUtils.formatDate(new Date(), "HHmmss")
                    + ".xls";
            // Opening the copy lets the desktop choose the spreadsheet application by its .xls
            // extension.
            File copyFile = new File(copypath);

            FileOutputStream copyout = new FileOutputStream(copypath);
            Files.copy(exportedFile.toPath(), copyout);
            copyout.flush();
            copyout.close();
            Desktop.getDesktop().open(copyFile);
        } catch (Exception ex) {
            System.out.println("error in export " + ex.toString());
        } finally {
            try {
                workbook.close();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Writes an AttendanceRecords root element holding one Record element per record. Inside each
     * Record, an optional Sr element comes first, followed by one child element per selected
     * field, named by toXmlTagName.
     */
    private void exportXmlFile() {
        String backuppath = System.getProperty("user.dir") + "/exports/"
                + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss") + ".xml";
        try {
            File exportedFile;

            exportedFile = new File(backuppath);
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            PrintWriter pr = new PrintWriter(exportedFile);
            pr.println("<AttendanceRecords>");

            int irow = 1;

            for (Attendancerecord rec : records) {
                pr.println("<Record>");

                if (settings.isIncludeserialdetail()) {

                    pr.println("<Sr>" + irow + "</Sr>");
                }

                irow++;

                // The element name comes from toXmlTagName and the text from fieldValue run
                // through escapeXml, both keyed on the same field name.
                for (int i = 0; i < selectedFields.size(); i++) {
                    String tagname = toXmlTagName(selectedFields.get(i));
                    String openingtag = "<" + tagname + ">";
                    String closingtag = "</" + tagname + ">\n";
                    pr.println(openingtag
                            + escapeXml(fieldValue(rec, rec.getEmp(), selectedFields.get(i)))
                            + closingtag);

                }

                pr.println("</Record>");
            }

            pr.println("</AttendanceRecords>");

            pr.close();
            pr = null;

            System.out.println("Now opening the file!");
            Desktop.getDesktop().open(exportedFile);
        } catch (Exception ex) {
            System.out.println("error in export " + ex.toString());
        }

    }

    // Escapes markup characters so field values cannot break the XML structure
    private String escapeXml(String value) {
        // A null field value passes through as null, which prints as the text "null" between the
        // tags.
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not escaped again. For example, "a<b" becomes "a&lt;b"; replacing & last would turn that
        // into "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Validates the date range on the FX thread, then runs the lookup, settings save and file
     * export in a background Task so the screen stays responsive while the button is disabled and
     * the processing image is shown.
     */
    @FXML
    private void handleExportAction(ActionEvent event) {
        System.out.println("HERE");
        JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());

        JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());

        // An end date earlier than the start date is rejected before any lookup begins.
        if (jtodate.before(jfromdate)) {
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        }

        if (jtodate.after(new Date())) {
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));
            return;
        }

        // The day count is the value from getDaysBetween plus one. It sets both the 31-day cap and
        // the number of consecutive days, starting at the from-date, that the task fetches per
        // employee.
        int daysforreport = jtodate.getDaysBetween(jfromdate) + 1;

        if (daysforreport > 31) {
            AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
            return;
        }

        // Both of these are undone either by the message listener once the task posts "ret" or by
        // the failed handler.
        btnExport.setDisable(true);
        imgProcessing.setVisible(true);

        // Any exception thrown inside call, for example from a lookup, ends in the failed handler.
        // Exceptions raised while writing a file are caught and printed inside the exporters, so
        // that path still reaches "ret".
        final Task<Boolean> searchWorker = new Task<Boolean>() {
            @Override
            protected Boolean call() {

                // Clearing first keeps a previous export's rows out of this one.
                records.clear();

                // Uses the id of the selected location, where the prepended ALL entry has id 0,
                // together with 0 and the pattern "%%".
                List<Employee> employeelist
                        = employeeDao.searchActiveEmployees(
                                comboLocation.getValue().getId(),
                                0, "%%");

                for (Employee emp : employeelist) {
                    System.out.println("attendance for emp " + emp.getName());

                    // Location and department names are copied onto the employee here because
                    // fieldValue reads those copied strings rather than looking them up again.
                    Location loc = locationDao.findById(emp.getLocationid());
                    emp.setLocationnamestr(loc.getName());

                    Department dept = departmentDao
                            .findById(emp.getDepartmentid());
                    emp.setDepartmentnamestr(dept.getName());

                    // Day offsets run from 0 to daysforreport minus 1, so a one-day range checks
                    // only the from-date.
                    for (int dayIndex = 0; dayIndex < daysforreport; dayIndex++) {
                        System.out.println("Fetching data for " + jfromdate.add(dayIndex));
                        Attendancerecord attendancerecord
                                = attendanceDao.findByEmployeeAndDate(
                                        emp, jfromdate.add(dayIndex));

                        // Days with no record are skipped, so an employee can contribute fewer
                        // rows than the number of days, or none at all.
                        if (attendancerecord != null) {
                            attendancerecord.setEmp(emp);

                            // The record keeps its shift only when the id resolves; otherwise the
                            // shift is left unset.
                            Shift shift
                                    = shiftDao.findById(attendancerecord.getShiftid().intValue());

                            if (shift != null) {
                                attendancerecord.setShift(shift);
                            }

                            records.add(attendancerecord);
                        }
                    }
                }

                // Both sides of the selector are saved in stored-name form so the next initialize
                // can restore the same available and selected lists.
                String detailSource
                        = joinFieldNames(fieldSelector.getSourceItems());
                String detailTarget
                        = joinFieldNames(fieldSelector.getTargetItems());

                // These assignments run before the exporters because the exporters and fieldValue
                // read the header, serial, date format and overtime settings from this object
                // rather than from the controls.
                settings.setDetailsourcefields(detailSource);
                settings.setDetailtargetfields(detailTarget);
                settings.setIncludeheaderdetail(chkIncludeHeader.isSelected());
                settings.setIncludeserialdetail(chkIncludeSerial.isSelected());
                settings.setDateformat(comboDateformat.getValue());
                settings.setDelimiterfortxtfile(txtDelimiter.getText());
                settings.setDetailexportfiletype(comboFormat.getValue());
                // The settings row is saved even when the export then stops because no target
                // field is selected.
                settingsDao.beginTransaction();
                settingsDao.edit(settings);
                settingsDao.commitTransaction();

                // Snapshot of the selector's target list, shared with the exporters for column
                // order.
                selectedFields = fieldSelector.getTargetItems();

                // Runs on the worker thread, so the dialog is posted to the FX thread. "ret" still
                // goes out so the button comes back.
                if (selectedFields.isEmpty()) {
                    Platform.runLater(() -> showExportError("Target fields can not be empty!"));
                    updateMessage("ret");
                    return true;
                }

                // EXCEL and XML are matched case-insensitively; any other value, meaning CSV or
                // TXT from the format list, goes to the delimited writer, which also uses it as
                // the file extension.
                if (comboFormat.getValue().equalsIgnoreCase("EXCEL")) {
                    exportExcelFile();
                } else if (comboFormat.getValue().equalsIgnoreCase("XML")) {
                    exportXmlFile();
                } else {
                    exportDelimitedFile(comboFormat.getValue());
                }

                updateMessage("ret");

                return true;
            }
        };

        // The only message the task posts is "ret", so any change of message means the export
        // finished and the controls can be restored. JavaFX delivers this listener on the FX
        // thread.
        searchWorker.messageProperty().addListener(new ChangeListener() {
            public void handleMessageChange(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {

                btnExport.setDisable(false);
                imgProcessing.setVisible(false);
            }

            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                handleMessageChange(observable, (String) oldValue, (String) newValue);
            }

        });

        // Restores the controls and shows the exception text when call throws instead of
        // returning.
        searchWorker.setOnFailed(e -> {
            btnExport.setDisable(false);
            imgProcessing.setVisible(false);
            showExportError(String.valueOf(searchWorker.getException()));
        });

        // The task runs on a plain new thread, one per export click.
        new Thread(searchWorker).start();
    }

    /**
     * Maps a selector field name to the string value for one record. The name is first turned back
     * into its stored English form, and that form is compared after trimming and ignoring case.
     * Employee fields come from the employee passed in, which holds the location and department
     * names copied by the task; date formatting uses the date format combo, and overtime uses the
     * current settings.
     */
    private String fieldValue(Attendancerecord record, Employee emp, String fieldname) {
        fieldname = AppUtils.delocalizeField(fieldname);

        if (fieldname.trim().equalsIgnoreCase("Employee Code")) {
            return emp.getCode();
        }

        if (fieldname.trim().equalsIgnoreCase("Employee Name")) {
            return emp.getName();
        }

        if (fieldname.trim().equalsIgnoreCase("Department")) {
            return emp.getDepartmentnamestr();
        }

        if (fieldname.trim().equalsIgnoreCase("Location")) {
            return emp.getLocationnamestr();
        }

        if (fieldname.trim().equalsIgnoreCase("Attendance date")) {
            return AppUtils.formatDate(record.getAttdate(), comboDateformat.getValue());
        }

        if (fieldname.trim().equalsIgnoreCase("Attendance status")) {
            return record.getStatusCode();
        }

        if (fieldname.trim().equalsIgnoreCase("Shift")) {
            return record.getShiftcodestr();
        }

        if (fieldname.trim().equalsIgnoreCase("Entry time")) {
            return record.getEntrytimeHHmm();
        }

        if (fieldname.trim().equalsIgnoreCase("Exit time")) {
            return record.getExittimeHHmm();
        }

        if (fieldname.trim().equalsIgnoreCase("Late")) {
            return "" + record.getLateentry();
        }

        if (fieldname.trim().equalsIgnoreCase("Early")) {
            return "" + record.getEarlyexit();
        }

        if (fieldname.trim().equalsIgnoreCase("Hours worked")) {
            return "" + record.getWorkspan();
        }

        if (fieldname.trim().equalsIgnoreCase("Overtime hours")) {
            return "" + record.getOvertimehours(settings);
        }

        if (fieldname.trim().equalsIgnoreCase("Penalty")) {
            return "" + record.getPenalty();
        }

        // A name matching none of the known fields yields "-", so an unknown field still fills its
        // column.
        return "-";
    }

    /**
     * Gives the XML element name for a field, using the same delocalize, trim and ignore-case
     * matching as fieldValue so both stay in step for a given field. Names that match nothing
     * return "-".
     */
    private String toXmlTagName(String fieldname) {
        fieldname = AppUtils.delocalizeField(fieldname);

        if (fieldname.trim().equalsIgnoreCase("Employee Code")) {
            return "EmpCode";
        }

        if (fieldname.trim().equalsIgnoreCase("Employee Name")) {
            return "EmpName";
        }

        if (fieldname.trim().equalsIgnoreCase("Department")) {
            return "Department";
        }

        if (fieldname.trim().equalsIgnoreCase("Location")) {
            return "Location";
        }

        if (fieldname.trim().equalsIgnoreCase("Attendance date")) {
            return "AttDate";
        }

        if (fieldname.trim().equalsIgnoreCase("Attendance status")) {
            return "AttStatus";
        }

        if (fieldname.trim().equalsIgnoreCase("Shift")) {
            return "Shift";
        }

        if (fieldname.trim().equalsIgnoreCase("Entry time")) {
            return "EntryTime";
        }

        if (fieldname.trim().equalsIgnoreCase("Exit time")) {
            return "ExitTime";
        }

        if (fieldname.trim().equalsIgnoreCase("Late")) {
            return "LateEntry";
        }

        if (fieldname.trim().equalsIgnoreCase("Early")) {
            return "EarlyExit";
        }

        if (fieldname.trim().equalsIgnoreCase("Hours worked")) {
            return "HoursWorked";
        }

        if (fieldname.trim().equalsIgnoreCase("Overtime hours")) {
            return "OvertimeHours";
        }

        if (fieldname.trim().equalsIgnoreCase("Penalty")) {
            return "Penalty";
        }

        return "-";
    }

    /**
     * Creates the data access objects, loads settings row 1, and lays out and fills the screen
     * from it. The export handler depends on the settings object loaded here being present.
     */
    @Override
    public void initialize(URL url, ResourceBundle resources) {

        locationDao = new LocationFacade();
        departmentDao = new DepartmentDao();
        employeeDao = new EmployeeFacade();
        shiftDao = new ShiftFacade();
        settingsDao = new SystemParamsFacade();
        attendanceDao = new AttendanceRecordFacade();

        // This one object is reused and edited by every export while the screen is open.
        settings = settingsDao.findById(1);

        chkIncludeHeader.setSelected(settings.isIncludeheaderdetail());
        chkIncludeSerial.setSelected(settings.isIncludeserialdetail());

        // Both pickers default to today, so an immediate export covers a single day.
        try {
            dtFromDate.setValue(new JDate().toLocalDate());
            dtToDate.setValue(new JDate().toLocalDate());
        } catch (Exception ex) {

        }

        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(dtFromDate, dtToDate);

        Rectangle2D primaryScreenBounds
                = Screen.getPrimary().getVisualBounds();

        // Puts the title label 100 pixels left of the screen's horizontal centre.
        lblattendancereport.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 100);

        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        // Centres the search pane. For example, a 1920-pixel-wide screen and an 800-pixel pane
        // give a left anchor of 560.
        double left = (width - paneWidth) / 2;

        AnchorPane.setLeftAnchor(searchPane, left);

        List<Location> locationlist = locationDao.findAll();
        List<Department> departmentlist = departmentDao.findAll();
        // A placeholder with id 0 and the localized ALL label is prepended and selected first, so
        // the employee search starts with id 0 unless the user picks a location.
        locationlist.add(0, new Location(0, LanguageLabels.getLabel("ALL")));
        departmentlist.add(0, new Department(0, LanguageLabels.getLabel("ALL")));

        comboLocation.setItems(FXCollections.observableArrayList(locationlist));
        comboLocation.getSelectionModel().selectFirst();

        // These four strings are the values the export handler dispatches on.
        comboFormat.setItems(FXCollections.observableArrayList("CSV", "EXCEL", "TXT", "XML"));
        comboFormat.setValue(settings.getDetailexportfiletype());

        comboDateformat.setItems(Constants.getDateformatData());
        comboDateformat.setValue(settings.getDateformat());

        txtDelimiter.setText(settings.getDelimiterfortxtfile());
        // Restricts the TXT delimiter to at most one character.
        AppUtils.limitTextLength(txtDelimiter, 1);

        String source = settings.getDetailsourcefields();
        String target = settings.getDetailtargetfields();

        // Stored lists of five characters or fewer after trimming are ignored and leave that side
        // empty. Otherwise each non-blank pipe-separated token is localized for display, the
        // reverse of joinFieldNames.
        if (source != null && source.trim().length() > 5) {
            StringTokenizer stn = new StringTokenizer(source, "|");

            while (stn.hasMoreTokens()) {
                String tok = stn.nextToken();

                if (tok != null && tok.trim().length() > 0) {
                    sourceFields.add(AppUtils.localizeField(tok));
                }
            }
        }

        if (target != null && target.trim().length() > 5) {
            StringTokenizer stn = new StringTokenizer(target, "|");

            while (stn.hasMoreTokens()) {
                String tok = stn.nextToken();

                if (tok != null && tok.trim().length() > 0) {
                    targetFields.add(AppUtils.localizeField(tok));
                }
            }
        }

        fieldSelector.setSkin(null);

        // Customize headers
        fieldSelector.setSourceHeader(new Label(LanguageLabels.getLabel("AVAILABLE")));
        fieldSelector.setTargetHeader(new Label(LanguageLabels.getLabel("SELECTED")));

        // Data assignment using ObservableList
        fieldSelector.setSourceItems(FXCollections.observableArrayList(sourceFields));
        // The selector gets fresh observable copies of the parsed lists, so moves in the UI change
        // the selector's own lists and not sourceFields or targetFields.
        fieldSelector.setTargetItems(FXCollections.observableArrayList(targetFields));

        // Layout orientation
        fieldSelector.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        // Placed at fixed coordinates inside the report pane rather than anchored, so it does not
        // move with the centred search pane.
        fieldSelector.setLayoutX(300);
        fieldSelector.setLayoutY(150);
        fieldSelector.setPrefHeight(400);
        fieldSelector.setPrefWidth(800);
        attendancereportpane.getChildren().add(fieldSelector);

        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lbldateformat.setText(LanguageLabels.getLabel("DATE_FORMAT"));

        btnExport.setText(LanguageLabels.getLabel("EXPORT"));

        chkIncludeHeader.setText(LanguageLabels.getLabel("INCLUDE_HEADER"));
        chkIncludeSerial.setText(LanguageLabels.getLabel("INCLUDE_SERIAL"));

        lblattendancereport.setText(LanguageLabels.getLabel("ATTENDANCE_DETAIL_EXPORT"));
        lblloc.setText(LanguageLabels.getLabel("LOC"));
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

}
