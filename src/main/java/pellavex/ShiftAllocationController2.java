/*
 * Runs the default-crew allocation screen. The user picks a location and a department and may type
 * a name; a background Task then searches active employees and resolves each one's crew name. When
 * the task posts its message, an FX-thread listener builds a new TableView with row number, name,
 * code and an editable crew column that uses CrewCell, and it replaces the previous table in the
 * anchor pane. Each committed crew change updates that employee's default shift id and is queued
 * in changedEmployees. Save hands the queue to EmployeeFacade.updateCrewAllocations on another
 * thread and clears it when the result message arrives; a new search also discards it.
 */
package pellavex;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;
import javafx.util.Callback;

import model.Department;
import model.Employee;
import model.Location;

import org.controlsfx.control.textfield.TextFields;

import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftAllocationFacade;
import app.attendance.ShiftFacade;

public class ShiftAllocationController2 implements Initializable {

    Task searchTask;
    /**
     * Employees whose crew was edited since the last search or save. The list receives one entry
     * per commit, so a row edited twice appears twice.
     */
    private List<Employee> changedEmployees = new ArrayList<Employee>();

    /**
     * Built anew by each search rather than declared in FXML, and removed from the pane before the
     * next one is made.
     */
    private TableView<Employee> employeeTable;

    @FXML
    private AnchorPane shiftallocationpane;
    @FXML
    private Label lblshiftallocation;
    @FXML
    private Pane searchPane;
    @FXML
    private Label statuslabel;
    @FXML
    private Label lbldepartment;
    @FXML
    private Label lblempname;
    @FXML
    private Button edit;
    @FXML
    private ImageView imgProcessing;
    @FXML
    private Button btnSearch;
    @FXML
    private ComboBox<Location> comboLocation;
    @FXML
    private ComboBox<Department> comboDepartment;
    @FXML 	private ImageView imgSaveProcessing;
    @FXML
    private TextField txtEmpName;

    private int defaultRowLimit = 35;

    private EmployeeFacade employeeService;
    private ShiftAllocationFacade allocationService;
    ObservableList<String> employeeNames = FXCollections.observableArrayList();

    private CrewDao crewFacade;
    private ShiftFacade shiftFacade;
    private LocationFacade locationFacade;
    private DepartmentDao departmentFacade;

    private String lastSearch;
    /**
     * Result of the latest search: the search task writes it and its message listener reads it to
     * fill the table.
     */
    private List<Employee> employees;

    private void showUploadError(String error) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setHeaderText("Error while uploading shift setup file");
        alert.setContentText(error);
        alert.showAndWait();
    }

    private void showUploadSuccess() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Success");
        alert.setHeaderText("Shift setup file uploaded successfully!");
        alert.showAndWait();
    }

    /**
     * Replaces the employee list; the next search overwrites it again.
     */
    public void setEmployees(List<Employee> dataList) {
        this.employees = dataList;
    }

    /**
     * Swaps the plain header text for a wrapping, centered label so that long translated titles
     * fit narrow columns. The label width is bound to the column width minus 5, so a 100-unit
     * column gets a 95-unit label that follows any resize.
     */
    private void styleColumnHeader(TableColumn col) {      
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

    private void loadEmployees(boolean doIFetch) {

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();  
        // Starting a search drops any crew edits from the previous table that were not saved.
        changedEmployees = new ArrayList<Employee>();
        
        // Both combos must hold a selection; initialize selects the first entry of each, and
        // department id 0 is the all-departments entry added there.
        int locationid = comboLocation.getValue().getId();
        int departmentid = comboDepartment.getValue().getId();
        // The old table is removed before its replacement is created, so the pane holds at most
        // one employee table.
        shiftallocationpane.getChildren().remove(employeeTable);
        employeeTable = new TableView();

            searchTask = new Task() {
                @Override
                protected Object call() {
                    String empname = txtEmpName.getText();
                    // drop the bracketed suffix of an auto-completed entry
                    if(empname.indexOf("[") > 0) {
                        // For "Name [X1]" the bracket is at index 5, so substring(0, 4) keeps
                        // "Name" and drops the space before it too. A bracket at index 0 is left
                        // in place, because the test requires a position above 0.
                        empname = empname.substring(0, empname.indexOf("[")-1);
                    }
                    // The name is wrapped in % on both sides before the search, so an empty field
                    // becomes "%%".
                    empname = "%"+empname+"%";
                    employees = employeeService.searchActiveEmployees(locationid, departmentid, empname);
                    for(Employee emp: employees) {
                        // Each employee's default shift value is used as a crew id, and the crew's
                        // name is stored in crewnamestr, the property the crew column displays.
                        emp.setCrewnamestr(crewFacade.findById(emp.getDefaultshift().intValue()).getName());
                    }
                    // Posting "done" is the task's only signal; the listener below reacts to this
                    // single change.
                    this.updateMessage("done");
                    return true;
                }
            };

            searchTask.messageProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // Runs on the FX application thread, where Task delivers message updates, so
                    // the table can be built and attached here.
                    employeeTable.setItems(FXCollections.observableArrayList(employees));

                        
                    // Whole rows are selected, several at a time, and editing is enabled so the
                    // crew cells can open their combo editors.
                    employeeTable.getSelectionModel().setCellSelectionEnabled(false);
                    employeeTable.setEditable(true);
                    employeeTable.getSelectionModel().setSelectionMode(
                        SelectionMode.MULTIPLE
                    );

                    employeeTable.setLayoutX(10);
                    employeeTable.setLayoutY(130);



                    TableColumn<Employee, String> colname = new TableColumn<>();
                    colname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
                    styleColumnHeader(colname);
                    colname.setMaxWidth(120);
                    colname.setCellValueFactory(new PropertyValueFactory<>("name"));

                    TableColumn<Employee, String> colcode = new TableColumn<>();
                    colcode.setText(LanguageLabels.getLabel("EMPLOYEE_CODE"));      
                    styleColumnHeader(colcode);
                    colcode.setMaxWidth(80);
                    colcode.setCellValueFactory(new PropertyValueFactory<>("code"));

                    TableColumn<Employee, String> sr = new TableColumn<>();
                    sr.setText("#");      
                    styleColumnHeader(sr);
                    sr.setMaxWidth(20);
                    // The row number is the item's position in the table's list plus one, so the
                    // first employee shows 1.
                    sr.setCellValueFactory(
                        column -> new ReadOnlyObjectWrapper(employeeTable.getItems().indexOf(column.getValue()) + 1).asString()
                    );
                    employeeTable.getColumns().addAll(sr,colname,colcode);
                    // Every cell of the crew column is a CrewCell, which shows the crew name and
                    // offers a combo of all crews while editing.
                    Callback<TableColumn<Employee, String>, TableCell<Employee, String>> comboBoxCellFactory 
                                                                                        = (TableColumn<Employee, String> param) -> {

                        return new CrewCell();

                    };
                    TableColumn<Employee, String> col1 = new TableColumn<>();
                    col1.setText(LanguageLabels.getLabel("DEFAULT_CREW"));
                    col1.setCellValueFactory(new PropertyValueFactory<>("crewnamestr"));
                    col1.setCellFactory(comboBoxCellFactory);
                    // On commit, the row's employee is found by table position and the chosen name
                    // is mapped back to a crew id. The id is stored as the default shift (narrowed
                    // to short) and queued for Save; nothing reaches the database until Save.
                    col1.setOnEditCommit((TableColumn.CellEditEvent<Employee, String> t) -> {
                        Employee emp = t.getTableView().getItems().get(t.getTablePosition().getRow());
                        int crewid = crewFacade.findByName(t.getNewValue()).getId();
                        emp.setDefaultshift((short) crewid);
                        changedEmployees.add(emp);
                    });

                    col1.setMaxWidth(100);
                    col1.setStyle("-fx-font-size: 10px;");

                    employeeTable.getColumns().add(col1);


                    Rectangle2D primaryScreenBounds2 = Screen.getPrimary().getVisualBounds();  
                    double width = primaryScreenBounds2.getMaxX();
                    // Centers the table horizontally: on a screen 1366 units wide, left = (1366 -
                    // 350) / 2 = 508, and the status label is aligned to the same edge.
                    double tablewidth = 350;
                    employeeTable.setMaxWidth(tablewidth);
                    double left = (width - tablewidth) / 2;
                    AnchorPane.setLeftAnchor(employeeTable, left);
                    AnchorPane.setLeftAnchor(statuslabel, left);

                    employeeTable.setVisible(true);
                    shiftallocationpane.getChildren().add(employeeTable);
                    // The search controls are re-enabled only here, after the new table is in
                    // place.
                    btnSearch.setDisable(false);
                    imgProcessing.setVisible(false);
                }
            });
            // The listener is registered before the thread starts, so the single "done" message
            // reaches it.
            new Thread(searchTask).start();

    }

    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");
        System.out.println("initialized the data");
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        searchPane.setPrefHeight(50);

        loadEmployees(true);

    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        // The save spinner sits 80 units right of the Save button, which stays disabled until the
        // result message arrives.
        imgSaveProcessing.setLayoutX( edit.getLayoutX() + 80);
        imgSaveProcessing.setVisible(true);
        edit.setDisable(true);
        Task saveWorker =  new Task() {
                @Override
                protected Object call() {
                    StringBuffer msgout = new StringBuffer();
                    // updateCrewAllocations receives the whole queued list and writes its result
                    // text into msgout, which becomes the task's message.
                    employeeService.updateCrewAllocations(changedEmployees, msgout);
                    this.updateMessage(msgout.toString());
                    return true;
                }
            };
            new Thread(saveWorker).start();
            saveWorker.messageProperty().addListener(new ChangeListener<String>() {

                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    // The text is red when it contains Error and green otherwise; either way the
                    // queue is cleared afterwards, so the next Save does not send those edits
                    // again.
                    if(newValue.indexOf("Error") >= 0) {
                       statuslabel.setTextFill(Color.RED);
                       statuslabel.setText(newValue);
                    } else {
                        statuslabel.setTextFill(Color.GREEN);
                       statuslabel.setText(newValue);
                    }
                   imgSaveProcessing.setVisible(false);
                   edit.setDisable(false);
                   changedEmployees.clear();
                }
            });
     }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The service objects are created once per screen and shared by the search, commit and
        // save code.
        locationFacade = new LocationFacade();
        departmentFacade = new DepartmentDao();
        employeeService = new EmployeeFacade();
        shiftFacade = new ShiftFacade();
        crewFacade = new CrewDao();
        allocationService = new ShiftAllocationFacade();

        // Name suggestions are loaded once here and bound to the name field through ControlsFX
        // autocompletion.
        List<String> stremplist = employeeService.getEmployeeSuggestions();

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();  
        TextFields.bindAutoCompletion(txtEmpName, stremplist);
        // The title and the Save button start 100 units left of the screen's horizontal center.
        lblshiftallocation.setLayoutX(primaryScreenBounds.getMaxX()/2 - 100);
        lblshiftallocation.setText(LanguageLabels.getLabel("DEFAULT_CREW_ALLOCATION"));
        edit.setLayoutX(primaryScreenBounds.getMaxX()/2 - 100);
        edit.setText(LanguageLabels.getLabel("SAVE"));
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        lbldepartment.setText(LanguageLabels.getLabel("DEPARTMENT"));
        lblempname.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        
        // For the Arabic layout the search controls are moved and the search pane is made 30 units
        // narrower, before its width is used for centering below.
        if(AppUtils.arabicLayout) {
            AppUtils.shiftRight(10, lbldepartment);
            AppUtils.shiftLeft(20, comboDepartment,lblempname);
            AppUtils.shiftLeft(30, txtEmpName,btnSearch,imgProcessing);

            searchPane.setPrefWidth(searchPane.getPrefWidth() - 30);
        }
      
        
        
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        // Centers the search pane by its preferred width and the Save button by a 50-unit width.
        // On a 1366-wide screen with a 700-wide pane, the pane's left edge is 333 and the button's
        // is 658.
        double left = (width - paneWidth) / 2;
        double leftbutton = (width - 50) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);
        AnchorPane.setLeftAnchor(edit, leftbutton);
        searchPane.setPrefHeight(50);


        List<Location> locationlist = locationFacade.findAll();
        List<Department> departmentlist = departmentFacade.findAll();
        // A department with id 0 is inserted at index 0, so selectFirst makes the all-departments
        // entry the default filter.
        departmentlist.add(0, new Department(0, LanguageLabels.getLabel("ALL_DEPARTMENTS")));

        comboLocation.setItems(FXCollections.observableArrayList(locationlist));
        comboLocation.getSelectionModel().selectFirst();
        comboDepartment.setItems(FXCollections.observableArrayList(departmentlist));
        comboDepartment.getSelectionModel().selectFirst();
        
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }


}
