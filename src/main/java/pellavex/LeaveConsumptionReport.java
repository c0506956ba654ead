/*
 * Builds a per-employee, month-by-month count of one leave type for a chosen year, then shows it
 * in a table, prints it page by page, or writes it to a spreadsheet. initialize creates the data
 * services, fills the location, department, leave type and year choices, and positions the search
 * pane and a scroll pane on screen. handleSearchAction and handleExportAction both run the same
 * record-building loop on a background Task, which replaces the shared records list. The search
 * then builds a fresh table into the scroll pane when the task's message changes, while the export
 * calls exportToExcel from the worker itself. handlePrintAction and exportToExcel read whatever
 * records the latest search or export left behind, so one of those must have run first.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.AttendanceRecordFacade;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.EmployeeTypeLeaveTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SwipeFacade;
import app.attendance.SystemParamsFacade;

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
import javafx.print.PageOrientation;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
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
import javafx.stage.Screen;

import model.Constants;
import model.Department;
import model.Employee;
import model.EmployeeLeaveconsumptionRecord;
import model.Employeetypeleavetype;
import model.Leavetype;
import model.Location;
import model.PrinterConfiguration;
import model.Shiftallocation;
import model.Systemparams;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.controlsfx.control.textfield.TextFields;

public class LeaveConsumptionReport implements Initializable {

    /**
     * Table shown after a search. Every search replaces it with a new instance, and that
     * instance's serial-number column looks up rows in its own items.
     */
    private TableView<EmployeeLeaveconsumptionRecord> reportTable;
    /**
     * Created in initialize rather than injected; each completed search sets its content to the
     * current reportTable.
     */
    private ScrollPane reportScrollPane;
    /**
     * Rows built by the latest search or export worker. Each worker assigns a new list rather than
     * clearing the old one. handlePrintAction and exportToExcel read it as it stands.
     */
    private ObservableList<EmployeeLeaveconsumptionRecord> records;
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport;
    @FXML
    private Label lbllocation;
    @FXML
    private Label lbldepartment;
    @FXML
    private Label lblempname;
    @FXML
    private Label lblyear;
    @FXML
    private Label lblleavetype;
    @FXML
    private DatePicker dtFromDate;
    @FXML
    private DatePicker dtToDate;
    @FXML
    private Label lbllegend;
    @FXML
    private Label lbllegend1;
    @FXML
    private ComboBox<Leavetype> comboLeavetype;
    @FXML
    private ImageView imgProcessing;
    /**
     * Loaded once in initialize from the record whose id is 1.
     */
    private Systemparams systemParams;
    private SystemParamsFacade systemParamsService;
    private LeaveTypeFacade leaveTypeService;
    private EmployeeTypeLeaveTypeFacade employeeTypeLeaveTypeService;
    @FXML
    private Pane searchPane;
    @FXML
    private Button btnSearch;
    @FXML
    private Button btnPrint;
    @FXML
    private ComboBox<String> comboYear;
    @FXML
    private Button btnExport;
    private EmployeeFacade employeeService;
    private AttendanceRecordFacade attendanceService;
    ObservableList<String> employeeNames = FXCollections.observableArrayList();
    @FXML
    private ComboBox<Location> comboLocation;
    private ShiftFacade shiftService;
    @FXML
    private ComboBox<Department> comboDepartment;
    private LocationFacade locationService;
    private DepartmentDao departmentService;
    private List<Shiftallocation> shiftAllocations;
    @FXML
    private TextField txtEmpName;
    private int defaultSize = 35;

    /**
     * Replaces the plain header text with a centred, wrapping label in a StackPane, so long
     * translated headings can break across lines inside a narrow column.
     */
    private void styleHeader(TableColumn col) {
        Label label = new Label(col.getText());
        label.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);
        StackPane stack = new StackPane();

        stack.getChildren().add(label);
        // The stack tracks the column width minus 5 pixels, and the label tracks the stack, so
        // wrapping follows the column whenever it is resized.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());

        col.setGraphic(stack);
    }

    /**
     * Applies the same small-font inline style to every column passed in; an empty argument list
     * does nothing.
     */
    private void styleColumns(TableColumn... cols) {
        for (TableColumn col : cols) {
            col.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
        }
    }

    private void loadEmployee(Employee lemployee) {
    }

    /**
     * Prints the current records as a series of pages. Each page gets its own TableView, holding
     * at most irowsperpage rows, and is sent to AppUtils.printNode with the printer and page
     * layout chosen in the dialog.
     */
    @FXML
    private void handlePrintAction() {
        PrinterConfiguration printerConfig = AppUtils.showPrintDialog("Landscape");

        // Pages hold 36 rows, or 18 when the chosen layout is landscape.
        int irowsperpage = 36;
        if (printerConfig.getPagelayout().getPageOrientation().equals(PageOrientation.LANDSCAPE)) {
            irowsperpage = 18;
        }
        // Integer division already rounds down, and the remainder check adds a partial page. For
        // example, 40 records in landscape gives 40 / 18 = 2, remainder 4, so 3 pages; exactly 36
        // records gives 2 pages.
        int pagecount = (int) Math.floor(records.size() / irowsperpage);
        if (records.size() % irowsperpage != 0) {
            pagecount = pagecount + 1;
        }
        for (int i = 0; i < pagecount; i++) {
            TableView<EmployeeLeaveconsumptionRecord> printtable
                    = new TableView<>();
            // Start offset of this page's slice. Continuing the example, page index 2 starts at
            // 36, and because 40 is not greater than 36 + 18, the else branch takes subList(36,
            // 40).
            int icurrindex = i * irowsperpage;
            if (records.size() > icurrindex + irowsperpage) {
                // The sublist is copied into a new observable list, so the print table gets its
                // own list rather than a view backed by records.
                printtable.setItems(FXCollections.observableArrayList(records.subList(icurrindex, icurrindex + irowsperpage)));
            } else {
                printtable.setItems(FXCollections.observableArrayList(records.subList(icurrindex, records.size())));
            }

            printtable.setPrefWidth(890);
            printtable.setMinWidth(500);

            TableColumn<EmployeeLeaveconsumptionRecord, String> sr
                    = new TableColumn();
            sr.setText(LanguageLabels.getLabel("SR"));
            styleHeader(sr);
            sr.setMaxWidth(30);
            // Numbers come from the row's position in this page's table, so numbering restarts at
            // 1 on every printed page.
            sr.setCellValueFactory((TableColumn.CellDataFeatures<EmployeeLeaveconsumptionRecord, String> p) -> new ReadOnlyObjectWrapper((printtable.getItems().indexOf(p.getValue()) + 1)).asString());

            TableColumn<EmployeeLeaveconsumptionRecord, String> colname
                    = new TableColumn();
            colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
            styleHeader(colname);
            colname.setMaxWidth(200);
            colname.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("employeedetails"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> jan
                    = new TableColumn();
            jan.setText(LanguageLabels.getLabel("JAN"));
            styleHeader(jan);
            jan.setMaxWidth(40);
            jan.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth1"));
            TableColumn<EmployeeLeaveconsumptionRecord, String> feb
                    = new TableColumn();
            feb.setText(LanguageLabels.getLabel("FEB"));
            styleHeader(feb);
            feb.setMaxWidth(40);
            feb.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth2"));
            TableColumn<EmployeeLeaveconsumptionRecord, String> mar
                    = new TableColumn();
            mar.setText(LanguageLabels.getLabel("MAR"));
            styleHeader(mar);
            mar.setMaxWidth(40);
            mar.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth3"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> apr
                    = new TableColumn();
            apr.setText(LanguageLabels.getLabel("APR"));
            styleHeader(apr);
            apr.setMaxWidth(40);
            apr.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth4"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> may
                    = new TableColumn();
            may.setText(LanguageLabels.getLabel("MAY"));
            styleHeader(may);
            may.setMaxWidth(40);
            may.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth5"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> jun
                    = new TableColumn();
            jun.setText(LanguageLabels.getLabel("JUN"));
            styleHeader(jun);
            jun.setMaxWidth(40);
            jun.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth6"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> jul
                    = new TableColumn();
            jul.setText(LanguageLabels.getLabel("JUL"));
            styleHeader(jul);
            jul.setMaxWidth(40);
            jul.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth7"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> aug
                    = new TableColumn();
            aug.setText(LanguageLabels.getLabel("AUG"));
            styleHeader(aug);
            aug.setMaxWidth(40);
            aug.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth8"));
            TableColumn<EmployeeLeaveconsumptionRecord, String> sep
                    = new TableColumn();
            sep.setText(LanguageLabels.getLabel("SEP"));
            styleHeader(sep);
            sep.setMaxWidth(40);
            sep.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth9"));
            TableColumn<EmployeeLeaveconsumptionRecord, String> oct
                    = new TableColumn();
            oct.setText(LanguageLabels.getLabel("OCT"));
            styleHeader(oct);
            oct.setMaxWidth(40);
            oct.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth10"));
            TableColumn<EmployeeLeaveconsumptionRecord, String> nov
                    = new TableColumn();
            nov.setText(LanguageLabels.getLabel("NOV"));
            styleHeader(nov);
            nov.setMaxWidth(40);
            nov.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth11"));
            TableColumn<EmployeeLeaveconsumptionRecord, String> dec
                    = new TableColumn();
            dec.setText(LanguageLabels.getLabel("DEC"));
            styleHeader(dec);
            dec.setMaxWidth(40);
            dec.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth12"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> consumed
                    = new TableColumn();
            consumed.setText(LanguageLabels.getLabel("TOTAL_CONSUMED"));
            styleHeader(consumed);
            consumed.setMaxWidth(60);
            consumed.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("consumedleave"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> allocated
                    = new TableColumn();
            allocated.setText(LanguageLabels.getLabel("ALLOCATED"));
            styleHeader(allocated);
            allocated.setMaxWidth(60);
            allocated.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("allocatedleave"));

            TableColumn<EmployeeLeaveconsumptionRecord, String> balance
                    = new TableColumn();
            balance.setText(LanguageLabels.getLabel("BALANCE"));
            styleHeader(balance);
            balance.setMaxWidth(60);
            balance.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("balanceleave"));
            printtable.getColumns().addAll(sr, colname, jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec, consumed, allocated, balance);
            // With a fixed 20-pixel row, the height is 45 pixels for the header plus 20 per row. A
            // full landscape page of 18 rows gives 405; min and max are set equal so the table
            // keeps exactly that height.
            printtable.setFixedCellSize(20);
            printtable.setMinHeight(45 + (printtable.getItems().size() * 20));
            printtable.setMaxHeight(printtable.getMinHeight());
            VBox printbox = new VBox();
            // The title reads the name of the selected location, so a location must be selected.
            String reportTitle = LanguageLabels.getLabel("LEAVE_CONSUMPTION_REPORT") + " - " + comboLocation.getValue().getName();
            printbox.getChildren().addAll(new Label(reportTitle), printtable);
            // One print call per page. The node is printed at width 900 and at the table's
            // computed height.
            AppUtils.printNode("leaveconsumption", printerConfig.getPagelayout(),
                    printerConfig.getPrinter(), printbox, 900, (int) printtable.getMinHeight());
        }

    }

    /**
     * Builds the report rows on a worker thread, then lays out a new table on the JavaFX thread
     * once the worker posts its message. The search button stays disabled from the start until
     * either the listener or the failure handler runs.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");
        // Drops the previous table object. The new one gets its columns exactly once, in the
        // listener below.
        attendancereportpane.getChildren().remove(reportTable);
        reportTable = new TableView();
        // Screen bounds are read here, on the JavaFX thread, and captured for use by the listener
        // that positions the table.
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        Task searchWorker = new Task<Boolean>() {
            @Override
            protected Boolean call() {
                // A new list is assigned, so a previous table's items are not changed while this
                // run fills the list.
                records = FXCollections.observableArrayList();
                new SwipeFacade();
                String empname = txtEmpName.getText();
                // keep only the name part in front of the bracketed suffix
                if (empname.indexOf("[") > 0) {
                    // For "John Smith [E12]", indexOf finds 11, and substring(0, 10) gives "John
                    // Smith". The -1 drops the space before the bracket. Text with no bracket, or
                    // with the bracket at index 0, is left unchanged.
                    empname = empname.substring(0, empname.indexOf("[") - 1);
                }
                // The name is passed with a percent sign on each side; an empty field becomes
                // "%%".
                empname = "%" + empname + "%";
                // The ids of the selected location and department go straight to the search, so
                // both combos need a value. The department entry added in initialize supplies id
                // 0.
                List<Employee> employeelist = employeeService.searchActiveEmployees(
                        comboLocation.getValue().getId(), comboDepartment.getValue().getId(),
                        empname);
                new LeaveTypeFacade();
                // The year comes from the combo's text; text that is not a number makes parseInt
                // throw, and the task then fails.
                int iYear = Integer.parseInt(comboYear.getValue());
                int iPayrollmonthyear = 0;
                for (Employee emp
                        : employeelist) {
                    EmployeeLeaveconsumptionRecord empleaverecord = new EmployeeLeaveconsumptionRecord();
                    empleaverecord.setEmp(emp);
                    int leavetypeid = comboLeavetype.getValue().getId();
                    int emptype = emp.getEmployeetypeid();
                    // Allocation comes from the first matching employee-type and leave-type row;
                    // when there is none, it is 0.
                    List<Employeetypeleavetype> lst = employeeTypeLeaveTypeService.findByEmployeeTypeAndLeaveType(emptype, leavetypeid);
                    if (!lst.isEmpty()) {
                        empleaverecord.setAllocatedleave(lst.get(0).getAnnualbalance());
                    } else {
                        empleaverecord.setAllocatedleave(0);
                    }
                    for (int i = 1; i <= 12; i++) {
                        // month key in yyyyMM form
                        iPayrollmonthyear = iYear * 100 + i;
                        // For year 2024 and i = 3, the key is 202403. Each employee triggers 12
                        // count calls, one per month, so 50 employees means 600 calls.
                        int numleaves = attendanceService.countLeaveRecords(iPayrollmonthyear, emp.getId(), leavetypeid);
                        empleaverecord.setLeaveForMonth(i, numleaves);
                    }
                    records.add(empleaverecord);
                }
                // The message starts empty and each search makes a new Task, so setting "done"
                // changes it exactly once per successful run. Task delivers message updates on the
                // JavaFX thread, where the listener below builds the table.
                updateMessage("done");
                return true;
            }
        };

        // If call throws, the message is never set, so only this handler restores the button and
        // hides the spinner.
        searchWorker.setOnFailed(e -> {
            btnSearch.setDisable(false);
            imgProcessing.setVisible(false);
        });

        // Runs on the JavaFX thread after the worker finishes. It binds records to the new table,
        // adds the columns in the same order as the printed and exported layouts, and then
        // re-enables searching.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                reportTable.setItems(records);
                reportTable.getSelectionModel().setCellSelectionEnabled(false);
                reportTable.setEditable(true);
                reportTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
                reportTable.setLayoutX(100);
                reportTable.setLayoutY(150);
                TableColumn<EmployeeLeaveconsumptionRecord, String> sr
                        = new TableColumn();
                sr.setText(LanguageLabels.getLabel("SR"));
                styleHeader(sr);
                sr.setMaxWidth(30);
                // Serial numbers come from the row's index in this table's items plus 1, so they
                // follow the table's current order.
                sr.setCellValueFactory((TableColumn.CellDataFeatures<EmployeeLeaveconsumptionRecord, String> p) -> new ReadOnlyObjectWrapper((reportTable.getItems().indexOf(p.getValue()) + 1)).asString());

                TableColumn<EmployeeLeaveconsumptionRecord, String> colname
                        = new TableColumn();
                colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
                styleHeader(colname);
                colname.setMaxWidth(200);
                colname.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("employeedetails"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> jan
                        = new TableColumn();
                jan.setText(LanguageLabels.getLabel("JAN"));
                styleHeader(jan);
                jan.setMaxWidth(40);
                jan.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth1"));
                TableColumn<EmployeeLeaveconsumptionRecord, String> feb
                        = new TableColumn();
                feb.setText(LanguageLabels.getLabel("FEB"));
                styleHeader(feb);
                feb.setMaxWidth(40);
                feb.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth2"));
                TableColumn<EmployeeLeaveconsumptionRecord, String> mar
                        = new TableColumn();
                mar.setText(LanguageLabels.getLabel("MAR"));
                styleHeader(mar);
                mar.setMaxWidth(40);
                mar.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth3"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> apr
                        = new TableColumn();
                apr.setText(LanguageLabels.getLabel("APR"));
                styleHeader(apr);
                apr.setMaxWidth(40);
                apr.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth4"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> may
                        = new TableColumn();
                may.setText(LanguageLabels.getLabel("MAY"));
                styleHeader(may);
                may.setMaxWidth(40);
                may.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth5"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> jun
                        = new TableColumn();
                jun.setText(LanguageLabels.getLabel("JUN"));
                styleHeader(jun);
                jun.setMaxWidth(40);
                jun.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth6"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> jul
                        = new TableColumn();
                jul.setText(LanguageLabels.getLabel("JUL"));
                styleHeader(jul);
                jul.setMaxWidth(40);
                jul.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth7"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> aug
                        = new TableColumn();
                aug.setText(LanguageLabels.getLabel("AUG"));
                styleHeader(aug);
                aug.setMaxWidth(40);
                aug.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth8"));
                TableColumn<EmployeeLeaveconsumptionRecord, String> sep
                        = new TableColumn();
                sep.setText(LanguageLabels.getLabel("SEP"));
                styleHeader(sep);
                sep.setMaxWidth(40);
                sep.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth9"));
                TableColumn<EmployeeLeaveconsumptionRecord, String> oct
                        = new TableColumn();
                oct.setText(LanguageLabels.getLabel("OCT"));
                styleHeader(oct);
                oct.setMaxWidth(40);
                oct.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth10"));
                TableColumn<EmployeeLeaveconsumptionRecord, String> nov
                        = new TableColumn();
                nov.setText(LanguageLabels.getLabel("NOV"));
                styleHeader(nov);
                nov.setMaxWidth(40);
                nov.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth11"));
                TableColumn<EmployeeLeaveconsumptionRecord, String> dec
                        = new TableColumn();
                dec.setText(LanguageLabels.getLabel("DEC"));
                styleHeader(dec);
                dec.setMaxWidth(40);
                dec.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("leavemonth12"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> consumed
                        = new TableColumn();
                consumed.setText(LanguageLabels.getLabel("TOTAL_CONSUMED"));
                styleHeader(consumed);
                consumed.setMaxWidth(60);
                consumed.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("consumedleave"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> allocated
                        = new TableColumn();
                allocated.setText(LanguageLabels.getLabel("ALLOCATED"));
                styleHeader(allocated);
                allocated.setMaxWidth(60);
                allocated.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("allocatedleave"));

                TableColumn<EmployeeLeaveconsumptionRecord, String> balance
                        = new TableColumn();
                balance.setText(LanguageLabels.getLabel("BALANCE"));
                styleHeader(balance);
                balance.setMaxWidth(60);
                balance.setCellValueFactory(new PropertyValueFactory<EmployeeLeaveconsumptionRecord, String>("balanceleave"));

                reportTable.setPrefWidth(900);
                reportTable.setMinWidth(500);
                // Each row is allowed 30 pixels, with a floor of 500. For example, 10 rows gives
                // 300, raised to 500; 25 rows gives 750.
                float height = records.size() * 30;
                if (height < 500) {
                    height = 500;
                }
                reportTable.setPrefHeight(height);
                reportTable.setVisible(true);
                reportTable.getColumns().addAll(sr, colname, jan, feb, mar, apr, may, jun, jul, aug, sep, oct, nov, dec, consumed, allocated, balance);
                // Replaces whatever table the scroll pane held from the previous search.
                reportScrollPane.setContent(reportTable);

                double width = primaryScreenBounds.getMaxX();
                // Centres a 1000-pixel span on the screen. A 1920-pixel-wide screen gives (1920 -
                // 1000) / 2 = 460.
                double left = (width - 1000) / 2d;
                AnchorPane.setLeftAnchor(reportTable, left);
                btnSearch.setDisable(false);
                imgProcessing.setVisible(false);

            }
        });

        // The task runs on its own thread, so this handler returns at once and the spinner stays
        // animated.
        new Thread(searchWorker).start();
    }

    /**
     * Sets up services, labels, default selections and layout. Everything the handlers rely on
     * (the combos' selections, reportScrollPane and the services) is created here.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Each facade is created once here and shared by both workers and the print path.
        locationService = new LocationFacade();
        departmentService = new DepartmentDao();
        employeeService = new EmployeeFacade();
        employeeTypeLeaveTypeService = new EmployeeTypeLeaveTypeFacade();
        shiftService = new ShiftFacade();
        leaveTypeService = new LeaveTypeFacade();
        attendanceService = new AttendanceRecordFacade();

        systemParamsService = new SystemParamsFacade();
        systemParams = systemParamsService.findById(1);
        // Suggestions are fetched now and attached to the name field at the end of this method.
        List<String> stremplist = employeeService.getEmployeeSuggestions();

        comboYear.setItems(Constants.getYearData());
        // The default year is the text of new JDate().get(1).
        String value = "" + new JDate().get(1);
        comboYear.setValue(value);
        comboYear.setMaxWidth(70);

        lblattendancereport.setText(LanguageLabels.getLabel("LEAVE_CONSUMPTION_REPORT"));
        lblyear.setText(LanguageLabels.getLabel("YEAR"));
        lbllocation.setText(LanguageLabels.getLabel("LOCATION"));
        lbldepartment.setText(LanguageLabels.getLabel("DEPARTMENT"));
        lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        btnExport.setText(LanguageLabels.getLabel("EXPORT"));
        lblleavetype.setText(LanguageLabels.getLabel("LEAVE_TYPE"));

        // Any exception during the date-picker setup is swallowed, so the rest of initialize still
        // runs.
        try {
            dtFromDate.setValue(new JDate().toLocalDate());
            dtToDate.setValue(new JDate().toLocalDate());
            dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
            dtToDate.setConverter(AppUtils.DATE_CONVERTER);
            AppUtils.bindDatePickers(dtFromDate, dtToDate);
        } catch (Exception e) {
        }
        // In the Arabic layout, these controls are moved left by the given pixel amounts.
        if (AppUtils.arabicLayout) {
            AppUtils.shiftLeft(20, comboDepartment, lblempname);
            AppUtils.shiftLeft(45, txtEmpName, btnSearch);
            AppUtils.shiftLeft(50, btnExport, btnPrint);
        }
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        // Centres the search pane. For example, a 1920-wide screen and an 800-wide pane give 560.
        double left = (width - paneWidth) / 2d;
        // Uses the same (width - 1000) / 2 offset as the report table's left anchor, so the scroll
        // pane and the table line up.
        double scrollpanelft = (width - 1000) / 2d;

        AnchorPane.setLeftAnchor(searchPane, left);

        reportScrollPane = new ScrollPane();

        reportScrollPane.setPrefWidth(920);

        AnchorPane.setLeftAnchor(reportScrollPane, scrollpanelft);

        // The scroll pane fills the screen height minus 250 and sits 150 pixels from the top,
        // below the search controls.
        reportScrollPane.setPrefHeight(primaryScreenBounds.getMaxY() - 250);

        AnchorPane.setTopAnchor(reportScrollPane, 150.0d);
        attendancereportpane.getChildren().add(reportScrollPane);
        // Places the title 100 pixels left of the screen's horizontal centre.
        lblattendancereport.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 100);
        List<Location> locationlist = locationService.findAll();

        List<Department> departmentlist = departmentService.findAll();
        // A synthetic department with id 0 is put first, so it is the default selection and the id
        // passed to searchActiveEmployees unless the user picks another department.
        departmentlist.add(0, new Department(0, LanguageLabels.getLabel("ALL_DEPARTMENTS")));
        comboLocation.setItems(FXCollections.observableArrayList(locationlist));

        // Selecting the first location ensures the print and export titles, and the search, have a
        // location to read; an empty location list leaves the value null.
        comboLocation.getSelectionModel().selectFirst();
        comboLeavetype.setItems(FXCollections.observableArrayList(leaveTypeService.findAll()));
        comboLeavetype.getSelectionModel().selectFirst();

        comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
        comboDepartment.getSelectionModel().selectFirst();

        // A picked suggestion lands in txtEmpName as text, and the workers trim it at the first
        // "[" before searching.
        TextFields.bindAutoCompletion(txtEmpName, stremplist);
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

    /**
     * Writes records to an HSSF (binary .xls) workbook. Row 0 holds the title, row 1 the 17
     * headings and row 2 onward one row per record. The file is saved under the working
     * directory's exports folder, copied to a named .xls file and opened with the desktop's
     * default application.
     */
    public void exportToExcel() {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        workbook.getCreationHelper();

        // Row 0 carries a single title cell with the selected location's name, in the same form as
        // the printed title.
        HSSFRow row = sheet.createRow(0);
        workbook.createCellStyle();
        HSSFCell cell = row.createCell(0);

        cell.setCellValue(LanguageLabels.getLabel("LEAVE_CONSUMPTION_REPORT") + " - " + comboLocation.getValue().getName());
        // Heading cells 0 to 16 follow the same column order as the on-screen and printed tables.
        row = sheet.createRow(1);
        cell = row.createCell(0);
        cell.setCellValue(LanguageLabels.getLabel("SR"));
        cell = row.createCell(1);
        cell.setCellValue(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
        cell = row.createCell(2);
        cell.setCellValue(LanguageLabels.getLabel("JAN"));
        cell = row.createCell(3);
        cell.setCellValue(LanguageLabels.getLabel("FEB"));
        cell = row.createCell(4);
        cell.setCellValue(LanguageLabels.getLabel("MAR"));
        cell = row.createCell(5);
        cell.setCellValue(LanguageLabels.getLabel("APR"));
        cell = row.createCell(6);
        cell.setCellValue(LanguageLabels.getLabel("MAY"));
        cell = row.createCell(7);
        cell.setCellValue(LanguageLabels.getLabel("JUN"));
        cell = row.createCell(8);
        cell.setCellValue(LanguageLabels.getLabel("JUL"));
        cell = row.createCell(9);
        cell.setCellValue(LanguageLabels.getLabel("AUG"));
        cell = row.createCell(10);
        cell.setCellValue(LanguageLabels.getLabel("SEP"));
        cell = row.createCell(11);
        cell.setCellValue(LanguageLabels.getLabel("OCT"));
        cell = row.createCell(12);
        cell.setCellValue(LanguageLabels.getLabel("NOV"));
        cell = row.createCell(13);
        cell.setCellValue(LanguageLabels.getLabel("DEC"));
        cell = row.createCell(14);
        cell.setCellValue(LanguageLabels.getLabel("TOTAL_CONSUMED"));
        cell = row.createCell(15);
        cell.setCellValue(LanguageLabels.getLabel("ALLOCATED"));
        cell = row.createCell(16);
        cell.setCellValue(LanguageLabels.getLabel("BALANCE"));

        int currow = 2;
        for (EmployeeLeaveconsumptionRecord rec : records) {
            row = sheet.createRow(currow);
            cell = row.createCell(0);
            // data starts on sheet row 2, serial numbers start at 1
            cell.setCellValue(currow - 1);
            // currow advances only after the serial is written, so the first record lands on sheet
            // row 2 with serial 1, and the second on row 3 with serial 2.
            currow++;
            cell = row.createCell(1);
            cell.setCellValue(rec.getEmployeedetails());
            cell = row.createCell(2);
            cell.setCellValue(rec.getLeavemonth1());
            cell = row.createCell(3);
            cell.setCellValue(rec.getLeavemonth2());
            cell = row.createCell(4);
            cell.setCellValue(rec.getLeavemonth3());
            cell = row.createCell(5);
            cell.setCellValue(rec.getLeavemonth4());
            cell = row.createCell(6);
            cell.setCellValue(rec.getLeavemonth5());
            cell = row.createCell(7);
            cell.setCellValue(rec.getLeavemonth6());
            cell = row.createCell(8);
            cell.setCellValue(rec.getLeavemonth7());
            cell = row.createCell(9);
            cell.setCellValue(rec.getLeavemonth8());
            cell = row.createCell(10);
            cell.setCellValue(rec.getLeavemonth9());
            cell = row.createCell(11);
            cell.setCellValue(rec.getLeavemonth10());
            cell = row.createCell(12);
            cell.setCellValue(rec.getLeavemonth11());
            cell = row.createCell(13);
            cell.setCellValue(rec.getLeavemonth12());
            cell = row.createCell(14);
            cell.setCellValue(rec.getConsumedleave());
            cell = row.createCell(15);
            cell.setCellValue(rec.getAllocatedleave());
            cell = row.createCell(16);
            cell.setCellValue(rec.getBalanceleave());

        }

        String backuppath;

        // The path takes the form <user.dir>/exports/<yyyyMMdd>/<HHmmss>, with no extension; each
        // formatDate call reads the clock anew.
        backuppath = System.getProperty("user.dir") + "/exports/";
        backuppath = backuppath + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/";
        backuppath = backuppath + AppUtils.formatDate(new Date(), "HHmmss");
        FileOutputStream fout;

        try {
            File exportedFile = new File(backuppath);
            // Creates the dated folder and any missing parents before the file is created in it.
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            fout = new FileOutputStream(exportedFile);
            // The workbook is written to the extensionless file first; the .xls copy is then made
            // from that file's bytes.
            workbook.write(fout);
            fout.close();
            workbook.close();
            fout = null;
            workbook = null;
            System.out.println("Now opening the file!");
            String copypath;
            copypath = System.getProperty("user.dir") + "/exports/";
            copypath = copypath + AppUtils.formatDate(new Date(), "yyyyMMdd") + "/";
            // The copy sits in the same dated folder, named AttendanceDetails_ followed by the
            // time and .xls.
            copypath = copypath + "AttendanceDetails_" + AppUtils.formatDate(new Date(), "HHmmss");
            copypath = copypath + ".xls";
            File copyFile = new File(copypath);
            FileOutputStream copyout = new FileOutputStream(copypath);
            // Files.copy streams the saved file's bytes into the open .xls output stream.
            Files.copy(exportedFile.toPath(), copyout);
            copyout.flush();
            copyout.close();
            // Opens the .xls copy, not the extensionless original, with the system's default
            // handler.
            Desktop.getDesktop().open(copyFile);
        } catch (Exception ex) {
            System.out.println("error in export " + ex.toString());
        } finally {
            // Any exception from this second close is ignored.
            try {
                workbook.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Rebuilds the records with the same loop as the search, writes them with exportToExcel on the
     * worker thread and leaves the on-screen table untouched. The export button is disabled until
     * the message listener or the failure handler runs.
     */
    @FXML
    private void handleExportAction(ActionEvent event) {
        btnExport.setDisable(true);
        imgProcessing.setVisible(true);
        Task searchWorker = new Task<Boolean>() {
            @Override
            protected Boolean call() {
                // Assigns the shared records list afresh, so a later print uses these rows rather
                // than the last search's.
                records = FXCollections.observableArrayList();
                String empname = txtEmpName.getText();
                // keep only the name part in front of the bracketed suffix
                if (empname.indexOf("[") > 0) {
                    // Same trimming as the search. "John Smith [E12]" becomes "John Smith", and
                    // text without a bracket after index 0 is unchanged.
                    empname = empname.substring(0, empname.indexOf("[") - 1);
                }
                empname = "%" + empname + "%";
                List<Employee> employeelist = employeeService.searchActiveEmployees(
                        comboLocation.getValue().getId(), comboDepartment.getValue().getId(),
                        empname);
                new LeaveTypeFacade();
                int iYear = Integer.parseInt(comboYear.getValue());
                int iPayrollmonthyear = 0;
                for (Employee emp
                        : employeelist) {
                    EmployeeLeaveconsumptionRecord empleaverecord = new EmployeeLeaveconsumptionRecord();
                    empleaverecord.setEmp(emp);
                    int leavetypeid = comboLeavetype.getValue().getId();
                    int emptype = emp.getEmployeetypeid();
                    // The first matching row supplies the allocation; when no row matches, the
                    // allocation is 0.
                    List<Employeetypeleavetype> lst = employeeTypeLeaveTypeService.findByEmployeeTypeAndLeaveType(emptype, leavetypeid);
                    if (!lst.isEmpty()) {
                        empleaverecord.setAllocatedleave(lst.get(0).getAnnualbalance());
                    } else {
                        empleaverecord.setAllocatedleave(0);
                    }
                    for (int i = 1; i <= 12; i++) {
                        // month key in yyyyMM form
                        iPayrollmonthyear = iYear * 100 + i;
                        // With year 2024 and i = 12, the key is 202412, counted for this employee
                        // and the selected leave type.
                        int numleaves = attendanceService.countLeaveRecords(iPayrollmonthyear, emp.getId(), leavetypeid);
                        empleaverecord.setLeaveForMonth(i, numleaves);
                    }
                    records.add(empleaverecord);
                }
                // Runs on the worker thread, after every record has been added.
                exportToExcel();
                // A new Task's message starts empty, so "ret" always counts as a change and fires
                // the listener once.
                updateMessage("ret");
                return true;
            }
        };

        searchWorker.setOnFailed(e -> {
            btnExport.setDisable(false);
            imgProcessing.setVisible(false);
        });

        // Only restores the controls; the displayed table is not rebuilt from the new records.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {

                btnExport.setDisable(false);
                imgProcessing.setVisible(false);

            }
        });

        // The export runs on its own thread, so the handler returns immediately.
        new Thread(searchWorker).start();
    }

}
