/*
 * Runs the login management screen: a table of every Users row with its privileges named in the
 * current language, plus add, edit and delete actions. initialize builds the BaseFacade and loads
 * the table, then wires the cell factories, labels and a double-click handler that opens the same
 * edit dialog as the Edit button. Add and edit both go through showUserDialog, which writes the
 * form back into a Users object and hands it to saveUser; saveUser and delete each run one
 * transaction and close the facade's entity manager in finally. After each save or delete the
 * table is reloaded from the database.
 */
package pellavex;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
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
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import app.attendance.BaseFacade;
import app.attendance.LanguageLabels;
import model.Users;

public class UsersController implements Initializable {
    @FXML
    private TableView<Users> usersTable;
    @FXML
    private TableColumn<Users, String> username;
    @FXML
    private TableColumn<Users, String> privileges;
    @FXML
    private TableColumn<Users, String> sr;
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

    // the nine privileges, in the order of the characters of Constants.PRIVS
    private static final String[] PRIVILEGE_KEYS = {"DEVICES", "SETUP", "EMPLOYEES", "SHIFTSETUP", "LEAVES", "UPDATE", "REPORTS", "BACKUP", "EXPORT"};

    /**
     * Created in initialize and used by loadUsers, saveUser and the delete handler.
     */
    private BaseFacade<Users> usersDao;
    private List<Users> users;

    /**
     * Turns a privilege string into the comma-separated labels of its set flags: character i set
     * to '1' adds the label of PRIVILEGE_KEYS[i]. For "101000000" it gives the labels of DEVICES
     * and EMPLOYEES joined by ", ". A null or short string leaves the missing flags off, and
     * characters past the ninth are ignored.
     */
    private String privilegeNames(String privs) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < PRIVILEGE_KEYS.length; i++) {
            if (privs != null && privs.length() > i && privs.charAt(i) == '1') {
                names.append(names.length() > 0 ? ", " : "").append(LanguageLabels.getLabel(PRIVILEGE_KEYS[i]));
            }
        }
        return names.toString();
    }

    /**
     * Inserts or updates user inside one transaction, appends the result label to msgout and
     * returns whether it committed. A duplicate name rolls back and returns false with
     * DUP_USER_ERROR; an exception is only printed and returns false. The finally block closes the
     * entity manager on every path, including the early duplicate return.
     */
    private boolean saveUser(Users user, StringBuffer msgout) {
        try {
            usersDao.beginTransaction();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", user.getUsername());
            if (usersDao.isDuplicate(user, "Users.findByUsername", params)) {
                msgout.append(LanguageLabels.getLabel("DUP_USER_ERROR"));
                usersDao.rollbackTransaction();
                return false;
            }
            // hashCode is the id or 0, so a row from the table with id 12 takes the edit path,
            // while a fresh Users() from the Add button is created.
            if (user.hashCode() != 0) {
                usersDao.edit(user);
                msgout.append(LanguageLabels.getLabel("USER_EDIT_SUCCESS"));
            } else {
                usersDao.create(user);
                msgout.append(LanguageLabels.getLabel("USER_CREATE_SUCCESS"));
            }
            usersDao.commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving user " + ex.toString());
            return false;
        } finally {
            usersDao.closeEntityManager();
        }
    }

    private void loadUsers() {
        users = usersDao.findAll();
        ObservableList<Users> data = FXCollections.observableArrayList(users);
        usersTable.setItems(data);
        usersTable.refresh(); // an edited user is equal by id to its old row
    }

    /**
     * Asks for a name, a password and nine privilege boxes, then writes them into user in place
     * and saves it. On edit, user is the table's own row object, so it changes before the save;
     * the loadUsers call afterwards replaces the rows with what is stored.
     */
    private void showUserDialog(boolean isForEdit, Users user) {
        String name = isForEdit ? user.getUsername() : "";
        // A new login, or one with no privileges stored, starts with all nine flags off.
        String privs = isForEdit && user.getPrivileges() != null ? user.getPrivileges() : "000000000";

        Dialog<String> dialog = new Dialog<>();
        dialog.setTitle("");
        dialog.setHeaderText(LanguageLabels.getLabel("USER_DETAILS_MSG"));
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField txtname = new TextField(name);
        txtname.setPromptText(LanguageLabels.getLabel("USER_NAME"));
        txtname.setDisable(isForEdit); // a login keeps its name (admin stays admin)
        AppUtils.limitTextLength(txtname, 20);
        PasswordField txtpassword = new PasswordField();
        txtpassword.setPromptText(LanguageLabels.getLabel("PASSWORD"));

        grid.add(new Label(LanguageLabels.getLabel("USER_NAME")), 0, 0);
        grid.add(txtname, 1, 0);
        grid.add(new Label(LanguageLabels.getLabel("PASSWORD")), 0, 1);
        grid.add(txtpassword, 1, 1);
        grid.add(new Label(LanguageLabels.getLabel("PRIVILEGE")), 0, 2);
        List<CheckBox> privBoxes = new ArrayList<>();
        for (int i = 0; i < PRIVILEGE_KEYS.length; i++) {
            CheckBox box = new CheckBox(LanguageLabels.getLabel(PRIVILEGE_KEYS[i]));
            box.setSelected(privs.length() > i && privs.charAt(i) == '1');
            privBoxes.add(box);
            // Boxes fill rows 2 to 10 of column 1, one per key, beside the single PRIVILEGE label
            // in row 2.
            grid.add(box, 1, 2 + i);
        }
        dialog.getDialogPane().setContent(grid);

        // Deferred because the dialog is not shown until showAndWait below; on edit the name field
        // is disabled, so focus goes to the password.
        Platform.runLater(() -> (isForEdit ? txtpassword : txtname).requestFocus());

        // A new user needs a name and a password; an edited user keeps its password when the field is left blank.
        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
        // Save starts enabled on edit, where a blank password is allowed, and disabled on add
        // until both fields are filled.
        saveButton.setDisable(!isForEdit);
        txtname.textProperty().addListener((observable, oldValue, newValue) -> {
            saveButton.setDisable(newValue.trim().isEmpty() || (!isForEdit && txtpassword.getText().isEmpty()));
        });
        txtpassword.textProperty().addListener((observable, oldValue, newValue) -> {
            saveButton.setDisable(txtname.getText().trim().isEmpty() || (!isForEdit && newValue.isEmpty()));
        });

        // Only Save yields the name; Cancel or closing the dialog gives null, an empty result, and
        // nothing is saved.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                return txtname.getText();
            }
            return null;
        });

        Optional<String> result = dialog.showAndWait();

        result.ifPresent((String nm) -> {
            if (nm.trim().length() > 0) {
                user.setUsername(nm.trim());
                // An empty password field leaves the stored hash as it is; for a new login Save
                // stays disabled until one is typed.
                if (!txtpassword.getText().isEmpty()) {
                    user.setPassword(AppUtils.sha1Hex(txtpassword.getText()));
                }
                // Rebuilt from the boxes in PRIVILEGE_KEYS order, always nine characters: ticking
                // DEVICES and REPORTS gives "100000100".
                StringBuilder newprivs = new StringBuilder();
                for (CheckBox box : privBoxes) {
                    newprivs.append(box.isSelected() ? '1' : '0');
                }
                user.setPrivileges(newprivs.toString());
                StringBuffer sbf = new StringBuffer();
                if (saveUser(user, sbf)) {
                    statuslabel.setTextFill(Color.GREEN);
                } else {
                    statuslabel.setTextFill(Color.RED);
                }
                statuslabel.setText(sbf.toString());
                // Reloaded whether or not the save succeeded, so the table shows the stored rows.
                loadUsers();
            } else {
                statuslabel.setTextFill(Color.RED);
                statuslabel.setText(LanguageLabels.getLabel("USER_NAME_BLANK_ERROR"));
            }
        });
    }

    @FXML
    private void handleAddAction(ActionEvent event) {
        // A new Users has a null id, so saveUser will create it.
        showUserDialog(false, new Users());
    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        Users user = usersTable.getSelectionModel().getSelectedItem();
        if (user != null) {
            showUserDialog(true, user);
        }
    }

    @FXML
    private void handleDeleteAction(ActionEvent event) {
        Users user = usersTable.getSelectionModel().getSelectedItem();
        if (user != null) {
            // The login named admin, in any letter case, cannot be deleted.
            if (user.getUsername().equalsIgnoreCase("admin")) {
                AppUtils.showError(LanguageLabels.getLabel("ADMIN_DELETE_ERROR"));
                return;
            }
            if (AppUtils.confirmDelete()) {
                try {
                    usersDao.beginTransaction();
                    usersDao.remove(user);
                    usersDao.commitTransaction();
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(LanguageLabels.getLabel("USER_DELETE_SUCCESS"));
                    loadUsers();
                } catch (Exception ex) {
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText(LanguageLabels.getLabel("USER_DELETE_FAILURE"));
                } finally {
                    usersDao.closeEntityManager();
                }
            }
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        usersDao = new BaseFacade<>(Users.class);
        loadUsers();
        username.setCellValueFactory(cell -> new ReadOnlyStringWrapper(cell.getValue().getUsername()));
        privileges.setCellValueFactory(cell -> new ReadOnlyStringWrapper(privilegeNames(cell.getValue().getPrivileges())));
        // The row number is the item's position plus 1, found by indexOf, which matches on the id
        // through Users.equals.
        sr.setCellValueFactory(column
                -> new ReadOnlyObjectWrapper<Number>(usersTable.getItems().indexOf(column.getValue()) + 1).asString());
        /* Labels by language */
        username.setText(LanguageLabels.getLabel("USER_NAME"));
        privileges.setText(LanguageLabels.getLabel("PRIVILEGE"));
        sr.setText(LanguageLabels.getLabel("SR"));
        add.setText(LanguageLabels.getLabel("ADD"));
        edit.setText(LanguageLabels.getLabel("EDIT"));
        del.setText(LanguageLabels.getLabel("DELETE"));
        titlelabel.setText(LanguageLabels.getLabel("USERS"));
        lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));
        usersTable.setRowFactory(tvi -> {
            TableRow<Users> row = new TableRow<>();
            row.setOnMouseClicked(mouseEvent -> {
                // A double-click on a filled row opens the edit dialog for that row, like the Edit
                // button; clicks on empty rows are ignored.
                if (mouseEvent.getClickCount() == 2 && (!row.isEmpty())) {
                    showUserDialog(true, row.getItem());
                }
            });
            return row;
        });
    }
}
