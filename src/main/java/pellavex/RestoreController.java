/*
 * Wipes the application's data after a confirmation and an admin password check, running the wipe
 * through EmployeeFacade on a background Task and reporting the outcome back on the JavaFX thread.
 * The action is enabled only when the server IP from ServerInfoStore is localhost. A separate
 * factory method builds a Task that backs the database up to a given file and reports its result
 * as the task message.
 */
package pellavex;

import java.io.File;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

import app.attendance.AdminPasswordChecker;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;
import app.attendance.ServerInfoStore;
import model.Constants;

public class RestoreController implements Initializable {

    @FXML
    private Button restore;
    @FXML
    private Label statuslabel;
    @FXML
    private Label lbltitle;
    @FXML
    private Label lblreinit;
    @FXML
    private ImageView imgProcessing;
    Task backupTask;

    @FXML
    private void handleRestoreAction(ActionEvent event) {
        // Three gates in order: the warning confirmation, an answer to the password prompt, then
        // the SHA-1 hex of that answer checked by AdminPasswordChecker; cancelling the prompt does
        // nothing.
        if (AppUtils.confirmMessage(LanguageLabels.getLabel("REINIT_WARNING"))) {
            Optional<String> res = AppUtils.askAdminPassword();
            if (res.isPresent()) {

                boolean response = new AdminPasswordChecker().checkAdminPassword(AppUtils.sha1Hex(res.get()));
                if (response) {
                    imgProcessing.setVisible(true);
                    // Disabled while the wipe runs so it cannot be started twice.
                    restore.setDisable(true);
                    StringBuffer backuppath = new StringBuffer();
                    backuppath.append(System.getProperty("user.dir")).append("/db/init/SX7DB");

                    Task t1 = new Task() {
                        @Override
                        protected Object call() throws Exception {
                            StringBuffer messagetoshow = new StringBuffer();

                            System.out.println("Closing EMF");
                            new EmployeeFacade().truncateAllData();

                            // The message is the success signal; its text only needs to differ
                            // from the task's initial empty message.
                            updateMessage("done");

                            return true;
                        }
                    };
                    // An exception from truncateAllData lands here instead, showing it and
                    // restoring the button.
                    t1.setOnFailed(e -> {
                        AppUtils.showError(String.valueOf(t1.getException()));
                        restore.setDisable(false);
                        imgProcessing.setVisible(false);
                    });
                    new Thread(t1).start();
                    // Attaching after start is still in time: updateMessage delivers on the JavaFX
                    // thread, which is busy running this handler until it returns.
                    t1.messageProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                            Constants.REINITIALIZED = true;
                            AppUtils.showInfo(LanguageLabels.getLabel("REINIT_SUCCESS"), LanguageLabels.getLabel("REINIT_SUCCESS"));
                            restore.setDisable(false);
                            imgProcessing.setVisible(false);
                        }

                    });
                } else {
                    AppUtils.showError(LanguageLabels.getLabel("INVALID_ADMIN_PASSWORD"));

                }
            }

        }

    }

    /**
     * The caller starts the task and listens to its message, which carries the string
     * backupDatabase returns.
     */
    public Task createBackupTask(File backuppath) {
        return new Task() {

            @Override
            protected Object call() throws Exception {
                System.out.println("Here in taking backup");
                String ret = new EmployeeFacade().backupDatabase(backuppath);
                updateMessage(ret);
                return true;
            }

        };
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lbltitle.setText(LanguageLabels.getLabel("INIT_SOFTWARE_TO_BLANK"));
        lblreinit.setText(LanguageLabels.getLabel("REINIT_LABLE"));
        restore.setText(LanguageLabels.getLabel("REINIT_BUTTON"));

        // Any other server IP leaves the button disabled, so only a localhost setup can
        // reinitialize.
        if (!ServerInfoStore.getServerIP().equalsIgnoreCase("localhost")) {
            restore.setDisable(true);
        }
    }

}
