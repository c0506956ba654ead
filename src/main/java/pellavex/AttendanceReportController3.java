/*
 * Builds an attendance register for one location and department over at most 31 days, in one of
 * eleven view types, and shows it on screen in pages, prints it page by page, or exports it to a
 * spreadsheet. Search and export each check the date range, then on a background Task load the
 * period's attendance records, pair them per employee and day, and keep the days that fit the
 * chosen view. Each employee with any kept day becomes one EmployeeAttendancerecord. Search also
 * cuts that list into pages in pageMap, which buildPageTable and handlePrintAction both read, so
 * printing relies on a search having run first.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.AttendanceRecordFacade;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;

import model.Attendancerecord;
import model.Constants;
import model.Department;
import model.Employee;
import model.EmployeeAttendancerecord;
import model.Leavetype;
import model.Location;
import model.PrinterConfiguration;
import model.Reportpagination;
import model.Shiftallocation;
import model.Systemparams;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;

public class AttendanceReportController3 implements Initializable
{
    
    
    /**
     * Not injected from the layout: handleSearchAction and every page change replace it with a new
     * TableView, and buildPageTable fills whichever instance is current. Code holding an older
     * reference would see a stale page.
     */
    private TableView<EmployeeAttendancerecord> attendanceTable;
    
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport,lbllegend,lbllegend1;
    @FXML
    private Label lblfromdate;
    @FXML
    private Label lbltodate;
    @FXML
    private Label lblloc;
    @FXML
    private Label lblperiod;
    @FXML
    private Label lbldept;
    @FXML
    private Label lblempname;
    @FXML
    private Label lblviewtype;
    /**
     * Number of days from fromDate to toDate, both ends counted, so 1 to 31 after the checks. It
     * sizes the day columns and the per-day loops in every output, and print reuses whatever the
     * last search or export left here.
     */
    int dayCount = 0;
    /**
     * Width of one on-screen day column, set in handleSearchAction from the screen width. For
     * example, a 1920-pixel screen and 31 days give (1920-200)/31, about 55.5.
     */
    double columnWidth = 0;
    /**
     * Page plan built by the search task. Keys are 1-based page numbers as strings ("1", "2",
     * ...). Each value is a Reportpagination holding the index of the page's first employee in
     * attendanceRecords, the number of employees on the page and the rows they use. The search
     * builds a new map on every run.
     */
    HashMap<String,Object> pageMap = new HashMap<String, Object>();
    
    /**
     * Count of attendance records drawn by the day cells since it was last reset to zero.
     * buildPageTable turns it into the on-screen table's minimum height.
     */
    int renderedRows = 0;
    
    
    int printIndex  = 0;
    /**
     * Running count of report rows added by the search task: 2 for an employee who has two records
     * on some day, otherwise 1.
     */
    int totalRows  = 0;
    
    /**
     * Range bounds read from the date pickers at the start of each search, export or print. Day
     * columns are labelled by offsetting fromDate by 0 to dayCount-1 days.
     */
    JDate fromDate;
    JDate toDate;
    /**
     * Zero-based index of the page on screen, as reported by the Pagination control.
     * buildPageTable adds 1 to it to get the pageMap key.
     */
    int currentPageIndex = 0;
    /**
     * Row budget per page, chosen by view type in the search task: 19 for summary, 7 for penalty
     * and overtime, 8 otherwise. One employee takes one row, or two rows when they have two
     * records on some day.
     */
    int rowsPerPage = 0;
    
    
    @FXML
    private DatePicker dtFromDate;
    
    @FXML
    private DatePicker dtToDate;
    
    /**
     * Employee rows from the last search, in the order of the employee list. The index ranges in
     * pageMap point into this list, so this list and pageMap must come from the same run.
     */
    private ObservableList<EmployeeAttendancerecord> attendanceRecords;
    
    @FXML
    private ImageView imgProcessing;
    
    /**
     * Raw ComboBox holding localized view-type labels. Every branch compares getValue() with
     * LanguageLabels text, so the view is chosen by the displayed string, and two label keys that
     * share the same text could not be told apart.
     */
    @FXML
    private ComboBox comboViewType;
    
    @FXML
    private Pane searchPane;
    
    
    @FXML
    private Button btnSearch;
    @FXML
    private Button btnPrint;
    
    @FXML
    private Button btnExport;
    
    @FXML
    private ComboBox<String> comboMonth; 
    
    @FXML
    private ComboBox<String> comboYear;
    
    @FXML
    private ComboBox<Location> comboLocation; 
    
    @FXML
    private ComboBox<Department> comboDepartment;
    
    private int defaultPageSize = 35;
    private EmployeeFacade employeeService;
    private AttendanceRecordFacade attendanceService;
    
    ObservableList<String> viewTypeItems =FXCollections.observableArrayList();
    
    private ShiftFacade shiftService;
    private LocationFacade locationService;
    private DepartmentDao departmentService;
    private LeaveTypeFacade leaveTypeService;
    private Systemparams systemParams;
    private ScrollPane scrollContainer;
    
    private List<Shiftallocation> shiftAllocations;
   


  
    /**
     * Replaces the plain column header with a centred, wrapping 10px label inside a StackPane, so
     * long day labels and names break onto several lines instead of being cut off. The column text
     * is copied when this runs, so setText must be called on the column before this method.
     */
    private void addColumnHeader(TableColumn col)
    {
        Label label = new Label(col.getText());
        label.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);
        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        // Binding, rather than setting a width once, keeps the header in step when the column is
        // resized. The stack width is the column width less 5, and the label follows the stack.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);
    }
    
    private void showEmployee(Employee employee) 
    {
    }
    
    
     /**
      * Prints one page per pageMap entry, building a new TableView for each page from that page's
      * slice of attendanceRecords. It asks for a printer and layout first, suggesting landscape
      * except in summary view. The dates are read again from the pickers, but dayCount, pageMap
      * and attendanceRecords come from the last search, so the pickers should not change between a
      * search and a print. Each page goes to AppUtils.printNode with a title line above the table.
      */
     @FXML
    private void handlePrintAction() 
    {
        fromDate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        toDate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        // Starts at 18 rows, drops to 9 when the returned layout is landscape, and is then doubled
        // in summary view. For example, landscape in summary view gives 18.
        int irowsperpage = 18;
        String strorientation = "Landscape";
        
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("SUMMARY_VIEW")))
        {
            strorientation = "Portrait";
        }
        // The orientation string only suggests a default. The check below reads the orientation
        // from the layout actually returned by the dialog.
        PrinterConfiguration printerConfig = AppUtils.showPrintDialog(strorientation);
        
        if(printerConfig.getPagelayout().getPageOrientation().equals(PageOrientation.LANDSCAPE))
        {
            irowsperpage = 9;
        }
       
        // Fixed width of each printed day column. The printed table is 40 pixels per day plus 170,
        // so 31 days give 1410 pixels.
        double widthofcol = 40;
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("SUMMARY_VIEW")))
        {
            irowsperpage = irowsperpage * 2;
        }
        
        // Pages are numbered from 1 to match the keys the search task wrote. An empty map prints
        // nothing.
        int pagecount = pageMap.size();
        for(int p = 1;p<=pagecount;p++)
        {
            TableView<EmployeeAttendancerecord> printtable = new TableView<EmployeeAttendancerecord>();
            Reportpagination rpg = (Reportpagination)pageMap.get(""+p);
            System.out.println("Page no " + p + " total page count " + pagecount + " currnt index " + printIndex);
            // startindex and numrows pick this page's employees. subList is only a view of the
            // backing list, so the slice is copied into a new observable list for the print table.
            int icurrindex = rpg.getStartindex();
            int numrows = rpg.getNumrows();
            printtable.setItems(FXCollections.observableArrayList(attendanceRecords.subList(icurrindex, icurrindex + numrows)));
            printtable.setPrefWidth(510);
            printtable.setMinWidth(500);
            TableColumn<EmployeeAttendancerecord, String> colname = new TableColumn<>();
            colname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
            colname.setStyle("-fx-font-size: 9px;");
            addColumnHeader(colname);
            colname.setMaxWidth(110);
            colname.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("employeename"));

            TableColumn<EmployeeAttendancerecord, String> sr = new TableColumn<>();
            sr.setText("#");
            addColumnHeader(sr);
            sr.setMaxWidth(20);
            sr.setStyle("-fx-font-size: 9px;");
            // Row number within this page: the row's position in the print table plus one.
            // Numbering therefore starts again at 1 on every printed page.
            sr.setCellValueFactory(cellData -> {
                return new ReadOnlyObjectWrapper(printtable.getItems().indexOf(cellData.getValue()) + 1 ).asString();
            });

            printtable.getColumns().addAll(sr,colname);
            // Reset so the day cells can count the records they draw for this table.
            renderedRows = 0;

            // One column per day. i is 1-based, fromDate.add(i-1) gives that day's label, and the
            // effectively final copy j lets the lambdas capture the day index.
            for(int i = 1;i<=dayCount;i++)
            {
                TableColumn<EmployeeAttendancerecord, List<Attendancerecord>> col1 = new TableColumn<>();
                col1.setText(AppUtils.formatDayLabel(fromDate.add(i-1)));
                addColumnHeader(col1);
                int j = i;
                // The cell value is the list of one or two records stored for day j, or null when
                // the employee had no kept record that day.
                col1.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getCurrentAllocation(j)));
                col1.setCellFactory(column -> {
                    // Cell that stacks the day's punches vertically: entry, exit and work span for
                    // the first record, a penalty or overtime line in those views, and the same
                    // set again for a second record.
                    return new TableCell<EmployeeAttendancerecord, List<Attendancerecord>>() {
                        private VBox cellBox;
                        private Label overtimeLabel,penaltyLabel,entryLabel,exitLabel,spanLabel,overtimeLabel2,penaltyLabel2,entryLabel2,exitLabel2,spanLabel2;
                        // Read when each cell is created, so the cell shows the view type selected
                        // at print time.
                        private String viewType = comboViewType.getValue().toString();

                        // Each label grows to the full cell width and centres its text, so the
                        // stacked lines line up.
                        private final Label createLabel()
                        {
                            Label label = new Label();
                            VBox.setVgrow(label, Priority.ALWAYS);
                            label.setMaxWidth(Double.MAX_VALUE);
                            label.setStyle("-fx-font-size: 9px;");
                            label.setAlignment(Pos.CENTER);
                            return label;
                        }

                        {
                            // Instance initializer. The first-record labels always sit in the box.
                            // The penalty or overtime labels are created only in their own view,
                            // so in every other view those fields stay null.
                            cellBox = new VBox(0.0);
                            entryLabel = createLabel();
                            exitLabel = createLabel();
                            spanLabel = createLabel();

                            entryLabel2 = createLabel();
                            exitLabel2 = createLabel();
                            spanLabel2 = createLabel();
                            if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW")))
                            {
                                penaltyLabel = createLabel();
                                penaltyLabel2 = createLabel();
                                cellBox.getChildren().addAll(entryLabel,exitLabel,spanLabel,penaltyLabel);
                            } else if(viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
                            {
                                overtimeLabel = createLabel();
                                overtimeLabel2 = createLabel();
                                cellBox.getChildren().addAll(entryLabel,exitLabel,spanLabel,overtimeLabel);
                            } else
                            {
                                cellBox.getChildren().addAll(entryLabel,exitLabel,spanLabel);
                            }

                            // GRAPHIC_ONLY hides any cell text; the VBox is the whole display.
                            this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        }


                        @Override
                        public void updateItem(List<Attendancerecord> item, boolean empty) {
                            // super.updateItem must run first so the cell's item and empty state
                            // are current before drawing.
                            super.updateItem(item, empty);
                            renderCell(item, empty);
                        }

                        public void renderCell(List<Attendancerecord> attendancerecord, boolean empty) 
                        {
                            // A null list means the day has no kept record, so the cell is left
                            // blank. Empty rows also reach this branch with a null item.
                            if (attendancerecord == null) {
                                this.setGraphic(null);
                            } else 
                            {
                                // Table cells are reused from row to row. So the second-record
                                // labels appended on an earlier render are removed first, and
                                // every label is blanked and set back to black, before this row's
                                // records are drawn. The null check skips labels this view never
                                // created.
                                cellBox.getChildren().removeAll(entryLabel2,exitLabel2,spanLabel2,penaltyLabel2,overtimeLabel2);
                                for(Label label:new Label[]{entryLabel,exitLabel,spanLabel,penaltyLabel,overtimeLabel,entryLabel2,exitLabel2,spanLabel2,penaltyLabel2,overtimeLabel2})
                                {
                                    if(label != null)
                                    {
                                        label.setText("");
                                        label.setTextFill(Color.BLACK);
                                    }
                                }
                                // irec is the record's 1-based position in the day list. Record 1
                                // fills the permanent labels; a later record fills the second set
                                // and appends it to the box.
                                int irec = 0;
                                for(Attendancerecord attrec:attendancerecord)
                                {
                                    irec++;
                                    renderedRows++;
                                    String backcolor = attrec.getBackgroundColour();
                                    this.setStyle("-fx-padding: 0.5px;-fx-border-width: 0.2px;-fx-border-color: black;");

                                    // A present day shows entry and exit times and the work span.
                                    // A lateentry or earlyexit flag of 1 turns that time red. A
                                    // value of 2, the value the LATE_AUTH and EARLY_AUTH views
                                    // select, leaves it black.
                                    if(attrec.getAttstatus().shortValue() == Constants.PRESENT)
                                    {
                                        if(irec == 1)
                                        {
                                            entryLabel.setText(attrec.getEntrytimeHHmm());
                                            if(attrec.getLateentry().shortValue() == 1)
                                                entryLabel.setTextFill(Color.RED);
                                            exitLabel.setText(attrec.getExittimeHHmm());
                                            if(attrec.getEarlyexit().shortValue() == 1)
                                                exitLabel.setTextFill(Color.RED);
                                            spanLabel.setText(""+attrec.getWorkspan());
                                        } else
                                        {
                                            entryLabel2.setText(attrec.getEntrytimeHHmm());
                                            if(attrec.getLateentry().shortValue() == 1)
                                                entryLabel2.setTextFill(Color.RED);
                                            exitLabel2.setText(attrec.getExittimeHHmm());
                                            if(attrec.getEarlyexit().shortValue() == 1)
                                                exitLabel2.setTextFill(Color.RED);
                                            spanLabel2.setText(""+attrec.getWorkspan());
                                            cellBox.getChildren().addAll(entryLabel2,exitLabel2,spanLabel2);
                                        }
                                    } else 
                                    {
                                        // Any other status shows only its status code, placed on
                                        // the exit line, the middle of the three lines.
                                        if(irec == 1)
                                            exitLabel.setText(attrec.getStatusCode());
                                        else 
                                        {
                                            exitLabel2.setText(attrec.getStatusCode());
                                            cellBox.getChildren().add(exitLabel2);
                                        }

                                    }
                                    // Penalty view: the penalty is shown in brackets and turns red
                                    // when above zero. For a second record the line is appended
                                    // only when its penalty is above zero, so a zero penalty on a
                                    // second record adds no line.
                                    if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW")))
                                    {
                                        if(irec == 1)
                                        {
                                            penaltyLabel.setText("("+attrec.getPenalty()+")");
                                            if(attrec.getPenalty()>0)
                                                penaltyLabel.setTextFill(Color.RED);
                                        } else
                                        {
                                            penaltyLabel2.setText("("+attrec.getPenalty()+")");
                                            if(attrec.getPenalty()>0)
                                            {
                                                penaltyLabel2.setTextFill(Color.RED);
                                                cellBox.getChildren().add(penaltyLabel2);
                                            }
                                        }
                                    }
                                    // Overtime view: overtime hours, computed with systemParams,
                                    // appear in brackets under each record, with no colouring.
                                    if(viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
                                    {
                                        if(irec == 1)
                                        {
                                            overtimeLabel.setText("("+attrec.getOvertimehours(systemParams)+")");
                                        } else
                                        {
                                            overtimeLabel2.setText("("+attrec.getOvertimehours(systemParams)+")");
                                            cellBox.getChildren().add(overtimeLabel2);
                                        }
                                    }


                                }
                                // Set on every non-null render, because an earlier null item
                                // cleared the graphic.
                                this.setGraphic(cellBox);
                            }

                        }
                    };
                });
                String strVal = "shifton"+i;
                col1.setMaxWidth(widthofcol);
                col1.setStyle("-fx-font-size: 8px;-fx-border-width: 0.2px;-fx-border-color: black;");

                // Summary view still builds the day columns but leaves them out of the table, so
                // only totals are shown.
                if(!comboViewType.getValue().equals(LanguageLabels.getLabel("SUMMARY_VIEW")))
                    printtable.getColumns().add(col1);
            }
            // Totals columns, each 30 pixels wide except HRS at 35. PropertyValueFactory binds
            // each one to an EmployeeAttendancerecord property by name, so renaming a getter
            // leaves that column blank.
            TableColumn<EmployeeAttendancerecord, String> present = new TableColumn<>();
            present.setText("P");present.setMaxWidth(30);
            present.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            present.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("present"));
            TableColumn<EmployeeAttendancerecord, String> absent = new TableColumn<>();
            absent.setText("A");absent.setMaxWidth(30);
            absent.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            absent.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("absent"));
            TableColumn<EmployeeAttendancerecord, String> wo = new TableColumn<>();
            wo.setText("WO");wo.setMaxWidth(30);
            wo.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            wo.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("weeklyoff"));
            TableColumn<EmployeeAttendancerecord, String> holiday = new TableColumn<>();
            holiday.setText("H");holiday.setMaxWidth(30);
            holiday.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            holiday.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("holiday"));
            TableColumn<EmployeeAttendancerecord, String> workedonoff = new TableColumn<>();
            workedonoff.setText("PO");workedonoff.setMaxWidth(30);
            workedonoff.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            workedonoff.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("workedonoff"));
            TableColumn<EmployeeAttendancerecord, String> paidleave = new TableColumn<>();
            paidleave.setText("PL");paidleave.setMaxWidth(30);
            paidleave.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            paidleave.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("paidleave"));

            TableColumn<EmployeeAttendancerecord, String> unpaidleave = new TableColumn<>();
            unpaidleave.setText("UL");unpaidleave.setMaxWidth(30);
            unpaidleave.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            unpaidleave.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("unpaidleave"));
            TableColumn<EmployeeAttendancerecord, String> payabledays = new TableColumn<>();
            payabledays.setText("PAY");payabledays.setMaxWidth(30);
            payabledays.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            payabledays.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("payabledays"));
            TableColumn<EmployeeAttendancerecord, String> late = new TableColumn<>();
            late.setText("LC");late.setMaxWidth(30);
            late.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            late.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("late"));
            TableColumn<EmployeeAttendancerecord, String> early = new TableColumn<>();
            early.setText("EG");early.setMaxWidth(30);
            early.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            early.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("early"));

            TableColumn<EmployeeAttendancerecord, String> me = new TableColumn<>();
            me.setText("ME");me.setMaxWidth(30);
            me.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            me.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("manualentry"));

            TableColumn<EmployeeAttendancerecord, String> hoursworked = new TableColumn<>();
            hoursworked.setText("HRS");hoursworked.setMaxWidth(35);
            hoursworked.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            hoursworked.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("hoursworked"));

            TableColumn<EmployeeAttendancerecord, String> ot = new TableColumn<>();
            ot.setText("OT");ot.setMaxWidth(30);
            ot.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            ot.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("othours"));

            TableColumn<EmployeeAttendancerecord, String> pn = new TableColumn<>();
            pn.setText("PN");pn.setMaxWidth(30);
            pn.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            pn.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("penalty"));
           
            TableColumn<EmployeeAttendancerecord, String> lateauth = new TableColumn<>();
            lateauth.setText("LA");lateauth.setMaxWidth(30);
            lateauth.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            lateauth.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("lateauth"));
            
            TableColumn<EmployeeAttendancerecord, String> earlyauth = new TableColumn<>();
            earlyauth.setText("EA");earlyauth.setMaxWidth(30);
            earlyauth.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
            earlyauth.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("earlyauth"));
            // Which totals are printed depends on the view. The entry/exit view matches none of
            // these branches and prints day columns only, while the screen table gives it every
            // total.
            String viewType = comboViewType.getValue().toString();
            if(viewType.equals(LanguageLabels.getLabel("LATE_ENTRIES_VIEW"))) 
            {
               printtable.getColumns().addAll(late);
            } else if(viewType.equals(LanguageLabels.getLabel("EARLY_EXIT_VIEW"))) 
            {
               printtable.getColumns().addAll(early);
            } else if(viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
            {
                printtable.getColumns().addAll(ot);
            } else if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW"))) 
            {    
                printtable.getColumns().addAll(pn);
            } else if(viewType.equals(LanguageLabels.getLabel("MANUAL_ENTRY_VIEW"))) 
            {
                printtable.getColumns().addAll(me);
            } else if(viewType.equals(LanguageLabels.getLabel("LEAVE_VIEW"))) 
            {
                printtable.getColumns().addAll(paidleave,unpaidleave);
            } else if(viewType.equals(LanguageLabels.getLabel("LATE_AUTH_VIEW"))) 
            {
                printtable.getColumns().addAll(lateauth);
            } else if(viewType.equals(LanguageLabels.getLabel("EARLY_AUTH_VIEW"))) 
            {
                printtable.getColumns().addAll(earlyauth);
            } else if(viewType.equals(LanguageLabels.getLabel("ABSENT"))) 
            {
                printtable.getColumns().addAll(present,absent);
            } else if(viewType.equals(LanguageLabels.getLabel("SUMMARY_VIEW"))) 
            {
                printtable.getColumns().addAll(present,absent,wo,holiday,workedonoff,paidleave,unpaidleave,pn,payabledays,hoursworked,ot,late,early,me,lateauth,earlyauth);
            } 
            // Summary pages have no day columns, so they use a fixed width of 650 pixels.
            double tablewidth = (widthofcol*dayCount)+170;
            if(viewType.equals(LanguageLabels.getLabel("SUMMARY_VIEW"))) 
                tablewidth = 650;
            printtable.setPrefWidth(tablewidth);
            // Page height comes from the page's row count: 60 pixels per row in penalty and
            // overtime views, whose cells have four lines, 16 in summary and 45 otherwise, plus a
            // header allowance. For example, 8 rows in the entry/exit view give 45+8*45 = 405.
            if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW"))||viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
                printtable.setMinHeight(45+(rpg.getRecordscurpage()*60));
            else
            {
                if(viewType.equals(LanguageLabels.getLabel("SUMMARY_VIEW")))
                    printtable.setMinHeight(40+(rpg.getRecordscurpage()*16));
                else 
                    printtable.setMinHeight(45+(rpg.getRecordscurpage()*45));
            }
            // The maximum height is pinned to the minimum, so the table is exactly that tall and
            // matches the height passed to printNode.
            printtable.setMaxHeight(printtable.getMinHeight());
            VBox printbox = new VBox();
            // The title names the location selected in the combo at print time.
            String reportTitle = LanguageLabels.getLabel("ATTENDANCE_REGISTER") + " - "+ comboLocation.getValue().getName();
            printbox.getChildren().addAll(new Label(reportTitle),printtable);
            // The width and height passed are the table's own, cast to int; the title label sits
            // above the table inside printbox.
            AppUtils.printNode("attendanceregister", printerConfig.getPagelayout(), printerConfig.getPrinter(), printbox,(int)printtable.getPrefWidth(),(int)printtable.getMinHeight());
        }
    }
    
    
    
    /**
     * Builds the employee rows again without using any search result, writes them to an .xls
     * workbook under the working directory's exports folder, and opens that file with the
     * desktop's default program. The export button stays disabled and the processing image visible
     * until the task posts its message.
     */
    @FXML
    private void handleExportAction(ActionEvent event) 
    {
        fromDate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        toDate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        // Range checks: an end date before the start, an end date after now, or more than 31 days
        // in the range stops the export with a localized error before any work starts.
        if(toDate.before(fromDate))
        {
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        }
        if(toDate.after(new Date()))
        {
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));
            return;
        }
        // The +1 counts both ends, so dates 30 days apart give 31 and pass, while dates 31 days
        // apart give 32 and are refused.
        dayCount = toDate.getDaysBetween(fromDate)+1;
        if(dayCount>31)
        {
            AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
            return;
        }
        
        
        
        
        btnExport.setDisable(true);
        imgProcessing.setVisible(true);
        // The work runs on a plain Thread that runs this Task. The UI is touched again only from
        // the message listener, which JavaFX calls on the FX thread.
        Task searchWorker = new Task() 
        {
            @Override
            protected Boolean call() 
            {
                try
                {
                    // A local list, separate from the attendanceRecords field, so an export leaves
                    // the on-screen pages and the print data untouched.
                    ObservableList<EmployeeAttendancerecord> attendanceRecords = FXCollections.observableArrayList();                    
                    String empname = "%%";
                    List<Employee> employeelist = employeeService.searchActiveEmployees(comboLocation.getValue().getId(), comboDepartment.getValue().getId(),empname);
                    String viewtype = comboViewType.getValue().toString();
                    
                                        
                    // All records in the period, for every employee, come from one query and are
                    // then indexed by date and employee, instead of one query per cell.
                    List<Attendancerecord> attrecList = attendanceService.findByDateRange(fromDate.rolldown(Calendar.DATE),toDate);
                    // first record per date and employee; a second one for the same key goes to secattrecmap
                    HashMap<String, Attendancerecord> attrecmap = new HashMap<String, Attendancerecord>();
                    // A third record with the same key replaces the second one here, so at most
                    // two records per employee and day reach the report: the first one seen and
                    // the latest one after it.
                    HashMap<String, Attendancerecord> secattrecmap = new HashMap<String, Attendancerecord>();
                    for(Attendancerecord rec: attrecList)
                    {
                        String key = rec.getAttdatestrLongFromat()+"_"+rec.getEmpid();
                        if(attrecmap.get(key) != null)
                        {
                            secattrecmap.put(key, rec);
                        } else
                        {
                            attrecmap.put(key, rec);
                        }
                    }

                    // Each active employee of the chosen location and department gets a row only
                    // if at least one day passes the view filter.
                    for(Employee emp : employeelist)
                    {
                        boolean bempadded = false;
                        EmployeeAttendancerecord empattendancereport = new EmployeeAttendancerecord();
                        empattendancereport.setEmployeecode(emp.getCode());
                        empattendancereport.setEmployeeid(emp.getId());
                        empattendancereport.setEmployeename(emp.getName());
                        
                        for(int i=1;i<=dayCount;i++)
                        {
                            boolean brecadded = false;
                            List<Attendancerecord> attendancerecordlist = new ArrayList<Attendancerecord>();
                            // The lookup key rebuilds the date_empid form from the day offset. Its
                            // date text must match getAttdatestrLongFromat exactly, or the day is
                            // treated as having no records.
                            String key = fromDate.add(i-1).getDateComponentAsString()+"_"+emp.getId();
                            Attendancerecord primaryrec = attrecmap.get(key);
                            Attendancerecord secondaryrec = secattrecmap.get(key);
                            if(primaryrec != null)
                                attendancerecordlist.add(primaryrec);
                            if(secondaryrec != null)
                                attendancerecordlist.add(secondaryrec);
                            // Per-view filter: a day is kept if any of its records matches. The
                            // penalty view keeps every day that has records, and the entry/exit
                            // and summary views fall through to the last branch, which keeps them
                            // all too.
                            if(!attendancerecordlist.isEmpty())
                            {
                                if(viewtype.equals(LanguageLabels.getLabel("LATE_ENTRIES_VIEW"))) 
                                {
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getLateentry().shortValue() == 1)
                                        brecadded = true;
                                } else if(viewtype.equals(LanguageLabels.getLabel("ABSENT"))) 
                                {
                                    // In the absent view, a single-punch record counts as well as
                                    // an absent status.
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getAttstatus().shortValue() == Constants.ABSENT||attendancerecord.isSinglePunch())
                                        brecadded = true;
                                }
                                else if(viewtype.equals(LanguageLabels.getLabel("EARLY_EXIT_VIEW"))) 
                                {
                                    
                                    // The early-exit view also keeps a present day that has no
                                    // exit time recorded.
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getEarlyexit().shortValue() == 1||(attendancerecord.getAttstatus().shortValue() == Constants.PRESENT&&attendancerecord.getExittime()==null))
                                        brecadded = true;
                                } else if(viewtype.equals(LanguageLabels.getLabel("OVERTIME_VIEW"))) 
                                {
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getOvertimehours(systemParams)>0)
                                        brecadded = true;
                                } else if(viewtype.equals(LanguageLabels.getLabel("PENALTY_VIEW"))) 
                                {
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    brecadded = true;
                                } else if(viewtype.equals(LanguageLabels.getLabel("LATE_AUTH_VIEW"))) 
                                {
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getLateentry().shortValue() == 2)
                                        brecadded = true;
                                    
                                } else if(viewtype.equals(LanguageLabels.getLabel("EARLY_AUTH_VIEW"))) 
                                {
                                    
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getEarlyexit().shortValue() == 2)
                                        brecadded = true;
                                } 
                                else if(viewtype.equals(LanguageLabels.getLabel("LEAVE_VIEW"))) 
                                {
                                    
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getAttstatus().shortValue() == Constants.PAID_LEAVE || attendancerecord.getAttstatus().shortValue() == Constants.UNPAID_LEAVE)
                                        brecadded = true;
                                }else if(viewtype.equals(LanguageLabels.getLabel("MANUAL_ENTRY_VIEW"))) 
                                {
                                   
                                    for(Attendancerecord attendancerecord:attendancerecordlist)
                                    if(attendancerecord.getManualentry().shortValue() == 1)
                                        brecadded = true;
                                }
                                else
                                {
                                    brecadded = true;
                                }
                            }
                            // On a kept day, each paid or unpaid leave record gets the short name
                            // of its leave type, looked up by leave type id. When no type is found
                            // it gets "L".
                            if(brecadded)
                            {
                                for(Attendancerecord attendancerecord:attendancerecordlist)
                                {
                                    if((attendancerecord.getAttstatus().shortValue() == Constants.PAID_LEAVE || attendancerecord.getAttstatus().shortValue() == Constants.UNPAID_LEAVE))
                                    {
                                        Leavetype leavetype = leaveTypeService.findById(Integer.valueOf(attendancerecord.getLeavetypeid().shortValue()));
                                        if(leavetype != null)
                                            attendancerecord.setLeavetypestr(leavetype.getShortname());
                                        else
                                            attendancerecord.setLeavetypestr("L");
                                    }
                                }
                                // Stores the day's list on the row under the 1-based index i.
                                // getCurrentAllocation(i) later returns the same list for that
                                // day's cell.
                                empattendancereport.setNewAllocation(i,attendancerecordlist,systemParams);
                                bempadded = true;
                            }
                        }
                        if(bempadded)
                        {
                            attendanceRecords.add(empattendancereport);
                        }
                    }
                    System.out.println("HERE 1");
                    // HSSF writes the binary .xls format, which is why the named copy below
                    // carries that extension.
                    HSSFWorkbook workbook = new HSSFWorkbook();
                    HSSFSheet sheet = workbook.createSheet();

                    // Style for day cells: 7-point Calibri with wrapping, so the newline-separated
                    // times show as stacked lines inside one cell.
                    Font smallfont = workbook.createFont();
                    smallfont.setFontHeightInPoints((short)7);
                    smallfont.setFontName("Calibri"); //set font type
                    CellStyle cs = workbook.createCellStyle();
                    cs.setWrapText(true);
                    cs.setFont(smallfont);


                    org.apache.poi.ss.usermodel.CreationHelper createHelper = workbook.getCreationHelper();
                    
                    
                    // Row 0 holds the title, row 1 the headers, and employee rows start at row 2.
                    // Column 0 is the running number and column 1 the name.
                    HSSFRow row = sheet.createRow(0);
                    CellStyle style = workbook.createCellStyle();
                    HSSFCell cell =  row.createCell(0);
                    cell.setCellValue(LanguageLabels.getLabel("ATTENDANCE_REGISTER")+" - "+comboLocation.getValue().getName());

                    row = sheet.createRow(1);
                    cell =  row.createCell(0);
                    cell.setCellValue("Sr");
                    cell =  row.createCell(1);
                    cell.setCellValue("Employee Details");

                    // j is the next free column. Outside summary view the days take columns 2 to
                    // dayCount+1, so the totals start at dayCount+2, which is column 33 for 31
                    // days. In summary view the totals start at column 2.
                    int j = 2;
                    if(!comboViewType.getValue().equals(LanguageLabels.getLabel("SUMMARY_VIEW"))) 
                    {
                        for(int i = 1;i<=dayCount;i++)
                        {
                            cell =  row.createCell((i+1));
                            cell.setCellValue(AppUtils.formatDate(fromDate.add(i-1),"dd"));
                        }
                        j = dayCount+2;
                    }
                    System.out.println("HERE 2");
                    // The spreadsheet always carries all 16 totals columns in this order, whatever
                    // the view, and each data row writes its values in the same order.
                    cell =  row.createCell(j++);
                    cell.setCellValue("P");
                    cell =  row.createCell(j++);
                    cell.setCellValue("A");
                    cell =  row.createCell(j++);
                    cell.setCellValue("WO");
                    cell =  row.createCell(j++);
                    cell.setCellValue("H");
                    cell =  row.createCell(j++);
                    cell.setCellValue("PO");
                    cell =  row.createCell(j++);
                    cell.setCellValue("PL");
                    cell =  row.createCell(j++);
                    cell.setCellValue("UL");

                    cell =  row.createCell(j++);
                    cell.setCellValue("PN");
                    cell =  row.createCell(j++);
                    cell.setCellValue("PAY");
                    cell =  row.createCell(j++);
                    cell.setCellValue("HRS");
                    cell =  row.createCell(j++);
                    cell.setCellValue("OT");
                    cell =  row.createCell(j++);
                    cell.setCellValue("LC");
                    cell =  row.createCell(j++);
                    cell.setCellValue("EG");

                    cell =  row.createCell(j++);
                    cell.setCellValue("ME");

                    cell =  row.createCell(j++);
                    cell.setCellValue("LA");

                    cell =  row.createCell(j++);
                    cell.setCellValue("EA");


                    System.out.println("HERE 3");

                    int currow = 2;
                    for(EmployeeAttendancerecord attrec:attendanceRecords)
                    {
                        row = sheet.createRow(currow);
                        cell =  row.createCell(0);
                        // The number is read before currow is increased, so the first employee, on
                        // row 2, gets number 1.
                        cell.setCellValue(currow - 1);
                        currow++;
                        cell =  row.createCell(1);
                        cell.setCellValue(attrec.getEmployeename());
                        System.out.println("HERE 3.2 "+attrec.getEmployeename());
                        j = 2;
                        if(!comboViewType.getValue().equals(LanguageLabels.getLabel("SUMMARY_VIEW"))) 
                        {
                            // A day cell joins the day's records. A present record gives entry,
                            // exit and work span lines, plus the penalty or overtime in brackets
                            // in those views. Any other status gives its code, with the penalty
                            // added in penalty view.
                            for(int i = 1;i<=dayCount;i++)
                            {
                                cell =  row.createCell((i+1));
                                List<Attendancerecord> attreclist = attrec.getCurrentAllocation(i);
                                StringBuffer cellData = new StringBuffer();
                                if(attreclist != null)
                                {
                                    for(Attendancerecord rec:attreclist)
                                    {
                                        System.out.println("Record date: ");
                                        if(rec != null)
                                        {
                                            if(rec.getAttstatus().shortValue() == Constants.PRESENT)
                                            {
                                                String times = "";
                                                if(viewtype.equals(LanguageLabels.getLabel("PENALTY_VIEW")))
                                                {
                                                    times = rec.getEntrytimeHHmm()+"\n"+rec.getExittimeHHmm()+"\n"+rec.getWorkspanstr()+"\n("+rec.getPenalty()+")\n";
                                                }else if(viewtype.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
                                                {
                                                    times = rec.getEntrytimeHHmm()+"\n"+rec.getExittimeHHmm()+"\n"+rec.getWorkspanstr()+"\n("+rec.getOvertimehours(systemParams)+")\n";
                                                }else
                                                {
                                                    times = rec.getEntrytimeHHmm()+"\n"+rec.getExittimeHHmm()+"\n"+rec.getWorkspanstr()+"\n";
                                                }

                                                cellData.append(times);
                                                cell.setCellStyle(cs);
                                            } else
                                            {
                                                if(viewtype.equals(LanguageLabels.getLabel("PENALTY_VIEW")))
                                                {
                                                    String penalty = rec.getStatusCode()+"\n"+"("+rec.getPenalty()+")\n";
                                                    cellData.append(penalty);
                                                } else
                                                    cellData.append(rec.getStatusCode());

                                                cell.setCellStyle(cs);
                                            }
                                        }
                                    }
                                    cell.setCellValue(cellData.toString());
                                    // Moves j past the day columns, so the totals that follow
                                    // start at dayCount+2, matching the header.
                                    j = dayCount+2;
                                }

                            }
                        }
                        System.out.println("HERE 3.3");
                        // Each value comes from the row's totals getter; adding or moving a column
                        // here means changing the header row above in step.
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getPresent());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getAbsent());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getWeeklyoff());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getHoliday());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getWorkedonoff());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getPaidleave());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getUnpaidleave());

                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getPenalty());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getPayabledays());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getHoursworked());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getOthours());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getLate());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getEarly());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getManualentry());

                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getLateauth());
                        cell =  row.createCell(j++);
                        cell.setCellValue(attrec.getEarlyauth());
                    }


                    // The file goes under exports in the working directory, in a folder named by
                    // today's date as yyyyMMdd, with a file name from the current time as HHmmss.
                    // mkdirs creates missing folders.
                    String backuppath = System.getProperty("user.dir")+"/exports/"+AppUtils.formatDate(new Date(),"yyyyMMdd")+"/"+AppUtils.formatDate(new Date(),"HHmmss");
                    FileOutputStream fout = null;
                    File exportedFile = null;

                    try {
                        exportedFile = new File(backuppath);
                        exportedFile.getParentFile().mkdirs();
                        exportedFile.createNewFile();
                        fout = new FileOutputStream(exportedFile);
                        
                        
                        // The workbook is written to the file without an extension and closed;
                        // only the named copy is opened.
                        workbook.write(fout);
                        fout.close();
                        workbook.close();
                        fout = null;
                        workbook = null;

                        System.out.println("Now opening the file!");
                        // copy to a named .xls file and open that one
                        String copypath = System.getProperty("user.dir")+"/exports/"+AppUtils.formatDate(new Date(),"yyyyMMdd")+"/AttendanceRegister_"+AppUtils.formatDate(new Date(),"HHmmss")+".xls";
                        // The copy's name reads the clock again to get its HHmmss part.
                        File copyFile = new File(copypath);
                        FileOutputStream copyout = new FileOutputStream(copypath);

                        Files.copy(exportedFile.toPath(), copyout);
                        copyout.flush();
                        copyout.close();
                        System.out.println("HERE 3123");
                        // Desktop.open passes the .xls to the platform's default program. It
                        // throws when the desktop isn't supported or no program is linked, and the
                        // catch below only prints that.
                        Desktop.getDesktop().open(copyFile);
                        
                        
                    } 
                    catch (Exception ex) 
                    {
                        // A failure in writing, copying or opening is only printed; the task still
                        // posts its message, so the button is enabled again.
                        System.out.println("error in export "+ex.toString());
                    }
                    finally 
                    {
                        try
                        {
                            workbook.close();
                        } catch(Exception ex)
                        {
                            
                        }
                    }




                    System.out.println("HERE 5");
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                // The change of message is the completion signal. Any text works, because each new
                // Task starts with an empty message.
                updateMessage("ret");
                return true;
          
            }
        };
        
        
        
        
        // Runs on the FX thread when the task posts its message, enabling the export button again
        // and hiding the busy image.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() 
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
            {
               
                btnExport.setDisable(false);
                imgProcessing.setVisible(false);
                
                
            }
        });
        
        new Thread(searchWorker).start();
      
    
    
    }
    
    
    
    
    /**
     * Fills attendanceTable with the page at currentPageIndex: it looks the page up in pageMap,
     * takes that slice of attendanceRecords, and adds the number, name, day and totals columns for
     * the current view. It expects a new TableView with no columns, which is how both the search
     * listener and the page listener call it. If the page is missing, the table stays empty.
     */
    private void buildPageTable()
    {
        attendanceTable.getItems().clear();
        // pageMap keys are 1-based strings, so page index 0 reads the key "1".
        String curpagenumber = ""+ (currentPageIndex+1);
        Reportpagination rpn = (Reportpagination)pageMap.get(curpagenumber);
        if(rpn == null)
              return;
        System.out.println("start index "+rpn.getStartindex());
        // The slice runs from startindex for numrows employees. For example, a first page of 8
        // single-row employees covers indexes 0 to 7.
        attendanceTable.setItems(FXCollections.observableArrayList(attendanceRecords.subList(rpn.getStartindex(), rpn.getStartindex()+ rpn.getNumrows())));
        
        attendanceTable.getSelectionModel().setCellSelectionEnabled( false );
        
        attendanceTable.setEditable(true);
        // Whole rows are selected, several at a time.
        attendanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Position inside its parent; the table is later placed in a VBox inside the scroll pane.
        attendanceTable.setLayoutX(10);
        attendanceTable.setLayoutY(133);
        
        
        TableColumn<EmployeeAttendancerecord, String> colname = new TableColumn<>();
        colname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        colname.setStyle("-fx-font-size: 9px;");
        addColumnHeader(colname);
        
        colname.setMaxWidth(110);
        colname.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("employeename"));
        
        TableColumn<EmployeeAttendancerecord, String> sr = new TableColumn<>();
        sr.setText("S");
        addColumnHeader(sr);
        sr.setMaxWidth(20);
        sr.setStyle("-fx-font-size: 9px;");
        // Numbers rows within the page, like the printed table, under the header S.
        sr.setCellValueFactory(cellData -> {
            return new ReadOnlyObjectWrapper(attendanceTable.getItems().indexOf(cellData.getValue()) + 1 ).asString();
        });
        
        attendanceTable.getColumns().addAll(sr,colname);
        renderedRows = 0;
        
        // Day columns as in print, but each one is capped at columnWidth, so together the days
        // fill the screen width less 200 pixels.
        for(int i = 1;i<=dayCount;i++)
        {
            TableColumn<EmployeeAttendancerecord, List<Attendancerecord>> col1 = new TableColumn<>();
            col1.setText(AppUtils.formatDayLabel(fromDate.add(i-1)));
            addColumnHeader(col1);
            int j = i;
            col1.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue().getCurrentAllocation(j)));
            // The same kind of cell as the printed one: one or two stacked records per day, with
            // entry, exit, span and the view's extra line. It is reused across rows and reset on
            // each render.
            col1.setCellFactory(column -> {
                return new TableCell<EmployeeAttendancerecord, List<Attendancerecord>>() {
                private VBox cellBox;
                private Label overtimeLabel,penaltyLabel,entryLabel,exitLabel,spanLabel,overtimeLabel2,penaltyLabel2,entryLabel2,exitLabel2,spanLabel2;
                private String viewType = comboViewType.getValue().toString();

                private final Label createLabel()
                {
                    Label label = new Label();
                    VBox.setVgrow(label, Priority.ALWAYS);
                    label.setMaxWidth(Double.MAX_VALUE);
                    label.setStyle("-fx-font-size: 9px;");
                    label.setAlignment(Pos.CENTER);
                    return label;
                }
                
                { 
                    cellBox = new VBox(0.0);
                    entryLabel = createLabel();
                    exitLabel = createLabel();
                    spanLabel = createLabel();
                    
                    entryLabel2 = createLabel();
                    exitLabel2 = createLabel();
                    spanLabel2 = createLabel();
                    if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW")))
                    {
                        penaltyLabel = createLabel();
                        penaltyLabel2 = createLabel();
                        cellBox.getChildren().addAll(entryLabel,exitLabel,spanLabel,penaltyLabel);
                    } else if(viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
                    {
                        overtimeLabel = createLabel();
                        overtimeLabel2 = createLabel();
                        cellBox.getChildren().addAll(entryLabel,exitLabel,spanLabel,overtimeLabel);
                    } else
                    {
                        cellBox.getChildren().addAll(entryLabel,exitLabel,spanLabel);
                    }
                    
                    this.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                }


                @Override
                public void updateItem(List<Attendancerecord> item, boolean empty) {
                    super.updateItem(item, empty);
                    renderCell(item, empty);
                }

              public void renderCell(List<Attendancerecord> attendancerecord, boolean empty) 
                {
                    if (attendancerecord == null) {
                        this.setGraphic(null);
                    } else 
                    {
                        // These cells are reused while scrolling, so this removal is what stops a
                        // previous employee's second punch from showing in this row.
                        cellBox.getChildren().removeAll(entryLabel2,exitLabel2,spanLabel2,penaltyLabel2,overtimeLabel2);
                        for(Label label:new Label[]{entryLabel,exitLabel,spanLabel,penaltyLabel,overtimeLabel,entryLabel2,exitLabel2,spanLabel2,penaltyLabel2,overtimeLabel2})
                        {
                            if(label != null)
                            {
                                label.setText("");
                                label.setTextFill(Color.BLACK);
                            }
                        }
                        int irec = 0;
                        for(Attendancerecord attrec:attendancerecord)
                        {
                            irec++;
                            renderedRows++;
                            String backcolor = attrec.getBackgroundColour();
                            this.setStyle("-fx-padding: 0.5px;-fx-border-width: 0.2px;-fx-border-color: black;");

                            if(attrec.getAttstatus().shortValue() == Constants.PRESENT)
                            {
                                if(irec == 1)
                                {
                                    entryLabel.setText(attrec.getEntrytimeHHmm());
                                    if(attrec.getLateentry().shortValue() == 1)
                                        entryLabel.setTextFill(Color.RED);
                                    exitLabel.setText(attrec.getExittimeHHmm());
                                    if(attrec.getEarlyexit().shortValue() == 1)
                                        exitLabel.setTextFill(Color.RED);
                                    spanLabel.setText(""+attrec.getWorkspan());
                                } else
                                {
                                    entryLabel2.setText(attrec.getEntrytimeHHmm());
                                    if(attrec.getLateentry().shortValue() == 1)
                                        entryLabel2.setTextFill(Color.RED);
                                    exitLabel2.setText(attrec.getExittimeHHmm());
                                    if(attrec.getEarlyexit().shortValue() == 1)
                                        exitLabel2.setTextFill(Color.RED);
                                    spanLabel2.setText(""+attrec.getWorkspan());
                                    cellBox.getChildren().addAll(entryLabel2,exitLabel2,spanLabel2);
                                }
                            } else 
                            {
                                if(irec == 1)
                                    exitLabel.setText(attrec.getStatusCode());
                                else 
                                {
                                    exitLabel2.setText(attrec.getStatusCode());
                                    cellBox.getChildren().add(exitLabel2);
                                }
                                
                            }
                            if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW")))
                            {
                                if(irec == 1)
                                {
                                    penaltyLabel.setText("("+attrec.getPenalty()+")");
                                    if(attrec.getPenalty()>0)
                                        penaltyLabel.setTextFill(Color.RED);
                                } else
                                {
                                    penaltyLabel2.setText("("+attrec.getPenalty()+")");
                                    if(attrec.getPenalty()>0)
                                    {
                                        penaltyLabel2.setTextFill(Color.RED);
                                        cellBox.getChildren().add(penaltyLabel2);
                                    }
                                }
                            }
                            if(viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
                            {
                                if(irec == 1)
                                {
                                    overtimeLabel.setText("("+attrec.getOvertimehours(systemParams)+")");
                                } else
                                {
                                    overtimeLabel2.setText("("+attrec.getOvertimehours(systemParams)+")");
                                    cellBox.getChildren().add(overtimeLabel2);
                                }
                            }
                        
                            
                        }
                        this.setGraphic(cellBox);
                    }
                    
                }
            };
            });
            String strVal = "shifton"+i;
            // Caps each day column at columnWidth, so the day columns together fit the width
            // computed in handleSearchAction.
            col1.setMaxWidth(columnWidth);
            col1.setStyle("-fx-font-size: 9px;-fx-border-width: 0.2px;-fx-border-color: black;");
            
            // As in print, summary view keeps only the totals columns.
            if(!comboViewType.getValue().equals(LanguageLabels.getLabel("SUMMARY_VIEW"))) 
                attendanceTable.getColumns().add(col1);
        }
        TableColumn<EmployeeAttendancerecord, String> present = new TableColumn<>();
        present.setText("P");present.setMaxWidth(30);
        present.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        present.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("present"));
        TableColumn<EmployeeAttendancerecord, String> absent = new TableColumn<>();
        absent.setText("A");absent.setMaxWidth(30);
        absent.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        absent.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("absent"));
        TableColumn<EmployeeAttendancerecord, String> wo = new TableColumn<>();
        wo.setText("WO");wo.setMaxWidth(30);
        wo.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        wo.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("weeklyoff"));
        TableColumn<EmployeeAttendancerecord, String> holiday = new TableColumn<>();
        holiday.setText("H");holiday.setMaxWidth(30);
        holiday.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        holiday.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("holiday"));
        TableColumn<EmployeeAttendancerecord, String> workedonoff = new TableColumn<>();
        workedonoff.setText("PO");workedonoff.setMaxWidth(30);
        workedonoff.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        workedonoff.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("workedonoff"));
        TableColumn<EmployeeAttendancerecord, String> paidleave = new TableColumn<>();
        paidleave.setText("PL");paidleave.setMaxWidth(30);
        paidleave.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        paidleave.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("paidleave"));
        
        TableColumn<EmployeeAttendancerecord, String> unpaidleave = new TableColumn<>();
        unpaidleave.setText("UL");unpaidleave.setMaxWidth(30);
        unpaidleave.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        unpaidleave.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("unpaidleave"));
        
        
        
        TableColumn<EmployeeAttendancerecord, String> payabledays = new TableColumn<>();
        payabledays.setText("PAY");payabledays.setMaxWidth(30);
        payabledays.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        payabledays.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("payabledays"));
        TableColumn<EmployeeAttendancerecord, String> late = new TableColumn<>();
        late.setText("LC");late.setMaxWidth(30);
        late.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        late.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("late"));
        TableColumn<EmployeeAttendancerecord, String> early = new TableColumn<>();
        early.setText("EG");early.setMaxWidth(30);
        early.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        early.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("early"));
        
        TableColumn<EmployeeAttendancerecord, String> me = new TableColumn<>();
        me.setText("ME");me.setMaxWidth(30);
        me.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        me.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("manualentry"));
        
        TableColumn<EmployeeAttendancerecord, String> hoursworked = new TableColumn<>();
        hoursworked.setText("HRS");hoursworked.setMaxWidth(35);
        hoursworked.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        hoursworked.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("hoursworked"));
        
        TableColumn<EmployeeAttendancerecord, String> ot = new TableColumn<>();
        ot.setText("OT");ot.setMaxWidth(30);
        ot.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        ot.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("othours"));
        
        TableColumn<EmployeeAttendancerecord, String> pn = new TableColumn<>();
        pn.setText("PN");pn.setMaxWidth(30);
        pn.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        pn.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("penalty"));
       
        TableColumn<EmployeeAttendancerecord, String> lateauth = new TableColumn<>();
        lateauth.setText("LA");lateauth.setMaxWidth(30);
        lateauth.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        lateauth.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("lateauth"));
        
        TableColumn<EmployeeAttendancerecord, String> earlyauth = new TableColumn<>();
        earlyauth.setText("EA");earlyauth.setMaxWidth(30);
        earlyauth.setStyle("-fx-font-size: 9px;-fx-alignment: CENTER-RIGHT;-fx-border-width: 0.2px;-fx-border-color: black;");
        earlyauth.setCellValueFactory(new PropertyValueFactory<EmployeeAttendancerecord, String>("earlyauth"));
        // Unlike print, the last else branch covers both the summary and the entry/exit views,
        // giving them all 16 totals.
        String viewType = comboViewType.getValue().toString();
        if(viewType.equals(LanguageLabels.getLabel("LATE_ENTRIES_VIEW"))) 
        {
           attendanceTable.getColumns().addAll(late);
        } else if(viewType.equals(LanguageLabels.getLabel("EARLY_EXIT_VIEW"))) 
        {
           attendanceTable.getColumns().addAll(early);
        } else if(viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
        {
            attendanceTable.getColumns().addAll(ot);
        } else if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW"))) 
        {    
            attendanceTable.getColumns().addAll(pn);
        } else if(viewType.equals(LanguageLabels.getLabel("MANUAL_ENTRY_VIEW"))) 
        {
            attendanceTable.getColumns().addAll(me);
        } else if(viewType.equals(LanguageLabels.getLabel("LEAVE_VIEW"))) 
        {
            attendanceTable.getColumns().addAll(paidleave,unpaidleave);
        } else if(viewType.equals(LanguageLabels.getLabel("LATE_AUTH_VIEW"))) 
        {
            attendanceTable.getColumns().addAll(lateauth);
        } else if(viewType.equals(LanguageLabels.getLabel("EARLY_AUTH_VIEW"))) 
        {
            attendanceTable.getColumns().addAll(earlyauth);
        } else if(viewType.equals(LanguageLabels.getLabel("ABSENT"))) 
        {
            attendanceTable.getColumns().addAll(present,absent);
        } else
        {
            attendanceTable.getColumns().addAll(present,absent,wo,holiday,workedonoff,paidleave,unpaidleave,pn,payabledays,hoursworked,ot,late,early,me,lateauth,earlyauth);
        } 
        // Width budget: every day column plus 640 pixels for number, name and totals. With
        // columnWidth about 55.5 and 31 days, that is about 2360 pixels.
        double tablewidth = (columnWidth*dayCount)+640;
                
        attendanceTable.setPrefWidth(tablewidth);
        // Height per counted record: 55 pixels in penalty and overtime views, 19 in summary and 45
        // otherwise, plus a header allowance.
        if(viewType.equals(LanguageLabels.getLabel("PENALTY_VIEW"))||viewType.equals(LanguageLabels.getLabel("OVERTIME_VIEW")))
            attendanceTable.setMinHeight(45+(renderedRows*55));
        else
        {
            if(viewType.equals(LanguageLabels.getLabel("SUMMARY_VIEW")))
                attendanceTable.setMinHeight(40+(renderedRows*19));
            else 
                attendanceTable.setMinHeight(45+(renderedRows*45));
        }

        // A null sort policy makes TableView skip sorting, so clicking a header cannot reorder the
        // page away from the order the pages were cut in.
        attendanceTable.setSortPolicy(null);
        

        attendanceTable.setVisible(true);
        
    }
    
    
    
    
    /**
     * Starts a search: adds a new scroll pane sized to the screen, checks the dates, sets
     * columnWidth, and runs a Task that builds attendanceRecords and pageMap. When the task posts
     * its message, the listener shows the first page with a Pagination control below the table and
     * rebuilds the table on each page change. The search button stays disabled until then.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) 
    {
        System.out.println("Search button clicked!");
        System.out.println("initialized the data");
        
        // The previous table is dropped and a new one created. The new table is later placed
        // inside the new scroll pane, not directly in the pane.
        attendancereportpane.getChildren().remove(attendanceTable);
        attendanceTable = new TableView<EmployeeAttendancerecord>();
        
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        
        scrollContainer = new ScrollPane();
        // The scroll pane is sized to the primary screen's visible area, less 50 pixels in width
        // and 250 in height, and anchored 10 pixels from the left and 150 from the top.
        scrollContainer.setPrefWidth(primaryScreenBounds.getMaxX()-50);
        AnchorPane.setLeftAnchor(scrollContainer, 10.0);
        scrollContainer.setPrefHeight(primaryScreenBounds.getMaxY()-250);
        
        AnchorPane.setTopAnchor(scrollContainer, 150.0);
        attendancereportpane.getChildren().add(scrollContainer);
        
        fromDate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        toDate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        // The same three checks as export. Each shows a localized error and returns before the
        // worker starts.
        if(toDate.before(fromDate))
        {
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        }
        if(toDate.after(new Date()))
        {
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));
            return;
        }
        dayCount = toDate.getDaysBetween(fromDate)+1;
        if(dayCount>31)
        {
            AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
            return;
        }
        // The screen width less 200 is shared equally among the day columns, so fewer days give
        // wider columns. For example, 7 days on a 1920-pixel screen give about 245 pixels each.
        columnWidth = ((primaryScreenBounds.getMaxX()-200)/dayCount);
        
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        Task searchWorker = new Task() {
            @Override
            protected Boolean call() 
            {
                try
                {
                    // The field is replaced here on the worker thread. The listener reads it only
                    // after the task posts its message.
                    attendanceRecords = FXCollections.observableArrayList();                    
                    String empname = "%%";
                    List<Employee> employeelist = employeeService.searchActiveEmployees(comboLocation.getValue().getId(), comboDepartment.getValue().getId(),empname);
                    String viewtype = comboViewType.getValue().toString();
                    // Penalty and overtime cells hold four lines, so fewer rows fit than the 8 of
                    // the three-line views. Summary rows carry no day cells, so a page takes 19.
                    if(viewtype.equals(LanguageLabels.getLabel("SUMMARY_VIEW"))) 
                    {
                        rowsPerPage = 19;
                    } else if(viewtype.equals(LanguageLabels.getLabel("PENALTY_VIEW")) || viewtype.equals(LanguageLabels.getLabel("OVERTIME_VIEW"))) 
                    {
                        rowsPerPage = 7;
                    } else
                    {
                        rowsPerPage = 8;
                    }
                    // A new map on each search, so pages from an earlier search don't remain.
                    pageMap = new HashMap<String, Object>();
                    
                    // curpage is the page being filled, rowsincurpage the rows used on it and
                    // empincurpage the employees on it. curempcount counts employees examined so
                    // far, whether kept or skipped.
                    int curpage = 1;
                    int rowsincurpage = 0;
                    int empincurpage = 0;
                    int curempcount = 0;
                    List<Attendancerecord> attrecList = attendanceService.findByDateRange(fromDate.rolldown(Calendar.DATE),toDate);
                    // first record per date and employee; a second one for the same key goes to secattrecmap
                    HashMap<String, Attendancerecord> attrecmap = new HashMap<String, Attendancerecord>();
                    HashMap<String, Attendancerecord> secattrecmap = new HashMap<String, Attendancerecord>();
                    for(Attendancerecord rec: attrecList)
                    {
                        String key = rec.getAttdatestrLongFromat()+"_"+rec.getEmpid();
                        if(attrecmap.get(key) != null)
                        {
                            secattrecmap.put(key, rec);
                        } else
                        {
                            attrecmap.put(key, rec);
                        }
                    }
                    
                    for(Employee emp : employeelist)
                    {
                        boolean bempadded = false;
                        // Set when any day has two records, which makes this employee take two
                        // rows on the page.
                        boolean doublerowemp = false;
                        curempcount++;
                        EmployeeAttendancerecord empattendancereport = new EmployeeAttendancerecord();
                        empattendancereport.setEmployeecode(emp.getCode());
                        empattendancereport.setEmployeeid(emp.getId());
                        empattendancereport.setEmployeename(emp.getName());
                        
                        for(int i=1;i<=dayCount;i++)
                        {
                            boolean brecadded = false;
                            List<Attendancerecord> attendancerecordlist = new ArrayList<Attendancerecord>();
                            String key = fromDate.add(i-1).getDateComponentAsString()+"_"+emp.getId();
                            Attendancerecord primaryrec = attrecmap.get(key);
                            Attendancerecord secondaryrec = secattrecmap.get(key);
                            if(primaryrec != null)
                                attendancerecordlist.add(primaryrec);
                            if(secondaryrec != null)
                                attendancerecordlist.add(secondaryrec);
                            
                            if(attendancerecordlist.size()>1)
                                doublerowemp = true;
                            // Here the filter runs per record, and brecadded stays true once any
                            // record of the day matches. From then on, each leave record in the
                            // list gets its leave-type short name, or "L" when no type is found.
                            for(Attendancerecord attendancerecord:attendancerecordlist)
                            {
                                if(attendancerecord != null)
                                {
                                    if(viewtype.equals(LanguageLabels.getLabel("LATE_ENTRIES_VIEW"))) 
                                    {
                                        if(attendancerecord.getLateentry().shortValue() == 1)
                                            brecadded = true;
                                    } else if(viewtype.equals(LanguageLabels.getLabel("EARLY_EXIT_VIEW"))) 
                                    {
                                        // As in export, the early-exit view also keeps a present
                                        // day with no exit time.
                                        if(attendancerecord.getEarlyexit().shortValue() == 1 || (attendancerecord.getAttstatus().shortValue() == Constants.PRESENT&&attendancerecord.getExittime()==null))
                                            brecadded = true;
                                    } else if(viewtype.equals(LanguageLabels.getLabel("OVERTIME_VIEW"))) 
                                    {
                                        if(attendancerecord.getOvertimehours(systemParams)>0)
                                            brecadded = true;
                                    } else if(viewtype.equals(LanguageLabels.getLabel("PENALTY_VIEW"))) 
                                    {
                                        // The penalty view keeps every record, whatever its
                                        // penalty.
                                        brecadded = true;
                                    } else if(viewtype.equals(LanguageLabels.getLabel("LATE_AUTH_VIEW"))) 
                                    {
                                                                                
                                        if(attendancerecord.getLateentry().shortValue() == 2)
                                            brecadded = true;
                                    } else if(viewtype.equals(LanguageLabels.getLabel("EARLY_AUTH_VIEW"))) 
                                    {
                                        if(attendancerecord.getEarlyexit().shortValue() == 2)
                                            brecadded = true;
                                    } 
                                    else if(viewtype.equals(LanguageLabels.getLabel("LEAVE_VIEW"))) 
                                    {
                                        if(attendancerecord.getAttstatus().shortValue() == Constants.PAID_LEAVE||attendancerecord.getAttstatus().shortValue() == Constants.UNPAID_LEAVE)
                                            brecadded = true;
                                    }else if(viewtype.equals(LanguageLabels.getLabel("ABSENT"))) 
                                    {
                                        if(attendancerecord.getAttstatus().shortValue() == Constants.ABSENT||attendancerecord.isSinglePunch())
                                            brecadded = true;
                                    }else if(viewtype.equals(LanguageLabels.getLabel("MANUAL_ENTRY_VIEW"))) 
                                    {
                                        if(attendancerecord.getManualentry().shortValue() == 1)
                                            brecadded = true;
                                    }
                                    else
                                    {
                                        brecadded = true;
                                    }
                                }
                                if(brecadded)
                                {
                                    if((attendancerecord.getAttstatus().shortValue() == Constants.PAID_LEAVE || attendancerecord.getAttstatus().shortValue() == Constants.UNPAID_LEAVE))
                                    {
                                        Leavetype leavetype = leaveTypeService.findById(Integer.valueOf(attendancerecord.getLeavetypeid().shortValue()));
                                        if(leavetype != null)
                                            attendancerecord.setLeavetypestr(leavetype.getShortname());
                                        else
                                            attendancerecord.setLeavetypestr("L");
                                    }
                                }
                            }
                            // Days that pass are stored on the row. An employee with no passing
                            // day is skipped and takes no space on any page.
                            if(brecadded)
                            {
                                
                                empattendancereport.setNewAllocation(i,attendancerecordlist,systemParams);
                                bempadded = true;
                            }
                        }
                        if(bempadded)
                        {
                            boolean pageendreached = false;
                            attendanceRecords.add(empattendancereport);
                            empincurpage++;
                            // an employee with two records on some day takes two rows of the page
                            if(doublerowemp)
                            {
                                totalRows += 2;
                                System.out.println("!@#!@# rowsincurpage "+rowsincurpage+" total rows  "+rowsPerPage);
                                // A two-row employee who would overflow the page closes it without
                                // them. For example, with 8 rows per page and 7 used, the page
                                // gets empincurpage-1 employees starting at size-empincurpage, and
                                // this employee opens the next page with 2 rows used.
                                if(rowsincurpage+2 > rowsPerPage)
                                {
                                    Reportpagination pgn = new Reportpagination();
                                    pgn.setNumrows(empincurpage-1);
                                    pgn.setStartindex(attendanceRecords.size()-empincurpage);
                                    pgn.setRecordscurpage(rowsincurpage);
                                    pageMap.put(""+curpage, pgn);
                                    curpage++;
                                    empincurpage = 1;
                                    rowsincurpage = 2;
                                } else if(rowsincurpage+2 == rowsPerPage)
                                {
                                    Reportpagination pgn = new Reportpagination();
                                    pgn.setNumrows(empincurpage);
                                    pgn.setStartindex(attendanceRecords.size()-empincurpage);
                                    pgn.setRecordscurpage(rowsPerPage);
                                    pageMap.put(""+curpage, pgn);
                                    curpage++;
                                    empincurpage = 0;
                                    rowsincurpage = 0;
                                } else 
                                {
                                    rowsincurpage += 2;
                                }
                            } else
                            {
                                // Single-row employee: the page closes once its rows reach
                                // rowsPerPage. With 8 per page, the eighth such employee closes
                                // page 1, which covers indexes 0 to 7.
                                totalRows++;
                                rowsincurpage++;
                                if(rowsincurpage >= rowsPerPage)
                                {
                                    Reportpagination pgn = new Reportpagination();
                                    pgn.setNumrows(empincurpage);
                                    pgn.setStartindex(attendanceRecords.size()-empincurpage);
                                    pgn.setRecordscurpage(rowsPerPage);
                                    pageMap.put(""+curpage, pgn);
                                    curpage++;
                                    empincurpage = 0;
                                    rowsincurpage = 0;
                                    
                                } 
                            }
                        }
                        // After the last employee in the list, a partly filled page is saved with
                        // the rows it used. The check runs for kept and skipped employees alike,
                        // so a skipped last employee still saves the page.
                        if((curempcount >= employeelist.size())&&empincurpage > 0)
                        {
                            Reportpagination pgn = new Reportpagination();
                            pgn.setNumrows(empincurpage);
                            pgn.setStartindex(attendanceRecords.size()-empincurpage);
                            pgn.setRecordscurpage(rowsincurpage);
                            pageMap.put(""+curpage, pgn);
                        }
                        
                        
                        
                    }
                
                } catch(Exception ex)
                {
                    // Errors are only printed, and the task still posts its message, so the
                    // listener shows whatever pages were built before the failure.
                    ex.printStackTrace();
                    System.out.println("Exceptin "+ex.toString());
                }
                updateMessage("done");
                return true;
          
            }
        };
        
        
        
        
        // Runs on the FX thread once the task posts its message. It builds page one and puts a
        // Pagination control below it.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() 
        {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
            {
                try
                {        
                    
                    // The page count is pageMap.size(), which relies on the keys running 1 to n
                    // with no gaps, as the task writes them.
                    Pagination pgn = new Pagination();
                    pgn.setPageCount(pageMap.size());
                    lbllegend.setVisible(true);
                    lbllegend1.setVisible(true);
                    // Each search starts on the first page; buildPageTable reads currentPageIndex.
                    currentPageIndex = 0;
                    buildPageTable();
                    
                    
                    VBox vbox = new VBox();
                    vbox.getChildren().add(attendanceTable);
                    HBox box = new HBox();
                    box.setLayoutX(300);
                    box.getChildren().add(pgn);
                    vbox.getChildren().add(box);
                   
                    scrollContainer.setContent(vbox);

                    // On each page change, a new table is built for that page and wrapped with the
                    // same Pagination. Adding pgn to the new HBox moves it out of the old one,
                    // since a JavaFX node has only one parent.
                    pgn.currentPageIndexProperty().addListener(new ChangeListener<Number>() 
                    {
                        @Override
                        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) 
                        {
                            currentPageIndex = newValue.intValue();
                            attendanceTable.getItems().clear();
                            
                            attendanceTable = new TableView<EmployeeAttendancerecord>();
                            buildPageTable();
                            
                            VBox vbox = new VBox();
                            vbox.getChildren().add(attendanceTable);
                            HBox box = new HBox();
                            box.setLayoutX(300);
                            box.getChildren().add(pgn);
                            vbox.getChildren().add(box);
                            // The box is kept at least 100 pixels taller than the table, so the
                            // pager below stays reachable in the scroll pane.
                            vbox.setMinHeight((attendanceTable.getMinHeight()+100));
                            scrollContainer.setContent(vbox);

                        }
                    });
                    
                    
                    // The controls are enabled again only after the first page is built, or in the
                    // catch below.
                    btnSearch.setDisable(false);
                    imgProcessing.setVisible(false);
                } catch(Exception ex)
                {
                    ex.printStackTrace();
                    btnSearch.setDisable(false);
                    imgProcessing.setVisible(false);
                }
                
            }
        });
        
        new Thread(searchWorker).start();
      
    
    }
    
    
    
    
    
    /**
     * Creates the data facades, loads system parameters, sets both date pickers to today, centres
     * the search pane, and fills the location, department and view-type combos, selecting the
     * first entry of each. It also sets the localized texts of labels and buttons. Every handler
     * expects the combos to have a value, which selecting the first entry provides unless a list
     * is empty.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        locationService = new LocationFacade();
        departmentService = new DepartmentDao();
        employeeService = new EmployeeFacade();
        shiftService = new ShiftFacade();
        attendanceService = new AttendanceRecordFacade();
        leaveTypeService = new LeaveTypeFacade();
        // The Systemparams row with id 1 is loaded once. Every overtime calculation and every
        // setNewAllocation call uses it.
        systemParams = new SystemParamsFacade().findById(1);
        try
        {
            // A failure while setting the default dates is ignored, and the pickers keep whatever
            // the layout gave them.
            dtFromDate.setValue(new com.sats.JDate().toLocalDate());
            dtToDate.setValue(new com.sats.JDate().toLocalDate());
        } catch(Exception ex)
        {
            
        }
        // Both pickers use AppUtils.DATE_CONVERTER to display and parse dates.
        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(dtFromDate,dtToDate);
        
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        
        // Centres the search pane: on a 1920-pixel screen, an 800-pixel pane gets a left anchor of
        // 560.
        double left = (width-paneWidth)/2;
        
        AnchorPane.setLeftAnchor(searchPane, left);        
        // The title label starts 100 pixels left of the screen's centre.
        lblattendancereport.setLayoutX(primaryScreenBounds.getMaxX()/2-100);
        

        List<model.Location> locationlist = locationService.findAll();
        List<Department> departmentlist = departmentService.findAll();
        // A Department with id 0, labelled with the localized ALL text, is put first and selected
        // by default. Its id 0 is what the employee search receives when it is chosen.
        departmentlist.add(0,new Department(0,LanguageLabels.getLabel("ALL")));

        comboLocation.setItems(FXCollections.observableArrayList(locationlist));
        comboLocation.getSelectionModel().selectFirst();
        comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
        comboDepartment.getSelectionModel().selectFirst();
        // This order only sets the order of the combo and its default, the entry/exit view. All
        // logic compares against these same label texts.
        comboViewType.setItems(FXCollections.observableArrayList(
                LanguageLabels.getLabel("ENTRY_EXIT_VIEW"),LanguageLabels.getLabel("SUMMARY_VIEW"),
                LanguageLabels.getLabel("LATE_ENTRIES_VIEW"),LanguageLabels.getLabel("EARLY_EXIT_VIEW"),
                LanguageLabels.getLabel("OVERTIME_VIEW"),LanguageLabels.getLabel("PENALTY_VIEW"),
                LanguageLabels.getLabel("MANUAL_ENTRY_VIEW"),LanguageLabels.getLabel("LEAVE_VIEW"),
                LanguageLabels.getLabel("LATE_AUTH_VIEW"),LanguageLabels.getLabel("EARLY_AUTH_VIEW"),LanguageLabels.getLabel("ABSENT")
                        
                        ));
        comboViewType.getSelectionModel().selectFirst();
        
        
        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lblloc.setText(LanguageLabels.getLabel("LOC"));
        lbldept.setText(LanguageLabels.getLabel("DEPT"));
        
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        btnExport.setText(LanguageLabels.getLabel("EXPORT"));
        lbllegend.setText(LanguageLabels.getLabel("LEGEND_REPORT"));
        lbllegend1.setText(LanguageLabels.getLabel("LEGEND1_REPORT"));
        
        lblattendancereport.setText(LanguageLabels.getLabel("ATTENDANCE_REGISTER"));
        
        
        
        // When AppUtils.arabicLayout is set, the controls are passed to AppUtils.shiftLeft in
        // groups, with amounts of 20, 20, 10 and 25.
        if(AppUtils.arabicLayout)
        {
            AppUtils.shiftLeft(20,dtFromDate,dtToDate,lblfromdate,lbltodate,lblloc);
            AppUtils.shiftLeft(20,btnSearch);
            AppUtils.shiftLeft(10,comboViewType,comboLocation,comboDepartment);
            AppUtils.shiftLeft(25,btnExport,btnPrint);
        }
        
    
        
    }    

    /**
     * Only logs the click.
     */
    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
        
    }
    
    
}
