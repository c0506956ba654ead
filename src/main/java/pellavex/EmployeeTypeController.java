/*
 * Manages employee types on a table screen, with an add/edit dialog for each type and its yearly
 * leave balance per leave type. initialize loads all employee types and leave types once, builds
 * one reusable balance field per leave type, and fills the table. showEmployeeTypeDialog reads and
 * writes those shared fields, and saves the type and its leave allocations in one transaction. It
 * then reloads the table. refreshLeaveAllocation recomputes each type's allocation summary text
 * every time the table is refilled. The dialog is opened from the add and edit actions and by
 * double-clicking a row.
 */
package pellavex;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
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
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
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
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;

import app.attendance.EmployeeFacade;
import app.attendance.EmployeeTypeFacade;
import app.attendance.EmployeeTypeLeaveTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import model.Employeetype;
import model.Employeetypeleavetype;
import model.Leavetype;

public class EmployeeTypeController implements Initializable {

    @FXML
    private TableView<Employeetype> employeetypeTable;
    @FXML
    private TableColumn<Employeetype, String> employeetypename;
    @FXML
    private TableColumn<Employeetype, String> shortname;
    @FXML
    private TableColumn<Employeetype, String> empotapplicable;
    @FXML
    private TableColumn<Employeetype, String> empotfactor;
    @FXML
    private TableColumn<Employeetype, String> empleaveallocation;
    @FXML
    private TableColumn<Employeetype, String> sr;
    @FXML
    private Label statuslabel;
    @FXML
    private Label mainLabel;
    @FXML
    private Pane addmodpane;
    @FXML
    private Button add;
    @FXML
    private Button edit;
    @FXML
    private Button delete;
    @FXML
    private Button del;

    /**
     * Opens, commits and rolls back the transactions; the dialog and delete action share its
     * entity manager.
     */
    private EmployeeTypeFacade employeeTypeService;
    /**
     * Replaced with a new instance by refreshLeaveAllocation and by the dialog. A save then points
     * it at the employee-type service's entity manager.
     */
    private EmployeeTypeLeaveTypeFacade leaveAllocationDao;
    private List<Employeetype> employeeTypes;
    private LeaveTypeFacade leaveTypeService;
    /**
     * Loaded once in initialize. Its order fixes which balance field belongs to which leave type,
     * both in the dialog and in the save loop.
     */
    private List<Leavetype> leaveTypes;
    /**
     * One digit-only field of up to three characters per leave type, built in initialize. The same
     * instances are reused by every dialog, so their size and order must match leaveTypes.
     */
    private List<TextField> balanceFields;

    /**
     * Builds the "Leave Allocation" column text for each type, using one lookup per pair of
     * employee type and leave type. Pairs with no stored row are skipped. For example, CL with a
     * balance of 12 and SL with 6 build " CL: 12, SL: 6,", which is trimmed to " CL: 12, SL: 6". A
     * type with no allocations gets an empty string.
     */
    private void refreshLeaveAllocation(ObservableList<Employeetype> data) {
        leaveAllocationDao = new EmployeeTypeLeaveTypeFacade();
        for (Employeetype emptype : data) {
            String leaveallocation = "";
            for (Leavetype lt : leaveTypes) {
                List<Employeetypeleavetype> eltlist = leaveAllocationDao.findByEmployeeTypeAndLeaveType(emptype.getId(), lt.getId());
                if (!eltlist.isEmpty()) {
                    leaveallocation += (" " + lt.getShortname() + ": " + eltlist.get(0).getAnnualbalance() + ",");
                }
            }
            // Drops only the trailing comma. The leading space added before each entry is kept.
            if (leaveallocation.length() > 0) {
                leaveallocation = leaveallocation.substring(0, leaveallocation.length() - 1);
            }
            emptype.setLeaveallocationstr(leaveallocation);
        }
    }

    /**
     * Replaces the header text with a centred, wrapping label so long localized titles fit on
     * several lines. The label copies the column text when it is created, so this must run after
     * the column's setText.
     */
    private void decorateHeader(TableColumn col) {
        Label label = new Label(col.getText());
        label.setStyle("-fx-font-size: 11px;-fx-padding:2px; -fx-font-weight: normal;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);

        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        // Keeps the label 5 pixels narrower than the column as the column is resized, so the
        // wrapped text stays inside the header.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);
    }

    /**
     * Shows the add or edit dialog and, when Save is chosen, writes the type and one allocation
     * row per leave type. It then refreshes the status label and the table. In edit mode the
     * fields start from the given record; in add mode they start with empty names, OT off and a
     * factor of 0.0.
     */
    private void showEmployeeTypeDialog(boolean isForEdit, Employeetype employeetype) {
        String employeetypename = "", shortnamestr = "";
        String title = "Employeetype Addition";
        Boolean botapplicable = false;
        Double otfactor = 0.0;
        if (isForEdit) {
            employeetypename = employeetype.getName();
            shortnamestr = employeetype.getShortname();
            title = "Employeetype Edit";
            botapplicable = employeetype.getOtapplicable();
            otfactor = employeetype.getOtfactor();
        }

        // Create the custom dialog.
        Dialog<Employeetype> dialog = new Dialog<>();
        dialog.setHeaderText(LanguageLabels.getLabel("EMPTYPE_DETAILS_MSG"));

        // Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        // Create the employee type labels and fields.
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField name = new TextField(employeetypename);
        name.setPromptText(LanguageLabels.getLabel("EMPLOYEETYPE_NAME"));
        TextField shortname = new TextField(shortnamestr);
        shortname.setPromptText(LanguageLabels.getLabel("SHORTNAME"));

        TextField txtotfactor = new TextField("" + otfactor);
        txtotfactor.setPromptText(LanguageLabels.getLabel("OT_FACTOR"));
        CheckBox otapplicable = new CheckBox();
        otapplicable.setSelected(botapplicable);

        grid.add(new Label(LanguageLabels.getLabel("EMPLOYEETYPE_NAME")), 0, 0);
        grid.add(name, 1, 0);
        grid.add(new Label(LanguageLabels.getLabel("SHORTNAME")), 0, 1);
        grid.add(shortname, 1, 1);
        grid.add(new Label(LanguageLabels.getLabel("OT_APPLICABLE")), 0, 2);
        grid.add(otapplicable, 1, 2);
        grid.add(new Label(LanguageLabels.getLabel("OT_FACTOR")), 0, 3);
        grid.add(txtotfactor, 1, 3);
        // Matches the factor field's enabled state to the initial checkbox value. The listener
        // below only reacts to later changes.
        if (otapplicable.isSelected()) {
            txtotfactor.setDisable(false);
        } else {
            txtotfactor.setDisable(true);
        }
        Label label = new Label(LanguageLabels.getLabel("LEAVE_BAL_PER_YEAR"));
        label.setStyle("-fx-font-weight: bold;");

        grid.add(label, 0, 4);
        // Rows 0 to 4 hold the fixed fields and the heading, so leave types start at row 5. The
        // index i - 5 maps each row back to its position in leaveTypes and balanceFields.
        int i = 5;
        leaveAllocationDao = new EmployeeTypeLeaveTypeFacade();
        for (Leavetype lt : leaveTypes) {

            Label ltlabel = new Label(lt.getName() + ":");
            grid.add(ltlabel, 0, i);
            int annualbal = 0;
            // Reuses the shared field for this leave type instead of creating a new one. Its text
            // is overwritten below, so any value from an earlier dialog is replaced.
            TextField tx = balanceFields.get(i - 5);
            if (isForEdit) {
                List<Employeetypeleavetype> lst = leaveAllocationDao.findByEmployeeTypeAndLeaveType(employeetype.getId(), lt.getId());
                if (!lst.isEmpty()) {
                    annualbal = lst.get(0).getAnnualbalance();
                }
            }

            // Stays 0 when adding, or when the edited type has no stored allocation for this leave
            // type.
            tx.setText("" + annualbal);
            grid.add(tx, 1, i);
            i++;
        }
        dialog.getDialogPane().setContent(grid);

        // Request focus on the name field by default.
        Platform.runLater(() -> name.requestFocus());

        // Enable/Disable the OT factor field depending on whether OT is applicable.
        otapplicable.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (otapplicable.isSelected()) {
                txtotfactor.setDisable(false);
            } else {
                txtotfactor.setDisable(true);

            }
        });

        txtotfactor.setMaxWidth(40);

        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
        // In add mode the name starts empty, so Save starts disabled. In edit mode it is enabled
        // unless the stored name is empty.
        saveButton.setDisable(employeetypename.isEmpty());
        AppUtils.limitTextLength(name, 40);
        AppUtils.limitTextLength(shortname, 5);
        // Do some validation (using the Java 8 lambda syntax).
        name.textProperty().addListener((observable, oldValue, newValue) -> {
            boolean disabled = false;
            // Save stays disabled while the trimmed name is empty or the short name is empty. The
            // other field is checked untrimmed, so a short name of only spaces still counts as
            // filled.
            if (newValue.trim().isEmpty() || shortname.getText().isEmpty()) {
                disabled = true;
            }
            saveButton.setDisable(disabled);
        });
        // Mirror of the name listener: Save needs a non-blank short name and a non-empty name.
        shortname.textProperty().addListener((observable, oldValue, newValue) -> {
            boolean disabled = false;
            if (newValue.trim().isEmpty() || name.getText().isEmpty()) {
                disabled = true;
            }
            saveButton.setDisable(disabled);
        });

        // Convert the result to an employee type when the save button is clicked.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                Double dotfactor = 0.0;
                try {
                    // Text that is not a number, such as "1.5x", leaves the factor at 0.0 instead
                    // of blocking the save.
                    dotfactor = Double.parseDouble(txtotfactor.getText());
                } catch (Exception e) {

                }
                return new Employeetype(name.getText(), shortname.getText(), otapplicable.isSelected(), dotfactor);

            }
            return null;
        });

        Optional<Employeetype> result = dialog.showAndWait();

        if (result.isPresent()) {
            Employeetype emptypeadded = result.get();
            System.out.println("Your name: " + emptypeadded);
            // The converter builds a type only for Save, and Save is disabled while the name is
            // blank. This check is the last guard before anything is written.
            if (emptypeadded == null || emptypeadded.getName().trim().length() <= 0) {
                statuslabel.setTextFill(Color.RED);
                statuslabel.setText("Employeetype name can not be blank!");
            } else {
                StringBuffer sbf = new StringBuffer();
                if (isForEdit) {
                    // Copying the id makes the save update the existing row instead of inserting a
                    // new one.
                    emptypeadded.setId(employeetype.getId());
                }
                // Check OT Factor range 
                if (emptypeadded.getOtfactor() > 99) {
                    AppUtils.showError("OT Factor can not be greater than 99");
                    return;
                }

                employeeTypeService.beginTransaction();
                // Shares the entity manager so the allocation rows join the same transaction as
                // the employee type, and the commit or rollback below covers both.
                leaveAllocationDao.setEntityManager(employeeTypeService.getEntityManager());
                Employeetype emptype = emptypeadded;
                if (employeeTypeService.saveEmployeeType(emptype, sbf)) {
                    statuslabel.setTextFill(Color.GREEN);
                    // Update employee type to leave type association table
                    if (!isForEdit) {
                        // A new type is re-read by name so the allocation rows get its generated
                        // id.
                        emptype = employeeTypeService.findByName(emptype.getName());
                        System.out.println("Employee created with id *** " + emptype.getId());
                    }
                    // Resets the grid row counter to walk balanceFields in the same leave-type
                    // order used to fill them.
                    i = 0;
                    for (Leavetype lt : leaveTypes) {

                        int annualbal = 0;
                        try {
                            // Empty fields give 0. The fields accept only digits, up to three of
                            // them, so the largest balance is 999.
                            annualbal = Integer.parseInt(balanceFields.get(i).getText());
                        } catch (Exception e) {
                        }
                        List<Employeetypeleavetype> lst = leaveAllocationDao.findByEmployeeTypeAndLeaveType(emptype.getId(), lt.getId());
                        // Updates the first stored allocation for the pair if one exists, and
                        // otherwise inserts a new row.
                        if (!lst.isEmpty()) {
                            Employeetypeleavetype elt = lst.get(0);
                            elt.setAnnualbalance(annualbal);
                            leaveAllocationDao.edit(elt);
                        } else {
                            Employeetypeleavetype elt = new Employeetypeleavetype();
                            elt.setEmployeetypeid(emptype.getId());
                            elt.setLeavetypeid(lt.getId());
                            elt.setAnnualbalance(annualbal);
                            leaveAllocationDao.save(elt);
                        }
                        i++;
                    }
                    employeeTypeService.commitTransaction();
                } else {
                    statuslabel.setTextFill(Color.RED);
                    employeeTypeService.rollbackTransaction();
                }

                // Shows the message the service wrote into sbf, on success or failure.
                statuslabel.setText(sbf.toString());
                employeeTypes.clear();
                // The table is cleared and given a freshly loaded list, so the summary text is
                // rebuilt from the saved allocations.
                employeetypeTable.getItems().clear();
                employeeTypes = employeeTypeService.findAll();
                ObservableList<Employeetype> data = FXCollections.observableArrayList(employeeTypes);
                refreshLeaveAllocation(data);
                employeetypeTable.setItems(data);
            }
        }
    }

    @FXML
    private void handleAddAction(ActionEvent event) {
        // A blank Employeetype is passed only to satisfy the signature; in add mode the dialog
        // does not read it.
        showEmployeeTypeDialog(false, new Employeetype());
    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        Employeetype employeetype = employeetypeTable.getSelectionModel().getSelectedItem();
        // Does nothing when no row is selected.
        if (employeetype != null) {
            showEmployeeTypeDialog(true, employeetype);
        }
    }

    @FXML
    private void handleDeleteAction(ActionEvent event) {
        System.out.println("Delete button clicked!");

        Employeetype employeetype = employeetypeTable.getSelectionModel().getSelectedItem();
        EmployeeFacade ef = new EmployeeFacade();
        if (employeetype != null) {
            // A type still assigned to any employee cannot be deleted, and no confirmation is
            // asked.
            if (ef.hasEmployeeType(employeetype.getId())) {
                AppUtils.showError(LanguageLabels.getLabel("EMPTYPE_DELETE_ERROR"));
                return;
            }
            if (AppUtils.confirmDelete()) {
                System.out.println("OK Chosen!");

                try {
                    employeeTypeService.beginTransaction();
                    employeeTypeService.remove(employeetype);
                    employeeTypeService.commitTransaction();
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(LanguageLabels.getLabel("EMPTYPE_DELETE_SUCCESS"));
                    // Reloads all types and rebuilds the allocation summaries after the removal
                    // commits.
                    employeeTypes = employeeTypeService.findAll();
                    ObservableList<Employeetype> data = FXCollections.observableArrayList(employeeTypes);
                    refreshLeaveAllocation(data);
                    employeetypeTable.setItems(data);
                } catch (Exception ex) {
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText(LanguageLabels.getLabel("EMPTYPE_DELETE_FAILURE"));
                } finally {
                    // Runs after success and after failure alike, so each delete ends by closing
                    // the service's entity manager.
                    employeeTypeService.closeEntityManager();
                }

            } else {
                System.out.println("Cancel Chosen!");
            }
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Creates the services and loads all employee types and leave types once. The dialog
        // relies on leaveTypes and balanceFields staying in step afterwards.
        employeeTypeService = new EmployeeTypeFacade();
        leaveTypeService = new LeaveTypeFacade();
        leaveAllocationDao = new EmployeeTypeLeaveTypeFacade();
        employeeTypes = employeeTypeService.findAll();
        leaveTypes = leaveTypeService.findAll();
        balanceFields = new ArrayList<>();
        // Builds one balance field per leave type at load time. Leave types added later are not
        // shown until this controller is initialized again.
        for (int i = 0; i < leaveTypes.size(); i++) {
            TextField txtField = new TextField();
            txtField.setMaxWidth(60);
            AppUtils.limitTextLength(txtField, 3);
            AppUtils.restrictToDigits(txtField);
            balanceFields.add(txtField);
        }
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        double width = primaryScreenBounds.getMaxX();
        // Centres the controls using fixed widths. On a 1920-pixel screen the table starts at 460,
        // the title at 760 and the button pane at 710.
        double left = (width - 250 - 750) / 2;
        double labelleft = (width - 200 - 200) / 2;
        double addmodpaneleft = (width - 200 - 300) / 2;
        AnchorPane.setLeftAnchor(employeetypeTable, left);
        AnchorPane.setLeftAnchor(mainLabel, labelleft);
        AnchorPane.setLeftAnchor(addmodpane, addmodpaneleft);

        System.out.println("Setting data !!! !");
        ObservableList<Employeetype> data = FXCollections.observableArrayList(employeeTypes);
        refreshLeaveAllocation(data);
        employeetypeTable.setItems(data);
        employeetypename.setCellValueFactory(new PropertyValueFactory<>("name"));
        shortname.setCellValueFactory(new PropertyValueFactory<>("shortname"));
        empotapplicable.setCellValueFactory(new PropertyValueFactory<>("otapplicablestr"));
        empotfactor.setCellValueFactory(new PropertyValueFactory<>("otfactor"));
        empleaveallocation.setCellValueFactory(new PropertyValueFactory<>("leaveallocationstr"));
        // Column headers are set here, before decorateHeader copies their text into the wrapping
        // labels.
        employeetypename.setText(LanguageLabels.getLabel("EMPLOYEETYPE_NAME"));
        shortname.setText(LanguageLabels.getLabel("SHORTNAME"));
        empotapplicable.setText(LanguageLabels.getLabel("OT_APPLICABLE"));
        empotfactor.setText(LanguageLabels.getLabel("OT_FACTOR"));
        sr.setText(LanguageLabels.getLabel("SR"));
        empleaveallocation.setText(LanguageLabels.getLabel("LEAVE_ALLOCATION"));
        add.setText(LanguageLabels.getLabel("ADD"));
        edit.setText(LanguageLabels.getLabel("EDIT"));
        del.setText(LanguageLabels.getLabel("DELETE"));
        mainLabel.setText(LanguageLabels.getLabel("EMPLOYEE_TYPES"));
        decorateHeader(sr);
        decorateHeader(employeetypename);
        decorateHeader(shortname);
        decorateHeader(empotapplicable);
        decorateHeader(empotfactor);
        decorateHeader(empleaveallocation);

        // Row number is the item's position in the table's items plus one, so the first item shows
        // 1. Sorting is turned off for this column.
        sr.setCellValueFactory((cellData) -> {
            ReadOnlyObjectWrapper<Object> r = new ReadOnlyObjectWrapper<>(employeetypeTable.getItems().indexOf(cellData.getValue()) + 1);
            return r.asString();
        });

        sr.setSortable(false);

        employeetypeTable.setRowFactory(tvi -> {
            TableRow<Employeetype> row = new TableRow<>();
            row.setOnMouseClicked(mouseEvent -> {
                // Only a double click on a row that holds an item opens it in edit mode. Empty
                // filler rows are ignored.
                if (mouseEvent.getClickCount() == 2 && (!row.isEmpty())) {
                    Employeetype rowData = row.getItem();
                    // Double click on a row opens the record for editing
                    showEmployeeTypeDialog(true, rowData);
                }
            });
            return row;
        });

        System.out.println("initialized the data");

    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

}
