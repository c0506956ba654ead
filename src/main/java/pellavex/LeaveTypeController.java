/*
 * Lists leave types in a table and lets the user add, edit and delete them through JavaFX dialogs
 * backed by LeaveTypeFacade. initialize loads all leave types into both the leaveTypes list and
 * the table, wires the column value factories and localised labels, and installs a row factory so
 * a double-click opens the edit dialog. Add and edit share showLeavetypeDialog, which collects
 * name, short name and payable flag, saves through the service and reloads the table. Delete first
 * refuses any type still used by leave applications, then asks for confirmation and removes the
 * type inside a transaction. Every successful change reloads the whole list from the service
 * rather than patching the table in place.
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
import javafx.scene.control.CheckBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import model.Leavetype;

import app.attendance.LanguageLabels;
import app.attendance.LeaveApplicationFacade;
import app.attendance.LeaveTypeFacade;

/**
 * FXML Controller class
 *
 */
public class LeaveTypeController implements Initializable {

     @FXML
    private TableView<Leavetype> leavetypeTable;
     @FXML
    private TableColumn<Leavetype,String> leavetypename;
    @FXML
    private TableColumn<Leavetype,String> shortname;
    @FXML
    private TableColumn<Leavetype,String> leaveispayable;
    /**
     * Serial-number column whose value comes from the row position, not from a property of the
     * leave type.
     */
    @FXML
    private TableColumn<Leavetype,String> sr;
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
     * Created in initialize; add, edit, delete and every table reload all go through this one
     * instance.
     */
    private LeaveTypeFacade leaveTypeService;
    /**
     * Holds the most recent findAll result; the table shows an observable copy of it, and the list
     * is replaced after each save or delete.
     */
    private List<Leavetype> leaveTypes;
    
    
    /**
     * In add mode the fields start empty and the leavetype argument is only a placeholder; in edit
     * mode the fields are prefilled and the argument supplies the id so the saved object keeps the
     * existing record's id.
     */
    private void showLeavetypeDialog(boolean isForEdit, Leavetype leavetype)
    {
        String leavetypename = "";
        String shortnamestr = "";
        String title = "Leavetype Addition";  
        Boolean bispayable = false;
        if(isForEdit){
            leavetypename = leavetype.getName();
            shortnamestr = leavetype.getShortname();
            title = "Leavetype Edit";
            bispayable = leavetype.getPayable();
        }
        Dialog dialog = new Dialog();
        dialog.setHeaderText(LanguageLabels.getLabel("LEAVETYPE_DETAILS_MSG"));
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));
        
        TextField name = new TextField(leavetypename);
        name.setPromptText(LanguageLabels.getLabel("LEAVETYPE_NAME"));
        TextField shortname = new TextField(shortnamestr);
        shortname.setPromptText(LanguageLabels.getLabel("SHORTNAME"));
        CheckBox ispayable = new CheckBox();
        ispayable.setSelected(bispayable);

        grid.add(new Label(LanguageLabels.getLabel("LEAVETYPE_NAME")), 0, 0);
        grid.add(name, 1, 0);
        grid.add(new Label(LanguageLabels.getLabel("SHORTNAME")), 0, 1);
        grid.add(shortname, 1, 1);
        grid.add(new Label(LanguageLabels.getLabel("IS_PAYABLE")), 0, 2);
        grid.add(ispayable, 1, 2);
        dialog.getDialogPane().setContent(grid);

        // Focus is requested after the dialog is shown, because a node not yet in a showing scene
        // cannot take focus.
        Platform.runLater(() -> name.requestFocus());

        final Node saveButton = dialog.getDialogPane().lookupButton(okButtonType); 
        // In add mode the name starts empty, so Save starts disabled; in edit mode it starts
        // enabled with the stored values.
        saveButton.setDisable(leavetypename.isEmpty());
        
        AppUtils.limitTextLength(name, 40);
        AppUtils.limitTextLength(shortname, 5);
        
        // Save stays enabled only while both fields have text. The edited field is tested after
        // trimming, the other field without trimming, so a name of spaces disables Save while a
        // short name of spaces with a valid name keeps it enabled.
        name.textProperty().addListener((observable, oldValue, newValue) -> {
            boolean disabled = false;    
            if(newValue.trim().isEmpty()) 
                disabled = true;
            else if(shortname.getText().isEmpty())
                disabled = true;
            saveButton.setDisable(disabled);
        });
        
         shortname.textProperty().addListener((observable, oldValue, newValue) -> {
            boolean disabled = false;    
            if(newValue.trim().isEmpty()) 
                disabled = true;
            else if(name.getText().isEmpty())
                disabled = true;
            saveButton.setDisable(disabled);
        });

        // Only the Save button produces a Leavetype; cancel or closing the dialog yields null,
        // which leaves the Optional from showAndWait empty so nothing is saved.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                return new Leavetype(name.getText(),shortname.getText(),ispayable.isSelected());
            }
            return null;
        });

        Optional<Leavetype> result = dialog.showAndWait();

        if (result.isPresent()){
            System.out.println("Your name: " + result.get());
            // The name is checked again after trimming because the button listeners only react to
            // typing, not to prefilled values.
            if(result.get() != null && result.get().getName().trim().length() > 0){
                 StringBuffer sbf = new StringBuffer();
                 if(isForEdit){
                     result.get().setId(leavetype.getId());
                 }
                 // The service reports success through the return value and writes its user
                 // message into sbf, which is shown in green or red accordingly.
                 if(leaveTypeService.saveLeaveType(result.get(),sbf))
                   statuslabel.setTextFill(Color.GREEN);
                 else
                 statuslabel.setTextFill(Color.RED);
                 statuslabel.setText(sbf.toString());
                // The table is reloaded even when the save fails, so it always reflects what the
                // service returns afterwards.
                leaveTypes.clear();
                leavetypeTable.getItems().clear();
                 leaveTypes = leaveTypeService.findAll();
                 ObservableList<Leavetype> data
                         = FXCollections.observableArrayList(leaveTypes);
                 leavetypeTable.setItems(data);
            }
            else 
            {
                 statuslabel.setTextFill(Color.RED);
                 statuslabel.setText("Leavetype name can not be blank!");
            }
        }   
        
    }
    
    
     @FXML
    private void handleAddAction(ActionEvent event) {
         showLeavetypeDialog(false, new Leavetype());
    }
    
    @FXML
    private void handleEditAction(ActionEvent event) {
        Leavetype leavetype = leavetypeTable.getSelectionModel().getSelectedItem();
        if(leavetype != null)
            showLeavetypeDialog(true, leavetype);
    }    
    
    @FXML
    private void handleDeleteAction(ActionEvent event) {
            System.out.println("Delete button clicked!");
            Leavetype leavetype  = leavetypeTable.getSelectionModel().getSelectedItem();
            if(leavetype != null){
                //First check whether there are leave entries
                if(new LeaveApplicationFacade().hasLeaveApplicationsOfType(leavetype.getId().intValue())){
                    AppUtils.showError(LanguageLabels.getLabel("LEAVETYPE_DELETE_ERROR"));
                    return;
                }else{
                if(AppUtils.confirmDelete()){
                    System.out.println("OK Chosen!");
                        try {
                            // Begin, remove and commit run in that order inside the try, so a
                            // failure in any step shows the failure message, and the finally block
                            // closes the entity manager on success, failure and the early return
                            // alike.
                            this.leaveTypeService.beginTransaction();
                            this.leaveTypeService.remove(leavetype);
                            this.leaveTypeService.commitTransaction();
                            statuslabel.setTextFill(Color.GREEN);
                            statuslabel.setText(LanguageLabels.getLabel("LEAVETYPE_DELETE_SUCCESS"));
                            leaveTypes = leaveTypeService.findAll();
                            ObservableList<Leavetype> data
                                  = FXCollections.observableArrayList(leaveTypes);
                            leavetypeTable.setItems(data);
                     }
                    catch (Exception ex) 
                    {
                        statuslabel.setTextFill(Color.RED);
                        statuslabel.setText(LanguageLabels.getLabel("LEAVETYPE_DELETE_FAILURE"));
                        return;
                    }
                    finally{
                        this.leaveTypeService.closeEntityManager();
                    }
                    }else{
                        System.out.println("Cancel Chosen!");
                    }           
                    }  
            }
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        leaveTypeService = new LeaveTypeFacade();
        leaveTypes = leaveTypeService.findAll();
        System.out.println("Setting data !!! !");   
         ObservableList<Leavetype> data
                 = FXCollections.observableArrayList(leaveTypes);
         leavetypeTable.setItems(data);     
         leavetypename.setCellValueFactory( new PropertyValueFactory<Leavetype, String>("name"));
         shortname.setCellValueFactory( new PropertyValueFactory<Leavetype, String>("shortname"));
         // Uses the payablestr property, a text form of the payable flag, so the column can keep
         // its String type.
         leaveispayable.setCellValueFactory( new PropertyValueFactory<Leavetype, String>("payablestr"));
         // Row numbers come from the item's position in the table items, e.g. the third item shows
         // "3"; sorting is disabled because the number follows position, not data.
         sr.setCellValueFactory(
           (cellData) -> new ReadOnlyObjectWrapper(leavetypeTable.getItems().indexOf(cellData.getValue()) + 1).asString());
        sr.setSortable(false);
        sr.setText(LanguageLabels.getLabel("SR"));
        leavetypename.setText(LanguageLabels.getLabel("LEAVETYPE_NAME"));
        shortname.setText(LanguageLabels.getLabel("SHORTNAME"));
        leaveispayable.setText(LanguageLabels.getLabel("IS_PAYABLE"));
        add.setText(LanguageLabels.getLabel("ADD"));
        edit.setText(LanguageLabels.getLabel("EDIT"));
        del.setText(LanguageLabels.getLabel("DELETE"));
        lbltitle.setText(LanguageLabels.getLabel("LEAVE_TYPES"));
        lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));
        // Each row opens the edit dialog on a double-click; clicks on empty filler rows below the
        // data are ignored.
        leavetypeTable.setRowFactory( tableView -> {
                final TableRow<Leavetype> row = new TableRow<>();
                row.setOnMouseClicked(event -> {
                    if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
                        Leavetype rowData = row.getItem();
                        showLeavetypeDialog(true, rowData);
                    }
                });
                return row ;
          });  
     
        System.out.println("initialized the data");
    }  
        
    
     @FXML
     public void handleMouseClick(MouseEvent event){
          System.out.println("Mouse Clicked!! ");

    }    
    
}
