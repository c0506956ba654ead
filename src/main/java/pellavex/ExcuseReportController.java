/*
 * Builds a JavaFX report screen that lists excuse entries for a date range and an optional
 * employee, and lets the user print or export them to a spreadsheet. A search runs on a background
 * Task that loads entries, fills in employee details and replaces the shared excuseEntries list.
 * The Task's message change then rebuilds the on-screen table on the FX thread. Print and export
 * both read excuseEntries as the last search left it, so they show nothing useful until a search
 * has finished. initialize must run first, since it creates the repositories, the date pickers'
 * defaults and the employee autocompletion the handlers rely on.
 */
package pellavex;

import com.sats.JDate;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.print.PageOrientation;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;

import model.Employee;
import model.Excuseentry;
import model.Leaveapplication;
import model.PrinterConfiguration;
import model.Shiftallocation;

import app.attendance.EmployeeFacade;
import app.attendance.ExcuseEntryFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveApplicationFacade;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;

public class ExcuseReportController implements Initializable {

    /**
     * Not injected from FXML: each search removes this table from the pane and builds a new one,
     * and the message listener adds it back.
     */
    private TableView<Excuseentry> excuseTable;

    @FXML
    private AnchorPane attendancereportpane;
    private ExcuseEntryFacade excuseEntryRepository;
    @FXML
    private Label lblattendancereport;
    @FXML
    private Label lblperiod;
    @FXML
    private Label lblfromdate;
    @FXML
    private Label lbltodate;
    @FXML
    private Label lblempname;
    /**
     * Shared result list read by the screen table, the printer and the Excel export; the search
     * worker replaces the whole list instead of mutating it.
     */
    private ObservableList<Excuseentry> excuseEntries = FXCollections.observableArrayList();
    @FXML
    private Label lbltip;
    @FXML
    private DatePicker dtFromDate;
    @FXML
    private DatePicker dtToDate;
    private LeaveApplicationFacade leaveRepository;
    @FXML
    private Pane searchPane;
    @FXML
    private Button btnSearch;
    @FXML
    private Button btnPrint;
    @FXML
    private Button btnExport;
    @FXML
    private ImageView imgProcessing;
    @FXML
    private TextField txtEmpName;
    private EmployeeFacade employeeRepository;
    private LeaveApplicationFacade shiftRepository;
    private List<Shiftallocation> shiftAllocations;

    /**
     * Writes excuseEntries into a fresh single-sheet workbook and opens a copy of it with the
     * desktop's default application for .xls files.
     */
    public void exportToExcel() {

        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        CreationHelper createHelper = workbook.getCreationHelper();
        
        // Row 0 holds only the localized report title in column A; the column headers go on row 1.
        HSSFRow row = sheet.createRow(0);
        CellStyle style = workbook.createCellStyle(); // Create new style
        HSSFCell cell = row.createCell(0);
        cell.setCellValue(LanguageLabels.getLabel("EXCUSE_ENTRIES_REPORT"));

        row = sheet.createRow(1);
        cell = row.createCell(0);
        cell.setCellValue(LanguageLabels.getLabel("SR"));

        cell = row.createCell(1);
        cell.setCellValue(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));

        cell = row.createCell(2);
        cell.setCellValue(LanguageLabels.getLabel("ATTENDANCE_DATE"));

        cell = row.createCell(3);
        cell.setCellValue(LanguageLabels.getLabel("EXCUSE_TYPE"));

        cell = row.createCell(4);
        cell.setCellValue(LanguageLabels.getLabel("EXCUSE_MINS"));

        // Data starts on row 2, so the serial number currow - 1 starts at 1; with three entries
        // the rows 2, 3 and 4 get serials 1, 2 and 3.
        int currow = 2;
        for (Excuseentry rec : excuseEntries) {
            row = sheet.createRow(currow);

            cell = row.createCell(0);
            cell.setCellValue(currow - 1);
            currow++;

            cell = row.createCell(1);
            cell.setCellValue(rec.getEmpdetails());

            cell = row.createCell(2);
            cell.setCellValue(rec.getAttdatestr());

            cell = row.createCell(3);
            cell.setCellValue(rec.getExcusetypestr());

            cell = row.createCell(4);
            cell.setCellValue(rec.getExcusemins());

        }
        // The path is user.dir/exports/<yyyyMMdd>/<HHmmss>, for example exports/20240105/143210;
        // each call reads the clock twice and again below, so the names can differ across a second
        // boundary.
        String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss");
        try {
            File exportedFile = new File(backuppath);
            // Creates the per-day folder under exports if it is not there yet.
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            FileOutputStream fout = new FileOutputStream(exportedFile);
            workbook.write(fout);
            fout.close();

            workbook.close();
            fout = null;
            workbook = null;
            System.out.println("Now opening the file!");
            // The opened file is a byte copy of the one just written, placed in the same day
            // folder and named AttendanceDetails_<HHmmss>.xls so the desktop can pick an
            // application by its extension.
            String copypath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/" + "AttendanceDetails_" + AppUtils.formatDate(new Date(), "HHmmss") + ".xls";
            File copyFile = new File(copypath);
            FileOutputStream copyout = new FileOutputStream(copypath);
            Files.copy(exportedFile.toPath(), copyout);
            copyout.flush();
            copyout.close();

            // Desktop.open hands the copy to the OS; any failure here, in writing, or in copying
            // is only printed to standard output.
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
     * Replaces the column's plain header with a centred, wrapping Label inside a StackPane, so
     * long localized titles break onto several lines instead of being cut off.
     */
    private void styleColumnHeader(TableColumn col) {
        Label label = new Label(col.getText());

        label.setStyle("-fx-padding: 8px;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);

        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        // The stack follows the column width less 5 pixels, and the label follows the stack, so
        // the wrapping width changes whenever the column is resized.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);
    }

    /**
     * Prints excuseEntries as a series of pages, each a new TableView with its own slice of rows,
     * handed to AppUtils.printNode one by one.
     */
    @FXML
    private void handlePrintAction() {

        PrinterConfiguration printerConfig = AppUtils.showPrintDialog("Portrait");

        // Portrait pages take 36 rows and landscape pages 18, presumably because the shorter
        // landscape page holds fewer 20-pixel rows.
        int irowsperpage = 36;
        if (printerConfig.getPagelayout().getPageOrientation().equals(PageOrientation.LANDSCAPE)) {
            irowsperpage = 18;
        }
        // Rounds up: 40 entries in portrait give 40 / 36 = 1 full page plus a remainder of 4, so
        // pagecount becomes 2.
        int pagecount = (int) Math.floor(excuseEntries.size() / irowsperpage);
        if (excuseEntries.size() % irowsperpage != 0) {
            pagecount++;
        }
        for (int i = 0; i < pagecount; i++) {
            TableView<Excuseentry> printtable = new TableView<>();
            int icurrindex = i * irowsperpage;
            // Full pages take exactly irowsperpage rows; the last page takes the rest. With 40
            // entries, page 0 gets indices 0 to 35 and page 1 gets 36 to 39.
            if (excuseEntries.size() > icurrindex + irowsperpage) {
                printtable.setItems(FXCollections.observableArrayList(excuseEntries.subList(icurrindex, icurrindex + irowsperpage)));
            } else {
                printtable.setItems(FXCollections.observableArrayList(excuseEntries.subList(icurrindex, excuseEntries.size())));
            }
            printtable.setPrefWidth(510);
            printtable.setMinWidth(500);

            TableColumn<Excuseentry, String> sr = new TableColumn<>();
            sr.setText(LanguageLabels.getLabel("SR"));
            styleColumnHeader(sr);
            sr.setMaxWidth(40);
            // The serial number comes from the row's position in this page's table, so each
            // printed page starts again at 1.
            sr.setCellValueFactory(
                    cellData -> rowNumberCell(printtable, cellData));

            TableColumn<Excuseentry, String> colname = new TableColumn<>();
            colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
            styleColumnHeader(colname);
            colname.setMaxWidth(180);
            colname.setCellValueFactory(new PropertyValueFactory<>("empdetails"));

            TableColumn<Excuseentry, String> attdate = new TableColumn<>();
            attdate.setText(LanguageLabels.getLabel("ATTENDANCE_DATE"));
            styleColumnHeader(attdate);
            attdate.setMaxWidth(90);
            attdate.setCellValueFactory(new PropertyValueFactory<>("attdatestr"));

            TableColumn<Excuseentry, String> excusetype = new TableColumn<>();
            excusetype.setText(LanguageLabels.getLabel("EXCUSE_TYPE"));
            styleColumnHeader(excusetype);
            excusetype.setMaxWidth(90);
            excusetype.setCellValueFactory(new PropertyValueFactory<>("excusetypestr"));

            TableColumn<Excuseentry, String> excusemins = new TableColumn<>();
            excusemins.setText(LanguageLabels.getLabel("EXCUSE_MINS"));
            styleColumnHeader(excusemins);
            excusemins.setMaxWidth(90);
            excusemins.setCellValueFactory(new PropertyValueFactory<>("excusemins"));

            printtable.getColumns().addAll(sr, colname, attdate, excusetype, excusemins);
            // A fixed 20-pixel row plus 45 pixels for the header makes the height exact, for
            // example 45 + 36 * 20 = 765 for a full portrait page, and that height is passed on as
            // the print height.
            printtable.setFixedCellSize(20);
            printtable.setMinHeight(45 + (printtable.getItems().size() * 20));
            printtable.setMaxHeight(printtable.getMinHeight());
            VBox printbox = new VBox();
            String reportTitle = LanguageLabels.getLabel("EXCUSE_ENTRIES_REPORT");
            printbox.getChildren().addAll(new Label(reportTitle), printtable);
            AppUtils.printNode("leaveexcusereport", printerConfig.getPagelayout(), printerConfig.getPrinter(), printbox, 500, (int) printtable.getMinHeight());
        }
    }

    /**
     * Checks the date range, then runs exportToExcel on a background thread while the Export
     * button is disabled and the busy image shows.
     */
    @FXML
    private void handleExportAction(ActionEvent event) {

        // Both pickers must hold a value here; the range is only checked for order, and a
        // from-date after the to-date stops the export with an error.
        JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        System.out.println("To date" + jtodate);
        if (jtodate.before(jfromdate)) {
            AppUtils.showError((LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR")));
            return;
        }
        btnExport.setDisable(true);
        imgProcessing.setVisible(true);

        Task searchWorker = new Task() {

            @Override
            protected Object call() {
                int empid = 0;
                try {
                    try {
                        String empcode = txtEmpName.getText();
                        // Takes the code between the first '[' and ']' of the autocomplete text,
                        // so "Name [E01]" gives "E01"; text without brackets makes substring
                        // throw, the exception is swallowed and empid stays 0.
                        empcode = empcode.substring(empcode.indexOf("[") + 1, empcode.indexOf("]"));

                        Employee employee = employeeRepository.findByCode(empcode);
                        if (employee != null) {
                            empid = employee.getId();
                        }
                    } catch (Exception ex) {

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println(ex.toString());
                }

                exportToExcel();
                // updateMessage sets the message on the FX thread; changing it from its initial
                // empty value to "ret" fires the listener that enables the button again.
                updateMessage("ret");
                return true;
            }
        };
        searchWorker.messageProperty().addListener(
                new javafx.beans.value.ChangeListener<String>() {
            @Override
            public void changed(
                    javafx.beans.value.ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                btnExport.setDisable(false);
                imgProcessing.setVisible(false);
            }
        });

        new Thread(searchWorker).start();

    }

    /**
     * Validates the date range, then loads matching excuse entries on a background Task and
     * rebuilds the results table when the Task reports back.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");
        // The old table is removed and a fresh one created before validation, so the pane only
        // ever holds the table the listener below adds.
        attendancereportpane.getChildren().remove(excuseTable);
        excuseTable = new TableView<>();
        final javafx.geometry.Rectangle2D primaryScreenBounds = javafx.stage.Screen.getPrimary().getVisualBounds();
        JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        System.out.println("To date" + jtodate);
        // A to-date earlier than the from-date shows the localized error and returns before any
        // background work starts.
        if (jtodate.before(jfromdate)) {
            AppUtils.showError((LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR")));
            return;
        }
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);

        Task searchWorker = new Task() {

            @Override
            protected Object call() {
                int empid = 0;
                try {
                    try {
                        String empcode = txtEmpName.getText();
                        // Same bracket parsing as the export: an entry picked from the
                        // autocomplete list yields its code, and anything else leaves empid at 0,
                        // which is then passed to the search as is.
                        empcode = empcode.substring(empcode.indexOf("[") + 1, empcode.indexOf("]"));

                        Employee employee = employeeRepository.findByCode(empcode);
                        if (employee != null) {
                            empid = employee.getId();
                        }
                    } catch (Exception ex) {

                    }
                    List<Excuseentry> excuselist = excuseEntryRepository.searchExcuseEntries(jfromdate, jtodate, empid);
                    // Fills in empdetails as "Name (CODE)" for each entry whose employee is found;
                    // entries with no matching employee keep whatever empdetails they already had.
                    for (Excuseentry rec : excuselist) {
                        Employee emp = employeeRepository.findById(rec.getEmployeeid());
                        if (emp != null) {
                            rec.setEmpdetails(emp.getName() + " (" + emp.getCode() + ")");
                        }
                    }
                    // Reassigning the field, not changing the old list, means tables built from
                    // the old list keep their old rows; the listener below attaches this new list.
                    excuseEntries = FXCollections.observableArrayList(excuselist);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println(ex.toString());
                }
                // Sent even when the search threw, so the button is always enabled again;
                // excuseEntries then keeps its previous contents.
                updateMessage("done");
                return true;
            }
        };
        // The listener runs on the FX thread when the message changes, so building columns and
        // adding the table to the scene graph is done there and not on the worker thread.
        searchWorker.messageProperty().addListener(
                new javafx.beans.value.ChangeListener<String>() {
            @Override
            public void changed(
                    javafx.beans.value.ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                excuseTable.setItems(excuseEntries);
                excuseTable.getSelectionModel().setCellSelectionEnabled(false);
                excuseTable.setEditable(true);
                excuseTable.getSelectionModel().setSelectionMode(javafx.scene.control.SelectionMode.MULTIPLE);
                excuseTable.setLayoutX(100);
                excuseTable.setLayoutY(150);

                TableColumn<Excuseentry, String> sr = new TableColumn<>();
                sr.setText(LanguageLabels.getLabel("SR"));
                styleColumnHeader(sr);
                sr.setMaxWidth(40);
                sr.setCellValueFactory(
                        cellData -> rowNumberCell(cellData));

                TableColumn<Excuseentry, String> colname = new TableColumn<>();
                colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
                styleColumnHeader(colname);
                colname.setMaxWidth(180);
                colname.setCellValueFactory(new PropertyValueFactory<>("empdetails"));

                TableColumn<Excuseentry, String> attdate = new TableColumn<>();
                attdate.setText(LanguageLabels.getLabel("ATTENDANCE_DATE"));
                styleColumnHeader(attdate);
                attdate.setMaxWidth(90);
                attdate.setCellValueFactory(new PropertyValueFactory<>("attdatestr"));

                TableColumn<Excuseentry, String> excusetype = new TableColumn<>();
                excusetype.setText(LanguageLabels.getLabel("EXCUSE_TYPE"));
                styleColumnHeader(excusetype);
                excusetype.setMaxWidth(90);
                excusetype.setCellValueFactory(new PropertyValueFactory<>("excusetypestr"));

                TableColumn<Excuseentry, String> excusemins = new TableColumn<>();
                excusemins.setText(LanguageLabels.getLabel("EXCUSE_MINS"));
                styleColumnHeader(excusemins);
                excusemins.setMaxWidth(90);
                excusemins.setCellValueFactory(new PropertyValueFactory<>("excusemins"));
                
                excuseTable.getColumns().addAll(sr, colname, attdate, excusetype, excusemins);

                excuseTable.setPrefWidth(500);
                excuseTable.setMinWidth(500);
                excuseTable.setVisible(true);
                attendancereportpane.getChildren().add(excuseTable);
                // Centres the 500-pixel table across the screen's visible width; on a
                // 1920-pixel-wide screen the left anchor is (1920 - 500) / 2 = 710.
                double width = primaryScreenBounds.getMaxX();
                double left = (width - 500) / 2;
                AnchorPane.setLeftAnchor(excuseTable, left);
                btnSearch.setDisable(false);
                imgProcessing.setVisible(false);
            }

            // Row numbers come from indexOf on the table's items, which uses equals, so two
            // entries equal to each other would both show the first one's number.
            private ObservableValue rowNumberCell(TableColumn.CellDataFeatures column) {
                return new ReadOnlyObjectWrapper(excuseTable.getItems().indexOf(column.getValue()) + 1).asString();
            }
        });

        new Thread(searchWorker).start();
    }

    private void handleLeaveRecord(Leaveapplication attrec) {

    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        leaveRepository = new LeaveApplicationFacade();
        excuseEntryRepository = new ExcuseEntryFacade();
        try {
            // Both pickers start on today, so a search without changes covers a single day.
            this.dtFromDate.setValue(new JDate().toLocalDate());
            this.dtToDate.setValue(new JDate().toLocalDate());
        } catch (Exception ex) {
        }
        this.dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        this.dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        // Links the two pickers through AppUtils so the range they allow stays consistent.
        AppUtils.bindDatePickers(dtFromDate, dtToDate);

        lblattendancereport.setText(LanguageLabels.getLabel("EXCUSE_ENTRIES_REPORT"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));

        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        btnExport.setText(LanguageLabels.getLabel("EXPORT"));

        // For Arabic layout the search controls, the name label and the Print and Export buttons
        // are moved left by 20, 10 and 25 pixels respectively.
        if (AppUtils.arabicLayout) {
            AppUtils.shiftLeft(20, dtFromDate, dtToDate, lblfromdate, lbltodate, txtEmpName, btnSearch);
            AppUtils.shiftLeft(10, lblempname);
            AppUtils.shiftLeft(25, btnPrint, btnExport);
        }

        final javafx.geometry.Rectangle2D primaryScreenBounds = javafx.stage.Screen.getPrimary().getVisualBounds();
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        // Centres the search pane on the screen the same way the results table is centred, using
        // the pane's preferred width from FXML.
        double left = (width - paneWidth) / 2;

        double editleft = (width - (50)) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);
        employeeRepository = new EmployeeFacade();
        List<String> stremplist = employeeRepository.getEmployeeSuggestions();
        // The autocomplete suggestions are fetched once here, so employees added later do not show
        // up until the screen is loaded again; the bracketed code the handlers parse comes from
        // these strings.
        org.controlsfx.control.textfield.TextFields.bindAutoCompletion(txtEmpName, stremplist);

        // Puts the title label about 100 pixels left of the screen's horizontal centre.
        lblattendancereport.setLayoutX(primaryScreenBounds.getMaxX() / 2 - 100);
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");

    }

    // 1-based row number for the SR column of a print page
    private static ObservableValue rowNumberCell(TableView printtable, TableColumn.CellDataFeatures column) {
        // Uses the page's own items, so numbering restarts at 1 on each printed page, unlike the
        // screen table's numbering over the whole result.
        return new ReadOnlyObjectWrapper(printtable.getItems().indexOf(column.getValue()) + 1).asString();
    }

}
