/*
 * Tests that exercise the login screen the way a user would. Each test loads a new login view,
 * shows it on a new stage, fills the fields by node type and fires the sign-in button. The stage,
 * root and status fields are set by signIn and then read by the waits and assertions. A wrong
 * password must show LOGIN_FAILED and the stored admin password must show INVALID_LICENSE. The
 * daily code must set all privileges, replace the scene root with the setup wizard and move the
 * last end-of-day date to today.
 */
package pellavex.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.Calendar;
import java.util.concurrent.Callable;

import com.sats.JDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.DailyCode;
import app.attendance.LanguageLabels;
import app.attendance.SystemParamsFacade;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import model.Constants;
import model.Systemparams;
import pellavex.AppUtils;
import testsupport.TestFx;

/** The login screen as the user sees it: its three answers, and the end-of-day job a successful login runs. */
class LoginTest {

    private Stage stage;
    private Parent loginRoot;
    private Label status;

    @BeforeAll
    static void firstRun() throws Exception {
        StartFixture.firstRun();
    }

    private void signIn(String user, String password) throws Exception {
        loginRoot = TestFx.load("Login.fxml").getRoot();
        TestFx.call(() -> {
            stage = new Stage();
            stage.setScene(new Scene(loginRoot));
            stage.show();
            // The grid is expected to be the root anchor pane's first child.
            GridPane grid = (GridPane) ((AnchorPane) loginRoot).getChildren().get(0);
            Button signIn = null;
            for (Node node : grid.getChildren()) {
                // PasswordField is tested before TextField because it is a subclass of TextField;
                // in the other order the user name would go into the password field.
                if (node instanceof PasswordField) {
                    ((PasswordField) node).setText(password);
                } else if (node instanceof TextField) {
                    ((TextField) node).setText(user);
                } else if (node instanceof Button) {
                    signIn = (Button) node;
                } else if (node instanceof Label && GridPane.getRowIndex(node) == 2 && GridPane.getColumnIndex(node) == 0) {
                    status = (Label) node;
                }
            }
            signIn.fire();
            // TestFx.call takes a Callable, so the block returns null.
            return null;
        });
    }

    /**
     * Polls up to 300 times with 100 ms between tries, about 30 seconds. A timeout returns
     * quietly, so the assertion that follows reports the failure.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !TestFx.call(condition); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void wrongPasswordShowsLoginFailed() throws Exception {
        signIn("admin", "not the password");
        waitFor(() -> !status.getText().isEmpty());
        assertEquals(LanguageLabels.getLabel("LOGIN_FAILED"), TestFx.call(status::getText));
    }

    @Test
    void storedAdminPasswordMeetsTheLicenceCheck() throws Exception {
        signIn("admin", StartFixture.ADMIN_PASSWORD);
        waitFor(() -> !status.getText().isEmpty());
        assertEquals(LanguageLabels.getLabel("INVALID_LICENSE"), TestFx.call(status::getText));
    }

    @Test
    void adminWithTheDailyCodeRunsEndOfDayAndOpensTheSetupWizard() throws Exception {
        SystemParamsFacade facade = new SystemParamsFacade();
        Systemparams sysparams = facade.find(1);
        // Setting the last end-of-day date three days back gives the login days to catch up, and
        // the final assertion expects the date to be today.
        sysparams.setLasteoddate(new JDate().getDateComponent().add(Calendar.DATE, -3));
        facade.edit(sysparams);
        facade.closeEntityManager();
        // Clearing the privileges first means the later "111111111" check can only pass if the
        // login set them.
        Constants.PRIVS = "000000000";

        signIn("admin", DailyCode.getDailyCodeText());
        // A successful login shows no status text, so this waits for the scene root to be replaced
        // instead.
        waitFor(() -> stage.getScene().getRoot() != loginRoot);

        assertEquals("111111111", Constants.PRIVS);
        assertNotSame(loginRoot, TestFx.call(() -> stage.getScene().getRoot()));
        assertNotNull(TestFx.call(() -> stage.getScene().lookup("#titlelabel")), "the setup wizard is shown");
        assertEquals(new JDate().getDateComponent().toString("yyyy-MM-dd"),
                AppUtils.formatDate(new SystemParamsFacade().find(1).getLasteoddate(), "yyyy-MM-dd"));
    }
}
