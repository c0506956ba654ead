/*
 * Drives a leave-applications report screen. The user picks a date range, an optional employee and
 * a leave type, and a background Task loads the matching leave applications. The Task then fills
 * in each one's employee display text and leave type name and stores the result in leaveList.
 * Search builds a fresh eight-column table on the FX thread, while export writes the same list to
 * an .xls workbook and opens it. Printing splits leaveList into page-sized tables, and cancelling
 * an approved leave reruns the search to refresh the view. leaveList is the state these paths
 * share, so printing works on whatever the last search or export loaded.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveApplicationFacade;
import app.attendance.LeaveTypeFacade;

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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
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
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;

import model.Constants;
import model.Employee;
import model.Leaveapplication;
import model.Leavetype;
import model.PrinterConfiguration;
import model.Shiftallocation;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.controlsfx.control.textfield.TextFields;

public class AttendanceReportController6 implements Initializable {

    /**
     * Not injected from FXML: each search removes the previous table from the pane and builds a
     * new one, so this points at the table built by the latest search.
     */
    private TableView<Leaveapplication> leaveTable;
    @FXML
    private AnchorPane attendancereportpane;
    private LeaveTypeFacade leaveTypeDao;
    @FXML
    private Label lblattendancereport;
    /**
     * Result of the latest search or export query. It is written on a worker thread and read by
     * the table listener, printing and the Excel export. Each query replaces the list object
     * rather than changing its contents.
     */
    private ObservableList<Leaveapplication> leaveList;

    /**
     * Swaps the plain header text for a centered, wrapping label so long localized titles break
     * across lines. The StackPane width is bound to the column width minus 5 pixels, so a 90-pixel
     * column gets an 85-pixel label that follows later resizes.
     */
    private void decorateColumnHeader(TableColumn col) {
        Label label = new Label(col.getText());
        label.setStyle("-fx-padding: 8px;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);
        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);
    }
    @FXML
    private Label lbltip;
    @FXML
    private Label lblleavetype;
    @FXML
    private Label lblperiod;
    @FXML
    private Label lblfromdate;
    @FXML
    private Label lbltodate;
    @FXML
    private Label lblempname;

    @FXML
    private DatePicker dtFromDate;

    @FXML
    private DatePicker dtToDate;

    private LeaveApplicationFacade leaveApplicationDao;

    /**
     * Builds a binary .xls workbook from leaveList. Sheet row 0 holds the report title, row 1 the
     * eight column headings in the same order as the on-screen table, and data starts at row 2.
     * Called from the export worker thread after leaveList has been reloaded.
     */
    public void exportToExcel()
    {
        // Create a blank workbook
        HSSFWorkbook workbook = new HSSFWorkbook();
          
        // Create a blank sheet
        HSSFSheet sheet = workbook.createSheet();
          
        workbook.getCreationHelper();
        HSSFRow row = sheet.createRow(0);
        workbook.createCellStyle();
          
        HSSFCell cell = row.createCell(0);
        cell.setCellValue(LanguageLabels.getLabel("LEAVE_APPLICATIONS_REPORT"));
        row = sheet.createRow(1);
        cell = row.createCell(0);
        cell.setCellValue(LanguageLabels.getLabel("SR"));
        cell = row.createCell(1);
        cell.setCellValue(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
        cell = row.createCell(2);
        cell.setCellValue(LanguageLabels.getLabel("LEAVE_TYPE"));
        cell = row.createCell(3);
        cell.setCellValue(LanguageLabels.getLabel("FROM_DATE"));
        cell = row.createCell(4);
        cell.setCellValue(LanguageLabels.getLabel("TO_DATE"));
        cell = row.createCell(5);
        cell.setCellValue(LanguageLabels.getLabel("DAYS"));
        cell = row.createCell(6);
        cell.setCellValue(LanguageLabels.getLabel("DESCRIPTION"));
        cell = row.createCell(7);
        cell.setCellValue(LanguageLabels.getLabel("STATUS"));
        // currow tracks the sheet row, and the serial number is currow - 1. The first record, at
        // sheet row 2, is numbered 1, and the tenth, at row 11, is numbered 10.
        int currow=2;
        for(Leaveapplication rec:leaveList)
        {
          row = sheet.createRow(currow);
          cell = row.createCell(0);
          cell.setCellValue(currow - 1);
          currow++;
          cell = row.createCell(1);
          cell.setCellValue(rec.getEmpdetails());
          cell = row.createCell(2);
          cell.setCellValue(rec.getLeavetypename());
          cell = row.createCell(3);
          cell.setCellValue(rec.getFromdatestr());
          cell = row.createCell(4);
          cell.setCellValue(rec.getTodatestr());
          cell = row.createCell(5);
          // Written as a number rather than text so the days column can be summed or sorted in the
          // spreadsheet; a half day stays 0.5.
          cell.setCellValue(rec.getLeavevalue().doubleValue());
          cell = row.createCell(6);
          cell.setCellValue(rec.getDescription());
          cell = row.createCell(7);
          cell.setCellValue(rec.getStatusstr());
        }
          
        // The workbook is first written to a file named only by the time of day inside a per-day
        // folder under the working directory, e.g. exports/<yyyyMMdd>/143005.
        String backuppath = System.getProperty("user.dir") + "/exports/"+AppUtils.formatDate(new Date(),"yyyyMMdd")+"/"
                         + AppUtils.formatDate(new Date(),"HHmmss");
        try
        {
            File exportedFile = new File(backuppath);
            // mkdirs creates the dated folder on the first export of the day and does nothing when
            // it already exists.
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            FileOutputStream fout=new FileOutputStream(exportedFile);

            //write this workbook to an Outputstream.
            workbook.write(new FileOutputStream(exportedFile));
            fout.close();
            workbook.close();
            fout = null;
            workbook = null;

            System.out.println("Now opening the file!");
            // The export is then copied to a name with an .xls extension in the same folder, e.g.
            // AttendanceDetails_143005.xls, so the desktop can pick a spreadsheet program to open
            // it.
            String copypath = System.getProperty("user.dir") + "/exports/"+AppUtils.formatDate(new Date(),"yyyyMMdd")+"/AttendanceDetails_"
                             + AppUtils.formatDate(new Date(),"HHmmss") + ".xls";
            File copyFile = new File(copypath);

            FileOutputStream copyout = new FileOutputStream(copypath);
            Files.copy(exportedFile.toPath(), copyout);
            copyout.flush();
            copyout.close();
            // Desktop.open hands the copy to the operating system's default handler for .xls
            // files.
            Desktop.getDesktop().open(copyFile);
        }catch(Exception ex)
        {
            // Failures are only logged to standard output; the user sees no alert and no file
            // opens.
            System.out.println("error in export " + ex.toString());

        }finally
        {
            try
            {
                workbook.close();
            } catch(Exception ex1){}
        }
    }

    /**
     * Modal error alert used by the cancel action. showAndWait blocks, so the caller continues
     * only after the user closes it.
     */
    private void showCancelError(String error)
    {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("Error while cancelling leave");
        alert.setContentText(error);
        alert.showAndWait();
    }

    /**
     * The edit action shows this before rerunning the search, so the refreshed table appears after
     * the user dismisses it.
     */
    private void showCancelSuccess()
    {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Success");
        alert.setHeaderText("Leave cancelled successfully!");
        alert.showAndWait();
    }

    @FXML
    private ImageView imgProcessing;

    private EmployeeFacade employeeDao;

    @FXML
    private TextField txtEmpName;

    /**
     * Its first item is the ALL entry added in initialize and selected there, so both query
     * workers find a value to read an id from.
     */
    @FXML
    private ComboBox<Leavetype> comboLeavetype;

    @FXML
    private Pane searchPane;

    @FXML
    private Button btnSearch;

    @FXML
    private Button btnPrint;
    @FXML
    private Button btnExport;

    private LeaveApplicationFacade leaveApplicationDaoAlt;

    private List<Shiftallocation> shiftallocationList;

    /**
     * Prints leaveList as a series of pages, each a freshly built table holding at most one page
     * of rows under the report title.
     */
    @FXML
     private void handlePrintAction()
     {
        // The dialog's result supplies both the page layout and the printer used for every page of
        // this job.
        PrinterConfiguration printerConfig = AppUtils.showPrintDialog("Portrait");

        // Rows per page depend on the chosen orientation: 36 in portrait, while landscape pages
        // get half as many, 18.
        int irowsperpage = 36;
        if(printerConfig.getPagelayout().getPageOrientation().equals(PageOrientation.LANDSCAPE))
        {
            irowsperpage = 18;
        }
        // Ceiling division: leaveList.size()/irowsperpage is already integer division, and any
        // remainder adds a page. With 40 rows in portrait, 40/36 = 1 and 40 % 36 = 4, giving 2
        // pages. With exactly 36 rows it is 1 page, and an empty list gives 0 pages, so nothing
        // prints.
        int pagecount = (int)Math.floor(leaveList.size()/irowsperpage);
        if(leaveList.size()%irowsperpage !=0)
        {
            pagecount++;
        }
        for(int i=0;i<pagecount;i++)
        {
            TableView<Leaveapplication> printtable = new TableView<>();
            // icurrindex is the first row of page i, and the last page takes whatever remains.
            // Continuing the 40-row example, page 1 starts at 36; 40 is not greater than 72, so it
            // gets subList(36, 40), four rows.
            final int icurrindex = i * irowsperpage;
            if(leaveList.size() > icurrindex + irowsperpage)
            {
                // observableArrayList copies the sublist's elements into a new list that belongs
                // to this page's table.
                printtable.setItems(FXCollections.observableArrayList(leaveList.subList(icurrindex,icurrindex + irowsperpage)));
            }else
            {
               printtable.setItems(FXCollections.observableArrayList(leaveList.subList(icurrindex,leaveList.size())));
            }
            printtable.setPrefWidth(780);
            printtable.setMinWidth(500);
            TableColumn<model.Leaveapplication, String> sr = new TableColumn<model.Leaveapplication, String>();
            sr.setText(LanguageLabels.getLabel("SR"));
            decorateColumnHeader(sr);
            sr.setMaxWidth(40);

            // Serial numbers come from the row's position within this page's items, so numbering
            // restarts at 1 on every printed page.
            sr.setCellValueFactory(given ->
                  new ReadOnlyObjectWrapper(printtable.getItems().indexOf(given.getValue()) + 1).asString()
            );

            TableColumn<model.Leaveapplication, String> colname = new TableColumn<model.Leaveapplication, String>();
            colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
            decorateColumnHeader(colname);
            colname.setMaxWidth(180);
            colname.setCellValueFactory(
               new PropertyValueFactory<model.Leaveapplication,String>("empdetails")
           );

            TableColumn<model.Leaveapplication, String> leavetype = new TableColumn<model.Leaveapplication, String>();
            leavetype.setText(LanguageLabels.getLabel("LEAVE_TYPE"));
            decorateColumnHeader(leavetype);
            leavetype.setMaxWidth(100);


            leavetype.setCellValueFactory(
           new PropertyValueFactory<model.Leaveapplication,String>("leavetypename")
           );

           TableColumn<model.Leaveapplication, String> fromdate = new TableColumn<model.Leaveapplication, String>();
           fromdate.setText(LanguageLabels.getLabel("FROM_DATE"));
           decorateColumnHeader(fromdate);
           fromdate.setMaxWidth(90);

           fromdate.setCellValueFactory(
           new PropertyValueFactory<model.Leaveapplication,String>("fromdatestr")
           );

           TableColumn<model.Leaveapplication, String> todate = new TableColumn<model.Leaveapplication, String>();
           todate.setText(LanguageLabels.getLabel("TO_DATE"));
           decorateColumnHeader(todate);
           todate.setMaxWidth(90);

          todate.setCellValueFactory(
            new PropertyValueFactory<model.Leaveapplication,String>("todatestr")
          );

          TableColumn<model.Leaveapplication, String> leavevalue = new TableColumn<model.Leaveapplication, String>();
          leavevalue.setText(LanguageLabels.getLabel("DAYS"));
          decorateColumnHeader(leavevalue);
          leavevalue.setMaxWidth(70);


          leavevalue.setCellValueFactory(
             new PropertyValueFactory<model.Leaveapplication,String>("leavevalue")
          );

          TableColumn<model.Leaveapplication, String> leavereason = new TableColumn<model.Leaveapplication, String>();
          leavereason.setText(LanguageLabels.getLabel("DESCRIPTION"));
          decorateColumnHeader(leavereason);
          leavereason.setMaxWidth(110);


         leavereason.setCellValueFactory(
          new PropertyValueFactory<model.Leaveapplication,String>("description")
         );

         TableColumn<model.Leaveapplication, String> statusstr = new TableColumn<model.Leaveapplication, String>();
           statusstr.setText(LanguageLabels.getLabel("STATUS"));
           decorateColumnHeader(statusstr);
           statusstr.setMaxWidth(90);


           statusstr.setCellValueFactory(
                                            new PropertyValueFactory<model.Leaveapplication,String>("statusstr")
                                          );


           printtable.getColumns().addAll(sr,colname,leavetype,fromdate,todate,leavevalue,leavereason,statusstr);
           // Fixed 20-pixel rows let the height be computed up front: 45 pixels for the header
           // plus 20 per row. A full portrait page of 36 rows is 45 + 720 = 765 pixels. Max height
           // is pinned to min so the table neither grows nor shrinks.
           printtable.setFixedCellSize(20);
           printtable.setMinHeight(45 + printtable.getItems().size()*20);
           printtable.setMaxHeight(printtable.getMinHeight());

           VBox printbox = new VBox();
           String reportTitle = LanguageLabels.getLabel("LEAVE_APPLICATIONS_REPORT");

           printbox.getChildren().addAll(new Label(reportTitle),printtable);
           // Each page is printed at a fixed 780-pixel width, the same width used for the
           // on-screen table, with the table's computed height.
           AppUtils.printNode("leaveapplicationreport",printerConfig.getPagelayout(),printerConfig.getPrinter(),printbox,780,(int)printtable.getMinHeight());

        }
     }


     /**
      * Runs the same query and enrichment as the search action, but its worker writes the results
      * to an Excel file instead of showing them in a table.
      */
     @FXML
     private void handleExportAction(ActionEvent event)
     {
         // DatePicker LocalDate values are turned into java.util.Date through AppUtils and then
         // into JDate by epoch milliseconds. The order check and the query therefore use the same
         // instants.
         JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
         JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());

         System.out.println("To date" + jtodate );
         // Stops before any work starts when the range is reversed; equal from and to dates pass
         // this check.
         if(jtodate.before(jfromdate))
         {
            Alert alert =new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Error");
            alert.setContentText("To date can not be before from date!");
            alert.showAndWait();
            return;
         }
         // The button stays disabled and the processing image visible until the worker posts its
         // message, so a second export cannot be started from this button while one runs.
         btnExport.setDisable(true);
         imgProcessing.setVisible(true);
         // Runs the database lookups and file writing off the FX application thread so the window
         // stays responsive. It reads txtEmpName and comboLeavetype from this worker thread.
         final Task searchWorker = new Task() {
                            protected Object call() {
                              try{
                                    int empid = 0;
                                    try
                                    {
                                        // has employee name
                                        String empcode = txtEmpName.getText();
                                        // The employee code is the text between the first '[' and
                                        // the first ']', e.g. 'Name [E012]' gives 'E012'. Text
                                        // without brackets throws inside this try, leaving empid
                                        // at 0.
                                        empcode = empcode.substring(empcode.indexOf("[")+1,empcode.indexOf("]"));

                                        Employee employee = employeeDao.findByCode(empcode);
                                        if(employee != null)
                                        {
                                            empid = employee.getId();
                                        }
                                    }catch(Exception ex)
                                    {

                                    }
                                    // Leave type id 0 is the ALL entry inserted at the top of the
                                    // combo in initialize.
                                    List<Leaveapplication> applist = leaveApplicationDao
                                    .findLeavesBetween(jfromdate,
                                        jtodate,
                                        empid,
                                        comboLeavetype.getValue().getId());
                                     // Each application gets the display text used by the table,
                                     // print and Excel columns. Employee details become 'name
                                     // (code)' when the employee is found, and the leave type id
                                     // is replaced by its name.
                                     for(model.Leaveapplication lapp:applist)
                                    {
                                       model.Employee emp = employeeDao.find(lapp.getEmployeeid());
                                       if(emp !=null)
                                       {
                                            lapp.setEmpdetails(emp.getName() + " (" + emp.getCode() + ")");
                                       }
                                       lapp.setLeavetypename(leaveTypeDao.find(lapp.getLeavetypeid()).getName());
                                    }
                                // A new list replaces leaveList, and exportToExcel then iterates
                                // that list.
                                leaveList = FXCollections.observableArrayList(applist);
                            } catch (Exception ex)
                            {
                                    ex.printStackTrace();
                                    System.out.println(ex.toString());
                            }
                            // Called outside the try, so an export is attempted whether or not the
                            // query succeeded.
                            exportToExcel();

                            // Posting a message is the signal back to the UI. Task delivers
                            // message updates on the FX application thread, so the listener below
                            // may touch controls.
                            updateMessage("ret");
                            return true;

                            }


          };
          searchWorker.messageProperty().addListener(new ChangeListener<String>() {
               @Override
               public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
               {
                  btnExport.setDisable(false);
                  imgProcessing.setVisible(false);
               }
             });
             // A new thread is started for every export; the disabled button is the only guard
             // against overlapping runs.
             new Thread(searchWorker).start();

     }



    /**
     * Reloads leaveList for the chosen range, employee and leave type on a worker thread, then
     * builds a new table on the FX thread and adds it to the pane in place of the previous one.
     */
    @FXML
    private void handleSearchAction(ActionEvent event)
    {
        System.out.println("Search button clicked!");
        // The old table is removed before the query runs, so the pane shows no results table while
        // the search is in progress.
        attendancereportpane.getChildren().remove(leaveTable);
        leaveTable =new TableView<>();
       // Screen bounds are read here on the FX thread and captured for centering the new table
       // later.
       Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();


       JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
       JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());

       System.out.println("To date" + jtodate );
       if(jtodate.before(jfromdate))
       {
           // Shows the localized date-order error and returns before the button is disabled.
           AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
           return;
       }
       btnSearch.setDisable(true);
       imgProcessing.setVisible(true);
       final Task searchWorker = new Task() {
                       protected Object call() {
                           try{
                             int empid = 0;
                             try
                             {
                                 // has employee name
                                 String empcode = txtEmpName.getText();
                                 // Same bracket parsing as the export worker: empid stays 0 when
                                 // no bracketed code is found or no employee has that code.
                                 empcode = empcode.substring(empcode.indexOf("[")+1,empcode.indexOf("]"));

                                 Employee employee = employeeDao.findByCode(empcode);
                                 if(employee != null)
                                 {
                                     empid = employee.getId();
                                 }
                             }catch(Exception ex)
                             {

                             }
                             List<Leaveapplication> applist = leaveApplicationDao
                             .findLeavesBetween(jfromdate,
                                 jtodate,
                                 empid,
                                 comboLeavetype.getValue().getId());
                              for(model.Leaveapplication lapp:applist)
                             {
                                model.Employee emp = employeeDao.find(lapp.getEmployeeid());

                                if(emp !=null)
                                {
                                     lapp.setEmpdetails(emp.getName() + " (" + emp.getCode() + ")");
                                }
                                lapp.setLeavetypename(leaveTypeDao.find(lapp.getLeavetypeid()).getName());
                             }
                         leaveList = FXCollections.observableArrayList(applist);
                     } catch (Exception ex)
                     {
                             ex.printStackTrace();
                             System.out.println(ex.toString());
                     }
                     // The listener below reacts to the message changing to "done".
                     updateMessage("done");
                     return true;

                  }


      };
      // Runs on the FX thread once the worker posts its message and does all the UI work: it binds
      // leaveList to the new table, defines the columns and centers the table.
      searchWorker.messageProperty().addListener(new ChangeListener<String>() {
           @Override
           public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

             // The table holds this list object, so a later query that replaces leaveList does not
             // change this table until the next search rebuilds it.
             leaveTable.setItems(leaveList);
             leaveTable.getSelectionModel().setCellSelectionEnabled(false);
             leaveTable.setEditable(true);
             // Multiple-row selection is enabled, but the edit action acts only on the single item
             // returned by getSelectedItem.
             leaveTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
           leaveTable.setLayoutX(100);
           leaveTable.setLayoutY(150);

           TableColumn<model.Leaveapplication, String> sr = new TableColumn<model.Leaveapplication, String>();
           sr.setText(LanguageLabels.getLabel("SR"));
            decorateColumnHeader(sr);
           sr.setMaxWidth(40);

           // Row numbers come from each item's position in the table's items, counting from 1.
           sr.setCellValueFactory(given ->
                 new ReadOnlyObjectWrapper(leaveTable.getItems().indexOf(given.getValue()) + 1).asString()
           );

           TableColumn<model.Leaveapplication, String> colname = new TableColumn<model.Leaveapplication, String>();
           colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
           decorateColumnHeader(colname);
           colname.setMaxWidth(180);
           colname.setCellValueFactory(
              new PropertyValueFactory<model.Leaveapplication,String>("empdetails")
          );

           TableColumn<model.Leaveapplication, String> leavetype = new TableColumn<model.Leaveapplication, String>();
           leavetype.setText(LanguageLabels.getLabel("LEAVE_TYPE"));
           decorateColumnHeader(leavetype);
           leavetype.setMaxWidth(100);


           leavetype.setCellValueFactory(
              new PropertyValueFactory<model.Leaveapplication,String>("leavetypename")
          );

          TableColumn<model.Leaveapplication, String> fromdate = new TableColumn<model.Leaveapplication, String>();
          fromdate.setText(LanguageLabels.getLabel("FROM_DATE"));
          decorateColumnHeader(fromdate);
          fromdate.setMaxWidth(90);

          fromdate.setCellValueFactory(
          new PropertyValueFactory<model.Leaveapplication,String>("fromdatestr")
          );

          TableColumn<model.Leaveapplication, String> todate = new TableColumn<model.Leaveapplication, String>();
          todate.setText(LanguageLabels.getLabel("TO_DATE"));
          decorateColumnHeader(todate);
          todate.setMaxWidth(90);

          todate.setCellValueFactory(
            new PropertyValueFactory<model.Leaveapplication,String>("todatestr")
          );

          TableColumn<model.Leaveapplication, String> leavevalue = new TableColumn<model.Leaveapplication, String>();
          leavevalue.setText(LanguageLabels.getLabel("DAYS"));
          decorateColumnHeader(leavevalue);
          leavevalue.setMaxWidth(70);


          leavevalue.setCellValueFactory(
            new PropertyValueFactory<model.Leaveapplication,String>("leavevalue")
          );

          TableColumn<model.Leaveapplication, String> leavereason = new TableColumn<model.Leaveapplication, String>();
          leavereason.setText(LanguageLabels.getLabel("DESCRIPTION"));
          decorateColumnHeader(leavereason);
          leavereason.setMaxWidth(110);


          leavereason.setCellValueFactory(
            new PropertyValueFactory<model.Leaveapplication,String>("description")
         );

          TableColumn<model.Leaveapplication, String> statusstr = new TableColumn<model.Leaveapplication, String>();
          statusstr.setText(LanguageLabels.getLabel("STATUS"));
          decorateColumnHeader(statusstr);
          statusstr.setMaxWidth(90);


          statusstr.setCellValueFactory(
                                           new PropertyValueFactory<model.Leaveapplication,String>("statusstr")
                                         );


          leaveTable.getColumns().addAll(sr,colname,leavetype,fromdate,todate,leavevalue,leavereason,statusstr);

          leaveTable.setPrefWidth(780);
          leaveTable.setMinWidth(780);
          leaveTable.setVisible(true);

            attendancereportpane.getChildren().add(leaveTable);
             // Centers the 780-pixel table across the primary screen width. On a 1920-pixel
             // screen, left = (1920 - 780) / 2 = 570.
             double width = primaryScreenBounds.getMaxX();
             double left = (width - 780)/2;
                    AnchorPane.setLeftAnchor(leaveTable, left);

               // Re-enabled only here, after the new table is in place.
               btnSearch.setDisable(false);
               imgProcessing.setVisible(false);
           }
         });
         new Thread(searchWorker).start();
    }

    /**
     * Cancels the selected leave when its status is approved; any other status shows the cancel
     * error instead. Nothing happens when no row is selected.
     */
    @FXML
    private void handleEditAction(ActionEvent event) {
        System.out.println("Edit button clicked!");

        Leaveapplication app = (Leaveapplication)leaveTable.getSelectionModel().getSelectedItem();
        if(app != null)
        {
            if(app.getStatus().shortValue() == Constants.LEAVE_APPROVED)
            {
                // only an approved leave can be cancelled
                app.setStatus((short) Constants.LEAVE_CANCELLATION_APPROVED);

                leaveApplicationDao.cancelLeave(app);
                showCancelSuccess();
                // Reruns the search with the current filters so the table shows the new status;
                // the search handler does not use the null event.
                handleSearchAction(null);

            } else
            {
                showCancelError("Leave already cancelled!");
            }
        }

    }

   private void onRecordSelected(model.Leaveapplication attrec)
    {

        return;
    }

    /**
     * Creates the facades, defaults both dates to today, localizes the labels, fills the leave
     * type combo, wires employee autocompletion and centers the search pane.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        leaveApplicationDao = new LeaveApplicationFacade();
        try
        {
          // Both pickers default to today's date, and any failure while building that date is
          // ignored.
          dtFromDate.setValue(new JDate().toLocalDate());
          dtToDate.setValue(new JDate().toLocalDate());
       }catch(Exception ex)
       {
       }
       // The shared converter controls how both pickers display and parse typed dates.
       dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
       dtToDate.setConverter(AppUtils.DATE_CONVERTER);

       AppUtils.bindDatePickers(dtFromDate,dtToDate);
       lblattendancereport.setText(LanguageLabels.getLabel("LEAVE_APPLICATIONS_REPORT"));
       lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
       lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
       lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));

       lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));

       btnSearch.setText(LanguageLabels.getLabel("SEARCH"));

       lblleavetype.setText(LanguageLabels.getLabel("LEAVE_TYPE"));

       Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
       double width = primaryScreenBounds.getMaxX();

       // Centers the search pane. With a 1920-pixel screen and an 800-pixel pane, left = (1920 -
       // 800) / 2 = 560.
       double paneWidth = searchPane.getPrefWidth();
       double left = (width - paneWidth)/2;
       double editleft = (width - 50)/2;
       AnchorPane.setLeftAnchor(searchPane, left);

       employeeDao = new EmployeeFacade();
       leaveTypeDao = new LeaveTypeFacade();
       List<Leavetype> leavetypelist = leaveTypeDao.findAll();
       // A leave type with id 0 labelled ALL goes first and is selected, so a search left at the
       // default passes leave type id 0.
       leavetypelist.add(0,new Leavetype(0,LanguageLabels.getLabel("ALL"),LanguageLabels.getLabel("ALL")));
       comboLeavetype.setItems(FXCollections.observableArrayList(leavetypelist));
       comboLeavetype.getSelectionModel().selectFirst();

       // These suggestions feed ControlsFX autocompletion. Choosing one fills txtEmpName with the
       // text the handlers later parse for a code between '[' and ']'.
       List<String> stremplist = employeeDao.getEmployeeSuggestions();

       TextFields.bindAutoCompletion(txtEmpName, stremplist);

       // Places the title label 100 pixels left of the screen's horizontal center.
       lblattendancereport.setLayoutX(primaryScreenBounds.getMaxX()/2 - 100);

       btnExport.setText(LanguageLabels.getLabel("EXPORT"));

       // In the Arabic layout, AppUtils.shiftLeft moves the controls by group: 20 for the filter
       // row, 10 for the employee label and 25 for the print and export buttons.
       if(AppUtils.arabicLayout)
       {
           AppUtils.shiftLeft(20.0,dtFromDate,dtToDate,lblfromdate,lbltodate,lblleavetype,comboLeavetype,txtEmpName,btnSearch);
           AppUtils.shiftLeft(10.0,lblempname);
           AppUtils.shiftLeft(25.0,btnPrint,btnExport);
       }
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

}
