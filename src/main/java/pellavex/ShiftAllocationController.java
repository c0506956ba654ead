/*
 * Builds the shift-roster screen: an editable grid of employees by day, filled by a background
 * refresh task and saved by another task, plus export to and import from .xls sheets. The
 * location, department, crew, name, start date and period controls feed loadAllocations,
 * handleExportAction, importShiftFile and handleEditAction, and each of these sizes its day range
 * with computeNumDays. Grid rows live in allocationData; cell edits rewrite those rows and rebuild
 * the table, while single shift changes are collected in pendingAllocations. The export sheet's
 * column layout (Sr, code, name, default shift, then one column per day) is the layout the import
 * reads back.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftAllocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.util.Callback;

import model.Constants;
import model.Crew;
import model.Department;
import model.Employee;
import model.EmployeeShiftAllocation;
import model.Location;
import model.NameValueParam;
import model.Shift;
import model.Shiftallocation;
import model.Systemparams;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.controlsfx.control.textfield.TextFields;

/**
 * FXML Controller class
 */
public class ShiftAllocationController implements Initializable {

    /**
     * Not bound from FXML; loadAllocations removes the old instance from shiftallocationpane and
     * adds a freshly built one on each load.
     */
    private TableView<EmployeeShiftAllocation> allocationTable;

    @FXML
    private AnchorPane shiftallocationpane;

    @FXML
    private Label lblshiftallocation;

    @FXML
    private Label lblfromdate;
    @FXML
    private Label lblperiod;
    @FXML
    private Label lblemployee;

    @FXML
    private Label lblloc;

    @FXML
    private Label lbldept;

    @FXML
    private Label lblcrew;

    @FXML
    private Label lblRepeat;
    @FXML
    private Label lblRepeat1;

    @FXML
    private DatePicker dtFromDate;

    @FXML
    private Pane searchPane;

    @FXML
    private Label statuslabel;

    @FXML
    private TextField txtRepeat;

    @FXML
    private CheckBox chkIsForAll;

    @FXML
    private CheckBox chkExpand;
    
     @FXML
    private CheckBox chkSpreadDays;

    @FXML
    private Label lblExport;
    @FXML
    private Button btnOpen;
    @FXML
    private Button btnImport;

    @FXML
    private Label statuslabelExport;
    @FXML
    private Button edit;

    @FXML
    private ImageView imgProcessing;

    @FXML
    private Button btnSearch;

    @FXML
    private DatePicker dtExpandUpto;

    @FXML
    private ComboBox<NameValueParam> comboPeriod;

    @FXML
    private ComboBox<Location> comboLocation;

    @FXML
    private ComboBox<Department> comboDepartment;

    @FXML
    private ComboBox<Crew> comboCrew;

    @FXML
    private ImageView imgSaveProcessing;

    @FXML
    private TextField txtEmpName;
    
    private int defaultDaysLimit=35;

    private EmployeeFacade employeeService;
    private ShiftAllocationFacade shiftAllocationService;
    ObservableList<String> employeeNameList = FXCollections.observableArrayList();

    private ShiftFacade shiftService;

    private LocationFacade locationService;

    private DepartmentDao departmentService;

    private CrewDao crewService;

    /**
     * Holds the most recent AllocationRefreshTask so its message listener can be attached before
     * its thread starts.
     */
    Task searchTask;

    /**
     * Shift changes waiting to be stored; reset to an empty list at the start of every
     * loadAllocations call and of every import, and cleared once a save task reports back.
     */
    private List<Shiftallocation> pendingAllocations;

    /**
     * Path that handleFileOpenAction hands to the desktop to open.
     */
    private String exportFilePath;
    
    /**
     * Shows a modal error dialog with the given text; showAndWait blocks the caller until the user
     * closes it.
     */
    private void showError(String error)
    {
     Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setContentText(error);

                    alert.showAndWait();
    }
    
    /**
     * Modal confirmation shown after an imported sheet has been saved.
     */
    private void showSuccess()
    {
     Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setTitle("Success");
                    alert.setHeaderText("Shift setup file uploaded successfully!");

                    alert.showAndWait();
    }

    /**
     * Rows of the grid, one per employee with a value per displayed day; read when the table is
     * built, rewritten by edit commits and passed to the save task.
     */
    private List<EmployeeShiftAllocation> allocationData;

    /**
     * Public setter, so code outside this class, including a task that is given this controller,
     * can supply the rows before the table is built.
     */
    public void setAllocationData(List<EmployeeShiftAllocation> dataList) {
        allocationData = dataList;
    }

    /**
     * Replaces a column header with a wrapping, centred, 10px label so narrow day columns can show
     * multi-line headers.
     */
    private void styleColumnHeader(TableColumn col) {
        Label label = new Label(col.getText());

        label.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);

        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        // The width binding keeps the label 5px narrower than the column, so the wrapped text
        // follows the column whenever it is resized.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());

        col.setGraphic(stack);
    }
    
    private void processEmployee(Employee lemployee)
    {
        
    }

    /**
     * Opens exportFilePath with the platform's default application; any failure, including a
     * missing file, is ignored silently.
     */
    @FXML
    private void handleFileOpenAction(ActionEvent event) {
        try {
            Desktop.getDesktop().open(new File(exportFilePath));
        } catch (Exception ex) {
        }

    }
    
    /**
     * Reads the first sheet of an .xls workbook and queues a Shiftallocation for every day cell
     * whose shift differs from what is already stored. Validation halts on the first bad employee
     * code or shift name, before saveAll, so a failed import saves nothing. On success it saves
     * everything, shows a confirmation and reruns the search so the grid shows the imported
     * roster.
     */
    private void importShiftFile(File fileuploaded) {
        try {
             InputStream fin = new FileInputStream(fileuploaded);
                HSSFWorkbook workbook =new HSSFWorkbook(fin);
            HSSFSheet sheet = workbook.getSheetAt(0);
         Iterator<Row> rowIterator = sheet.iterator();
	        
              pendingAllocations=new ArrayList<Shiftallocation>();

            // Skips the header row written by handleExportAction. A sheet with no rows at all
            // would throw here, and the catch below reports that as an error.
            rowIterator.next();
            // Row counter: 1 stands for the header, so for the first data row i becomes 2, its
            // 1-based sheet row.
            int i=1;
            
                // The day range comes from the current From Date and Period controls, not from the
                // sheet, so these must match the values used for the export.
                JDate startdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
                int numdays = computeNumDays(startdate);
            
            while (rowIterator.hasNext()) {
                Row row = rowIterator.next();
                i++;
                 // Column 1 holds the employee code, as in the export. getStringCellValue needs a
                 // text cell, so a code stored as a number fails and is reported by the catch
                 // block.
                 String empCode=row.getCell(1).getStringCellValue();
                 System.out.println("Emp code  "+empCode);
                 
                 // An unknown code aborts the whole import; the message reports i-1, the
                 // employee's position among the data rows.
                 Employee emp=employeeService.findByCode(empCode);
                 
                 if(emp==null)
                 {
                     String errmsg = "Employee with code : " + empCode + " not found at row number "+(i-1);
                     showError(errmsg);
                     return;
                 }
                
                
            
                
                // Day j sits in column 3+j. For example, with a 7-day period, days 1 to 7 are read
                // from columns 4 to 10, after Sr, code, name and default shift.
                for(int j=1;j<=numdays;j++)
                {
                    JDate allocationdate = startdate.add(j - 1);
                    //Get shift already associated with employee for this date, so that we can detect the changes
                    Shift allocatedshift = shiftAllocationService.findShiftForEmployee(emp, allocationdate);
                    // "O" stands for no stored shift, so a day off in the sheet matches an empty
                    // day and queues nothing.
                    String strallocatedshift = "O";
                    if (allocatedshift != null) {
                        strallocatedshift = allocatedshift.getShortname();
                    }
                    
                    
                    // Each day cell must exist and hold text; an empty or numeric cell throws and
                    // ends the import through the catch block.
                    String newshiftstr=row.getCell(3+j).getStringCellValue();
                    int newshiftid=0;
                    // Only changes are queued. The comparison ignores case, so "a" in the sheet
                    // against a stored "A" queues nothing, while "O" against a stored "B" queues a
                    // removal.
                    if (!newshiftstr.equalsIgnoreCase(strallocatedshift)) {
                        Shiftallocation shf = new Shiftallocation();
                        shf.setEmployeeid(emp.getId());
                        shf.setAllocationdate(allocationdate);
                        
                        Shift newshift = shiftService.findByShortName(newshiftstr);
                       
                        // "O" is stored as shift id -1 and needs no shift lookup. Any other short
                        // name must resolve to a shift or the import stops, reporting row i and
                        // day offset j, which counts from 1.
                        if(newshiftstr.equalsIgnoreCase("O"))
                            shf.setShiftid((short)-1);
                        else
                        {
                            if(newshift==null)
                            {
                                System.out.println("Eror shift short name invalid ");
                                showError("Shift short name "+newshiftstr+", invalid for employee "+emp.getName()+" at Row Number: "+i+", for Date:"+j);
                                return;
                            }
                            shf.setShiftid(newshift.getId().shortValue());
                        }
                            
                        pendingAllocations.add(shf);


                }
                }
                
            }
             // The buffer is passed to saveAll but never read here, so messages saveAll writes
             // into it are not shown to the user.
             StringBuffer msgBuffer = new StringBuffer();
             shiftAllocationService.saveAll(pendingAllocations,msgBuffer);
              showSuccess();
              // Reruns the normal search with a dummy event to redraw the grid from the stored
              // data.
              handleSearchAction(new ActionEvent());

        } catch (Exception ex) {
            // Any failure reading the file or saving is shown as the exception's text; allocations
            // already queued stay unsaved unless saveAll itself ran.
            System.out.println("ERROR");
            showError(ex.toString());
        }
        

    }

    /**
     * Lets the user pick an .xls file, starting in the exports folder, and passes it to
     * importShiftFile. Cancelling the chooser returns null and does nothing.
     */
    @FXML
    private void handleImportAction(ActionEvent event) {
      FileChooser fileChooser = new FileChooser();
                    // The filter pattern is uppercase "*.XLS"; whether lowercase names match
                    // depends on the platform's file dialog.
                    FileChooser.ExtensionFilter excelFilter = new FileChooser.ExtensionFilter("Excel files (*.xls)", "*.XLS");
                    fileChooser.getExtensionFilters().addAll(excelFilter);

                    // The same exports root that handleExportAction writes under, so freshly
                    // exported files are close at hand.
                    File defaultDirectory = new File(System.getProperty("user.dir") + "/exports");
                    fileChooser.setInitialDirectory(defaultDirectory);
                    File file = fileChooser.showOpenDialog(null);
                    
                    if(file!=null)
                    {
                        System.out.println("File to be imported "+file.getAbsolutePath());
                        importShiftFile(file);
                        
                    }
    }

    /**
     * Writes the current roster to a new .xls workbook, one row per active employee matching
     * location, department and name, then opens a copy with the desktop. Crew is not used as a
     * filter here, unlike the grid search. On failure it shows a red status message and hides the
     * Open button.
     */
    @FXML
    private void handleExportAction(ActionEvent event) {
        System.out.println("Search button clicked!");

        System.out.println("initialized the data");
        JDate startdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        int numdays = computeNumDays(startdate);
        // The name text is wrapped in % wildcards for a contains-style match. Unlike
        // loadAllocations, any "[...]" suffix from autocompletion is kept here.
        String empname = "%" + txtEmpName.getText() + "%";

        // getValue on each combo is assumed non-null; initialize selects the first item of each,
        // which provides that.
        List<Employee> employeelist = this.employeeService.searchActiveEmployees(comboLocation.getValue().getId(),
                comboDepartment.getValue().getId(), empname);

        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
       

       
        workbook.getCreationHelper();

        // Header row: Sr, Employee Code, Employee Name, Default shift, then day numbers 1..numdays
        // in columns 4 onward. importShiftFile reads this same layout.
        HSSFRow row = sheet.createRow((short) 0);

       
        workbook.createCellStyle();
        HSSFCell cell = row.createCell(0);
        cell.setCellValue("Sr");

        cell = row.createCell(1);
        cell.setCellValue("Employee Code");

        cell = row.createCell(2);
        cell.setCellValue("Employee Name");
        
        cell = row.createCell(3);
        cell.setCellValue("Default shift");
        
        // Day headers are plain offsets ("1", "2", ...), not dates, so the sheet carries no start
        // date of its own.
        for(int i=1;i<=numdays;i++)
        {
            cell=row.createCell(3+i);
            cell.setCellValue(""+i);
        }

        // Sheet row index, also written as the Sr value; starts at 1 below the header.
        int currow = 1;

        for (Employee emp : employeelist) {
            
            row = sheet.createRow(currow);
            cell = row.createCell(0);
            cell.setCellValue(currow);
            
            cell = row.createCell(1);
           
            cell.setCellValue(emp.getCode());

            cell = row.createCell(2);
            cell.setCellValue(emp.getName());
            
            cell = row.createCell(3);
            // The default shift name is reached in three lookups: the employee's default shift
            // value is used as a crew id, that crew's shift id is looked up, and the shift's name
            // is written. A missing crew or shift throws a NullPointerException that is not caught
            // here.
            cell.setCellValue(shiftService.findById(crewService.findById((int) emp.getDefaultshift()).getShiftid()).getName());
            
            currow++;
            
            // currow has already been incremented, but row still points at this employee's row, so
            // the day cells land in the right place.
            for(int i=1;i<=numdays;i++)
            {
                JDate allocationdate = startdate.add(i - 1);
                //Get shift already associated with employee for this date, so that we can detect the changes
                Shift allocatedshift = shiftAllocationService.findShiftForEmployee(emp, allocationdate);
                String strallocatedshift = "O";
                if (allocatedshift != null) {
                    strallocatedshift = allocatedshift.getShortname();
                }
                
                cell=row.createCell(3+i);
                cell.setCellValue(strallocatedshift);
                
                
            }

        }
        // The first file is named only by the time of day (HHmmss) inside a folder per date
        // (yyyyMMdd), with no extension.
        String backuppath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new java.util.Date(), "yyyyMMdd") + "/" + AppUtils.formatDate(new java.util.Date(), "HHmmss");
        try {
            File exportedFile = new File(backuppath);

            // Creates the dated folder and any missing parents before the file is created.
            exportedFile.getParentFile().mkdirs();

            exportedFile.createNewFile();

            FileOutputStream fout = new FileOutputStream(exportedFile);

            workbook.write(fout);

            fout.close();
            workbook.close();
            fout = null;
            workbook = null;

            System.out.println("Now opening the file!");
            // The opened copy gets a ShiftSetup_ prefix and an .xls extension so the desktop picks
            // a spreadsheet application. Its time stamp is recomputed, so it may differ by a
            // second from the first file's name.
            String copypath = System.getProperty("user.dir") + "/exports/" + AppUtils.formatDate(new java.util.Date(), "yyyyMMdd") + "/ShiftSetup_" + AppUtils.formatDate(new java.util.Date(), "HHmmss") + ".xls";
            File copyFile = new File(copypath);
            FileOutputStream copyout = new FileOutputStream(copypath);
            // Files.copy with an OutputStream streams the whole written file into the copy.
            Files.copy(exportedFile.toPath(), copyout);
            copyout.flush();
            copyout.close();

            // Desktop.open needs desktop support on the platform; if it is missing, the exception
            // lands in the catch below.
            Desktop.getDesktop().open(copyFile);

        } catch (Exception ex) {
            // The UI shows only a generic red message; the exception text goes to standard output.
            System.out.println("error in export " + ex.toString());
            lblExport.setVisible(true);
            lblExport.setText("Error in exporting file");
            lblExport.setTextFill(Color.RED);
            btnOpen.setVisible(false);
        } finally {
            // The workbook was already closed and set to null on success, so this close throws and
            // is ignored; it only matters on the error path.
            try {
                workbook.close();
            } catch (Exception ignore) {
            }
        }

    }
    
    /**
     * Turns the Period selection into a number of days. Values of 7 or more are taken as days
     * directly; smaller values are months, converted to the day count from startdate to the same
     * date that many months later. For example, "7" gives 7, and "1" with a start in a 31-day
     * month gives about 31.
     */
    private int computeNumDays(JDate startdate)
    {
         // The period combo's value string must parse as an integer, or NumberFormatException
         // propagates to the caller.
         int numdays = Integer.parseInt(comboPeriod.getValue().getValue());
         
         // Relies on JDate.add(field, amount) and getDaysBetween for calendar arithmetic, so month
         // lengths and leap years come from that class.
         if(numdays<7)
         {
             JDate enddate =startdate.add(Calendar.MONTH,numdays);
             numdays=enddate.getDaysBetween(startdate);
         }
         
         return numdays;
    }
    
    /**
     * Checks the start date against the period, then starts an AllocationRefreshTask on a new
     * thread. When the task posts a message, the listener rebuilds the whole table. doIFetch goes
     * to the task unchanged; the edit handler below calls this with false after changing
     * allocationData itself.
     */
    private void loadAllocations(boolean doIFetch)
    {
         Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        // Replaces pendingAllocations with a new empty list on every load, including the reloads
        // triggered by edit commits.
        pendingAllocations = new ArrayList<Shiftallocation>();

        int locationid = comboLocation.getValue().getId();
        int departmentid = comboDepartment.getValue().getId();
        int crewid = comboCrew.getValue().getId();
        JDate startdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
       
         int numdays = computeNumDays(startdate);
       
        
        // System parameters are read from the record with id 1, which is expected to exist; a null
        // result would throw on the next call.
        Systemparams sysparams = (new SystemParamsFacade()).findById(1);
        
        // Period values above 2 must start on the configured first weekday; values of 1 or 2 must
        // start on the first of a month. Each rejection re-enables Search and hides the spinner,
        // which handleSearchAction set beforehand.
        if (Integer.parseInt(comboPeriod.getValue().getValue())>2) {
        if(startdate.get(Calendar.DAY_OF_WEEK)!=sysparams.getFirstdayofweek())
        {
            
              System.out.println("Start day of the week "+startdate.toString());
              System.out.println("Day of the week "+startdate.get(Calendar.DAY_OF_WEEK)+" first day of the week "+sysparams.getFirstdayofweek());
            String errmessage=LanguageLabels.getLabel("WEEKLY_ROSTER_START_DATE_MSG").replaceAll("<WEEKDAY>", Constants.getWeekdayName(sysparams.getFirstdayofweek()));
          
            AppUtils.showError(errmessage);
            btnSearch.setDisable(false);
            imgProcessing.setVisible(false);
            return;
        }
        }
        else
        {
             // Calendar.DAY_OF_MONTH is 1 only on the first of a month, so any other day stops the
             // load here.
             if (startdate.get(Calendar.DAY_OF_MONTH) != 1) {
                 String errmsg=LanguageLabels.getLabel("MOHTLY_ROSTER_START_DATE_MSG");
                showError(errmsg);
                 btnSearch.setDisable(false);
            imgProcessing.setVisible(false);
           
                    return;
        } 
        }
        
         // Fixed pixel width for every day column; it is also used below to size the table.
         double widthofcol=40;

        // Removes the previous table before building a new, empty one; the pane stays without a
        // table until the task reports back.
        shiftallocationpane.getChildren().remove(allocationTable);
        allocationTable = new TableView<EmployeeShiftAllocation>();

        // Autocompletion text of the form "Name [code]" is trimmed to the name. For example, "Ali
        // [E12]" has "[" at index 4, and substring(0, 3) gives "Ali", dropping the space as well.
        String empname = txtEmpName.getText();
        // indexOf > 0 ignores a bracket at position 0, so input that starts with "[" is searched
        // as typed.
        if (empname.indexOf("[") > 0) {
            empname = empname.substring(0, empname.indexOf("[") - 1);
        }

        // The name is wrapped in % wildcards so the search matches any employee whose name
        // contains it; an empty field becomes "%%".
        empname = "%" + empname + "%";
        System.out.println("Emp name " + empname);
        try {
            // The task receives this controller, so it can call back into it, for example through
            // setAllocationData.
            searchTask = new AllocationRefreshTask(locationid, departmentid, crewid, empname, startdate, employeeService, shiftAllocationService, numdays, this,doIFetch);
            // Task.updateMessage delivers message changes on the JavaFX application thread, so the
            // listener may build and attach controls directly. It fires only when the message
            // value changes.
            searchTask.messageProperty().addListener(new ChangeListener() {
                public void onSearchFinished(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // allocationData must already hold the rows when the message arrives; the
                    // table shows a copy wrapped in an observable list.
                    allocationTable.setItems(FXCollections.observableArrayList(allocationData));
                    allocationTable.getSelectionModel().setCellSelectionEnabled(false);
                    allocationTable.setEditable(true);
                    allocationTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
                    allocationTable.setLayoutX(10);
                    allocationTable.setLayoutY(130);

                    TableColumn<EmployeeShiftAllocation, String> colname = new TableColumn<EmployeeShiftAllocation, String>();
                    colname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
                    colname.setStyle("-fx-font-size: 9px;");
                    styleColumnHeader(colname);
                    
                    colname.setMaxWidth(90);

                    colname.setCellValueFactory(
                            new PropertyValueFactory("employeename")
                    );

                    TableColumn<EmployeeShiftAllocation, String> sr = new TableColumn<EmployeeShiftAllocation, String>();
                    sr.setText("#");
              
                    styleColumnHeader(sr);
                     sr.setMaxWidth(20);
                    sr.setStyle("-fx-font-size: 9px;");
                    // Row numbers are computed on the fly as the item's index plus one, so they
                    // follow the current order of items. indexOf scans the list, so each cell
                    // costs a linear search.
                    sr.setCellValueFactory(column -> new ReadOnlyObjectWrapper(allocationTable.getItems().indexOf(column.getValue()) + 1).asString());

                    allocationTable.getColumns().addAll(sr,colname);

                    // Every day column uses ShiftCell for display and editing; a commit from it
                    // fires the column's setOnEditCommit handler.
                    Callback<TableColumn<EmployeeShiftAllocation, String>, TableCell<EmployeeShiftAllocation, String>> comboBoxCellFactory
                            = (TableColumn<EmployeeShiftAllocation, String> p) -> new ShiftCell();

                    // Builds one column per displayed day, headed by a formatted date label
                    // starting at startdate.
                    for (int i = 1; i <= numdays; i++) {
                        JDate allocationdate = startdate.add(i - 1);
                        TableColumn<EmployeeShiftAllocation, String> col1 = new TableColumn<EmployeeShiftAllocation, String>();
                        col1.setText(AppUtils.formatDayLabel(allocationdate));
                        styleColumnHeader(col1);

                        // Day i is bound to the row property "shifton" + i, for example shifton1
                        // to shifton31, so EmployeeShiftAllocation must expose a getter for each
                        // index up to numdays.
                        String strVal = "shifton" + i;
                        col1.setCellValueFactory(
                                new PropertyValueFactory(strVal)
                        );
                        col1.setCellFactory(comboBoxCellFactory);
                        // A final copy of the loop index for the lambda; it is the 1-based day
                        // that was edited.
                        final int j = i;
                        
                        // On commit, queues a Shiftallocation for that employee and date, writes
                        // the new value into the rows, then swaps in the new list and reloads
                        // without fetching.
                        col1.setOnEditCommit((final TableColumn.CellEditEvent<EmployeeShiftAllocation, String> event) -> {

                            EmployeeShiftAllocation currentallocation = event.getTableView().getItems().
                                    get(event.getTablePosition().getRow());
                            
                            // The queued record holds the raw change. A short name with no
                            // matching shift, such as "O", becomes shift id -1.
                            Shiftallocation shf = new Shiftallocation();
                            shf.setEmployeeid(currentallocation.getEmployeeid());
                            shf.setAllocationdate(allocationdate);
                            Shift newshift = shiftService.findByShortName(event.getNewValue());
                            if (newshift == null) {
                                shf.setShiftid((short) -1);
                            } else {
                                shf.setShiftid(newshift.getId().shortValue());
                            }

                            pendingAllocations.add(shf);

                            //Get all the shifts for the selected employee and copy for next 'n' days
                            EmployeeShiftAllocation selectedAllocation = event.getTableView().getItems().
                                    get(event.getTablePosition().getRow());

                            // A new list built from the same row objects, which are changed in
                            // place before being added.
                            List<EmployeeShiftAllocation> newData = new ArrayList<EmployeeShiftAllocation>();

                            for (EmployeeShiftAllocation empshiftallocation : allocationData) {
                                
                                    // How many consecutive days get the value: 1 by default and
                                    // for "O"; with Spread Days ticked, the Repeat field's number,
                                    // or 7 if it does not parse. For example, editing day 3 to "A"
                                    // with Repeat "5" fills days 3 to 7.
                                    int numcols =1;
                                    if(!event.getNewValue().equals("O"))
                                    {
                                        if(chkSpreadDays.isSelected()){
                                             numcols =7;
                                    try {
                                        numcols = Integer.parseInt(txtRepeat.getText());
                                    } catch (Exception ex) {
                                        //ignore
                                    }
                                        
                                    }
                                    
                                    
                                    }
                                    
                                    // Each changed day goes into setNewAllocation(j + p) for the
                                    // edited employee's row, or for every row when Apply To All is
                                    // ticked. Offsets past numdays are passed on as they are.
                                    for (int p = 0; p < numcols; p++) {
                                        if (chkIsForAll.isSelected()
                                                || selectedAllocation.getEmployeeid() == empshiftallocation.getEmployeeid()) {
                                            empshiftallocation.setNewAllocation(j + p, event.getNewValue());
                                        }
                                    }
                                    
                                
                                newData.add(empshiftallocation);
                                
                            }

                            // Replaces allocationData, then rebuilds the grid with doIFetch false
                            // so the task can show the edited rows instead of fetching them again.
                            setAllocationData(newData);
                            loadAllocations(false);

                        });
                        col1.setMaxWidth(widthofcol);
                        col1.setStyle("-fx-font-size: 10px;");
                        allocationTable.getColumns().add(col1);
                    }
                    
                    // 40px per day column plus 130 for the two fixed columns and margin. For
                    // example, 31 days give 1370. The width is capped at the screen's right edge
                    // minus 50, so on a 1366-wide screen the cap is 1316.
                    double tablewidth=(widthofcol*numdays)+120+10;
                    
                    if(tablewidth>(primaryScreenBounds.getMaxX()-50))
                        allocationTable.setMaxWidth((primaryScreenBounds.getMaxX()-50));
                    else
                        allocationTable.setMaxWidth(tablewidth);
                   

                    allocationTable.setVisible(true);
                    shiftallocationpane.getChildren().add(allocationTable);
                    btnSearch.setDisable(false);
                    imgProcessing.setVisible(false);
                    // Clears Extend Up To after every rebuild, which also disables the extension
                    // date picker through the listener set in initialize.
                    chkExpand.setSelected(false);
                }

                @Override
                public void changed(ObservableValue o, Object oldVal, Object newVal) {
                    onSearchFinished(o, (String) oldVal, (String) newVal);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Starts a plain, non-daemon thread. If the try block failed, searchTask may still hold
        // the previous task, which would then be started again.
        new Thread(searchTask).start();
    }

    /**
     * Disables Search and shows the spinner before loading. Both are restored either by a failed
     * date check in loadAllocations or when the table is rebuilt.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");

        System.out.println("initialized the data");
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        lblExport.setVisible(false);
        btnOpen.setVisible(false);
        // Brings the search pane back to its compact height on every search.
        searchPane.setPrefHeight(75);
        
        loadAllocations(true);

       

    }

    /**
     * Checks the optional extension rules, then hands allocationData to a ShiftAllocationTask on a
     * new thread. The task's status message is shown in green, or in red when it contains "Error".
     * Each rejection restores the Save button and hides the spinner before returning.
     */
    @FXML
    private void handleEditAction(ActionEvent event) {
        imgSaveProcessing.setLayoutX(edit.getLayoutX() + 80);
        imgSaveProcessing.setVisible(true);
        edit.setDisable(true);

        JDate startdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
         int numdays = computeNumDays(startdate);
        // The extension date is read even when Extend is not ticked, so that date picker must hold
        // a value.
        JDate enddate = new JDate(AppUtils.toDate(dtExpandUpto.getValue()).getTime());
        boolean isExpanded = chkExpand.isSelected();

        // Extension is allowed only for periods above 2, and the day count from the start to the
        // extension date must be greater than numdays and at most 365.
        if (isExpanded) {
            if (Integer.parseInt(comboPeriod.getValue().getValue())<=2) {
                imgSaveProcessing.setVisible(false);
                edit.setDisable(false);
               
                AppUtils.showError(LanguageLabels.getLabel("EXTENSION_ONLY_FOR_MONTHLY_ROSTER"));
                return;
            }
            
             // For example, with a 35-day period, an extension date 35 or fewer days after the
             // start is rejected.
             if (enddate.getDaysBetween(startdate) <= numdays) {
                imgSaveProcessing.setVisible(false);
                edit.setDisable(false);
                AppUtils.showError(LanguageLabels.getLabel("EXTENSION_DATE_GREATER_THAN_END"));
                return;
            }
             
              // An extension reaching more than 365 days past the start is rejected.
              if (enddate.getDaysBetween(startdate) >365) {
                imgSaveProcessing.setVisible(false);
                edit.setDisable(false);
                AppUtils.showError(LanguageLabels.getLabel("EXTENSION_UPTO_1YEAR_ONLY"));
                return;
            }
            
             Systemparams sysparams = (new SystemParamsFacade()).findById(1);
             
             // The extension date must fall on the configured last day of the week; the message
             // names that weekday.
             if(enddate.get(Calendar.DAY_OF_WEEK)!=sysparams.getLastdayofweek())
             {
                  imgSaveProcessing.setVisible(false);
                edit.setDisable(false);
                 String errmessage=LanguageLabels.getLabel("EXTNESION_UPTO_WEEKDAY").replaceAll("<WEEKDAY>", Constants.getWeekdayName(sysparams.getLastdayofweek()));
          
                AppUtils.showError(errmessage);
                return;
             }
        }
       
        // The task receives the same row objects shown in the grid, along with the date range and
        // the extension settings.
        ShiftAllocationTask saveWorker = new ShiftAllocationTask(shiftAllocationService, this, allocationData,
                startdate,numdays, isExpanded,enddate);
        new Thread(saveWorker).start();

        // The listener is attached after the thread starts. A message posted before it is attached
        // would not reach the listener.
        saveWorker.messageProperty().addListener(new ChangeListener() {
            public void onSaveFinished(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Success and failure are told apart only by whether the message contains the text
                // "Error".
                if (newValue.indexOf("Error") >= 0) {
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText(newValue);
                } else {
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(newValue);
                }
                imgSaveProcessing.setVisible(false);
                edit.setDisable(false);
                // Clears queued changes once the save task reports back, whatever the result.
                pendingAllocations.clear();

            }

            @Override
            public void changed(ObservableValue o, Object oldVal, Object newVal) {
                onSaveFinished(o, (String) oldVal, (String) newVal);
            }
        });
    }

    /**
     * Creates the services, then sets up the controls: autocompletion, the Extend toggle, period
     * choices, today's dates, date converters, centring on the primary screen, filter combos and
     * localized labels. The Extend checkbox starts unticked, so its listener disables the
     * extension picker on the first toggle, not at startup.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        locationService = new LocationFacade();
        departmentService = new DepartmentDao();
        employeeService = new EmployeeFacade();
        shiftService = new ShiftFacade();
        crewService = new CrewDao();

        // Suggestions are loaded once here; employees added later do not appear until the screen
        // is reloaded.
        List<String> stremplist = this.employeeService.getEmployeeSuggestions();
        TextFields.bindAutoCompletion(txtEmpName, stremplist);
        
         // Keeps the extension date picker enabled only while Extend is ticked.
         chkExpand.selectedProperty()
            .addListener((observable, oldValue, newValue) -> {
               
                if(chkExpand.isSelected())
                    dtExpandUpto.setDisable(false);
                else
                    dtExpandUpto.setDisable(true);
            });

        shiftAllocationService = new ShiftAllocationFacade();
        // The first period entry is selected, so computeNumDays always has a value to parse.
        comboPeriod.setItems(FXCollections.observableArrayList(Constants.getPeriodDataForShiftallocation()));
        comboPeriod.getSelectionModel().selectFirst();

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        // Puts the title and Save button 100px left of the screen's horizontal centre.
        lblshiftallocation.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 100);
        edit.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 100);

        try {
            // Failures setting today's date are ignored, which would leave the pickers empty and
            // make later date reads fail.
            dtFromDate.setValue(new JDate().toLocalDate());
             dtExpandUpto.setValue(new JDate().toLocalDate());
        } catch (Exception ex) {
           
        }

       

        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtExpandUpto.setConverter(AppUtils.DATE_CONVERTER);
        
        // Links the two date pickers through AppUtils.bindDatePickers.
        AppUtils.bindDatePickers(new DatePicker[]{dtFromDate,dtExpandUpto});

        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();

        // Centres the search pane horizontally using its preferred width and the screen width.
        double left = (width - paneWidth) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);
        searchPane.setPrefHeight(75);

        List<Location> locationlist = locationService.findAll();
        List<Department> departmentlist = departmentService.findAll();
        List<Crew> crewlist = crewService.findAll();
        // Department and crew lists get an "ALL" entry with id 0 at the top, which is selected by
        // default. Location gets no such entry, so the first real location is selected.
        departmentlist.add(0, new Department(0, LanguageLabels.getLabel("ALL")));
        comboLocation.setItems(FXCollections.observableArrayList(locationlist));
        comboLocation.getSelectionModel().selectFirst();
        comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
        comboDepartment.getSelectionModel().selectFirst();
        // Crew id 0 is passed to the refresh task as the "ALL" value.
        crewlist.add(0, new Crew(0, LanguageLabels.getLabel("ALL")));
        comboCrew.setItems(FXCollections.observableArrayList(crewlist));
        comboCrew.getSelectionModel().selectFirst();

        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lblloc.setText(LanguageLabels.getLabel("LOC"));
        lbldept.setText(LanguageLabels.getLabel("DEPT"));
        lblcrew.setText(LanguageLabels.getLabel("CREW"));
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        lblemployee.setText(LanguageLabels.getLabel("EMPLOYEE"));
        edit.setText(LanguageLabels.getLabel("SAVE"));
        chkIsForAll.setText(LanguageLabels.getLabel("APPLY_TO_ALL"));
        lblRepeat.setText(LanguageLabels.getLabel("APPLY_SHIFT_CHANGE_TO_NEXT"));
        lblRepeat1.setText(LanguageLabels.getLabel("DAYS"));
        chkExpand.setText(LanguageLabels.getLabel("EXTEND_UPTO"));
        lblshiftallocation.setText(LanguageLabels.getLabel("SHIFT_ROSTER_SETUP"));

        // With the Arabic layout, some controls are moved left and widened to fit the translated
        // labels.
        if (AppUtils.arabicLayout) {
            
            AppUtils.shiftLeft(10, dtFromDate,lblperiod,lblloc);
           
            AppUtils.shiftLeft(20, comboPeriod);
            AppUtils.shiftLeft(5, comboDepartment,lblcrew);
            comboPeriod.setPrefWidth(comboPeriod.getPrefWidth()+10);
            lblloc.setPrefWidth(lblloc.getPrefWidth()+10);
            lblcrew.setPrefWidth(lblcrew.getPrefWidth()+5);
        }

    }

    /**
     * Bound as a mouse click handler; it only logs the click.
     */
    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
        
    }

}
