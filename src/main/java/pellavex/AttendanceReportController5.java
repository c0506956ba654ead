/*
 * JavaFX controller for a screen that lists one date's attendance records flagged for late entry
 * or early exit, and lets the user tick some of them and authorize them with a reason. initialize
 * creates the data services, fills the location, department and late/early combo boxes, and sets
 * today's date and name autocompletion. A search runs a background Task that filters employees'
 * records for the chosen date. When the Task posts its message, a new table is built on the FX
 * thread. Authorizing needs a prior search, because the search creates attendanceService and fills
 * attendanceTable. Authorizing saves every ticked record plus a new Lcegauthorization in one
 * transaction, then reruns the search.
 */
package pellavex;

import com.sats.JDate;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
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
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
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
import model.Lcegauthorization;
import model.Location;
import model.Shift;
import model.Shiftallocation;
import model.Systemparams;

import app.attendance.CegAuthorizationFacade;
import app.attendance.AttendanceRecordFacade;
import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ManualAttendanceFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;

import org.controlsfx.control.textfield.TextFields;

public class AttendanceReportController5 implements Initializable {

    /**
     * Replaced by a new TableView on every search, so columns are never added twice. Before the
     * first search it stays empty, so handleEditAction finds nothing ticked and shows an error
     * instead of opening the dialog.
     */
    private TableView<Attendancerecord> attendanceTable = new TableView<>();
    private Systemparams systemParams;
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport;
    /**
     * Filled by the background search Task and then handed to attendanceTable in the message
     * listener on the FX thread.
     */
    private ObservableList<Attendancerecord> records;
    @FXML
    private Label lbltip;
    @FXML
    private Label lbldate;
    @FXML
    private Label lblauthfor;
    @FXML
    private Label lblloc;
    @FXML
    private Label lbldept;
    @FXML
    private Label lblempname;
    @FXML
    private Button edit;
    @FXML
    private DatePicker dtFromDate;
    private ManualAttendanceFacade manualAttendanceFacade;
    @FXML
    private ComboBox comboType;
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
    private int graceMinutes = 35;
    private EmployeeFacade employeeService;
    /**
     * Created only in handleSearchAction, and later reused by showReasonDialog for saving and
     * penalty computation.
     */
    private AttendanceRecordFacade attendanceService;
    private CegAuthorizationFacade authorizationService;
    ObservableList<String> employeeNames = FXCollections.observableArrayList();
    private ShiftFacade shiftService;
    private CrewDao crewService;
    private LocationFacade locationService;
    private DepartmentDao departmentService;
    private List<Shiftallocation> shiftAllocations;

    /**
     * Replaces the column header with a wrapping, centered label inside a StackPane whose
     * preferred width follows the column width minus 5 pixels. Because the width is bound, long
     * localized titles wrap onto several lines as the column resizes instead of being cut off.
     */
    private void buildHeaderGraphic(TableColumn col) {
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


    private void selectEmployee(Employee employee) {
    }


    /**
     * Called by the search button and again with a null event after an authorization. The event is
     * not read. The old table is removed from the pane and a fresh one is created. The date is
     * converted on the FX thread before the Task starts. The button is disabled and the spinner
     * shown until the Task either posts "done" or fails.
     */
    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");
        attendancereportpane.getChildren().remove(attendanceTable);
        attendanceTable = new TableView();
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        attendanceService = new AttendanceRecordFacade();
        shiftAllocations = new ArrayList<>();
        JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        Task searchWorker = new Task() {
            @Override
            protected Object call() {
                // A new list on each run, so rows from an earlier search never mix with this one.
                records = FXCollections.observableArrayList();
                String empname = txtEmpName.getText();
                // Drop the bracketed part of the entered text before searching by name.
                if (empname.indexOf("[") > 0) {
                    // Cuts the text one character before the first "[", dropping the separator
                    // too. For example "Ali Khan [E12]" has "[" at index 9, so it becomes "Ali
                    // Khan". A "[" at index 0 is left as is, and empty text becomes "%%".
                    empname = empname.substring(0, empname.indexOf("[") - 1);
                }
                // Wraps the name in % wildcards on both ends before it is passed to
                // searchActiveEmployees along with the selected location and department ids.
                empname = "%" + empname + "%";
                List<Employee> employeelist = employeeService.searchActiveEmployees(comboLocation.getValue().getId(),
                        comboDepartment.getValue().getId(), empname);
                for (Employee emp : employeelist) {
                    Attendancerecord attendancerecord = attendanceService.findByEmployeeAndDate(emp, jfromdate);
                    if (attendancerecord != null) {
                        boolean isAdded = false;
                        // The type combo holds the localized LATE and EARLY labels. Only a record
                        // whose matching flag equals 1 is kept. An authorized record has its flag
                        // set to 2, so it drops out of later searches.
                        if (comboType.getValue().equals(LanguageLabels.getLabel("LATE"))) {
                            if (attendancerecord.getLateentry().shortValue() == 1) {
                                isAdded = true;
                            }
                        } else {
                            if (attendancerecord.getEarlyexit().shortValue() == 1) {
                                isAdded = true;
                            }
                        }
                        if (isAdded) {
                            // Builds the display text as name[code], the same bracket form that
                            // the name-stripping step above removes.
                            attendancerecord.setEmployeedetails(emp.getName() + "[" + emp.getCode() + "]");
                            Shift s = shiftService.find(Integer.valueOf(attendancerecord.getShiftid()));
                            // The shift is attached only when shiftService finds one for the
                            // record's shift id. Otherwise the record is listed without a Shift
                            // set on it.
                            if (s != null) {
                                attendancerecord.setShift(s);
                            }
                            records.add(attendancerecord);
                        }
                    }

                }
                // Task updates its message on the FX application thread, so the listener below can
                // safely build UI from the collected records.
                updateMessage("done");
                return true;
            }
        };
        // Fires when the message changes to "done". Each search uses a new Task, so it fires once
        // per search. It builds all columns, adds the table to the pane, positions it, and
        // re-enables the search button.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                attendanceTable.setItems(records);
                attendanceTable.getSelectionModel().setCellSelectionEnabled(false);
                attendanceTable.setEditable(true);
                attendanceTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
                attendanceTable.setLayoutX(100);
                attendanceTable.setLayoutY(150);
                TableColumn<Attendancerecord, String> sr = new TableColumn<>();
                sr.setText(LanguageLabels.getLabel("SR"));
                buildHeaderGraphic(sr);
                sr.setMaxWidth(40);
                // Numbers each row by its position in the table items plus one, so the third
                // record shows 3. indexOf scans the whole list for each cell.
                sr.setCellValueFactory(cellData
                        -> new ReadOnlyObjectWrapper<>(attendanceTable.getItems().
                                indexOf(cellData.getValue()) + 1).asString());
                TableColumn<Attendancerecord, String> colname = new TableColumn<>();
                colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
                buildHeaderGraphic(colname);
                colname.setMaxWidth(180);
                colname.setCellValueFactory(
                        new PropertyValueFactory<Attendancerecord, String>("employeedetails"));
                TableColumn<Attendancerecord, String> attdate = new TableColumn<>();
                attdate.setText(LanguageLabels.getLabel("ATTENDANCE_DATE"));
                buildHeaderGraphic(attdate);
                attdate.setMaxWidth(90);
                attdate.setCellValueFactory(
                        new PropertyValueFactory<Attendancerecord, String>("attdatestr"));
                TableColumn<Attendancerecord, Attendancerecord> statusimage = new TableColumn<>();
                statusimage.setMaxWidth(30);
                // Passes the whole record as the cell value, so the custom cell can choose an
                // image from it.
                statusimage.setCellValueFactory(cellData
                        -> new ReadOnlyObjectWrapper<>(cellData.getValue()));
                statusimage.setCellFactory((column) -> {
                    return new TableCell<Attendancerecord, Attendancerecord>() {
                        private ImageView imageView = new ImageView();

                        {
                            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        }

                        public void updateRecord(Attendancerecord attendancerecord, boolean empty) {
                            if (attendancerecord != null) {
                                // Loads the image named by getStatusImage from an icons folder,
                                // resolved relative to the package of the anonymous cell class.
                                imageView.setImage(new Image(getClass().
                                        getResourceAsStream("icons/" + (attendancerecord).getStatusImage())));
                                setGraphic(imageView);
                            } else {
                                setGraphic(null);
                            }
                        }

                        @Override
                        public void updateItem(Attendancerecord item, boolean empty) {
                            updateRecord(item, empty);
                        }
                    };
                });
                TableColumn<Attendancerecord, String> statusstr = new TableColumn<>();
                statusstr.setText(LanguageLabels.getLabel("STATUS"));
                buildHeaderGraphic(statusstr);
                statusstr.setMaxWidth(90);
                statusstr.setCellValueFactory(
                        new PropertyValueFactory<Attendancerecord, String>("attstatusstr"));
                TableColumn<Attendancerecord, String> shift = new TableColumn<>();
                shift.setText(LanguageLabels.getLabel("SHIFT"));
                buildHeaderGraphic(shift);
                shift.setMaxWidth(90);
                shift.setCellValueFactory(
                        new PropertyValueFactory<Attendancerecord, String>("shiftcodestr"));
                TableColumn<Attendancerecord, Attendancerecord> entrytime = new TableColumn<>();
                entrytime.setText(LanguageLabels.getLabel("ENTRY_TIME"));
                buildHeaderGraphic(entrytime);
                entrytime.setMaxWidth(90);
                entrytime.setCellValueFactory(cellData
                        -> new ReadOnlyObjectWrapper<>(cellData.getValue()));
                entrytime.setCellFactory((column) -> {
                    return new TableCell<Attendancerecord, Attendancerecord>() {
                        private VBox box = new VBox(0);
                        // Cells are reused while scrolling, so updateRecord resets the text and
                        // color before each new record.
                        private Label textLabel = createTextLabel();

                        {
                            box.getChildren().addAll(this.textLabel);
                            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        }

                        private final Label createTextLabel() {
                            Label label = new Label();
                            VBox.setVgrow(label, Priority.ALWAYS);
                            label.setMaxWidth(Double.MAX_VALUE);
                            label.setAlignment(Pos.CENTER);
                            return label;
                        }

                        public void updateRecord(Attendancerecord attendancerecord, boolean empty) {
                            if (attendancerecord != null) {
                                this.textLabel.setText(null);
                                this.textLabel.setTextFill(Color.BLACK);
                                // An entry time is shown only for PRESENT records. It is painted
                                // red while the late-entry flag is still 1, and black once
                                // authorized (flag 2).
                                if (attendancerecord.getAttstatus() == Constants.PRESENT) {
                                    this.textLabel.setText(attendancerecord.getEntrytimeHHmm());
                                    if (attendancerecord.getLateentry() == 1) {
                                        this.textLabel.setTextFill(Color.RED);
                                    }
                                }
                                setGraphic(this.box);
                            } else {
                                setGraphic(null);
                            }
                        }

                        @Override
                        public void updateItem(Attendancerecord item, boolean empty) {
                            super.updateItem(item, empty);
                            updateRecord(item, empty);
                        }
                    };
                });
                TableColumn<Attendancerecord, Attendancerecord> exittime = new TableColumn<>();
                exittime.setText(LanguageLabels.getLabel("EXIT_TIME"));
                buildHeaderGraphic(exittime);
                exittime.setMaxWidth(90);
                exittime.setCellValueFactory(cellData
                        -> new ReadOnlyObjectWrapper<>(cellData.getValue()));
                exittime.setCellFactory((column) -> {
                    return new TableCell<Attendancerecord, Attendancerecord>() {
                        private VBox box = new VBox(0);
                        private Label textLabel = createTextLabel();

                        {
                            box.getChildren().addAll(this.textLabel);
                            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        }

                        private final Label createTextLabel() {
                            Label label = new Label();
                            VBox.setVgrow(label, Priority.ALWAYS);
                            label.setMaxWidth(Double.MAX_VALUE);
                            label.setAlignment(Pos.CENTER);
                            return label;
                        }

                        public void updateRecord(Attendancerecord attendancerecord, boolean empty) {
                            if (attendancerecord != null) {
                                this.textLabel.setText(null);
                                this.textLabel.setTextFill(Color.BLACK);
                                if (attendancerecord.getAttstatus() == Constants.PRESENT) {
                                    this.textLabel.setText(attendancerecord.getExittimeHHmm());
                                    // Unlike the entry-time cell, this one checks earlyexit for
                                    // null before comparing it to 1.
                                    if (attendancerecord.getEarlyexit() != null && attendancerecord.getEarlyexit() == 1) {
                                        this.textLabel.setTextFill(Color.RED);
                                    }
                                }
                                setGraphic(this.box);
                            } else {
                                setGraphic(null);
                            }
                        }

                        @Override
                        public void updateItem(Attendancerecord item, boolean empty) {
                            super.updateItem(item, empty);
                            updateRecord(item, empty);
                        }
                    };
                });
                TableColumn<Attendancerecord, String> hrsworked = new TableColumn<>();
                hrsworked.setText(LanguageLabels.getLabel("HRS_WORKED"));
                buildHeaderGraphic(hrsworked);
                hrsworked.setMaxWidth(90);
                hrsworked.setCellValueFactory(
                        new PropertyValueFactory<Attendancerecord, String>("workspanstr"));
                // Checkbox column. Both the column and the table must be editable for
                // CheckBoxTableCell to let the user toggle it. handleEditAction later scans
                // isAuthorized on each item.
                TableColumn<Attendancerecord, Boolean> auth = new TableColumn<>();
                auth.setText(LanguageLabels.getLabel("AUTHORIZE"));
                auth.setMaxWidth(90);
                attendanceTable.getColumns().addAll(sr, colname, attdate, statusimage, statusstr, shift, entrytime, exittime, hrsworked, auth);
                auth.setCellValueFactory(
                        new PropertyValueFactory<Attendancerecord, Boolean>("authorize"));
                auth.setCellFactory(CheckBoxTableCell.forTableColumn(auth));
                auth.setEditable(true);
                attendanceTable.setEditable(true);
                attendanceTable.setPrefWidth(840);
                attendanceTable.setMinWidth(840);
                attendanceTable.setVisible(true);
                attendancereportpane.getChildren().add(attendanceTable);
                double width = primaryScreenBounds.getMaxX();
                // Centers a 750-pixel-wide block on the primary screen. On a 1920-pixel-wide
                // screen left is 585, and the tip label sits at 1335, just right of that block.
                double left = (width - 750) / 2;
                AnchorPane.setLeftAnchor(attendanceTable, left);
                AnchorPane.setLeftAnchor(lbltip, left + 750);
                lbltip.setLayoutY(260);
                btnSearch.setDisable(false);
                imgProcessing.setVisible(false);
            }
        });
        // Only failure needs its own handler to undo the busy state. On success the message
        // listener already restores the button and hides the spinner.
        searchWorker.setOnFailed(e -> {
            btnSearch.setDisable(false);
            imgProcessing.setVisible(false);
        });
        new Thread(searchWorker).start();
    }

    /**
     * Opens the reason dialog only if at least one listed record reports isAuthorized. The loop
     * stops at the first one it finds.
     */
    @FXML
    private void handleEditAction(ActionEvent event) {
        System.out.println("Edit button clicked!");
        attendanceTable.getItems();
        boolean isOneAuth = false;
        for (Attendancerecord rec : attendanceTable.getItems()) {
            if (rec.isAuthorized()) {
                isOneAuth = true;
                break;
            }
        }
        if (isOneAuth) {
            showReasonDialog();
        } else {
            AppUtils.showError(LanguageLabels.getLabel("SELECT_ONE_RECORD"));
        }
    }

    /**
     * Asks for a reason, then authorizes every ticked record. Save stays disabled until the field
     * holds non-blank text. Cancel makes the converter return null, and showAndWait then yields an
     * empty Optional, so nothing is written.
     */
    private void showReasonDialog() {
        // Create the custom dialog.
        Dialog dialog = new Dialog<>();
        dialog.setHeaderText(LanguageLabels.getLabel("AUTH_REASON_MESSAGE"));

        // Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        // Create the reason label and field.
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField reasonField = new TextField();
        reasonField.setPromptText(LanguageLabels.getLabel("REASON"));

        grid.add(new Label(LanguageLabels.getLabel("REASON")), 0, 0);
        grid.add(reasonField, 1, 0);

        dialog.getDialogPane().setContent(grid);

        // Request focus on the reason field by default.
        Platform.runLater(() -> reasonField.requestFocus());

        // Enable the save button only when a reason has been entered.
        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
        saveButton.setDisable(true);

        // Re-evaluates on every keystroke, so typing only spaces keeps Save disabled.
        reasonField.textProperty().addListener((observable, oldValue, newValue) -> {
            saveButton.setDisable(newValue.trim().isEmpty());
        });

        // Return the entered reason when the save button is clicked.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                return reasonField.getText();
            }
            return null;
        });

        Optional<String> result = dialog.showAndWait();

        result.ifPresent(reason -> {
            if (reason != null && reason.trim().length()>0) {
                authorizationService.beginTransaction();
                // Gives attendanceService the authorization service's entity manager, so record
                // saves and authorization inserts share the transaction begun just above and are
                // committed together.
                attendanceService.setEntityManager(authorizationService.getEntityManager());
                // The authorization flag is 1 for LATE and becomes 2 only when the type combo
                // shows the EARLY label.
                int lateearly = 1;
                if (comboType.getValue().equals(LanguageLabels.getLabel("EARLY"))) {
                    lateearly = 2;
                }
                for (Attendancerecord rec : attendanceTable.getItems()) {
                    if (rec.isAuthorized()) {
                        Lcegauthorization lcegauth = new Lcegauthorization();
                        lcegauth.setAttdate(rec.getAttdate());
                        lcegauth.setEmpid(rec.getEmpid());
                        lcegauth.setLcegflag((short) lateearly);
                        lcegauth.setLcegreason(result.get());
                        // The matching record flag is set to 2 before computePenalty runs, so the
                        // penalty is recomputed on the updated record. Having a flag other than 1
                        // also removes it from the rerun search.
                        if (lateearly == 1) {
                            rec.setLateentry((short) 2);
                        } else {
                            rec.setEarlyexit((short) 2);
                        }
                        // Reloads the employee and the shift by id for each record, rather than
                        // reusing the Shift attached during the search.
                        attendanceService.computePenalty(rec, employeeService.find(rec.getEmpid()),
                                shiftService.find(rec.getShiftid()),
                                null, systemParams, 0, 0);
                        attendanceService.save(rec);
                        authorizationService.create(lcegauth);
                    }
                }
                authorizationService.commitTransaction();
                AppUtils.showInfo(LanguageLabels.getLabel("DATE_UPDATE_SUCCESS"),LanguageLabels.getLabel("SUCCESS"));
                // Reruns the search with the current filters, so the table is rebuilt and the
                // now-authorized records disappear from it.
                handleSearchAction(null);
            } 
        });
    }

    /**
     * Runs once after FXML injection. Services are created here, except attendanceService, which
     * handleSearchAction creates. The system parameters are loaded from the row with id 1.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        locationService = new LocationFacade();
        departmentService = new DepartmentDao();
        manualAttendanceFacade = new ManualAttendanceFacade();
        authorizationService = new CegAuthorizationFacade();
        employeeService = new EmployeeFacade();
        shiftService = new ShiftFacade();
        crewService = new CrewDao();
        systemParams = new SystemParamsFacade().find(1);
        List<String> stremplist = employeeService.getEmployeeSuggestions();
        try {
            // Defaults the date picker to today. Any exception from the conversion is ignored,
            // which leaves the picker empty.
            dtFromDate.setValue(new JDate().toLocalDate());
        } catch (Exception ex) {

        }
        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(dtFromDate);
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        double left = (width - paneWidth) / 2;
        // Centers the edit button as though it were 50 pixels wide. On a 1920-pixel screen it sits
        // at 935.
        double editleft = (width - 50) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);
        AnchorPane.setLeftAnchor(edit, editleft);
        lblattendancereport.setLayoutX(primaryScreenBounds.getMaxX() / 2 - 100);
        List<Location> locationlist = locationService.findAll();
        List<Department> departmentlist = departmentService.findAll();
        // Prepends a department with id 0 labeled "all departments". It is selected by default,
        // and its id 0 is what the search passes when no specific department is chosen.
        departmentlist.add(0, new Department(0, LanguageLabels.getLabel("ALL_DEPARTMENTS")));
        comboLocation.setItems(FXCollections.observableArrayList(locationlist));
        comboLocation.getSelectionModel().selectFirst();
        comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
        comboDepartment.getSelectionModel().selectFirst();
        // These two localized labels are the exact values that the search filter and the dialog
        // compare against to tell late from early.
        comboType.setItems(FXCollections.observableArrayList(LanguageLabels.getLabel("LATE"), LanguageLabels.getLabel("EARLY")));
        comboType.getSelectionModel().selectFirst();
        TextFields.bindAutoCompletion(txtEmpName, stremplist);
        lbldate.setText(LanguageLabels.getLabel("DATE"));
        lblloc.setText(LanguageLabels.getLabel("LOC"));
        lbldept.setText(LanguageLabels.getLabel("DEPT"));
        lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        edit.setText(LanguageLabels.getLabel("AUTHORIZE"));
        lblauthfor.setText(LanguageLabels.getLabel("AUTH_FOR"));
        lblattendancereport.setText(LanguageLabels.getLabel("LATE_EARLY_AUTH"));
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }
}
