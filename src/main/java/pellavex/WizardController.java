/*
 * Drives a seven-step first-run setup wizard that loads one FXML page per step into the content
 * pane. The steps cover departments, locations, leave types, employee types, shifts, crews and
 * terminals, and Next advances only when the current step's facade finds at least one stored
 * record. The step field is shared state that stepPage, stepTitle and isStepComplete all switch
 * on, so the three must keep the same 1 to 7 numbering. Finishing opens the main form and marks
 * the system parameters as initialized; it asks for confirmation first when setup looks
 * incomplete.
 */
package pellavex;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;
import app.attendance.TerminalFacade;
import model.Constants;
import model.Systemparams;

public class WizardController implements Initializable {

    @FXML
    private Button next;
    @FXML
    private AnchorPane content;
    @FXML
    private Label titlelabel;
    @FXML
    private Button prev;
    @FXML
    private Button exit;
    @FXML
    private Button emptypebutton;
    @FXML
    private Button shiftbutton;
    @FXML
    private Button sysparamsbutton;
    @FXML
    private Button crewbutton;
    @FXML
    private Button usersbutton;
    @FXML
    Parent root;
    /**
     * Current wizard step, from 1 to 7. It starts at 1 to match the Departments page loaded in
     * initialize, and only the Next and Previous handlers change it.
     */
    private int step = 1;

    /**
     * These facades are used only to test whether a step has data. They are created in initialize,
     * so isStepComplete and handleExitAction rely on initialize having got past the page load.
     */
    private LocationFacade locationFacade;
    private DepartmentDao departmentFacade;
    private EmployeeTypeFacade employeeTypeFacade;
    private LeaveTypeFacade leaveTypeFacade;
    private CrewDao crewFacade;
    private ShiftFacade shiftFacade;
    private TerminalFacade deviceFacade;
    @FXML
    private AnchorPane rightpane;

    /**
     * Error dialog used only for failures in initialize; step validation uses AppUtils.showError
     * instead.
     */
    private void showError(String alerttexxt) {
        final Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setContentText(alerttexxt);
        alert.showAndWait();
    }

    /**
     * Loads all records of the current step's entity and tests for emptiness. When the list is
     * empty, it shows the matching localized message and returns false, which keeps
     * handleNextAction from advancing. Any step outside 1..7 returns false.
     */
    private boolean isStepComplete() {
        switch (step) {
            case 1:
                if (departmentFacade.findAll().isEmpty()) {
                    AppUtils.showError(LanguageLabels.getLabel("CREATE_ONE_DEPARTMENT"));
                    return false;
                } else {
                    return true;
                }
            case 2:
                if (locationFacade.findAll().isEmpty()) {
                    AppUtils.showError(LanguageLabels.getLabel("CREATE_ONE_LOCATION"));
                    return false;
                } else {
                    return true;
                }
            case 3:
                if (leaveTypeFacade.findAll().isEmpty()) {
                    AppUtils.showError(LanguageLabels.getLabel("CREATE_ONE_LEAVETYPE"));
                    return false;
                } else {
                    return true;
                }
            case 4:
                if (employeeTypeFacade.findAll().isEmpty()) {
                    AppUtils.showError(LanguageLabels.getLabel("CREATE_ONE_EMPLOYEETYPE"));
                    return false;
                } else {
                    return true;
                }
            case 5:
                if (shiftFacade.findAll().isEmpty()) {
                    AppUtils.showError(LanguageLabels.getLabel("CREATE_ONE_SHIFT"));
                    return false;
                } else {
                    return true;
                }
            case 6:
                if (crewFacade.findAll().isEmpty()) {
                    AppUtils.showError(LanguageLabels.getLabel("CREATE_ONE_CREW"));
                    return false;
                } else {
                    return true;
                }
            // handleNextAction disables Next on step 7, so this case is normally not reached from
            // there; handleExitAction repeats the terminal check itself.
            case 7:
                if (deviceFacade.findAll().isEmpty()) {
                    AppUtils.showError(LanguageLabels.getLabel("CREATE_ONE_DEVICE"));
                    return false;
                } else {
                    return true;
                }
            default:
                return false;

        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {
            AnchorPane newpane = FXMLLoader.load(getClass().getResource("Departments.fxml"));
            newpane.setPrefHeight(content.getHeight());
            newpane.setPrefWidth(content.getWidth());

            // setAll replaces the page already shown, so only one step page is in the content pane
            // at a time.
            content.getChildren().setAll(newpane);
            // Previous starts disabled because step 1 has nothing before it.
            prev.setDisable(true);
            locationFacade = new LocationFacade();
            departmentFacade = new DepartmentDao();
            leaveTypeFacade = new LeaveTypeFacade();
            employeeTypeFacade = new EmployeeTypeFacade();
            crewFacade = new CrewDao();
            shiftFacade = new ShiftFacade();
            deviceFacade = new TerminalFacade();

            titlelabel.setText(LanguageLabels.getLabel("STEP1_OF_7"));
            prev.setText(LanguageLabels.getLabel("PREV"));
            next.setText(LanguageLabels.getLabel("NEXT"));
            exit.setText(LanguageLabels.getLabel("FINISH"));
        } catch (Exception ex) {
            ex.printStackTrace();
            showError(ex.toString());
        }

    }

    @FXML
    private void handleDepartmentAction(ActionEvent event) throws Exception {
        System.out.println("You clicked me!");
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("Departments.fxml"));
        newpane.setPrefHeight(rightpane.getHeight());
        newpane.setPrefWidth(rightpane.getWidth());

        rightpane.getChildren().setAll(newpane);
    }

    /**
     * Maps step to its localized "step n of 7" title, in the same order as stepPage.
     */
    private String stepTitle() {
        switch (step) {
            case 1:
                return LanguageLabels.getLabel("STEP1_OF_7");
            case 2:
                return LanguageLabels.getLabel("STEP2_OF_7");
            case 3:
                return LanguageLabels.getLabel("STEP3_OF_7");
            case 4:
                return LanguageLabels.getLabel("STEP4_OF_7");
            case 5:
                return LanguageLabels.getLabel("STEP5_OF_7");
            case 6:
                return LanguageLabels.getLabel("STEP6_OF_7");
            case 7:
                return LanguageLabels.getLabel("STEP7_OF_7");
            default:
                return "";
        }
    }

    /**
     * Maps step to an FXML resource name resolved relative to this class, or an empty name for any
     * other step.
     */
    private String stepPage() {
        switch (step) {
            case 1:
                return "Departments.fxml";
            case 2:
                return "Locations.fxml";
            case 3:
                return "Leavetype.fxml";
            case 4:
                return "Employeetype.fxml";
            case 5:
                return "ShiftsWizard.fxml";
            case 6:
                return "Crews.fxml";
            case 7:
                return "TerminalWizard.fxml";
            default:
                return "";
        }
    }

    @FXML
    private void handleNextAction(ActionEvent event) throws Exception {
        String pagetodisplay = "";

        // step is incremented only after the current step passes, so stepPage and stepTitle then
        // describe the new step. For example, on step 1 with one department stored, step becomes 2
        // and Locations.fxml is shown.
        if (isStepComplete()) {
            step++;
            prev.setDisable(false);
            // Reaching step 7 disables Next, so this handler never moves step past 7.
            if (step == 7) {
                next.setDisable(true);
            }
            pagetodisplay = stepPage();
            titlelabel.setText(stepTitle());
            AnchorPane newpane = FXMLLoader.load(getClass().getResource(pagetodisplay));
            newpane.setPrefHeight(content.getHeight());
            newpane.setPrefWidth(content.getWidth());

            content.getChildren().setAll(newpane);

        }

    }

    @FXML
    private void handlePrevAction(ActionEvent event) throws Exception {
        String pagetodisplay = "";
        // Going back does no completeness check. Next is re-enabled because step is now below 7,
        // and reaching step 1 disables Previous so it is not decremented further.
        step--;
        next.setDisable(false);
        if (step == 1) {
            prev.setDisable(true);
        }
        pagetodisplay = stepPage();
        titlelabel.setText(stepTitle());
        AnchorPane newpane = FXMLLoader.load(getClass().getResource(pagetodisplay));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());

        content.getChildren().setAll(newpane);

    }

    /**
     * Returns true only when the user chooses OK; any other button returns false.
     */
    private boolean askConfirmation(String message) {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Exit confirmation");
        alert.setHeaderText(message);

        Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts the main form into a new scene on the window that holds Constants.CURSCENE. It then
     * marks system parameter record 1 as initialized inside a transaction, and only after that
     * shows the stage maximized.
     */
    private void openMainForm() {
        String formname = "MainForm.fxml";
        try {
            Parent mainform = FXMLLoader.load(getClass().getResource(formname));
            Stage stage = ((Stage) Constants.CURSCENE.getWindow());
            Scene scene = new Scene(mainform);

            stage.setTitle("Metric Time & Attendance system Version 1.3");
            stage.getIcons().add(new Image(this.getClass().getResourceAsStream("icons/onlylogo.png")));
            scene.setFill(Color.WHITE);
            scene.setNodeOrientation(AppUtils.getOrientation());
            stage.setScene(scene);
            // mark the setup wizard as done in the system parameters
            SystemParamsFacade sf = new SystemParamsFacade();
            sf.beginTransaction();
            // The change is written with edit and committed before the stage is shown.
            Systemparams sysparams = sf.findById(1);
            sysparams.setInitialized();
            sf.edit(sysparams);
            sf.commitTransaction();

            stage.setMaximized(true);
            stage.show();

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    @FXML
    private void handleExitAction(ActionEvent event) throws Exception {
        // Before the last step, finishing always asks for confirmation using the incomplete-wizard
        // message.
        if (step < 7) {
            String message = LanguageLabels.getLabel("WIZARD_INCOMPLETE_MESSAGE");
            if (askConfirmation(message)) {
                openMainForm();
            }
        } else {
            // On step 7, terminals are checked here because Next is disabled and isStepComplete
            // does not run for this step. With no terminals the user is asked first; otherwise the
            // main form opens directly.
            if (deviceFacade.findAll().isEmpty()) {

                String message = LanguageLabels.getLabel("WIZARD_INCOMPLETE_LAST_STEP");
                if (askConfirmation(message)) {
                    openMainForm();
                }
            } else {
                openMainForm();
            }

        }

    }

}
