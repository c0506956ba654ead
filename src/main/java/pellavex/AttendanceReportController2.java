/*
 * Drives an attendance-detail report screen that lists, prints and exports attendance records for
 * a date range, location, department, name filter and view type. Search and export each check the
 * range, then run a background Task that loads records, swipes, shifts, leave types, excuses and
 * manual entries into maps keyed by date text plus employee id, and walks every matched employee
 * day by day. Search keeps the decorated, filtered, numbered rows in attendanceRecords, and the
 * Task's message change triggers the paged table build on the FX thread. Printing slices that same
 * list, so it needs a prior search; export writes its own unfiltered list to a file.
 */
package pellavex;

import com.sats.JDate;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.scene.transform.Scale;
import javafx.stage.Screen;

import app.attendance.AttendanceRecordFacade;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.ExcuseEntryFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import app.attendance.LocationFacade;
import app.attendance.ManualAttendanceFacade;
import app.attendance.ShiftFacade;
import app.attendance.SwipeFacade;
import app.attendance.SystemParamsFacade;
import app.attendance.TerminalFacade;

import model.Attendancerecord;
import model.Attendancesummary;
import model.Constants;
import model.Department;
import model.Employee;
import model.Excuseentry;
import model.Leavetype;
import model.Location;
import model.Manualattendance;
import model.PrinterConfiguration;
import model.Shift;
import model.Shiftallocation;
import model.Swipe;
import model.Systemparams;
import model.Terminal;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.controlsfx.control.textfield.TextFields;

public class AttendanceReportController2 implements Initializable
{
    /**
     * The table shown on screen. handleSearchAction and the page listener replace it with a new
     * TableView before each populateTable call, because populateTable appends its columns rather
     * than replacing them.
     */
    private TableView<Attendancerecord> reportTable;
    /**
     * Created in initialize and anchored into attendancereportpane. After each search its content
     * becomes a VBox holding reportTable, the optional summary label and the Pagination control.
     * Its preferred height also decides reportTable's height.
     */
    private ScrollPane reportScroll;
    
    /**
     * Full result of the last search, in employee-then-day order, with recordnum set from 1. The
     * search worker replaces it at the start of each run, and populateTable and handlePrintAction
     * read slices of it. It stays null until a search has run.
     */
    private ObservableList<Attendancerecord> attendanceRecords; 
    
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport;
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
    
    /**
     * Raw ComboBox whose items are localized label strings set in initialize. isRecordFiltered
     * compares its value with LanguageLabels.getLabel results, so the items and the comparisons
     * must use the same keys.
     */
    @FXML
    private ComboBox comboViewType;
    
    @FXML
    private CheckBox chkwrongshift;
    @FXML
    private DatePicker dtFromDate;
    @FXML
    private DatePicker dtToDate;
    @FXML
    private Label lbllegend;
    @FXML
    private Label lbllegend1;
    @FXML
    private Label lblviewtype;
    @FXML
    private ImageView imgProcessing;
    
    /**
     * Loaded once in initialize as record id 1. It supplies the parameters for the overtime,
     * late-by and early-by values, and the export worker writes the chosen export format back into
     * it.
     */
    private Systemparams systemParams;
    private SystemParamsFacade systemParamsFacade;
    private ExcuseEntryFacade excuseFacade;
    
    
    /**
     * True when the last search matched exactly one employee. In that case the worker fills
     * summary, and both the screen and the last printed page show its text.
     */
    boolean singleEmployeeMode = false;
    /**
     * Per-employee totals. A new one is created for each employee only in single-employee mode,
     * and each included record feeds it one incrementValues call.
     */
    Attendancesummary summary;
    
    /**
     * Zero-based page that populateTable shows. It is set to 0 after each search and to the
     * Pagination index when the page changes.
     */
    int currentPage = 0;
    
    @FXML
    private Pane searchPane;
    @FXML
    private Button btnSearch;
    @FXML
    private Button btnPrint;
    @FXML
    private ComboBox<String> comboFormat;
    @FXML
    private Button btnExport;
    
     /**
      * Replaces a column's plain header with a wrapping, centered 10px Label inside a StackPane,
      * so long localized headings break onto several lines within narrow columns.
      */
     private void setHeaderLabel(TableColumn col)
    {
        Label label = new Label(col.getText());
        label.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;"); 
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);
        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        // The stack's width is bound to the column width less 5, and the label follows the stack,
        // so the heading rewraps whenever the column is resized.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);
    }
    
    /**
     * Sets the same padding and 10px font style on every column passed in; the cells of each
     * column take on that style.
     */
    private void applyColumnStyle(TableColumn  ... cols)
    {
        for(TableColumn col:cols)
            col.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
    }
    
    @FXML
    private ComboBox<Location> comboLocation;
    @FXML
    private ComboBox<Department> comboDepartment;
    @FXML
    private TextField txtEmpName;
    
    
    private int pageRowsLarge = 35;
    private int pageRowsSmall = 20;
    
    private EmployeeFacade employeeFacade;
    
    private AttendanceRecordFacade attendanceFacade;
    
    ObservableList<String> viewTypeItems = FXCollections.observableArrayList();
    
    private ShiftFacade shiftFacade;
    private LocationFacade locationFacade;
    private DepartmentDao departmentFacade;
    private List<Shiftallocation> shiftAllocations;
    
    private void selectEmployee(Employee employee)
    {
    
    }
    
    
    
    
    /**
     * Prints attendanceRecords page by page through the printer and layout picked in
     * AppUtils.showPrintDialog. Each page gets its own TableView with freshly built columns and a
     * title holding the selected location's name. In single-employee mode the last page also
     * carries the summary text. It reads attendanceRecords and summary, so a search must have
     * completed first.
     */
    @FXML
    private void handlePrintAction()
    {
        
        PrinterConfiguration printerConfig = AppUtils.showPrintDialog("Landscape");
        
        // Rows per printed page: 36 by default, and 18 when the chosen layout is landscape.
        int irowsperpage = 36;
        if(printerConfig.getPagelayout().getPageOrientation().equals(PageOrientation.LANDSCAPE))
            irowsperpage = 18; 
        
        // size/irowsperpage is integer division, so Math.floor has nothing left to round, and the
        // remainder check below adds one page for a partial last page. For example, 40 records in
        // landscape give 40/18 = 2 with remainder 4, so 3 pages. With no records pagecount is 0
        // and nothing is printed.
        int pagecount = (int) Math.floor(attendanceRecords.size()/irowsperpage);
            
        if(attendanceRecords.size()%irowsperpage!=0)
            pagecount++; 
   
        
        // Each page gets a fresh TableView and its own columns, since every page is printed as a
        // separate node.
        for(int i=0;i<pagecount;i++)
        {
            TableView<Attendancerecord> printtable = new TableView<Attendancerecord>();
            
        
            // Start of page i in attendanceRecords. The page ends irowsperpage rows later or at
            // the end of the list; with 40 records and 18 rows, page 2 starts at 36 and takes rows
            // 36 to 39.
            int icurrindex = i*irowsperpage;
            if(attendanceRecords.size()>(icurrindex+irowsperpage))
                printtable.setItems(FXCollections.observableArrayList(attendanceRecords.subList(icurrindex, icurrindex+irowsperpage)));
            else 
                printtable.setItems(FXCollections.observableArrayList(attendanceRecords.subList(icurrindex, attendanceRecords.size())));

             // The printed columns match the on-screen set in populateTable except for the status
             // image column. Some maximum widths differ: employee details is 140 here and 120 on
             // screen, and late-by and early-by are 30 here and 45 on screen.
             TableColumn<Attendancerecord,String> sr = new TableColumn();
            sr.setText(LanguageLabels.getLabel("SR"));
            setHeaderLabel(sr);
            sr.setMaxWidth(30);
            // PropertyValueFactory finds a getter named after the string (getRecordnum here) by
            // reflection, so renaming a getter in Attendancerecord leaves the column blank without
            // a compile error.
            sr.setCellValueFactory(new PropertyValueFactory("recordnum")); 

            TableColumn<Attendancerecord,String> colname = new TableColumn();
            colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
            setHeaderLabel(colname);
            colname.setMaxWidth(140);
            colname.setCellValueFactory(new PropertyValueFactory("employeedetails"));  

            TableColumn<Attendancerecord,String> attdate = new TableColumn();
            attdate.setText(LanguageLabels.getLabel("ATTENDANCE_DATE"));
            setHeaderLabel(attdate);
            attdate.setMaxWidth(60);
            attdate.setCellValueFactory(new PropertyValueFactory("attdatestr"));  

            TableColumn<Attendancerecord,String> weekday = new TableColumn();
            weekday.setText(LanguageLabels.getLabel("DAY"));
            setHeaderLabel(weekday);
            weekday.setMaxWidth(30);
            weekday.setCellValueFactory(new PropertyValueFactory("weekdaystr"));  

            TableColumn<Attendancerecord,String> statusstr = new TableColumn();
            statusstr.setText(LanguageLabels.getLabel("STATUS"));
            setHeaderLabel(statusstr);
            statusstr.setMaxWidth(30);
            statusstr.setCellValueFactory(new PropertyValueFactory("statusCode"));  

            TableColumn<Attendancerecord,String> shift = new TableColumn();
            shift.setText(LanguageLabels.getLabel("SHIFT"));
            setHeaderLabel(shift);
            shift.setMaxWidth(35);
            shift.setCellValueFactory(new PropertyValueFactory("shiftcodestr"));  

            TableColumn<Attendancerecord,Attendancerecord> entrytime = new TableColumn();
            entrytime.setText(LanguageLabels.getLabel("ENTRY_TIME"));
            setHeaderLabel(entrytime);
            entrytime.setMaxWidth(65);

            // The cell value is the whole record wrapped in a ReadOnlyObjectWrapper, so the cell
            // factory below can read status, times and flags from the record rather than from a
            // single property.
            entrytime.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()));

            // Entry-time cell. A present record shows getEntrytimeHHmm, in red when lateentry is
            // 1. A manualentry of 1 makes the text bold whatever the status. A null item clears
            // the graphic. The label sits in a VBox and is shown as graphic only.
            entrytime.setCellFactory((TableColumn<Attendancerecord, Attendancerecord> column) -> new TableCell<Attendancerecord, Attendancerecord>()
            {
                private VBox box = new VBox(0);
                private Label timeLabel = createLabel();

                {
                    box.getChildren().addAll(timeLabel);
                    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                }

                private final Label createLabel()
                {
                    Label label = new Label();

                    VBox.setVgrow(label, Priority.ALWAYS);
                    label.setMaxWidth(Double.MAX_VALUE);
                    label.setAlignment(Pos.CENTER);
                    
                    return label;

                }

                // Called from updateItem. The empty flag is passed in but not consulted; only the
                // null check on the record decides whether the cell is blanked.
                public void updateCell(Attendancerecord attendancerecord, boolean empty)
                {
                    if (attendancerecord != null)
                    {
                        if (attendancerecord.getAttstatus() == Constants.PRESENT)
                        {
                            timeLabel.setText(attendancerecord.getEntrytimeHHmm());
                            if (attendancerecord.getLateentry() == 1)
                                timeLabel.setTextFill(Color.RED);
                        }
                        
                        if(attendancerecord.getManualentry() == 1)
                            timeLabel.setStyle("-fx-font-weight:BOLD;");

                        setGraphic(box);
                    }
                    else
                    {
                        setGraphic(null);
                    }
                }

                @Override
                public void updateItem(Attendancerecord t, boolean bln)
                {
                    updateCell(t, bln);
                }

            });

            TableColumn<Attendancerecord,String> lateby = new TableColumn();
            lateby.setText(LanguageLabels.getLabel("LATE_BY"));
            setHeaderLabel(lateby);
            lateby.setMaxWidth(30);
            lateby.setCellValueFactory(new PropertyValueFactory("lateby"));  


            TableColumn<Attendancerecord,Attendancerecord> exittime = new TableColumn();
             exittime.setText(LanguageLabels.getLabel("EXIT_TIME"));
            setHeaderLabel(exittime);
            exittime.setMaxWidth(65);

            exittime.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()));

            // Exit-time cell. Only present records show getExittimeHHmm, in red when earlyexit is
            // non-null and 1, and bold when manualentry is 1. Unlike the entry cell, the bold rule
            // here sits inside the present check.
            exittime.setCellFactory((TableColumn<Attendancerecord, Attendancerecord> column) -> new TableCell<Attendancerecord, Attendancerecord>()
            {
                private VBox box = new VBox(0);
                private Label timeLabel = createLabel();

                {
                    box.getChildren().addAll(timeLabel);
                    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                }

                private final Label createLabel()
                {
                    Label label = new Label();

                    VBox.setVgrow(label, Priority.ALWAYS);
                    label.setMaxWidth(Double.MAX_VALUE);
                    label.setAlignment(Pos.CENTER);

                
                    return label;

                }

                public void updateCell(Attendancerecord attendancerecord, boolean empty)
                {
                    if (attendancerecord != null )
                    {
                        if(attendancerecord.getAttstatus() == Constants.PRESENT)
                        {
                            timeLabel.setText(attendancerecord.getExittimeHHmm());
                            // getEarlyexit can return null, so it is checked first. Comparing a
                            // null Integer with 1 would unbox it and throw NullPointerException.
                            if(attendancerecord.getEarlyexit()!=null && attendancerecord.getEarlyexit()==1)
                                timeLabel.setTextFill(Color.RED);
                            if(attendancerecord.getManualentry() == 1)
                                timeLabel.setStyle("-fx-font-weight:BOLD;");
                            
                        }
                        setGraphic(box);
                    }
                    else
                    {
                        setGraphic(null);
                    }
                }

                @Override
                public void updateItem(Attendancerecord t, boolean bln)
                {
                    updateCell(t, bln);
                }
            });

            TableColumn<Attendancerecord,String> earlyby = new TableColumn();
            earlyby.setText(LanguageLabels.getLabel("EARLY_BY"));
            setHeaderLabel(earlyby);
            earlyby.setMaxWidth(30);
            earlyby.setCellValueFactory(new PropertyValueFactory("earlyby"));  

            TableColumn<Attendancerecord,String> hrsworked = new TableColumn();
            hrsworked.setText(LanguageLabels.getLabel("HRS_WORKED"));
            setHeaderLabel(hrsworked);
            hrsworked.setMaxWidth(40);
            hrsworked.setCellValueFactory(new PropertyValueFactory("workspanstr"));  

            TableColumn<Attendancerecord,String> othours = new TableColumn();
            othours.setText(LanguageLabels.getLabel("OT_HOURS"));
            setHeaderLabel(othours);
            othours.setMaxWidth(30);
            othours.setCellValueFactory(new PropertyValueFactory("otcomputed"));  

            TableColumn<Attendancerecord,String> penalty = new TableColumn();
            penalty.setText(LanguageLabels.getLabel("PENALTY"));
            setHeaderLabel(penalty);
            penalty.setMaxWidth(45);
            penalty.setCellValueFactory(new PropertyValueFactory("penalty"));  


            TableColumn<Attendancerecord,String> shifthrs = new TableColumn();
            shifthrs.setText(LanguageLabels.getLabel("SHIFT_HRS"));
            setHeaderLabel(shifthrs);
            shifthrs.setMaxWidth(30);
            shifthrs.setCellValueFactory(new PropertyValueFactory("shifthrsstr"));  

            TableColumn<Attendancerecord,String> remarks = new TableColumn();
            remarks.setText(LanguageLabels.getLabel("REMARKS"));
            setHeaderLabel(remarks);
            remarks.setMaxWidth(150);
            remarks.setCellValueFactory(new PropertyValueFactory("remarksstr"));  

            TableColumn<Attendancerecord,String> swipes = new TableColumn();
            swipes.setText(LanguageLabels.getLabel("ATTENDANCE_LOGS"));
            setHeaderLabel(swipes);
            swipes.setPrefWidth(160);
            swipes.setCellValueFactory(new PropertyValueFactory("swipesstr"));  
            
            // The swipes column is left out of this call and gets an 8px font instead, so its
            // comma-joined log strings, the longest text in a row, take less room.
            applyColumnStyle(sr,colname,attdate,weekday,statusstr,shift,shifthrs,entrytime,
                    exittime,hrsworked,remarks,othours,penalty,lateby,earlyby);
            swipes.setStyle("-fx-padding: 2px;-fx-font-size: 8px;-fx-font-weight:normal;");

            // The order in addAll decides the printed column order; it differs from the order
            // passed to applyColumnStyle, which only sets styles.
            printtable.getColumns().addAll(sr,colname,attdate,weekday,statusstr,shift,shifthrs,entrytime,
                     exittime,lateby,earlyby,hrsworked,othours,penalty,remarks,swipes);

            printtable.setPrefWidth(1010);
            printtable.setMinWidth(500);

            // Each row is fixed at 20 px, and the table height is 45 px plus the rows; for
            // example, 18 rows give 45 + 360 = 405. Min and max heights are equal, so the table is
            // exactly that tall, and that height is passed to printNode.
            printtable.setFixedCellSize(20);
            printtable.setMinHeight(45 + (printtable.getItems().size() * printtable.getFixedCellSize()));
            printtable.setMaxHeight(printtable.getMinHeight());
            
            VBox printbox = new VBox();
            // The title reads the location selected now, which can differ from the one used for
            // the search if the combo was changed since.
            String reportTitle = LanguageLabels.getLabel("ATTENDANCE_DETAILS_REPORT") +" - " + comboLocation.getValue().getName();
            // Only the last page carries the summary, and only in single-employee mode, where the
            // search has set summary.
            if(singleEmployeeMode && i==pagecount-1)
                printbox.getChildren().addAll(new Label(reportTitle),printtable,new Label(summary.getSummaryString()));
             else
                printbox.getChildren().addAll(new Label(reportTitle),printtable);
            
         // Each page is sent separately with a nominal width of 1000 and the table's computed
         // height; AppUtils.printNode decides how these are scaled.
         AppUtils.printNode("attendancedetailreport", printerConfig.getPagelayout(),
                 printerConfig.getPrinter(), printbox, 1000,(int) printtable.getMinHeight());

        }
        
        
    }
    
    
    /**
     * Fills reportTable with page currentPage of attendanceRecords at 16 rows per page, and builds
     * its 17 columns, including a status image column that the printed version lacks. Columns are
     * appended, so this method expects a new, empty TableView, which both callers create just
     * before calling it.
     */
    private void populateTable()
    {
        
        reportTable.getItems().clear();
        int irowsperpage = 16;
        // Page 2 at 16 rows starts at index 32 and shows rows 32 to 47, or fewer if the list ends
        // sooner. The strict > sends an exactly full last page to the else branch, which gives the
        // same slice.
        int icurrindex = currentPage*irowsperpage;
        
        if(attendanceRecords.size()>(icurrindex+irowsperpage))
            reportTable.setItems(FXCollections.observableArrayList(attendanceRecords.subList(icurrindex, icurrindex+irowsperpage)));
        else 
            reportTable.setItems(FXCollections.observableArrayList(attendanceRecords.subList(icurrindex, attendanceRecords.size())));
     
        // Selection is by whole rows, and several rows can be selected at once.
        reportTable.getSelectionModel().setCellSelectionEnabled(false);
        reportTable.setEditable(true);
        reportTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        reportTable.setLayoutX(100);
        reportTable.setLayoutY(130);
        
        
        
        TableColumn<Attendancerecord,String> sr = new TableColumn();
        sr.setText(LanguageLabels.getLabel("SR"));
        setHeaderLabel(sr);
        sr.setMaxWidth(30);
        sr.setCellValueFactory(new PropertyValueFactory("recordnum")); 
        
        TableColumn<Attendancerecord,String> colname = new TableColumn();
        colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
        setHeaderLabel(colname);
        colname.setMaxWidth(120);
        colname.setCellValueFactory(new PropertyValueFactory("employeedetails"));  
        
         TableColumn<Attendancerecord,String> attdate = new TableColumn();
        attdate.setText(LanguageLabels.getLabel("ATTENDANCE_DATE"));
        setHeaderLabel(attdate);
        attdate.setMaxWidth(60);
        attdate.setCellValueFactory(new PropertyValueFactory("attdatestr"));  
        
         TableColumn<Attendancerecord,String> weekday = new TableColumn();
        weekday.setText(LanguageLabels.getLabel("DAY"));
        setHeaderLabel(weekday);
        weekday.setMaxWidth(30);
        weekday.setCellValueFactory(new PropertyValueFactory("weekdaystr"));  
        
        // The status image column has no header text. Its cells show an icon whose file name comes
        // from getStatusImage, loaded from the icons folder relative to this class's package.
        TableColumn<Attendancerecord, Attendancerecord> statusimage = new TableColumn();
        
        statusimage.setMaxWidth(30);

        statusimage.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()));

        statusimage.setCellFactory((TableColumn<Attendancerecord, Attendancerecord> column) -> new TableCell<Attendancerecord, Attendancerecord>()
        {
            private ImageView imageView = new ImageView();

            {
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            }
            
            public void updateCell(Attendancerecord attendancerecord, boolean empty)
            {
                if (attendancerecord != null)
                {
                    // A new Image is read from the resource stream on every cell update, so paging
                    // and scrolling load the icons again.
                    imageView.setImage(new Image(getClass().getResourceAsStream("icons/" + (attendancerecord.getStatusImage() ))));
                    setGraphic(imageView);
                }
                else
                {
                    setGraphic(null);
                }
            }

            @Override
            public void updateItem(Attendancerecord t, boolean bln)
            {
                updateCell(t, bln);
            }

        });

       
        
         TableColumn<Attendancerecord,String> statusstr = new TableColumn();
        statusstr.setText(LanguageLabels.getLabel("STATUS"));
        setHeaderLabel(statusstr);
        statusstr.setMaxWidth(30);
        statusstr.setCellValueFactory(new PropertyValueFactory("statusCode"));  
        
         TableColumn<Attendancerecord,String> shift = new TableColumn();
        shift.setText(LanguageLabels.getLabel("SHIFT"));
        setHeaderLabel(shift);
        shift.setMaxWidth(35);
        shift.setCellValueFactory(new PropertyValueFactory("shiftcodestr"));  
        
       
         TableColumn<Attendancerecord,Attendancerecord> entrytime = new TableColumn();
         entrytime.setText(LanguageLabels.getLabel("ENTRY_TIME"));
         setHeaderLabel(entrytime);
         entrytime.setMaxWidth(65);
        
        entrytime.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue())  );
        
        // Same entry-time rendering as the printed table: present records show the entry time, in
        // red when lateentry is 1, and manual entries are bold.
        entrytime.setCellFactory((TableColumn<Attendancerecord, Attendancerecord> column) -> new TableCell<Attendancerecord, Attendancerecord>()
        {
            private VBox box = new VBox(0);
            private Label timeLabel = createLabel();
            


            {
                box.getChildren().addAll(timeLabel);
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            }

            private final Label createLabel()
            {
                Label label = new Label();
                
                VBox.setVgrow(label, Priority.ALWAYS);
                label.setMaxWidth(Double.MAX_VALUE);
                label.setAlignment(Pos.CENTER);

                return label;

            }

            public void updateCell(Attendancerecord attendancerecord, boolean empty)
            {
                if (attendancerecord != null)
                {
                    if (attendancerecord.getAttstatus() == Constants.PRESENT)
                    {
                        timeLabel.setText(attendancerecord.getEntrytimeHHmm());
                        if (attendancerecord.getLateentry() == 1)
                            timeLabel.setTextFill(Color.RED);

                    }
                    
                    if(attendancerecord.getManualentry() == 1)
                            timeLabel.setStyle("-fx-font-weight:BOLD;");

                    setGraphic(box);
                }
                else
                {
                    setGraphic(null);
                }
            }

            @Override
            public void updateItem(Attendancerecord t, boolean bln)
            {
                updateCell(t, bln);
            }
            
        });
        
         // On screen, late-by and early-by get 45 px, wider than the 30 px they get when printed.
         TableColumn<Attendancerecord,String> lateby = new TableColumn();
        lateby.setText(LanguageLabels.getLabel("LATE_BY"));
        setHeaderLabel(lateby);
        lateby.setMaxWidth(45);
        lateby.setCellValueFactory(new PropertyValueFactory("lateby"));  
        
        
         TableColumn<Attendancerecord,Attendancerecord> exittime = new TableColumn();
             exittime.setText(LanguageLabels.getLabel("EXIT_TIME"));
            setHeaderLabel(exittime);
            exittime.setMaxWidth(65);

            exittime.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper(cellData.getValue()));

            // Same exit-time rendering as the printed table, with red for an early exit and bold
            // for a manual entry, both only on present records.
            exittime.setCellFactory((TableColumn<Attendancerecord, Attendancerecord> column) -> new TableCell<Attendancerecord, Attendancerecord>()
            {
                private VBox box = new VBox(0);
                private Label timeLabel = createLabel();

                {
                    box.getChildren().addAll(timeLabel);
                    setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                }

                private final Label createLabel()
                {
                    Label label = new Label();

                    VBox.setVgrow(label, Priority.ALWAYS);
                    label.setMaxWidth(Double.MAX_VALUE);
                    label.setAlignment(Pos.CENTER);
                    
                    return label;

                }

                public void updateCell(Attendancerecord attendancerecord, boolean empty)
                {
                    if (attendancerecord != null )
                    {
                        if(attendancerecord.getAttstatus() == Constants.PRESENT)
                        {
                            timeLabel.setText(attendancerecord.getExittimeHHmm());
                            if(attendancerecord.getEarlyexit()!=null && attendancerecord.getEarlyexit()==1)
                                timeLabel.setTextFill(Color.RED);
                            if(attendancerecord.getManualentry()== 1)
                                timeLabel.setStyle("-fx-font-weight:BOLD;");
                        }    
                        setGraphic(box);
                    }
                    else
                    {
                        setGraphic(null);
                    }
                }

                @Override
                public void updateItem(Attendancerecord t, boolean bln)
                {
                    updateCell(t, bln);
                }

            });
        
         TableColumn<Attendancerecord,String> earlyby = new TableColumn();
        earlyby.setText(LanguageLabels.getLabel("EARLY_BY"));
        setHeaderLabel(earlyby);
        earlyby.setMaxWidth(45);
        earlyby.setCellValueFactory(new PropertyValueFactory("earlyby"));  
        
         TableColumn<Attendancerecord,String> hrsworked = new TableColumn();
        hrsworked.setText(LanguageLabels.getLabel("HRS_WORKED"));
        setHeaderLabel(hrsworked);
        hrsworked.setMaxWidth(30);
        hrsworked.setCellValueFactory(new PropertyValueFactory("workspanstr"));  
        
         TableColumn<Attendancerecord,String> othours = new TableColumn();
        othours.setText(LanguageLabels.getLabel("OT_HOURS"));
        setHeaderLabel(othours);
        othours.setMaxWidth(30);
        othours.setCellValueFactory(new PropertyValueFactory("otcomputed"));  
        
         TableColumn<Attendancerecord,String> penalty = new TableColumn();
        penalty.setText(LanguageLabels.getLabel("PENALTY"));
        setHeaderLabel(penalty);
        penalty.setMaxWidth(30);
        penalty.setCellValueFactory(new PropertyValueFactory("penalty"));  
        
         TableColumn<Attendancerecord,String> shifthrs = new TableColumn();
        shifthrs.setText(LanguageLabels.getLabel("SHIFT_HRS"));
        setHeaderLabel(shifthrs);
        shifthrs.setMaxWidth(30);
        shifthrs.setCellValueFactory(new PropertyValueFactory("shifthrsstr"));  
        
         TableColumn<Attendancerecord,String> remarks = new TableColumn();
        remarks.setText(LanguageLabels.getLabel("REMARKS"));
        setHeaderLabel(remarks);
        remarks.setMaxWidth(150);
        remarks.setCellValueFactory(new PropertyValueFactory("remarksstr"));  
        
        TableColumn<Attendancerecord,String> swipes = new TableColumn();
        swipes.setText(LanguageLabels.getLabel("ATTENDANCE_LOGS"));
        setHeaderLabel(swipes);
        swipes.setPrefWidth(160);
        swipes.setCellValueFactory(new PropertyValueFactory("swipesstr"));  
        
        // Here statusimage is styled as well, and swipes again gets the smaller 8px font.
        applyColumnStyle(sr,colname,attdate,weekday,statusimage,statusstr,shift,shifthrs,entrytime,
                exittime,hrsworked,remarks,othours,penalty,lateby,earlyby);
        swipes.setStyle("-fx-padding: 2px;-fx-font-size: 8px;-fx-font-weight:normal;");
        
        reportTable.getColumns().addAll(sr,colname,attdate,weekday,statusimage,statusstr,shift,shifthrs,entrytime,
                exittime,lateby,earlyby,hrsworked,othours,penalty,remarks,swipes);
       
        reportTable.setPrefWidth(1000);
        reportTable.setMinWidth(500);
        // The table is 50 px shorter than the scroll pane, leaving room under it in the same VBox
        // for the summary label and the Pagination control. For example, an 820 px scroll pane
        // gives a 770 px table.
        reportTable.setPrefHeight(this.reportScroll.getPrefHeight()-50);
                
        reportTable.setVisible(true);
        
     
    }

    /**
     * Checks the chosen range, then loads and decorates the report on a background Task. The range
     * is refused when the end comes before the start, when the end is after the current moment, or
     * when it spans more than 31 days. While the task runs, Search is disabled and the processing
     * image is shown; the message listener restores both.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) 
    {
       
        System.out.println("Search button clicked!");
        // The previous table is detached and a new one is created now, so populateTable later
        // fills an empty table.
        attendancereportpane.getChildren().remove(reportTable);
        reportTable = new TableView<>();
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        
        // The picker values go through AppUtils.toDate and are wrapped as JDate, so the range
        // helpers below (before, after, getDaysBetween, rolldown, rollup, add) can be used.
        JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());

         if(jtodate.before(jfromdate))
         {
             AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
             return;  
            
         }
         
        
        

        // An end date after the current moment, taken from new Date(), stops the search with an
        // error.
        if (jtodate.after(new Date()))
        {
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));
            return;
        }

        // Number of days the employee loop visits, from jfromdate.add(0) to
        // jfromdate.add(daysforreport - 1). If getDaysBetween gives 30 for the 1st to the 31st,
        // the count is 31, the largest one accepted.
        final int daysforreport = jtodate.getDaysBetween(jfromdate) + 1;

        
        if (daysforreport > 31)
        {
            AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
            return;
        }
        
        // These stay disabled and visible until the message listener runs after the task has
        // finished.
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        //Main worker task begins here!
        final  Task searchWorker = new Task<Object>()
        {
            
            @Override
            protected Object call()
            {
                
            try
            {
            // A fresh list is assigned before anything is loaded, so the listener sees only this
            // run's records, even when loading stops early with an exception.
            attendanceRecords = FXCollections.observableArrayList();
            SwipeFacade swp = new SwipeFacade();
            ManualAttendanceFacade manualattendanceFacade = new ManualAttendanceFacade();
            TerminalFacade tf = new TerminalFacade();
            // Names picked from autocompletion carry a bracketed code, such as "Name [E12]". The
            // text is cut one character before the "[", which drops the space, giving "Name", and
            // is then wrapped as "%Name%" for the employee search. A "[" at position 0 is not cut,
            // and an empty box gives "%%".
            String empname = txtEmpName.getText();
            if(empname.indexOf("[") >0) 
                empname = empname.substring(0,empname.indexOf("[") - 1);
            empname = "%" + empname + "%";
            
            // The department combo may hold the id 0 entry added in initialize for all
            // departments. Employees are matched by location id, department id and the name
            // pattern.
            List<Employee> employeelist = employeeFacade.searchActiveEmployees(comboLocation.getValue().getId(), comboDepartment.getValue().getId(), empname);
            
            LeaveTypeFacade leavetypeFacade = new LeaveTypeFacade();

            int irecordnum = 1;
            // Records are fetched from the day before the start date through the end date and
            // indexed by date text plus "_" plus employee id. The first record for a key goes into
            // attrecmap and any later one into secattrecmap. So at most two records per
            // employee-day are kept, and a third replaces the second.
            List<Attendancerecord> attrecList = attendanceFacade.findByDateRange(jfromdate.rolldown(Calendar.DATE), jtodate);
            HashMap<String, Attendancerecord> attrecmap = new HashMap<>();
            HashMap<String, Attendancerecord> secattrecmap = new HashMap<>();
            List<Terminal> terminalList = tf.findAll();

            for (Attendancerecord rec : attrecList)
            {
                String key = rec.getAttdatestrLongFromat() + "_" + rec.getEmpid();
                if (attrecmap.get(key) != null)
                    secattrecmap.put(key, rec);
                else
                    attrecmap.put(key, rec);
            }
            // Swipes, fetched from the day before the start to the day after the end, are joined
            // per attendance record id into one string such as "08:01 (E:S1),17:02 (X:S1)". E
            // marks entry and X marks exit, each followed by the terminal's machine serial; swipes
            // flagged beyond shift hours show "(ERR)" instead.
            List<Swipe> swipeList = swp.findByDateRange(jfromdate.rolldown(Calendar.DATE), jtodate.rollup(Calendar.DATE));
            HashMap<String, String> swipeMap = new HashMap<>();
            for (Swipe swipe : swipeList)
            {
                String strkey = "" + swipe.getAttrecordid();
                String retString = swipeMap.get(strkey);
                if (retString == null)
                    retString = "";
                else retString = retString + ",";
                if (swipe.getProcessingstatus() == Constants.SWIPE_BEYOND_SHIFT_HOURS)
                {
                    retString = retString + AppUtils.formatDate(swipe.getSwipedatetime(), "HH:mm") + " (ERR),";
                }
                else
                {
                    // A terminal lookup that throws, as when no terminal is found, is swallowed.
                    // That swipe then adds nothing but the joining comma, which the trim below
                    // removes again.
                    try
                    {
                        if (swipe.getTypeid() == Constants.ENTRY_SWIPE)
                        {
                            retString = retString + AppUtils.formatDate(swipe.getSwipedatetime(), "HH:mm")
                                    + " (E:" + tf.findTerminalById(swipe.getTerminalid(), terminalList).getMachineserial() + "),";
                        }
                        else
                        {
                            retString = retString + AppUtils.formatDate(swipe.getSwipedatetime(), "HH:mm")
                                    + " (X:" + tf.findTerminalById(swipe.getTerminalid(), terminalList).getMachineserial() + "),";
                        }
                    }
                    catch (Exception ex)
                    {
                        //no findable terminal
                    }
                }
                // Each fragment ends in a comma, and dropping the last character removes it.
                // Trace: a first entry swipe gives "08:01 (E:S1)," and is stored as "08:01
                // (E:S1)". A following exit swipe appends "," and "17:02 (X:S1),", and the trim
                // leaves the two joined by a single comma. Strings of four characters or fewer,
                // such as a lone "," after a failed lookup, are stored untrimmed.
                if (retString.length() > 4)
                    retString = retString.substring(0, retString.length() - 1);
                swipeMap.put(strkey, retString);
            }
            
            // Shifts and leave types are loaded once and matched in memory for each record,
            // instead of one query per record.
            List<Shift> allshiftlist = shiftFacade.findAll();
            List<Leavetype> ltlist = leavetypeFacade.findAll();
            // Excuses are keyed by date text plus employee id like the attendance maps, so a
            // lookup only hits when getAttdatestrLong and getAttdatestrLongFromat give the same
            // text for a day. A later excuse for the same key replaces an earlier one.
            List<Excuseentry> excuselist = excuseFacade.searchExcuseEntries(jfromdate, jtodate, 0);
            HashMap<String, Excuseentry> excusemap = new HashMap<>();
            for (Excuseentry ent : excuselist)
            {
                String key = ent.getAttdatestrLong() + "_" + ent.getEmployeeid();
                excusemap.put(key, ent);
            }
            
            HashMap<String,Manualattendance> manualmap = new HashMap<>(); 
            List<Manualattendance> manualentryRecords = manualattendanceFacade.findManualAttendancesBetween(jfromdate, jtodate);
            for(Manualattendance man:manualentryRecords)
            {
                // Manual entries use a "yyyy-MM-dd" date key, so they are found only when the
                // record's getAttdatestrLongFromat yields that same form.
                String key = AppUtils.formatDate(man.getAttdate(),"yyyy-MM-dd") + "_" + man.getEmpid();
                manualmap.put(key, man);
            }
            
            

            // Set before the loop, so this run's records and the listener see the right mode. With
            // zero matched employees it is false and the list stays empty.
            singleEmployeeMode = employeelist.size() == 1;

            for (Employee emp : employeelist)
            {
                if (singleEmployeeMode)
                    summary = new Attendancesummary();
                for (int i = 0; i < daysforreport; i++)
                {
                    List<Attendancerecord> attendancerecordlist = new ArrayList<>();
                    // Key for day i, built from jfromdate.add(i) in the same form as the map keys.
                    // It collects the primary record and then any secondary record for that day.
                    String key = jfromdate.add(i).getDateComponentAsString() + "_" + emp.getId();
                    Attendancerecord primaryrec = attrecmap.get(key);
                    Attendancerecord secondaryrec = secattrecmap.get(key);
                    if (primaryrec != null)
                        attendancerecordlist.add(primaryrec);
                    if (secondaryrec != null)
                        attendancerecordlist.add(secondaryrec);

                    // addPresent is true for a day's first record. It is cleared only in the
                    // single-employee branch, after a record is included. In that mode a second
                    // included record counts as an additional shift for filtering, remarks and the
                    // summary; with several employees it stays true.
                    boolean addPresent = true;

                    if (!attendancerecordlist.isEmpty())
                    {
                        for (Attendancerecord attendancerecord : attendancerecordlist)
                        {
                            // When isRecordFiltered returns true, the record is dropped under the
                            // current view type. Dropped records get no number and no summary
                            // count.
                            if (attendancerecord != null && !isRecordFiltered(attendancerecord,addPresent))
                            {
                                // The key is rebuilt from the record's own date text, and it is
                                // then used to look up manual and excuse entries.
                                key = attendancerecord.getAttdatestrLongFromat() + "_" + emp.getId();
                                attendancerecord.setEmployeedetails(emp.getName() + "[" + emp.getCode() + "]");
                                attendancerecord.setOtcomputed(systemParams);
                                Shift s = shiftFacade.findShiftById(allshiftlist, attendancerecord.getShiftid());
                                if (s != null)
                                    attendancerecord.setShift(s);

                                // Remarks are set in steps that overwrite each other. A
                                // manual-entry remark comes first. Then ADDITIONAL_SHIFT replaces
                                // it on a non-first record, or WRONG_SHIFT replaces it on a first
                                // record whose wrongshiftflag is 1. Excuse text is appended
                                // afterwards. So a manual first record with a wrong-shift flag
                                // shows only the wrong-shift label.
                                if (attendancerecord.getManualentry() == 1)
                                {
                                    Manualattendance details = manualmap.get(key);
                                    if (details != null)
                                        attendancerecord.setRemarksstr("Manual update (" + details.getUpdateremarks() + ")");
                                    else
                                        attendancerecord.setRemarksstr("Manual update ");
                                }
                                
                                if(!addPresent)
                                    attendancerecord.setRemarksstr(LanguageLabels.getLabel("ADDITIONAL_SHIFT"));
                                
                                if(attendancerecord.getWrongshiftflag() ==1 && addPresent)
                                    attendancerecord.setRemarksstr(LanguageLabels.getLabel("WRONG_SHIFT"));
                                
                                // Swipe text is looked up by record id; a record with no swipes
                                // gets null.
                                attendancerecord.setSwipesstr(swipeMap.get("" + attendancerecord.getId()));
                                // Paid and unpaid leave records get the leave type's short name,
                                // or "L" when the type id matches none of the loaded leave types.
                                if (attendancerecord.getAttstatus() == Constants.PAID_LEAVE
                                        || attendancerecord.getAttstatus() == Constants.UNPAID_LEAVE)
                                {
                                    Leavetype leavetype = leavetypeFacade.findLeaveTypeById(ltlist, attendancerecord.getLeavetypeid());
                                    if (leavetype != null)
                                        attendancerecord.setLeavetypestr(leavetype.getShortname());
                                    else
                                        attendancerecord.setLeavetypestr("L");
                                }

                                // A lateentry of 2 appends excuse text. It is the excused minutes
                                // when the excuse entry's lateearly is 1, otherwise a fixed "Late
                                // authorized." note; with no matching excuse nothing is added. The
                                // block below does the same for an earlyexit of 2, using lateearly
                                // 2.
                                if (attendancerecord.getLateentry() == 2)
                                {
                                    Excuseentry excuseEntry = excusemap.get(key);
                                    if (excuseEntry != null)
                                    {
                                        if (excuseEntry.getLateearly() == 1)
                                            attendancerecord.setRemarksstr(attendancerecord.getRemarksstr() + excuseEntry.getExcusemins() + " mins late excused.");
                                        else
                                            attendancerecord.setRemarksstr(attendancerecord.getRemarksstr() + " Late authorized.");
                                    }

                                }
                                if (attendancerecord.getEarlyexit() == 2)
                                {
                                    Excuseentry excuseEntry = excusemap.get(key);
                                    if (excuseEntry != null)
                                    {
                                        if (excuseEntry.getLateearly() == 2)
                                            attendancerecord.setRemarksstr(attendancerecord.getRemarksstr() + excuseEntry.getExcusemins() + " mins early exit excused.");
                                        else
                                            attendancerecord.setRemarksstr(attendancerecord.getRemarksstr() + " early exit authorized.");

                                    }
                                }
                                // Numbers run from 1 across all employees and days and count only
                                // included records, so the last number equals the size of
                                // attendanceRecords.
                                attendancerecord.setRecordnum(irecordnum++);
                                attendanceRecords.add(attendancerecord);

                                if (singleEmployeeMode)
                                {
                                    // incrementValues receives addPresent before it is cleared, so
                                    // the first included record of a day counts as the day's main
                                    // record and any second one as additional.
                                    summary.incrementValues(attendancerecord,addPresent,systemParams);
                                    addPresent = false;
                                }
                                
                               
                            }

                        }
                    }
                }

            }
            }
            catch(Exception ex)
            {
                // An exception stops loading; it is printed and shown in an error dialog on the FX
                // thread. Execution then continues to updateMessage, so whatever was collected
                // before the failure is still displayed.
                ex.printStackTrace();
                Platform.runLater(() -> AppUtils.showError(String.valueOf(ex)));
            }
              // This message change is the signal to build the table, and Task delivers message
              // updates on the FX thread. Each search uses a new Task, so the message changes from
              // empty to "done" and the listener fires.
              this.updateMessage("done");
              
              return true;
            }
        };
        // Runs on the FX thread once the worker posts its message. It computes the page count at
        // 16 rows per page, shows page 0 through populateTable, and sets a new VBox with the
        // table, the optional summary and the Pagination as the scroll pane's content.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> observable,  String oldValue, String newValue) {
                
                Pagination pgn = new Pagination();
                int irowsperpage = 16;
                
                // Same ceiling division as printing: 35 records give 35/16 = 2 with remainder 3,
                // so 3 pages.
                int pagecount = (int) Math.floor(attendanceRecords.size()/irowsperpage);
            
                if(attendanceRecords.size()%irowsperpage!=0)
                    pagecount++;
                System.out.println("Now loading table!");
                pgn.setPageCount(pagecount);
                currentPage = 0;
                populateTable();
                VBox vbox  = new VBox();
                vbox.getChildren().add(reportTable);
                if(singleEmployeeMode)
                {
                    Label  summarylabel = new Label(summary.getSummaryString());
                    summarylabel.setStyle("-fx-font-size:12px;-fx-font-weight:bold;");
                    vbox.getChildren().add(summarylabel);
                }
                vbox.getChildren().add(pgn);
                reportScroll.setContent(vbox);
                // Switching pages builds a fresh TableView for the new page and rebuilds the VBox
                // around it, reusing the same Pagination node. Each search attaches this listener
                // to the new Pagination it creates.
                pgn.currentPageIndexProperty().addListener(new ChangeListener<Number>() {
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                        System.out.println("Pagination Changed from "+oldValue+" , to "+newValue);
                        currentPage = newValue.intValue();
                        reportTable.getItems().clear();
                        reportTable = new TableView<>();
                        populateTable();
                        VBox vbox  = new VBox();
                        vbox.getChildren().add(reportTable);
                        if(singleEmployeeMode)
                        {
                            Label  summarylabel = new Label(summary.getSummaryString());
                            summarylabel.setStyle("-fx-font-size:12px;-fx-font-weight:bold;");
                            vbox.getChildren().add(summarylabel);
                        }
                        vbox.getChildren().add(pgn);
                        reportScroll.setContent(vbox);
                        
                    }
                });
                 // Left offset that centers a 1000 px table on the primary screen, e.g. 460 on a
                 // screen 1920 px wide.
                 double width = primaryScreenBounds.getMaxX();
                double left = (width - 1000) / 2.0;
                AnchorPane.setLeftAnchor(reportTable, left);
                // Search is enabled again only here, after the table has been built.
                btnSearch.setDisable(false);
                imgProcessing.setVisible(false);
            }
        });

        // Each search starts its own new thread to run the task.
        new Thread(searchWorker).start();
         

         //Main worker task ends here!
         
        
        

    }
    
    /**
     * Builds the screen after FXML injection. It creates the facades, loads the system params, and
     * sets both dates to today. It centers the search pane and the report scroll pane on the
     * primary screen and fills the location, department, format and view-type choices. It also
     * sets the localized texts and, for an Arabic layout, moves some controls.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        locationFacade = new LocationFacade();
        departmentFacade = new DepartmentDao();
        employeeFacade = new EmployeeFacade();
        excuseFacade = new ExcuseEntryFacade();
        shiftFacade = new ShiftFacade();
        attendanceFacade = new AttendanceRecordFacade();
        systemParamsFacade = new SystemParamsFacade();
        // Row id 1 is read as the parameter record; export later writes the chosen format back to
        // it.
        systemParams = systemParamsFacade.find(1);
        
        
        // These suggestion strings feed the name box's autocompletion; a picked value carries the
        // bracketed code that the workers strip off.
        List<String> stremplist = employeeFacade.getEmployeeSuggestions();
        
       

        // A failure while setting today's date is ignored, and the pickers then stay without a
        // value.
        try
        {

            this.dtFromDate.setValue((new JDate()).toLocalDate());         
            this.dtToDate.setValue((new JDate()).toLocalDate());
            
        }
        catch (Exception ex)
        {

        }
        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        // bindDatePickers ties the two pickers together; its rules are defined in AppUtils.
        AppUtils.bindDatePickers(dtFromDate,dtToDate);
        
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        double width = primaryScreenBounds.getMaxX();
        
        double paneWidth = searchPane.getPrefWidth();
        // The left offset is half the leftover screen width; for example, a 1920 px screen and a
        // 600 px pane give 660.
        double left = (width - paneWidth) / 2.0;
        
        // The report area is centered as if it were 1000 px wide, though the scroll pane's
        // preferred width is 1024; on a 1920 px screen the offset is 460.
        double scrollpanelft = (width - 1000) / 2.0;
        
        
        AnchorPane.setLeftAnchor(searchPane,left);
       
       reportScroll = new ScrollPane();
       reportScroll.setPrefWidth(1024);
       AnchorPane.setLeftAnchor(reportScroll,scrollpanelft);
       // The scroll pane starts 130 px from the top and is 220 px shorter than the usable screen
       // height, e.g. 820 px when getMaxY is 1040.
       reportScroll.setPrefHeight(primaryScreenBounds.getMaxY() - 220);
       AnchorPane.setTopAnchor(reportScroll, 130.0);
       attendancereportpane.getChildren().add(reportScroll);
       
       // The title is placed 100 px left of the screen's horizontal middle.
       lblattendancereport.setLayoutX((primaryScreenBounds.getMaxX()/2.0)-100.0);

        List<Location> locationlist = locationFacade.findAll();
        List<Department> departmentlist = departmentFacade.findAll();
        // A Department with id 0 is put first and selected, and it stands for all departments in
        // the employee search.
        departmentlist.add(0, new Department(0, LanguageLabels.getLabel("ALL_DEPARTMENTS")));
        
        comboLocation.setItems(FXCollections.observableArrayList(locationlist));
        comboLocation.getSelectionModel().selectFirst();  
        comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
         comboDepartment.getSelectionModel().selectFirst(); 
         TextFields.bindAutoCompletion(txtEmpName, stremplist);
        
         comboFormat.setItems(FXCollections.observableArrayList("CSV","EXCEL","TXT","XML"));
          // Preselects the format last saved by an export, read from the Systemparams field that
          // the export worker writes.
          comboFormat.setValue(systemParams.getDetailexportfiletype());
       
        
        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lblloc.setText(LanguageLabels.getLabel("LOC"));
        lbldept.setText(LanguageLabels.getLabel("DEPT"));
        lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        btnExport.setText(LanguageLabels.getLabel("EXPORT"));
        lblattendancereport.setText(LanguageLabels.getLabel("ATTENDANCE_DETAILS_REPORT"));
        lblviewtype.setText(LanguageLabels.getLabel("VIEW_TYPE"));
        // View types in display order. The first one, ALL, matches none of the checks in
        // isRecordFiltered, so it keeps every record.
        comboViewType.setItems(FXCollections.observableArrayList(LanguageLabels.getLabel("ALL"),LanguageLabels.getLabel("LATE_ENTRIES_VIEW"),
                LanguageLabels.getLabel("EARLY_EXIT_VIEW"),LanguageLabels.getLabel("OVERTIME_VIEW"),
                LanguageLabels.getLabel("PENALTY_VIEW"),LanguageLabels.getLabel("MANUAL_ENTRY_VIEW"),
                LanguageLabels.getLabel("WRONG_SHIFT"),LanguageLabels.getLabel("ADDITIONAL_SHIFT"),
                LanguageLabels.getLabel("ABSENT")));
        
        
        comboViewType.getSelectionModel().selectFirst();
        
        
        // When AppUtils.arabicLayout is set, these controls are moved left by 20 or 25 px through
        // AppUtils.shiftLeft.
        if (AppUtils.arabicLayout)
        {
            AppUtils.shiftLeft(20.0, dtFromDate, dtToDate, lblfromdate, lbltodate, lblloc);
            AppUtils.shiftLeft(20.0, txtEmpName,  btnSearch);
            AppUtils.shiftLeft(25.0,  btnExport, btnPrint,comboFormat);
        }    

    }

    /**
     * Only logs the click to standard output.
     */
    @FXML
    public void handleMouseClick(MouseEvent event) 
    {
        System.out.println("Mouse Clicked!! ");
      
    }
    
    
    /**
     * Writes the records as XML to exports/<yyyyMMdd>/<HHmmss>.xml under the working directory,
     * then opens the file with the desktop's default application. The Sr element counts from 1 in
     * list order, separately from recordnum. Free-text fields go through escapeXml, while dates,
     * times and numbers are written as returned. A second export in the same second uses the same
     * path and overwrites the first. Any exception is only printed.
     */
    private void exportXmlFile(List<Attendancerecord> exportRecords) 
    {
        String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(),"yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss") + ".xml";
        try 
        {

            File exportedFile = new File(backuppath);
            // mkdirs creates the dated export folder if it is missing.
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            
            
            PrintWriter pr = new PrintWriter(exportedFile);
            StringBuffer strline = new StringBuffer();

            pr.println("<AttendanceRecords>");
            int irow = 1;
            for (Attendancerecord rec : exportRecords) 
            {
                strline = new StringBuffer();
                
                pr.println("<Record>");
                pr.println("<Sr>" + irow + "</Sr>");
                irow++;
                pr.println("<EmpDetails>" + escapeXml(rec.getEmployeedetails()) + "</EmpDetails>");
                pr.println("<AttDate>" + rec.getAttdatestr() + "</AttDate>");
                pr.println("<Day>" + rec.getWeekdaystr() + "</Day>");
                pr.println("<Status>" + escapeXml(rec.getStatusStr()) + "</Status>");
                pr.println("<Shift>" + escapeXml(rec.getShiftcodestr()) + "</Shift>");
                pr.println("<ShiftHours>" + rec.getShifthrsstr() + "</ShiftHours>");
                pr.println("<EntryTime>" + rec.getEntrytimeHHmm() + "</EntryTime>");
                pr.println("<ExitTime>" + rec.getExittimeHHmm() + "</ExitTime>");
                // Late-by, early-by and overtime are computed here from systemParams, rather than
                // read from the values the table columns display.
                pr.println("<LateBy>" + rec.getLateby(systemParams) + "</LateBy>");
                pr.println("<EarlyBy>" + rec.getEarlyby(systemParams) + "</EarlyBy>");
                pr.println("<HoursWorked>" + rec.getWorkspanstr() + "</HoursWorked>");
                pr.println("<OTHours>" + rec.getOvertimehours(systemParams) + "</OTHours>");
                pr.println("<Penalty>" + rec.getPenalty() + "</Penalty>");
                pr.println("<Remarks>" + escapeXml(rec.getRemarksstr()) + "</Remarks>");
                pr.println("<AttendanceLogs>" + escapeXml(rec.getSwipesstr()) + "</AttendanceLogs>");
                pr.println("</Record>");

            }
           

            pr.println("</AttendanceRecords>");
            // Closing the writer flushes the file before it is handed to Desktop.open.
            pr.close();
           
            pr = null;
            System.out.println("Now opening the file!");
            Desktop.getDesktop().open(exportedFile);
            
        } 
        catch (Exception ex) 
        {
            System.out.println("error in export " + ex.toString());
        } 
        
    }
    
    // Escapes markup characters so free text cannot break the exported XML
    private static String escapeXml(Object value)
    {
        // "&" is escaped first, so the ampersands of the entities added next are not escaped
        // again: "a<b & c" becomes "a&lt;b &amp; c". String.valueOf turns null into the text
        // "null". Quotes are left unchanged, which element text does not require.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    /**
     * Returns true when the record should be left out under the selected view type. Late entries
     * need a non-zero lateentry, early exits a non-zero earlyexit, overtime a non-zero overtime
     * value, and the penalty and manual views a non-zero penalty or manualentry. ABSENT keeps
     * absent or single-punch records. WRONG_SHIFT keeps flagged records that are first of their
     * day, and ADDITIONAL_SHIFT keeps only records that are not first. Any other view, ALL
     * included, keeps everything.
     */
    public boolean isRecordFiltered(Attendancerecord attendancerecord,boolean firstworkshift)
    {
        // Views are matched by their localized label text, so this method and initialize must use
        // the same LanguageLabels keys.
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("LATE_ENTRIES_VIEW")) && attendancerecord.getLateentry()==0) 
            return true; 
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("ABSENT")) && attendancerecord.getAttstatus()!=Constants.ABSENT && !attendancerecord.isSinglePunch())
            return true;
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("EARLY_EXIT_VIEW")) && attendancerecord.getEarlyexit()==0)
            return true;
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("OVERTIME_VIEW")) && attendancerecord.getOvertimehours(systemParams)==0)
            return true;
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("PENALTY_VIEW")) && attendancerecord.getPenalty() ==0)
            return true;
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("MANUAL_ENTRY_VIEW")) && attendancerecord.getManualentry()==0)
            return true;
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("WRONG_SHIFT")))
        {
            System.out.println("Rec id "+attendancerecord.getId() + " Wrong shift "+attendancerecord.getWrongshiftflag());
            if(attendancerecord.getWrongshiftflag()==0 )
                return true;
            if(!firstworkshift)
                return true;
        }
        if(comboViewType.getValue().equals(LanguageLabels.getLabel("ADDITIONAL_SHIFT")) && firstworkshift)
            return true;

        return false;
        
    }

    /**
     * Prints a node on the default printer on A4 landscape with the hardware minimum margins,
     * scaled so that a 1000 by 600 area fills the printable area. For a printable area of 770 by
     * 540 the scale is 0.77 by 0.9. The Scale transform is added to the node's transforms and
     * stays there after printing.
     */
    public void printNode(Node node)       
    {
        Printer printer = Printer.getDefaultPrinter();
        // Logs the names of all installed printers.
        ObservableSet<Printer>  printerlist  = Printer.getAllPrinters();
        for(Printer prn:printerlist)
            System.out.println("Printer name "+prn.getName());
        PageLayout pageLayout = printer.createPageLayout(Paper.A4, PageOrientation.LANDSCAPE, Printer.MarginType.HARDWARE_MINIMUM);
        
        double scaleX = pageLayout.getPrintableWidth()/ 1000;
        double scaleY = pageLayout.getPrintableHeight() / 600;
        System.out.println("Scale X "+scaleX + " , "+pageLayout.getPrintableWidth()+", "+node.getBoundsInParent().getWidth());
        System.out.println("Scale Y "+scaleY);
        Scale scale = new Scale(scaleX,scaleY);
        node.getTransforms().add(scale);
        
        
        // createPrinterJob returns null when no printer is available, and then nothing is printed.
        // The job is ended only when printPage reports success.
        PrinterJob job = PrinterJob.createPrinterJob();
         if(job != null)
         {
            boolean success = job.printPage(pageLayout,node);
            if(success)
            {
              job.endJob();
            }
         }   
    }
    
    /**
     * Writes the records as delimited text to exports/<yyyyMMdd>/<HHmmss>.<filetype> and opens the
     * file. Only present records are written, one row each, holding the employee code, the record
     * date, the entry date and time, and the exit date and time. Every field, header names
     * included, is followed by the delimiter, so each line ends with one.
     */
    private void exportDelimitedFile(String filetype, List<Attendancerecord> exportRecords) 
    {
        
        
        
        // The system params are read again here instead of using the field, so the TXT delimiter
        // comes from the stored value.
        Systemparams sysparams  = new SystemParamsFacade().find(1);
        String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(),"yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss") + "." + filetype;
        // Comma for CSV; TXT uses the delimiter configured in the system params.
        String strdelimiter = ",";
        
        if(filetype.equalsIgnoreCase("TXT"))
        {
            strdelimiter=sysparams.getDelimiterfortxtfile();
        }
        
        
        
        try 
        {

            File exportedFile = new File(backuppath);
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            
            
            PrintWriter pr = new PrintWriter(exportedFile);
            StringBuffer strline = new StringBuffer();
           
            strline = new StringBuffer();
            strline.append("Emp_id"+strdelimiter);
            strline.append("Record date"+strdelimiter);
            strline.append("Transaction in date"+strdelimiter);
            strline.append("Time in"+strdelimiter);
            strline.append("Tranaction out date"+strdelimiter);
            strline.append("Time out"+strdelimiter);
            pr.println(strline.toString());  
            

            int irow = 1;
            
            for (Attendancerecord rec : exportRecords) 
            {
                
                if(rec.getAttstatus()==Constants.PRESENT)
                {   
                
                    strline = new StringBuffer();
                    irow++;
                    String empdetails = rec.getEmployeedetails();
                    
                    // The code is the text between the first "[" and the first "]" of the employee
                    // details, which the worker sets as name plus "[code]": "Name[E12]" gives
                    // "E12".
                    strline.append(empdetails.substring(empdetails.indexOf("[")+1,empdetails.indexOf("]"))+strdelimiter);
                    strline.append(rec.getAttdatestrddMMyyyy()+strdelimiter);
                    strline.append(rec.getEntryDate()+strdelimiter);
                    strline.append(rec.getEntrytimeOnlyTime()+strdelimiter);
                     strline.append(rec.getExitDate()+strdelimiter);
                    strline.append(rec.getExittimeOnlyTime()+strdelimiter);
                    pr.println(strline);
                    
                }
               

            }
                                    
            pr.close();
            pr = null;
            
            System.out.println("Now opening the file!");
            Desktop.getDesktop().open(exportedFile);
            
        } 
        catch (Exception ex) 
        {
            System.out.println("error in export " + ex.toString());
        } 
        
    }


    
    /**
     * Builds an .xls workbook with Apache POI HSSF. Row 0 holds the report title with the selected
     * location, row 1 the 16 localized headings, and each record fills one row from row 2 on. The
     * workbook is written to exports/<yyyyMMdd>/<HHmmss> with no extension, then copied to
     * AttendanceDetails_<HHmmss>.xls in the same folder, and the copy is opened. Exceptions are
     * only printed.
     */
    public void exportExcelFile(List<Attendancerecord> exportRecords)
    {
            // Create a new Workbook
            HSSFWorkbook workbook = new HSSFWorkbook();

            HSSFSheet sheet = workbook.createSheet();
            
            workbook.getCreationHelper();
           
            
            // Create a Row
            HSSFRow row = sheet.createRow(0);
            
          
            

            // Create cells
            workbook.createCellStyle();
            
           
      
            HSSFCell cell = row.createCell(0);
            cell.setCellValue(LanguageLabels.getLabel("ATTENDANCE_DETAILS_REPORT") + " - " + comboLocation.getValue().getName());
            row = sheet.createRow(1);
            
            
            cell = row.createCell(0);
            cell.setCellValue(LanguageLabels.getLabel("SR"));
            
            cell = row.createCell(1);
            cell.setCellValue(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
            
            cell = row.createCell(2);
            cell.setCellValue(LanguageLabels.getLabel("ATTENDANCE_DATE"));
            
            cell = row.createCell(3);
            cell.setCellValue(LanguageLabels.getLabel("DAY"));
            
            cell = row.createCell(4);
            cell.setCellValue(LanguageLabels.getLabel("STATUS"));
            
            cell = row.createCell(5);
            cell.setCellValue(LanguageLabels.getLabel("SHIFT"));
            
             cell = row.createCell(6);
            cell.setCellValue(LanguageLabels.getLabel("SHIFT_HRS"));

            cell = row.createCell(7);
            cell.setCellValue(LanguageLabels.getLabel("ENTRY_TIME"));
            
            cell = row.createCell(8);
            cell.setCellValue(LanguageLabels.getLabel("EXIT_TIME"));
            
            cell = row.createCell(9);
            cell.setCellValue(LanguageLabels.getLabel("LATE_BY"));
            
            cell = row.createCell(10);
            cell.setCellValue(LanguageLabels.getLabel("EARLY_BY"));
            
            cell = row.createCell(11);
            cell.setCellValue(LanguageLabels.getLabel("HRS_WORKED"));
            
            cell = row.createCell(12);
            cell.setCellValue(LanguageLabels.getLabel("OT_HOURS"));
            
            cell = row.createCell(13);
            cell.setCellValue(LanguageLabels.getLabel("PENALTY"));
            
            cell = row.createCell(14);
            cell.setCellValue(LanguageLabels.getLabel("REMARKS"));
            
            cell = row.createCell(15);
            cell.setCellValue(LanguageLabels.getLabel("ATTENDANCE_LOGS"));
            
            

            int currow = 2;
            for (Attendancerecord attrec : exportRecords) 
            {
                
                row = sheet.createRow(currow);
                
                cell = row.createCell(0);
                    // Sr is the sheet row minus one, so the first data row, row 2, is numbered 1.
                    cell.setCellValue(currow - 1);

                
                
                currow++;            
                cell = row.createCell(1);
                cell.setCellValue(attrec.getEmployeedetails());
                
                cell = row.createCell(2);
                cell.setCellValue(attrec.getAttdatestr());
                
                cell = row.createCell(3);
                cell.setCellValue(attrec.getWeekdaystr());
                
                cell = row.createCell(4);
                cell.setCellValue(attrec.getStatusStr());
                
                
                cell = row.createCell(5);
                cell.setCellValue(attrec.getShiftcodestr());
                
                cell = row.createCell(6);
                cell.setCellValue(attrec.getShifthrsstr());

                cell = row.createCell(7);
                cell.setCellValue(attrec.getEntrytimeHHmm());

                cell = row.createCell(8);
                cell.setCellValue(attrec.getExittimeHHmm());

                cell = row.createCell(9);
                cell.setCellValue(attrec.getLateby(systemParams));

                cell = row.createCell(10);
                cell.setCellValue(attrec.getEarlyby(systemParams));

                cell = row.createCell(11);
                cell.setCellValue(attrec.getWorkspanstr());

                cell = row.createCell(12);
                cell.setCellValue(attrec.getOvertimehours(systemParams));

                cell = row.createCell(13);
                cell.setCellValue(attrec.getPenalty());

                cell = row.createCell(14);
                cell.setCellValue(attrec.getRemarksstr());
                
                cell = row.createCell(15);
                cell.setCellValue(attrec.getSwipesstr());
                
                
                
            
            }
             
            
            // The timestamps in this path and in the copy's name are taken separately, so if a
            // second passes between them the two names differ.
            String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new Date(),"yyyyMMdd") + "/" + AppUtils.formatDate(new Date(), "HHmmss");
            try {
                
            File exportedFile = new File(backuppath);
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            FileOutputStream fout = new FileOutputStream(exportedFile);
            workbook.write(fout);
            fout.close();
            workbook.close();
            fout = null;
            workbook = null;
            System.out.println("Now opening the file!");
            
            String copypath = System.getProperty("user.dir") +  "/exports/" +  AppUtils.formatDate(new Date(),"yyyyMMdd") + "/" + "AttendanceDetails_" + AppUtils.formatDate(new Date(),"HHmmss") + ".xls";
            File copyFile = new File(copypath);
            FileOutputStream copyout = new FileOutputStream(copypath);
            // Files.copy streams the written workbook into the .xls file, and flush and close
            // finish it before Desktop.open.
            Files.copy(exportedFile.toPath(), copyout);
            copyout.flush();
            copyout.close();
            Desktop.getDesktop().open(copyFile);
            
            
            }
            catch(Exception ex)
            {
                System.out.println("error in export "+ex.toString());
            }
            finally
            {
                try
                {
                    workbook.close();
                }
                catch(Exception ex)
                {
                    
                }
            }
            
    }
    /**
     * Checks the range exactly as search does, then gathers records on a background Task and
     * writes them in the format chosen in comboFormat. Unlike search, it applies no view-type
     * filter and adds no wrong-shift, additional-shift or excuse remarks, no numbering and no
     * summary. The records go into a local list, so the on-screen table and attendanceRecords are
     * left unchanged.
     */
    @FXML
    private void handleExportAction(ActionEvent event) 
    {
   
        JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        
         if(jtodate.before(jfromdate))
         {
             AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
             return;  
            
         }
         
        
        

        if (jtodate.after(new Date()))
        {
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));
            return;
        }

        // Same day count and 31-day limit as in search.
        final int daysforreport = jtodate.getDaysBetween(jfromdate) + 1;

        
        if (daysforreport > 31)
        {
            AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
            return;
        }
        
        // Export stays disabled and the processing image stays visible until the task posts its
        // message.
        btnExport.setDisable(true);
        imgProcessing.setVisible(true);
        //Main worker task begins here!
        final  Task searchWorker = new Task<Object>()
        {
            
            @Override
            protected Object call()
            {
                
            
            
            // A local list, so exporting does not replace what the screen or printing uses.
            ObservableList<Attendancerecord> exportRecords = FXCollections.observableArrayList();
            SwipeFacade swp = new SwipeFacade();
            LeaveTypeFacade leavetypeFacade = new LeaveTypeFacade();
            ManualAttendanceFacade manualattendanceFacade = new ManualAttendanceFacade();
            TerminalFacade tf  = new TerminalFacade();
            String empname = txtEmpName.getText();
            if(empname.indexOf("[") >0) 
                empname = empname.substring(0,empname.indexOf("[") - 1);
            empname = "%" + empname + "%";
            
            List<Employee> employeelist = employeeFacade.searchActiveEmployees(comboLocation.getValue().getId(), comboDepartment.getValue().getId(), empname);
            
            // Records and swipes are loaded and indexed as in the search worker, keeping up to two
            // records per employee-day and joining the swipe strings per record id.
            List<Attendancerecord> attrecList = attendanceFacade.findByDateRange(jfromdate.rolldown(Calendar.DATE), jtodate);
            HashMap<String, Attendancerecord> attrecmap = new HashMap<>();
            HashMap<String,Attendancerecord> secattrecmap = new HashMap<>();
            for(Attendancerecord rec:attrecList)
            {   
                String key  = rec.getAttdatestrLongFromat() + "_" + rec.getEmpid();
                if(attrecmap.get(key) !=null)
                    secattrecmap.put(key, rec);
                else
                    attrecmap.put(key, rec);
            }
            
            
            
                        
            List<Swipe> swipeList = swp.findByDateRange(jfromdate.rolldown(Calendar.DATE), jtodate.rollup(Calendar.DATE));
            HashMap<String,String>  swipeMap = new HashMap<>();
            List<Terminal> terminalList = tf.findAll();
               
            for(Swipe swipe:swipeList)
            {
                String strkey = ""+swipe.getAttrecordid();
                String retString = swipeMap.get(strkey);
                if(retString==null)
                    retString = "";
                else retString = retString + ",";
                
                if(swipe.getProcessingstatus() == Constants.SWIPE_BEYOND_SHIFT_HOURS)
                {
                    retString = retString + AppUtils.formatDate(swipe.getSwipedatetime(),"HH:mm") + " (ERR),";
                }
                else
                {
                    try
                    {
                        if(swipe.getTypeid()== Constants.ENTRY_SWIPE)
                            retString = retString + AppUtils.formatDate(swipe.getSwipedatetime(),"HH:mm") + " (E:"+tf.findTerminalById(swipe.getTerminalid(), terminalList).getMachineserial()+"),";
                        else
                            retString = retString + AppUtils.formatDate(swipe.getSwipedatetime(),"HH:mm") + " (X:"+tf.findTerminalById(swipe.getTerminalid(), terminalList).getMachineserial()+"),";
                    }   
                    catch(Exception ex)
                    {
                        //no findable terminal
                    }
                }   
                if(retString.length() > 4)
                    retString = retString.substring(0, retString.length()-1);
                swipeMap.put(strkey, retString);
            }    

            List<Shift> allshiftlist = shiftFacade.findAll(); 
            leavetypeFacade.findAll();
            List<Excuseentry> excuselist = excuseFacade.searchExcuseEntries(jfromdate, jtodate, 0);
            HashMap<String, Excuseentry>   excusemap = new HashMap<>();
            for(Excuseentry ent:excuselist)
            {
                String key = ent.getAttdatestrLong() + "_" + ent.getEmployeeid();
                excusemap.put(key, ent);
            }
            
            HashMap<String,Manualattendance> manualmap = new HashMap<>(); 
            List<Manualattendance> manualentryRecords = manualattendanceFacade.findManualAttendancesBetween(jfromdate, jtodate);
            for(Manualattendance man:manualentryRecords)
            {
                String key = AppUtils.formatDate(man.getAttdate(),"yyyy-MM-dd") + "_" + man.getEmpid();
                manualmap.put(key, man);
            }

            for(Employee emp:employeelist)
            {
                for (int i = 0; i < daysforreport; i++)
                {
                    
                    
                    List<Attendancerecord> attendancerecordlist = new ArrayList<>();
                    String key =  jfromdate.add(i).getDateComponentAsString() + "_"+emp.getId();
                    Attendancerecord primaryrec  = attrecmap.get(key);
                    Attendancerecord secondaryrec = secattrecmap.get(key); 
                    if(primaryrec!=null)
                        attendancerecordlist.add(primaryrec);
                    if(secondaryrec!=null)
                        attendancerecordlist.add( secondaryrec);

                    if (!attendancerecordlist.isEmpty())
                    {
                        for(Attendancerecord attendancerecord: attendancerecordlist)
                        {
                       
                            if(attendancerecord!=null)
                            {
                        
                                attendancerecord.setEmployeedetails(emp.getName()+"["+emp.getCode()+"]");
                                attendancerecord.setOtcomputed(systemParams);
                                Shift s = shiftFacade.findShiftById(allshiftlist,attendancerecord.getShiftid());
                                if(s!=null)
                                    attendancerecord.setShift(s);
                               if(attendancerecord.getManualentry() == 1)
                               {
                                    Manualattendance details = manualmap.get(key);
                                    if(details!=null)
                                        attendancerecord.setRemarksstr("Manual update ("+details.getUpdateremarks() + ")");
                                    else
                                        attendancerecord.setRemarksstr("Manual update ");  
                               }
                                attendancerecord.setSwipesstr(swipeMap.get(""+attendancerecord.getId()));
                                if(attendancerecord.getAttstatus()== Constants.PAID_LEAVE || attendancerecord.getAttstatus() == Constants.UNPAID_LEAVE)
                                {
                                    // The leave type is fetched by id through find, with the id's
                                    // short value converted to Integer, rather than matched in a
                                    // preloaded list as search does.
                                    Leavetype leavetype = leavetypeFacade.find(Integer.valueOf(attendancerecord.getLeavetypeid().shortValue()));
                                    if(leavetype!=null)
                                        attendancerecord.setLeavetypestr(leavetype.getShortname());
                                    else
                                         attendancerecord.setLeavetypestr("L");   
                                }

                                exportRecords.add(attendancerecord);
                            }
                        }

                    }

                }    
             }   
            // The chosen format is saved to the system params before the file is written, so
            // initialize preselects it next time.
            systemParams.setDetailexportfiletype(comboFormat.getValue());
            systemParamsFacade.edit(systemParams);
            // EXCEL and XML have their own writers; any other value, CSV or TXT, goes to the
            // delimited writer and becomes the file extension.
            if(comboFormat.getValue().equalsIgnoreCase("EXCEL"))
                exportExcelFile(exportRecords);
            else if(comboFormat.getValue().equalsIgnoreCase("XML"))
                    exportXmlFile(exportRecords);
            else
               exportDelimitedFile(comboFormat.getValue(), exportRecords);    
              // The message hands control back to the FX thread, where the listener enables Export
              // again; by then the file has been written on this thread.
              this.updateMessage("ret");
              
              return true;
            }
        };
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            public void changed(ObservableValue<? extends String> observable,  String oldValue, String newValue) 
            {
                
                btnExport.setDisable(false);
                imgProcessing.setVisible(false);
            }
        });

        // Each export starts its own new thread to run the task.
        new Thread(searchWorker).start();
         

         //Main worker task ends here!
     
     }
    
   
}
