/*
 * Manages the attendance-device screen in a JavaFX UI. It loads device records through
 * TerminalFacade, adds display labels and live status from TerminalCache, and lists them in a
 * table. Each button handler either opens a dialog or starts a background Task. Device work goes
 * through TerminalOps while the handler holds the device's lock from acquireTermLock. Each Task
 * reports back by posting a message, and the message listener runs on the FX thread to show the
 * result, reload the table and reset the buttons. initialize must run first, because it creates
 * the facades and the terminals list that every handler reads.
 */
package pellavex;

import com.sats.JDate;

import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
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
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Screen;

import app.attendance.AdminPasswordChecker;
import app.attendance.AttendanceRecordFacade;
import app.attendance.DailyCode;
import app.attendance.DeviceUserDao;
import app.attendance.EmployeeFacade;
import app.attendance.ExcuseEntryFacade;
import app.attendance.HolidayFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveApplicationFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftAllocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SwipeFacade;
import app.attendance.SystemParamsFacade;
import app.attendance.TerminalFacade;
import app.attendance.UserInfoFacade;
import app.device.TerminalCache;
import app.device.TerminalOps;

import model.Attendancerecord;
import model.Constants;
import model.Deviceuser;
import model.Employee;
import model.Excuseentry;
import model.Holiday;
import model.Leaveapplication;
import model.Location;
import model.ManualfileUploadOptions;
import model.NameValueParam;
import model.Shift;
import model.Shiftallocation;
import model.Swipe;
import model.Systemparams;
import model.TaskWithProgress;
import model.Terminal;
import model.UserdownloadOptions;
import model.Userinfo;

import org.controlsfx.control.CheckListView;

public class TerminalController implements Initializable {

    @FXML
    private TableView<Terminal> terminalTable;
    @FXML
    private Label lbltip;
    @FXML
    private ProgressBar showprogress;
    @FXML
    private Button dfileupload;
    @FXML
    private ScrollPane scrollPane;

    @FXML
    private Label lblunprocessed;
    
    @FXML
    private Pane addmodpane;
    
    @FXML
    private Pane deviceFunctions;
    
    @FXML
    private Label lblDeviceList;

    @FXML
    private ImageView imgProcessing;
    @FXML
    private TableColumn<Terminal, String> coldevname;

    @FXML
    private TableColumn<Terminal, String> coldevtype;

    @FXML
    private TableColumn<Terminal, String> colentryexit;

    @FXML
    private TableColumn<Terminal, String> collocation;

    @FXML
    private TableColumn<Terminal, String> colipaddress;

    @FXML
    private TableColumn<Terminal, String> colport;

    @FXML
    private TableColumn<Terminal, String> colserial;

       @FXML
    private TableColumn<Terminal, String> colusercount;

    @FXML
    private TableColumn<Terminal, String> coladmincount;

    @FXML
    private TableColumn<Terminal, String> colfpcount;

    @FXML
    private TableColumn<Terminal, String> colrecordcount;

    @FXML
    private TableColumn<Terminal, String> colcommspass;

    @FXML
    private TableColumn<Terminal, String> colpasswordcount;

    @FXML
    private TableColumn<Terminal, String> colcardcount;

    @FXML
    private TableColumn<Terminal, Terminal> colstatusimg;

    @FXML
    private TableColumn<Terminal, String> colstatus;

    @FXML
    private TableColumn<Terminal, String> sr;

    @FXML
    private Label statuslabel;

    @FXML
    private Button add;
    @FXML
    private Button edit;
    @FXML
    private Button dprocessatt;

    @FXML
    private Button dusermanage;
    @FXML
    private Button del;
    @FXML
    private Button dconnect;
    @FXML
    private Button ddisconnect;
    @FXML
    private Button ddownloadatt;
    @FXML
    private Button ddownloadfp;
    @FXML
    private Button duploadfp;
    @FXML
    private Button dclearatt;
    @FXML
    private Button dtimesync;

    /**
     * Created in initialize; it supplies the device rows for reloadTerminals and the device list
     * in the log-file upload dialog.
     */
    private TerminalFacade terminalFacade;
    /**
     * Rebuilt by reloadTerminals and copied into the table after each change, so table rows are
     * new objects after every reload and are never the instances held in TerminalCache.
     */
    private List<Terminal> terminals;
    private List<Location> locations;

    /**
     * Choices for the device-type combo in the add/edit dialog, loaded once in initialize.
     */
    private List<NameValueParam> deviceTypes;
    private LocationFacade locationFacade;

    /**
     * Shared between the background read in showUserManager and its FX-thread listener, which
     * builds the table from it. Passes made without a refresh reuse whatever the last read left
     * here, including edits patched in by the edit branch.
     */
    private ArrayList<Deviceuser> deviceUsers;
    private DeviceUserDao deviceUserFacade;

    /**
     * Replaces the plain header text with a wrapping, centred label so that long localized titles
     * fit narrow columns. The label copies col.getText() at call time, so call this after the
     * column text is set; a later setText does not reach the graphic. The label's width follows
     * the column width minus 5 pixels through bindings, so the header rewraps whenever the column
     * is resized.
     */
    private void wrapColumnHeader(TableColumn col) {
        Label label = new Label(col.getText());
        label.setStyle("-fx-font-size: 10px;-fx-padding:2px; -fx-font-weight: normal;");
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
     * Reads every device from the database and fills its display-only strings: device type,
     * location name and entry/exit kind. It then takes live status such as counts and connection
     * state from the cached instance, if the device is currently connected. Callers must copy the
     * result into terminalTable themselves.
     */
    private void reloadTerminals() {
        terminals.clear();
        terminals = terminalFacade.findAll();
        Terminal connectedterm;

        for (Terminal t1 : terminals) {

            // Any type id other than the YISHANG constant is shown with the DEVICE_TYPE_B label,
            // so a new type id would be shown under that label too.
            if (t1.getTermtypeid().shortValue() == Constants.YISHANG_DEVICE) {
                t1.setStrdevtype(LanguageLabels.getLabel("DEVICE_TYPE_A"));
            } else {
                t1.setStrdevtype(LanguageLabels.getLabel("DEVICE_TYPE_B"));
            }

            // A failed location lookup is swallowed and leaves strlocation unset, so the row shows
            // an empty location cell and the load goes on.
            try {
                t1.setStrlocation(locationFacade.findById(t1.getLocationid()).getName());
            } catch (Exception ex) {

            }

            // Any device type that is neither the entry nor the exit constant is shown as both.
            if (t1.getDevicetype() == Constants.ENTRY_DEVICE) {
                t1.setStrentryexitype(LanguageLabels.getLabel("ENTRY_DEVICE"));
            } else if (t1.getDevicetype() == Constants.EXIT_DEVICE) {
                t1.setStrentryexitype(LanguageLabels.getLabel("EXIT_DEVICE"));
            } else {
                t1.setStrentryexitype(LanguageLabels.getLabel("ENTRY_EXIT_BOTH"));
            }

            // The cache holds the instance that was actually connected and polled. Copying its
            // status into the freshly loaded row keeps counts and the status icon up to date. Rows
            // with no cache entry are marked disconnected, so the action buttons treat them as
            // offline.
            connectedterm = TerminalCache.findById(t1);

            if (connectedterm != null) {
                System.out.println("copying status data!");
                t1.copyStatusData(connectedterm);
            } else {
                t1.setIsconnected(false);
            }
        }
    }

    /**
     * Shows an edit form for one device user and returns true only when the change was uploaded to
     * the device and then saved locally. The result converter builds a separate Deviceuser with
     * the same id. After Save, the terminal lock is taken, the passed-in user is updated, the edit
     * is pushed with TerminalOps.uploadUser, and the database is written only after the upload
     * succeeds. Cancel, a busy device, a failed upload or an exception all return false. The lock
     * is released on every path once it has been acquired.
     */
    private boolean editUser(Terminal term, Deviceuser user) {
        String username = user.getUsername();
        String password = user.getPassword();
        short privilege = user.getMachineprivilege();

        Dialog dialog = new Dialog<>();

        dialog.setHeaderText(LanguageLabels.getLabel("USER_DETAILS_MSG"));
        System.out.println("Terminal suplied  " + term.getName());

        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);

        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField id = new TextField(user.getUserid().toString());
        id.setDisable(true);

        TextField name = new TextField(username);
        name.setPromptText(LanguageLabels.getLabel("USER_NAME"));

        TextField userpass = new TextField(password);
        AppUtils.restrictToDigits(userpass);
        AppUtils.limitTextLength(name, 30);
        AppUtils.limitTextLength(userpass, 6);

        ObservableList<String> privdata
                = FXCollections.observableArrayList(
                        LanguageLabels.getLabel("USER"), LanguageLabels.getLabel("ADMIN")
                );

        ComboBox<String> comboPriv = new ComboBox<>(privdata);

        comboPriv.setValue(user.getPrivilegestr());
        // The name row is shown only for ZK devices. For other types the field is still built with
        // the current username, so its unchanged text is returned as the username.
        if (term.getTermtypeid().shortValue() == Constants.ZK_DEVICE) {
            grid.add(new Label(LanguageLabels.getLabel("USER_NAME")), 0, 0);
            grid.add(name, 1, 0);
        }

        grid.add(new Label(LanguageLabels.getLabel("PASSWORD")), 0, 1);
        grid.add(userpass, 1, 1);

        grid.add(new Label(LanguageLabels.getLabel("PRIVILEGE")), 0, 2);
        grid.add(comboPriv, 1, 2);

        dialog.getDialogPane().setContent(grid);

        Platform.runLater(() -> name.requestFocus());

        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);

        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                Deviceuser devuser = new Deviceuser();
                devuser.setUserid(user.getUserid());

                devuser.setUsername(name.getText());

                devuser.setPassword(userpass.getText());
                // The chosen label is compared with the localized ADMIN text: ADMIN is stored as
                // machine privilege 3 and anything else as 0.
                if (comboPriv.getValue().equals(LanguageLabels.getLabel("ADMIN"))) {
                    devuser.setMachineprivilege((short) 3);
                } else {
                    devuser.setMachineprivilege((short) 0);
                }
                System.out.println("REturnign user ");

                return devuser;
            }
            return null;
        });

        Optional<Deviceuser> result = dialog.showAndWait();

        if (result.isPresent()) {
            if (acquireTermLock(term)) {
                try {
                    Deviceuser editeduser = result.get();

                    // The caller's object is changed before the upload is attempted, so after Save
                    // it holds the edited values whatever the device later reports.
                    user.setUsername(editeduser.getUsername());
                    user.setPassword(editeduser.getPassword());
                    user.setMachineprivilege(editeduser.getMachineprivilege());

                    if (TerminalOps.uploadUser(term, result.get())) {
                        StringBuffer buf = new StringBuffer();
                        deviceUserFacade.saveDeviceUser(result.get(), buf, false);
                        AppUtils.showInfo(LanguageLabels.getLabel("USER_EDIT_SUCCESS"), LanguageLabels.getLabel("SUCCESS"));
                        term.releaseTermlock();
                        return true;
                    } else {
                        AppUtils.showError(LanguageLabels.getLabel("USER_EDIT_ERROR"));
                    }
                } catch (Exception ex) {

                }
                term.releaseTermlock();
            }
        }

        return false;
    }

    /**
     * Step one of the user upload: lists every known device whose type id matches the selected
     * device and returns the checked ones. The dialog is shown again each time OK is pressed with
     * nothing checked. null means the user cancelled.
     */
    private List<Terminal> selectUploadTerminals(Terminal term) {
        Dialog dialog = new Dialog<>();

        dialog.setTitle(LanguageLabels.getLabel("USER_UPLOAD_STEP1"));

        List<Terminal> sametytpetermlist = new ArrayList<>();
        for (Terminal t1 : terminals) {
            if (t1.getTermtypeid() == term.getTermtypeid()) {
                sametytpetermlist.add(t1);
            }
        }

        VBox vbox = new VBox(10);

        Label label = new Label(LanguageLabels.getLabel("DEV_SELECT_MSG"));
        CheckListView<Terminal> terminallistview = new CheckListView<>();

        terminallistview.setPrefSize(300, 200);

        terminallistview.setItems(FXCollections.observableArrayList(sametytpetermlist));

        vbox.getChildren().addAll(label, terminallistview);

        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("NEXT"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);

        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);

        dialog.getDialogPane().setContent(vbox);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                System.out.println("Num selected items : " + terminallistview.getSelectionModel().getSelectedIndices().size());
                // Returns the check model's list of checked items; the caller reads it only once,
                // right after the dialog closes.
                return terminallistview.getCheckModel().getCheckedItems();
            }
            return null;
        });

        // Loops until at least one device is checked (return) or the dialog is dismissed (break,
        // then null).
        do {
            Optional<List<Terminal>> result = dialog.showAndWait();
            if (result.isPresent()) {
                if (result.get().size() > 0) {
                    return result.get();
                } else {
                    AppUtils.showError(LanguageLabels.getLabel("SELECT_ONE_DEV_MSG"));
                }
            } else {
                break;
            }
        } while (true);

        return null;
    }

    /**
     * Step two of the user upload: collects the users recorded for each chosen device and lets the
     * operator tick which ones to send. It returns their ids as strings, or null on cancel. Every
     * entry starts with the numeric id followed by '-', and the return path relies on that prefix
     * to recover the ids.
     */
    private HashSet<String> selectUploadUsers(List<Terminal> termlist) {
        Dialog dialog = new Dialog<>();

        dialog.setTitle(LanguageLabels.getLabel("USER_UPLOAD_STEP2"));

        UserInfoFacade uf = new UserInfoFacade();
        EmployeeFacade ef = new EmployeeFacade();

        HashSet<Integer> uidset = new HashSet<>();
        Employee emp;

        ArrayList<String> userlist = new ArrayList<>();

        // A user id seen on an earlier device is skipped, so each id appears once and is labelled
        // with the first chosen device that has it.
        for (Terminal t1 : termlist) {
            List<Userinfo> ulist = uf.findByTerminalId(t1.getId());
            for (Userinfo u : ulist) {
                if (!uidset.contains(u.getUserid())) {
                    uidset.add(u.getUserid());
                    // Builds entries such as "17-" plus the employee name if one is linked, then "
                    // [" + DEVICE label + ": " + device name + "]".
                    String userid = "" + u.getUserid() + "-";

                    emp = ef.findByDeviceUserId(u.getUserid());
                    if (emp != null) {
                        userid = userid + emp.getName();
                    }

                    userid = userid + " [" + LanguageLabels.getLabel("DEVICE") + ": " + t1.getName() + "]";
                    
                    userlist.add(userid);
                }
            }
        }

        VBox vbox = new VBox(10);

        Label label = new Label(LanguageLabels.getLabel("SELECT_USERS"));

        CheckListView<String> userllistview = new CheckListView<>();

        userllistview.setPrefSize(400, 500);

        userllistview.setItems(FXCollections.observableArrayList(userlist));

        vbox.getChildren().addAll(label, userllistview);

        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("UPLOAD"), ButtonBar.ButtonData.OK_DONE);
        ButtonType chkallButtonType = new ButtonType(LanguageLabels.getLabel("CHECK_ALL"), ButtonBar.ButtonData.OK_DONE);
        ButtonType uncheckallButtonType = new ButtonType(LanguageLabels.getLabel("UNCHECK_ALL"), ButtonBar.ButtonData.OK_DONE);

        dialog.getDialogPane().getButtonTypes().addAll(chkallButtonType, uncheckallButtonType, okButtonType, ButtonType.CANCEL);

        dialog.getDialogPane().setContent(vbox);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        // "CONT" marks a check-all / uncheck-all click, after which the dialog is shown again
        dialog.setResultConverter(dialogButton -> {
            // Upload returns the checked entries. The check-all and uncheck-all buttons also close
            // the dialog, so they change the checks and then hand back the marker, and the loop
            // below reopens the same dialog showing the new checks.
            if (dialogButton == okButtonType) {
                return userllistview.getCheckModel().getCheckedItems();
            } else if (dialogButton == chkallButtonType) {
                userllistview.getCheckModel().checkAll();
                ArrayList<String> ret = new ArrayList<>();
                ret.add("CONT");
                return ret;
            } else if (dialogButton == uncheckallButtonType) {
                userllistview.getCheckModel().clearChecks();
                ArrayList<String> ret = new ArrayList<>();
                ret.add("CONT");
                return ret;
            }
            return null;
        });

        // Loops until real entries come back (returned), OK is pressed with nothing checked (an
        // error, then the dialog again), or the dialog is cancelled (null).
        do {
            Optional<List<String>> result = dialog.showAndWait();

            if (result.isPresent()) {
                System.out.println("result present");
                if (result.get() != null) {
                    if (result.get().size() > 0) {
                        if (result.get().get(0).equals("CONT")) {
                            continue;
                        }
                        HashSet<String> retset = new HashSet<>();

                        for (String entry : result.get()) {
                            // Keeps only the text before the first '-', so "17-Name [DEVICE:
                            // Gate]" becomes "17". The set drops any repeated ids.
                            retset.add(entry.substring(0, entry.indexOf("-")));
                        }

                        return retset;
                    } else {
                        AppUtils.showError(LanguageLabels.getLabel("SELECT_ONE_USER_MESSAGE"));
                    }
                }
            } else {
                break;
            }
        } while (true);

        return null;
    }

    /**
     * Opens the user manager for one device. When refresh is true, a background Task reads the
     * device's users under the terminal lock into deviceUsers, sorts them and numbers them from 1.
     * When refresh is false, or the lock cannot be had, the list from the previous read is shown.
     * The Task's message listener runs on the FX thread, builds a new table and shows the dialog
     * modally. Delete and Edit close the dialog and call this method again, so the manager reopens
     * until Cancel. Only a successful delete asks for a fresh read.
     */
    private void showUserManager(final Terminal term, boolean refresh) {
        Dialog dialog = new Dialog<>();
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("DELETE_USER"), ButtonBar.ButtonData.OK_DONE);
        ButtonType editButtonType = new ButtonType(LanguageLabels.getLabel("EDIT_USER"), ButtonBar.ButtonData.OK_DONE);

        dialog.getDialogPane().getButtonTypes().addAll(editButtonType, okButtonType, ButtonType.CANCEL);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        final TableView<Deviceuser> tblusers = new TableView<>();
        tblusers.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        tblusers.setLayoutX(20);
        tblusers.setLayoutY(20);
        // The busy icon and a disabled Manage button stay on until the listener below has built
        // the table.
        imgProcessing.setVisible(true);

        dusermanage.setDisable(true);

        final Task searchWorker = new Task() {
            @Override
            protected Object call() throws Exception {

                // The lock is released right after the read, before sorting and numbering. A
                // failed read becomes an empty list, so the table still opens.
                if (refresh && acquireTermLock(term)) {
                    try {
                        deviceUsers = TerminalOps.readUsers(term, new StringBuffer(), false);
                    } catch (Exception ex) {
                    }
                    term.releaseTermlock();
                    if (deviceUsers == null) {
                        deviceUsers = new ArrayList<>();
                    }
                    // Sorting uses Deviceuser's natural order, and the Sr column then numbers rows
                    // 1, 2, 3 in that sorted order.
                    Collections.sort(deviceUsers);

                    for (int i = 0; i < deviceUsers.size(); i++) {
                        deviceUsers.get(i).setSr("" + (i + 1));
                    }
                }

                // Posting a message is what moves control to the listener on the FX thread. Each
                // call builds a new Task, whose message starts empty, so "done" always counts as a
                // change and fires the listener.
                updateMessage("done");
                return true;
            }
        };

        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                // The table is built from scratch on every pass because each pass creates a new
                // TableView with no columns.
                tblusers.setItems(FXCollections.observableArrayList(deviceUsers));

                TableColumn<Deviceuser, String> sr = new TableColumn<>();
                sr.setText(LanguageLabels.getLabel("SR"));
                wrapColumnHeader(sr);
                sr.setMaxWidth(30);
                sr.setCellValueFactory(new PropertyValueFactory<>("sr"));

                TableColumn<Deviceuser, String> userid = new TableColumn<>();
                userid.setText(LanguageLabels.getLabel("USER_ID"));
                wrapColumnHeader(userid);
                userid.setMaxWidth(60);
                userid.setCellValueFactory(new PropertyValueFactory<>("userid"));

                TableColumn<Deviceuser, String> username = new TableColumn<>();
                username.setText(LanguageLabels.getLabel("USER_NAME"));
                wrapColumnHeader(username);
                username.setMaxWidth(150);
                username.setCellValueFactory(new PropertyValueFactory<>("username"));

                TableColumn<Deviceuser, String> userpass = new TableColumn<>();
                userpass.setText(LanguageLabels.getLabel("PASSWORD"));
                wrapColumnHeader(userpass);
                userpass.setMaxWidth(70);
                userpass.setCellValueFactory(new PropertyValueFactory<>("password"));

                TableColumn<Deviceuser, String> privilege = new TableColumn<>();
                privilege.setText(LanguageLabels.getLabel("PRIVILEGE"));
                wrapColumnHeader(privilege);
                privilege.setMaxWidth(50);
                privilege.setCellValueFactory(new PropertyValueFactory<>("privilegestr"));

                // The table width is capped at 370 pixels inside a 430 by 400 scroll pane.
                tblusers.setMaxWidth(420 - 50);
                // The height grows with the row count so that the scroll pane does the scrolling:
                // 50 + 30 per user, so 10 users give 350 pixels.
                float height = 50 + deviceUsers.size() * 30;
                tblusers.setPrefHeight(height);
                tblusers.setMinHeight(height);

                tblusers.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
                tblusers.getColumns().addAll(sr, userid, username, userpass, privilege);

                ScrollPane scl = new ScrollPane();
                scl.setPrefSize(420 + 10, 400);
                scl.setContent(tblusers);

                dialog.getDialogPane().setContent(scl);

                dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
                dialog.setHeight(100);

                dialog.setResultConverter(dialogButton -> {

                    if (dialogButton == okButtonType) {
                        //Delete user
                        boolean refresh = false;

                        // Only the focused selection is used even though multiple selection is on,
                        // so a delete removes one user per round.
                        Deviceuser selecteduser = tblusers.getSelectionModel().getSelectedItem();

                        // With nothing selected the dialog simply reopens with refresh left false,
                        // showing the same list.
                        if (selecteduser == null) {
                            //Just refresh the list 
                        } else if (AppUtils.confirmDelete()) {
                            System.out.println("Deleting user ..");
                            if (acquireTermLock(term)) {
                                try {
                                    // The local record is removed only after the device confirms
                                    // the deletion. The refresh flag then makes the next pass read
                                    // the device again so the deleted row disappears.
                                    if (TerminalOps.deleteEnrollData(term, selecteduser.getUserid())) {
                                        StringBuffer buf = new StringBuffer();
                                        deviceUserFacade.removeByUserid(selecteduser, buf);
                                        AppUtils.showInfo(LanguageLabels.getLabel("USER_DELETE_SUCCESS"), LanguageLabels.getLabel("SUCCESS"));
                                        refresh = true;
                                    } else {
                                        AppUtils.showError(LanguageLabels.getLabel("USER_DELETE_FAILURE"));
                                    }
                                } catch (Exception ex) {
                                }
                                term.releaseTermlock();
                            }
                        }
                        showUserManager(term, refresh);
                    } else if (dialogButton == editButtonType) {
                        //edit user
                        Deviceuser selecteduser = tblusers.getSelectionModel().getSelectedItem();

                        // A successful edit updates the matching entry in deviceUsers by user id.
                        // The manager then reopens without a device read, so the change shows from
                        // the cached list.
                        boolean refresh = selecteduser != null && editUser(term, selecteduser);
                        if (refresh) {
                            for (Deviceuser user : deviceUsers) {
                                if (user.getUserid().intValue() == selecteduser.getUserid().intValue()) {
                                    user.setPassword(selecteduser.getPassword());
                                    user.setMachineprivilege(selecteduser.getMachineprivilege());
                                    user.setUsername(selecteduser.getUsername());
                                    break;
                                }
                            }
                        }

                        showUserManager(term, false);
                    }
                    return null;
                });

                imgProcessing.setVisible(false);
                dusermanage.setDisable(false);
                dialog.showAndWait();
            }
        });

        new Thread(searchWorker).start();
    }

    /**
     * Add/edit form for a device. Fields start from term when editing, or from defaults (port
     * 5005, zeros) when adding. The result converter turns the fields into a new Terminal, keeping
     * the id only when editing. The loop below saves it and shows the dialog again after a failed
     * save, so the operator can correct the input without retyping.
     */
    private void showTerminalDialog(boolean isForEdit, final Terminal term) {
        String termname = "";
        String ipaddress = "";
        String devserialp2p = "";
        int locationid = 0;
        int devicetypeid = 0;
        int portno = 5005;
        int machineserial = 0;
        long commspassword = 0;
        int entryexittype = 0;
        int connectiontype = 0;

        String title = "Device Addition";
        if (isForEdit) {
            termname = term.getName();
            ipaddress = term.getDeviceipaddress();
            locationid = term.getLocationid();
            devicetypeid = term.getTermtypeid();
            portno = term.getPortno();
            machineserial = term.getMachineserial();
            commspassword = term.getCommspassword();
            entryexittype = term.getDevicetype();
            devserialp2p = term.getDevserial();
            connectiontype = term.getConnectiontype();
            title = "Device Edit";
        }

        // Create the custom dialog.
        Dialog dialog = new Dialog<>();
        dialog.setTitle("");
        dialog.setHeaderText(LanguageLabels.getLabel("DEVICE_DETAILS_MSG"));

        // Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);

        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);

        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField name = new TextField(termname);
        name.setPromptText(LanguageLabels.getLabel("DEVICE_NAME"));

        TextField devidp2p = new TextField(devserialp2p);
        devidp2p.setPromptText(LanguageLabels.getLabel("P2P_DEV_ID"));

        // The P2P device id applies only to non-TCP/IP connections, so it starts disabled for
        // TCP/IP.
        if (connectiontype == Constants.TCP_IP) {
            devidp2p.setDisable(true);
        }
        TextField ipaddr = new TextField(ipaddress);
        ipaddr.setPromptText(LanguageLabels.getLabel("IP_ADDRESS"));

        TextField txtportno = new TextField("" + portno);
        txtportno.setPromptText(LanguageLabels.getLabel("PORT_NO"));
        txtportno.setPrefWidth(100);

        TextField txtmachineserial = new TextField("" + machineserial);
        txtmachineserial.setPromptText(LanguageLabels.getLabel("SERIAL"));
        txtmachineserial.setPrefWidth(100);

        // The password box stays empty when adding, so Save stays disabled until a password is
        // typed.
        PasswordField txtcommspassword = new PasswordField();
        if (isForEdit) {
            txtcommspassword.setText("" + commspassword);
        }
        txtcommspassword.setPromptText(LanguageLabels.getLabel("COMMS_PASSWORD"));
        txtcommspassword.setPrefWidth(100);

        AppUtils.restrictToDigits(txtmachineserial);
        AppUtils.restrictToDigits(txtportno);
        AppUtils.restrictToDigits(txtcommspassword);

        AppUtils.limitTextLength(name, 40);
        // The port and device serial are limited to 4 digits, so at most 9999, which fits the
        // Short.parseShort calls in the result converter. The 6-digit password fits in a long.
        AppUtils.limitTextLength(txtportno, 4);
        AppUtils.limitTextLength(txtmachineserial, 4);
        AppUtils.limitTextLength(ipaddr, 15);
        AppUtils.limitTextLength(txtcommspassword, 6);

        ObservableList<Location> locdata
                = FXCollections.observableArrayList(
                        locationFacade.findAll()
                );
        ComboBox<Location> comboLoc = new ComboBox<>(locdata);
        // The first location is preselected so the converter's comboLoc.getValue().getId() has a
        // value when adding. When editing, the stored location replaces it.
        comboLoc.getSelectionModel().selectFirst();
        if (isForEdit) {
            comboLoc.setValue(locationFacade.findById(locationid));
        }

        ObservableList<NameValueParam> conntypedata
                = FXCollections.observableArrayList(
                        Constants.getConnectionTypelist()
                );
        ComboBox<NameValueParam> comboConnectiontype = new ComboBox<>(conntypedata);
        comboConnectiontype.getSelectionModel().selectFirst();
        if (isForEdit) {
            comboConnectiontype.setValue(new NameValueParam("", "" + connectiontype));
        }

        ObservableList<NameValueParam> devtypedata
                = FXCollections.observableArrayList(
                        deviceTypes
                );
        ComboBox<NameValueParam> comboDevtype = new ComboBox<>(devtypedata);
        comboDevtype.getSelectionModel().selectFirst();
        if (isForEdit) {
            comboDevtype.setValue(new NameValueParam("", "" + devicetypeid));
            // The device type cannot be changed once the device exists.
            comboDevtype.setDisable(true);
        }

        ObservableList<NameValueParam> entryexittypedata
                = FXCollections.observableArrayList(
                        Constants.getEntryExitTypeList()
                );
        ComboBox<NameValueParam> comboEntryExitType = new ComboBox<>(entryexittypedata);
        comboEntryExitType.getSelectionModel().selectFirst();
        if (isForEdit) {
            comboEntryExitType.setValue(new NameValueParam("", "" + entryexittype));
        }

        // A type change overwrites the port: DEVICE_TYPE_B gets 4370, every other type gets 5005.
        comboDevtype.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.getName().equals(LanguageLabels.getLabel("DEVICE_TYPE_B"))) {
                txtportno.setText("4370");
            } else {
                txtportno.setText("5005");
            }
        });

        // Connection value "0" clears the IP, disables the P2P id and sets the port from the
        // device type (ZK 4370, otherwise 5005). Any other connection type enables the P2P id and
        // prefills the IP and port 4000.
        comboConnectiontype.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.getValue().equals("0")) {
                devidp2p.setDisable(true);
                ipaddr.setText("");
                short devtype = Short.parseShort(comboDevtype.getValue().getValue());
                if (devtype == Constants.ZK_DEVICE) {
                    txtportno.setText("4370");
                } else {
                    txtportno.setText("5005");
                }
            } else {
                devidp2p.setDisable(false);
                ipaddr.setText("203.0.113.10");
                txtportno.setText("4000");
            }
        });

        grid.add(new Label(LanguageLabels.getLabel("DEVICE_NAME")), 0, 0);
        grid.add(name, 1, 0);

        grid.add(new Label(LanguageLabels.getLabel("DEVICE_TYPE")), 0, 1);
        grid.add(comboDevtype, 1, 1);

        grid.add(new Label(LanguageLabels.getLabel("CONNECTION_TYPE")), 0, 2);
        grid.add(comboConnectiontype, 1, 2);

        grid.add(new Label(LanguageLabels.getLabel("P2P_DEV_ID")), 0, 3);
        grid.add(devidp2p, 1, 3);

        grid.add(new Label(LanguageLabels.getLabel("IP_ADDRESS")), 0, 4);
        grid.add(ipaddr, 1, 4);

        grid.add(new Label(LanguageLabels.getLabel("PORT_NO")), 0, 5);
        grid.add(txtportno, 1, 5);

        grid.add(new Label(LanguageLabels.getLabel("DEVICE_ID")), 0, 6);
        grid.add(txtmachineserial, 1, 6);

        grid.add(new Label(LanguageLabels.getLabel("COMMS_PASSWORD")), 0, 7);
        grid.add(txtcommspassword, 1, 7);

        grid.add(new Label(LanguageLabels.getLabel("ENTRY_EXIT_TYPE")), 0, 8);
        grid.add(comboEntryExitType, 1, 8);

        grid.add(new Label(LanguageLabels.getLabel("LOCATION")), 0, 9);
        grid.add(comboLoc, 1, 9);

        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        // Request focus on the name field by default.
        Platform.runLater(() -> name.requestFocus());

        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);

        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        // Save starts disabled when the name is empty, which holds when adding. The five listeners
        // below repeat one rule: Save is enabled only while the name, IP, port, serial and
        // password are all non-empty.
        saveButton.setDisable(termname.isEmpty());
        name.textProperty().addListener((observable, oldValue, newValue) -> {
            // The save button should be active if all the fields are not empty only.
            if (!newValue.trim().isEmpty() && !txtportno.getText().isEmpty() && !txtcommspassword.getText().isEmpty() && !txtmachineserial.getText().isEmpty() && !ipaddr.getText().isEmpty()) {
                saveButton.setDisable(false);
            } else {
                saveButton.setDisable(true);
            }
        });

        ipaddr.textProperty().addListener((observable, oldValue, newValue) -> {
            // The save button should be active if all the fields are not empty only.
            if (!newValue.trim().isEmpty() && !txtportno.getText().isEmpty() && !txtcommspassword.getText().isEmpty() && !txtmachineserial.getText().isEmpty() && !name.getText().isEmpty()) {
                saveButton.setDisable(false);
            } else {
                saveButton.setDisable(true);
            }
        });

        txtportno.textProperty().addListener((observable, oldValue, newValue) -> {
            // The save button should be active if all the fields are not empty only.
            if (!newValue.trim().isEmpty() && !name.getText().isEmpty() && !txtcommspassword.getText().isEmpty() && !txtmachineserial.getText().isEmpty() && !ipaddr.getText().isEmpty()) {
                saveButton.setDisable(false);
            } else {
                saveButton.setDisable(true);
            }
        });

        txtmachineserial.textProperty().addListener((observable, oldValue, newValue) -> {
            // The save button should be active if all the fields are not empty only.
            if (!newValue.trim().isEmpty() && !txtportno.getText().isEmpty() && !txtcommspassword.getText().isEmpty() && !name.getText().isEmpty() && !ipaddr.getText().isEmpty()) {
                saveButton.setDisable(false);
            } else {
                saveButton.setDisable(true);
            }
        });

        txtcommspassword.textProperty().addListener((observable, oldValue, newValue) -> {
            // The save button should be active if all the fields are not empty only.
            if (!newValue.trim().isEmpty() && !txtportno.getText().isEmpty() && !txtmachineserial.getText().isEmpty() && !name.getText().isEmpty() && !ipaddr.getText().isEmpty()) {
                saveButton.setDisable(false);
            } else {
                saveButton.setDisable(true);
            }
        });

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                Terminal t = new Terminal();
                if (isForEdit) {
                    t.setId(term.getId());
                }
                t.setName(name.getText());
                t.setDeviceipaddress(ipaddr.getText());
                // The location id is narrowed to a short before it is stored.
                t.setLocationid(comboLoc.getValue().getId().shortValue());
                t.setTermtypeid(Short.parseShort(comboDevtype.getValue().getValue()));
                t.setDevicetype(Short.parseShort(comboEntryExitType.getValue().getValue()));

                t.setConnectiontype(Integer.parseInt(comboConnectiontype.getValue().getValue()));

                t.setDevserial(devidp2p.getText());

                t.setPortno(Short.parseShort(txtportno.getText()));
                t.setMachineserial(Short.parseShort(txtmachineserial.getText()));
                t.setCommspassword(Long.parseLong(txtcommspassword.getText()));

                return t;
            }
            return null;
        });

        // A failed save shows the facade's message and keeps the loop running so the dialog
        // reappears. A successful save, a rejected or cancelled key, or cancelling the dialog ends
        // it.
        boolean doIContinue = true;
        while (doIContinue) {
            Optional<Terminal> result = dialog.showAndWait();
            if (result.isPresent()) {
                System.out.println("Your name: " + result.get());
                if (result.get() != null) {
                    // Adding a ZK device also needs a key equal to DailyCode's text. A wrong key
                    // shows an error and a cancelled prompt returns quietly; neither saves
                    // anything.
                    if (!isForEdit && result.get().getTermtypeid().shortValue() == Constants.ZK_DEVICE) {
                        Optional<String> strres = askSecurityKey();
                        if (strres.isPresent()) {
                            if (!strres.get().equals(DailyCode.getDailyCodeText())) {
                                AppUtils.showError(LanguageLabels.getLabel("INVALID_KEY_MSG"));
                                doIContinue = false;
                                return;
                            }
                        } else {
                            doIContinue = false;
                            return;
                        }
                    }

                    StringBuffer sbf = new StringBuffer();
                    Terminal objTerminal = result.get();
                    // After a successful save of an edited device that is connected, it is
                    // disconnected and dropped from the cache, so a new connection picks up the
                    // saved address and port. The "Please reconnect." note goes into the status
                    // label.
                    if (terminalFacade.save(objTerminal, sbf)) {

                        statuslabel.setTextFill(Color.GREEN);
                        if (isForEdit) {
                            Terminal connectedDevice = TerminalCache.findById(objTerminal);
                            if (connectedDevice != null) {
                                TerminalOps.disconnect(connectedDevice, sbf);
                                TerminalCache.delete(objTerminal);
                                sbf.append("Please reconnect.");
                            }
                        }
                        statuslabel.setText(sbf.toString());
                        // The table is refilled from a fresh reload because the saved device is a
                        // new object. select(term) then matches the row only as far as Terminal's
                        // equality allows.
                        terminalTable.getItems().clear();
                        reloadTerminals();
                        ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
                        terminalTable.setItems(data);
                        terminalTable.getSelectionModel().select(term);

                        doIContinue = false;
                    } else {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Error while saving terminal ");
                        alert.setContentText(sbf.toString());

                        alert.showAndWait();
                    }
                }
            } else {
                doIContinue = false;
            }
        }
    }

    @FXML
    private void handleAddAction(ActionEvent event) {

        showTerminalDialog(false, new Terminal());

    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        System.out.println("Edit button clicked!");
        Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        if (term != null) {
            showTerminalDialog(true, term);
        }
    }

    /**
     * Downloads the selected device's attendance log in a background Task. The lock is taken and
     * the action buttons are disabled first. The task releases the lock when the download ends,
     * even after an error. The message listener then shows the collected text, refreshes the
     * unprocessed-log count and re-enables the buttons.
     */
    @FXML
    private void handleDownloadLogAction(ActionEvent event) {
        System.out.println("Download log button clicked!");
        Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        if (term != null) {

            if (acquireTermLock(term)) {
                disableActionButtons();
                final StringBuffer msgout = new StringBuffer();

                final Task t = new TaskWithProgress() {
                    @Override
                    protected Object call() throws Exception {
                        imgProcessing.setVisible(true);
                        showprogress.setVisible(true);

                        try {
                            TerminalOps.downloadAttLog(term, msgout, this);
                        } catch (Exception ex) {
                        }
                        term.releaseTermlock();

                        updateMessage("Done");
                        return true;
                    }
                };
                // Binding the progress bar to the task lets TerminalOps, which receives the task
                // as its progress sink, move the bar from the worker thread.
                showprogress.progressProperty().bind(t.progressProperty());

                t.messageProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
                        ddownloadatt.setDisable(true);

                        Alert alert = new Alert(Alert.AlertType.INFORMATION);

                        alert.setTitle(LanguageLabels.getLabel("ATT_DOWNLOAD_STATUS"));
                        alert.setContentText(msgout.toString());

                        alert.showAndWait();
                        List<Swipe> unprocessed = new SwipeFacade().findUnprocessed();
                        String label = LanguageLabels.getLabel("NUM_UNPROCESSED_LOGS");
                        label = label.replaceAll("<LOGCOUNT>", "" + unprocessed.size());
                        lblunprocessed.setText(label);

                        refreshActionButtons();
                        ddownloadatt.setDisable(false);
                        imgProcessing.setVisible(false);
                        showprogress.setVisible(false);
                    }
                });

                new Thread(t).start();

            }
        }
    }

    /**
     * Tests whether an instant falls within a holiday's stored start and end, both ends inclusive,
     * by comparing millisecond timestamps. A cursor exactly at the end instant counts, but any
     * time later on that day does not.
     */
    public boolean isDateInHoliday(Holiday holiday, Date datetocheck) {
        long holidaystart = holiday.getHolidaydate().getTime();
        long holidayend = holiday.getHolidaytodate().getTime();
        long dateforchecking = datetocheck.getTime();
        if (dateforchecking >= holidaystart && dateforchecking <= holidayend) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns every unprocessed swipe into attendance data in one background Task. It loads the
     * swipes, derives a date range from the first and last in the list, and preloads the range's
     * attendance records, shift allocations, excuses, leaves and holidays into maps. Each swipe is
     * then either marked with why it could not be processed or handed to processSwipe with those
     * maps. Each swipe is saved in its own transaction, and a localized summary of the counts is
     * posted as the task message.
     */
    @FXML
    private void handleProcessLogAction(ActionEvent event) {
        System.out.println("Process log button clicked!");
        final StringBuffer buf = new StringBuffer();
        final SwipeFacade swpFacade = new SwipeFacade();
        final AttendanceRecordFacade attendancerecordFacade = new AttendanceRecordFacade();
        final TerminalFacade tf = new TerminalFacade();
        final EmployeeFacade ef = new EmployeeFacade();
        final SystemParamsFacade sysparamsFacade = new SystemParamsFacade();

        final Task t = new Task() {
            @Override
            protected Object call() throws Exception {
                int logsproccessed = 0;
                int terminalnotfound = 0;
                int employeenotfound = 0;
                int incompleteemployee = 0;

                try {
                    dprocessatt.setDisable(true);
                    showprogress.setVisible(true);

                    // All five facades are pointed at one EntityManager, so the lookups and saves
                    // inside the loop share one persistence context.
                    swpFacade.setEntityManager(attendancerecordFacade.getEntityManager());
                    tf.setEntityManager(attendancerecordFacade.getEntityManager());
                    ef.setEntityManager(attendancerecordFacade.getEntityManager());
                    sysparamsFacade.setEntityManager(attendancerecordFacade.getEntityManager());

                    Systemparams sysparams = sysparamsFacade.findById(1);

                    List<Shift> allshiftList = new ShiftFacade().findAll();

                    Terminal tl;
                    Employee emp;

                    List<Swipe> swipeList = swpFacade.findUnprocessed();
                    System.out.println("Returning swipes  " + swipeList.size());
                    int icurr = 0;
                    int itotal = swipeList.size();

                    // The range comes from the first and last swipes as the facade returned them.
                    // With no unprocessed swipes, get(0) throws, the catch below prints it, and
                    // the summary reports zero processed.
                    JDate jfromdate = new JDate(swipeList.get(0).getSwipedatetime().getTime());
                    JDate jtodate = new JDate(swipeList.get(swipeList.size() - 1).getSwipedatetime().getTime());

                    jfromdate = jfromdate.getDateComponent();
                    jtodate = jtodate.getDateComponent();

                    // Attendance records are loaded from one day before the first swipe's date, so
                    // records of that preceding day are also in the map.
                    List<Attendancerecord> attrecList = attendancerecordFacade.findByDateRange(jfromdate.rolldown(Calendar.DATE), jtodate);
                    HashMap<String, Attendancerecord> attrecmap = new HashMap<>();

                    for (Attendancerecord rec : attrecList) {
                        // Every map in this block uses the key "<date>_<employee id>", except the
                        // leave map, which uses the employee id alone.
                        String key = rec.getAttdatestrLongFromat() + "_" + rec.getEmpid();
                        attrecmap.put(key, rec);
                    }

                    HashMap<String, Shiftallocation> allocmap = new HashMap<>();
                    List<Shiftallocation> lstallocatedshift = new ShiftAllocationFacade().findByDateRange(jfromdate, jtodate);
                    for (Shiftallocation alloc : lstallocatedshift) {
                        String key = alloc.getAllocationDateStr() + "_" + alloc.getEmployeeid();
                        allocmap.put(key, alloc);
                    }

                    HashMap<String, Excuseentry> excusemap = new HashMap<>();
                    List<Excuseentry> lstexcuse = new ExcuseEntryFacade().searchExcuseEntries(jfromdate, jtodate, 0);
                    for (Excuseentry ent : lstexcuse) {
                        String key = ent.getAttdatestrLong() + "_" + ent.getEmployeeid();
                        excusemap.put(key, ent);
                    }

                    HashMap<String, Leaveapplication> leavemap = new HashMap<>();

                    List<Leaveapplication> leaveapplicationlist = new LeaveApplicationFacade().findLeavesBetween(jfromdate, jtodate, 0, 0);
                    for (Leaveapplication leaveapp : leaveapplicationlist) {
                        // Because the key is only the employee id, an employee with several leaves
                        // in range keeps the last one listed.
                        String key = "" + leaveapp.getEmployeeid();
                        leavemap.put(key, leaveapp);
                    }

                    HashMap<String, Holiday> holidaymap = new HashMap<>();

                    List<Holiday> holidaylist = new HolidayFacade().findByDateRange(jfromdate, jtodate);

                    // Walks each day from the first date up to, but not including, the day after
                    // the last. A three-day range gives three cursor values, and each day is
                    // mapped to the first holiday that contains it.
                    JDate datecursor = new JDate(jfromdate.getTime());
                    JDate endofcursor = jtodate.rollup(Calendar.DATE);

                    while (datecursor.before(endofcursor)) {
                        for (Holiday holiday : holidaylist) {
                            if (isDateInHoliday(holiday, datecursor)) {
                                holidaymap.put(datecursor.toString("yyyy-MM-dd"), holiday);
                                break;
                            }
                        }
                        datecursor = datecursor.rollup(Calendar.DATE);
                    }

                    for (Swipe swp : swipeList) {
                        icurr++;
                        updateProgress(icurr, itotal);

                        tl = tf.findById(swp.getTerminalid());
                        emp = swpFacade.resolveEmployee(swp, sysparams);

                        // A swipe is set aside when its device is unknown, its employee cannot be
                        // resolved, or the employee's location id is not positive. The first
                        // failing test chosen below sets the status and the count it adds to.
                        if (tl == null || emp == null || emp.getLocationid() <= 0) {
                            if (tl == null) {
                                swp.setProcessingstatus((short) Constants.TERMINAL_NOT_FOUND);
                                terminalnotfound++;
                            } else if (emp == null) {
                                swp.setProcessingstatus((short) Constants.EMPLOYEE_NOT_FOUND);
                                employeenotfound++;
                            } else if (emp.getLocationid() == 0) {
                                incompleteemployee++;
                                swp.setProcessingstatus((short) Constants.SWIPE_UNDER_PROCESS);
                            }
                            swpFacade.beginTransaction();
                            swpFacade.save(swp);
                            swpFacade.commitTransaction();
                        } else {
                            // processSwipe gets the device's entry/exit type and every preloaded
                            // map, so it needs no further range queries. The swipe is saved
                            // afterwards with whatever processSwipe set on it.
                            attendancerecordFacade.processSwipe(swp, tl.getDevicetype(), emp, sysparams, swpFacade, allshiftList, attrecmap, allocmap, leavemap, holidaymap, excusemap);
                            logsproccessed++;
                            swpFacade.beginTransaction();
                            swpFacade.save(swp);
                            swpFacade.commitTransaction();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Each count above zero adds its own localized sentence, with its placeholder
                // replaced by the number. For example, 40 processed and 2 unknown devices give the
                // processed sentence followed by the device-not-found sentence.
                String message = LanguageLabels.getLabel("PROCESSING_SUM_LOG_PROCESSED");
                message = message.replaceAll("<NUMLOGS>", "" + logsproccessed);
                if (terminalnotfound > 0) {
                    message = message + LanguageLabels.getLabel("LOGS_TERMINAL_NOT_FOUND");
                    message = message.replaceAll("<LOGTERMINALNOTFOUND>", "" + terminalnotfound);
                }
                if (employeenotfound > 0) {
                    message = message + LanguageLabels.getLabel("LOGS_EMPLOYEE_NOT_FOUND");
                    message = message.replaceAll("<LOGEMPNOTFOUND>", "" + employeenotfound);
                }
                if (incompleteemployee > 0) {
                    message = message + LanguageLabels.getLabel("LOGS_WITH_INCOMPLETE_EMPLOYEE_DETAILS");
                    message = message.replaceAll("<LOGINCOMPLETEEMP>", "" + incompleteemployee);
                }

                updateMessage(message);

                return true;
            }
        };

        showprogress.progressProperty().bind(t.progressProperty());

        // Runs on the FX thread once the summary is posted: re-enables the button, recounts
        // unprocessed swipes for the label and shows the summary.
        t.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {
                dprocessatt.setDisable(false);
                showprogress.setVisible(false);

                List<Swipe> unprocessed = new SwipeFacade().findUnprocessed();
                String label = LanguageLabels.getLabel("NUM_UNPROCESSED_LOGS");
                label = label.replaceAll("<LOGCOUNT>", "" + unprocessed.size());
                lblunprocessed.setText(label);

                AppUtils.showInfo(newValue, LanguageLabels.getLabel("ATT_PROCESSING_STATUS"));

            }
        });

        new Thread(t).start();

    }

    /**
     * Asks how to download users. Both boxes start checked, and the result is null if the dialog
     * is cancelled.
     */
    private UserdownloadOptions askDownloadOptions() {
        Dialog dialog = new Dialog<>();
        dialog.setHeaderText(LanguageLabels.getLabel("DOWNLOAD_OPTIONS"));

        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("DOWNLOAD"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);

        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);

        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        VBox optionBox = new VBox(8);

        CheckBox chkDownloadNew = new CheckBox(LanguageLabels.getLabel("DOWNLOAD_ONLY_NEW"));
        chkDownloadNew.setSelected(true);

        CheckBox chkCreateEmployees = new CheckBox(LanguageLabels.getLabel("CREATE_NEW_USERS_AS_EMP"));
        chkCreateEmployees.setSelected(true);

        optionBox.getChildren().addAll(chkDownloadNew, chkCreateEmployees);

        dialog.getDialogPane().setContent(optionBox);

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                UserdownloadOptions udo = new UserdownloadOptions();
                udo.setCreateemployeeforNew(chkCreateEmployees.isSelected());
                udo.setDownloadNew(chkDownloadNew.isSelected());

                return udo;
            }

            return null;
        });

        Optional<UserdownloadOptions> result = dialog.showAndWait();

        if (result.isPresent()) {
            return result.get();
        }

        return null;
    }

    /**
     * True while any cached device reports an exchange in progress; refreshActionButtons then
     * leaves the buttons as they are.
     */
    private boolean isAnyTerminalCommunicating() {
        List<Terminal> termlist = TerminalCache.getTerminals();
        for (Terminal t : termlist) {
            if (t.isCommunicating()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows an error alert titled "Error" with the given message.
     */
    private void showError(String message) {
        Alert alert = new Alert(Alert.AlertType.ERROR);

        alert.setTitle("Error");
        alert.setContentText(message);

        alert.showAndWait();
    }

    /**
     * Imports swipes from a tab-separated log file into the swipe table, appending one localized
     * result message to msgout. ZK files take the employee code from field 0 and the time from
     * field 1. Other types use field 2, field 8, and field 9 as a second time to try when field 8
     * does not parse. Times are parsed with the chosen date format plus " HH:mm".
     */
    private void processUploadFile(ManualfileUploadOptions muo, StringBuffer msgout) {

        try {
            File fileread = new File(muo.getFilepath());
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileread)));
            String strLine;

            String empcode, datetime, datetimealternate;

            SimpleDateFormat sdt = new SimpleDateFormat(muo.getDateFormat() + " HH:mm");
            SwipeFacade swpFacade = new SwipeFacade();

            boolean doIContinue = true;
            while (doIContinue) {
                strLine = br.readLine();
                // An empty line is handled like end of file, so lines after a blank one are not
                // read.
                if (strLine != null && strLine.length() > 0) {
                    String[] arr = strLine.split("\t");
                    // Lines with fewer than four tab-separated fields are skipped. A non-ZK line
                    // with fewer than nine fields throws at arr[8], and the outer catch reports a
                    // format error.
                    if (arr.length > 3) {
                        int cardid = 0;
                        Date swipedatetime = null;

                        if (muo.getTermtype() == Constants.ZK_DEVICE) {
                            empcode = arr[0];
                            datetime = arr[1];
                            datetimealternate = "";
                        } else {
                            empcode = arr[2];
                            datetime = arr[8];
                            datetimealternate = "";
                            try {
                                datetimealternate = arr[9];
                            } catch (Exception ex) {

                            }
                        }
                        System.out.println("Emp code: >>" + empcode.trim() + "<< date time |" + datetime.trim() + "| Alter nate " + datetimealternate);
                        // A code that is not an integer skips only its own line; continue goes
                        // back to reading the next line.
                        try {
                            cardid = Integer.parseInt(empcode.trim());

                        } catch (Exception ex) {
                            System.out.println("********* error parsing emp code " + ex.toString());
                            continue;
                        }

                        try {
                            swipedatetime = sdt.parse(datetime.trim());
                        } catch (Exception ex) {

                            // When neither time field parses, reading stops with a format error.
                            // Swipes saved from earlier lines stay in the database.
                            try {
                                swipedatetime = sdt.parse(datetimealternate.trim());
                            } catch (Exception x) {
                                doIContinue = false;
                                msgout.append(LanguageLabels.getLabel("FILE_FORMAT_ERROR"));
                               return ;
                            }
                        }

                        System.out.println("Processing swipe : ");
                        // Each parsed line is saved at once, tagged with the chosen device's id
                        // and its entry/exit type.
                        swpFacade.saveSwipe(cardid, new JDate(swipedatetime.getTime()), muo.getDeviceid(), muo.getEntryexittype());
                        System.out.println("swipe processed ");
                    }

                } else {
                    //end of file

                    doIContinue = false;
                }

            }
            msgout.append(LanguageLabels.getLabel("FILE_PROCESSED_SUCCESSFULLY"));
        } catch (Exception ex) {
            msgout.append(LanguageLabels.getLabel("FILE_FORMAT_ERROR"));
        }
    }

    /**
     * Imports a log file chosen by the operator. An empty path, meaning no file was picked, is
     * rejected before any work starts. The parsing runs in a Task, and its message listener treats
     * exactly the localized success text as success. Any other text is shown as an error alert,
     * and the unprocessed-log count is refreshed only on success.
     */
    @FXML
    private void handleFileuploadAction(ActionEvent event) {

        final Optional<ManualfileUploadOptions> muo = askUploadOptions();
        if (muo.isPresent()) {
            if (muo.get().getFilepath().isEmpty()) {
                AppUtils.showError(LanguageLabels.getLabel("VALID_FILE_MSG"));
            } else {

                dfileupload.setDisable(true);
                imgProcessing.setVisible(true);

                final Task t1 = new Task() {
                    StringBuffer msgout = new StringBuffer();

                    @Override
                    protected Object call() throws Exception {
                        processUploadFile(muo.get(), msgout);

                        updateMessage(msgout.toString());
                        return true;
                    }
                };
                t1.messageProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
                        imgProcessing.setVisible(false);
                        dfileupload.setDisable(false);
                        Alert.AlertType alertType = Alert.AlertType.INFORMATION;

                        if (!newValue.equals(LanguageLabels.getLabel("FILE_PROCESSED_SUCCESSFULLY"))) {
                            alertType = Alert.AlertType.ERROR;
                        } else {
                            List<Swipe> unprocessed = new SwipeFacade().findUnprocessed();
                            System.out.println("updatin label!");
                            String label = LanguageLabels.getLabel("NUM_UNPROCESSED_LOGS").replaceAll("<LOGCOUNT>", "" + unprocessed.size());
                            lblunprocessed.setText(label);
                        }

                        Alert alert = new Alert(alertType);
                        alert.setContentText(newValue);

                        alert.showAndWait();
                    }
                });

                new Thread(t1).start();

            }
        }
    }

    /**
     * Downloads users from the selected device with the chosen options in a background Task.
     * Cancelling the options dialog stops before the lock is taken. The task releases the lock
     * when it finishes, and the message listener shows the collected text and resets the buttons.
     */
    @FXML
    private void handleDownloadFPAction(ActionEvent event) {
        System.out.println("Download FP button clicked!");
        final Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        if (term != null) {
            final UserdownloadOptions udo = askDownloadOptions();
            if (udo == null) {
                return;
            }
            if (acquireTermLock(term)) {
                disableActionButtons();

                final StringBuffer msgout = new StringBuffer();
                final Task t = new TaskWithProgress() {
                    @Override
                    protected Object call() throws Exception {
                        imgProcessing.setVisible(true);
                        showprogress.setVisible(true);
                        try {
                            TerminalOps.downloadUsers(term, msgout, this, udo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        term.releaseTermlock();

                        updateMessage("Done");
                        return true;
                    }
                };
                showprogress.progressProperty().bind(t.progressProperty());

                t.messageProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {
                        AppUtils.showInfo(msgout.toString(), LanguageLabels.getLabel("USER_INFO_STATUS"));
                        refreshActionButtons();

                        imgProcessing.setVisible(false);
                        showprogress.setVisible(false);

                    }
                });

                new Thread(t).start();

            }
        }
    }

    /**
     * Syncs the device clock on the FX thread while holding the lock. The alert is shown only when
     * syncTime does not throw, and the lock is released in either case.
     */
    @FXML
    private void handleTimeSync(ActionEvent event) {
        final Terminal term = terminalTable.getSelectionModel().getSelectedItem();

        if (term != null) {
            StringBuffer msgout = new StringBuffer();

            if (acquireTermLock(term)) {
                try {
                    TerminalOps.syncTime(term, msgout);

                    Alert alert = new Alert(Alert.AlertType.INFORMATION);
                    alert.setContentText(msgout.toString());

                    alert.showAndWait();
                } catch (Exception ex) {

                }
                term.releaseTermlock();
            }
        }
    }

    /**
     * Prompts for a key and returns it, or an empty Optional on cancel. OK stays disabled while
     * the field is blank, so a present result is never blank.
     */
    public Optional<String> askSecurityKey() {
        // Create the custom dialog.
        Dialog dialog = new Dialog<>();
        dialog.setTitle("");
        dialog.setHeaderText(LanguageLabels.getLabel("SECURITY_KEY_MSG"));

        // Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("OK_BTN"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);

        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField pass = new TextField();
        pass.setPromptText(LanguageLabels.getLabel("KEY"));
        pass.setPrefWidth(250);
        grid.add(new Label(LanguageLabels.getLabel("KEY")), 0, 0);
        grid.add(pass, 1, 0);

        dialog.getDialogPane().setContent(grid);

        // Request focus on the key field by default.
        Platform.runLater(() -> pass.requestFocus());

        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
        saveButton.setDisable(pass.getText().isEmpty());
        pass.textProperty().addListener((observable, oldValue, newValue) -> {
            // The OK button is active only while a key is entered.
            saveButton.setDisable(newValue.trim().isEmpty());
        });

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                return pass.getText();
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Collects the device, date format and file for a log-file upload. The date formats offered
     * follow the selected device's type and are reset whenever the device changes. The chosen
     * file's absolute path is kept in a hidden label and passed on as the file path, which stays
     * empty if no file was picked.
     */
    private Optional<ManualfileUploadOptions> askUploadOptions() {
        // Create the custom dialog.
        Dialog dialog = new Dialog<>();
        dialog.setTitle("");

        dialog.setHeaderText(LanguageLabels.getLabel("FILE_UPLOAD_DETAILS_MSG"));

        // Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("OK_BTN"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);

        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        ObservableList<Terminal> termdata
                = FXCollections.observableArrayList(
                        terminalFacade.findAll()
                );
        ComboBox<Terminal> comboDevice = new ComboBox<>(termdata);
        // The first device is preselected because the date-format choice just below reads the
        // selected device's type.
        comboDevice.getSelectionModel().selectFirst();

        ComboBox<String> comboDateformat = new ComboBox<>();
        if (comboDevice.getValue().getTermtypeid().shortValue() == Constants.ZK_DEVICE) {
            comboDateformat.setItems(Constants.getDateformatDataDeviceZK());
        } else {
            comboDateformat.setItems(Constants.getDateformatDataDeviceEbio());
        }
        comboDateformat.getSelectionModel().selectFirst();

        comboDevice.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue.getTermtypeid().shortValue() == Constants.ZK_DEVICE) {
                comboDateformat.getItems().clear();
                comboDateformat.setItems(Constants.getDateformatDataDeviceZK());
                comboDateformat.getSelectionModel().selectFirst();
            } else {
                comboDateformat.getItems().clear();
                comboDateformat.setItems(Constants.getDateformatDataDeviceEbio());
                comboDateformat.getSelectionModel().selectFirst();
            }
        });
        grid.add(new Label(LanguageLabels.getLabel("DEVICE")), 0, 0);
        grid.add(comboDevice, 1, 0);

        grid.add(new Label(LanguageLabels.getLabel("DATE_FORMAT")), 0, 1);
        grid.add(comboDateformat, 1, 1);

        Button btnfilechooser = new Button(LanguageLabels.getLabel("CLICK_TO_CHOOSE"));

        grid.add(new Label(LanguageLabels.getLabel("CHOOSE_FILE")), 0, 2);
        grid.add(btnfilechooser, 1, 2);

        final Label chosenfile = new Label();
        chosenfile.setVisible(false);
        grid.add(new Label(LanguageLabels.getLabel("SELECTED_FILE")), 0, 3);
        grid.add(chosenfile, 1, 3);
        chosenfile.setPrefWidth(200);

        // This label is never added to the grid; it only carries the chosen file's full path to
        // the result converter.
        final Label fullfile = new Label();
        fullfile.setVisible(false);

        EventHandler<ActionEvent> btnLoadEventListener
                = new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent t) {
                        FileChooser fileChooser = new FileChooser();
                        FileChooser.ExtensionFilter extFilterDAT = new FileChooser.ExtensionFilter("DAT fles (*.dat)", "*.dat");
                        FileChooser.ExtensionFilter extFilterTXT = new FileChooser.ExtensionFilter("TXT fles (*.txt)", "*.txt");

                        //Add extension filter according to the terminal type
                        if (comboDevice.getValue().getTermtypeid().shortValue() == Constants.ZK_DEVICE) {
                            // Both filters are always offered; the order puts .dat first for ZK
                            // devices and .txt first for the others.
                            fileChooser.getExtensionFilters().addAll(extFilterDAT, extFilterTXT);
                        } else {
                            fileChooser.getExtensionFilters().addAll(extFilterTXT, extFilterDAT);
                        }

                        //Show open file dialog
                        File file = fileChooser.showOpenDialog(null);
                        if (file == null) {
                            return;
                        }

                        chosenfile.setText(file.getName());
                        chosenfile.setTextFill(Color.GREEN);
                        chosenfile.setVisible(true);

                        fullfile.setText(file.getAbsolutePath());
                    }
                };
        btnfilechooser.setOnAction(btnLoadEventListener);

        dialog.getDialogPane().setContent(grid);

        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                ManualfileUploadOptions muo = new ManualfileUploadOptions();

                muo.setTermtype(comboDevice.getValue().getTermtypeid().shortValue());
                muo.setDeviceid(comboDevice.getValue().getId());
                muo.setEntryexittype(comboDevice.getValue().getDevicetype());
                muo.setDateFormat(comboDateformat.getValue());
                muo.setFilepath(fullfile.getText());

                return muo;
            }
            return null;
        });

        return dialog.showAndWait();
    }

    /**
     * Opens the user manager after the admin password is confirmed; the SHA-1 hex of the typed
     * text is what gets checked.
     */
    @FXML
    private void handleUserManage(ActionEvent event) {

        Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        StringBuffer msgout = new StringBuffer();

        Optional<String> res = AppUtils.askAdminPassword();
        if (res.isPresent()) {
            AdminPasswordChecker checker = new AdminPasswordChecker();

            if (checker.checkAdminPassword(AppUtils.sha1Hex(res.get()))) {
                showUserManager(term, true);
            } else {
                AppUtils.showError(LanguageLabels.getLabel("INVALID_ADMIN_PASSWORD"));
            }
        }
    }

    /**
     * Wipes the device's attendance log after a confirmation and a valid admin password, while
     * holding the lock. The counts are then read again and copied into the cached instance, and
     * the table is reloaded so the new record count shows.
     */
    @FXML
    private void handleClearAttendance(ActionEvent event) {
        Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        if (term != null) {

            StringBuffer msgout = new StringBuffer();

            if (AppUtils.confirmMessage(LanguageLabels.getLabel("CLEAR_ATT_CONFIRM"))) {
                Optional<String> res = AppUtils.askAdminPassword();
                if (res.isPresent()) {
                    AdminPasswordChecker checker = new AdminPasswordChecker();

                    if (checker.checkAdminPassword(AppUtils.sha1Hex(res.get()))) {
                        if (acquireTermLock(term)) {
                            try {
                                // A device that is being polled gets two seconds before the clear
                                // is sent.
                                if (term.isPolling()) {
                                    //Wait for 2 seconds
                                    try {
                                        Thread.sleep(2000);
                                    } catch (Exception ex) {
                                    }
                                }
                                TerminalOps.clearAttLog(term, msgout);
                                AppUtils.showInfo(msgout.toString(), "");
                                TerminalOps.refreshCounts(term, msgout);
                                Terminal termtoupdate = TerminalCache.findById(term);
                                termtoupdate.copyStatusData(term);
                            } catch (Exception ex) {
                            }
                            term.releaseTermlock();

                            reloadTerminals();
                            terminalTable.getItems().clear();
                            ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
                            terminalTable.setItems(data);
                            terminalTable.getSelectionModel().select(term);
                        }
                    } else {
                        AppUtils.showError(LanguageLabels.getLabel("INVALID_ADMIN_PASSWORD"));
                    }
                }
            }
        }
    }

    /**
     * Tries the device lock up to three times, sleeping one second after each failure, including
     * the last. A busy device therefore waits about three seconds on the calling thread before the
     * busy error is shown and false is returned. A true result obliges the caller to call
     * releaseTermlock.
     */
    private boolean acquireTermLock(Terminal term) {
        for (int i = 0; i < 3; i++) {
            if (term.acquireTermlock()) {
                return true;
            }
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {

            }
        }
        AppUtils.showError(LanguageLabels.getLabel("DEVICE_BUSY_ERROR"));
        return false;
    }

    @FXML

    private void handleUploadFPAction(ActionEvent event) {
        System.out.println("Upload FP button clicked!");
        Terminal term = terminalTable.getSelectionModel().getSelectedItem();

        if (term != null) {
            //Select Target Terminal

            final List<Terminal> selectedTerminallist = selectUploadTerminals(term);
            if (selectedTerminallist == null) {
                return;
            }

            //Select Users
            final HashSet<String> userlist = selectUploadUsers(selectedTerminallist);
            if (userlist == null) {
                return;
            }
            //Upload the selected users to the device
            if (acquireTermLock(term)) {
                disableActionButtons();

                final StringBuffer msgout = new StringBuffer();

                Task t = new TaskWithProgress() {
                    @Override
                    protected Object call() throws Exception {
                        duploadfp.setDisable(true);
                        imgProcessing.setVisible(true);
                        showprogress.setVisible(true);

                        try {
                            if (term.isIsconnected()) {
                                TerminalOps.uploadUsers(term, msgout, userlist, this);

                                TerminalOps.refreshCounts(term, msgout);
                            }
                        } catch (Exception ex) {
                        }
                        term.releaseTermlock();
                        updateMessage("Done");
                        return true;
                    }
                };

                t.messageProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {

                        // The fresh counts are copied from the table row into the cached instance
                        // so later reloads and polls see them, and then the table is rebuilt.
                        Terminal termtoupdate = TerminalCache.findById(term);
                        termtoupdate.copyStatusData(term);

                        reloadTerminals();
                        terminalTable.getItems().clear();
                        ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
                        terminalTable.setItems(data);
                        terminalTable.getSelectionModel().select(term);

                        refreshActionButtons();
                        imgProcessing.setVisible(false);

                        AppUtils.showInfo(msgout.toString(), "");

                        duploadfp.setDisable(false);
                        imgProcessing.setVisible(false);
                        showprogress.setVisible(false);

                    }
                });
                showprogress.progressProperty().bind(t.progressProperty());
                new Thread(t).start();
            }
        }
    }

    @FXML
    private void handleDisconnectAction(ActionEvent event) {
        // Disconnect errors are ignored; the device always leaves the cache, so reloadTerminals
        // marks it offline.
        Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        if (term != null) {
            StringBuffer msgout = new StringBuffer();

            System.out.println("Here Disconnecting");
            try {
                TerminalOps.disconnect(term, msgout);
            } catch (Exception ex) {
            }
            TerminalCache.delete(term);

            System.out.println("Refreshing..");

            reloadTerminals();
            terminalTable.getItems().clear();
            ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
            terminalTable.setItems(data);
            terminalTable.getSelectionModel().select(term);

            refreshActionButtons();
        }
    }

    /**
     * Connects on the FX thread, then starts a Task that reads counts, caches the device, and
     * posts "true" so the listener can refresh the table. It then polls the device every 30
     * seconds for as long as it stays connected. When a poll fails, the device leaves the cache
     * and "removed" is posted, and the listener disconnects it and reloads. A failed connect only
     * shows the error text.
     */
    @FXML
    private void handleConnectAction(ActionEvent event) {
        Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        if (term != null) {
            StringBuffer msgout = new StringBuffer();

            System.out.println("Here Connecting");

            if (TerminalOps.connect(term, msgout)) {
                dconnect.setDisable(true);
                imgProcessing.setVisible(true);
                Task t = new Task() {
                    @Override
                    protected Object call() throws Exception {
                        System.out.println("Now connected");
                        TerminalOps.refreshCounts(term, msgout);
                        if (term.getTermtypeid().shortValue() == Constants.ZK_DEVICE) {
                            // For ZK devices the value from getRecordCount is stored through
                            // setAlgoversion.
                            term.setAlgoversion(TerminalOps.getRecordCount(term));
                        }
                        TerminalCache.save(term);

                        //Begin polling
                        term.setPolling(false);
                        // Both flags are cleared before the first poll.
                        term.setCommunicating(false);

                        updateMessage("true");
                        //Sleep 2 seconds
                        try {
                            // The two-second pause separates "true" from any later "removed", so
                            // the listener sees each message as a separate change.
                            Thread.sleep(2000);
                        } catch (Exception ex) {
                        }

                        boolean doIPoll = true;

                        while (doIPoll && term.isIsconnected()) {
                            if (!TerminalOps.pollDevice(term)) {
                                TerminalCache.delete(term);
                                doIPoll = false;
                                updateMessage("removed");
                            }
                            //Sleep 30seconds
                            try {
                                Thread.sleep(30000);
                            } catch (Exception ex) {
                            }
                        }

                        return true;
                    }
                };

                t.messageProperty().addListener(new ChangeListener<String>() {
                    @Override
                    public void changed(ObservableValue<? extends String> observable,
                            String oldValue, String newValue) {

                        if (newValue.equals("true")) {
                            reloadTerminals();
                            terminalTable.getItems().clear();
                            ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
                            terminalTable.setItems(data);
                            terminalTable.getSelectionModel().select(term);

                            refreshActionButtons();
                            imgProcessing.setVisible(false);
                        } else if (newValue.equals("removed")) {
                            TerminalCache.delete(term);
                            TerminalOps.disconnect(term, new StringBuffer());

                            reloadTerminals();
                            refreshActionButtons();

                            terminalTable.getItems().clear();
                            ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
                            terminalTable.setItems(data);
                        }
                    }
                }
                );
                new Thread(t).start();
            } else {
                Alert err = new Alert(Alert.AlertType.ERROR);

                err.setTitle("Error connecting to device");
                err.setContentText(msgout.toString());

                err.showAndWait();
            }
        }
    }

    /**
     * Deletes the selected device record. A device that still has swipes in the database is
     * refused. A connected device is disconnected and dropped from the cache before it is removed
     * inside a transaction. The entity manager is closed on every path through the finally block.
     */
    @FXML
    private void handleDeleteAction(ActionEvent event) {
        System.out.println("Delete button clicked!");
        Terminal term = terminalTable.getSelectionModel().getSelectedItem();
        if (term != null) {

            SwipeFacade swf = new SwipeFacade();
            if (swf.hasSwipesForTerminal(term.getId())) {
                AppUtils.showError(LanguageLabels.getLabel("DEVICE_DEL_ERROR"));
                return;
            }

            if (AppUtils.confirmDelete()) {
                System.out.println("OK Chosen!");
                try {
                    terminalFacade.beginTransaction();
                    if (term.isIsconnected()) {
                        StringBuffer msgout = new StringBuffer();

                        try {
                            TerminalOps.disconnect(term, msgout);
                        } catch (Exception ex) {}
                        
                        TerminalCache.delete(term);
                    }

                    terminalFacade.remove(term);
                    terminalFacade.commitTransaction();
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(LanguageLabels.getLabel("DEVICE_DEL_SUCCESS"));
                    //Reload terminals
                    reloadTerminals();
                    ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
                    terminalTable.setItems(data);
                } catch (Exception ex) {
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText(LanguageLabels.getLabel("DEVICE_DEL_FAILURE"));
                } finally {
                    terminalFacade.closeEntityManager();

                }
            } else {
                System.out.println("Cancel Chosen!");
            }
        }
    }

    /**
     * Turns off every device action while a long task runs; refreshActionButtons turns them back
     * on from the selected row's state.
     */
    private void disableActionButtons() {
        ddisconnect.setDisable(true);
        ddownloadatt.setDisable(true);
        ddownloadfp.setDisable(true);
        dclearatt.setDisable(true);
        dtimesync.setDisable(true);
        duploadfp.setDisable(true);
        dusermanage.setDisable(true);
        dconnect.setDisable(true);
    }

    /**
     * Sets the action buttons from the selected row. Nothing changes while no row is selected or
     * any cached device is communicating. A connected device enables every action except Connect;
     * an offline device enables only Connect.
     */
    private void refreshActionButtons() {
        Terminal t = terminalTable.getSelectionModel().getSelectedItem();

        if (t != null && !isAnyTerminalCommunicating()) {
            if (t.isIsconnected()) {
                ddisconnect.setDisable(false);
                ddownloadatt.setDisable(false);
                ddownloadfp.setDisable(false);
                dclearatt.setDisable(false);
                dtimesync.setDisable(false);
                duploadfp.setDisable(false);
                dconnect.setDisable(true);
                dusermanage.setDisable(false);
            } else {
                ddisconnect.setDisable(true);
                ddownloadatt.setDisable(true);
                ddownloadfp.setDisable(true);
                dclearatt.setDisable(true);
                dtimesync.setDisable(true);
                duploadfp.setDisable(true);
                dusermanage.setDisable(true);
                dconnect.setDisable(false);
            }
        }
    }

    /**
     * Sizes and positions the panes for the primary screen, creates the facades, loads the
     * devices, binds the table columns to Terminal properties and sets every localized label. On
     * screens narrower than 1270 pixels the scroll pane is 50 pixels narrower than the screen, so
     * a 1024 screen gives 974. Otherwise it is the table's preferred width plus 5, anchored at 100
     * for tables narrower than 1000 and centred for wider ones: a 1920 screen with a 1205 pane
     * gives (1920 - 1205) / 2 = 357.5.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {

        System.out.println("INIT++");
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        
        double leftscrollpane = 10D;
        
        deviceUserFacade = new DeviceUserDao();

        if (primaryScreenBounds.getMaxX() < 1270) {
            scrollPane.setPrefWidth(primaryScreenBounds.getMaxX() - 50);
        } else {
            scrollPane.setPrefWidth(terminalTable.getPrefWidth() + 5);
            
            if( terminalTable.getPrefWidth()<1000) {
                leftscrollpane = 100 ;
            } else {
                 leftscrollpane = (primaryScreenBounds.getMaxX() - scrollPane.getPrefWidth() )/ 2;
            }
            
            AnchorPane.setLeftAnchor(scrollPane, leftscrollpane);
            AnchorPane.setLeftAnchor(add, leftscrollpane);
        }
        scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        
        // These panes are placed around the screen centre. On a 1920 screen the add/modify pane
        // sits at 835, the label at 910 and the functions pane at 460; a table narrower than 1000
        // fixes the first two at 325 and 400.
        double leftaddmod = primaryScreenBounds.getMaxX()/2 - 125; 
        double leftlabel = primaryScreenBounds.getMaxX()/2 -50; 
        double leftfunctions = primaryScreenBounds.getMaxX() /2 -500 ;
        
        if( terminalTable.getPrefWidth() < 1000) {
            leftlabel = 400 ;
            leftaddmod = 325 ;
        }
        
        AnchorPane.setLeftAnchor(addmodpane, leftaddmod);
        AnchorPane.setLeftAnchor(lblDeviceList,leftlabel);
        AnchorPane.setLeftAnchor(deviceFunctions, leftfunctions);
        lblDeviceList.setText(LanguageLabels.getLabel("DEVICES"));
        System.out.println("Layout X" + scrollPane.getLayoutX() + " Pref width " + scrollPane.getPrefWidth());
        // The tip sits 90 pixels in from the right edge of the scroll pane.
        lbltip.setLayoutX(leftscrollpane + scrollPane.getPrefWidth() -90);
        lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));
        lbltip.setLayoutY(149);

        terminalFacade = new TerminalFacade();
        locationFacade = new LocationFacade();

        locations = locationFacade.findAll();
        deviceTypes = Constants.getDeviceTypeList();
        // The list must exist before reloadTerminals, which clears it first.
        terminals = new ArrayList<>();

        reloadTerminals();
        System.out.println("Setting data !!! !");
        ObservableList<Terminal> data = FXCollections.observableArrayList(terminals);
        terminalTable.setItems(data);

        coldevname.setCellValueFactory(new PropertyValueFactory<>("name"));
        coldevtype.setCellValueFactory(new PropertyValueFactory<>("strdevtype"));
        colentryexit.setCellValueFactory(new PropertyValueFactory<>("strentryexitype"));
        collocation.setCellValueFactory(new PropertyValueFactory<>("strlocation"));
        colipaddress.setCellValueFactory(new PropertyValueFactory<>("deviceipaddress"));
        colport.setCellValueFactory(new PropertyValueFactory<>("portno"));
        colserial.setCellValueFactory(new PropertyValueFactory<>("machineserial"));
        colcommspass.setCellValueFactory(new PropertyValueFactory<>("strdisplaypass"));
        coladmincount.setCellValueFactory(new PropertyValueFactory<>("stradmincount"));
        colusercount.setCellValueFactory(new PropertyValueFactory<>("strusercount"));
        colcardcount.setCellValueFactory(new PropertyValueFactory<>("strcardcount"));
        colfpcount.setCellValueFactory(new PropertyValueFactory<>("strfpcount"));
        colrecordcount.setCellValueFactory(new PropertyValueFactory<>("strattlogcount"));
        colpasswordcount.setCellValueFactory(new PropertyValueFactory<>("strpasswordcount"));
        colstatus.setCellValueFactory(new PropertyValueFactory<>("strstatus"));

        // The status column's value is the row object itself, so the cell can ask the device for
        // its icon name.
        colstatusimg.setCellValueFactory((TableColumn.CellDataFeatures<Terminal, Terminal> features) -> new ReadOnlyObjectWrapper(features.getValue())
        );

        colstatusimg.setCellFactory((TableColumn<Terminal, Terminal> p) -> new TableCell<Terminal, Terminal>() {
            private final ImageView imageView = new ImageView();

            {
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            }

            @Override
            public void updateItem(final Terminal term, boolean empty) {
                if (term != null) {
                    // The icon is loaded from "icons/" plus the name from the device, relative to
                    // the cell class, on every update; empty or reused cells without an item get
                    // no graphic.
                    imageView.setImage(new Image(getClass().getResourceAsStream("icons/" + term.getStatusImage())));
                    setGraphic(imageView);
                } else {
                    setGraphic(null);
                }
            }
        });

        //Set locale settings
        sr.setText("#");
        coldevname.setText(LanguageLabels.getLabel("DEVICE_NAME"));
        coldevtype.setText(LanguageLabels.getLabel("DEVICE_TYPE"));
        colentryexit.setText(LanguageLabels.getLabel("ENTRY_EXIT_TYPE"));
        collocation.setText(LanguageLabels.getLabel("LOCATION"));
        colipaddress.setText(LanguageLabels.getLabel("IP_ADDRESS"));
        colport.setText(LanguageLabels.getLabel("PORT_NO"));
        colserial.setText(LanguageLabels.getLabel("DEVICE_ID"));
        colcommspass.setText(LanguageLabels.getLabel("COMMS_PASSWORD"));
        coladmincount.setText(LanguageLabels.getLabel("ADMIN_COUNT"));
        colusercount.setText(LanguageLabels.getLabel("USER_COUNT"));
        colcardcount.setText(LanguageLabels.getLabel("CARD_COUNT"));
        colfpcount.setText(LanguageLabels.getLabel("FP_COUNT"));
        colrecordcount.setText(LanguageLabels.getLabel("RECORD_COUNT"));
        colpasswordcount.setText(LanguageLabels.getLabel("PASSWORD_COUNT"));
        colstatus.setText(LanguageLabels.getLabel("STATUS"));

        // The row number is the item's position in the table plus one, found with indexOf. Equal
        // items would therefore show the same number, and each cell pays for a scan of the list.
        sr.setCellValueFactory((TableColumn.CellDataFeatures<Terminal, String> param) -> new ReadOnlyObjectWrapper(terminalTable.getItems().indexOf(param.getValue()) + 1).asString());
        wrapColumnHeader(sr);
        wrapColumnHeader(coladmincount);
        wrapColumnHeader(colcardcount);
        wrapColumnHeader(colcommspass);
        wrapColumnHeader(coldevname);
        wrapColumnHeader(coldevtype);
        wrapColumnHeader(colentryexit);
        wrapColumnHeader(colfpcount);
        wrapColumnHeader(colipaddress);
        wrapColumnHeader(collocation);
        wrapColumnHeader(colpasswordcount);
        wrapColumnHeader(colport);
        wrapColumnHeader(colrecordcount);
        wrapColumnHeader(colserial);
        wrapColumnHeader(colstatus);
        wrapColumnHeader(colusercount);

        //setting button labels
        add.setText(LanguageLabels.getLabel("ADD"));
        edit.setText(LanguageLabels.getLabel("EDIT"));
        del.setText(LanguageLabels.getLabel("DELETE"));
        dconnect.setText(LanguageLabels.getLabel("CONNECT"));
        ddisconnect.setText(LanguageLabels.getLabel("DISCONNECT"));
        ddownloadatt.setText(LanguageLabels.getLabel("DOWNLOAD_ATT"));
        ddownloadfp.setText(LanguageLabels.getLabel("DOWNLOAD_FP_USER"));

        duploadfp.setText(LanguageLabels.getLabel("UPLOAD_FP_USER"));
        dclearatt.setText(LanguageLabels.getLabel("CLEAR_ATT"));
        dtimesync.setText(LanguageLabels.getLabel("SYNC_TIMES"));
        dusermanage.setText(LanguageLabels.getLabel("USER_MANAGE"));
        dfileupload.setText(LanguageLabels.getLabel("UPLOAD_LOG_FILE"));
        dprocessatt.setText(LanguageLabels.getLabel("PROCESS_LOGS"));

        // A double click on a filled row opens the edit dialog. A single click updates the action
        // buttons, which the first click of a double click also does.
        terminalTable.setRowFactory(tv -> {
            TableRow<Terminal> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    Terminal rowData = row.getItem();
                    showTerminalDialog(true, rowData);

                }

                if (event.getClickCount() == 1 && (!row.isEmpty())) {
                    refreshActionButtons();
                }

            });
            return row;
        });

        // The unprocessed-log label starts from a count of the swipes still waiting to be
        // processed.
        List<Swipe> unprocessed = new SwipeFacade().findUnprocessed();
        String label = LanguageLabels.getLabel("NUM_UNPROCESSED_LOGS");
        label = label.replaceAll("<LOGCOUNT>", "" + unprocessed.size());
        lblunprocessed.setText(label);
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");

    }
}
