/*
 * Drives a department management screen: a table of departments with a computed serial column,
 * plus add, edit and delete actions. initialize loads all departments through DepartmentDao and
 * wires the columns, localized labels and a double-click row handler. Add, Edit and double-click
 * all go through showDepartmentDialog, which saves the edited name and reloads the table. Delete
 * is refused while employees belong to the department and otherwise runs inside a transaction.
 */
package pellavex;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import model.Department;
import model.Employee;

public class DepartmentController implements Initializable {
    @FXML
    private TableView<Department> departmentTable;
    @FXML
    private TableColumn<Department, String> deptname;
    @FXML
    private TableColumn<Department, String> sr;
    @FXML
    private Label statuslabel;
    @FXML
    private Button add;
    @FXML
    private Button edit;
    @FXML
    private Button del;
    @FXML
    private Label titlelabel;
    @FXML
    private Label lbltip;
    
    /**
     * Created in initialize, so every handler relies on initialize having run.
     */
    private DepartmentDao departmentDao;
    /**
     * Holds the departments as last read. The list is replaced on each reload and copied into the
     * table's items.
     */
    private List<Department> departments;

   /**
    * Asks for a department name in a modal dialog. On Save the trimmed name is set on the passed
    * department, which is then saved, and the table is reloaded. An add passes a fresh Department
    * with isForEdit false, so the field starts blank. An edit preloads the current name. The
    * passed object is changed before saving, whatever the outcome.
    */
   private void showDepartmentDialog(boolean isForEdit, Department dept){
       String deptname = "";
       String title = "Department Addition";
       if(isForEdit){
           deptname=dept.getName();
           title="Department Edit";
       } 
	// Create the custom dialog.
        Dialog<String> dialog = new Dialog<>();
        dialog.setTitle("");

// Set the button types.
        dialog.setHeaderText(LanguageLabels.getLabel("DEPT_DETAILS_MSG"));
       ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
	dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
// Create the name label and field.
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField name = new TextField(deptname);
        name.setPromptText(LanguageLabels.getLabel("DEPARTMENT_NAME"));
       

        grid.add(new Label(LanguageLabels.getLabel("DEPARTMENT_NAME")), 0, 0);
        grid.add(name, 1, 0);

        dialog.getDialogPane().setContent(grid);

// Request focus on the name field by default.
        Platform.runLater(() -> name.requestFocus());
        
       

// Convert the result to the entered name when the save button is clicked.
        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
       
        // A new department starts with Save disabled because its name is empty. The listener
        // enables it once the text has any non-space character: "  " keeps it disabled, while " A
        // " enables it.
        saveButton.setDisable(deptname.isEmpty());
// Disable saving while the name is blank.
        name.textProperty().addListener((observable, oldValue, newValue) -> {
            saveButton.setDisable(newValue.trim().isEmpty());
        });

        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                 // The raw text is returned. Trimming happens when the name is set on the
                 // department.
                 return name.getText();
            }
                // Cancel gives null, which showAndWait turns into an empty Optional, so the save
                // block does not run.
                return null;
        });

        Optional<String> result = dialog.showAndWait();

        result.ifPresent((String nm) -> {
            System.out.println("Your name: " + result.get());
            if(result.get()!=null && result.get().trim().length() > 0){
                    dept.setName(result.get().trim());
                  StringBuffer sbf = new StringBuffer();
                    // saveDepartment returns whether it succeeded and writes a message into sbf,
                    // shown in green or red.
                    if(departmentDao.saveDepartment(dept, sbf)){
                        statuslabel.setTextFill(Color.GREEN);
                    }
                    else
                         statuslabel.setTextFill(Color.RED);
                     statuslabel.setText(sbf.toString());
                     //Refresh department data
                      departments.clear();
                      departmentTable.getItems().clear();
                       departments= departmentDao.findAll();
                     //Load in table
                    ObservableList<Department> data = FXCollections.observableArrayList(departments);  
                    departmentTable.setItems(data);    
            }
             else{
                 statuslabel.setTextFill(Color.RED);
                 statuslabel.setText("Department name can not be blank!");
            }
        });
        
       
      
    
   }
    
@FXML
    private void handleAddAction(ActionEvent event) {
        showDepartmentDialog(false,new Department());
    }

@FXML
    private void handleEditAction(ActionEvent event) {
        
        System.out.println("Edit button clicked!");
        Department dept = departmentTable.getSelectionModel().getSelectedItem();
        
        if (dept !=null) {
            
            showDepartmentDialog(true,dept); 
                
       }
    }

 /**
  * Deletes the selected department only if the employee search for its id returns nobody and the
  * user confirms. remove runs between begin and commit on departmentDao. Success reloads the
  * table. Any exception shows a red failure message and leaves the table unchanged. The entity
  * manager is closed in finally either way.
  */
 @FXML
    private void handleDeleteAction(ActionEvent event) {
        System.out.println("Delete button clicked!");
        
        Department dept = departmentTable.getSelectionModel().getSelectedItem();
        EmployeeFacade ef = new EmployeeFacade();
  
        if (dept!=null) {
            
           List<Employee> empList = ef.searchEmployees(0, dept.getId(), "%%");
           if(!empList.isEmpty()){
               AppUtils.showError(LanguageLabels.getLabel("DEPT_DELETE_ERROR"));
               return;
           }
           if(AppUtils.confirmDelete()){
                try{
                    departmentDao.beginTransaction();
                    departmentDao.remove(dept);
                    departmentDao.commitTransaction();
                        statuslabel.setTextFill(Color.GREEN);
                        statuslabel.setText(LanguageLabels.getLabel("DEPT_DELETE_SUCCESS"));
                        //Load in table
                        departments = departmentDao.findAll();
                        ObservableList<Department> data = FXCollections.observableArrayList(departments); 
                        departmentTable.setItems(data);
                    }catch(Exception ex){
                        statuslabel.setTextFill(Color.RED);
                        statuslabel.setText(LanguageLabels.getLabel("DEPT_DELETE_FAILURE"));
                    }
                    finally{
                        departmentDao.closeEntityManager();
                              
                    }
                    
                } 
            else {
                   System.out.println("Cancel Chosen!");
                }  
        }
    }  
    /**
     * Runs after FXML injection. It loads the departments, binds the name column to the name
     * property, sets the localized texts and installs the row factory.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
    System.out.println("init Department ***** Setting data !!! !"); 
    departmentDao = new DepartmentDao();
    departments = departmentDao.findAll();
    ObservableList<Department> data = FXCollections.observableArrayList(departments);  
    departmentTable.setItems(data);
    deptname.setCellValueFactory(new PropertyValueFactory<>("name"));
    
    // Serial numbers come from each department's position in the table items plus one, so the
    // first row shows "1".
    sr.setCellValueFactory(column -> 
        new ReadOnlyObjectWrapper<Number>(departmentTable.getItems().indexOf(column.getValue()) + 1)
                                            .asString());
    /* Labels by language */
    deptname.setText(LanguageLabels.getLabel("DEPARTMENT_NAME"));
    sr.setText(LanguageLabels.getLabel("SR"));
    add.setText(LanguageLabels.getLabel("ADD")); 
    edit.setText(LanguageLabels.getLabel("EDIT")); 
    del.setText(LanguageLabels.getLabel("DELETE"));
    titlelabel.setText(LanguageLabels.getLabel("DEPARTMENTS"));
    lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));
   // Double-clicking a non-empty row opens the edit dialog for that row's department, the same as
   // the Edit button.
   departmentTable.setRowFactory( tvi -> {
            TableRow<Department> row = new TableRow<>();
            row.setOnMouseClicked(mouseEvent -> {
                if (mouseEvent.getClickCount() == 2 && (! row.isEmpty()) ) {
                    Department rowData =  row.getItem();
                    showDepartmentDialog(true, rowData);
                }
            });
            return row ;
    });
    System.out.println("initialized the data");
    
    }  
    
    @FXML
    public void handleMouseClick(MouseEvent  event){
         System.out.println("Mouse Clicked!! ");
        
    }
    

}
