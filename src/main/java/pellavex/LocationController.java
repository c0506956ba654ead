/*
 * A JavaFX controller for a table of locations that lists, adds, edits and deletes them.
 * initialize loads every location through LocationFacade, fills the table, numbers the rows, sets
 * localized text, and makes a double-click on a row open the edit dialog. Add, edit and
 * double-click all go through showLocationDialog, which saves and then reloads the table. Delete
 * first refuses when employees are found for the location, then asks for confirmation and removes
 * the location inside a transaction.
 */
package pellavex;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.paint.Color;

import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import model.Employee;
import model.Location;

public class LocationController implements Initializable {
    @FXML
    private TableView<Location> locationTable;
    @FXML
    private TableColumn<Location,String> locname;
    @FXML
    private TableColumn<Location,String> sr;

    
    @FXML
    private Label statuslabel;
    @FXML
    private Button add;
    @FXML
    private Button edit;
    @FXML
    private Button del;    
    @FXML
    private Label lbltitle;
    @FXML
    private Label lbltip;
    
    /**
     * Both are set in initialize; locations is replaced by a fresh findAll after each save or
     * delete.
     */
    private LocationFacade locationManager;
    private List<Location> locations;
    
    /**
     * Shared by add (a new Location) and edit (the selected or double-clicked row); the dialog
     * starts with the current name when editing.
     */
    private void showLocationDialog(boolean isForEdit, Location loc) { 
        String locname = "";
        String title = "Location Addition";
        if(isForEdit)
        {
            locname = loc.getName();
            title = "Location Edit";
        }
        
        TextInputDialog dialog = new TextInputDialog(locname);
        dialog.setTitle("");
        dialog.setHeaderText(LanguageLabels.getLabel("LOC_DETAILS_MSG"));
        dialog.setContentText(LanguageLabels.getLabel("LOCATION_NAME"));
        dialog.setGraphic(null);
        
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        
        // Removes the default buttons so only the localized Save and Cancel remain; since Save
        // carries OK_DONE it returns the typed text, and Cancel or closing returns an empty
        // Optional, so nothing happens.
        dialog.getDialogPane().getButtonTypes().removeAll(dialog.getDialogPane().getButtonTypes());
        
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
   
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
        
        Optional<String> result = dialog.showAndWait();
        if (result.isPresent()){
            System.out.println("Your name: " + result.get());
            // Empty or whitespace-only input is not saved and shows an error; otherwise the text
            // is trimmed, so "  Store  " is saved as "Store".
            if(result.get() != null && result.get().trim().length() > 0){
                
                // The name goes onto the passed object before the save, so an edited row's object
                // holds the new name whatever the save returns; the reload below then replaces the
                // list.
                loc.setName(result.get().trim());
                
                StringBuffer sbf = new StringBuffer();
                // saveLocation reports success through its return value and writes its message
                // into sbf, which is shown in green or red.
                if(locationManager.saveLocation(loc, sbf))
                    statuslabel.setTextFill(Color.GREEN);
                else
                    statuslabel.setTextFill(Color.RED);
                statuslabel.setText(sbf.toString());
                // Replaces the table contents with a fresh list, so the serial column is computed
                // again.
                locations.clear();
                locationTable.getItems().clear();
                locations= locationManager.findAll();
                ObservableList<Location> data =
                    FXCollections.observableArrayList(locations);
                locationTable.setItems(data);
            }
            else{
                statuslabel.setTextFill(Color.RED);
                statuslabel.setText(LanguageLabels.getLabel("LOCATION_NAME_BLANK_ERROR"));
            }
        }
    }
    @FXML
    private void handleAddAction(ActionEvent event) {
        showLocationDialog(false, new Location());
    }
    @FXML
    private void handleEditAction(ActionEvent event) {
        System.out.println("Edit button clicked!");
        Location loc = locationTable.getSelectionModel().getSelectedItem();
        if(loc != null){
            showLocationDialog(true, loc);
        }
    }
    @FXML
    private void handleDeleteAction(ActionEvent event) {
        System.out.println("Delete button clicked!");
        Location loc = locationTable.getSelectionModel().getSelectedItem();
        // A new EmployeeFacade is created on each click, just for the employee check.
        EmployeeFacade employeeFacade = new EmployeeFacade();
        if(loc != null){
            
            // A location that still has employees cannot be deleted
            List<Employee> empList = employeeFacade.searchEmployees(loc.getId(), 0, "%%");
            if(!empList.isEmpty()){
                AppUtils.showError(LanguageLabels.getLabel("LOCATION_DELETE_ERROR"));
                return;
            }
            
            if(AppUtils.confirmDelete()){
                System.out.println("OK Chosen!");
                try{
                    // Any exception from the transaction or the reload shows the failure label;
                    // the finally block closes the entity manager after both success and failure.
                    locationManager.beginTransaction();
                    locationManager.remove(loc);
                    locationManager.commitTransaction();
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(LanguageLabels.getLabel("LOCATION_DELETE_SUCCESS"));
                    locations= locationManager.findAll();
                    ObservableList<Location> data =
                        FXCollections.observableArrayList(locations);
                    locationTable.setItems(data);
                }
                catch(Exception ex){
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText(LanguageLabels.getLabel("LOCATION_DELETE_FAILURE"));
                }
                finally{
                    locationManager.closeEntityManager();
                }
            }
            else{
                System.out.println("Cancel Chosen!");
            }
        }
    }
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        locationManager = new LocationFacade();
        locations= locationManager.findAll();
        System.out.println("Setting data !!! !");
        ObservableList<Location> data =
            FXCollections.observableArrayList(locations);
        locationTable.setItems(data); 
        locname.setCellValueFactory(new PropertyValueFactory<>("name"));
        // The serial is the row's position in the current items plus one, found with indexOf: the
        // third location shows "3".
        sr.setCellValueFactory(column ->  new ReadOnlyObjectWrapper(locationTable.getItems().indexOf(column.getValue()) + 1 ).asString());
        
        sr.setText(LanguageLabels.getLabel("SR"));
        locname.setText(LanguageLabels.getLabel("LOCATION_NAME"));
        add.setText(LanguageLabels.getLabel("ADD"));
        edit.setText(LanguageLabels.getLabel("EDIT"));
        del.setText(LanguageLabels.getLabel("DELETE"));
        lbltitle.setText(LanguageLabels.getLabel("LOCATIONS"));
        lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));
        // Double-clicking a row opens it for editing
        locationTable.setRowFactory( tableView -> {
            TableRow<Location> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
            // Empty filler rows below the data ignore clicks, and a single click only selects.
            if (event.getClickCount() == 2 && (! row.isEmpty()) ) {

                Location rowData = row.getItem();
                showLocationDialog(true, rowData);
            }
            });
            return row ;
        });
        System.out.println("initialized the data");
    }    
    /**
     * Prints a line and does nothing else.
     */
    @FXML
    public void handleMouseClick(MouseEvent event){
        System.out.println("Mouse Clicked!! ");
    }
}
