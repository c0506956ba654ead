/*
 * Builds an excuse-entry form in code and records excused late or early minutes for an employee on
 * a day they were present. initialize creates the services, builds the grid and adds it to the
 * FXML pane. The save handler checks the employee, the minutes and that day's attendance record.
 * It then saves the entry, recomputes the record's penalty and saves the record in one shared
 * transaction.
 */
package pellavex;

import com.sats.JDate;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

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

import app.attendance.AttendanceRecordFacade;
import app.attendance.EmployeeFacade;
import app.attendance.ExcuseEntryFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;
import model.Attendancerecord;
import model.Constants;
import model.Employee;
import model.Excuseentry;
import model.NameValueParam;
import model.Shift;
import model.Systemparams;

import org.controlsfx.control.textfield.TextFields;

public class ExcuseEntryController implements Initializable {

    @FXML
    private AnchorPane SystmparametersPane;
    @FXML
    private Label lblTitle;
    @FXML
    private Label statuslabel;

    @FXML
    private Button edit;

    /**
     * The chosen item's value string is parsed as the late/early code passed to the penalty
     * calculation.
     */
    private ComboBox<NameValueParam> excuseTypeCombo;
    /**
     * Filled by autocompletion. The save handler expects the employee code inside square brackets
     * in this text.
     */
    TextField employeeNameField;
    TextField excuseMinsField;

    private DatePicker fromDatePicker;
    /**
     * Bound to the from-date picker but not placed in the grid. Only the from date is used when
     * saving.
     */
    private DatePicker toDatePicker;

    private SystemParamsFacade systemParamService;
    private Systemparams systemParams;
    private LeaveTypeFacade leaveTypeService;
    private ExcuseEntryFacade excuseEntryService;
    private EmployeeFacade employeeService;
    private AttendanceRecordFacade attendanceRecordService;
    private ShiftFacade shiftService;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        systemParamService = new SystemParamsFacade();
        leaveTypeService = new LeaveTypeFacade();
        employeeService = new EmployeeFacade();
        excuseEntryService = new ExcuseEntryFacade();
        attendanceRecordService = new AttendanceRecordFacade();
        shiftService = new ShiftFacade();
        fromDatePicker = new DatePicker();
        toDatePicker = new DatePicker();
        // Loads the system parameters row with id 1 once. They are passed to every penalty
        // calculation.
        systemParams = systemParamService.findById(1);
        // If today's date cannot be built, both pickers are left without a value.
        try {
            fromDatePicker.setValue(new JDate().toLocalDate());
            toDatePicker.setValue(new JDate().toLocalDate());
        } catch (Exception ex) {
        }
        fromDatePicker.setConverter(AppUtils.DATE_CONVERTER);
        toDatePicker.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(fromDatePicker, toDatePicker);
        lblTitle.setText(LanguageLabels.getLabel("EXCUSE_ENTRY"));
        edit.setText(LanguageLabels.getLabel("SAVE"));

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(5);
        grid.setPadding(new Insets(20, 150, 10, 10));
        grid.setPrefWidth(500);

        List<String> stremplist = employeeService.getEmployeeSuggestions();
        employeeNameField = new TextField();
        // Suggestions come from the employee service. Typed text must still contain a bracketed
        // code to pass validation.
        TextFields.bindAutoCompletion(employeeNameField, stremplist);

        List<NameValueParam> typeList = Constants.getExcuseTypeList();
        excuseTypeCombo = new ComboBox<>();
        excuseTypeCombo.setItems(javafx.collections.FXCollections.observableArrayList(typeList));
        // Preselects the first excuse type, so the save handler reads a value without checking for
        // null when the list is not empty.
        excuseTypeCombo.getSelectionModel().selectFirst();

        excuseMinsField = new TextField();
        excuseMinsField.setMaxWidth(60);
        // Allows only up to three digits, so the largest excuse is 999 minutes.
        AppUtils.limitTextLength(excuseMinsField, 3);
        AppUtils.restrictToDigits(excuseMinsField);

        grid.add(new Label(LanguageLabels.getLabel("EMPLOYEE_NAME")), 0, 0);
        grid.add(employeeNameField, 1, 0);
        grid.add(new Label(LanguageLabels.getLabel("EXCUSE_TYPE")), 0, 1);
        grid.add(excuseTypeCombo, 1, 1);
        grid.add(new Label(LanguageLabels.getLabel("ATTENDANCE_DATE")), 0, 2);
        grid.add(fromDatePicker, 1, 2);
        grid.add(new Label(LanguageLabels.getLabel("EXCUSE_MINS")), 0, 3);
        grid.add(excuseMinsField, 1, 3);

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        grid.setLayoutY(30);
        // Centres the parts on the screen. On a 1920-pixel-wide screen the grid starts at 710 and
        // both the button and the title start at 860.
        double buttonleft = primaryScreenBounds.getMaxX() / 2 - 100;
        double gridleft = (primaryScreenBounds.getMaxX() - 500) / 2;
        double labelleft = (primaryScreenBounds.getMaxX() - 200) / 2;
        AnchorPane.setLeftAnchor(grid, gridleft);
        AnchorPane.setLeftAnchor(edit, buttonleft);
        AnchorPane.setLeftAnchor(lblTitle, labelleft);

        SystmparametersPane.getChildren().add(grid);

    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

    /**
     * Resets both dates to today and empties the minutes and employee fields. The selected excuse
     * type is kept.
     */
    private void clearForm() {
        try {
            fromDatePicker.setValue(new JDate().toLocalDate());
            toDatePicker.setValue(new JDate().toLocalDate());
        } catch (Exception ex) {

        }
        excuseMinsField.setText("");
        employeeNameField.setText("");
    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        // Only the from date becomes the attendance date of the entry.
        JDate jfromdate = new JDate(AppUtils.toDate(fromDatePicker.getValue()).getTime());
        Excuseentry entry = new Excuseentry();
        String empcode = "";
        Employee emp;
        try {
            empcode = employeeNameField.getText();
            // Takes the text between the first "[" and the first "]". For example, "Asha [E102]"
            // becomes "E102". Text with no brackets gives substring(0, -1), which throws and leads
            // to the invalid-employee error below.
            empcode = empcode.substring(empcode.indexOf("[") + 1, empcode.indexOf("]"));
            emp = employeeService.findByCode(empcode);
            if (emp == null) {
                AppUtils.showError(LanguageLabels.getLabel("INVALID_EMPLOYEE_FOR_EXCUSE"));
                return;
            }
            entry.setEmployeeid(emp.getId());
        } catch (Exception ex) {
            AppUtils.showError(LanguageLabels.getLabel("INVALID_EMPLOYEE_FOR_EXCUSE"));
            return;
        }

        entry.setAttdate(jfromdate);
        int lateearly = Integer.parseInt(excuseTypeCombo.getValue().getValue());
        entry.setLateearly(lateearly);
        int excusemins = 0;
        try {
            // An empty field throws and zero is rejected, so only 1 to 999 minutes pass.
            excusemins = Integer.parseInt(excuseMinsField.getText());
            if (excusemins <= 0) {
                AppUtils.showError(LanguageLabels.getLabel("INVALID_EXCUSE_MINS"));
                return;
            }
        } catch (Exception ex) {
            AppUtils.showError(LanguageLabels.getLabel("INVALID_EXCUSE_MINS"));
            return;
        }
        entry.setExcusemins(excusemins);
        StringBuffer msgout = new StringBuffer();
        // Check attendance record is available or not for the day
        Attendancerecord attrec = attendanceRecordService.findByEmployeeAndDate(emp, jfromdate);
        // An excuse can be posted only when a record exists for that employee and date and its
        // status is PRESENT.
        if (attrec == null || attrec.getAttstatus().shortValue() != Constants.PRESENT) {
            AppUtils.showError(LanguageLabels.getLabel("PRESENT_RECORD_NOT_FOUND"));
            return;
        }
        // The penalty is computed against the shift stored on the attendance record.
        Shift actualshift = shiftService.findById(attrec.getShiftid().intValue());
        excuseEntryService.beginTransaction();
        try {
        // Save the excuse entry
        boolean posted = excuseEntryService.saveExcuseEntry(entry, msgout);
        if (posted) {
            // Shares the excuse service's entity manager so the updated attendance record commits
            // together with the entry.
            attendanceRecordService.setEntityManager(excuseEntryService.getEntityManager());
            attendanceRecordService.computePenalty(attrec, emp, actualshift, attrec, systemParams, lateearly, excusemins);
            attendanceRecordService.save(attrec);
            
            excuseEntryService.commitTransaction();
            AppUtils.showInfo(LanguageLabels.getLabel("EXCUSE_ENTRY_SUCCESS"), LanguageLabels.getLabel("SUCCESS"));
            // The form is cleared only after a successful commit. Validation failures keep the
            // user's input.
            clearForm();
        } else {
            AppUtils.showError(LanguageLabels.getLabel("EXCUSE_ENTRY_ERROR"));
            return;
        }
        } finally {
            excuseEntryService.rollbackTransaction();
        }
    }

}
