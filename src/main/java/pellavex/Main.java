/*
 * Starts the JavaFX application. It loads the stored server info or, if that throws, asks for an
 * activation string. It then connects to the database, loads the labels for the language in the
 * system parameters, and shows the login screen. open holds the connection steps and, on a first
 * run against a database without parameters row 1, creates that row together with an admin user. A
 * dismissed key dialog or a failed connection exits the process before any window is shown.
 */
package pellavex;

import com.sats.JDate;

import java.util.Calendar;
import java.util.Optional;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.geometry.NodeOrientation;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import app.attendance.DatabaseConnection;
import app.attendance.LanguageLabels;
import app.attendance.ServerInfoStore;
import app.attendance.SystemParamsFacade;
import model.Constants;
import model.Systemparams;
import model.Users;

public class Main extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        // Stays null when the server info loads. open reads that as a later run: it writes no
        // server info and seeds nothing.
        String activation = null;
        try {
            ServerInfoStore.loadServerInfo();
        } catch (Exception ex) { // first run: no ServerInfo.ini yet
            // Exits when the dialog gives no value. The null test also covers a helper that
            // returns no Optional at all.
            Optional<String> key = AppUtils.askLicenseKey();
            if (key == null || !key.isPresent()) {
                System.exit(0);
            }
            activation = key.get();
        }
        // open appends its failure reason here, and the error alert shows it.
        StringBuffer error = new StringBuffer();
        if (!open(activation, error)) {
            new Alert(Alert.AlertType.ERROR, error.toString()).showAndWait();
            System.exit(0);
        }
        // Row 1's language decides which label file loads and whether the layout turns
        // right-to-left.
        Systemparams sysparams = new SystemParamsFacade().find(1);
        if (sysparams.getLanguage() == Constants.ARABIC) {
            LanguageLabels.loadLabels("Arabic.properties");
            AppUtils.setArabic(true);
            AppUtils.setOrientation(NodeOrientation.RIGHT_TO_LEFT);
        } else {
            LanguageLabels.loadLabels("English.properties");
        }
        Parent login = FXMLLoader.load(getClass().getResource("Login.fxml"));
        Scene scene = new Scene(login);
        // The orientation comes from AppUtils and is set to right-to-left only on the Arabic
        // branch above.
        scene.setNodeOrientation(AppUtils.getOrientation());
        stage.setTitle("Acme Workforce system Version 1.4");
        stage.getIcons().add(new Image(getClass().getResourceAsStream("icons/onlylogo.png")));
        stage.setScene(scene);
        // Closing the window ends the whole JVM, including any database server thread started in
        // open.
        stage.setOnCloseRequest(we -> System.exit(0));
        stage.show();
    }

    // activation is "key;language;serverip;adminpassword" on the first run, null after it
    public static boolean open(String activation, StringBuffer error) throws Exception {
        // With limit -1, split keeps trailing empty fields. So "k;1;localhost;" yields four tokens
        // with an empty password instead of three tokens.
        String[] tokens = activation == null ? null : activation.split(";", -1);
        if (tokens != null) {
            // Only a first run writes out the server address, the third field; later runs read it
            // back through loadServerInfo.
            ServerInfoStore.saveServerInfo(tokens[2]);
        }
        // The comparison ignores case. For a local server, a database server thread is started and
        // kept in DatabaseConnection before the connection is made.
        if (ServerInfoStore.getServerIP().equalsIgnoreCase("localhost")) {
            DatabaseConnection.serverInfo = new DatabaseServerThread();
            DatabaseConnection.serverInfo.start();
        }
        // On failure the reason is already in error, and nothing is seeded.
        if (!DatabaseConnection.connect(error)) {
            return false;
        }
        SystemParamsFacade sysparamsFacade = new SystemParamsFacade();
        // Seeding needs both a first run and a missing row 1. Activating against a database that
        // already has parameters leaves them and its users untouched.
        if (tokens != null && sysparamsFacade.find(1) == null) { // a new database
            Systemparams sysparams = new Systemparams();
            sysparams.setMinhoursofwork(Double.parseDouble(tokens[1])); // language
            sysparams.setAuthcode(tokens[0]);
            sysparams.setMinhour2spenaltyvalue(0.0); // not initialized: the setup wizard opens
            // The last end-of-day date starts at yesterday, so the first end-of-day run begins
            // with today.
            sysparams.setLasteoddate(new JDate().getDateComponent().rolldown(Calendar.DATE));
            sysparams.setMinhoursofwork2(0.0);
            sysparams.setMaxworkhours((short) 16);
            sysparams.setNightshiftcutoff("05:00");
            sysparams.setOtapplicable(false);
            sysparams.setUseridmatchedwith((short) Constants.EMP_CODE);
            sysparams.setMaxhalfdayhours((short) 4);
            sysparams.setMinhalfdayhours((short) 2);
            sysparams.setMaxshifthours((short) 12);
            sysparams.setMinshifthours((short) 4);
            sysparams.setEntrycontinuationhours((short) 0);
            sysparams.setShowOTAs((short) Constants.OT_AS_HOURS);
            sysparams.setOtapplafterlate(false);
            sysparams.setOtcalculatedon(Constants.WORK_SPAN);
            sysparams.setOtroundedto((short) 1);
            sysparams.setFirstdayofweek((short) 1);
            sysparams.setNumlcegallowed((short) 0);
            sysparams.setPenaltyon(Constants.PENALTY_ON_LCEG);
            sysparams.setLcegpenaltyvalue(0.0);
            sysparams.setMinhourspenaltyvalue(0.0);
            sysparams.setAbsentpenatlyvalue(0.0);
            sysparams.setSummaryexportfiletype("CSV");
            sysparams.setDetailexportfiletype("CSV");
            sysparams.setSwipeexportfiletype("CSV");
            sysparams.setDateformat("dd/MM/yyyy");
            sysparams.setDelimiterfortxtfile(",");
            sysparams.setEntryflagformat("IN");
            sysparams.setExitflagformat("OUT");
            sysparams.setSummarysourcefields("EMPLOYEE CODE|EMPLOYEE NAME|DEPARTMENT|LOCATION|PRESENT DAYS|ABSENT DAYS|WEEKLY OFFS|HOLIDAYS|PAID LEAVE|UNPAID LEAVE|HOURS WORKED|OVERTIME HOURS|LATE COMINGS|EARLY GOINGS|MANUAL UPDATES|PENALTY DAYS|PAYABLE DAYS");
            sysparams.setDetailsourcefields("EMPLOYEE CODE|EMPLOYEE NAME|DEPARTMENT|LOCATION|ATTENDANCE DATE|ATTENDANCE STATUS|SHIFT|ENTRY TIME|EXIT TIME|LATE|EARLY|HOURS WORKED|OVERTIME HOURS|PENALTY");
            sysparams.setSwipesourcefields("EMPLOYEE CODE|EMPLOYEE NAME|DEVICE USERID|DEVICE NAME|SWIPE DATETIME|SWIPE DATE|SWIPE TIME|ENTRY EXIT FLAG");
            Users admin = new Users();
            admin.setUsername("admin");
            // Only the sha1Hex digest of the fourth field is stored, which is the form the login
            // checks receive passwords in.
            admin.setPassword(AppUtils.sha1Hex(tokens[3]));
            admin.setPrivileges("111111111");
            // The parameters and the admin user are written on one entity manager in one
            // transaction, so they are committed together.
            sysparamsFacade.beginTransaction();
            sysparamsFacade.create(sysparams);
            sysparamsFacade.getEntityManager().persist(admin);
            sysparamsFacade.commitTransaction();
        }
        return true;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
