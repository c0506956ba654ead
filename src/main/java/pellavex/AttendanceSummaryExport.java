/*
 * Builds one attendance summary per active employee for a chosen date range and writes the
 * summaries as CSV, TXT, XML or an Excel sheet under the working directory's exports folder, then
 * opens the file with the desktop's default application. initialize loads system parameter record
 * 1 and restores the saved format, delimiter, header and serial flags and the available and
 * selected field lists. handleExportAction checks the dates, then runs a background Task that
 * fills records, saves the current choices back into those parameters and copies the selected
 * fields into exportFields. Only after that does it call one exporter. All exporters read the
 * shared records, exportFields and systemParams, and turn each field into text through fieldValue.
 */
package pellavex;

import com.sats.JDate;

import app.attendance.AttendanceRecordFacade;
import app.attendance.AttendanceSummaryDao;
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
import javafx.scene.text.TextAlignment;

import model.Attendancerecord;
import model.Attendancesummary;
import model.Department;
import model.Employee;
import model.EmployeeAttendancerecord;
import model.Location;
import model.Shiftallocation;
import model.Systemparams;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.controlsfx.control.ListSelectionView;

/**
 * JavaFX controller for the summary export screen; the FXML-injected controls are only usable once
 * initialize has run.
 */
public class AttendanceSummaryExport implements Initializable
{
    /**
     * Not injected by FXML and never assigned here, so it stays null.
     */
    private TableView<Attendancesummary> summaryTable;
    
    @FXML
    private Pane searchPane;
    
    /**
     * Never read or written by the export path.
     */
    List<Attendancesummary> summaryList;
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport;
    @FXML
    private ComboBox<String> comboMonth;
    @FXML
    private ComboBox<String> comboYear;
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
    private Label lblformat;
    @FXML
    private DatePicker dtFromDate;
    @FXML
    private DatePicker dtToDate;
    @FXML
    private ComboBox<String> comboFormat;
    @FXML
    private CheckBox chkIncludeHeader;
    @FXML
    private CheckBox chkIncludeSerial;
    @FXML
    private TextField txtEmpName;
    @FXML
    private TextField txtDelimiter;
    /**
     * Filled fresh on each export run by the background task and then read by whichever exporter
     * runs; one entry per employee that has a positive location id.
     */
    private List<EmployeeAttendancerecord> records;
    
    private int defaultDayLimit=35;
    private EmployeeFacade employeeFacade;
    private AttendanceSummaryDao summaryDao;
    
    /**
     * Not used by the export path.
     */
    ObservableList<String> itemList=FXCollections.observableArrayList();
    
    private ShiftFacade shiftFacade;
    private LocationFacade locationFacade;
    private DepartmentDao departmentFacade;
    private SystemParamsFacade systemParamsFacade;
    private Systemparams systemParams;
    
    /**
     * Built in code rather than FXML and added to attendancereportpane in initialize; its source
     * side holds the available field names and its target side the names to export, in the order
     * shown.
     */
    ListSelectionView<String> fieldSelector=new ListSelectionView<String>();
    
    private List<Shiftallocation> shiftAllocations;    
    /**
     * Localized names parsed from the stored pipe-separated source list during initialize.
     */
    List<String> sourceFields=new ArrayList<>();   
    /**
     * Localized names parsed from the stored pipe-separated target list during initialize; this
     * also sets the initial export column order.
     */
    List<String> targetFields=new ArrayList<>();

    /**
     * Set to the selector's target list just before exporting; its order sets the column order in
     * every format and its size sets the column count.
     */
    List<String> exportFields;

    /**
     * Applies an inline right-alignment style to each given column; with no arguments it does
     * nothing.
     */
    private void rightAlignColumns(TableColumn... cols) {
        
        for(TableColumn col:cols){
            col.setStyle("-fx-alignment: CENTER-RIGHT;");
            
        }
    }
    /**
     * Blocks on showAndWait, so it must run on the FX thread; the task reaches it through
     * Platform.runLater.
     */
    private void showExportError(String error){
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("Error while export");
        alert.setContentText(error);

        alert.showAndWait();
        
    }
    
    /**
     * Replaces each column's plain header text with a wrapping, centered label so long titles
     * break over several lines instead of being cut off.
     */
    private void wrapColumnHeaders(TableColumn... cols) {
        for (TableColumn col : cols) {
            Label label = new Label(col.getText());
            label.setStyle("-fx-padding: 8px;-fx-font-size: 9px;");
            label.setWrapText(true);
            label.setAlignment(Pos.CENTER);
            label.setTextAlignment(TextAlignment.CENTER);

            // Create a StackPane (or other container) to center the label
            javafx.scene.layout.StackPane stack = new javafx.scene.layout.StackPane();
            stack.getChildren().add(label);

            // The binding keeps the container 5 pixels narrower than the column as it is resized,
            // and the label follows the container, so wrapping adjusts to the column width.
            stack.prefWidthProperty().bind(col.widthProperty().subtract(5)); // adjust padding
            label.prefWidthProperty().bind(stack.prefWidthProperty());

            col.setGraphic(stack);
        }
    }
       
    private void processEmployee(Employee lemployee){
    }

    
    /**
     * Turns the display names back to stored form and joins them with a pipe, the separator
     * initialize splits on; for example ["A","B"] builds "A|B|" and then drops the final pipe to
     * give "A|B". An empty list gives "".
     */
    private String joinFields(List<String> arr){
        
        String retstring="";
        
        for(String str:arr){
            
            retstring+=AppUtils.delocalizeField(str)+"|";
            
        }
        
        // The length check stops substring from getting -1 when the list was empty.
        if(retstring.length()>0){
            return retstring.substring(0, (retstring.length()-1));
        }else return "";        
    }
    /**
     * Writes one row per summary into a single sheet, with an optional header row and an optional
     * serial column placed before the selected fields.
     */
    private void exportExcel(){
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet();

            workbook.getCreationHelper();
            HSSFRow row = sheet.createRow(0);
            
            workbook.createCellStyle();
            
            
            // irow is the next sheet row to write; startcol moves the field columns one place to
            // the right when a serial column takes column 0.
            int irow=0;
            int startcol=0;
            if(systemParams.isIncludeserialsummary())
                startcol=1;
            
            // With a header, record rows start at row 1; without one they start at row 0.
            if(systemParams.isIncludeheadersummary()){
                row = sheet.createRow(0);
                irow=1;
                HSSFCell cell;
                if(systemParams.isIncludeserialsummary()){
                    cell = row.createCell(0);    
                    cell.setCellValue("Sr.");
                }
                
                for(int i=0;i<exportFields.size();i++){
                    cell = row.createCell(i+startcol);    
                    cell.setCellValue(exportFields.get(i));
                }
                
            }

            for(EmployeeAttendancerecord attsum : records)
            {
                row = sheet.createRow(irow);

                HSSFCell cell;
                
                // The serial is the current sheet row index before it is increased, so it is 1 for
                // the first record when a header is present and 0 when there is none.
                if(systemParams.isIncludeserialsummary()){
                    cell = row.createCell(0);    
                    cell.setCellValue(""+irow);
                }
                
                irow++;
                
                for(int i=0;i<exportFields.size();i++){
                    cell = row.createCell(i+startcol);
                    cell.setCellValue(fieldValue(attsum,attsum.getEmp(),exportFields.get(i)));
                }
            }

           // The workbook is first written to a file with no extension, named after the current
           // time, inside a folder named after the current date.
           String backuppath=System.getProperty("user.dir")+ "/exports/" + (AppUtils.formatDate(new Date(),"yyyyMMdd")+"/"+(AppUtils.formatDate(new Date(),"HHmmss")));
                FileOutputStream fout=null;
            try {                
                File exportedFile = new File(backuppath);
                // Creates the dated folder if it is not there yet, so the first export of a day
                // does not fail to open the file.
                exportedFile.getParentFile().mkdirs();
                exportedFile.createNewFile();
                
                fout=new FileOutputStream(exportedFile);
                workbook.write(fout);
                fout.close();
                workbook.close();
                fout=null;
                workbook=null;
                System.out.println("Now opening the file!");
                // The bytes just written are copied to a second file with an .xls name in the same
                // folder, and that copy is the one handed to the desktop to open.
                String copypath=System.getProperty("user.dir")+ "/exports/" + (AppUtils.formatDate(new Date(),"yyyyMMdd")+"/"+"AttendanceSummary_"+(AppUtils.formatDate(new Date(),"HHmmss"))+".xls");
                File copyFile = new File(copypath);
                FileOutputStream copyout=new FileOutputStream(copypath);
                
                Files.copy( exportedFile.toPath(), copyout);
                copyout.flush();
                copyout.close();
                Desktop.getDesktop().open(copyFile);
                
                
            } catch (Exception ex) {
                // Any failure here is only printed to the console; no dialog is shown, and the
                // task still signals completion afterwards.
                System.out.println("error in export "+ex.toString());                
            }finally{
                try{
                    workbook.close();
                }catch(Exception ex){}
            }
    }
    
    /**
     * Writes a SummaryRecords root holding one Record element per summary; each selected field
     * becomes a child element named by toXmlTag, in exportFields order.
     */
    private void exportXml(){
        String backuppath=System.getProperty("user.dir")+ "/exports/" + (AppUtils.formatDate(new Date(),"yyyyMMdd")+"/"+(AppUtils.formatDate(new Date(),"HHmmss"))+".xml");
            try {
             
                File exportedFile =new File(backuppath);
                exportedFile.getParentFile().mkdirs();
                exportedFile.createNewFile();
                
                PrintWriter pr=new PrintWriter(exportedFile);
                pr.println("<SummaryRecords>");
                // The serial here always starts at 1 and goes up by one per record, whether or not
                // a header is set; the header flag has no effect on XML.
                int irow=1;
                for(EmployeeAttendancerecord  rec:records){
                    pr.println("<Record>");
                    if(systemParams.isIncludeserialsummary()){
                        pr.println("<Sr>"+irow+"</Sr>");
                    }
                    irow++;
                    String tagname,openingtag,closingtag;
                    for(int i=0;i<exportFields.size();i++){
                        // The element name comes from a fixed table, not from the field text, so
                        // localized or spaced names still give plain tag names.
                        tagname=toXmlTag(exportFields.get(i));
                        openingtag= "<"+tagname+">";
                        closingtag="</"+tagname+">\n";
                        // Only the value is escaped; closingtag already ends in a newline and
                        // println adds another, so each field is followed by a blank line.
                        pr.println(openingtag+escapeXml(fieldValue(rec,rec.getEmp(),exportFields.get(i)))+closingtag);
                    }
                    pr.println("</Record>");
                }
                pr.println("</SummaryRecords>");
                pr.close();
                pr=null;

                System.out.println("Now opening the file!");
                Desktop.getDesktop().open(exportedFile);
            } catch (Exception ex) {
                System.out.println("error in export "+ex.toString());                
            }
    }

    // Escapes markup characters so field values cannot break the XML structure
    private static String escapeXml(String value){
        // A null value stays null, and string concatenation then writes it as the text null.
        if(value==null)
            return null;
        return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
    }

    
    /**
     * Writes one line per summary, with fields separated by a comma, or for TXT by whatever the
     * delimiter box holds; filetype also becomes the file extension.
     */
    private void exportDelimited(String filetype){
        
            String backuppath=System.getProperty("user.dir")+ "/exports/" + (AppUtils.formatDate(new Date(),"yyyyMMdd")+"/"+(AppUtils.formatDate(new Date(),"HHmmss"))+"."+filetype);
            
            // Any format other than TXT, which in practice is CSV, uses a comma; the TXT delimiter
            // is read from the text box at export time, not from the saved parameters.
            String strdelimiter=",";
            if(filetype.equalsIgnoreCase("TXT"))
                strdelimiter=txtDelimiter.getText();
            
            try {
            
                File exportedFile =new File(backuppath);
                exportedFile.getParentFile().mkdirs();
                exportedFile.createNewFile();
                
                PrintWriter pr=new PrintWriter(exportedFile);
                StringBuffer strline=new StringBuffer();
                // Header names are written as they are, without passing through quoteDelimited,
                // while data values do pass through it.
                if(systemParams.isIncludeheadersummary()){
                    strline=new StringBuffer();
                    if(systemParams.isIncludeserialsummary()){
                       // Serial and field separators are added between items only, so a line never
                       // ends with a delimiter.
                       strline.append("Sr." + strdelimiter);
                    }
                    
                    for(int i=0;i<exportFields.size();i++){
                        strline.append(exportFields.get(i));
                        if(i!=(exportFields.size()-1))
                            strline.append(strdelimiter);
                    }
                    pr.println(strline.toString());
                }
                
                // Serial numbers start at 1 here, whether or not a header line was written.
                int irow=1;
                for(EmployeeAttendancerecord  rec:records){
                    strline=new StringBuffer();
                    if(systemParams.isIncludeserialsummary()){
                        strline.append(""+irow+strdelimiter);
                    }
                    irow++;
                    for(int i=0;i<exportFields.size();i++){
                        // Each value goes through quoteDelimited together with the active
                        // delimiter, so a value that contains the separator can be kept apart from
                        // the fields around it.
                        strline.append(AppUtils.quoteDelimited(fieldValue(rec,rec.getEmp(),exportFields.get(i)),strdelimiter));
                        if(i!=(exportFields.size()-1))
                            strline.append(strdelimiter);
                    }
                    
                     pr.println(strline);
                }
                pr.close();
                pr=null;

                System.out.println("Now opening the file!");
                Desktop.getDesktop().open(exportedFile);
            } catch (Exception ex) {
                System.out.println("error in export "+ex.toString());                
            }
    }

    /**
     * Checks the date range on the FX thread and only then does the slow work on a background
     * thread, keeping the screen responsive while the export button is disabled.
     */
    @FXML
    private void handleExportAction(ActionEvent event) 
    {

        JDate jfromdate=new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        JDate jtodate=new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());          
        // An end date earlier than the start date is rejected before any data is loaded.
        if(jtodate.before(jfromdate)){
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        }
        
        // The end date is compared with the current moment, so any end date after now is refused.
        if(jtodate.after(new Date())){
            AppUtils.showError(LanguageLabels.getLabel("FUTURE_DATE_REPORT_ERROR"));
            return;
        }
        
        // The count is used as the number of days to load; day i is read at jfromdate.add(i-1), so
        // i=1 is the start date itself. Ranges over 31 days are refused.
        int daysforreport=jtodate.getDaysBetween(jfromdate)+1;
        if(daysforreport>31){
            AppUtils.showError(LanguageLabels.getLabel("MAX_DAYS_31"));
            return;
        }
        
        // The button stays disabled and the spinner stays visible until the task's message
        // changes.
        btnExport.setDisable(true);
        imgProcessing.setVisible(true);
        
        // Raw Task whose call both gathers data and writes the file; each way out calls
        // updateMessage("ret") so the listener below can restore the controls.
        Task searchWorker = new Task() {           
            @Override
            protected Object call() 
            {
                try {
                    AttendanceRecordFacade attendancerecordFacade=new AttendanceRecordFacade();
                    records=new ArrayList();
                    
                    // Loads every active employee with a match-all pattern; the two zero arguments
                    // are passed on to the facade as they are.
                    List<Employee> employeelist=employeeFacade.searchActiveEmployees(0, 0, "%%");
                    System.out.println("HERE");
                    for(Employee emp:employeelist)
                    {                    
                        // Employees without a positive location id get no summary and do not
                        // appear in any export.
                        if(emp.getLocationid()>0){                       
                        EmployeeAttendancerecord empattendancereport=new EmployeeAttendancerecord() ;
                        empattendancereport.setEmployeecode(emp.getCode());
                        empattendancereport.setEmployeeid(emp.getId());
                        empattendancereport.setEmployeename(emp.getName());
                        empattendancereport.setEmp(emp);
                        Location loc=locationFacade.find(emp.getLocationid());
                        // A missing location or department only leaves that name unset on the
                        // employee; the summary is still built, and the name field later comes out
                        // as whatever the getter returns.
                        try{emp.setLocationnamestr(loc.getName());}catch(Exception ex){}
                        Department dept=departmentFacade.find(emp.getDepartmentid());
                        try{emp.setDepartmentnamestr(dept.getName());}catch(Exception ex){}
                        
                        // Loads the attendance rows for each day of the range in turn and hands
                        // them with the day index to setNewAllocation, which adds up the counters
                        // that fieldValue later reads.
                        for(int i=1; i<=daysforreport; i++){
                                List<Attendancerecord> attendancerecordlist=attendancerecordFacade.findByEmployeeAscending(emp, jfromdate.add(i-1));
                                empattendancereport.setNewAllocation(i, attendancerecordlist,systemParams);                                
                        }
                        records.add(empattendancereport);
                        }
                        
                    }
                    
                    
                    // The current selector lists, the checkboxes, the delimiter and the format are
                    // saved into the parameter record and committed before exporting, so they come
                    // back next time even if the export then stops.
                    String summarySource=joinFields(fieldSelector.getSourceItems());
                    String summaryTarget=joinFields(fieldSelector.getTargetItems());
                    System.out.println("Setting new source fields as : "+summarySource);
                    System.out.println("Setting new target fields as : "+summaryTarget);
                    // The exporters read the header and serial flags from systemParams, so these
                    // setters are what make the checkbox states apply to this run.
                    systemParams.setSummarysourcefields(summarySource);
                    systemParams.setSummarytargetfields(summaryTarget);
                    systemParams.setIncludeheadersummary(chkIncludeHeader.isSelected());
                    systemParams.setIncludeserialsummary(chkIncludeSerial.isSelected());
                    systemParams.setDelimiterfortxtfile(txtDelimiter.getText());
                    systemParams.setSummaryexportfiletype(comboFormat.getValue());
                    systemParamsFacade.beginTransaction();
                    systemParamsFacade.edit(systemParams);
                    systemParamsFacade.commitTransaction();
                    
                    // This keeps the selector's own target list, not a copy.
                    exportFields=fieldSelector.getTargetItems();
                    
                    // With no selected fields the task ends without writing a file; the dialog is
                    // posted to the FX thread and the message still updates so the button is
                    // enabled again.
                    if(exportFields.isEmpty()){
                        
                        Platform.runLater(() -> showExportError("Target fields can not be empty!"));
                        updateMessage("ret");
                        return true;
                        
                    }
                    
                    // The choice is matched without regard to case: EXCEL and XML have their own
                    // writers, and every other value goes to the delimited writer with the value
                    // used as the extension.
                    if(comboFormat.getValue().equalsIgnoreCase("EXCEL")){
                        exportExcel();                        
                    }else if(comboFormat.getValue().equalsIgnoreCase("XML")){
                        exportXml();
                    }else{
                        exportDelimited(comboFormat.getValue());
                    }
                    
                    // Changing the message from its initial empty value to "ret" fires the
                    // listener once per run, because each export creates a new Task.
                    updateMessage("ret");
                    
                } catch (Exception ex) {
                    System.out.println("ERRR"+ex.toString());
                    ex.printStackTrace();
                    // Any exception from loading, saving or exporting is shown to the user as a
                    // dialog with its text and also printed to the console.
                    Platform.runLater(() -> showExportError(ex.toString()));
                    updateMessage("ret");
                } 
                
                return true;
                
            }
        };
        
        // Task delivers message updates on the FX thread, so the listener can change the button
        // and spinner directly; the new value itself is not checked.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
        @Override public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) 
                {
                    btnExport.setDisable(false);
                    imgProcessing.setVisible(false);
                }
                
            });
        // A plain thread started here runs the task; nothing waits for it.
        new Thread(searchWorker).start();
    }
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        locationFacade = new LocationFacade ();
        departmentFacade = new DepartmentDao () ;
        employeeFacade = new EmployeeFacade();
        shiftFacade = new ShiftFacade();
        systemParamsFacade = new SystemParamsFacade();
        summaryDao = new AttendanceSummaryDao();
        // Every setting on this screen comes from the parameter record with id 1; the checkbox,
        // format, delimiter and field-list lines below all use it, and the export task saves back
        // to the same object.
        systemParams = systemParamsFacade.find(1);
        try{
            dtFromDate.setValue((new JDate()).toLocalDate());
            dtToDate.setValue((new JDate()).toLocalDate());
        }catch(Exception ex){}
        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(dtFromDate,dtToDate);
        // The checkboxes start from the saved flags, and the export writes them back, so the last
        // choice is remembered.
        chkIncludeHeader.setSelected(systemParams.isIncludeheadersummary());
        chkIncludeSerial.setSelected(systemParams.isIncludeserialsummary());
       
        // Centers the search pane across the primary screen's visible width using its preferred
        // width; for example, a 1920-pixel screen and an 800-pixel pane give a left anchor of 560.
        javafx.geometry.Rectangle2D primaryScreenBounds = javafx.stage.Screen.getPrimary().getVisualBounds();
        
        lblattendancereport.setLayoutX(primaryScreenBounds.getMaxX()/2-100);
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth(); // or getWidth() if laid out
        double left = (width - paneWidth) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);
        
        // These four values are the ones handleExportAction dispatches on; the saved format is
        // then selected as the current value.
        comboFormat.setItems(FXCollections.observableArrayList("CSV","EXCEL","TXT","XML"));
        comboFormat.setValue(systemParams.getSummaryexportfiletype());
        txtDelimiter.setText(systemParams.getDelimiterfortxtfile());
        AppUtils.limitTextLength(txtDelimiter, 1);
        
        String source=systemParams.getSummarysourcefields();
        String target=systemParams.getSummarytargetfields();
                
        // A stored list of five characters or fewer after trimming is ignored entirely, so for
        // example a source list holding only "Late" leaves the available side empty; otherwise the
        // list is split on pipes, blank tokens are skipped and each name is localized for display.
        if(source!=null && source.trim().length()>5){
                StringTokenizer stn = new StringTokenizer(source, "|");
                while (stn.hasMoreTokens()) {
                    String tok = stn.nextToken();
                    if(tok!=null && tok.trim().length()>0){
                        sourceFields.add(AppUtils.localizeField(tok));
                    }

                }
        }
        
        // Same parsing as the source list; the result sets both which fields are selected and
        // their initial column order.
        if(target!=null && target.trim().length()>5){
            StringTokenizer stn = new StringTokenizer(target, "|");
            while (stn.hasMoreTokens()) {
                String tok = stn.nextToken();
                if(tok!=null && tok.trim().length()>0){
                    targetFields.add(AppUtils.localizeField(tok));
                }

            }
        }
        
        
        fieldSelector.setSkin(null);
        fieldSelector.setSourceHeader(new Label(LanguageLabels.getLabel("AVAILABLE")));
        fieldSelector.setTargetHeader(new Label(LanguageLabels.getLabel("SELECTED")));
        // Each side gets a new observable list built from the parsed names, so moving items in the
        // selector does not change sourceFields or targetFields.
        fieldSelector.setSourceItems(FXCollections.observableArrayList(sourceFields));
        fieldSelector.setTargetItems(FXCollections.observableArrayList(targetFields));
        fieldSelector.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        fieldSelector.setLayoutX(300);
        fieldSelector.setLayoutY(130);    
        fieldSelector.setPrefHeight(400);
        fieldSelector.setPrefWidth(800);        
        // Placed at a fixed position and size inside the report pane, since the selector is not
        // part of the FXML layout.
        attendancereportpane.getChildren().add(fieldSelector);
        
        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lblformat.setText(LanguageLabels.getLabel("FORMAT"));
        btnExport.setText(LanguageLabels.getLabel("EXPORT"));
        chkIncludeHeader.setText(LanguageLabels.getLabel("INCLUDE_HEADER"));
        chkIncludeSerial.setText(LanguageLabels.getLabel("INCLUDE_SERIAL"));
        lblattendancereport.setText(LanguageLabels.getLabel("ATTENDANCE_SUMMARY_EXPORT"));
        
    }
        
    @FXML
    public void handleMouseClick(MouseEvent event) {
       System.out.println("Mouse Clicked!! ");
    }
    
    /**
     * Maps a display field name, after delocalizing it and ignoring case and surrounding spaces,
     * to the element name used in XML output; some names accept a short form too, such as "Late"
     * for "Late comings". An unknown name gives "-".
     */
    private String toXmlTag(String fieldname){
        
        fieldname=AppUtils.delocalizeField(fieldname);
        
        if(fieldname.trim().equalsIgnoreCase("Employee Code")){
            return "EmpCode";
        }
        else if(fieldname.trim().equalsIgnoreCase("Employee Name")){
            return "EmpName";
        }
        else if(fieldname.trim().equalsIgnoreCase("Department")){
            return "Deaprtment";
        }
        else if(fieldname.trim().equalsIgnoreCase("Location")){
            return "Location";
        }
        else if(fieldname.trim().equalsIgnoreCase("Payroll month")){
            return "PayrollMonth";
        }
        else if(fieldname.trim().equalsIgnoreCase("Payroll year")){
            return "PayrollYear";
        }
        else if(fieldname.trim().equalsIgnoreCase("Present days")){
            return "PresentDays";
        }
        else if(fieldname.trim().equalsIgnoreCase("Absent days")){
            return "Absent";
        }
        else if(fieldname.trim().equalsIgnoreCase("Weekly offs")){
            return "WeeklyOffs";
        }
        else if(fieldname.trim().equalsIgnoreCase("Holidays")){
            return "Holidays";
        }
        else if(fieldname.trim().equalsIgnoreCase("Paid leave")){
            return "PaidLeave";
        }
        else if(fieldname.trim().equalsIgnoreCase("Unpaid leave")){
            return "UnpaidLeave";
        }
        else if(fieldname.trim().equalsIgnoreCase("Hours Worked")){
            return "HoursWorked";
        }
        else if(fieldname.trim().equalsIgnoreCase("Overtime hours")){
            return "OvertimeHours";
        }
        else if(fieldname.trim().equalsIgnoreCase("Late comings") || fieldname.trim().equalsIgnoreCase("Late")){
            return "LateComings";
        }
        else if(fieldname.trim().equalsIgnoreCase("Early goings") || fieldname.trim().equalsIgnoreCase("Early")){
            return "EarlyGoings";
        }
        else if(fieldname.trim().equalsIgnoreCase("Manual updates")){
            return "ManualUpdates";
        }
        else if(fieldname.trim().equalsIgnoreCase("Penalty days") || fieldname.trim().equalsIgnoreCase("Penalty")){
            return "PenaltyDays";
        }
        else if(fieldname.trim().equalsIgnoreCase("Payable days")){
            return "PayableDays";
        }
        else{
            return "-";
        }
                
                
    }

    /**
     * Returns the text for one field of one employee's summary, matched the same way as toXmlTag;
     * employee fields come from emp and counters from record. Payroll month and year have XML tags
     * but no value here, so they export as "-".
     */
    private String fieldValue(EmployeeAttendancerecord record,Employee emp,String fieldname){

        fieldname=AppUtils.delocalizeField(fieldname);
        
        if(fieldname.trim().equalsIgnoreCase("Employee Code")){
            return emp.getCode();
        }
        else if(fieldname.trim().equalsIgnoreCase("Employee Name")){
            return emp.getName();
        }
        else if(fieldname.trim().equalsIgnoreCase("Department")){
            return emp.getDepartmentnamestr();
        }
        else if(fieldname.trim().equalsIgnoreCase("Location")){
            return emp.getLocationnamestr();
        }
        else if(fieldname.trim().equalsIgnoreCase("Present days")){
            // Present days adds days worked on an off day to the plain present count; for example
            // 20 present and 2 worked-on-off gives "22".
            return ""+(record.getPresent()+record.getWorkedonoff());
        }
        else if(fieldname.trim().equalsIgnoreCase("Absent days")){
            return ""+record.getAbsent();
        }
        else if(fieldname.trim().equalsIgnoreCase("Weekly offs")){
            return ""+record.getWeeklyoff();
        }
        else if(fieldname.trim().equalsIgnoreCase("Holidays")){
            return ""+record.getHoliday();
        }
        else if(fieldname.trim().equalsIgnoreCase("Paid leave")){
            return ""+record.getPaidleave();
        }
        else if(fieldname.trim().equalsIgnoreCase("Unpaid leave")){
            return ""+record.getUnpaidleave();
        }
        else if(fieldname.trim().equalsIgnoreCase("Hours Worked")){
            return ""+record.getHoursworked();
        }
        else if(fieldname.trim().equalsIgnoreCase("Overtime hours")){
            return ""+record.getOthours();
        }
        else if(fieldname.trim().equalsIgnoreCase("Late comings")||fieldname.trim().equalsIgnoreCase("Late")){
            return ""+record.getLate();
        }
        else if(fieldname.trim().equalsIgnoreCase("Early goings")||fieldname.trim().equalsIgnoreCase("Early")){
            return ""+record.getEarly();
        }
        else if(fieldname.trim().equalsIgnoreCase("Manual updates")){
            return ""+record.getManualentry();
        }
        else if(fieldname.trim().equalsIgnoreCase("Penalty days") || fieldname.trim().equalsIgnoreCase("Penalty")){
            return ""+record.getPenalty();
        }
        else if(fieldname.trim().equalsIgnoreCase("Payable days")){
            return ""+record.getPayabledays();
        }
        else{
            // Any name not matched above, including a field renamed in the selector or in the
            // stored lists, exports as "-" rather than failing.
            return "-";
        }                   
        
    }
}
