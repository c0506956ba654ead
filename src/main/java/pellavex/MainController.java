/*
 * Hosts the main window's toolbar and swaps one screen at a time into a single content pane. Each
 * toolbar or menu handler records the active tab group in the shared Constants.CURRENT_TAB, loads
 * an FXML screen fresh, sizes it to the content pane's current size and replaces whatever the pane
 * showed. The device screen alone is cached and reloaded only when Constants.REINITIALIZED is set.
 * initialize localizes every button and menu text through LanguageLabels, disables controls whose
 * privilege flag in Constants.PRIVS is not '1', and opens the first screen the user may use.
 */
package pellavex;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.ToolBar;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import app.attendance.LanguageLabels;
import app.attendance.ServerInfoStore;
import model.Constants;

public class MainController implements Initializable {
    /**
     * Only handleButtonAction writes to this label.
     */
    @FXML
    private Label label;

    @FXML
    private ImageView imglogo;

    @FXML
    private ToolBar toolbar;

    @FXML
    private Button device, setup, btnexit;

    @FXML
    private Button employees;

    /**
     * initialize addresses the items of these menus by position, so the FXML must declare at least
     * as many items as it indexes, in the same order.
     */
    @FXML
    private MenuButton shiftsetup, leaves, update, reports;

    @FXML
    private Button backup;

    @FXML
    private MenuButton dataexport;

    /**
     * Host pane for all screens; each handler replaces its children instead of adding to them.
     */
    @FXML
    private AnchorPane content;

    /**
     * Prints a console line and sets fixed label text; it touches no shared state.
     */
    @FXML
    private void handleButtonAction(ActionEvent event) {
        System.out.println("You clicked me!");
        label.setText("Hello World!");
    }

    // --- Language:Start ---
    public @FXML String getLabelText(String key) {
        // Gives FXML and callers the same key lookup that initialize uses, so a key resolves to
        // the same text everywhere.
        return LanguageLabels.getLabel(key);
    }// --- Language:End ---

    // Cached device pane, reloaded only after reinitialization
    private AnchorPane terminalPane = null;

    /**
     * Every screen handler below follows the same three steps: set the tab group, load a new
     * instance of the screen, then size and install it.
     */
    @FXML
    private void handleHolidayAction(ActionEvent event) throws Exception {
        System.out.println("You clicked me!");
        Constants.CURRENT_TAB = Constants.LEAVE_TAB;
        // The name is resolved relative to this class's package; a missing file makes the load
        // fail with an exception, which propagates out of the handler because it declares throws
        // Exception.
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("Holiday.fxml"));
        // Preferred size is copied once from the pane's size at click time, so later window
        // resizes do not change these numbers.
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        // setAll detaches the previous screen, and because each click loads a new instance, any
        // state the old screen held is discarded.
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleLeaveConsumptionAction(ActionEvent event) throws Exception {
        // Report screens share REPORT_TAB, even though each loads a different FXML file.
        Constants.CURRENT_TAB = Constants.REPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("LeaveConsumptionReport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleLeaveReportAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.REPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("LeaveReport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleLeaveExcuseReportAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.REPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("LeaveExcuseReport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleEmployeeAction(ActionEvent event) throws Exception {
        // Employees is the only screen using EMPLOYEE_TAB.
        Constants.CURRENT_TAB = Constants.EMPLOYEE_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("Employees.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleExcuseAction(ActionEvent event) throws Exception {
        // Excuse entry sits in the leave group, matching its position in the leaves menu.
        Constants.CURRENT_TAB = Constants.LEAVE_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("ExcuseEntry.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleBackupAction(ActionEvent event) throws Exception {
        // The toolbar only enables this action when the server is local; see initialize.
        Constants.CURRENT_TAB = Constants.BACKUP_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("Backup.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleManualAttendanceAction(ActionEvent event) throws Exception {
        // The four update-menu screens all set UPDATE_TAB.
        Constants.CURRENT_TAB = Constants.UPDATE_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("ManualAttendanceUpdate.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleAttendanceReprocessAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.UPDATE_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("AttendanceReprocessing.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleAttendanceInitializeAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.UPDATE_TAB;
        // Opens the reinitialize screen; handleDeviceAction checks Constants.REINITIALIZED to
        // decide whether its cached pane must be reloaded.
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("Reinitialize.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleLateEarlyAuthAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.UPDATE_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("LateEarlyAuthorization.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleShiftAction(ActionEvent event) throws Exception {
        // Shift allocation and crew allocation both use SHIFT_SETUP_TAB.
        Constants.CURRENT_TAB = Constants.SHIFT_SETUP_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("ShiftAllocation.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleCrewAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.SHIFT_SETUP_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("CrewAllocation.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleLeaveentryAction(ActionEvent event) throws Exception {
        // Leave entry is the default screen when privilege 4 is the first one granted.
        Constants.CURRENT_TAB = Constants.LEAVE_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("LeaveEntry.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleLeavecancellationAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.LEAVE_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("LeaveCancellation.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleSummaryExportAction(ActionEvent event) throws Exception {
        // All three export screens set EXPORT_TAB.
        Constants.CURRENT_TAB = Constants.EXPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("AttendanceSummaryExport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleDetailExportAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.EXPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("AttendanceDetailExport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleSwipeExportAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.EXPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("SwipeExport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleAttendanceRegisterAction(ActionEvent event) throws Exception {
        // Attendance register is the default screen when privilege 6 is the first one granted.
        Constants.CURRENT_TAB = Constants.REPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("AttendanceReport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleAttendanceDetailAction(ActionEvent event) throws Exception {
        Constants.CURRENT_TAB = Constants.REPORT_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("AttendanceDetailReport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleAttendanceSummaryAction(ActionEvent event) throws Exception {
        // No tab assignment here, so Constants.CURRENT_TAB keeps whatever value the previously
        // opened screen set.
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("AttendanceSummaryReport.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleSetupAction(ActionEvent event) throws Exception {
        System.out.println("Inside setup action");
        // Setup is the default screen when privilege 1 is the first one granted.
        Constants.CURRENT_TAB = Constants.SETUP_TAB;
        AnchorPane newpane = FXMLLoader.load(getClass().getResource("Setup.fxml"));
        newpane.setPrefHeight(content.getHeight());
        newpane.setPrefWidth(content.getWidth());
        content.getChildren().setAll(newpane);
    }

    @FXML
    private void handleExitAction(ActionEvent event) throws Exception {
        System.out.println("Closing application");
        // Ends the JVM with status 0 directly from the click; no code after this line runs.
        System.exit(0);
    }

    @FXML
    private void handleDeviceAction(ActionEvent event) throws Exception {
        // Set before the load so the tab value is already current while Terminal.fxml initializes.
        Constants.CURRENT_TAB = Constants.DEVICE_TAB;
        // The pane is null on the first visit, and the REINITIALIZED flag forces a reload. For
        // example, the first click loads the pane, a second click reuses it, and after the flag is
        // set the third click reloads and clears the flag.
        if (terminalPane == null || Constants.REINITIALIZED)
        {
            terminalPane = FXMLLoader.load(getClass().getResource("Terminal.fxml"));
            // Clearing the flag here makes only the next visit reload; later visits reuse the new
            // pane.
            Constants.REINITIALIZED = false;
        }
        // Reinstalls the same instance, so the device screen keeps its state between visits;
        // unlike the other screens, it is not resized to the content pane here.
        content.getChildren().setAll(terminalPane);
    }

    /**
     * PRIVS holds one '0' or '1' character per feature position. An index past the end counts as
     * denied, which also keeps charAt in range. For example, with "101", positions 0 and 2 are
     * granted, and 1 and 5 are not.
     */
    private boolean hasPriv(int index) {
        return Constants.PRIVS.length() > index && Constants.PRIVS.charAt(index) == '1';
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        device.setText(LanguageLabels.getLabel("DEVICES"));
        setup.setText(LanguageLabels.getLabel("SETUP"));
        employees.setText(LanguageLabels.getLabel("EMPLOYEES"));
        shiftsetup.setText(LanguageLabels.getLabel("SHIFTSETUP"));
        leaves.setText(LanguageLabels.getLabel("LEAVES"));
        update.setText(LanguageLabels.getLabel("UPDATE"));
        reports.setText(LanguageLabels.getLabel("REPORTS"));
        backup.setText(LanguageLabels.getLabel("BACKUP"));
        dataexport.setText(LanguageLabels.getLabel("EXPORT"));
        btnexit.setText(LanguageLabels.getLabel("EXIT"));

        // Fixed widths are applied only when AppUtils.arabicLayout is set, presumably so the
        // translated captions fit; all other controls keep their FXML sizes.
        if (AppUtils.arabicLayout) {
            setup.setPrefWidth(60);
            btnexit.setPrefWidth(60);
            update.setPrefWidth(90);
            dataexport.setPrefWidth(100);
            backup.setPrefWidth(70);
        }

        // These get calls sit outside the try below, so a menu with fewer items throws
        // IndexOutOfBoundsException and aborts initialize.
        shiftsetup.getItems().get(0).setText(LanguageLabels.getLabel("ASSIGN_DEFAULT_CREW"));
        shiftsetup.getItems().get(1).setText(LanguageLabels.getLabel("SETUP_SHIFT_ROSTER"));

        leaves.getItems().get(0).setText(LanguageLabels.getLabel("MAKE_LEAVE_ENTRY"));
        leaves.getItems().get(1).setText(LanguageLabels.getLabel("CANCEL_LEAVES"));
        leaves.getItems().get(2).setText(LanguageLabels.getLabel("HOLIDAYS"));
        leaves.getItems().get(3).setText(LanguageLabels.getLabel("EXCUSE_ENTRY"));

        update.getItems().get(0).setText(LanguageLabels.getLabel("ATTENDANCE_UPDATE"));
        update.getItems().get(1).setText(LanguageLabels.getLabel("LATE_EARLY_AUTH"));
        update.getItems().get(2).setText(LanguageLabels.getLabel("REPROCESS_ATTENDANCE"));
        update.getItems().get(3).setText(LanguageLabels.getLabel("INIT_SOFTWARE_TO_BLANK"));

        reports.getItems().get(0).setText(LanguageLabels.getLabel("ATTENDANCE_REGISTER"));
        reports.getItems().get(1).setText(LanguageLabels.getLabel("ATTENDANCE_DETAILS_REPORT"));
        reports.getItems().get(2).setText(LanguageLabels.getLabel("LEAVE_CONSUMPTION_REPORT"));
        reports.getItems().get(3).setText(LanguageLabels.getLabel("LEAVE_APPLICATIONS_REPORT"));
        reports.getItems().get(4).setText(LanguageLabels.getLabel("EXCUSE_ENTRIES_REPORT"));

        dataexport.getItems().get(0).setText(LanguageLabels.getLabel("ATTENDANCE_SUMMARY_EXPORT"));
        dataexport.getItems().get(1).setText(LanguageLabels.getLabel("ATTENDANCE_DETAIL_EXPORT"));
        dataexport.getItems().get(2).setText(LanguageLabels.getLabel("ATTENDANCE_LOG_EXPORT"));

        // An exception from any default-screen load is printed and swallowed, leaving the window
        // up with the button states already applied.
        try {

            if (!hasPriv(0))
                device.setDisable(true);
            if (!hasPriv(1))
                setup.setDisable(true);
            if (!hasPriv(2))
                employees.setDisable(true);
            if (!hasPriv(3))
                shiftsetup.setDisable(true);
            if (!hasPriv(4))
                leaves.setDisable(true);
            if (!hasPriv(5))
                update.setDisable(true);
            if (!hasPriv(6))
                reports.setDisable(true);
            // Backup needs privilege 7 and a server IP equal to localhost ignoring case; any other
            // server disables it even for privileged users.
            if (!hasPriv(7) || !"localhost".equalsIgnoreCase(ServerInfoStore.getServerIP()))
                backup.setDisable(true);
            if (!hasPriv(8))
                dataexport.setDisable(true);

            // Opens the first granted feature in toolbar order; handlers ignore their event, so
            // null is passed. For example, with PRIVS "001", Employees opens. If nothing is
            // granted, the content pane stays empty.
            if (hasPriv(0))
                handleDeviceAction(null);
            else if (hasPriv(1))
                handleSetupAction(null);
            else if (hasPriv(2))
                handleEmployeeAction(null);
            else if (hasPriv(3))
                handleShiftAction(null);
            else if (hasPriv(4))
                handleLeaveentryAction(null);
            else if (hasPriv(5))
                handleManualAttendanceAction(null);
            else if (hasPriv(6))
                handleAttendanceRegisterAction(null);
            else if (hasPriv(7) && "localhost".equals(ServerInfoStore.getServerIP()))
                handleBackupAction(null);
            else if (hasPriv(8))
                handleSummaryExportAction(null);
        } catch (Exception e) {
            // Printed only; no dialog is shown to the user.
            e.printStackTrace();
        }

    }
}
