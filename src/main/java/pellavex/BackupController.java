/*
 * Drives a JavaFX screen with two actions: copying the database into a folder the user picks, and
 * restoring it from a picked folder whose path ends in SX7DB. Each action disables its button,
 * shows a processing image and runs the database work in a Task on a new background thread. The
 * task reports back only through its message property. Listeners on that property run on the
 * JavaFX thread, recolor the status label and re-enable the controls. A successful restore sets
 * Constants.REINITIALIZED, shows a notice and exits the process.
 */
package pellavex;

import java.io.File;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;

import model.Constants;

import app.attendance.DatabaseConnection;
import app.attendance.EmployeeFacade;
import app.attendance.LanguageLabels;

public class BackupController implements Initializable {

    @FXML
    private Button backup;
    @FXML
    private Button restore;
    @FXML
    private Label statuslabel;
    @FXML
    private Label statuslabelRestore;
    @FXML
    private ImageView imgProcessing;
    @FXML
    private ImageView imgProcessingRestore;
    @FXML
    private Label lbltitlelabel;
    @FXML
    private Label lblbackuplabel;
    @FXML
    private Label lblrestorelabel;
    @FXML
    private ImageView imgdownload;
    @FXML
    private ImageView imgupload;

    /**
     * Holds the most recent backup task; each backup that gets a folder replaces it with a new
     * one.
     */
    Task backupTask;

    public void chooseDirectory() {
        DirectoryChooser chooser = new DirectoryChooser();
        chooser.setTitle("JavaFX Projects");
        File defaultDirectory = new File("c:/dev/javafx");
        chooser.setInitialDirectory(defaultDirectory);
    }

    @FXML
    private void handleBackupAction(ActionEvent event) {

        DirectoryChooser chooser = new DirectoryChooser();
        // Starts the chooser in the working directory; a null result means the dialog was
        // cancelled, and then nothing changes.
        File defaultDirectory = new File(System.getProperty("user.dir"));
        chooser.setInitialDirectory(defaultDirectory);
        File selectedDirectory = chooser.showDialog(null);

        if (selectedDirectory != null) {
            // The button stays disabled until the task's message listener runs, which keeps a
            // second backup from starting while one is in progress.
            backup.setDisable(true);
            imgProcessing.setVisible(true);
            backupTask = createBackupTask(selectedDirectory);

            // Task.updateMessage delivers changes on the JavaFX thread, so this listener may touch
            // controls directly; it receives the string that backupDatabase returned.
            backupTask.messageProperty().addListener(
                    new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
                        {
                            System.out.println(newValue);
                            // Turns forward slashes into backslashes for display, so
                            // C:/data/backup is shown as C:\data\backup; the four backslashes in
                            // source become one literal backslash in the regex replacement.
                            statuslabel.setText(newValue.replaceAll("/",  "\\\\"));

                            // A message containing Error at any position is shown red; every other
                            // message counts as success and is shown green.
                            if(newValue.indexOf("Error") >= 0) {
                                statuslabel.setTextFill(Color.RED);
                            } else {
                                statuslabel.setTextFill(Color.GREEN);
                            }
                            imgProcessing.setVisible(false);
                            backup.setDisable(false);
                        }
                    }
            );
            // Runs the task on its own thread so the JavaFX thread stays responsive during the
            // copy.
            new Thread(backupTask).start();
        }

    }

    @FXML
    private void handleRestoreAction(ActionEvent event) {
        // Asks for confirmation first; only YES continues, and NO leaves the screen unchanged.
        Alert alert = new Alert(Alert.AlertType.WARNING, "",ButtonType.YES, ButtonType.NO);
        alert.setHeaderText(LanguageLabels.getLabel("RESTORE_WARNING"));

        Optional<ButtonType> result = alert.showAndWait();

        if (result.get() == ButtonType.YES){
            DirectoryChooser chooser = new DirectoryChooser();
            // Defaults to a backups folder under the working directory, created here if absent so
            // the chooser has an existing starting folder.
            File defaultDirectory = new File(System.getProperty("user.dir")+"/backups");
            defaultDirectory.mkdirs();
            chooser.setInitialDirectory(defaultDirectory);
            File selectedDirectory = chooser.showDialog(null);
            if (selectedDirectory == null) {
                return;
            }
            System.out.println("Chosen for restore " + selectedDirectory.getAbsolutePath());
            // Only folders whose absolute path ends with SX7DB are accepted: D:\backups\nightSX7DB
            // passes, while D:\backups\night goes to the error branch below.
            if (selectedDirectory.getAbsolutePath().endsWith("SX7DB")) {
                restore.setDisable(true);
                imgProcessingRestore.setVisible(true);
                Task t1 = new Task() {

                    @Override
                    protected Object call() throws Exception {
                        StringBuffer errmsg = new StringBuffer();
                        // restoreDatabase fills errmsg on failure, and the text goes to the label
                        // through Platform.runLater because call() runs off the JavaFX thread.
                        if(DatabaseConnection.restoreDatabase(selectedDirectory.getAbsolutePath(), errmsg)) {
                            System.out.println("Task over!");
                            this.updateMessage("done");
                        } else {
                            Platform.runLater(() -> {
                                statuslabelRestore.setText(errmsg.toString());
                                statuslabelRestore.setTextFill(Color.RED);
                            });
                            this.updateMessage("Error");
                        }
                        // The return value is not read here; the outcome is carried only by the
                        // message "done" or "Error".
                        return true;
                    }
                };
                (new Thread(t1)).start();
                t1.messageProperty().addListener(
                    new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable,
                                                     String oldValue,
                                                     String newValue) {

                            // On failure the controls are re-enabled so another folder can be
                            // picked; the red error text was already set from inside the task.
                            if ("Error".equals(newValue)) {
                                restore.setDisable(false);
                                imgProcessingRestore.setVisible(false);
                                return;
                            }
                            // Any message other than Error counts as success and flags the
                            // constants for reinitialization before the process ends.
                            Constants.REINITIALIZED = true;
                            statuslabelRestore.setText(LanguageLabels.getLabel("RESTORE_SUCCESSFUL"));
                            statuslabelRestore.setTextFill(Color.GREEN);
                            AppUtils.showInfo(
                                    LanguageLabels.getLabel("RESTORE_SUCCESSFUL")+" Please re-start the application.",
                                    LanguageLabels.getLabel("RESTORE_SUCCESSFUL"));
                            // Ends the JVM once the info dialog returns, so the application has to
                            // be started again after a restore.
                            System.exit(0);
                            restore.setDisable(false);
                            imgProcessingRestore.setVisible(false);
                        }
                    }
                );

            } else {
                statuslabelRestore.setText(LanguageLabels.getLabel("RESTORE_PATH_ERROR"));
                statuslabelRestore.setTextFill(Color.RED);
            }
        }

    }

    /**
     * Wraps EmployeeFacade.backupDatabase in a Task whose message becomes the returned string; the
     * caller attaches the listener and starts the thread.
     */
    public Task createBackupTask(File backuppath) {
        return new Task() {

            @Override
            protected Object call() throws Exception {
                System.out.println("Here in taking backup");
                String ret = new EmployeeFacade().backupDatabase(backuppath);
                this.updateMessage(ret);
                return true;
            }
        };
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Fills the button and heading captions from LanguageLabels so the screen follows the
        // chosen language.
        restore.setText(LanguageLabels.getLabel("RESTORE_BTN_TEXT"));
        backup.setText(LanguageLabels.getLabel("BACKUP_BTN_TEXT"));
        lblbackuplabel.setText(LanguageLabels.getLabel("BACKUP_LABEL"));
        lblrestorelabel.setText(LanguageLabels.getLabel("RESTORE_LABEL"));
        lbltitlelabel.setText(LanguageLabels.getLabel("BACKUP_SCREEN_TITLE"));
        // When the layout is not Arabic, AppUtils.shiftLeft is called with 50 and the two images
        // and two buttons.
        if(!AppUtils.arabicLayout) {
            AppUtils.shiftLeft(50, imgupload,imgdownload, restore,backup);
        }
    }    
    
}
