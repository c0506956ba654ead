/*
 * Drives the company setup menu: initialize labels and decorates the FXML-injected buttons, and
 * each handler loads a setup screen from an FXML file into the right-hand pane. The handlers share
 * one pattern, and the loaded screen replaces whatever the pane held before. Constants.LOGINUSER,
 * set at sign-in, must be non-null before initialize runs, since it decides whether the users
 * button shows.
 */
package pellavex;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import app.attendance.LanguageLabels;
import model.Constants;

public class SetupMenuController implements Initializable {

	@FXML
	private Button deptbutton;
	@FXML
	private Label lblcompanysetup;
	@FXML
	private Button locbutton;
	@FXML
	private Button leavetypebutton;
	@FXML
	private Button emptypebutton;
	@FXML
	private Button shiftbutton;
	@FXML
	private Button sysparamsbutton;
	@FXML
	private Button crewbutton;
	@FXML
	private Button usersbutton;
	@FXML
	private AnchorPane rightpane;

	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// The arrow icon and widths depend on layout direction; alignment stays baseline-left in
		// both.
		String filename = "icons/arrow1.png";
		Pos position = Pos.BASELINE_LEFT;
		if (AppUtils.arabicLayout) {
			filename = "icons/arrow2.png";
			// Arabic layout fixes each menu button at 150 wide.
			deptbutton.setPrefWidth(150.0);
			shiftbutton.setPrefWidth(150.0);
			sysparamsbutton.setPrefWidth(150.0);
			usersbutton.setPrefWidth(150.0);
			locbutton.setPrefWidth(150.0);
			leavetypebutton.setPrefWidth(150.0);
			emptypebutton.setPrefWidth(150.0);
			crewbutton.setPrefWidth(150.0);
		}

		deptbutton.setAlignment(position);
		// Each button gets its own ImageView because a node can have only one parent in the scene
		// graph.
		deptbutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		deptbutton.setText(LanguageLabels.getLabel("DEPARTMENTS"));
		lblcompanysetup.setText(LanguageLabels.getLabel("COMPANY_SETUP"));
		locbutton.setAlignment(position);
		locbutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		locbutton.setText(LanguageLabels.getLabel("LOCATIONS"));
		leavetypebutton.setAlignment(position);
		leavetypebutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		leavetypebutton.setText(LanguageLabels.getLabel("LEAVE_TYPES"));
		emptypebutton.setAlignment(position);
		emptypebutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		emptypebutton.setText(LanguageLabels.getLabel("EMPLOYEE_TYPES"));
		shiftbutton.setAlignment(position);
		shiftbutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		shiftbutton.setText(LanguageLabels.getLabel("SHIFTS"));
		sysparamsbutton.setAlignment(position);
		sysparamsbutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		sysparamsbutton.setText(LanguageLabels.getLabel("SYSTEM_PARAMS"));
		crewbutton.setAlignment(position);
		crewbutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		crewbutton.setText(LanguageLabels.getLabel("SHIFT_CREWS"));
		usersbutton.setAlignment(position);
		usersbutton.setGraphic(new ImageView(new Image(getClass().getResourceAsStream(filename))));
		usersbutton.setText(LanguageLabels.getLabel("USERS"));

		// Only the admin and support2016 names, in any letter case, see the users button;
		// visibility is set both ways so the outcome does not depend on the FXML default.
		if (!Constants.LOGINUSER.equalsIgnoreCase("admin")&&!Constants.LOGINUSER.equalsIgnoreCase("support2016")){
				usersbutton.setVisible(false);
		}else{

			usersbutton.setVisible(true);
		}
	}

	@FXML
	private void handleDepartmentAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		// The loaded root must be an AnchorPane or the assignment throws ClassCastException; a
		// missing file makes load throw, and the exception leaves the handler.
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Departments.fxml"));
		// Size is copied once from the pane, for example 800 by 600, and does not follow later
		// resizing because nothing is bound.
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		// setAll drops the previous screen, so the pane holds one setup screen at a time.
		rightpane.getChildren().setAll(newpane);
	}

	@FXML
	private void handleLocationAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Locations.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}

	@FXML
	private void handleEmployeetypeAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Employeetype.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}

	/**
	 * No button field here is tied to holidays; the FXML decides what invokes this handler.
	 */
	@FXML
	private void handleHolidayAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Holiday.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}

	@FXML
	private void handleLeavetypeAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Leavetype.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}

	@FXML
	private void handleShiftAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Shifts.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}

	/**
	 * The users screen is reachable from the menu only when the users button is visible, per the
	 * login-name check in initialize.
	 */
	@FXML
	private void handleUsersAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Users.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}

	/**
	 * Same pattern as the others, without the console print.
	 */
	@FXML
	private void handleCrewAction(ActionEvent event) throws Exception {

		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Crews.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}

	@FXML
	private void handleSysparamAction(ActionEvent event) throws Exception {
		System.out.println("You clicked me!");
		AnchorPane newpane = FXMLLoader.load(getClass().getResource("Systemparams.fxml"));
		newpane.setPrefHeight(rightpane.getHeight());
		newpane.setPrefWidth(rightpane.getWidth());
		rightpane.getChildren().setAll(newpane);
	}
}
