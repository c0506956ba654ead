/*
 * Drives a crew management screen: a table of crews showing each crew's default shift and its
 * other allowed shifts, plus add, edit and delete actions. initialize loads every crew and shift
 * through the DAOs, derives display names for each crew's shifts, and wires the columns, localized
 * labels and a double-click row handler. Add, Edit and double-click all lead into showCrewDialog,
 * which edits a Crew, saves it through CrewDao and reloads the table. Delete runs inside a
 * transaction on the same DAO. The shifts loaded at startup feed both the dialog's default-shift
 * choices and the allowed-shift name derivation.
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import app.attendance.CrewDao;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.ShiftFacade;
import model.Crew;
import model.Shift;

import org.controlsfx.control.CheckListView;

public class CrewController implements Initializable {
    @FXML
    private TableView<Crew> crewTable;
    @FXML
    private TableColumn<Crew, String> crewname;
    @FXML
    private TableColumn<Crew, String> defaultshift;
    @FXML
    private TableColumn<Crew, String> othershifts;
    @FXML
    private TableColumn<Crew, String> sr;
    @FXML
    private Label statuslabel;
    @FXML
    private Label titlelabel;
    @FXML
    private Label lbltip;
    @FXML
    private Button add;
    @FXML
    private Button edit;
    @FXML
    private Button del;

    /**
     * Both DAOs are created in initialize, so every handler below relies on initialize having
     * already run.
     */
    private CrewDao crewDao;
    private ShiftFacade shiftDao;
    /**
     * Holds the crews as last read from CrewDao. Each refresh replaces this list and rebuilds the
     * table's items from it.
     */
    private List<Crew> crews;
    /**
     * Read once in initialize and not reloaded here. It fills the default-shift combo box and is
     * matched against each crew's allowed-shift tokens.
     */
    private List<Shift> shifts;
    /**
     * Replaced with a new instance each time the dialog opens. The result converter reads the
     * checked shifts through this field, so it sees the list of the dialog currently shown.
     */
    CheckListView<Shift> shiftCheckList = new  CheckListView<>(); 
    /**
     * Shows a modal dialog for one crew and, on Save, copies the entered values onto the passed
     * crew, saves it and reloads the table. For an add the caller passes a fresh Crew with
     * isForEdit false, so the fields start blank. For an edit the existing name, default shift and
     * checked allowed shifts are preloaded. The passed crew is changed in place before saveCrew is
     * called, whatever the save outcome.
     */
    private void showCrewDialog(boolean isForEdit, Crew crew) {
        String crewname = "";
        String title = "Crew Addition";
        int shiftid = 0;
        if (isForEdit) {
            crewname = crew.getName();
            shiftid = crew.getShiftid();
            title = "Crew Edit";
        }

        // Create the custom dialog.
        Dialog<Crew> dialog = new Dialog<>();
        // Set the button types.
        dialog.setHeaderText(LanguageLabels.getLabel("CREW_DETAILS_MSG"));
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
	dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
        // Create the name field and the shift selectors.
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField name = new TextField(crewname);
        name.setPromptText(LanguageLabels.getLabel("CREW_NAME"));
        
        //Load Shift Data
        ObservableList<Shift> datashift = FXCollections.observableArrayList(shifts);
        
        // The check list gets its own fresh list of all shifts, so the check calls below use
        // instances from that same list.
        ObservableList<Shift> datashiftall = FXCollections.observableArrayList(shiftDao.findAll());
       
        ComboBox<Shift> comboShift = new ComboBox<>(datashift);
        // Defaults to the first shift. For an edit this is replaced by the crew's stored default
        // shift.
        comboShift.getSelectionModel().selectFirst();
        if(isForEdit)
            comboShift.setValue(shiftDao.find(shiftid));
        
    grid.add(new Label(LanguageLabels.getLabel("CREW_NAME")), 0, 0);
    grid.add(name, 1, 0);
    grid.add(new Label(LanguageLabels.getLabel("DEFAULT_SHIFT")), 0, 1);
    grid.add(comboShift,1,1);
    
     grid.add(new Label(LanguageLabels.getLabel("OTHER_SHIFTS_ALLOWED")), 0, 2);
    shiftCheckList = new CheckListView<>();
    shiftCheckList.setItems(datashiftall);
    grid.add(shiftCheckList,0, 3);
    shiftCheckList.setPrefHeight(250);
    
    if(isForEdit){
        //Get list of checked shifts
        for(Shift sh : datashiftall){
            // Allowed shifts are matched as pipe-delimited tokens. For shift 1 the token is "|1|",
            // which is found in "|1||5|" but not in "|12|", so one id cannot match as part of a
            // longer one.
            String str = "|"+sh.getId()+"|";
            if(crew.getAllowedshifts()!=null && crew.getAllowedshifts().contains(str)){
                shiftCheckList.getCheckModel().check(sh);
             }
        }
    } 
           
    

        dialog.getDialogPane().setContent(grid);

        // Request focus on the name field by default.
        Platform.runLater(() -> name.requestFocus());

        // Convert the result to a crew when the save button is clicked.
        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
        
        // Starts disabled for a new crew because its name is empty. The listener below re-checks
        // on each change to the name.
        saveButton.setDisable(crewname.isEmpty() || comboShift.getValue() == null);
        // Disable saving while the name is blank or no default shift is chosen.
        name.textProperty().addListener((observable, oldValue, newValue) -> {
            saveButton.setDisable(newValue.trim().isEmpty() || comboShift.getValue() == null);
        });
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                // Checking the shifts with ids 2 and 5 produces "|2||5|". With nothing checked the
                // string is empty.
                List<Shift> selectedlist = shiftCheckList.getCheckModel().getCheckedItems();
                // Allowed shifts are stored as concatenated |id| tokens
                StringBuffer allowedshift = new StringBuffer();
                for(Shift shf : selectedlist){
                    allowedshift.append("|"+shf.getId()+"|");
                }
             // The name is returned as typed. It is trimmed only when copied onto the crew below.
             return new Crew(name.getText(), comboShift.getValue().getId(), allowedshift.toString());
            }
            // Cancel yields null, which showAndWait turns into an empty Optional, so the save
            // block does not run.
            return null;
        });

        Optional<Crew> result = dialog.showAndWait();

        result.ifPresent((Crew pair) -> {
            System.out.println("Your name: " + result.get());
            // A blank name is reported in the status label instead of being saved.
            if(result.get()!=null && result.get().getName().trim().length() > 0){
                    crew.setName(result.get().getName().trim());
                    crew.setShiftid(result.get().getShiftid());
                    crew.setAllowedshifts(result.get().getAllowedshifts());
                  StringBuffer sbf = new StringBuffer();
                    // saveCrew reports success through its return value and writes a message into
                    // sbf, which is shown in green or red accordingly.
                    if(crewDao.saveCrew(crew, sbf)){
                        statuslabel.setTextFill(Color.GREEN);
                    }
                    else
                         statuslabel.setTextFill(Color.RED);
                     statuslabel.setText(sbf.toString());
                     //Refresh crew data
                      crews.clear();
                      crewTable.getItems().clear();
                       crews= crewDao.findAll();
                        //Get shift names
                       for(Crew cr : crews){
                        cr.setShiftname(shiftDao.find(cr.getShiftid()).getName());
                        
                            StringBuffer allowedshifts = new StringBuffer();
                            for(Shift sh : shifts){
                                String str = "|"+sh.getId()+"|";
                                if(cr.getAllowedshifts()!=null && cr.getAllowedshifts().contains(str))
                                    allowedshifts.append(sh.getName()).append(" | ");
                                    // Names of matching shifts are joined with " | ". For example,
                                    // allowed "|2||5|" with shifts Day (2) and Night (5) gives
                                    // "Day | Night | ". The setter runs on every pass, so after
                                    // the last shift the crew holds the full string.
                                    cr.setAllowedshiftnames(allowedshifts.toString());
                            }
                           
                       }
                   //Load in table
                    ObservableList<Crew> data = FXCollections.observableArrayList(crews);  
                    crewTable.setItems(data);    
            }
            else{
                 statuslabel.setTextFill(Color.RED);
                statuslabel.setText("Crew name can not be blank!");
            }
        });
        
        
    }

    /**
     * Opens the dialog in add mode with an empty Crew, which becomes the object that is saved.
     */
    @FXML
    private void handleAddAction(ActionEvent event) {
        
        showCrewDialog(false,new Crew());
    }

@FXML
    private void handleEditAction(ActionEvent event) {
       
        Crew crew = crewTable.getSelectionModel().getSelectedItem();
        if(crew!=null){
             showCrewDialog(true, crew);
        }
    }

 /**
  * Deletes the selected crew after two checks: a crew that still has employees is refused with an
  * error, and otherwise the user must confirm. remove runs between begin and commit on crewDao. On
  * success the table is reloaded with re-derived shift names. On any exception the status label
  * turns red and the table is left as it was. The entity manager is closed in finally on both
  * paths.
  */
 @FXML
    private void handleDeleteAction(ActionEvent event) {
        
        System.out.println("Delete button clicked!");
        
        Crew crew = crewTable.getSelectionModel().getSelectedItem();
  
        if (crew != null) {
            EmployeeFacade ef = new EmployeeFacade();
            if(ef.hasCrewMembers(crew.getId())){
                 AppUtils.showError(LanguageLabels.getLabel("CREW_DELETE_ERROR"));
                return;
            }
            if(AppUtils.confirmDelete()){
                System.out.println("OK Chosen!");
                    try{
                    crewDao.beginTransaction();
                    
                    crewDao.remove(crew);
                    crewDao.commitTransaction();
                        statuslabel.setTextFill(Color.GREEN);
                        statuslabel.setText(LanguageLabels.getLabel("CREW_DELETE_SUCCESS"));
                        crews = crewDao.findAll();
                        ObservableList<Crew> data = FXCollections.observableArrayList(crews);
                        //Get shift names
                        for(Crew cr : crews){
                            cr.setShiftname(shiftDao.find(cr.getShiftid()).getName());
                            StringBuffer allowedshifts = new StringBuffer();
                            for(Shift sh : shifts){
                                String str = "|"+sh.getId()+"|";
                                if(cr.getAllowedshifts()!=null && cr.getAllowedshifts().contains(str))
                                    allowedshifts.append(sh.getName()).append(" | ");
                                    cr.setAllowedshiftnames(allowedshifts.toString());
                            }
                        }
                        crewTable.setItems(data);
                    }catch(Exception ex){
                        statuslabel.setTextFill(Color.RED);
                        statuslabel.setText(LanguageLabels.getLabel("CREW_DELETE_FAILED"));
                    }
                    finally{
                        crewDao.closeEntityManager();
                    }
                    
                } 
            else {
                   System.out.println("Cancel Chosen!");
                }  
        }
        
    }  
    
 @Override
    public void initialize(URL url, ResourceBundle rb) {
        crewDao = new CrewDao();
        shiftDao = new ShiftFacade();
        crews = crewDao.findAll();
        shifts = shiftDao.findAll();
        //Get shift names
        for(Crew cr : crews){
            cr.setShiftname(shiftDao.find(cr.getShiftid()).getName());
            
            StringBuffer allowedshifts = new StringBuffer();
            for(Shift sh : shifts){
                String str = "|"+sh.getId()+"|";
                if(cr.getAllowedshifts()!=null && cr.getAllowedshifts().contains(str))
                    allowedshifts.append(sh.getName()).append(" | ");
                    cr.setAllowedshiftnames(allowedshifts.toString());
            } 
           
        }
     System.out.println("Setting data !!! !");
    ObservableList<Crew> data = FXCollections.observableArrayList(crews);  
    crewTable.setItems(data);
    crewname.setCellValueFactory(new PropertyValueFactory<>("name"));
    defaultshift.setCellValueFactory(new PropertyValueFactory<>("shiftname"));
    othershifts.setCellValueFactory(new PropertyValueFactory<>("allowedshiftnames"));
    /* Labels by language */
    
    crewname.setText(LanguageLabels.getLabel("CREW_NAME"));
    othershifts.setText(LanguageLabels.getLabel("OTHER_SHIFTS_ALLOWED"));
    defaultshift.setText(LanguageLabels.getLabel("DEFAULT_SHIFT"));
    add.setText(LanguageLabels.getLabel("ADD"));
    edit.setText(LanguageLabels.getLabel("EDIT"));
    del.setText(LanguageLabels.getLabel("DELETE"));
        titlelabel.setText(LanguageLabels.getLabel("SHIFT_CREWS"));
        lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));
        
        // The serial column is computed, not stored: it is the crew's position in the table items
        // plus one, so the first row shows "1".
        sr.setCellValueFactory(column -> 
        new ReadOnlyObjectWrapper<Number>(crewTable.getItems().indexOf(column.getValue()) + 1)
                                            .asString());
        sr.setText(LanguageLabels.getLabel("SR"));
    // Each row opens the edit dialog on a double-click, following the same path as the Edit
    // button. Clicks on empty filler rows are ignored.
    crewTable.setRowFactory( tvi -> {
            TableRow<Crew> row = new TableRow<>();
            row.setOnMouseClicked(mouseEvent -> {
                if (mouseEvent.getClickCount() == 2 && (! row.isEmpty()) ) {
                    Crew rowData =  row.getItem();
                    showCrewDialog(true, rowData);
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
