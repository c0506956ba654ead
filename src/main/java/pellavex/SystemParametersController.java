/*
 * Builds the system parameter settings screen and saves it back to storage. initialize loads the
 * parameter record with id 1 and creates combo boxes, check boxes and text fields prefilled from
 * it. It lays labelled rows of these controls into a GridPane, adds the grid to the FXML-injected
 * pane, and then calls updateFieldStates so the penalty controls start enabled or disabled to
 * match the loaded settings. Listeners rerun updateFieldStates whenever the penalty flag or
 * penalty type changes. handleEditAction checks the night shift cutoff, copies the controls back
 * onto the same loaded Systemparams object, and writes it inside a facade transaction before
 * showing a result dialog.
 */
package pellavex;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Screen;

import app.attendance.LanguageLabels;
import app.attendance.SystemParamsFacade;
import model.Constants;
import model.NameValueParam;
import model.Systemparams;

public class SystemParametersController implements Initializable {

    /**
     * Injected by the FXML loader before initialize runs; initialize uses this pane, lblTitle and
     * edit, so all three must be declared in the FXML or initialize stops with a
     * NullPointerException.
     */
    @FXML
    private AnchorPane SystmparametersPane;
    @FXML
    private Label lblTitle;
    @FXML
    private Label statuslabel;
    @FXML
    private Button edit;

    private ComboBox<NameValueParam> useridMatchedWithBox;
    private ComboBox<NameValueParam> otComputedOnBox;
    private ComboBox<NameValueParam> otRoundedToBox;
    private ComboBox<NameValueParam> firstDayOfWeekBox;
    private ComboBox<NameValueParam> penaltyOnBox;
    private ComboBox<NameValueParam> businessDayForNightBox;
    private ComboBox<NameValueParam> languageBox;
    private ComboBox<NameValueParam> showOtAsBox;

    /**
     * Language code read from the record at load time; handleEditAction compares the record's
     * language with it after saving to decide whether to ask for a restart.
     */
    int initialLanguage = 0;

    private CheckBox penaltyApplicableBox;
    private CheckBox absentPenaltyApplicableBox;
    private CheckBox penaltyOnEgBox;
    private CheckBox otAppliesAfterLateBox;

    /**
     * Record loaded with id 1 in initialize; every control is seeded from it, and handleEditAction
     * mutates this same instance and passes it to edit, so initialize must have run before any
     * save.
     */
    private Systemparams systemParams;

    //System params fields
    TextField nightShiftCutoffField;
    TextField minOtMinsField;
    TextField minHoursOfWorkField;
    TextField minHoursOfWork2Field;
    TextField minHourPenaltyValueField;
    TextField minHour2PenaltyValueField;
    TextField lcegPenaltyValueField;
    TextField absentPenaltyValueField;
    TextField numLcegAllowedField;

    //Data Access Objects
    private SystemParamsFacade paramsStore;

    /**
     * Blocking error dialog whose header always refers to saving; showAndWait returns only after
     * the user closes it, so the caller's next step waits until then.
     */
    private void showError(String error) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("Error while saving system parameters");
        alert.setContentText(error);
        alert.showAndWait();
    }

    /**
     * Blocking information dialog that puts the message in the header and sets no content text.
     */
    private void showSuccess(String message) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Success");
        alert.setHeaderText(message);
        alert.showAndWait();
    }

    /**
     * Reads hours from characters 0-1 and minutes from 3-4 and ignores character 2; "23:59"
     * passes, "24:00" fails on hours, and "9:30" fails because "9:" does not parse. A string
     * shorter than five characters throws on substring and a null throws on the call, and the
     * catch turns both into false.
     */
    public boolean isValidTime(String time) {

        try {
            float starthours = Integer.parseInt(time.substring(0, 2));
            float startmins = Integer.parseInt(time.substring(3, 5));
            if (starthours > 23) {
                return false;
            }
            if (startmins > 59) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when Float.parseFloat accepts the text, for example "1.5"; a null or unparsable string
     * throws and the catch returns false.
     */
    public boolean isValidFloat(String val) {

        try {
            Float.parseFloat(val);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Every statement below dereferences systemParams, so if find returns null for id 1 the
        // rest of initialize fails with a NullPointerException.
        paramsStore = new SystemParamsFacade();
        systemParams = paramsStore.find(1);
        String value;
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(5);

        grid.setPadding(new Insets(20, 150, 10, 10));
        grid.setPrefWidth(700);

        useridMatchedWithBox = new ComboBox<>();
        ObservableList<NameValueParam> matchlistdata = FXCollections.observableArrayList(Constants.getUseridmatchedWithList());
        useridMatchedWithBox.setItems(matchlistdata);

        // Each combo is preselected with a NameValueParam holding an empty name and the stored
        // numeric code as text, so a stored 2 becomes "2"; saving reads that value string back and
        // parses it as a number, so the selected item's value must be a numeric string.
        value = "" + systemParams.getUseridmatchedwith();
        useridMatchedWithBox.setValue(new NameValueParam("", value));

        // Display OT as
        showOtAsBox = new ComboBox<>();
        ObservableList<NameValueParam> otdisplaydata = FXCollections.observableArrayList(Constants.getOTDisplayAs());
        showOtAsBox.setItems(otdisplaydata);

        value = "" + systemParams.getShowOTAs();
        showOtAsBox.setValue(new NameValueParam("", value));

        // Business date in case of Night Shift
        businessDayForNightBox = new ComboBox<>();
        ObservableList<NameValueParam> bsndaydata = FXCollections.observableArrayList(Constants.getBusinessdateforNightShift());
        businessDayForNightBox.setItems(bsndaydata);

        value = "" + systemParams.getBusinessdayForNight();
        System.out.println("Value set  " + value);
        businessDayForNightBox.setValue(new NameValueParam("", value));

        // Language of labels
        languageBox = new ComboBox<>();
        ObservableList<NameValueParam> langdata = FXCollections.observableArrayList(Constants.getLanguageList());
        languageBox.setItems(langdata);

        value = "" + systemParams.getLanguage();
        System.out.println("Value set  " + value);
        languageBox.setValue(new NameValueParam("", value));
        // Captured once so a later save can tell whether the stored language changed during this
        // session.
        initialLanguage = systemParams.getLanguage();

        //Rounding period
        otRoundedToBox = new ComboBox<>();
        ObservableList<NameValueParam> roundinglistdata = FXCollections.observableArrayList(Constants.getOTRoundingList());
        otRoundedToBox.setItems(roundinglistdata);

        value = "" + systemParams.getOtroundedto();

        otRoundedToBox.setValue(new NameValueParam("", value));

        // OT computed on
        otComputedOnBox = new ComboBox<>();
        ObservableList<NameValueParam> otcomputationtypedata = FXCollections.observableArrayList(Constants.getOTComputationtypeList());
        otComputedOnBox.setItems(otcomputationtypedata);

        value = "" + systemParams.getOtcalculatedon();
        System.out.println("Value3 : " + value);
        otComputedOnBox.setValue(new NameValueParam("", value));

        //Day from which week start
        firstDayOfWeekBox = new ComboBox<>();
        ObservableList<NameValueParam> weekdayData = FXCollections.observableArrayList(Constants.getWeekdayList(false));
        firstDayOfWeekBox.setItems(weekdayData);

        value = "" + systemParams.getFirstdayofweek();
        System.out.println("Value3 : " + value);
        firstDayOfWeekBox.setValue(new NameValueParam("", value));

        penaltyApplicableBox = new CheckBox();
        penaltyApplicableBox.setSelected(systemParams.isPenaltyapplicable());

        absentPenaltyApplicableBox = new CheckBox();
        absentPenaltyApplicableBox.setSelected(systemParams.isAbsentpenaltyapplicable());

        penaltyOnEgBox = new CheckBox();
        penaltyOnEgBox.setSelected(systemParams.isPenaltyoneg());

        otAppliesAfterLateBox = new CheckBox();
        otAppliesAfterLateBox.setSelected(systemParams.getOtapplafterlate());

        penaltyOnBox = new ComboBox<>();
        ObservableList<NameValueParam> penaltyonData = FXCollections.observableArrayList(Constants.getPenaltyTypeList());
        penaltyOnBox.setItems(penaltyonData);
        value = "" + systemParams.getPenaltyon();
        System.out.println("Value3 : " + value);
        penaltyOnBox.setValue(new NameValueParam("", value));

        // Registered after setValue and setSelected, so seeding the controls does not trigger
        // them; the initial enabled state comes from the explicit call at the end of initialize.
        penaltyOnBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            updateFieldStates();
        });

        penaltyApplicableBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            updateFieldStates();
        });

        // Holds the stored cutoff text unchanged; only this field is validated before saving, by
        // isValidTime, which expects the HH:mm form shown in the prompt.
        nightShiftCutoffField = new TextField(systemParams.getNightshiftcutoff());
        nightShiftCutoffField.setPromptText("HH:mm");
        nightShiftCutoffField.setMaxWidth(60);
        AppUtils.limitTextLength(nightShiftCutoffField, 5);

        // Passed to restrictToDigits as well as limitTextLength because it is parsed with
        // Integer.parseInt on save.
        minOtMinsField = new TextField("" + systemParams.getMinotmins());
        minOtMinsField.setMaxWidth(60);
        AppUtils.limitTextLength(minOtMinsField, 5);
        AppUtils.restrictToDigits(minOtMinsField);

        // Penalty and hour values are parsed with Double.parseDouble on save and, unlike
        // minOtMinsField and numLcegAllowedField, are not passed to restrictToDigits; text that
        // does not parse is caught in handleEditAction.
        lcegPenaltyValueField = new TextField("" + systemParams.getLcegpenaltyvalue());
        lcegPenaltyValueField.setMaxWidth(60);
        AppUtils.limitTextLength(lcegPenaltyValueField, 5);

        minHoursOfWorkField = new TextField("" + systemParams.getMinhoursofwork());
        minHoursOfWorkField.setMaxWidth(60);
        AppUtils.limitTextLength(minHoursOfWorkField, 5);

        minHoursOfWork2Field = new TextField("" + systemParams.getMinhoursofwork2());
        minHoursOfWork2Field.setMaxWidth(60);
        AppUtils.limitTextLength(minHoursOfWork2Field, 5);

        // Given a length limit of 2 and digits only; it is parsed with Short.parseShort on save.
        numLcegAllowedField = new TextField("" + systemParams.getNumlcegallowed());
        numLcegAllowedField.setMaxWidth(60);
        AppUtils.limitTextLength(numLcegAllowedField, 2);
        AppUtils.restrictToDigits(numLcegAllowedField);

        minHourPenaltyValueField = new TextField("" + systemParams.getMinhourspenaltyvalue());
        minHourPenaltyValueField.setMaxWidth(60);
        AppUtils.limitTextLength(minHourPenaltyValueField, 5);

        minHour2PenaltyValueField = new TextField("" + systemParams.getMinhourspenaltyvalue());
        minHour2PenaltyValueField.setMaxWidth(60);
        AppUtils.limitTextLength(minHour2PenaltyValueField, 5);
        absentPenaltyValueField = new TextField("" + systemParams.getAbsentpenatlyvalue());
        absentPenaltyValueField.setMaxWidth(60);
        AppUtils.limitTextLength(absentPenaltyValueField, 5);
        //Add a helper button next to OT Type
        HBox ottypehbox = new HBox();
        HBox otroundedtohbox = new HBox();
        // Each help button needs its own ImageView because a JavaFX node can have only one parent;
        // the icon path is resolved relative to this class's package.
        ImageView imgview = new ImageView(new Image(this.getClass().getResourceAsStream("icons/question.png")));
        imgview.setFitHeight(15);
        imgview.setFitWidth(15);

        ImageView imgview1 = new ImageView(new Image(this.getClass().getResourceAsStream("icons/question.png")));
        imgview1.setFitHeight(15);
        imgview1.setFitWidth(15);

        Button btnHelpOTType = new Button("", imgview);
        Button btnHelpOTRoundedto = new Button("", imgview1);

        // The explanation texts are looked up once here and captured by the handlers, while the
        // dialog titles are looked up on each click.
        final String tooltiptextottype = LanguageLabels.getLabel("OT_COMPUTED_ON_TEXT");
        final String tooltiptextotroundedto = LanguageLabels.getLabel("OT_ROUNDED_TO_TEXT");

        btnHelpOTType.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                AppUtils.showInfo(tooltiptextottype, LanguageLabels.getLabel("OT_COMPUTED_ON_TITLE"));
            }
        });

        btnHelpOTRoundedto.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                AppUtils.showInfo(tooltiptextotroundedto, LanguageLabels.getLabel("OT_ROUNDED_TO_TITLE"));
            }
        });

        // The combo and its help button share an HBox so both fit in column 1 of a single grid
        // row.
        ottypehbox.getChildren().add(otComputedOnBox);
        ottypehbox.getChildren().add(btnHelpOTType);
        ottypehbox.setSpacing(10);

        otroundedtohbox.getChildren().add(otRoundedToBox);
        otroundedtohbox.getChildren().add(btnHelpOTRoundedto);
        otroundedtohbox.setSpacing(10);

        // Rows run from 3 to 17, with labels in column 0 and controls in column 1; a new setting
        // needs its own row index, and the rows below it must shift.
        grid.add(new Label(LanguageLabels.getLabel("WORK_WEEK_START")), 0, 3);
        grid.add(firstDayOfWeekBox, 1, 3);

        grid.add(new Label(LanguageLabels.getLabel("OT_CALCULATED_ON")), 0, 4);
        grid.add(ottypehbox, 1, 4);

        grid.add(new Label(LanguageLabels.getLabel("OT_ROUNDED_TO")), 0, 5);
        grid.add(otroundedtohbox, 1, 5);

        grid.add(new Label(LanguageLabels.getLabel("MIN_OVERTIME_MINS")), 0, 6);
        grid.add(minOtMinsField, 1, 6);

        grid.add(new Label(LanguageLabels.getLabel("OT_AFTER_LATE_ENTRY")), 0, 7);
        grid.add(otAppliesAfterLateBox, 1, 7);

        grid.add(new Label(LanguageLabels.getLabel("DISPLAY_OT_AS")), 0, 8);
        grid.add(showOtAsBox, 1, 8);

        grid.add(new Label(LanguageLabels.getLabel("PENALTY_APPLICABLE")), 0, 9);
        grid.add(penaltyApplicableBox, 1, 9);

        grid.add(new Label(LanguageLabels.getLabel("PENALTY_ON")), 0, 10);
        grid.add(penaltyOnBox, 1, 10);

        grid.add(new Label(LanguageLabels.getLabel("PENALTY_ON_EG")), 0, 11);
        grid.add(penaltyOnEgBox, 1, 11);

        grid.add(new Label(LanguageLabels.getLabel("NUM_LCEG_ALLOWED")), 0, 12);
        grid.add(numLcegAllowedField, 1, 12);

        grid.add(new Label(LanguageLabels.getLabel("LCEG_PENALTY_VALUE")), 0, 13);
        grid.add(lcegPenaltyValueField, 1, 13);

        grid.add(new Label(LanguageLabels.getLabel("PENALTY_LESS_THAN_MINWORK")), 0, 14);
        grid.add(minHourPenaltyValueField, 1, 14);

        grid.add(new Label(LanguageLabels.getLabel("PENALTY_ON_ABSENT")), 0, 15);
        grid.add(absentPenaltyApplicableBox, 1, 15);

        grid.add(new Label(LanguageLabels.getLabel("PENALTY_VALUE_ON_ABSENT")), 0, 16);
        grid.add(absentPenaltyValueField, 1, 16);

        grid.add(new Label(LanguageLabels.getLabel("LANGUAGE")), 0, 17);
        grid.add(languageBox, 1, 17);

        lblTitle.setText(LanguageLabels.getLabel("SYSTEM_PARAMETERS"));
        edit.setText(LanguageLabels.getLabel("SAVE"));

        // Horizontal offsets centre the content on the primary screen's visible width; with
        // getMaxX 1920 the grid starts at (1920-600)/2 = 660, and the button and title both start
        // at 810.
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

        grid.setLayoutY(30);

        double buttonleft = ((primaryScreenBounds.getMaxX() / 2) - 150);
        double gridleft = (primaryScreenBounds.getMaxX() - 600) / 2;
        double labelleft = ((primaryScreenBounds.getMaxX() - 300) / 2);

        AnchorPane.setLeftAnchor(grid, gridleft);
        AnchorPane.setLeftAnchor(edit, buttonleft);
        AnchorPane.setLeftAnchor(lblTitle, labelleft);

        SystmparametersPane.getChildren().add(grid);

        // Runs last because it touches the penalty fields created above; the listeners only react
        // to later changes, so without this call the initial enabled state would not match the
        // loaded settings.
        updateFieldStates();
    }

    /**
     * Enables exactly one group of penalty inputs: the late-coming and early-going group or the
     * minimum-hours group, chosen by the penalty type. It parses penaltyOnBox's value string, so
     * when penalties are enabled that combo must hold a numeric value, or NumberFormatException
     * escapes to the caller.
     */
    private void updateFieldStates() {
        if (penaltyApplicableBox.isSelected()) {
            penaltyOnBox.setDisable(false);

            // With penalties enabled and a type equal to Constants.PENALTY_ON_LCEG, the count,
            // value and early-going inputs are enabled and the four minimum-hours inputs are
            // disabled; any other type reverses both groups.
            if (Integer.parseInt(penaltyOnBox.getValue().getValue()) == Constants.PENALTY_ON_LCEG) {
                lcegPenaltyValueField.setDisable(false);
                penaltyOnEgBox.setDisable(false);
                numLcegAllowedField.setDisable(false);
                minHoursOfWork2Field.setDisable(true);
                minHoursOfWorkField.setDisable(true);
                minHour2PenaltyValueField.setDisable(true);
                minHourPenaltyValueField.setDisable(true);

            } else {
                lcegPenaltyValueField.setDisable(true);
                penaltyOnEgBox.setDisable(true);
                numLcegAllowedField.setDisable(true);
                minHoursOfWork2Field.setDisable(false);
                minHoursOfWorkField.setDisable(false);
                minHour2PenaltyValueField.setDisable(false);
                minHourPenaltyValueField.setDisable(false);

            }
        } else {
            // With penalties switched off, every penalty input and the type combo itself are
            // disabled, whatever the selected type.
            lcegPenaltyValueField.setDisable(true);
            penaltyOnEgBox.setDisable(true);
            penaltyOnBox.setDisable(true);
            lcegPenaltyValueField.setDisable(true);
            numLcegAllowedField.setDisable(true);
            minHoursOfWork2Field.setDisable(true);
            minHoursOfWorkField.setDisable(true);
            minHour2PenaltyValueField.setDisable(true);
            minHourPenaltyValueField.setDisable(true);

        }
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");

    }

    /**
     * Saves only when the cutoff passes isValidTime; otherwise it shows an error and changes
     * nothing, including the in-memory record.
     */
    @FXML
    private void handleEditAction(ActionEvent event) {

        if (!isValidTime(nightShiftCutoffField.getText())) {
            showError("Invalid night shift cut off time, please enter time in HH:mm format");
        } else {
            // Saving uses a new facade rather than paramsStore, which is used only for loading.
            SystemParamsFacade facade = new SystemParamsFacade();

            //Set values on systemparams object
            systemParams.setOtcalculatedon(Short.parseShort(otComputedOnBox.getValue().getValue()));
            // These parses run before the try block, so they rely on the combo values being
            // numeric strings; a NumberFormatException here is not handled by the catch below.
            systemParams.setOtroundedto(Short.parseShort(otRoundedToBox.getValue().getValue()));
            systemParams.setUseridmatchedwith(Short.parseShort(useridMatchedWithBox.getValue().getValue()));

            systemParams.setNightshiftcutoff(nightShiftCutoffField.getText());
            // If any value fails to parse, the error is shown and the method returns before the
            // transaction, so nothing is written; setters that ran before the failing parse have
            // already changed systemParams in memory.
            try {
            systemParams.setMinotmins(Integer.parseInt(minOtMinsField.getText()));
            
            systemParams.setFirstdayofweek(Short.parseShort(firstDayOfWeekBox.getValue().getValue()));
            systemParams.setPenaltyapplicable(penaltyApplicableBox.isSelected());
            systemParams.setOtapplafterlate(otAppliesAfterLateBox.isSelected());
            systemParams.setPenaltyon(Short.parseShort(penaltyOnBox.getValue().getValue()));
            systemParams.setPenaltyoneg(penaltyOnEgBox.isSelected());
            systemParams.setNumlcegallowed(Short.parseShort(numLcegAllowedField.getText()));
            systemParams.setLcegpenaltyvalue(Double.parseDouble(lcegPenaltyValueField.getText()));
            systemParams.setAbsentpenatlyvalue(Double.parseDouble(absentPenaltyValueField.getText()));
            systemParams.setMinhourspenaltyvalue(Double.parseDouble(minHourPenaltyValueField.getText()));
            systemParams.setMinhour2spenaltyvalue(Double.parseDouble(minHour2PenaltyValueField.getText()));
            systemParams.setMinhoursofwork(Double.parseDouble(languageBox.getValue().getValue()));
            systemParams.setMinhoursofwork2(Double.parseDouble(businessDayForNightBox.getValue().getValue()));
            } catch (NumberFormatException ex) {
                showError("Invalid numeric value, please enter a valid number");
                return;
            }
            systemParams.setAbsentpenaltyapplicable(absentPenaltyApplicableBox.isSelected());
            systemParams.setShowOTAs(Short.parseShort(showOtAsBox.getValue().getValue()));
            systemParams.setInitialized();

            //update system params
            facade.beginTransaction();
            // edit runs between beginTransaction and commitTransaction and writes back the same
            // instance loaded in initialize.
            facade.edit(systemParams);
            facade.commitTransaction();
            String message = "System parameters are updated successfully!";

            // A language differing from the value captured at load adds a restart note to the
            // message.
            if (systemParams.getLanguage() != initialLanguage) {
                message = "System parameters are updated successfully. \nYour language settings have changed since the last login, \nplease restart the application to have the new language displayed.";
            }
            showSuccess(message);

        }
    }
}
