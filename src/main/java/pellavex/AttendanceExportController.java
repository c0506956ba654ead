/*
 * Exports attendance swipes for a chosen date range to an Excel, XML, CSV or TXT file and opens
 * the result with the desktop's default application. initialize loads the settings row from the
 * params service, fills the controls from it, and seeds the field selector from its stored
 * pipe-separated field lists. handleExportAction validates the dates on the FX thread, then a
 * background task loads the swipes, attaches each one's employee and device name, saves the
 * current settings back, and hands off to one writer. The shared fields swipes, exportFields and
 * sysParams carry state from the task to the writers, so they must be set before any writer runs.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.AttendanceRecordFacade;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SwipeFacade;
import app.attendance.SystemParamsFacade;
import app.attendance.TerminalFacade;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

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

import model.Attendancesummary;
import model.Constants;
import model.Employee;
import model.Location;
import model.Shiftallocation;
import model.Swipe;
import model.Systemparams;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.controlsfx.control.ListSelectionView;

/**
 * FXML controller; initialize must run before handleExportAction, because it creates the facades
 * and loads sysParams, which every export path reads.
 */
public class AttendanceExportController implements Initializable {

    private TableView<Attendancesummary> attendanceTable;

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
    private Label lblformat;
    @FXML
    private Label lblEntryFlag;
    @FXML
    private Label lblExitFlag;
    @FXML
    private DatePicker dtFromDate;
    @FXML
    private DatePicker dtToDate;

    /**
     * Swipes for the current export, replaced by each run of the export task; each record gets its
     * Employee and device name attached before any writer reads it.
     */
    private List<Swipe> swipes;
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
    private ComboBox<String> comboDateformat;
    @FXML
    private TextField txtEntryFlag;
    @FXML
    private TextField txtExitFlag;
    @FXML
    private TextField txtDelimiter;
    @FXML
    private ComboBox<String> comboFormat;
    @FXML
    private CheckBox chkIncludeHeader;
    @FXML
    private CheckBox chkIncludeSerial;

    @FXML
    private TextField txtEmpName;
    private int rowHeight = 35;
    private EmployeeFacade employeeRepo;
    private AttendanceRecordFacade attendanceRepo;
    private SwipeFacade swipeRepo;
    private TerminalFacade terminalRepo;
    ObservableList<String> pendingItems = FXCollections.observableArrayList();
    private ShiftFacade shiftRepo;
    private LocationFacade locationRepo;
    private DepartmentDao departmentRepo;
    private SystemParamsFacade paramsService;
    /**
     * Settings row loaded with id 1 in initialize; the export task overwrites its export options
     * from the controls and persists it, and the writers then read its header and serial flags.
     */
    private Systemparams sysParams;
    /**
     * Dual list built in code rather than FXML: the source side holds the available field labels,
     * and the target side holds the ordered columns to export.
     */
    ListSelectionView<String> fieldSelector = new ListSelectionView<String>();
    private List<Shiftallocation> shiftAllocations;

    /**
     * Localized labels parsed from the stored source and target strings; they only seed
     * fieldSelector.
     */
    List<String> sourceFields = new ArrayList<>();
    List<String> targetFields = new ArrayList<>();
    /**
     * Points at fieldSelector's target list once the task sets it; its order fixes the column and
     * tag order in every format.
     */
    List<String> exportFields;

    /**
     * Sets the right-align CSS style on each given column.
     */
    private void rightAlignColumns(TableColumn... cols) {

        for (TableColumn col : cols) {

            col.setStyle("-fx-alignment: CENTER-RIGHT;");
        }
    }

    /**
     * Shows a modal error dialog and blocks until it is closed, so it must run on the FX thread;
     * the export task reaches it through Platform.runLater.
     */
    private void showExportError(String error) {

        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("Error while export");
        alert.setContentText(error);

        alert.showAndWait();
    }

    /**
     * Replaces each column's header with a centered, wrapping small-font label inside a StackPane
     * whose width tracks the column width minus 5 pixels, so long header text wraps instead of
     * being cut off.
     */
    private void wrapColumnHeaders(TableColumn... cols) {
        for (TableColumn col : cols) {

            Label label = new Label(col.getText());
            label.setStyle("-fx-padding: 8px;"
                    + "-fx-font-size: 9px;");
            label.setWrapText(true);
            label.setAlignment(Pos.CENTER);
            label.setTextAlignment(TextAlignment.CENTER);

            StackPane stack = new StackPane();
            stack.getChildren().add(label);
            stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
            label.prefWidthProperty().bind(stack.prefWidthProperty());
            col.setGraphic(stack);
        }
    }

    private void applyEmployee(Employee lemployee) {

    }

    /**
     * Passes each label through AppUtils.delocalizeField and joins the results with '|'. For
     * example, [A, B] builds "A|B|" and returns "A|B"; an empty list returns "".
     */
    private String joinFieldNames(List<String> arr) {

        String retstring = "";
        for (String field : arr) {
            retstring = retstring + AppUtils.delocalizeField(field) + "|";
        }

        // Removes the trailing separator the loop leaves after the last name.
        if (retstring.length() > 0) {
            return retstring.substring(0, (retstring.length() - 1));
        }

        return "";

    }

    /**
     * Builds one HSSF sheet with an optional header row followed by one row per swipe, then writes
     * it to disk and opens an .xls copy.
     */
    private void exportExcel() {

        HSSFWorkbook workbook = null;
        workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        workbook.getCreationHelper();
        HSSFRow row = sheet.createRow(0);
        workbook.createCellStyle();

        int irow = 0;

        // When serial numbers are on, column 0 holds the serial and every field column shifts one
        // to the right.
        int startcol = 0;
        if (sysParams.isIncludeserialswipe()) {
            startcol = 1;
        }

        // With a header, row 0 holds the labels and data starts at row 1, so the first swipe gets
        // serial 1. Without a header, irow starts at 0, so the first data row is row 0 and its
        // serial cell reads 0.
        if (sysParams.isIncludeheaderswipe()) {
            row = sheet.createRow(0);
            irow = 1;

            if (sysParams.isIncludeserialswipe()) {
                HSSFCell cell = row.createCell(0);
                cell.setCellValue("Sr.");
            }

            for (int i = 0; i < exportFields.size(); i++) {

                HSSFCell cell = row.createCell(i + startcol);
                cell.setCellValue(exportFields.get(i));
            }
        }

        for (Swipe rec : swipes) {

            // The serial cell holds the row index as text before it is incremented.
            row = sheet.createRow(irow);

            if (sysParams.isIncludeserialswipe()) {
                HSSFCell cell = row.createCell(0);
                cell.setCellValue("" + irow);
            }

            irow++;

            for (int i = 0; i < exportFields.size(); i++) {

                HSSFCell cell = row.createCell(i + startcol);
                cell.setCellValue(fieldValue(rec, rec.getEmp(), exportFields.get(i)));

            }
        }

        // Path under the working directory's exports/yyyyMMdd folder, named by the current HHmmss;
        // two exports within the same second map to the same name.
        String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss");

        try {
            File exportedFile = new File(backuppath);
            // mkdirs creates the date folder when needed, and the stream below truncates any file
            // already at that path.
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            FileOutputStream fout = new FileOutputStream(exportedFile);
            workbook.write(fout);
            fout.close();
            workbook.close();
            fout = null;
            workbook = null;

            System.out.println("Now opening the file!");

            // The workbook is written without an extension, then copied to an .xls file that gets opened
            String copypath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + "AttendanceSummary_" + AppUtils.formatDate(new Date(), "HHmmss") + ".xls";
            File copyFile = new File(copypath);

            // copyFile only supplies the path to Desktop.open; the bytes go through copyout.
            FileOutputStream copyout = new FileOutputStream(copypath);

            java.nio.file.Files.copy(exportedFile.toPath(), copyout);

            copyout.flush();
            copyout.close();

            Desktop.getDesktop().open(copyFile);

        } catch (Exception ex) {
            // Failures are only printed to the console, so no dialog appears and the task still
            // finishes normally.
            System.out.println("error in export " + ex.toString());
        } finally {
            // When a failure happened before the earlier close, this releases the workbook; any
            // exception from close is ignored.
            try {
                workbook.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes a <SwipeRecords> root with one <Record> per swipe, an optional <Sr> serial starting
     * at 1, and one child element per export field. The header option does not apply to this
     * format.
     */
    private void exportXml() {

        String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss") + ".xml";

        try {
            File exportedFile = new File(backuppath);
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            PrintWriter pr = new PrintWriter(exportedFile);

            pr.println("<SwipeRecords>");

            int irow = 1;
            for (Swipe rec : swipes) {

                pr.println("<Record>");

                if (sysParams.isIncludeserialswipe()) {
                    pr.println("<Sr>" + irow + "</Sr>");
                }

                irow++;

                for (int i = 0; i < exportFields.size(); i++) {

                    // Tag names come from toXmlTagName, so any field it does not recognise becomes
                    // a "-" element.
                    String tagname = toXmlTagName(exportFields.get(i));

                    String openingtag = "<" + tagname + ">";
                    // The closing tag already ends in "\n" and println adds another, so each field
                    // line is followed by a blank line.
                    String closingtag = "</" + tagname + ">" + "\n";

                    // escapeXml returns null for a null value, and string concatenation then
                    // writes the text "null".
                    pr.println(openingtag + escapeXml(fieldValue(rec, rec.getEmp(), exportFields.get(i))) + closingtag);

                }

                pr.println("</Record>");

            }

            pr.println("</SwipeRecords>");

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
        if (value == null) {
            return null;
        }
        // & must be replaced first, or the ampersands introduced by &lt; and &gt; would be escaped
        // again. For example, "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Writes one line per swipe, with the file type also used as the file extension, for example
     * HHmmss.CSV.
     */
    private void exportDelimited(String filetype) {

        String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss") + "." + filetype;

        String strdelimiter = ",";

        // Only TXT takes the user's delimiter, which initialize limits to one character; CSV and
        // any other type use a comma.
        if (filetype.equalsIgnoreCase("TXT")) {
            strdelimiter = txtDelimiter.getText();
        }

        try {
            File exportedFile = new File(backuppath);
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            PrintWriter pr = new PrintWriter(exportedFile);

            StringBuffer strline = new StringBuffer();

            // Header labels are written as they are, while data values below go through
            // AppUtils.quoteDelimited.
            if (sysParams.isIncludeheaderswipe()) {

                strline = new StringBuffer();

                if (sysParams.isIncludeserialswipe()) {
                    strline.append("Sr." + strdelimiter);
                }
                for (int i = 0; i < exportFields.size(); i++) {

                    strline.append(exportFields.get(i));

                    // A separator goes between fields but not after the last one, so three fields
                    // with a comma give "A,B,C".
                    if (i != (exportFields.size() - 1)) {
                        strline.append(strdelimiter);
                    }
                }
                pr.println(strline.toString());
            }

            // Serial numbers in this format start at 1 whether or not a header was written.
            int irow = 1;
            for (Swipe rec : swipes) {

                strline = new StringBuffer();

                if (sysParams.isIncludeserialswipe()) {
                    strline.append("" + irow + strdelimiter);
                }

                irow++;

                for (int i = 0; i < exportFields.size(); i++) {

                    strline.append(AppUtils.quoteDelimited(fieldValue(rec, rec.getEmp(), exportFields.get(i)), strdelimiter));

                    if (i != (exportFields.size() - 1)) {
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

    @FXML
    private void handleExportAction(ActionEvent event) {

        System.out.println("HERE");

        // Each DatePicker's LocalDate is converted through AppUtils.toDate into a JDate.
        final JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        final JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        // Checks run in order: a reversed range, then a to date after the current instant, then a
        // range longer than 31 days.
        if (jtodate.before(jfromdate)) {
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        }

        if (jtodate.after(new Date())) {
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));

            return;
        }

        // Adding 1 makes the count include both end dates; more than 31 is refused.
        int daysforreport = jtodate.getDaysBetween(jfromdate) + 1;

        if (daysforreport > 31) {
            AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
            return;
        }

        // The button stays disabled and the spinner visible until the task posts its "ret"
        // message.
        btnExport.setDisable(true);
        imgProcessing.setVisible(true);

        Task searchWorker = new Task() {

            @Override
            protected Object call() {

                try {

                    swipes = new ArrayList<Swipe>();
                    System.out.println("Getting data");
                    // The end bound is one day after the to date, so swipes made during the to day
                    // fall inside the range.
                    swipes = swipeRepo.findByDateRange(jfromdate, jtodate.add(1));
                    System.out.println("Data obtained ");

                    // Each swipe costs one employee query and one terminal query; an exception
                    // here, for example from a missing terminal, ends the task through the catch
                    // below.
                    for (Swipe record : swipes) {
                        Employee emp = employeeRepo.find(record.getEmpid());
                        record.setEmp(emp);

                        record.setDevicenamestr(terminalRepo.find(record.getTerminalid()).getName());

                    }

                    // Settings are saved before the empty-target check, so the chosen fields and
                    // options persist even when nothing is exported.
                    String detailSource = joinFieldNames(fieldSelector.getSourceItems());
                    String detailTarget = joinFieldNames(fieldSelector.getTargetItems());

                    sysParams.setSwipesourcefields(detailSource);
                    sysParams.setSwipetargetfields(detailTarget);

                    sysParams.setIncludeheaderswipe(chkIncludeHeader.isSelected());
                    sysParams.setIncludeserialswipe(chkIncludeSerial.isSelected());

                    sysParams.setDateformat(comboDateformat.getValue());
                    sysParams.setEntryflagformat(txtEntryFlag.getText());
                    sysParams.setExitflagformat(txtExitFlag.getText());
                    sysParams.setDelimiterfortxtfile(txtDelimiter.getText());
                    sysParams.setSwipeexportfiletype(comboFormat.getValue());
                    // The edit runs inside an explicit begin/commit pair on the params service.
                    paramsService.beginTransaction();
                    paramsService.edit(sysParams);
                    paramsService.commitTransaction();

                    // This refers to the selector's live target list, not a copy.
                    exportFields = fieldSelector.getTargetItems();

                    // An empty selection shows the error on the FX thread and still posts "ret" so
                    // the button is re-enabled.
                    if (exportFields.isEmpty()) {
                        Platform.runLater(() -> showExportError("Target fields can not be empty!"));
                        updateMessage("ret");
                        return true;
                    }

                    // Comparison ignores case; CSV and TXT fall through to exportDelimited with
                    // the format name as the extension.
                    if (comboFormat.getValue().equalsIgnoreCase("EXCEL")) {
                        exportExcel();
                    } else if (comboFormat.getValue().equalsIgnoreCase("XML")) {
                        exportXml();
                    } else {
                        exportDelimited(comboFormat.getValue());
                    }

                    System.out.println("Exporting to CSV / EXCEL done");

                } catch (Exception ex) {
                    // Errors are only logged; execution continues to the "ret" message so the UI
                    // is restored.
                    ex.printStackTrace();
                    System.out.println("**ERROR " + ex.toString());
                }

                // Each run creates a new Task, so its message changes once from empty to "ret" and
                // the listener fires once.
                updateMessage("ret");

                return true;
            }
        };

        // Task delivers message updates on the FX thread, so this listener can touch the button
        // and image directly.
        searchWorker.messageProperty().addListener(new ChangeListener() {

            public void onExportFinished(ObservableValue observable, String oldValue,
                    String newValue) {

                btnExport.setDisable(false);
                imgProcessing.setVisible(false);

            }

            @Override
            public void changed(ObservableValue value, Object o, Object o1) {
                onExportFinished(value, (String) o, (String) o1);
            }
        });

        // The task runs on a plain new thread, one per click.
        new Thread(searchWorker).start();

    }

    /**
     * Maps a delocalized field name to an XML element name, trimming it and ignoring case. For
     * example, "swipe date " gives SwipeDate, and any name not listed gives "-".
     */
    private String toXmlTagName(String fieldname) {

        fieldname = AppUtils.delocalizeField(fieldname);

        if (fieldname.trim().equalsIgnoreCase("Employee Code")) {
            return "EmpCode";
        } else if (fieldname.trim().equalsIgnoreCase("Employee Name")) {
            return "EmpName";
        } else if (fieldname.trim().equalsIgnoreCase("Entry Exit Flag")) {
            return "EntryExitFlag";
        } else if (fieldname.trim().equalsIgnoreCase("Swipe datetime")) {
            return "SwipeDatetime";
        } else if (fieldname.trim().equalsIgnoreCase("Swipe date")) {
            return "SwipeDate";
        } else if (fieldname.trim().equalsIgnoreCase("Swipe time")) {
            return "SwipeTime";
        } else if (fieldname.trim().equalsIgnoreCase("Device name")) {
            return "DeviceName";
        } else if (fieldname.trim().equalsIgnoreCase("Device userid")) {
            return "DeviceUserid";
        }
        return "-";

    }

    /**
     * Returns one field's text for a swipe, matching delocalized names after trimming and ignoring
     * case; unknown names give "-".
     */
    private String fieldValue(Swipe record, Employee emp, String fieldname) {

        fieldname = AppUtils.delocalizeField(fieldname);

        if (fieldname.trim().equalsIgnoreCase("Employee Code")) {
            return emp.getCode();
        } else if (fieldname.trim().equalsIgnoreCase("Employee Name")) {
            return emp.getName();
        }

        // Date formats are read from the combo at export time; for example, "dd/MM/yyyy" gives a
        // datetime pattern of "dd/MM/yyyy HH:mm".
        String dateformat = comboDateformat.getValue();
        String datetimeformat = comboDateformat.getValue() + " HH:mm";

        if (fieldname.trim().equalsIgnoreCase("Entry Exit Flag")) {

            // Only a type equal to Constants.ENTRY_SWIPE takes the entry text; every other type
            // takes the exit text.
            if (record.getTypeid().shortValue() == Constants.ENTRY_SWIPE) {
                return txtEntryFlag.getText();
            } else {
                return txtExitFlag.getText();
            }

        } else if (fieldname.trim().equalsIgnoreCase("Swipe datetime")) {
            return AppUtils.formatDate(record.getSwipedatetime(), datetimeformat);
        } else if (fieldname.trim().equalsIgnoreCase("Swipe date")) {
            return AppUtils.formatDate(record.getSwipedatetime(), dateformat);
        } else if (fieldname.trim().equalsIgnoreCase("Swipe time")) {
            return AppUtils.formatDate(record.getSwipedatetime(), "HH:mm");
        } else if (fieldname.trim().equalsIgnoreCase("Device name")) {
            return record.getDevicenamestr();
        } else if (fieldname.trim().equalsIgnoreCase("Device userid")) {
            // The device user id comes from the employee, not from the swipe record.
            return emp.getDeviceuserid().toString();
        }
        return "-";

    }

    /**
     * The facades and sysParams are created first, because every control below is filled from
     * sysParams.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        locationRepo = new LocationFacade();
        departmentRepo = new DepartmentDao();
        employeeRepo = new EmployeeFacade();
        shiftRepo = new ShiftFacade();
        paramsService = new SystemParamsFacade();
        attendanceRepo = new AttendanceRecordFacade();
        sysParams = paramsService.find(1);

        swipeRepo = new SwipeFacade();
        terminalRepo = new TerminalFacade();

        chkIncludeHeader.setSelected(sysParams.isIncludeheaderswipe());
        chkIncludeSerial.setSelected(sysParams.isIncludeserialswipe());

        // Both dates default to today, and any failure while setting them is ignored.
        try {
            dtFromDate.setValue(new JDate().toLocalDate());
            dtToDate.setValue(new JDate().toLocalDate());
        } catch (Exception e) {
        }

        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(dtFromDate, dtToDate);

        // Centres the title and the search pane on the primary screen; for example, a width of
        // 1920 and a pane width of 800 give a left anchor of 560.
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        lblattendancereport.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 100.0);
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        double left = (width - paneWidth) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);

        comboFormat.setItems(FXCollections.observableArrayList("CSV", "EXCEL", "TXT", "XML"));
        comboFormat.setValue(sysParams.getSwipeexportfiletype());

        comboDateformat.setItems(Constants.getDateformatData());
        comboDateformat.setValue(sysParams.getDateformat());

        txtEntryFlag.setText(sysParams.getEntryflagformat());
        txtExitFlag.setText(sysParams.getExitflagformat());
        txtDelimiter.setText(sysParams.getDelimiterfortxtfile());

        // Keeps the TXT delimiter to at most one character.
        AppUtils.limitTextLength(txtDelimiter, 1);

        String source = sysParams.getSwipesourcefields();
        String target = sysParams.getSwipetargetfields();

        // A stored list is parsed only if it is longer than 5 characters after trimming. Tokens
        // are split on '|', blank tokens are skipped, and each one is localized.
        if (source != null && source.trim().length() > 5) {
            java.util.StringTokenizer stn = new java.util.StringTokenizer(source, "|");

            while (stn.hasMoreTokens()) {
                String tok = stn.nextToken();
                if (tok != null && tok.trim().length() > 0) {
                    sourceFields.add(AppUtils.localizeField(tok));
                }
            }

        }

        if (target != null && target.trim().length() > 5) {
            java.util.StringTokenizer stn = new java.util.StringTokenizer(target, "|");

            while (stn.hasMoreTokens()) {
                String tok = stn.nextToken();
                if (tok != null && tok.trim().length() > 0) {
                    targetFields.add(AppUtils.localizeField(tok));
                }
            }

        }

        fieldSelector.setSkin(null);
        // The selector gets localized headers, a fixed position of 300,150 and a size of 800 by
        // 400, and is added to the root pane.
        fieldSelector.setSourceHeader(new Label(LanguageLabels.getLabel("AVAILABLE")));
        fieldSelector.setTargetHeader(new Label(LanguageLabels.getLabel("SELECTED")));
        // The items are copied into new observable lists, so moves in the selector do not change
        // sourceFields or targetFields.
        fieldSelector.setSourceItems(FXCollections.observableArrayList(sourceFields));
        fieldSelector.setTargetItems(FXCollections.observableArrayList(targetFields));
        fieldSelector.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        fieldSelector.setLayoutX(300);
        fieldSelector.setLayoutY(150);
        fieldSelector.setPrefHeight(400);
        fieldSelector.setPrefWidth(800);

        this.attendancereportpane.getChildren().add(fieldSelector);

        // Label texts come from LanguageLabels keys.
        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lbldateformat.setText(LanguageLabels.getLabel("DATE_FORMAT"));
        lblformat.setText(LanguageLabels.getLabel("FORMAT"));

        btnExport.setText(LanguageLabels.getLabel("EXPORT"));
        chkIncludeHeader.setText(LanguageLabels.getLabel("INCLUDE_HEADER"));
        chkIncludeSerial.setText(LanguageLabels.getLabel("INCLUDE_SERIAL"));
        lblEntryFlag.setText(LanguageLabels.getLabel("ENTRY_INDICAT0R"));
        lblExitFlag.setText(LanguageLabels.getLabel("EXIT_INDICATOR"));
        lblattendancereport.setText(LanguageLabels.getLabel("ATTENDANCE_LOG_EXPORT"));

    }

    @FXML
    public void handleMouseClick(MouseEvent event) {

        System.out.println("Mouse Clicked!! ");
    }

}
