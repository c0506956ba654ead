/*
 * Backs a JavaFX screen that lists shifts in a table and lets the user add, edit and delete them.
 * initialize loads shifts and locations through the facades, fills display-only text on each shift
 * with prepareForDisplay, and binds each column to a Shift property by name. The add and edit
 * buttons and a double click on a row all open showShiftDialog, which builds the form, turns it
 * into a new Shift on save, and reloads the table after a successful save. Deletion refuses shifts
 * that have attendance records or that any crew references, then removes the shift inside a
 * transaction and reloads. The shifts list and the table items are replaced together on each
 * reload.
 */
package pellavex;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.util.Callback;

import app.attendance.AttendanceRecordFacade;
import app.attendance.CrewDao;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import model.Constants;
import model.Crew;
import model.Location;
import model.NameValueParam;
import model.Shift;

public class ShiftController implements Initializable{
   
    /**
     * Its items are set from a new observable list built from shifts after each load, save or
     * delete.
     */
    @FXML
    private TableView<Shift> shiftTable;
     @FXML
    private TableColumn<Shift,String> colshiftname;
    
    @FXML
    private TableColumn<Shift,String> colshiftshortname;
    
    @FXML
    private TableColumn<Shift,String> collocation;
    
    @FXML
    private TableColumn<Shift,String> colshifttype;
    
    @FXML
    private TableColumn<Shift,String> colstarttime;
    
    @FXML
    private TableColumn<Shift,String> colendtime;
    
    @FXML
    private TableColumn<Shift,String> colweeklyoff1;
    
    @FXML
    private TableColumn<Shift,String> colweeklyoff2;
    
    @FXML
    private TableColumn<Shift,String> colhalfday;
    
    @FXML
    private TableColumn<Shift,String> colhalfdaystart;
    
    @FXML
    private TableColumn<Shift,String> colhalfdayend;
    
    @FXML
    private TableColumn<Shift,String> colentrytolerance;
    
    @FXML
    private TableColumn<Shift,String> colexittolerance;
    
    @FXML
    private TableColumn<Shift,String> colminworkmins;
    
    @FXML
    private TableColumn<Shift,String> colminworkminshd;
    
    /**
     * Row-number column; its value comes from the item's position in the table, not from a Shift
     * property (see initialize).
     */
    @FXML
    private TableColumn<Shift,String> sr;
    
     /**
      * Shows the outcome of the last save or delete: green text on success, red when a delete
      * throws. Save failures go to an error dialog instead.
      */
     @FXML
    private Label statuslabel;
    
     @FXML
    private Label lbltitle;
     
     @FXML
    private Label lbltip;
     
     @FXML
    private Button add;
     
      @FXML
    private Button edit;
      
       @FXML
    private Button del;
       
    private ShiftFacade shiftService;
    /**
     * Current shift rows. They are replaced with a fresh findAll result after every successful
     * save or delete, and each entry goes through prepareForDisplay before it is shown.
     */
    private List<Shift> shifts;
    
    private LocationFacade locationService;
    /**
     * Loaded once in initialize and used as the location choices in every dialog; it is not
     * reloaded after saves.
     */
    private List<Location> locations;
    
    /**
     * Choice lists for the weekday and shift-type combo boxes, taken from Constants in initialize;
     * each dialog wraps them in new observable lists.
     */
    private List<NameValueParam> weekdays;
    private List<NameValueParam> shiftTypes;
    
    /**
     * Replaces a column's plain header text with a small, centered, wrapping label, so long
     * translated titles break across lines instead of being cut. The label width follows the
     * column width less 5 pixels through bindings, so a column resized to 80 pixels gets a
     * 75-pixel label. It copies col.getText() at call time, so the column title must already be
     * set.
     */
    private void wrapHeader(TableColumn col) {
        Label label = new Label(col.getText());
        label.setStyle("-fx-font-size: 10px;"
           + "-fx-padding:2px; -fx-font-weight: normal;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);

        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);
    }  
    
    /**
     * Fills the string-only fields the table shows from the stored ids: location name, shift-type
     * label and weekday names. It looks up locations, so locationService must exist before the
     * first call; initialize creates it first.
     */
    private void prepareForDisplay(Shift lshift){
         Location loc= locationService.findById(lshift.getLocationid());
             // When no location matches the id, strlocation is left as it was.
             if(loc != null)
                lshift.setStrlocation(loc.getName());
        // Any type id other than FIXED or ROTATING gets the multi-entry label.
        if(lshift.getShifttypeid() ==Constants.FIXED)
                lshift.setStrshifttype(LanguageLabels.getLabel("FIXED_DUTY_HOURS"));
        else if(lshift.getShifttypeid() ==Constants.ROTATING)
                lshift.setStrshifttype(LanguageLabels.getLabel("ROUND_THE_CLOCK"));
        else
            lshift.setStrshifttype(LanguageLabels.getLabel("MULTI_ENTRY_SHIFT"));
        lshift.setStrweeklyoff1(Constants.getWeekdayName(lshift.getWeeklyoff1()));
        lshift.setStrweeklyoff2(Constants.getWeekdayName(lshift.getWeeklyoff2()));
        lshift.setStrhalfday(Constants.getWeekdayName(lshift.getHalfday()));
    }
    
    /**
     * Builds a form for one shift, pre-filled from shift when isForEdit is true, and keeps showing
     * it until the user saves successfully or closes it. The result converter builds a fresh Shift
     * instead of changing the one passed in, so a table row only changes after the reload that
     * follows a successful save. The id of the passed shift is copied into the entered one, so for
     * adds the caller passes a new Shift.
     */
    private void showShiftDialog(boolean isForEdit,Shift shift){
        String shiftname="";
        String title="Shift Addition";
        String shortname="";
        String starttime="";
        String beginningin="";
        String endin="";
        String beginningout="";
        String endout="";
        String endtime="";   
        String endofbusinessday="";
        int halfday=0;
        int locationid=0;
        int weeklyoff1=0,weeklyoff2=0;
        int shifttype=0;
        int entrytolerance=0,exittolerance=0;
        int minworkmins=0;
        int minworkminshd=0;
        String weeklyoff2bitmap="";
        String halfdaystarttime="";
        String halfdayendtime="";
        // Default colour for new shifts and for edits whose stored colour is null; Color.web
        // parses it below.
        String shiftcolour="#FFFFFF";            
        // Copies every stored value so the fields below are built the same way for add and edit.
        if(isForEdit){
                shiftname=shift.getName();
                shortname = shift.getShortname();
                locationid=shift.getLocationid();
                weeklyoff1=shift.getWeeklyoff1();
                weeklyoff2=shift.getWeeklyoff2();
                starttime=shift.getStarttime();
                endtime=shift.getEndtime();
                halfday=shift.getHalfday();
                halfdaystarttime=shift.getHalfdaystarttime();
                halfdayendtime=shift.getHalfdayendtime();
                entrytolerance=shift.getEntrytolerance();
                exittolerance=shift.getExittolerance();           
                shifttype=shift.getShifttypeid();
                minworkmins=shift.getMinworkmins();
                minworkminshd=shift.getMinworkminshd();
                beginningin=shift.getBeginningin();
                endin=shift.getEndin();
                beginningout=shift.getBeginningout();
                endout=shift.getEndout();
                endofbusinessday=shift.getEndofbusinessday();
            if(shift.getColorcode() !=null){
                shiftcolour = shift.getColorcode();
            }
                title="Shift Edit";
           }
                   
        Dialog<Shift> dialog = new Dialog<>();
        dialog.setTitle("");
        dialog.setHeaderText(LanguageLabels.getLabel("SHIFT_DETAILS_MSG"));
        // Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        // The dialog follows the application's text direction as given by AppUtils.
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
        // Create the shift labels and fields.
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(5);
        grid.setPadding(new Insets(20, 150,5, 5));
        TextField name = new TextField(shiftname);
        name.setPromptText(LanguageLabels.getLabel("SHIFT_NAME"));
        TextField txtshortname = new TextField(shortname);
        txtshortname.setPromptText(LanguageLabels.getLabel("SHORTNAME"));
        txtshortname.setMaxWidth(80);
        
        // Each time field is created from the stored text and read back with getTime() in the
        // result converter.
        TimeInputField txtstartime = new TimeInputField(starttime);
        TimeInputField txtendtime=new TimeInputField(endtime);
        TimeInputField txthalfdaystarttime = new TimeInputField(halfdaystarttime);
        TimeInputField txthalfdayendtime = new TimeInputField(halfdayendtime);
        TimeInputField txtendofbusinessday = new TimeInputField(endofbusinessday);
        TimeInputField txtbeginin=new TimeInputField(beginningin);
        TimeInputField txtendin = new TimeInputField(endin);
        TimeInputField txtbeginout=new TimeInputField(beginningout);
        TimeInputField txtendout = new TimeInputField(endout);
         // The begin and end windows for in and out punches sit beside the start and end time
         // fields; the code below enables them only for the rotating type.
         HBox beginbox = new HBox(2);
        beginbox.getChildren().addAll(new Label(LanguageLabels.getLabel("BEGIN")),txtbeginin,new Label(LanguageLabels.getLabel("END")),txtendin);
        HBox endbox = new HBox(2);
        endbox.getChildren().addAll(new Label(LanguageLabels.getLabel("BEGIN")),txtbeginout,new Label(LanguageLabels.getLabel("END")),txtendout);
        HBox hboxstart = new HBox(2); // Multi entry shifts - the start of the shift becomes read-only
        hboxstart.getChildren().addAll(txtstartime,beginbox);
        HBox hboxend = new HBox(2); //Multi entry shifts - the end of the shift becomes read-only
        hboxend.getChildren().addAll(txtendtime,endbox);
        // Numeric values are shown as text; a new shift starts with 0 in each field.
        TextField txtentrytolerance = new TextField(""+entrytolerance);
        txtentrytolerance.setPromptText("");
        txtentrytolerance.setMaxWidth(60);
        TextField txtexittolerance=new TextField(""+exittolerance);
        txtexittolerance.setPromptText("");
        txtexittolerance.setMaxWidth(60);
        TextField txtminworkmins = new TextField(""+minworkmins);
        txtminworkmins.setPromptText("");
        txtminworkmins.setMaxWidth(60);
        TextField txtminworkminshd = new TextField(""+minworkminshd);
        txtminworkminshd.setPromptText("");
        txtminworkminshd.setMaxWidth(60);

        ColorPicker colorPicker = new ColorPicker(Color.web(shiftcolour));
        colorPicker.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                Color c= colorPicker.getValue();
            }
        });


        // The name is capped at 40 characters and the short name at 3. The four minute fields are
        // capped at 3 characters and restricted to digits because the result converter parses
        // their text with Integer.parseInt.
        AppUtils.limitTextLength(name, 40);
        AppUtils.limitTextLength(txtshortname,3);
        AppUtils.limitTextLength(txtentrytolerance,3);
        AppUtils.limitTextLength(txtexittolerance,3);
        AppUtils.restrictToDigits(txtentrytolerance);
        AppUtils.restrictToDigits(txtexittolerance);
        AppUtils.limitTextLength(txtminworkmins,3);
        AppUtils.limitTextLength(txtminworkminshd,3);
        AppUtils.restrictToDigits(txtminworkminshd);
        AppUtils.restrictToDigits(txtminworkmins);
        
        grid.add(new Label(LanguageLabels.getLabel("SHIFT_NAME")), 0, 0);
        grid.add(name, 1, 0);
        
        grid.add(new Label(LanguageLabels.getLabel("SHORTNAME")), 0, 1);
        grid.add(txtshortname, 1, 1);
        
        // The location combo starts on the first location; for edits it is then set to the stored
        // location looked up by id.
        ObservableList<Location> data = FXCollections.observableArrayList(locations);
        ComboBox<Location> comboLoc = new ComboBox<Location>(data);
        comboLoc.getSelectionModel().selectFirst();
        if(isForEdit)
           comboLoc.setValue(locationService.findById(locationid));
        ObservableList<NameValueParam> shifttypelistdata = FXCollections.observableArrayList(shiftTypes);
        ComboBox<NameValueParam> comboShifttype = new ComboBox<NameValueParam>(shifttypelistdata);
        // The shift-type combo is selected by index through Constants.getShifttypeindex, while the
        // weekday combos are set by value through getWeekdayParam.
        if(isForEdit)
            comboShifttype.getSelectionModel().select(Constants.getShifttypeindex(shifttype));
        else
          comboShifttype.getSelectionModel().selectFirst();
        ObservableList<NameValueParam> woff1data = FXCollections.observableArrayList(weekdays);
        ComboBox<NameValueParam> comboWoff1 = new ComboBox<NameValueParam>(woff1data);
        if(isForEdit)
           comboWoff1.setValue(Constants.getWeekdayParam(weeklyoff1));
        else
           comboWoff1.getSelectionModel().selectFirst();
         ObservableList<NameValueParam> woff2data = FXCollections.observableArrayList(weekdays);
        ComboBox<NameValueParam> comboWoff2 = new ComboBox<NameValueParam>(woff2data);
        if(isForEdit)
           comboWoff2.setValue(Constants.getWeekdayParam(weeklyoff2));
        else
           comboWoff2.getSelectionModel().selectFirst();   
        ObservableList<NameValueParam> halfdaydata = FXCollections.observableArrayList(weekdays);
        ComboBox<NameValueParam> comboHalfday = new ComboBox<NameValueParam>(halfdaydata);
        if(isForEdit)
           comboHalfday.setValue(Constants.getWeekdayParam(halfday));
        else
         comboHalfday.getSelectionModel().selectFirst(); 
        grid.add(new Label(LanguageLabels.getLabel("LOCATION")), 0, 2);
        grid.add(comboLoc, 1,2);
        grid.add(new Label(LanguageLabels.getLabel("SHIFT_TYPE")), 0, 3);
        grid.add(comboShifttype, 1,3);
        // The type listener below fires only when the selection changes, so this block sets the
        // starting enabled state for the loaded type. For ROTATING, the weekly-off, half-day and
        // end-of-business-day controls are disabled and the begin/end windows enabled; every other
        // case, including a new shift, disables the begin/end windows.
        if(isForEdit){
            if(shifttype ==Constants.ROTATING){
                comboWoff1.setDisable(true);
                comboWoff2.setDisable(true);
                comboHalfday.setDisable(true);
                txthalfdaystarttime.setDisable(true);
                txthalfdayendtime.setDisable(true);
                txtminworkminshd.setDisable(true);
                beginbox.setDisable(false);
                endbox.setDisable(false);
                txtendofbusinessday.setDisable(true);
            }
            else if (shifttype ==Constants.MULTI_ENTRY){
                beginbox.setDisable(true);
                endbox.setDisable(true);
            }
            else{
               beginbox.setDisable(true);
               endbox.setDisable(true);           
            }
        }
        else{
           beginbox.setDisable(true);
           endbox.setDisable(true);           
        }
        
        // Re-applies the enabled state whenever the shift type changes, reading the type id by
        // parsing the selected item's value. Rotating enables the begin/end windows and disables
        // weekly offs, half day and end of business day. Multi-entry disables the start and end
        // rows, half day and tolerances. Any other type enables everything except the begin/end
        // windows.
        comboShifttype.valueProperty().addListener((observable, oldValue, newValue) -> {
            if(Integer.parseInt(newValue.getValue()) == Constants.ROTATING){ // Round the clock
                comboWoff1.setDisable(true);
                comboWoff2.setDisable(true);
                comboHalfday.setDisable(true);
                txthalfdaystarttime.setDisable(true);
                txthalfdayendtime.setDisable(true);
                txtminworkminshd.setDisable(true);
                txtendofbusinessday.setDisable(true);
                txtentrytolerance.setDisable(false);
                txtexittolerance.setDisable(false);
                hboxstart.setDisable(false);
                hboxend.setDisable(false);
                beginbox.setDisable(false);
                endbox.setDisable(false);
            }
            else if(Integer.parseInt(newValue.getValue()) == Constants.MULTI_ENTRY){ // Multi entry shift
                comboWoff1.setDisable(false);
                comboWoff2.setDisable(false);
                txtendofbusinessday.setDisable(false);
                comboHalfday.setDisable(true);
                txthalfdaystarttime.setDisable(true);
                txthalfdayendtime.setDisable(true);
                txtminworkminshd.setDisable(true);
                txtentrytolerance.setDisable(true);
                txtexittolerance.setDisable(true);
                // Emptying these makes the empty-field check in the result converter store 0 for
                // both tolerances.
                txtentrytolerance.setText("");
                txtexittolerance.setText("");
                hboxstart.setDisable(true);
                hboxend.setDisable(true);
            }
            else{
                comboWoff1.setDisable(false);
                comboWoff2.setDisable(false);
                comboHalfday.setDisable(false);
                txthalfdaystarttime.setDisable(false);
                txthalfdayendtime.setDisable(false);
                txtminworkminshd.setDisable(false);
                txtentrytolerance.setDisable(false);
                txtexittolerance.setDisable(false);
                txtendofbusinessday.setDisable(false);
                hboxstart.setDisable(false);
                hboxend.setDisable(false);
                beginbox.setDisable(true);
                endbox.setDisable(true);
            }
        });
        grid.add(new Label(LanguageLabels.getLabel("INTIME")), 0, 4);
        grid.add(hboxstart, 1,4);
        grid.add(new Label(LanguageLabels.getLabel("OUTTIME")), 0, 5);
        grid.add(hboxend, 1,5);
        
        grid.add(new Label(LanguageLabels.getLabel("END_OF_BUSINESS_DAY")), 0, 6);
        grid.add(txtendofbusinessday, 1, 6);
        
        grid.add(new Label(LanguageLabels.getLabel("WEEKLY_OFF1")), 0, 7);
        grid.add(comboWoff1, 1,7);
        grid.add(new Label(LanguageLabels.getLabel("WEEKLY_OFF2")), 0, 8);
        grid.add(comboWoff2, 1,8);
        grid.add(new Label(LanguageLabels.getLabel("HALF_DAY")), 0, 9);
        grid.add(comboHalfday, 1,9);
       
        grid.add(new Label(LanguageLabels.getLabel("HALF_DAY_INTIME")), 0, 10);
        grid.add(txthalfdaystarttime, 1, 10);
        
        grid.add(new Label(LanguageLabels.getLabel("HALF_DAY_OUTTIME")), 0, 11);
        grid.add(txthalfdayendtime, 1, 11);
        
        grid.add(new Label(LanguageLabels.getLabel("ENTRY_TOLERANCE")), 0, 12);
        grid.add(txtentrytolerance, 1, 12);        
        
        grid.add(new Label(LanguageLabels.getLabel("EXIT_TOLERANCE")), 0, 13);
        grid.add(txtexittolerance, 1, 13);
        
        // The icon is loaded twice because a JavaFX node can have only one parent, and each help
        // button needs its own ImageView.
        ImageView imgview = new ImageView(new Image(getClass().getResourceAsStream("icons/question.png")));
        imgview.setFitHeight(15);
        imgview.setFitWidth(15);
        
        ImageView imgview1 =new ImageView(new Image(getClass().getResourceAsStream("icons/question.png"))); 
        imgview1.setFitHeight(15);
        imgview1.setFitWidth(15);
        
        Button btnHelpminwork = new Button("",imgview);
        Button btnHelpminworkhd = new Button("",imgview1);
        // The help texts are fetched once here and captured by the two handlers below, which show
        // them in an info dialog.
        final String minwork = LanguageLabels.getLabel("MIN_WORK_EXPLANATION");
        final String minworkhalfday = LanguageLabels.getLabel("MIN_WORK_HALFDAY_EXPL");

        btnHelpminwork.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {
               AppUtils.showInfo(minwork,LanguageLabels.getLabel("MIN_WORK_TITLE"));
             }});
        
         btnHelpminworkhd.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent e) {
               AppUtils.showInfo(minworkhalfday,LanguageLabels.getLabel("MIN_HALFDAY_TITLE"));
             }});
         HBox minworkhb = new HBox();
         HBox minworkhdhb = new HBox();
         minworkhb.getChildren().add(txtminworkmins);
         minworkhb.getChildren().add(btnHelpminwork);
         minworkhb.setSpacing(10);
         minworkhdhb.getChildren().add(txtminworkminshd);
         minworkhdhb.getChildren().add(btnHelpminworkhd);
         minworkhdhb.setSpacing(10);
         grid.add(new Label(LanguageLabels.getLabel("MIN_WORK_MINS")), 0, 14);
         grid.add(minworkhb, 1,14);
                
        grid.add(new Label(LanguageLabels.getLabel("MIN_WORK_MINS_HALFDAY")), 0, 15);
        grid.add(minworkhdhb, 1,15);
        grid.add(new Label(LanguageLabels.getLabel("COLOR_CODE")), 0, 16);
        grid.add(colorPicker, 1,16);
        dialog.getDialogPane().setContent(grid);
                
       // runLater defers the focus request until after showAndWait has put the dialog on screen.
       Platform.runLater(() -> name.requestFocus());
       // Convert the result to a Shift when the save button is clicked.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == okButtonType) {
                // check for Half Day field if shift type is 1
                Shift enteredshift = new Shift();
                enteredshift.setName(name.getText());
                enteredshift.setShortname(txtshortname.getText());
                // Reads the selected location directly, so a location must be selected.
                enteredshift.setLocationid(comboLoc.getValue().getId());
                int ishifttype =Integer.parseInt(comboShifttype.getValue().getValue());
                enteredshift.setShifttypeid(ishifttype);
                // Takes the id from the passed shift: the stored id for edits, and whatever a new
                // Shift holds for adds.
                enteredshift.setId(shift.getId());
                // Fixed and multi-entry shifts keep weekly offs and end of business day and blank
                // the begin/end windows; rotating shifts (else branch) zero the weekly offs and
                // half day and keep the windows.
                if((ishifttype == Constants.FIXED)||(ishifttype ==Constants.MULTI_ENTRY)){
                   enteredshift.setWeeklyoff1(Integer.parseInt(comboWoff1.getValue().getValue()));
                   enteredshift.setWeeklyoff2(Integer.parseInt(comboWoff2.getValue().getValue()));
                   enteredshift.setWeeklyoff2bitmap("11111");
                   enteredshift.setBeginningin("");
                   enteredshift.setEndin("");
                   enteredshift.setBeginningout("");
                   enteredshift.setEndout("");
                   enteredshift.setEndofbusinessday(txtendofbusinessday.getTime());
                   // Half-day times are read only for fixed shifts whose half-day choice is not 0;
                   // otherwise their setters are not called here.
                   if(ishifttype == Constants.FIXED){
                       enteredshift.setHalfday(Integer.parseInt(comboHalfday.getValue().getValue()));
                       if(enteredshift.getHalfday() !=0){
                           enteredshift.setHalfdaystarttime(txthalfdaystarttime.getTime());
                           enteredshift.setHalfdayendtime(txthalfdayendtime.getTime());   
                       }
                   }
                   else{
                       // For multi-entry, the start and end times and tolerances set here are
                       // replaced further down by the values read from the fields.
                       enteredshift.setHalfday(0);
                       enteredshift.setHalfdaystarttime("");
                       enteredshift.setHalfdayendtime("");
                       enteredshift.setEntrytolerance(0);
                        enteredshift.setExittolerance(0);
                        enteredshift.setStarttime("");
                        enteredshift.setEndtime("");
                   }
                }
                else{
                   enteredshift.setWeeklyoff1(0);
                   enteredshift.setWeeklyoff2(0);
                   enteredshift.setHalfday(0);
                   enteredshift.setHalfdaystarttime("");
                   enteredshift.setHalfdayendtime("");
                   enteredshift.setEndofbusinessday("");
                   enteredshift.setBeginningin(txtbeginin.getTime());
                   enteredshift.setEndin(txtendin.getTime());
                   enteredshift.setBeginningout(txtbeginout.getTime());
                   enteredshift.setEndout(txtendout.getTime());
                }
                // ColorPicker components run from 0 to 1, so each is scaled to 0-255 and truncated
                // before hex conversion; a red of 0.5 becomes 127.
                Color c = colorPicker.getValue();
                enteredshift.setColorcode(AppUtils.rgbToHex((int)(c.getRed()*255),(int)(c.getGreen()*255),(int)(c.getBlue()*255)));
                enteredshift.setStarttime(txtstartime.getTime());
                enteredshift.setEndtime(txtendtime.getTime());
                // Empty numeric fields, such as the tolerances emptied for multi-entry, are stored
                // as 0 instead of being parsed.
                if(txtentrytolerance.getText().length() > 0)
                    enteredshift.setEntrytolerance(Integer.parseInt(txtentrytolerance.getText()));
                else
                    enteredshift.setEntrytolerance(0);
                if(txtexittolerance.getText().length() >0)
                   enteredshift.setExittolerance(Integer.parseInt(txtexittolerance.getText()));
                else
                   enteredshift.setExittolerance(0);
                if(txtminworkmins.getText().length()>0)
                    enteredshift.setMinworkmins(Integer.parseInt(txtminworkmins.getText()));
                else
                    enteredshift.setMinworkmins(0);
                if(txtminworkminshd.getText().length()>0)
                    enteredshift.setMinworkminshd(Integer.parseInt(txtminworkminshd.getText()));
                else
                   enteredshift.setMinworkminshd(0);
                return enteredshift;
                }
                return null;
        });
        // Shows the dialog again after a failed save or when the name is empty. The loop ends on a
        // successful save or when showAndWait returns an empty Optional, as on cancel. Reopening
        // the same dialog keeps the user's entries in its fields.
        boolean doIContinue=true;
        while(doIContinue){
            Optional<Shift> result = dialog.showAndWait();
            if (result.isPresent()) {
                if (result.get() != null) {
                    if (result.get().getName().length() > 0) {
                        StringBuffer sbf = new StringBuffer();
                        // save reports its message through sbf: shown in green on the status label
                        // on success, or in an error dialog on failure.
                        if (shiftService.save(result.get(), sbf)) {
                            statuslabel.setTextFill(Color.GREEN);
                            statuslabel.setText(sbf.toString());
                            // After a save, the whole list is reloaded from the facade and given
                            // display text again, so the new or edited row appears as stored.
                            shifts.clear();
                            shiftTable.getItems().clear();
                            shifts = shiftService.findAll();
                            for(Shift lshift: shifts) {
                                  prepareForDisplay(lshift);                    
                            }
                            ObservableList<Shift> shiftdata = FXCollections.observableArrayList(shifts);
                            shiftTable.setItems(shiftdata);
                            doIContinue=false;
                    } else {
                        AppUtils.showError(sbf.toString());
                        }
                    }
                }
            }
            else
                doIContinue =false;
            }
        }
    
    @FXML
    private void handleAddAction(ActionEvent event) {
        // A new Shift supplies the id that showShiftDialog copies into the entered shift.
        showShiftDialog(false,new Shift());

    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        System.out.println("Edit button clicked!");    
        // Nothing happens when no row is selected.
        Shift shift = shiftTable.getSelectionModel().getSelectedItem();
        if (shift != null) {
        // something was selected
          showShiftDialog(true,shift);      
         }
    }

    @FXML
    private void handleDeleteAction(ActionEvent event) {
       // Deletion is refused if the shift has attendance records or any crew references it;
       // otherwise it needs the user's confirmation.
       Shift shift = shiftTable.getSelectionModel().getSelectedItem();
        if (shift != null) {
         // row is selected. check if the shift has attendance records.
         AttendanceRecordFacade attrecFacade = new AttendanceRecordFacade();
         if(attrecFacade.hasAttendanceForShift(shift.getId())){
             AppUtils.showError(LanguageLabels.getLabel("SHIFT_DEL_ERROR"));
             return;
         }
        // check if any crew uses this shift as default or allowed shift.
        CrewDao crewFacade = new CrewDao();
        List<Crew> crewList = crewFacade.findAll();
        for(Crew cr: crewList){
            if(cr.getShiftid().intValue() == shift.getId().intValue()){
                AppUtils.showError(LanguageLabels.getLabel("SHIFT_CREW_ERROR"));
                return;
            }
           String checkString = "|" + shift.getId() + "|";
            if(cr.getAllowedshifts().contains(checkString)){
                AppUtils.showError(LanguageLabels.getLabel("SHIFT_CREW_ERROR"));
                return;
            } 
        }
        if(AppUtils.confirmDelete()){
           System.out.println("OK Chosen!"); 
            // The remove runs inside a transaction, and the entity manager is closed in finally
            // whether the delete succeeded or threw. On any exception the status shows the failure
            // text and the table is not reloaded.
            try{
                shiftService.beginTransaction();
                shiftService.remove(shift);
                shiftService.commitTransaction();
                 statuslabel.setTextFill(Color.GREEN);
                 statuslabel.setText(LanguageLabels.getLabel("SHIFT_DEL_SUCCESS"));
                 // The reloaded list replaces shifts, gets its display text, and becomes the
                 // table's new items.
                 shifts = shiftService.findAll();
                for(Shift lshift: shifts) {
                      prepareForDisplay(lshift);                    
                }
                ObservableList<Shift> data = FXCollections.observableArrayList(shifts);
                shiftTable.setItems(data);
                }
                catch(Exception ex){
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText(LanguageLabels.getLabel("SHIFT_DEL_FAILURE"));
                    } finally{
                    shiftService.closeEntityManager();
                }
           }
          else {
             System.out.println("Cancel Chosen!");
            }
        }
    }

  
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The facades and choice lists are set up before prepareForDisplay runs, since it looks up
        // locations; weekdays and shiftTypes are needed later by the dialog.
        shiftService = new ShiftFacade();
        shifts = shiftService.findAll();

        locationService = new LocationFacade();
        locations=locationService.findAll();
        
        weekdays = Constants.getWeekdayList(true);
        shiftTypes= Constants.getShiftTypeList();
        
        for(Shift lshift: shifts) {
              prepareForDisplay(lshift);                    
        }
        System.out.println("Setting data !!! !");
        ObservableList<Shift> data = FXCollections.observableArrayList(shifts);
        
		shiftTable.setItems(data);
		// PropertyValueFactory finds each value through the Shift getter for the given name, so
		// these strings must match Shift's property names; the str* ones hold text filled by
		// prepareForDisplay.
		colshiftname.setCellValueFactory(new PropertyValueFactory("name"));
                colshiftshortname.setCellValueFactory(new PropertyValueFactory("shortname"));
                collocation.setCellValueFactory(new PropertyValueFactory("strlocation"));
                colshifttype.setCellValueFactory(new PropertyValueFactory("strshifttype"));
                colstarttime.setCellValueFactory(new PropertyValueFactory("starttimestr"));
                colendtime.setCellValueFactory(new PropertyValueFactory("endtimestr"));
                colweeklyoff1.setCellValueFactory(new PropertyValueFactory("strweeklyoff1"));
                colweeklyoff2.setCellValueFactory(new PropertyValueFactory("strweeklyoff2"));
                colhalfday.setCellValueFactory(new PropertyValueFactory("strhalfday"));
                colhalfdaystart.setCellValueFactory(new PropertyValueFactory("halfdaystarttime"));
                colhalfdayend.setCellValueFactory(new PropertyValueFactory("halfdayendtime"));
                colentrytolerance.setCellValueFactory(new PropertyValueFactory("entrytolerance"));
                colexittolerance.setCellValueFactory(new PropertyValueFactory("exittolerance"));
                colminworkmins.setCellValueFactory(new PropertyValueFactory("minworkmins"));
                colminworkminshd.setCellValueFactory(new PropertyValueFactory("minworkminshd"));
                // Column titles are set before the wrapHeader calls below, because wrapHeader
                // copies the current text into its label.
                colshiftname.setText(LanguageLabels.getLabel("SHIFT_NAME"));
                collocation.setText(LanguageLabels.getLabel("LOCATION"));
                colshifttype.setText(LanguageLabels.getLabel("SHIFT_TYPE"));
                colstarttime.setText(LanguageLabels.getLabel("INTIME"));
                colendtime.setText(LanguageLabels.getLabel("OUTTIME"));
                colweeklyoff1.setText(LanguageLabels.getLabel("WEEKLY_OFF1"));
                colweeklyoff2.setText(LanguageLabels.getLabel("WEEKLY_OFF2"));
                colhalfday.setText(LanguageLabels.getLabel("HALF_DAY"));
                colhalfdaystart.setText(LanguageLabels.getLabel("HALF_DAY_INTIME"));
                colhalfdayend.setText(LanguageLabels.getLabel("HALF_DAY_OUTTIME"));
                colentrytolerance.setText(LanguageLabels.getLabel("ENTRY_TOLERANCE"));
                colexittolerance.setText(LanguageLabels.getLabel("EXIT_TOLERANCE"));
                colminworkmins.setText(LanguageLabels.getLabel("MIN_WORK_MINS"));
                colminworkminshd.setText(LanguageLabels.getLabel("MIN_WORK_MINS_HALFDAY"));
                colshiftshortname.setText(LanguageLabels.getLabel("SHORTNAME"));
                sr.setText(LanguageLabels.getLabel("SR"));
                lbltitle.setText(LanguageLabels.getLabel("SHIFTS"));
                lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));
                colstarttime.setStyle( "-fx-font-size:9px;");
                colendtime.setStyle( "-fx-font-size:9px;");
                
                wrapHeader(colweeklyoff1);
                wrapHeader(sr);
                wrapHeader(colshiftname);
                wrapHeader(collocation);
                wrapHeader(colshifttype);
                wrapHeader(colweeklyoff2);
                wrapHeader(colshiftshortname);
                wrapHeader(colstarttime);
                wrapHeader(colendtime);
                wrapHeader(colhalfday);
                wrapHeader(colhalfdaystart);
                wrapHeader(colhalfdayend);
                wrapHeader(colentrytolerance);
                wrapHeader(colexittolerance);
                wrapHeader(colminworkmins);
                wrapHeader(colminworkminshd);
                
                add.setText(LanguageLabels.getLabel("ADD"));
                edit.setText(LanguageLabels.getLabel("EDIT"));
                del.setText(LanguageLabels.getLabel("DELETE"));
                
                // The row number is the item's index in the current items plus 1, so the third row
                // shows "3".
                sr.setCellValueFactory(column -> new ReadOnlyObjectWrapper(shiftTable.getItems().indexOf(column.getValue()) + 1).asString());
        // finally add row factory.
        shiftTable.setRowFactory(tvi -> {
            final TableRow<Shift> row = new TableRow<>();
            row.setOnMouseClicked((javafx.scene.input.MouseEvent e) -> {
                        if (e.getClickCount() == 2 && (!row.isEmpty())) {
                            // Double click opens the row's shift for editing
                            Shift rowData = row.getItem();
                            showShiftDialog(true, rowData);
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
