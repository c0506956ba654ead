/*
 * Controller for a screen that searches leave applications in a date range, optionally for one
 * employee, and cancels a chosen approved leave. The search button validates the dates, then runs
 * a background Task that loads matching leaves, labels each with the employee's name and code, and
 * stores them in leaveList. When the task posts its message, a listener on the JavaFX thread
 * builds a new table from that list and re-enables the controls. Clicking a row enables the cancel
 * button only for approved leaves, and cancelling writes the new status and then reruns the
 * search.
 */
package pellavex;

import com.sats.JDate;

import java.net.URL;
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
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;

import model.Constants;
import model.Employee;
import model.Leaveapplication;
import model.Shiftallocation;

import org.controlsfx.control.textfield.TextFields;

import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveApplicationFacade;

public class LeaveCancelController implements Initializable {

    /**
     * Not injected from FXML: a fresh table is created on every search and added to the anchor
     * pane by the message listener.
     */
    private TableView<Leaveapplication> leaveTable;
    @FXML
    private AnchorPane attendancereportpane;
    @FXML
    private Label lblattendancereport;
    @FXML
    private Label lblperiod;

    @FXML
    private Label lblfromdate;
    @FXML
    private Label lbltodate;
    @FXML
    private Label lblempname;
    /**
     * Written by the worker thread in handleSearchAction and read on the JavaFX thread by the
     * listener that fills the table.
     */
    private ObservableList<Leaveapplication> leaveList;
    @FXML
    private Label lbltip;
    @FXML
    private Button edit;
    @FXML
    private DatePicker dtFromDate;
    @FXML
    private DatePicker dtToDate;

    private LeaveApplicationFacade leaveService;
    @FXML
    private Pane searchPane;
    @FXML
    private Button btnSearch;
    @FXML
    private ImageView imgProcessing;
    @FXML
    private TextField txtEmpName;
    private EmployeeFacade employeeService;
    private LeaveApplicationFacade leaveStore;
    private List<Shiftallocation> shiftAllocations;

    /**
     * Swaps the plain header text for a wrapping, centred label so long translated titles break
     * onto several lines instead of being cut off.
     */
    private void styleColumnHeader(TableColumn col) {
        Label label = new Label(col.getText());
        label.setStyle("-fx-padding: 8px;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);

        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        // Binding to the column width minus 5 keeps the label as wide as the column as it resizes,
        // so the wrap point follows the column edge.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);
    }

    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");
        // Drops the previous search's table before a new one is built; otherwise each search would
        // stack another table in the pane.
        attendancereportpane.getChildren().remove(leaveTable);
        leaveTable = new TableView();
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        final JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        final JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());
        System.out.println("To date" + jtodate);
        // The worker is never started for a reversed range; the user sees the error and the
        // controls stay enabled.
        if (jtodate.before(jfromdate)) {
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        }

        // Disabled until the listener or the failure handler runs; the cancel button stays
        // disabled until a row with an approved leave is clicked.
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        edit.setDisable(true);

        Task searchWorker = new Task() {

            protected Object call() {

                int empid = 0;
                try {
                    // the suggestion text carries the employee code in square brackets
                    String empcode = txtEmpName.getText();
                    // For text such as "Staff [E7]", "[" is at 6 and "]" at 9, so substring(7, 9)
                    // gives "E7". Text without brackets makes substring throw, and empid stays 0.
                    empcode = empcode.substring(empcode.indexOf("[") + 1, empcode.indexOf("]"));
                    Employee employee = employeeService.findByCode(empcode);
                    if (employee != null) {
                        empid = employee.getId();
                    }
                } catch (Exception e) {

                }

                // empid is 0 when no employee matched the typed text; the trailing 0 is passed as
                // given.
                List<Leaveapplication> applist = leaveService.findLeavesBetween(jfromdate, jtodate, empid, 0);
                // Builds the text shown in the "empdetails" column, one employee lookup per leave.
                for (Leaveapplication lapp : applist) {
                    Employee emp = employeeService.findById(lapp.getEmployeeid());
                    lapp.setEmpdetails(emp.getName() + " (" + emp.getCode() + ")");
                }

                leaveList = FXCollections.observableArrayList(applist);

                // The message change is what hands the result to the JavaFX thread; Task delivers
                // it there, and the listener below does all the table work.
                updateMessage("done");
                return true;
            }

        };

        // Fires once per search because each Task starts with an empty message that changes to
        // "done" once.
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue) {

                leaveTable.setItems(leaveList);
                leaveTable.getSelectionModel().setCellSelectionEnabled(false);
                leaveTable.setEditable(true);
                leaveTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
                leaveTable.setLayoutX(100);
                leaveTable.setLayoutY(150);

                TableColumn<Leaveapplication, String> sr = new TableColumn();
                sr.setText(LanguageLabels.getLabel("SR"));
                styleColumnHeader(sr);
                sr.setMaxWidth(40);
                // The serial number is the row's position in the item list plus one, so the first
                // leave shows 1.
                sr.setCellValueFactory(
                        (TableColumn.CellDataFeatures<Leaveapplication, String> column) -> new ReadOnlyObjectWrapper(leaveTable.getItems().indexOf(column.getValue()) + 1).asString());

                TableColumn<Leaveapplication, String> colname = new TableColumn();
                colname.setText(LanguageLabels.getLabel("EMPLOYEE_DETAILS"));
                styleColumnHeader(colname);
                colname.setMaxWidth(180);
                // PropertyValueFactory reads the value through the matching getter on
                // Leaveapplication, here getEmpdetails.
                colname.setCellValueFactory(new PropertyValueFactory<Leaveapplication, String>("empdetails"));

                TableColumn<Leaveapplication, String> fromdate = new TableColumn();
                fromdate.setText(LanguageLabels.getLabel("FROM_DATE"));
                styleColumnHeader(fromdate);
                fromdate.setMaxWidth(90);
                fromdate.setCellValueFactory(new PropertyValueFactory<Leaveapplication, String>("fromdatestr"));

                TableColumn<Leaveapplication, String> todate = new TableColumn();
                todate.setText(LanguageLabels.getLabel("TO_DATE"));
                styleColumnHeader(todate);
                todate.setMaxWidth(90);
                todate.setCellValueFactory(new PropertyValueFactory<Leaveapplication, String>("todatestr"));

                TableColumn<Leaveapplication, String> leavevalue = new TableColumn();
                leavevalue.setText(LanguageLabels.getLabel("DAYS"));
                styleColumnHeader(leavevalue);
                leavevalue.setMaxWidth(70);
                leavevalue.setCellValueFactory(new PropertyValueFactory<Leaveapplication, String>("leavevalue"));

                TableColumn<Leaveapplication, String> leavereason = new TableColumn();
                leavereason.setText(LanguageLabels.getLabel("DESCRIPTION"));
                styleColumnHeader(leavereason);
                leavereason.setMaxWidth(110);
                leavereason.setCellValueFactory(new PropertyValueFactory<Leaveapplication, String>("description"));

                TableColumn<Leaveapplication, String> statusstr = new TableColumn();
                statusstr.setText(LanguageLabels.getLabel("STATUS"));
                styleColumnHeader(statusstr);
                statusstr.setMaxWidth(90);
                statusstr.setCellValueFactory(new PropertyValueFactory<Leaveapplication, String>("statusstr"));

                leaveTable.getColumns().addAll(sr, colname, fromdate, todate, leavevalue, leavereason, statusstr);
                leaveTable.setPrefWidth(680);
                leaveTable.setMinWidth(680);
                leaveTable.setVisible(true);
                // Each row gets a click handler so the cancel button tracks the status of the
                // leave that was just clicked.
                leaveTable.setRowFactory(tableView -> {
                    final TableRow<Leaveapplication> row = new TableRow<>();

                    row.setOnMouseClicked((MouseEvent e) -> {
                        if (e.getClickCount() == 1 && (!row.isEmpty())) {
                            // cancelling is only offered for approved leaves
                            if (row.getItem().getStatus() == Constants.LEAVE_APPROVED) {
                                edit.setDisable(false);
                            } else {
                                edit.setDisable(true);
                            }
                        }
                    });
                    return row;
                });
                attendancereportpane.getChildren().add(leaveTable);

                // Centres the 680-wide table: on a screen 1366 wide the left anchor is (1366 -
                // 680) / 2 = 343.
                double width = primaryScreenBounds.getMaxX();
                double left = (width - 680) / 2;
                AnchorPane.setLeftAnchor(leaveTable, left);
                btnSearch.setDisable(false);
                imgProcessing.setVisible(false);
            }
        });
        // Without this the search button and spinner would stay locked after an exception in the
        // worker.
        searchWorker.setOnFailed(e -> {
            btnSearch.setDisable(false);
            imgProcessing.setVisible(false);
        });
        // Running on a separate thread keeps the window responsive while the leave and employee
        // lookups run.
        new Thread(searchWorker).start();

    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        System.out.println("Edit button clicked!");
        // With multiple selection allowed, only the item the selection model reports as selected
        // is cancelled.
        Leaveapplication app = leaveTable.getSelectionModel().getSelectedItem();
        if (app != null) {
            if (app.getStatus() == Constants.LEAVE_APPROVED) {
                // this status marks the leave as cancelled
                app.setStatus((short) Constants.LEAVE_CANCELLATION_APPROVED);
                leaveService.cancelLeave(app);
                AppUtils.showInfo(LanguageLabels.getLabel("LEAVE_CANCEL_SUCCESS"), LanguageLabels.getLabel("SUCCESS"));
                // Reruns the search with the same dates and name so the table shows the updated
                // status; a null event is fine because handleSearchAction never reads it.
                handleSearchAction(null);
            } else {
                AppUtils.showError(LanguageLabels.getLabel("LEAVE_ALREADY_CANCELLED"));
            }
        }
    }

    private void selectLeave(Leaveapplication attrec) {

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        leaveService = new LeaveApplicationFacade();

        try {
            dtFromDate.setValue(new JDate().toLocalDate());
            dtToDate.setValue(new JDate().toLocalDate());
        } catch (Exception e) {

        }

        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        // Both pickers are handed together to AppUtils.bindDatePickers.
        AppUtils.bindDatePickers(new DatePicker[]{dtFromDate, dtToDate});

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        double left = (width - paneWidth) / 2;
        // Centres the cancel button on a 50-wide basis: on a screen 1366 wide the anchor is (1366
        // - 50) / 2 = 658.
        double editleft = (width - 50) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);
        AnchorPane.setLeftAnchor(edit, editleft);

        employeeService = new EmployeeFacade();

        List<String> stremplist = employeeService.getEmployeeSuggestions();
        // Suggestions are loaded once when the screen opens; the chosen text supplies the
        // bracketed code that the search extracts.
        TextFields.bindAutoCompletion(txtEmpName, stremplist);

        lblattendancereport.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 100);

        lblattendancereport.setText(LanguageLabels.getLabel("LEAVE_CANCEL_SEARCH"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        edit.setText(LanguageLabels.getLabel("CANCEL_LEAVE"));
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));

        // Passes 10.0 and the search row's labels, pickers, name field, search button and spinner
        // to AppUtils.shiftLeft after the screen-based anchors are set.
        AppUtils.shiftLeft(10.0, lblfromdate, lbltodate, dtFromDate, dtToDate, txtEmpName, btnSearch, imgProcessing);
    }

    @FXML
    public void handleMouseClick(java.awt.event.MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

}
