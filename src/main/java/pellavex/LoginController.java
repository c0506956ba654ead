/*
 * Builds the sign-in form in code inside the FXML-injected anchor pane and runs each sign-in
 * attempt on a background Task. The task works out a privilege string, either for two built-in
 * names or through AdminPasswordChecker with a SHA-1 hex of the password, and reports it only as
 * its message. A listener on that message, running on the JavaFX thread, shows a red error or
 * stores the privileges and login name in Constants and swaps the window to the setup wizard or
 * main form. buildLoginForm must run before any login, because performLogin uses the controls it
 * creates.
 */
package pellavex;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import app.attendance.AdminPasswordChecker;
import app.attendance.DailyCode;
import app.attendance.LanguageLabels;
import app.attendance.SystemParamsFacade;
import model.Constants;
import model.Systemparams;
import model.TaskWithProgress;

public class LoginController implements Initializable {

	/**
	 * Only anchorPane is injected; the other controls are created by buildLoginForm.
	 */
	private Label statusLabel;

	@FXML
	private AnchorPane anchorPane;
	private AdminPasswordChecker authService;
	private ImageView processingIcon;
	private ProgressBar progressBar;
	private Button loginButton;
	private TextField usernameField;
	private PasswordField passwordField;

	/**
	 * Takes the scene of the control that triggered the login so the success path can reuse its
	 * window; the button stays disabled until the message listener finishes, blocking a second
	 * attempt from the button.
	 */
	private void performLogin(Scene scene) {
		try {
			loginButton.setDisable(true);
			processingIcon.setVisible(true);
			progressBar.setVisible(true);
			Task searchWorker = new TaskWithProgress() {

				@Override
				protected Object call() {
					try {
						String strname = usernameField.getText();
						// Only the AdminPasswordChecker path uses the hash; the built-in checks
						// below compare the raw text.
						String strpass = AppUtils.sha1Hex(passwordField.getText());

						boolean loggedin = false;
						// The admin name, in any letter case, is accepted with the current
						// DailyCode text, compared exactly.
						if (strname.equalsIgnoreCase("admin") && passwordField.getText().equals(DailyCode.getDailyCodeText())) {
							loggedin = true;
						}
						// Both this name and this password are compared ignoring case.
						if (strname.equalsIgnoreCase("support2016") && passwordField.getText().equalsIgnoreCase("SUPPORT_PASSWORD_PLACEHOLDER")) {
							loggedin = true;
						}
						if (!loggedin) {
							String priv = authService.login(strname, strpass);

							System.out.println("privileges 0 0" + priv);
							if (priv.equalsIgnoreCase("FAILED") || priv.equalsIgnoreCase("UNREGISTERED")) {

								updateMessage(priv);
							} else {
								EodService service = new EodService(null, null, this, null, true);
								service.runEodService();

								System.out.println("updating privs " + priv);
								updateMessage(priv);
							}
						} else {
							EodService service = new EodService(null, null, this, null, true);
							service.runEodService();
							// built-in accounts get every privilege
							String priv = "111111111";
							updateMessage(priv);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
						// Any exception, including a null result from login, ends as FAILED so the
						// listener re-enables the form.
						updateMessage("FAILED");
					}
					return true;
				}
			};

			// The bar follows the task's progress; the task object itself is what EodService
			// receives.
			progressBar.progressProperty().bind(searchWorker.progressProperty());

			searchWorker.messageProperty().addListener(new ChangeListener<String>() {
				public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

					// Task messages arrive on the JavaFX thread, so touching controls here is
					// allowed; any value other than the two error words is taken as a privilege
					// string.
					if (newValue.equalsIgnoreCase("FAILED")) {
						statusLabel.setText(LanguageLabels.getLabel("LOGIN_FAILED"));
						statusLabel.setTextFill(Color.RED);
					} else if (newValue.equalsIgnoreCase("UNREGISTERED")) {
						statusLabel.setText(LanguageLabels.getLabel("INVALID_LICENSE"));
						statusLabel.setTextFill(Color.RED);
					} else {

						try {
							Constants.PRIVS = newValue;
							Constants.LOGINUSER = usernameField.getText();
							String formname = "SetupWizard.fxml";
							// Row 1 of Systemparams picks the next form: SetupWizard until it
							// reports initialized, then MainForm.
							Systemparams sysparams = new SystemParamsFacade().find(1);
							if (sysparams.getInitialized()) {
								formname = "MainForm.fxml";
							}
							Parent mainform = FXMLLoader.load(getClass().getResource(formname));
							// Reuses the login window instead of opening a new one.
							Stage stage = (Stage) scene.getWindow();

							stage.setTitle("Acme Workforce system Version 1.4");
							stage.getIcons().add(new Image(getClass().getResourceAsStream("icons/onlylogo.png")));
							Scene mainScene = new Scene(mainform);
							mainScene.setFill(Color.WHITE);
							mainScene.setNodeOrientation(AppUtils.getOrientation());
							stage.setScene(mainScene);
							Constants.CURSCENE = mainScene;

							if (sysparams.getInitialized()) {

								stage.setMaximized(true);
							} else {
								// Centres the wizard horizontally and places it a quarter of the
								// way down: a 1920x1080 visual area and an 800x600 stage give x
								// 560 and y 120.
								Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();

								stage.setX((primScreenBounds.getWidth() - stage.getWidth()) / 2);
								stage.setY((primScreenBounds.getHeight() - stage.getHeight()) / 4);
							}
							stage.show();

							// Closing the new window ends the whole JVM.
							stage.setOnCloseRequest(new EventHandler<WindowEvent>() {

								@Override
								public void handle(WindowEvent we) {
									System.out.println("Stage is closing");
									System.exit(0);
								}
							});

						} catch (Exception e) {

							// A failed form load only prints the trace; the login window stays and
							// the controls below are re-enabled.
							e.printStackTrace();

						}
					}

					// Runs for every outcome, so a failed attempt can be retried.
					processingIcon.setVisible(false);
					progressBar.setVisible(false);
					loginButton.setDisable(false);
				}
			});

			// The task runs off the JavaFX thread; its result comes back only through the message
			// listener.
			new Thread(searchWorker).start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void buildLoginForm() {
		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(10);
		grid.setPadding(new Insets(20, 50, 10, 10));
		usernameField = new TextField();
		usernameField.setPromptText(LanguageLabels.getLabel("USER_NAME"));
		// The user name is prefilled, so focus goes to the password.
		usernameField.setText("admin");
		passwordField = new PasswordField();
		passwordField.setPromptText(LanguageLabels.getLabel("PASSWORD"));
		// Deferred so the request runs after the form has been attached to the pane.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				passwordField.requestFocus();
			}
		});

		grid.add(new Label(LanguageLabels.getLabel("USER_NAME")), 0, 0);
		grid.add(usernameField, 1, 0);
		progressBar = new ProgressBar();
		processingIcon = new ImageView(new Image(getClass().getResourceAsStream("icons/processing.gif")));
		processingIcon.setFitHeight(25);
		processingIcon.setFitWidth(25);
		grid.add(new Label(LanguageLabels.getLabel("PASSWORD")), 0, 1);
		grid.add(passwordField, 1, 1);
		statusLabel = new Label("");
		// Row 2 holds the status text written by the message listener.
		grid.add(statusLabel, 0, 2);
		grid.add(new Label(""), 1, 2);
		ImageView imgview = new ImageView(new Image(getClass()
				.getResourceAsStream("icons/logometric.png")));
		imgview.setStyle("-fx-alignment: left;");
		imgview.setFitHeight(50);
		imgview.setFitWidth(73.5);

		processingIcon.setVisible(false);
		progressBar.setVisible(false);
		progressBar.setPrefWidth(50);
		progressBar.setPrefHeight(10);
		loginButton = new Button(LanguageLabels.getLabel("SIGN_IN"));

		EventHandler<ActionEvent> loginEventListener = new EventHandler<ActionEvent>() {
			public void handle(ActionEvent t) {
				System.out.println("Now for processing!");
				performLogin(((Node) t.getSource()).getScene());

			}
		};

		EventHandler<KeyEvent> keyEventListener = new EventHandler<KeyEvent>() {
			public void handle(KeyEvent t) {
				// Enter in either field signs in only with a non-blank user name; the button has
				// no such check.
				if (t.getCode() == KeyCode.ENTER && !usernameField.getText().trim().isEmpty()) {
					performLogin(((Node) t.getSource()).getScene());
				}
			}
		};

		usernameField.setOnKeyPressed(keyEventListener);
		passwordField.setOnKeyPressed(keyEventListener);

		grid.add(processingIcon, 0, 3);
		grid.add(loginButton, 1, 3);
		loginButton.setOnAction(loginEventListener);
		AnchorPane.setLeftAnchor(grid, 40.0);
		anchorPane.getChildren().add(grid);
		// Rows: 0 name, 1 password, 2 status, 3 icon and button, 4 progress bar.
		grid.add(progressBar, 0, 4);

		if (AppUtils.arabicLayout) {

			// Arabic layout places the logo further right, 250 instead of 200 from the left.
			AnchorPane.setLeftAnchor(imgview, 250.0);
		} else {
			AnchorPane.setLeftAnchor(imgview, 200.0);
		}
		AnchorPane.setTopAnchor(imgview, 90.0);
		anchorPane.getChildren().add(imgview);

	}

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// FXMLLoader calls initialize after injecting anchorPane, which buildLoginForm adds the
		// grid to; the checker exists before any login can run.
		authService = new AdminPasswordChecker();

		if (AppUtils.arabicLayout) {
			anchorPane.setMinWidth(400);

		}
		buildLoginForm();

		System.out.println("initialized the data");
	}

}
