/*
 * Builds a leave-entry form in code when the view loads, places it on the FXML anchor pane centred
 * on the primary screen, and saves a leave application when the save button fires. initialize
 * creates the services, the two date pickers, the leave type list and the employee autocompletion,
 * and these fields are then read by handleEditAction. That handler checks leave type, employee and
 * reason in that order, stopping at the first failure with an error dialog, then passes the record
 * to the leave application service. On success the form is cleared through resetForm; otherwise
 * the message the service left on the record is shown.
 */
package pellavex;

import com.sats.JDate;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Screen;

import model.Constants;
import model.Employee;
import model.Leaveapplication;
import model.Leavetype;

import org.controlsfx.control.textfield.TextFields;

import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveApplicationFacade;
import app.attendance.LeaveTypeFacade;
import app.attendance.SystemParamsFacade;

public class LeaveEntryController implements Initializable {
    
    @FXML
    private AnchorPane SystmparametersPane;
    @FXML
    private Label lblTitle; 
    @FXML
    private Label statuslabel; 
    @FXML
    private Button edit;
    
    /**
     * Built in initialize rather than injected from FXML, so it exists only after initialize has
     * run.
     */
    private ComboBox<Leavetype> leaveTypeCombo;
    TextField employeeField;
    TextField reasonField;
    private DatePicker fromDatePicker;
    private DatePicker toDatePicker;
    private SystemParamsFacade appService;
    private LeaveTypeFacade leaveTypeService;
    private EmployeeFacade employeeService;
    private LeaveApplicationFacade leaveApplicationService;

/**
 * Expects "HH:mm" with hours at positions 0-1 and minutes at 3-4, e.g. "09:30" gives 9 and 30 and
 * returns true, while "24:00" returns false; a string too short or non-numeric throws inside the
 * try and returns false.
 */
public boolean isValidTime(String time){
        try{
        float starthours = Integer.parseInt(time.substring(0,2));
        float startmins = Integer.parseInt(time.substring(3,5));
        if(starthours > 23){
                return false;
        }else{ 
        if(startmins > 59){
                return false;
        }else{
            return true;
        }
                }
        }catch(Exception ex){
            return false;
        }
}
    
/**
 * Returns true exactly when Float.parseFloat accepts the text; any exception, including one for
 * null, yields false.
 */
public boolean isFloat( String val ){
    try{
    Float.parseFloat(val);
    return true;
    }
    catch(Exception ex){
        return false;
        
    }
}
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        appService = new SystemParamsFacade();
        leaveTypeService = new LeaveTypeFacade();
        employeeService = new EmployeeFacade();    
        leaveApplicationService = new LeaveApplicationFacade();
        fromDatePicker = new DatePicker();
        toDatePicker = new DatePicker();
        // Both pickers start on today's date; if JDate fails, the exception is swallowed and the
        // pickers keep whatever value they had.
        try{
        fromDatePicker.setValue(new JDate().toLocalDate());
        toDatePicker.setValue(new JDate().toLocalDate());
        }catch(Exception ex){ }
        fromDatePicker.setConverter(AppUtils.DATE_CONVERTER);
        toDatePicker.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(new DatePicker[] { fromDatePicker, toDatePicker });
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(5);
        grid.setPadding(new Insets(20, 150, 10, 10));
        grid.setPrefWidth(500);        
        lblTitle.setText(LanguageLabels.getLabel("LEAVE_ENTRY"));
        edit.setText(LanguageLabels.getLabel("SAVE"));
        // The first leave type is preselected, so the combo is empty only when the service returns
        // no types.
        List<Leavetype> leavetypeList = leaveTypeService.findAll();
        leaveTypeCombo = new ComboBox<Leavetype>();
        leaveTypeCombo.setItems(FXCollections.observableArrayList(leavetypeList));
        leaveTypeCombo.getSelectionModel().selectFirst();
        
        // Suggestions are expected to embed the employee code in square brackets, which
        // handleEditAction later cuts out.
        List<String> stremplist = employeeService.getEmployeeSuggestions();
        employeeField = new TextField();
        TextFields.bindAutoCompletion(employeeField, stremplist);    
        
        reasonField = new TextField();
        reasonField.setPrefWidth(120);
        reasonField.setMinWidth(120);
        
        grid.add(new Label(LanguageLabels.getLabel("EMPLOYEE_NAME")), 0, 0);
        grid.add(employeeField, 1, 0);
        
        grid.add(new Label(LanguageLabels.getLabel("LEAVE_TYPE")), 0, 1);
        grid.add(leaveTypeCombo, 1, 1);
        
        grid.add(new Label(LanguageLabels.getLabel("FROM_DATE")), 0, 2);
        grid.add(fromDatePicker, 1, 2);
        grid.add(new Label(LanguageLabels.getLabel("TO_DATE")), 0, 3);
        grid.add(toDatePicker, 1, 3);  
        grid.add(new Label(LanguageLabels.getLabel("LEAVE_REASON")), 0, 4);
        grid.add(reasonField, 1, 4);  
        
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        grid.setLayoutY(30);
        // Offsets centre each control on the screen's visible width, e.g. maxX 1366 gives a grid
        // left of (1366-500)/2 = 433, which centres the 500-wide grid, and places both the button
        // and the title at 583.
        double buttonleft = (primaryScreenBounds.getMaxX()/2) - 100;
        double gridleft = (primaryScreenBounds.getMaxX() - 500)/2;
        double labelleft = (primaryScreenBounds.getMaxX() - 200)/2;
        AnchorPane.setLeftAnchor(grid, gridleft);
        AnchorPane.setLeftAnchor(edit, buttonleft);
        AnchorPane.setLeftAnchor(lblTitle, labelleft);    
        SystmparametersPane.getChildren().add(grid);
    }    

     @FXML
     public void handleMouseClick(MouseEvent event){
          System.out.println("Mouse Clicked!! ");
    }     
     
      /**
       * Restores the dates to today and blanks the employee and reason, but leaves the leave type
       * selection as it was.
       */
      private void resetForm()
{
    try{
        fromDatePicker.setValue(new JDate().toLocalDate());
        toDatePicker.setValue(new JDate().toLocalDate());
        }catch(Exception ex){ }
    reasonField.setText("");
    employeeField.setText("");
}          
      
    @FXML
    private void handleEditAction(ActionEvent event) {
        // Dates are converted before any validation, so they are read even when a later check
        // rejects the entry.
        JDate jfromdate = new JDate(AppUtils.toDate(fromDatePicker.getValue()).getTime());
        JDate jtodate = new JDate(AppUtils.toDate(toDatePicker.getValue()).getTime());
        
        Leaveapplication leaveapp = new Leaveapplication();
        leaveapp.setFromdate(jfromdate);
        leaveapp.setTodate(jtodate);
        // Entries made here are stored as already approved and as full days, with halfday set to
        // 0.
        leaveapp.setStatus((short) Constants.LEAVE_APPROVED);
        if(leaveTypeCombo.getValue() == null){
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_TYPE"));
            return;
        }
        leaveapp.setLeavetypeid(leaveTypeCombo.getValue().getId().shortValue());
        leaveapp.setHalfday((short)0);
        String empcode = "";
        try{
        empcode = employeeField.getText();
        // For "Some Name [E12]" the code between the brackets is "E12"; if either bracket is
        // missing, indexOf gives -1 and substring throws, which the catch reports as an invalid
        // employee.
        int ibegin = empcode.indexOf("[");
        int iend = empcode.indexOf("]");        
        empcode = empcode.substring(ibegin + 1, iend);
        Employee emp = employeeService.findByCode(empcode);
        if(emp == null){
            AppUtils.showError(LanguageLabels.getLabel("INVALID_EMPLOYEE_FOR_LEAVE"));
            return;
        }else{
           leaveapp.setEmployeeid(emp.getId());
        }
        }catch(Exception ex){ 
           AppUtils.showError(LanguageLabels.getLabel("INVALID_EMPLOYEE_FOR_LEAVE"));
            return;        
        }
        
        if(reasonField.getText().trim().length() == 0)
        {
           AppUtils.showError(LanguageLabels.getLabel("LEAVE_REASON_BLANK_ERROR"));
            return;       
        }else{
            leaveapp.setDescription(reasonField.getText());
        }
        // applyLeave reports failure by returning false, and the reason is read back from the
        // record's validation message.
        boolean leaveapplied = this.leaveApplicationService.applyLeave(leaveapp);
        
        if(leaveapplied){
        AppUtils.showInfo(LanguageLabels.getLabel("LEAVE_APPLICATION_SUCCESS"), LanguageLabels.getLabel("SUCCESS"));
        resetForm();
       
        }else{
            AppUtils.showError(leaveapp.getValidationmessage());
        }
   }  
}
