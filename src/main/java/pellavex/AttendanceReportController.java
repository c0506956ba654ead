/*
 * Builds an attendance report screen for a chosen date range, location, department and
 * employee-name filter, and lets the user correct a day's entry and exit times. initialize sets up
 * the services, filter controls and scroll pane. handleSearchAction checks the dates and starts a
 * background Task that fills records with one entry per attendance row per employee per day. When
 * that task signals done, reloadPage shows a 14-row slice of records in a fresh attendanceTable,
 * paged by a Pagination control. Double-clicking a row, or pressing the edit button, opens
 * openEditDialog, which saves a manual attendance update and then reruns the search.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.AttendanceRecordFacade;
import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LocationFacade;
import app.attendance.ManualAttendanceFacade;
import app.attendance.ShiftFacade;
import app.attendance.LanguageLabels;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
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
import model.Location;
import model.Manualattendance;
import model.Shift;
import model.Shiftallocation;

import org.controlsfx.control.textfield.TextFields;

public class AttendanceReportController implements Initializable {
/**
 * Replaced with a new TableView on every search and every page change. reloadPage adds columns
 * without removing any, so it must always be given a fresh table.
 */
private TableView<Attendancerecord> attendanceTable;
    @FXML
    private AnchorPane attendancereportpane;
    /**
     * Not injected from FXML: initialize creates it and adds it to the pane. After each search or
     * page change its content becomes a VBox holding the current table and the pagination control.
     */
    private ScrollPane scrollPane;
    @FXML
    private Label lblattendancereport;
    /**
     * Full result of the last search. The background task creates it, and reloadPage only reads
     * slices of it.
     */
    private ObservableList<Attendancerecord> records;
    @FXML
    private Label lbltip;
    @FXML
    private Label lblempname;
    @FXML
    private Label lbldept;

@FXML
    private Label lblperiod;
@FXML
    private Label lblfromdate;
@FXML
    private Label lbltodate;
@FXML
    private Label lblloc;
    @FXML
    private Button edit;
    @FXML
    private DatePicker dtFromDate;
    /**
     * Zero-based page shown by reloadPage. It is reset to 0 when a search completes and set from
     * the pagination control when the user changes page.
     */
    int pageIndex = 0;
    @FXML
    private DatePicker dtToDate;
    /**
     * Created in initialize. The search task uses it to read the remarks of manual updates, and
     * the edit dialog uses it to save them.
     */
    private ManualAttendanceFacade attendanceUpdater;
    @FXML
    private Pane searchPane;
    @FXML
    private Button btnSearch;
    @FXML
    private ImageView imgProcessing;

    @FXML
    private ComboBox<Location> comboLocation;
    @FXML
    private ComboBox<Department> comboDepartment;
    @FXML
    private TextField txtEmpName;
private int rowLimit = 35;
private EmployeeFacade employeeService;
private AttendanceRecordFacade attendanceService;
  ObservableList<String> employeeNames = FXCollections.observableArrayList();
private ShiftFacade shiftService;
private CrewDao crewService;
private LocationFacade locationService;
private DepartmentDao departmentService;
private List<Shiftallocation> shiftAllocations;
  
     /**
      * Replaces the plain header with a centered, wrapping label inside a StackPane set as the
      * column graphic. The stack width is bound to the column width minus 5 pixels, so the text
      * rewraps when the column is resized.
      */
     private void styleHeaderLabel(TableColumn col){
           Label label = new Label(col.getText());
           label.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
           label.setWrapText(true);
           label.setAlignment(Pos.CENTER);
           label.setTextAlignment(TextAlignment.CENTER);
           StackPane stack = new StackPane();
           stack.getChildren().add(label);
          stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
          label.prefWidthProperty().bind(stack.prefWidthProperty());
          col.setGraphic(stack);
       }


 /**
  * Gives each column in the list the same compact padding and 10px font used for the header
  * labels.
  */
 private void styleColumns(TableColumn... cols) {
        for (TableColumn col : cols) {
            col.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
        }
    }
    
    /**
     * Fills attendanceTable with the page of records chosen by pageIndex, then builds all columns
     * and the row double-click handler. An empty records list gives subList(0, 0), which is an
     * empty table.
     */
    private void reloadPage(){
     attendanceTable.getItems().clear();

    // Pages hold 14 rows. For example, with pageIndex 2 the page starts at row 28. With 50
    // records, 50 > 42, so rows 28 to 41 are shown. With 40 records the else branch shows rows 28
    // to 39.
    int icurrindex =   (pageIndex * 14);
     if (records.size() > icurrindex + 14) {
    attendanceTable.setItems(FXCollections.observableArrayList(records.subList(icurrindex, icurrindex + 14)));
     } else {
         attendanceTable.setItems(FXCollections.observableArrayList(records.subList(icurrindex, records.size())));
     }
    
    // Rows, not single cells, are selected, and several rows can be selected at once.
    // handleEditAction still edits only one of them.
    attendanceTable.getSelectionModel().setCellSelectionEnabled(false);
    attendanceTable.setEditable(true);
    attendanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

      TableColumn<Attendancerecord,String> sr  = new TableColumn();
     sr.setText(LanguageLabels.getLabel("SR"));
     styleHeaderLabel(sr);
     sr.setMaxWidth(40);
     // PropertyValueFactory reads the value through the record's recordnum property or getter,
     // looked up by reflection. A misspelled name leaves the column blank rather than failing.
     sr.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("recordnum"));

    TableColumn<Attendancerecord,String> colname  = new TableColumn();
     colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
     styleHeaderLabel(colname);
     colname.setMaxWidth(140);
     colname.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("employeedetails"));
   
     
      TableColumn<Attendancerecord,String> attdate  = new TableColumn();
     attdate.setText(LanguageLabels.getLabel("ATTENDANCE_DATE"));
     styleHeaderLabel(attdate);
     attdate.setMaxWidth(60);
     attdate.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("attdatestr"));
   
     TableColumn<Attendancerecord,String> weekday  = new TableColumn();
     weekday.setText(LanguageLabels.getLabel("DAY"));
     styleHeaderLabel(weekday);
     weekday.setMaxWidth(30);
     weekday.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("weekdaystr"));
        
      // A status icon column with no header text. Its value is the whole record, so the cell can
      // choose the image itself.
      TableColumn<Attendancerecord,Attendancerecord> statusimage  = new TableColumn();
     statusimage.setMaxWidth(30);
     
     // Wraps the row's own record as the cell value. The custom cells below therefore get the full
     // Attendancerecord, not a single field.
     statusimage.setCellValueFactory((TableColumn.CellDataFeatures<Attendancerecord, Attendancerecord> features)
                                -> new ReadOnlyObjectWrapper(features.getValue()));
     
     statusimage.setCellFactory(
                (TableColumn<Attendancerecord, Attendancerecord> column) -> {
            return new TableCell<Attendancerecord, Attendancerecord>() {
               private ImageView imageView = new ImageView();

               {
                   setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
               }

               @Override
               public void updateItem(Attendancerecord attendancerecord, boolean empty) {
                   if (attendancerecord != null) {
                       // Loads a new Image on each update, from "icons/" plus the record's status
                       // image name, relative to the class's package. A null item clears the
                       // graphic, so a reused cell on an empty row shows nothing.
                       imageView.setImage(new Image(getClass().getResourceAsStream("icons/" + attendancerecord.getStatusImage())));
                       setGraphic(imageView);
                   } else {
                       setGraphic(null);
                   }
               }
            };
        });
    
     
     
     TableColumn<Attendancerecord,String> statusstr  = new TableColumn();
     statusstr.setText(LanguageLabels.getLabel("STATUS"));
     styleHeaderLabel(statusstr);
     statusstr.setMaxWidth(90);
     statusstr.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("attstatusstr"));
   
      TableColumn<Attendancerecord,String> shift  = new TableColumn();
     shift.setText(LanguageLabels.getLabel("SHIFT"));
     styleHeaderLabel(shift);
     shift.setMaxWidth(90);
     shift.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("shiftcodestr"));
     
     TableColumn<Attendancerecord,Attendancerecord> entrytime  = new TableColumn();
     entrytime.setText(LanguageLabels.getLabel("ENTRY_TIME"));
     styleHeaderLabel(entrytime);
     entrytime.setMaxWidth(65);
  entrytime.setCellValueFactory((TableColumn.CellDataFeatures<Attendancerecord, Attendancerecord> features)
                                -> new ReadOnlyObjectWrapper(features.getValue()));
     
     entrytime.setCellFactory((TableColumn<Attendancerecord, Attendancerecord> column) -> {
            return new TableCell<Attendancerecord, Attendancerecord>() {
               private VBox box  = new VBox(0);
                private Label label  = createLabel();

               {
                   box.getChildren().addAll(label);
                   setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
               }

               private final Label createLabel() {
                   Label label = new Label();
                   VBox.setVgrow(label, Priority.ALWAYS);
                   label.setMaxWidth(Double.MAX_VALUE);
                   label.setAlignment(Pos.CENTER);
                   return label;
               }

               @Override
               public void updateItem(Attendancerecord attendancerecord, boolean empty) {
                   if (attendancerecord != null) {
                       // Cells are reused across rows, so the text, color and style are reset
                       // before the new record is applied. Without this, red or bold styling would
                       // carry over to other rows.
                       label.setText("");
                       label.setTextFill(Color.BLACK);
                       label.setStyle("");
                       // The time appears only for PRESENT records, in red when the entry was
                       // late. Bold marks a manual entry whatever the status.
                       if (attendancerecord.getAttstatus() == Constants.PRESENT) {
                           label.setText(attendancerecord.getEntrytimeHHmm());
                             if (attendancerecord.getLateentry() == 1) {
                                 label.setTextFill(Color.RED);
                             }
                       }
                      if (attendancerecord.getManualentry() == 1){
                           label.setStyle("-fx-font-weight:BOLD;");
                       }
                       setGraphic(box);
                   } else {
                       setGraphic(null);
                   }
               }
            };
        });
    
     
     TableColumn<Attendancerecord,Attendancerecord> exittime  = new TableColumn();
     exittime.setText(LanguageLabels.getLabel("EXIT_TIME"));
     styleHeaderLabel(exittime);
     exittime.setMaxWidth(65);
    exittime.setCellValueFactory((TableColumn.CellDataFeatures<Attendancerecord, Attendancerecord> features)
                                -> new ReadOnlyObjectWrapper(features.getValue()));
     
     exittime.setCellFactory((TableColumn<Attendancerecord, Attendancerecord> column) -> {
            return new TableCell<Attendancerecord, Attendancerecord>() {
               private VBox box  = new VBox(0);
               private Label label  = createLabel();

               {
                   box.getChildren().addAll(label);
                   setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
               }

                private final Label createLabel() {
                   Label label = new Label();
                   VBox.setVgrow(label, Priority.ALWAYS);
                   label.setMaxWidth(Double.MAX_VALUE);
                   label.setAlignment(Pos.CENTER);
                   return label;
               }

               @Override
               public void updateItem(Attendancerecord attendancerecord, boolean empty) {
                   if (attendancerecord != null) {
                       label.setText("");
                       label.setTextFill(Color.BLACK);
                       label.setStyle("");
                       // Unlike the entry cell, bold for a manual entry is applied only inside the
                       // PRESENT branch. getEarlyexit can be null, so it is checked before
                       // comparing it with 1, which would otherwise throw on unboxing.
                       if (attendancerecord.getAttstatus() == Constants.PRESENT) {
                           label.setText(attendancerecord.getExittimeHHmm());

                             if (attendancerecord.getEarlyexit() != null) {
                              if (attendancerecord.getEarlyexit() == 1) {
                                 label.setTextFill(Color.RED);
                             }
                             }
                            
           if (attendancerecord.getManualentry() == 1) {

                           label.setStyle("-fx-font-weight:BOLD;");
                       }
                       }
                       setGraphic(box);
                   } else {
                       setGraphic(null);
                   }
               }
            };
        });


     
     
        
      TableColumn<Attendancerecord,String> hrsworked  = new TableColumn();
     hrsworked.setText(LanguageLabels.getLabel("HRS_WORKED"));
     styleHeaderLabel(hrsworked);
     hrsworked.setMaxWidth(90);
     hrsworked.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("workspanstr"));

     
      TableColumn<Attendancerecord,String> othours  = new TableColumn();
     othours.setText(LanguageLabels.getLabel("OT_HRS"));
     styleHeaderLabel(othours);
     othours.setMaxWidth(30);
     othours.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("overtimehours"));
    
     TableColumn<Attendancerecord,String> penalty  = new TableColumn();
     penalty.setText(LanguageLabels.getLabel("PENALTY"));
     styleHeaderLabel(penalty);
     penalty.setMaxWidth(45);
     penalty.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("penalty"));
   
     TableColumn<Attendancerecord,String> remarks  = new TableColumn();
     remarks.setText(LanguageLabels.getLabel("REMARKS"));
     styleHeaderLabel(remarks);
     remarks.setMaxWidth(150);
     remarks.setCellValueFactory(new PropertyValueFactory<Attendancerecord, String>("remarksstr"));

 
     
    // The same thirteen columns appear in the same order in both lists. A new column must be added
    // to both, or it will be unstyled or missing.
    styleColumns(sr,colname,attdate,weekday,statusimage, statusstr, shift, entrytime,exittime,hrsworked, othours,penalty,remarks);
    attendanceTable.getColumns().addAll(sr,colname,attdate,weekday,statusimage, statusstr, shift, entrytime,exittime,hrsworked, othours,penalty,remarks);
  
  // 880 pixels fits inside the 900-pixel scroll pane set up in initialize.
  attendanceTable.setPrefWidth(880);
    attendanceTable.setMinWidth(880);
    
     attendanceTable.setVisible(true);
     
        // Each row opens the edit dialog on a double-click. The isEmpty check stops the filler
        // rows below the data from opening it with a null record.
        attendanceTable.setRowFactory( tvi -> {
                TableRow<Attendancerecord> row = new TableRow();
                row.setOnMouseClicked(e -> {
                    if (e.getClickCount() == 2 && (!row.isEmpty()) ) {
                    openEditDialog(row.getItem());
                
                    }
                });
              return row ;
           });


    
  }
    private void applyEmployee(Employee lemployee){
        
    }

/**
 * Blocks until the alert is closed. The edit dialog loop relies on this, so the message is read
 * before the dialog reappears.
 */
private void showError(String error)
{
            Alert alert = new Alert(Alert.AlertType.ERROR);
alert.setTitle("Error");
alert.setHeaderText("Error while saving attendance details");
alert.setContentText(error);

alert.showAndWait();
}




    /**
     * Also called with a null event after a successful manual save, to rebuild the report from
     * page 0. It creates new shift, crew, attendance and employee services on each call, and
     * openEditDialog later uses them.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");
        attendancereportpane.getChildren().remove(attendanceTable);
        attendanceTable = new TableView<>();
  Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
  
    employeeService = new EmployeeFacade();
    shiftService = new ShiftFacade();
    crewService = new CrewDao();
    attendanceService = new AttendanceRecordFacade();
        shiftAllocations = new ArrayList();
    // The from date must be set. If reading the to date throws, for example when that picker is
    // empty, the report covers only the from date.
    JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
    JDate jtodate =  null;
    try {
        jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
    } catch (Exception ex) {
         System.out.println("Error " + ex.toString());
        jtodate = new JDate(jfromdate.getTime());
    }
     System.out.println("To date" + jtodate);
    // Refuses three cases, each with a localized error and no search: a to date before the from
    // date, a to date later than now, and a span of more than 31 days.
    if (jtodate.before(jfromdate)) {
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        }
      if (jtodate.after(new Date())) {
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));
            return;
        }
      
       // The task visits jfromdate.add(0) through add(daysforreport - 1). When getDaysBetween
       // gives 30, daysforreport is 31 and offsets 0 to 30 are read. A result of 31 or more is
       // refused.
       int daysforreport = jtodate.getDaysBetween(jfromdate) + 1;
       if (daysforreport > 31) {
           AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
           return;
       }
       System.out.println("daysforreport " + daysforreport);
       
   
    // The button stays disabled and the spinner visible until the task either reports done or
    // fails. Each handler below undoes both.
    btnSearch.setDisable(true);
    imgProcessing.setVisible(true);
 
 
   // Runs on a separate thread and builds a new records list. The UI is updated only from the
   // message listener, which JavaFX calls on the application thread.
   Task searchWorker = new Task<Object>() {
     @Override protected Object call() {
                records = FXCollections.observableArrayList();
                String empname = txtEmpName.getText();
                // Drop the "[code]" suffix of an auto-completed name
                if (empname.indexOf("[") > 0) {
                    // The check only acts when the bracket is not the first character. substring
                    // stops one character before the bracket, which also drops the space: "ABC
                    // [7]" has the bracket at 4, so it becomes "ABC".
                    empname = empname.substring(0, empname.indexOf("[") - 1);
                }
                // Wrapping the text in % turns it into a contains-style pattern. An empty box
                // gives "%%".
                empname = "%" + empname + "%";
                int irecordnum = 1;
                // Passes the selected department id as it is. The "ALL" entry added in initialize
                // has id 0. Both combos select their first item in initialize, so getValue() has a
                // value as long as the lists are not empty.
                List<Employee> employeelist =  employeeService.searchActiveEmployees(comboLocation.getValue().getId(), comboDepartment.getValue().getId(), empname);
                

                // Results are grouped by employee, then by day, with each day's rows in ascending
                // order. irecordnum continues across employees, so the SR column runs 1 to N over
                // the whole result.
                for (Employee emp: employeelist){

                    for (int i=0;i< daysforreport;i++)
                    {
                        List<Attendancerecord> attendancerecordlist = attendanceService.findByEmployeeAscending(emp, jfromdate.add(i));
                        for (Attendancerecord attendancerecord: attendancerecordlist) {
                            if (attendancerecord != null) {
 
                                attendancerecord.setEmployeedetails(emp.getName() + "[" + emp.getCode() + "]");
                                   // A manual row's remark includes the saved update reason when a
                                   // manual attendance entry exists for that date and employee.
                                   // Otherwise the remark just says it was a manual update.
                                   if (attendancerecord.getManualentry() == 1) {
                                       Manualattendance details = attendanceUpdater.findManualAttendance(attendancerecord.getAttdate(), emp.getId());
                                        if (details != null) {
                                          attendancerecord.setRemarksstr("Manual update (" + details.getUpdateremarks() + ")");
                                        } else {
                                        attendancerecord.setRemarksstr("Manual update ");
                                        }
                                   }

                                // The shift is attached only when the lookup finds one. The SHIFT
                                // column then reads its value from the record.
                                Shift s =   shiftService.find((int) attendancerecord.getShiftid());
                                if (s != null) {
                                    attendancerecord.setShift(s);
                                  }
                                  attendancerecord.setRecordnum(irecordnum++);
                                   records.add(attendancerecord);
                                
                               }
                        }




                    }
              }
               
              
            // This message is the only completion signal. Each search makes a new Task whose
            // message starts empty, so setting "done" always fires the listener.
            updateMessage("done");
         return true;
     }
};
   searchWorker.messageProperty().addListener(new ChangeListener<String>() {

            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                Pagination pgn=new Pagination();
                // The division is already an integer, so floor does nothing, and one page is added
                // for any remainder. For example, 30 records give 2 + 1 = 3 pages, 28 give exactly
                // 2, and 0 give 0.
                int pagecount = (int) Math.floor(records.size() / 14);
                if (records.size() % 14 != 0) {
                    pagecount++;
                }
                System.out.println("page count " + pagecount);
                pgn.setPageCount(pagecount);
                // Shows page 0 of the new results, then wraps the table and pagination together as
                // the scroll pane content.
                pageIndex = 0;
                reloadPage();
                VBox vbox = new VBox();
                vbox.getChildren().add(attendanceTable);
                vbox.getChildren().add(pgn);
                scrollPane.setContent(vbox);
                // On every page change a new TableView is created, because reloadPage adds columns
                // and would duplicate them on the old table. The VBox is then rebuilt around the
                // new table.
                pgn.currentPageIndexProperty().addListener(new ChangeListener<Number>(){
                   @Override
                    public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue){
                        System.out.println("Pagination Changed from " + oldValue +" , to " + newValue);
                        pageIndex = newValue.intValue();
                        attendanceTable.getItems().clear();
                        attendanceTable = new TableView();
                        reloadPage();
                          VBox vbox = new VBox();
                          vbox.getChildren().add(attendanceTable);
                          vbox.getChildren().add(pgn);
                          scrollPane.setContent(vbox);
                    }
              });
                lbltip.setLayoutY(260);
                btnSearch.setDisable(false);
                imgProcessing.setVisible(false);
            }
        });

   // On failure the exception is only printed. The previous table stays shown, and the controls
   // are restored so the user can search again.
   searchWorker.setOnFailed(e -> {
       System.out.println("Error " + searchWorker.getException());
       btnSearch.setDisable(false);
       imgProcessing.setVisible(false);
   });
   new Thread(searchWorker).start();
        
    }

    /**
     * Edits the table's selected item and does nothing when no row is selected. With several rows
     * selected, only the one returned by getSelectedItem is edited.
     */
    @FXML
    private void handleEditAction(ActionEvent event) {
        System.out.println("Edit button clicked!");
        Attendancerecord attrec = attendanceTable.getSelectionModel().getSelectedItem();
        if (attrec != null) {
           openEditDialog(attrec); 
        } 
    }
    
    /**
     * Shows a modal dialog prefilled with the record's times, or with the default shift's times.
     * It repeats until a manual update is saved or the dialog is cancelled. It uses services that
     * handleSearchAction sets up, and table rows only exist after a search.
     */
    private void openEditDialog(Attendancerecord attrec) {
        Employee employee = this.employeeService.find(attrec.getEmpid());
        JDate jDate = new JDate(attrec.getAttdate().getTime());
        LocalDate ldate = jDate.toLocalDate();
        
        // Both new dates start as the attendance date. For a PRESENT record with stored times,
        // each takes the actual entry or exit date, so an exit after midnight is prefilled with
        // the next day.
        LocalDate lentrydate = new JDate(attrec.getAttdate().getTime()).toLocalDate();
        LocalDate lexitdate = new JDate(attrec.getAttdate().getTime()).toLocalDate();
      
        // The employee's default shift value is looked up as a crew. That crew's shift id then
        // gives the shift whose start and end times are the fallback times.
        Shift defaultShift = shiftService.find(crewService.find((int) employee.getDefaultshift()).getShiftid());
           
            String strentrytime  = defaultShift.getStarttime();
            String strexittime = defaultShift.getEndtime();
            if (attrec.getAttstatus() == Constants.PRESENT) {
                if (attrec.getEntrytime() != null) {
                    lentrydate =  new JDate(attrec.getEntrytime().getTime()).toLocalDate();
                    strentrytime = attrec.getEntrytimeHHmm();
                }
                if (attrec.getExittime() != null) {
                    lexitdate =  new JDate(attrec.getExittime().getTime()).toLocalDate();
                    strexittime = attrec.getExittimeHHmm();
                }
           
            } 
        DatePicker dtEntryDate = new DatePicker(lentrydate);
        DatePicker dtExitDate = new DatePicker(lexitdate);
        dtEntryDate.setConverter(AppUtils.DATE_CONVERTER);
        dtExitDate.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(dtEntryDate, dtExitDate);
        dtEntryDate.setPrefWidth(120);
        dtExitDate.setPrefWidth(120);
        
        // The TimeInputField boxes are what the dialog shows and what the result converter reads.
        TimeInputField entrytimebox = new TimeInputField(strentrytime);
        System.out.println("Exit time in the box : " + strexittime);
        TimeInputField exittimebox = new TimeInputField(strexittime);

        TextField txtEntrytime = new TextField(strentrytime);
        TextField txtExittime = new TextField(strexittime);
        
        // The reason box starts with the localized REASON label as its text. The blank-reason
        // check below therefore passes unless the user clears it.
        TextField txtUpdateReason = new TextField(LanguageLabels.getLabel("REASON"));
        
        txtEntrytime.setPrefWidth(50);
        txtExittime.setPrefWidth(50);
        txtUpdateReason.setPrefWidth(200);
        
        
        LocalDate entrydate = new JDate().toLocalDate();
        LocalDate exitdate = new JDate().toLocalDate();
        int deviceuserid = 0;
        boolean ignorelate = false;
        boolean ignoreabsent = false;
        boolean multibranchaccess = false;
   

        String title = "Attendance update";
        Dialog<Manualattendance> dialog = new Dialog<>();
        dialog.setTitle(title);
        dialog.setHeaderText(LanguageLabels.getLabel("ATT_UPDATE_MESSAGE"));

// Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        // Rows 1 to 4 show the current date, status, entry and exit. Rows 5 and 6 take the new
        // date and time pairs, and row 7 takes the reason.
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(5, 150, 10, 10));

          Label curattdate = new Label(attrec.getAttdatestr());
          Label curentrytime = new Label(attrec.getEntrytimeHHmm());
         Label curexittime = new Label(attrec.getExittimeHHmm());
         Label curstatus = new Label(attrec.getStatusStr());
         
     grid.add(new Label(LanguageLabels.getLabel("ATTENDANCE_DATE")), 0, 1);
        grid.add(curattdate, 1, 1);
        grid.add(new Label(LanguageLabels.getLabel("STATUS")), 0, 2);
        grid.add(curstatus, 1, 2);
                       
       grid.add(new Label(LanguageLabels.getLabel("ENTRY_TIME")), 0, 3);
        grid.add(curentrytime, 1, 3);
        grid.add(new Label(LanguageLabels.getLabel("EXIT_TIME")), 0, 4);
        grid.add(curexittime, 1, 4);

       HBox hboxentry = new HBox(10);
        hboxentry.getChildren().addAll(dtEntryDate,entrytimebox);
        grid.add(new Label(LanguageLabels.getLabel("NEW_ENTRY_DATE_TIME")), 0, 5);
        grid.add(hboxentry, 1, 5);
              
  
        HBox hboxexit = new HBox(10);
        hboxexit.getChildren().addAll(dtExitDate,exittimebox);
        grid.add(new Label(LanguageLabels.getLabel("NEW_EXIT_DATE_TIME")), 0, 6);
        grid.add(hboxexit, 1, 6);
        
    
        grid.add(new Label(LanguageLabels.getLabel("UPDATE_REASON")), 0, 7);
        grid.add(txtUpdateReason, 1, 7);
       
        
        dialog.getDialogPane().setContent(grid);

// Convert the result to a Manualattendance when the save button is clicked.
        dialog.setResultConverter(dialogButton -> {
            // Save returns a Manualattendance. Any other button returns null, which
            // Dialog.showAndWait reports as an empty Optional.
            if (dialogButton == okButtonType) {
                Manualattendance matt = new Manualattendance();
                matt.setAttrec(attrec);
                matt.setAttdate(attrec.getAttdate());
                matt.setEmpid(attrec.getEmpid());
                String strnewentry; 
                try {


             // Joins the picked date as yyyy-MM-dd with the typed time, for example "2024-03-05"
             // plus "08:30". The result is parsed as yyyy-MM-dd HH:mm. If building or parsing
             // throws, the object is returned without an entry time, and the loop reports an
             // invalid entry time.
             strnewentry = AppUtils.formatDate(AppUtils.toDate(dtEntryDate.getValue()),"yyyy-MM-dd") + " " + entrytimebox.getTime();
                matt.setEntrytime(new JDate(strnewentry, "yyyy-MM-dd HH:mm"));
              System.out.println("PARSED" + matt.getEntrytime());
                } catch (Exception ex) {
                  return matt;
              }
               try {


             // Same as the entry time. A failure here returns the object without an exit time,
             // which the loop reports as an invalid exit time.
             strnewentry = AppUtils.formatDate(AppUtils.toDate(dtExitDate.getValue()),"yyyy-MM-dd") + " " + exittimebox.getTime();
                matt.setExittime(new JDate(strnewentry, "yyyy-MM-dd HH:mm"));
              System.out.println("PARSED" + matt.getExittime());
                } catch (Exception e) {
                  return matt;
              }
                // Every saved manual update marks the day PRESENT, whatever the record's previous
                // status.
                matt.setAttstatus((short) Constants.PRESENT);
                matt.setUpdatedon(new Date());
                matt.setUpdateremarks(txtUpdateReason.getText());
                  return matt;
            }
            return null;
        });
        // Show the dialog again until the update is saved or the dialog is closed
        boolean doIContinue = true;
        // The same dialog object is shown again each time, so the user's typed values survive
        // after an error message.
        while (doIContinue) {
            Optional<Manualattendance> result = null;
            try {
                result = dialog.showAndWait();
            } catch (Exception ex) {
                System.out.println("error" + ex.toString());
            }
        
        // result is null only when showAndWait threw. In that case doIContinue stays true and the
        // dialog is shown again.
        if (result != null) {
            if (result.isPresent())  {
            
                if (result.get() != null) {
                     // Checks run in order: entry time, then exit time, then a non-empty reason.
                     // Each failure shows an alert and reopens the dialog.
                     if (result.get().getEntrytime() == null) {
                       showError(LanguageLabels.getLabel("INVALID_ENTRY_TIME"));
                      continue;
                      } else if (result.get().getExittime() == null) {
                        showError(LanguageLabels.getLabel("INVALID_EXIT_TIME"));
                        continue;
                   } else if (result.get().getUpdateremarks().length() == 0) {
                       showError("Update reason can not be blank!");
                       continue;
                   } else {
                     StringBuffer sbf = new StringBuffer();
                     // On failure, saveManualAttendance's message is read from sbf and shown, and
                     // the dialog reopens. On success the whole search reruns, so the table shows
                     // the updated values from page 0.
                     if (attendanceUpdater.saveManualAttendance(result.get(), employee, sbf)) {
                          handleSearchAction(null);
                          doIContinue = false;
                      } else {
                          showError(sbf.toString());
                     }
                       
                }
                } else {
                   System.out.println("Null returned!");
                }

              } else {
                
                // An empty Optional means Cancel or the window was closed, which ends the loop
                // without saving.
                doIContinue = false;
            }
       } else {
           System.out.println("Null result obtained!");
       }
        }
    }
    
    


     
    /**
     * Runs after the FXML fields are injected. It must run before any search, because it creates
     * scrollPane, attendanceUpdater and employeeService and fills the filter combos. An exception
     * while setting the default from date to today is ignored.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
     locationService = new LocationFacade();
     departmentService = new DepartmentDao();
     attendanceUpdater = new ManualAttendanceFacade();
     employeeService = new EmployeeFacade();
      List<String> stremplist = employeeService.getEmployeeSuggestions();
     try {
         dtFromDate.setValue(new JDate().toLocalDate());
     } catch (Exception ex) {
         
     }
     
     dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
     dtToDate.setConverter(AppUtils.DATE_CONVERTER);
     AppUtils.bindDatePickers(dtFromDate,dtToDate);
   lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
   lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
   lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
   lblloc.setText(LanguageLabels.getLabel("LOC"));
   lbldept.setText(LanguageLabels.getLabel("DEPT"));
   lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
   btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
    // In the Arabic layout these controls are moved 20 pixels to the left.
    if (AppUtils.arabicLayout) {
        AppUtils.shiftLeft(20.0,dtFromDate,dtToDate,lblfromdate,lbltodate,lblloc);
        AppUtils.shiftLeft(20.0,txtEmpName,btnSearch);
    }
     
      // Centers the controls on the primary screen. For example, on a 1920-pixel-wide screen the
      // 900-pixel scroll pane starts at (1920 - 900) / 2 = 510, and the edit button at (1920 - 50)
      // / 2 = 935.
      Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
       double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
       double left = (width - paneWidth) / 2; 
       double editleft = (width - 50) / 2; 
       double scrollpanelft = (width - 900) / 2; 
       AnchorPane.setLeftAnchor(searchPane, left);
       AnchorPane.setLeftAnchor(edit, editleft);
       AnchorPane.setBottomAnchor(edit, 10d);


        scrollPane = new ScrollPane();
        scrollPane.setPrefWidth(900);
        AnchorPane.setLeftAnchor(scrollPane, scrollpanelft);
        // The height leaves 280 pixels of screen for the 150-pixel top anchor and the edit button
        // area.
        scrollPane.setPrefHeight(primaryScreenBounds.getMaxY() - 280);
        AnchorPane.setTopAnchor(scrollPane, 150d);

          attendancereportpane.getChildren().add(scrollPane);
        lblattendancereport.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 100);  
           List<Location> locationlist = locationService.findAll();
           List<Department> departmentlist = departmentService.findAll();
           // Adds an "ALL" department with id 0 at the front, which the search passes as the
           // department id. Selecting the first item in each combo gives the search a value before
           // the user picks one.
           departmentlist.add(0, new Department(0, LanguageLabels.getLabel("ALL")));
           comboLocation.setItems(FXCollections.observableArrayList(locationlist));
           comboLocation.getSelectionModel().selectFirst();
           comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
           comboDepartment.getSelectionModel().selectFirst();
        edit.setText(LanguageLabels.getLabel("EDIT"));
        lblattendancereport.setText(LanguageLabels.getLabel("ATTENDANCE_UPDATE"));
        
           // The typed employee name gets suggestions from this list. The search task removes any
           // bracketed suffix before matching.
           TextFields.bindAutoCompletion(txtEmpName, stremplist);
    }   


    /**
     * Only prints a log line.
     */
    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }


    
}
