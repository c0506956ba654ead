/*
 * Drives the employee screen of a JavaFX attendance application: searching, viewing, adding,
 * editing, marking as left, rejoining, deleting, exporting and importing employee records.
 * initialize loads the lookup lists and wires the table. handleSearchAction runs a background Task
 * that fills the shared employees list, and a message listener then hands that list to the table
 * on the FX thread. Row clicks either draw a read-only details grid or open showEmployeeDialog,
 * which reopens until EmployeeFacade.saveEmployee succeeds or the user cancels, then copies any
 * chosen photo and reruns the search. Export writes comma-separated text or an HSSF workbook in
 * the column order both import methods read back, and each import runs every row of a file inside
 * one transaction that is rolled back at the first invalid row.
 */
package pellavex;

import com.sats.JDate;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Screen;

import javax.imageio.ImageIO;

import app.attendance.AdminPasswordChecker;
import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.EmployeeTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;

import model.Constants;
import model.Crew;
import model.Department;
import model.Employee;
import model.Employeetype;
import model.Location;
import model.NameValueParam;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.controlsfx.control.textfield.TextFields;

public class EmployeeController implements Initializable {

    /**
     * Centered horizontally in initialize from the primary screen width, and first narrowed by 20
     * pixels when AppUtils.arabicLayout is set.
     */
    @FXML
    private Pane searchPane;

    @FXML
    private Label lbltitle;

    /**
     * Shown when a search, export or import starts and hidden again by that task's message
     * listener, so it acts as the busy indicator for all three background jobs.
     */
    @FXML
    private ImageView imgProcessing;

    @FXML
    private Button btnSearch;

    /**
     * rejoin and del are shown as a pair with opposite visibility: del (labelled MARK_LEFT) for a
     * working employee, rejoin for one who has left. A search hides both until a row is clicked.
     */
    @FXML
    private Button rejoin;

    /**
     * Labelled DELETE in initialize and anchored 50 pixels from the bottom together with the other
     * action buttons.
     */
    @FXML
    private Button delete;

    @FXML
    private Label lbllocation;

    @FXML
    private Label lbldepartment;

    @FXML
    private Label lblemployee;

    @FXML
    private Label lbltip;

    @FXML
    private Button btnexport;

    @FXML
    private Button btnimport;

    /**
     * Holds "Excel" and "CSV". handleExportAction writes text only when the value equals "csv"
     * ignoring case; any other value produces a workbook.
     */
    @FXML
    private ComboBox comboFormat;;

    /**
     * Same two options as comboFormat. handleImportAction and its worker both compare the value
     * with "excel" ignoring case, choosing importExcel on a match and importCsv otherwise.
     */
    @FXML
    private ComboBox comboFormatImport;;

    /**
     * Holds the WITH_DATA and BLANK labels. handleExportAction loads employees only when the
     * selected text contains the lowercase word data; otherwise the export holds just the header
     * row, which can serve as an empty template for import.
     */
    @FXML
    private ComboBox comboData;

    /**
     * After initialize, index 0 is a synthetic Location with id 0 labelled ALL_LOCATIONS, and it
     * is preselected. handleSearchAction passes the selected id straight to searchEmployees.
     */
    @FXML
    private ComboBox<Location> comboLocation;

    /**
     * Same arrangement as comboLocation: a synthetic Department with id 0 labelled ALL_DEPARTMENTS
     * sits first and is preselected.
     */
    @FXML
    private ComboBox<Department> comboDepartment;

    @FXML
    private ComboBox<Crew> comboCrew;

    /**
     * Bound to autocompletion over employeeDao.getEmployeeSuggestions in initialize, and rebound
     * after each save and each successful import so new names appear. Its text becomes the name
     * pattern for the search.
     */
    @FXML
    private TextField txtEmpName;

    /**
     * Each completed search replaces the items instead of editing them in place. The row factory
     * set in initialize handles single and double clicks.
     */
    @FXML
    private TableView<Employee> employeeTable;

    @FXML
    private TableColumn<Employee, String> colemployeename;;

    @FXML
    private TableColumn<Employee, String> colemployeecode;

    @FXML
    private TableColumn<Employee, String> coldoj;

    @FXML
    private TableColumn<Employee, String> collocation;

    @FXML
    private TableColumn<Employee, String> coldepartment;

    /**
     * Starts as the FXML-injected pane, and every showEmployeeDetails call swaps it for a newly
     * built GridPane. Its visibility also records whether details are on screen: searches hide it,
     * and the save, mark-left and rejoin paths redraw details only when it was visible.
     */
    @FXML
    private GridPane grid;

    @FXML
    private AnchorPane empdetailspane;;

    /**
     * Serial number column. Its value is the row's position in the current items plus one,
     * computed in initialize rather than read from Employee.
     */
    @FXML
    private TableColumn<Employee, String> sr;

    /**
     * Shows the outcome of the last save, delete, mark-left or rejoin, in green for success and
     * red for failure.
     */
    @FXML
    private Label statuslabel;

    @FXML
    private Button add;

    @FXML
    private Button edit;
    
    @FXML
    private Button del;

    /**
     * One facade instance shared by the FX thread and by the search and import worker threads. The
     * delete, mark-left, rejoin and import paths each open a transaction on it, and the first
     * three close its entity manager in a finally block.
     */
    private EmployeeFacade employeeDao;

    /**
     * The search worker replaces this list on its own thread. The FX-thread listener reads it only
     * after the worker has posted its message, so the table sees the finished list. It starts
     * empty, so the table is empty until the first search.
     */
    private List<Employee> employees;

    private LocationFacade locationDao;

    private DepartmentDao departmentDao;

    private EmployeeTypeFacade employeeTypeDao;

    private ShiftFacade shiftDao;

    private CrewDao crewDao;

    /**
     * locations and departments get the synthetic id-0 entry inserted at index 0 in initialize.
     * crews and employeeTypes are offered unchanged in the employee dialog, while the dialog
     * fetches locations and departments afresh from their DAOs.
     */
    private List<Location> locations;

    private List<Department> departments;

    private List<Crew> crews;

    private List<Employeetype> employeeTypes;

    /**
     * Items for the dialog's gender combo. Each option's value string is parsed as a short when
     * the dialog result is built.
     */
    private List<NameValueParam> genderOptions;

    /**
     * Overwritten whenever a photo is read for the details grid, the dialog preview or a chosen
     * file. The saved copy is made from photoFile, not from this image.
     */
    private BufferedImage photo;

    /**
     * Reset when a dialog opens and at the start of each file pick. It is set true only after a
     * chosen file has been read and shown, so a pick that fails disables the copy after save.
     */
    private boolean photoChanged;

    /**
     * The file picked in the dialog. After a successful save it is copied to db/photos under the
     * saved employee code when photoChanged is true.
     */
    File photoFile;

    /**
     * Shows a modal error alert and blocks until it is closed. The header always speaks of saving,
     * although the import path also routes its failure messages here.
     */
    private void showError(String error) {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("Error while saving employee details");
        alert.setContentText(error);
        alert.showAndWait();
    }

    /**
     * Replaces a column's plain header with a wrapped, centered label inside a StackPane. The
     * stack's preferred width tracks the column width minus 5 pixels and the label tracks the
     * stack, so long localized headings wrap instead of being cut off; a 120 pixel column gives a
     * 115 pixel label.
     */
    private void styleColumnHeader(TableColumn col) {
        Label label = new Label(col.getText());
        label.setStyle("-fx-padding: 8px;");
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
     * Fills the location and department name strings that the table's location and department
     * columns display. Each lookup sits in its own try block, so an unknown id or a failed query
     * leaves only that name unset while the other is still filled.
     */
    private void resolveEmployeeNames(Employee lemployee) {
        System.out.println("Location id " + lemployee.getLocationid());
        System.out.println("Department id " + lemployee.getDepartmentid());
        try {
            lemployee.setLocationnamestr(locationDao.find(new Integer(lemployee.getLocationid())).getName());

        } catch (Exception ex) {

        }

        try {
            // Creates a new DepartmentDao for each call rather than using the departmentDao field.
            lemployee.setDepartmentnamestr(new DepartmentDao().find(new Integer(lemployee.getDepartmentid())).getName());
        } catch (Exception ex) {

        }
    }

    private void boldLabels(Label... labellist) {
        for (Label label : labellist) {
            label.setStyle("-fx-font-weight: BOLD");
        }

    }

    /**
     * Builds a fresh read-only details card for one employee and places it 50 pixels to the right
     * of the table's current width. It is called on a single click on a row, and after save,
     * mark-left and rejoin when details were visible. Every value is looked up again from the
     * employee's ids on each call.
     */
    private void showEmployeeDetails(Employee employee) {

        int employeetype = employee.getEmployeetypeid();
        String stremptype = "";
        // A type id of zero or less skips the lookup and leaves the type text empty.
        if (employeetype > 0) {
            stremptype = employeeTypeDao.find(Integer.valueOf(employeetype)).getName();
        }
        // The heading joins name, type and status. With name NAME and type T it reads
        // NAME(<EMP_TYPE> T, <EMP_STATUS> <WORKING>), each bracketed part being the localized
        // label. LEFT replaces WORKING for any status other than Constants.WORKING.
        String employeename = employee.getName() + "(" + LanguageLabels.getLabel("EMP_TYPE") + " " + stremptype + ", " + LanguageLabels.getLabel("EMP_STATUS");
        if (employee.getStatus() == Constants.WORKING) {
            employeename += " " + LanguageLabels.getLabel("WORKING") + ")";
        } else {
            employeename += " " + LanguageLabels.getLabel("LEFT") + ")";
        }
        String employeecode = employee.getCode();
        String currentaddress = employee.getCurrentaddress();
        String residenceno = employee.getResidenceno();
        String primarymobile = employee.getPrimarymobile();
        String secondarymobile = employee.getSecondarymobile();
        String officialmail = employee.getOfficialemail();
        int deviceuserid = employee.getDeviceuserid();
        int gender = employee.getGender().shortValue();
        // Any gender value other than Constants.FEMALE is shown with the MALE label.
        String strgender = LanguageLabels.getLabel("MALE");
        if (gender == Constants.FEMALE) {
            strgender = LanguageLabels.getLabel("FEMALE");
        }
        String strDoj = employee.getDojstr();
        String strDob = employee.getDobstr();
        String strlocation = "";
        String strdepartment = "";
        String strdefaultshift = "";
        // All three lookups share one try block. A failure in the location lookup therefore leaves
        // department and crew blank too, and a failed department lookup leaves crew blank.
        try {
            strlocation = locationDao.find(Integer.valueOf(employee.getLocationid())).getName();
            strdepartment = departmentDao.find(Integer.valueOf(employee.getDepartmentid())).getName();
            strdefaultshift = crewDao.find(Integer.valueOf(employee.getDefaultshift().intValue())).getName();

        } catch (Exception ex) {}
        // The placeholder icon is loaded from the class path relative to this class's package. It
        // is replaced when a JPEG named after the employee code exists under user.dir/db/photos,
        // for example db/photos/E12.jpg for code E12. A read failure keeps the placeholder.
        ImageView imgview = new ImageView(new Image(getClass().getResourceAsStream("icons/emp.jpg")));
        imgview.setFitHeight(100);
        imgview.setFitWidth(80);
        File existingfile = new File(System.getProperty("user.dir") + "/db/photos/" + employeecode + ".jpg");
        if (existingfile.exists()) {
            try {

                photo = ImageIO.read(existingfile);
                Image image = SwingFXUtils.toFXImage(photo, null);
                imgview.setImage(image);
            } catch (Exception ex) {}
        }

        // Removing the previous card first keeps only one details card in the pane. The new grid
        // is then stored back in the field so the next call removes it in turn.
        empdetailspane.getChildren().remove(grid);
        grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        // Positions are computed from the table's width at call time, so a resized table moves the
        // card on the next redraw.
        grid.setLayoutX(employeeTable.getLayoutX() + employeeTable.getWidth() + 50);
        grid.setLayoutY(employeeTable.getLayoutY());
        grid.setVisible(true);
        grid.setPadding(new Insets(10, 150, 10, 10));
        grid.setStyle("-fx-background-color: white;-fx-border-radius: 10.0;-fx-background-radius: 5.0; -fx-border-color: #0099FF;-fx-border-width: 2px;");

        // Rows run from 0 to 14, with the caption in column 0 and the value in column 1; the photo
        // sits alone in row 0.
        VBox imgbox = new VBox(0);
        imgbox.getChildren().addAll(imgview);
        grid.add(imgbox, 0, 0);

        Label lempname = new Label(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        grid.add(lempname, 0, 1);
        Label lblname = new Label(employeename);
        // Name color follows status: green for Constants.WORKING, red otherwise, matching the
        // WORKING or LEFT word in the heading.
        if (employee.getStatus() == Constants.WORKING) {
            lblname.setTextFill(Color.GREEN);
        } else {
            lblname.setTextFill(Color.RED);
        }
        grid.add(lblname, 1, 1);

        Label lempcode = new Label(LanguageLabels.getLabel("EMPLOYEE_CODE"));
        grid.add(lempcode, 0, 2);
        grid.add(new Label(employeecode), 1, 2);

        Label luserid = new Label(LanguageLabels.getLabel("DEV_USER_ID"));
        grid.add(luserid, 0, 3);
        grid.add(new Label("" + deviceuserid), 1, 3);

        Label ldoj = new Label(LanguageLabels.getLabel("DATE_OF_JOINING"));
        grid.add(ldoj, 0, 4);
        grid.add(new Label(strDoj), 1, 4);

        Label llocation = new Label(LanguageLabels.getLabel("LOCATION"));
        grid.add(llocation, 0, 5);
        grid.add(new Label(strlocation), 1, 5);

        Label ldepartment = new Label(LanguageLabels.getLabel("DEPARTMENT"));
        grid.add(ldepartment, 0, 6);
        grid.add(new Label(strdepartment), 1, 6);

        Label ldefaultshift = new Label(LanguageLabels.getLabel("CREW"));
        grid.add(ldefaultshift, 0, 7);
        grid.add(new Label(strdefaultshift), 1, 7);

        Label lgender = new Label(LanguageLabels.getLabel("GENDER"));
        grid.add(lgender, 0, 8);
        grid.add(new Label(strgender), 1, 8);

        Label ldob = new Label(LanguageLabels.getLabel("DATE_OF_BIRTH"));
        grid.add(ldob, 0, 9);
        grid.add(new Label(strDob), 1, 9);

        Label laddress = new Label(LanguageLabels.getLabel("ADDRESS"));
        grid.add(laddress, 0, 10);
        // The address wraps within 300 pixels, so a long address makes the row taller rather than
        // the card wider.
        Label lcurrentaddress = new Label(currentaddress);
        lcurrentaddress.setWrapText(true);
        lcurrentaddress.setMaxWidth(300);
        grid.add(lcurrentaddress, 1, 10);

        Label lprimarymobile = new Label(LanguageLabels.getLabel("PRIMARY_MOBILE"));
        grid.add(lprimarymobile, 0, 11);
        grid.add(new Label(primarymobile), 1, 11);

        Label lalternatemobile = new Label(LanguageLabels.getLabel("ALTERNATE_MOBILE"));
        grid.add(lalternatemobile, 0, 12);
        grid.add(new Label(secondarymobile), 1, 12);

        Label lresidenceno = new Label(LanguageLabels.getLabel("RESIDENCE_NO"));
        grid.add(lresidenceno, 0, 13);
        grid.add(new Label(residenceno), 1, 13);

        Label lofficialemail = new Label(LanguageLabels.getLabel("OFFICIAL_EMAIL"));
        grid.add(lofficialemail, 0, 14);
        grid.add(new Label(officialmail), 1, 14);

        // Bolds only the caption labels; the value labels keep the default weight.
        boldLabels(lempname, lempcode, laddress, lalternatemobile, ldefaultshift, ldepartment, ldob, ldoj, lgender, llocation, lofficialemail, lprimarymobile, lresidenceno, luserid);

        empdetailspane.getChildren().add(grid);
    }

    /**
     * Shows the employee dialog; if isForEdit is false a new employee is
     * added, else the given employee is edited.
     *
     * @param isForEdit
     * @param employee
     */
    private void showEmployeeDialog(boolean isForEdit, Employee employee) {
        // Reset on every opening so a photo chosen in an earlier dialog is never copied for this
        // employee.
        photoChanged = false;
        String employeename = "";
        String title = "Employee Addition";
        String employeecode = "";
        String currentaddress = "";
        String residenceno = "";
        String primarymobile = "";
        String secondarymobile = "";
        String officialmail = "";
        String locationname = "";
        String departmentname = "";
        String defaultshiftname = "";
        String defaultcrewname = "";
        String emptypename = "";
        short locationid = 0;
        short departmentid = 0;
        short gender = 0;
        short employeetype = 0;
        short defaultshiftid = 0;
        // Add mode starts with both dates from a new JDate and all ids at zero. Edit mode replaces
        // every value below with the passed employee's values.
        LocalDate ldoj = new JDate().toLocalDate();
        LocalDate ldob = new JDate().toLocalDate();
        int deviceuserid = 0;
        boolean ignorelate = false;
        boolean ignoreabsent = false;
        boolean multibranchaccess = false;
        boolean ignoreearly = false;
        boolean ignorepenalty = false;
        if (isForEdit) {
            employeename = employee.getName();
            locationid = employee.getLocationid();
            employeetype = employee.getEmployeetypeid();
            employeecode = employee.getCode();
            currentaddress = employee.getCurrentaddress();
            residenceno = employee.getResidenceno();
            primarymobile = employee.getPrimarymobile();
            secondarymobile = employee.getSecondarymobile();
            officialmail = employee.getOfficialemail();
            locationid = employee.getLocationid();
            defaultshiftid = employee.getDefaultshift();
            departmentid = employee.getDepartmentid();
            deviceuserid = employee.getDeviceuserid();
            gender = employee.getGender();
            employeetype = employee.getEmployeetypeid();
            // Stored java.util.Date values are turned into LocalDate through their millisecond
            // time so the DatePickers can show them.
            ldoj = new JDate(employee.getDoj().getTime()).toLocalDate();
            ldob = new JDate(employee.getDob().getTime()).toLocalDate();
            try {
                locationname = locationDao.find(Integer.valueOf(locationid)).getName();
                departmentname = departmentDao.find(Integer.valueOf(departmentid)).getName();
                defaultcrewname = crewDao.find(Integer.valueOf(defaultshiftid)).getName();
                emptypename = employeeTypeDao.find(Integer.valueOf(employeetype)).getName();

            } catch (Exception ex) {}

            ignorelate = employee.getIgnorelate();

            ignoreearly = employee.getIgnoreearly();

            ignoreabsent = employee.getIgnoreabsent();
            ignorepenalty = employee.getIgnorepenalty();

            multibranchaccess = employee.getMultibranchaccess();

            title = "Employee Edit";
        }

        // Create the custom dialog.
        Dialog dialog = new Dialog<>();
        dialog.setHeaderText(LanguageLabels.getLabel("EMP_DETAILS_MSG"));

        // Set the button types.
        ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
        // The dialog has only two buttons; the result converter below treats any button other than
        // Save as a cancel.
        dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
        dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(5);
        grid.setPadding(new Insets(20, 150, 10, 10));

        TextField txtname = new TextField(employeename);
        txtname.setPromptText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        txtname.setMaxWidth(120);
        // Each text field is given a cap through AppUtils.limitTextLength: name 50, code 10,
        // device id 10, address 180, phone numbers 30, e-mail 40.
        AppUtils.limitTextLength(txtname, 50);
        TextField txtcode = new TextField(employeecode);
        txtcode.setPromptText(LanguageLabels.getLabel("EMPLOYEE_CODE"));
        txtcode.setMaxWidth(80);
        AppUtils.limitTextLength(txtcode, 10);
        TextField txtdeviceid = new TextField("" + deviceuserid);
        txtdeviceid.setPromptText(LanguageLabels.getLabel("DEV_USER_ID"));
        txtdeviceid.setMaxWidth(80);
        AppUtils.limitTextLength(txtdeviceid, 10);
        // The device id field is also passed to AppUtils.restrictToDigits, since its text is
        // parsed with Integer.parseInt when the dialog result is built.
        AppUtils.restrictToDigits(txtdeviceid);
        // The filter consumes the Save click while the device id is empty or only spaces, keeping
        // the dialog open. Without it the result converter would call Integer.parseInt on an empty
        // string and throw.
        dialog.getDialogPane().lookupButton(okButtonType).addEventFilter(ActionEvent.ACTION, ev -> {
            if (txtdeviceid.getText().trim().isEmpty()) {
                ev.consume();
            }
        });

        TextField txtaddress = new TextField(currentaddress);
        txtaddress.setPromptText(LanguageLabels.getLabel("ADDRESS"));
        txtaddress.setMaxWidth(200);
        AppUtils.limitTextLength(txtaddress, 180);

        TextField txtresidenceno = new TextField(residenceno);
        txtresidenceno.setPromptText(LanguageLabels.getLabel("RESIDENCE_NO"));
        txtresidenceno.setMaxWidth(100);
        AppUtils.limitTextLength(txtresidenceno, 30);

        TextField txtprimarymobile = new TextField(primarymobile);
        txtprimarymobile.setPromptText(LanguageLabels.getLabel("PRIMARY_MOBILE"));
        txtprimarymobile.setMaxWidth(100);
        AppUtils.limitTextLength(txtprimarymobile, 30);
        TextField txtalternatecontact = new TextField(secondarymobile);
        txtalternatecontact.setPromptText(LanguageLabels.getLabel("ALTERNATE_MOBILE"));
        txtalternatecontact.setMaxWidth(100);
        AppUtils.limitTextLength(txtalternatecontact, 30);

        TextField txtofficialmail = new TextField(officialmail);
        txtofficialmail.setPromptText(LanguageLabels.getLabel("OFFICIAL_EMAIL"));
        txtofficialmail.setMaxWidth(200);
        AppUtils.limitTextLength(txtofficialmail, 40);

        CheckBox chkignorelate = new CheckBox();
        chkignorelate.setSelected(ignorelate);
        CheckBox chkignoreabsent = new CheckBox();
        chkignoreabsent.setSelected(ignoreabsent);

        CheckBox chkmultibranchaccess = new CheckBox();
        chkmultibranchaccess.setSelected(multibranchaccess);

        CheckBox chkignoreearly = new CheckBox();
        chkignoreearly.setSelected(ignoreearly);

        CheckBox chkignorepenalty = new CheckBox();
        chkignorepenalty.setSelected(ignorepenalty);

        // Both pickers are seeded from the values above, share AppUtils.DATE_CONVERTER for their
        // text form, and are linked through AppUtils.bindDatePickers.
        DatePicker dtdob = new DatePicker(ldob);
        DatePicker dtdoj = new DatePicker(ldoj);

        dtdob.setConverter(AppUtils.DATE_CONVERTER);
        dtdoj.setConverter(AppUtils.DATE_CONVERTER);

        AppUtils.bindDatePickers(dtdob, dtdoj);
        // Locations and departments come from findAll at each opening rather than from the cached
        // lists. Employee types and crews come from the lists loaded once in initialize.
        ObservableList<Location> data
                = FXCollections.observableArrayList(locationDao.findAll());
        ComboBox<Location> comboLoc = new ComboBox<>(data);
        // The first entry is selected by default; in edit mode it is replaced by the entity looked
        // up from the stored id. Department, employee type and crew follow the same pattern.
        comboLoc.getSelectionModel().selectFirst();
        if (isForEdit) {
            comboLoc.setValue(locationDao.find(Integer.valueOf(locationid)));
        }
        ObservableList<Department> datadept
                = FXCollections.observableArrayList(departmentDao.findAll());
        ComboBox<Department> comboDept = new ComboBox<>(datadept);
        comboDept.getSelectionModel().selectFirst();
        if (isForEdit) {
            comboDept.setValue(departmentDao.find(Integer.valueOf(departmentid)));
        }
        ObservableList<Employeetype> dataemptype
                = FXCollections.observableArrayList(employeeTypes);
        ComboBox<Employeetype> comboEmptype = new ComboBox<>(dataemptype);
        
        comboEmptype.getSelectionModel().selectFirst();
        if (isForEdit) {
            comboEmptype.setValue(employeeTypeDao.find(Integer.valueOf(employeetype)));
        }

        ObservableList<Crew> datacrew = FXCollections.observableArrayList(crews);
        ComboBox<Crew> comboCrew = new ComboBox<>(datacrew);
        comboCrew.getSelectionModel().selectFirst();

        if (isForEdit) {
            comboCrew.setValue(crewDao.find(new Integer(defaultshiftid)));
        }
        ObservableList<NameValueParam> genderlistdata = FXCollections.observableArrayList(genderOptions);

        ComboBox<NameValueParam> comboGender = new ComboBox<>(genderlistdata);
        if (isForEdit) {
            // Edit mode selects the list index that Constants.getGenderIndex returns for the
            // stored gender; add mode takes the first option.
            comboGender.getSelectionModel().select(Constants.getGenderIndex(gender));
        } else {
            comboGender.getSelectionModel().selectFirst();
        }

        // The preview shows the stored photo only in edit mode. A new employee starts with the
        // placeholder until a file is chosen.
        ImageView imgview = new ImageView(new Image(getClass().getResourceAsStream("icons/emp.jpg")));
        imgview.setFitHeight(100);
        imgview.setFitWidth(80);
        if (isForEdit) {
            File existingfile = new File(System.getProperty("user.dir") + "/db/photos/" + employeecode + ".jpg");
            if (existingfile.exists()) {
                try {

                    photo = ImageIO.read(existingfile);
                    Image image = SwingFXUtils.toFXImage(photo, null);
                    imgview.setImage(image);
                } catch (Exception ex) {}
            }
        }
        Button btnload = new Button(LanguageLabels.getLabel("CHOOSE_FROM_FILE"));
        EventHandler<ActionEvent> btnLoadEventListener
                = new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Cleared before the chooser opens. If this pick does not produce a shown image,
                // no copy is made after save, even when an earlier pick in the same dialog
                // succeeded.
                photoChanged = false;
                FileChooser fileChooser = new FileChooser();
                FileChooser.ExtensionFilter extFilterJPG = new FileChooser.ExtensionFilter("JPG files (*.jpg)", "*.JPG");
                fileChooser.getExtensionFilters().addAll(extFilterJPG);
                // The chooser has no owner window. The selection is kept in the photoFile field
                // for the copy made after a successful save.
                photoFile = fileChooser.showOpenDialog(null);
                try {
                    photo = ImageIO.read(photoFile);
                    Image image = SwingFXUtils.toFXImage(photo, null);
                    imgview.setImage(image);
                    photoChanged = true;
                } catch (IOException ex) {}
            }

        };

        btnload.setOnAction(btnLoadEventListener);
        VBox imgbox = new VBox(10);
        imgbox.getChildren().addAll(new Label(LanguageLabels.getLabel("EMP_PHOTO")), imgview, btnload);

        // The grid has four columns: a caption and its field, then a second caption and its field.
        // The ten captions with a red star are those for name, device id, code, both dates,
        // gender, location, department, crew and type.
        grid.add(imgbox, 0, 0);
        HBox empnamebox = new HBox();
        Label star = new Label("*");
        Label star1 = new Label("*");
        Label star2 = new Label("*");
        Label star3 = new Label("*");
        Label star4 = new Label("*");
        Label star5 = new Label("*");
        Label star6 = new Label("*");
        Label star7 = new Label("*");
        Label star8 = new Label("*");
        Label star9 = new Label("*");
        star.setTextFill(Color.RED);
        star1.setTextFill(Color.RED);
        star2.setTextFill(Color.RED);
        star3.setTextFill(Color.RED);
        star4.setTextFill(Color.RED);
        star5.setTextFill(Color.RED);
        star6.setTextFill(Color.RED);
        star7.setTextFill(Color.RED);
        star8.setTextFill(Color.RED);
        star9.setTextFill(Color.RED);

        empnamebox.getChildren().addAll(star, new Label(LanguageLabels.getLabel("EMPLOYEE_NAME")));
        grid.add(empnamebox, 0, 1);
        grid.add(txtname, 1, 1);
        HBox uidbox = new HBox();
        uidbox.getChildren().addAll(star1, new Label(LanguageLabels.getLabel("DEV_USER_ID")));
        grid.add(uidbox, 2, 1);
        grid.add(txtdeviceid, 3, 1);
        HBox empcodebox = new HBox();
        empcodebox.getChildren().addAll(star2, new Label(LanguageLabels.getLabel("EMPLOYEE_CODE")));
        grid.add(empcodebox, 0, 2);
        grid.add(txtcode, 1, 2);
        HBox dojbox = new HBox();
        dojbox.getChildren().addAll(star3, new Label(LanguageLabels.getLabel("DATE_OF_JOINING")));
        grid.add(dojbox, 2, 2);
        grid.add(dtdoj, 3, 2);
        HBox dobbox = new HBox();
        dobbox.getChildren().addAll(star4, new Label(LanguageLabels.getLabel("DATE_OF_BIRTH")));
        grid.add(dobbox, 0, 3);
        grid.add(dtdob, 1, 3);
        HBox genderbox = new HBox();
        genderbox.getChildren().addAll(star5, new Label(LanguageLabels.getLabel("GENDER")));
        grid.add(genderbox, 2, 3);
        grid.add(comboGender, 3, 3);
        HBox locationbox = new HBox();
        locationbox.getChildren().addAll(star6, new Label(LanguageLabels.getLabel("LOCATION")));
        grid.add(locationbox, 0, 4);
        grid.add(comboLoc, 1, 4);
        HBox deptbox = new HBox();
        deptbox.getChildren().addAll(star7, new Label(LanguageLabels.getLabel("DEPARTMENT")));
        grid.add(deptbox, 2, 4);
        grid.add(comboDept, 3, 4);
        HBox crewbox = new HBox();
        crewbox.getChildren().addAll(star8, new Label(LanguageLabels.getLabel("DEFAULT_CREW")));
        grid.add(crewbox, 0, 5);
        grid.add(comboCrew, 1, 5);

        HBox emptypebox = new HBox();
        emptypebox.getChildren().addAll(star9, new Label(LanguageLabels.getLabel("EMPLOYEE_TYPE")));
        grid.add(emptypebox, 2, 5);
        grid.add(comboEmptype, 3, 5);

        grid.add(new Label(LanguageLabels.getLabel("ADDRESS")), 0, 6);
        grid.add(txtaddress, 1, 6);
        grid.add(new Label(LanguageLabels.getLabel("RESIDENCE_NO")), 2, 6);
        grid.add(txtresidenceno, 3, 6);
        grid.add(new Label(LanguageLabels.getLabel("PRIMARY_MOBILE")), 0, 7);
        grid.add(txtprimarymobile, 1, 7);
        grid.add(new Label(LanguageLabels.getLabel("ALTERNATE_MOBILE")), 2, 7);
        grid.add(txtalternatecontact, 3, 7);

        grid.add(new Label(LanguageLabels.getLabel("OFFICIAL_EMAIL")), 0, 8);
        grid.add(txtofficialmail, 1, 8);
        // The five check boxes map one to one onto multibranchaccess, ignorelate, ignoreearly,
        // ignoreabsent and ignorepenalty, both when the dialog is filled and when the result is
        // built.
        grid.add(new Label(LanguageLabels.getLabel("MULTI_BRANCH_ACCESS")), 2, 8);
        grid.add(chkmultibranchaccess, 3, 8);

        grid.add(new Label(LanguageLabels.getLabel("IGNORE_CHECKIN")), 0, 9);
        grid.add(chkignorelate, 1, 9);

        grid.add(new Label(LanguageLabels.getLabel("IGNORE_CHECKOUT")), 2, 9);
        grid.add(chkignoreearly, 3, 9);
        grid.add(new Label(LanguageLabels.getLabel("IGNORE_ABSENT_PENALTY")), 0, 10);
        grid.add(chkignoreabsent, 1, 10);
        grid.add(new Label(LanguageLabels.getLabel("IGNORE_ALL_PENALTIES")), 2, 10);
        grid.add(chkignorepenalty, 3, 10);
        dialog.getDialogPane().setContent(grid);

        // Request focus on the name field by default.
        Platform.runLater(() -> txtname.requestFocus());

        // Keep the employee code in step with the device user id.
        txtdeviceid.textProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue arg0, Object oldPropertyValue, Object newPropertyValue) {
                // Every change to the device id overwrites the code, replacing anything typed into
                // the code field earlier. Typing 1 then 2 sets the code to 1 and then to 12. In
                // edit mode the stored code stays until the device id is touched.
                txtcode.setText(txtdeviceid.getText());
            }
        }
        );

        // Convert the result to an employee when the save button is clicked.
        dialog.setResultConverter(dialogButton -> {
            // Builds a new Employee from the fields only for the Save button. Any other button
            // gives null, which makes showAndWait return an empty Optional.
            if (dialogButton == okButtonType) {
                Employee enteredemployee = new Employee();
                enteredemployee.setName(txtname.getText());
                enteredemployee.setCode(txtcode.getText());
                // An empty string cannot reach this parse, because the Save filter above blocks
                // that case.
                enteredemployee.setDeviceuserid(Integer.parseInt(txtdeviceid.getText()));
                enteredemployee.setCurrentaddress(txtaddress.getText());
                enteredemployee.setPrimarymobile(txtprimarymobile.getText());
                enteredemployee.setSecondarymobile(txtalternatecontact.getText());
                enteredemployee.setResidenceno(txtresidenceno.getText());
                enteredemployee.setOfficialemail(txtofficialmail.getText());
                enteredemployee.setDob(AppUtils.toDate(dtdob.getValue()));
                enteredemployee.setDoj(AppUtils.toDate(dtdoj.getValue()));
                // Each combo's selected entity contributes only its id, narrowed to short to fit
                // the Employee fields.
                enteredemployee.setDefaultshift(comboCrew.getValue().getId().shortValue());
                enteredemployee.setLocationid(comboLoc.getValue().getId().shortValue());
                enteredemployee.setDepartmentid(comboDept.getValue().getId().shortValue());
                enteredemployee.setEmployeetypeid(comboEmptype.getValue().getId().shortValue());
                // The gender option's value string is parsed as a short, so each NameValueParam
                // value in genderOptions must hold a number.
                enteredemployee.setGender(Short.parseShort(comboGender.getValue().getValue()));
                enteredemployee.setIgnoreabsent(chkignoreabsent.isSelected());
                enteredemployee.setIgnorelate(chkignorelate.isSelected());
                enteredemployee.setMultibranchaccess(chkmultibranchaccess.isSelected());
                enteredemployee.setIgnoreearly(chkignoreearly.isSelected());
                enteredemployee.setIgnorepenalty(chkignorepenalty.isSelected());
                // Only an edit copies the id of the row being edited onto the new object; an added
                // employee carries no id into saveEmployee.
                if (isForEdit) {
                    enteredemployee.setId(employee.getId());
                }
                return enteredemployee;
            }
            return null;
        });
        // Each pass reshows the same dialog, whose controls keep what the user typed, so a
        // rejected or failed save lets the user correct the entry. The loop ends after a
        // successful save or when the dialog is closed without Save.
        boolean doIContinue = true;
        while (doIContinue) {
            Optional<Employee> result = dialog.showAndWait();

            if (result.isPresent()) {
                // A blank name or code reopens the dialog without any message. The code is usually
                // filled automatically from the device id.
                if (result.get() == null || result.get().getName().length() <= 0 || result.get().getCode().length() <= 0) {
                    continue;
                }
                StringBuffer sbf = new StringBuffer();

                /**
                 * An edited employee with a location id greater than zero
                 * only needs the EOD run when the date of joining moved to
                 * an earlier date.
                 */
                boolean runEOD = true;

                // Worked example: an employee stored with a joining date of the 10th and edited to
                // the 5th keeps runEOD true, because the old date is after the new one. Editing it
                // to the 15th, or leaving the date unchanged, sets runEOD to false. Add mode, and
                // an edited employee whose stored location id is zero, always keep it true.
                if (isForEdit && employee.getLocationid() > 0) {
                    System.out.println("This is not a NEW NEW EMPLOYEE");
                    if (!employee.getDoj().after(result.get().getDoj())) {
                        runEOD = false;
                    }
                }
                System.out.println("Run EOD " + runEOD);

                // saveEmployee writes its message into sbf on both outcomes. Success shows the
                // message in the green status label; failure shows it in an error alert, and the
                // loop offers the dialog again.
                if (employeeDao.saveEmployee(result.get(), sbf, runEOD)) {
                    // The photo is copied only after the save succeeded and only if a file was
                    // picked, to user.dir/db/photos/<code>.jpg, replacing any file already there.
                    // A copy failure is printed and does not undo the save.
                    if (photoChanged) {
                        try {
                            String currentpath = System.getProperty("user.dir");
                            String fullpath = currentpath + "/db/photos/" + result.get().getCode() + ".jpg";
                            String strfromfile = photoFile.getAbsolutePath();
                            File newfile = new File(fullpath);
                            System.out.println("File copied to " + fullpath);
                            Path source = photoFile.toPath();
                            Path destination = newfile.toPath();
                            Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
                        } catch (Exception ex) {
                            System.out.println(ex.toString());
                        }
                    }
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(sbf.toString());
                    // Both the shared list and the table are emptied before the search is rerun,
                    // so the saved row appears with its new values.
                    employees.clear();
                    employeeTable.getItems().clear();
                    // Captured before handleSearchAction because that call hides the details grid.
                    // The saved entry is redrawn afterwards only if details were on screen.
                    boolean wasVisible = grid.isVisible();
                    handleSearchAction(new ActionEvent());

                    // Suggestions are fetched again so a newly added or renamed employee can be
                    // autocompleted.
                    List<String> stremplist = employeeDao.getEmployeeSuggestions();
                    TextFields.bindAutoCompletion(txtEmpName, stremplist);
                    if (wasVisible) {
                        showEmployeeDetails(result.get());
                    }
                    doIContinue = false;

                } else {
                    statuslabel.setTextFill(Color.RED);
                    showError(sbf.toString());
                }

            } else {
                doIContinue = false;
            }

        }

    }

    @FXML
    private void handleAddAction(ActionEvent event) {
        // Add mode never reads the fields of the Employee passed here.
        showEmployeeDialog(false, new Employee());
    }

    @FXML
    private void handleSearchAction(ActionEvent event) {
        // Filters are read on the FX thread before the worker starts. The synthetic first entries
        // of both combos carry id 0.
        final int deptid = comboDepartment.getValue().getId();
        final int locationid = comboLocation.getValue().getId();
        // The details card and the mark-left and rejoin buttons are hidden because the selection
        // they refer to is about to be replaced. The search button stays disabled until the worker
        // reports back, so two searches do not overlap.
        grid.setVisible(false);
        del.setVisible(false);
        rejoin.setVisible(false);
        btnSearch.setDisable(true);
        imgProcessing.setVisible(true);
        Task searchWorker = new Task() {
            @Override
            protected Object call() {

                String empname = txtEmpName.getText();
                // Strip a bracketed suffix from the entered name.
                if (empname.indexOf("[") > 0) {
                    // The -1 also drops the character just before the bracket, normally a space:
                    // for "Sam Lee [E12]" the bracket is at index 8 and the search uses "Sam Lee".
                    // A bracket at index 0 is left in place, because the test needs an index above
                    // 0.
                    empname = empname.substring(0, empname.indexOf("[") - 1);
                }
                // Wrapped in % wildcards on both sides, so empty text becomes "%%". The pattern
                // goes to searchEmployees together with the two ids.
                empname = "%" + empname + "%";
                employees = employeeDao.searchEmployees(locationid, deptid, empname);
                // Names are resolved on the worker thread so the location and department columns
                // have text when the table is filled.
                for (Employee lemployee : employees) {
                    resolveEmployeeNames(lemployee);
                }

                // The message is the completion signal: the Task posts it to the FX thread, where
                // the listener below fills the table. Each search creates a new Task whose message
                // starts empty, so the change to "ret" fires exactly once per search.
                updateMessage("ret");
                return true;
            }
        };
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                System.out.println(newValue);

                // Runs on the FX thread after the worker has finished with employees. A new
                // observable list wraps it and replaces whatever the table showed.
                ObservableList<Employee> employeedata
                        = FXCollections.observableArrayList(employees);
                employeeTable.setItems(employeedata);
                imgProcessing.setVisible(false);
                btnSearch.setDisable(false);

            }
        });
        new Thread(searchWorker).start();

    }

    @FXML
    private void handleEditAction(ActionEvent event) {
        // With no row selected, the button does nothing.
        Employee employee = employeeTable.getSelectionModel().getSelectedItem();
        if (employee != null) {
            showEmployeeDialog(true, employee);

        }

    }

    /**
     * Permanent removal needs three things in order: a selected row, a confirmed deletion, and an
     * admin password whose AppUtils.sha1Hex digest AdminPasswordChecker accepts. A rejected
     * password or a dismissed password prompt ends the action without any message.
     */
    @FXML
    private void handleRemoveAction(ActionEvent event) {
        System.out.println("Delete button clicked!");
        Employee employee = employeeTable.getSelectionModel().getSelectedItem();
        if (employee != null) {
            if (AppUtils.confirmDelete()) {
                Optional<String> res = AppUtils.askAdminPassword();
                if (res.isPresent()) {
                    if (new AdminPasswordChecker().checkAdminPassword(AppUtils.sha1Hex(res.get()))) {
                        System.out.println("OK Chosen!");
                        try {
                            // Remove and commit share one transaction. On success the search is
                            // rerun so the removed row leaves the table. The entity manager is
                            // closed in finally on both outcomes.
                            employeeDao.beginTransaction();
                            employeeDao.remove(employee);
                            employeeDao.commitTransaction();
                            statuslabel.setTextFill(Color.GREEN);
                            statuslabel.setText(LanguageLabels.getLabel("EMP_DELETE_SUCCESS"));
                            handleSearchAction(null);
                        } catch (Exception ex) {
                            statuslabel.setTextFill(Color.RED);
                            statuslabel.setText(LanguageLabels.getLabel("EMP_DELETE_FAILURE"));
                        } finally {
                            employeeDao.closeEntityManager();
                        }

                    }

                }
            } else {
                // ... user chose CANCEL or closed the dialog
                System.out.println("Cancel Chosen!");
            }
        }

    }

    
    /**
     * Marks the selected employee as left instead of removing the record. The status is set on the
     * same object the table holds and then merged, so the visible row already carries the new
     * status, and the button pair flips to show rejoin.
     */
    @FXML
    private void handleDeleteAction(ActionEvent event) {
        System.out.println("Delete button clicked!");
        Employee employee = employeeTable.getSelectionModel().getSelectedItem();
        if (employee != null) {
            if (AppUtils.confirmMessage(LanguageLabels.getLabel("EMP_EXIT_CONFIRM"))) {
                System.out.println("OK Chosen!");
                try {
                    employeeDao.beginTransaction();
                    employee.setStatus(Constants.LEFT);
                    employeeDao.merge(employee);
                    employeeDao.commitTransaction();
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(LanguageLabels.getLabel("EMP_EXIT_SUCCESS"));
                    del.setVisible(false);
                    rejoin.setVisible(true);
                    // The card is redrawn only when it was on screen, so its heading and name
                    // color switch to the LEFT form.
                    if (grid.isVisible()) {
                        showEmployeeDetails(employee);
                    }
                } catch (Exception ex) {
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText("Error while deleting employee.");
                } finally {
                    employeeDao.closeEntityManager();
                }

            } else {
                // ... user chose CANCEL or closed the dialog
                System.out.println("Cancel Chosen!");
            }
        }

    }

    /**
     * Mirror of handleDeleteAction: sets the status back to Constants.WORKING, merges it in its
     * own transaction, flips the buttons to show mark-left, and redraws a visible details card.
     */
    @FXML
    private void handleRejoinAction(ActionEvent event) {
        Employee employee = employeeTable.getSelectionModel().getSelectedItem();
        if (employee != null) {
            if (AppUtils.confirmMessage(LanguageLabels.getLabel("EMP_REJOIN_CONFIRM"))) {
                // ... user chose OK
                System.out.println("OK Chosen!");

                try {
                    employeeDao.beginTransaction();
                    employee.setStatus(Constants.WORKING);
                    employeeDao.merge(employee);
                    employeeDao.commitTransaction();
                    statuslabel.setTextFill(Color.GREEN);
                    statuslabel.setText(LanguageLabels.getLabel("EMP_REJOIN_SUCCESS"));
                    del.setVisible(true);
                    rejoin.setVisible(false);
                    if (grid.isVisible()) {
                        showEmployeeDetails(employee);
                    }

                } catch (Exception ex) {
                    statuslabel.setTextFill(Color.RED);
                    statuslabel.setText("Error while rejoining employee.");
                } finally {
                    employeeDao.closeEntityManager();
                }

            } else {
                // ... user chose CANCEL or closed the dialog
                System.out.println("Cancel Chosen!");
            }
        }

    }

    /**
     * Writes one sheet whose header row 0 has 21 columns in the order importExcel reads them.
     * Column 0 is a serial number that the import ignores, so an exported file can be edited and
     * imported back. Location, department, crew and type names come from the string fields that
     * handleExportAction filled before the call.
     */
    private void exportExcel(List<Employee> empList) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();

        workbook.getCreationHelper();
        HSSFRow row = sheet.createRow(0);
        workbook.createCellStyle();
        int irow = 0;
        int startcol = 0;

        row = sheet.createRow(0);
        HSSFCell cell = row.createCell(0);
        cell.setCellValue(LanguageLabels.getLabel("SR"));
        cell = row.createCell(1);
        cell.setCellValue(LanguageLabels.getLabel("EMPLOYEE_CODE"));
        cell = row.createCell(2);
        cell.setCellValue(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        cell = row.createCell(3);
        cell.setCellValue(LanguageLabels.getLabel("DEV_USER_ID"));
        cell = row.createCell(4);
        cell.setCellValue(LanguageLabels.getLabel("DATE_OF_JOINING"));
        cell = row.createCell(5);
        cell.setCellValue(LanguageLabels.getLabel("DATE_OF_BIRTH"));
        cell = row.createCell(6);
        cell.setCellValue(LanguageLabels.getLabel("GENDER"));
        cell = row.createCell(7);
        cell.setCellValue(LanguageLabels.getLabel("LOCATION"));
        cell = row.createCell(8);
        cell.setCellValue(LanguageLabels.getLabel("DEPARTMENT"));
        cell = row.createCell(9);
        cell.setCellValue(LanguageLabels.getLabel("DEFAULT_CREW"));
        cell = row.createCell(10);
        cell.setCellValue(LanguageLabels.getLabel("EMPLOYEE_TYPE"));
        cell = row.createCell(11);
        cell.setCellValue(LanguageLabels.getLabel("ADDRESS"));
        cell = row.createCell(12);
        cell.setCellValue(LanguageLabels.getLabel("RESIDENCE_NO"));
        cell = row.createCell(13);
        cell.setCellValue(LanguageLabels.getLabel("PRIMARY_MOBILE"));
        cell = row.createCell(14);
        cell.setCellValue(LanguageLabels.getLabel("ALTERNATE_MOBILE"));
        cell = row.createCell(15);
        cell.setCellValue(LanguageLabels.getLabel("OFFICIAL_EMAIL"));
        cell = row.createCell(16);
        cell.setCellValue(LanguageLabels.getLabel("MULTI_BRANCH_ACCESS"));
        cell = row.createCell(17);
        cell.setCellValue(LanguageLabels.getLabel("IGNORE_CHECKIN"));
        cell = row.createCell(18);
        cell.setCellValue(LanguageLabels.getLabel("IGNORE_CHECKOUT"));
        cell = row.createCell(19);
        cell.setCellValue(LanguageLabels.getLabel("IGNORE_ABSENT_PENALTY"));
        cell = row.createCell(20);
        cell.setCellValue(LanguageLabels.getLabel("IGNORE_ALL_PENALTIES"));

        // Data starts at row 1, and the serial written in column 0 equals the row index, so the
        // third employee lands on row 3 with serial 3.
        irow++;

        for (Employee emp : empList) {

            // Null optional text fields become empty strings; the mandatory fields are written as
            // they come.
            String currentaddress = emp.getCurrentaddress() == null ? "" : emp.getCurrentaddress();
            String residenceno = emp.getResidenceno() == null ? "" : emp.getResidenceno();
            String primarymobile = emp.getPrimarymobile() == null ? "" : emp.getPrimarymobile();
            String secondarymobile = emp.getSecondarymobile() == null ? "" : emp.getSecondarymobile();
            String officialmail = emp.getOfficialemail() == null ? "" : emp.getOfficialemail();

            row = sheet.createRow(irow);
            cell = row.createCell(0);
            cell.setCellValue(irow + "");

            cell = row.createCell(1);
            cell.setCellValue(emp.getCode());

            cell = row.createCell(2);
            cell.setCellValue(emp.getName());

            cell = row.createCell(3);
            // The device user id is written as text, not as a number. importExcel reads it as text
            // through AppUtils.getCellText and parses it with Integer.parseInt.
            cell.setCellValue(emp.getDeviceuserid().toString());

            cell = row.createCell(4);
            cell.setCellValue(emp.getDojstr());

            cell = row.createCell(5);
            cell.setCellValue(emp.getDobstr());

            cell = row.createCell(6);
            cell.setCellValue(emp.getGenderShortstr());

            cell = row.createCell(7);
            cell.setCellValue(emp.getLocationnamestr());

            cell = row.createCell(8);
            cell.setCellValue(emp.getDepartmentnamestr());

            cell = row.createCell(9);
            cell.setCellValue(emp.getCrewnamestr());

            cell = row.createCell(10);
            cell.setCellValue(emp.getEmployeetypestr());

            cell = row.createCell(11);
            cell.setCellValue(currentaddress);

            cell = row.createCell(12);
            cell.setCellValue(residenceno);

            cell = row.createCell(13);
            cell.setCellValue(primarymobile);

            cell = row.createCell(14);
            cell.setCellValue(secondarymobile);

            cell = row.createCell(15);
            cell.setCellValue(officialmail);

            cell = row.createCell(16);
            // The five flags are written as Y or N, which are among the four values the import
            // accepts for each flag.
            cell.setCellValue(toYesNo(emp.getMultibranchaccess()));

            cell = row.createCell(17);
            cell.setCellValue(toYesNo(emp.getIgnorelate()));
            cell = row.createCell(18);
            cell.setCellValue(toYesNo(emp.getIgnoreearly()));

            cell = row.createCell(19);
            cell.setCellValue(toYesNo(emp.getIgnoreabsent()));

            cell = row.createCell(20);
            cell.setCellValue(toYesNo(emp.getIgnorepenalty()));
            irow++;

        }

        // The export path is user.dir/exports/Employee/EmployeeList_ followed by the date as
        // yyyyMMdd, an underscore and the time as HHmmss, with no extension. This is the folder
        // handleImportAction opens by default.
        String backuppath = System.getProperty("user.dir") + "/exports/Employee/EmployeeList_" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "_" + AppUtils.formatDate(new Date(), "HHmmss");
        String path = backuppath;

        try {
            File exportedFile = new File(path);
            // mkdirs creates exports/Employee on first use; createNewFile leaves an existing file
            // in place.
            exportedFile.getParentFile().mkdirs();
            exportedFile.createNewFile();
            FileOutputStream fout = new FileOutputStream(exportedFile);
            workbook.write(new FileOutputStream(exportedFile));
            fout.close();
            workbook.close();
            fout = null;
            workbook = null;
            System.out.println("Now opening the file!");

            // Open a copy of the export that carries the .xls extension.
            String copypath = System.getProperty("user.dir") + "/exports/Employee/EmployeeList_" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "_" + AppUtils.formatDate(new Date(), "HHmmss") + ".xls";
            File copyFile = new File(copypath);
            FileOutputStream copyout = new FileOutputStream(copypath);
            Files.copy(exportedFile.toPath(), copyout);
            copyout.flush();
            copyout.close();
            // Desktop.open hands the .xls copy to the desktop's default handler for that
            // extension; the file without an extension stays beside it.
            Desktop.getDesktop().open(copyFile);
        } catch (Exception ex) {
            // Any failure in writing, copying or opening is only printed to standard output; the
            // caller gets no result either way.
            System.out.println("error in export " + ex.toString());
        } finally {
            try {
                // Closes the workbook again on every path; any exception from this close is
                // ignored.
                workbook.close();
            } catch (Exception ex) {}
        }

    }

    /**
     * Y for true and N for false, matching the Y/YES and N/NO values the import methods accept in
     * the flag columns.
     */
    public String toYesNo(boolean b) {
        if (b) {
            return "Y";
        } else {
            return "N";
        }
    }

    /**
     * Writes the same 21 columns as exportExcel, one comma-separated line per employee. The file
     * ends in .txt so that the CSV filter in handleImportAction, which shows *.txt, lists it.
     */
    private void exportCsv(List<Employee> empListToExport) {
        String backuppath = System.getProperty("user.dir") + "/exports/Employee/EmployeeList_" + AppUtils.formatDate(new Date(), "yyyyMMdd") + "_" + AppUtils.formatDate(new Date(), "HHmmss") + ".txt";
        String path = backuppath;
        String strdelimiter = ",";

        try {
            File exportedFile = new File(path);
            exportedFile.getParentFile().mkdirs();

            exportedFile.createNewFile();
            PrintWriter pr = new PrintWriter(exportedFile);

            StringBuffer strline = new StringBuffer();
            strline = new StringBuffer();
            // The header carries the same 21 labels as exportExcel, each followed by a comma.
            // importCsv skips the first line without reading it, so the labels need not match
            // anything.
            strline.append(LanguageLabels.getLabel("SR")).append(",");
            strline.append(LanguageLabels.getLabel("EMPLOYEE_CODE")).append(",");
            strline.append(LanguageLabels.getLabel("EMPLOYEE_NAME")).append(",");
            strline.append(LanguageLabels.getLabel("DEV_USER_ID")).append(",");
            strline.append(LanguageLabels.getLabel("DATE_OF_JOINING")).append(",");
            strline.append(LanguageLabels.getLabel("DATE_OF_BIRTH")).append(",");
            strline.append(LanguageLabels.getLabel("GENDER")).append(",");
            strline.append(LanguageLabels.getLabel("LOCATION")).append(",");
            strline.append(LanguageLabels.getLabel("DEPARTMENT")).append(",");
            strline.append(LanguageLabels.getLabel("DEFAULT_CREW")).append(",");
            strline.append(LanguageLabels.getLabel("EMPLOYEE_TYPE")).append(",");
            strline.append(LanguageLabels.getLabel("CURRENT_ADDRESS")).append(",");
            strline.append(LanguageLabels.getLabel("RESIDENCE_NO")).append(",");
            strline.append(LanguageLabels.getLabel("PRIMARY_MOBILE")).append(",");
            strline.append(LanguageLabels.getLabel("ALTERNATE_MOBILE")).append(",");
            strline.append(LanguageLabels.getLabel("OFFICIAL_EMAIL")).append(",");
            strline.append(LanguageLabels.getLabel("MULTI_BRANCH_ACCESS")).append(",");
            strline.append(LanguageLabels.getLabel("IGNORE_CHECKIN")).append(",");
            strline.append(LanguageLabels.getLabel("IGNORE_CHECKOUT")).append(",");
            strline.append(LanguageLabels.getLabel("IGNORE_ABSENT_PENALTY")).append(",");
            strline.append(LanguageLabels.getLabel("IGNORE_ALL_PENALTIES")).append(",");

            pr.println(strline.toString());

            // Serial numbers start at 1 for the first employee, one per line after the header.
            int irow = 1;
            for (Employee emp : empListToExport) {
                strline = new StringBuffer();
                String currentaddress = emp.getCurrentaddress() == null ? "" : emp.getCurrentaddress();
                String primarymobile = emp.getPrimarymobile() == null ? "" : emp.getPrimarymobile();
                String secondarymobile = emp.getSecondarymobile() == null ? "" : emp.getSecondarymobile();
                String residenceno = emp.getResidenceno() == null ? "" : emp.getResidenceno();
                String officialmail = emp.getOfficialemail() == null ? "" : emp.getOfficialemail();
                strline.append(irow + "" + ",");
                // Only the name and the address go through AppUtils.quoteDelimited, so these two
                // fields may contain commas. importCsv splits only on commas outside double quotes
                // and unquotes such fields.
                strline.append(emp.getCode() + ",").append(AppUtils.quoteDelimited(emp.getName(), strdelimiter) + ",").append(emp.getDeviceuserid().toString() + ",")
                        .append(emp.getDojstr() + ",").append(emp.getDobstr() + ",");
                strline.append(emp.getGenderShortstr() + ",").append(emp.getLocationnamestr() + ",").append(emp.getDepartmentnamestr() + ",")
                        .append(emp.getCrewnamestr() + ",").append(emp.getEmployeetypestr() + ",")
                        .append(AppUtils.quoteDelimited(currentaddress, strdelimiter) + ",").append(residenceno + ",").append(primarymobile + ",")
                        .append(secondarymobile + ",").append(officialmail + ",");
                // Every field, the last included, is followed by a comma. String.split in
                // importCsv drops the trailing empty string, so a line read back yields exactly 21
                // parts. Because the last flag is always Y or N, no other empty field is lost at
                // the end.
                strline.append(toYesNo(emp.getMultibranchaccess()) + ",").append(toYesNo(emp.getIgnorelate()) + ",")
                        .append(toYesNo(emp.getIgnoreearly()) + ",").append(toYesNo(emp.getIgnoreabsent()) + ",")
                        .append(toYesNo(emp.getIgnorepenalty()) + ",");

                irow++;
                pr.println(strline);
            }
            // Closing the writer flushes the lines before the file is handed to the desktop's
            // default handler; failures are only printed.
            pr.close();
            pr = null;
            System.out.println("Now opening the file!");
            Desktop.getDesktop().open(exportedFile);
        } catch (Exception ex) {
            System.out.println("error in export " + ex.toString());
        }

    }

    /**
     * Runs the export on a worker thread. The export button stays disabled and the busy image
     * visible until the task posts its message.
     */
    @FXML
    private void handleExportAction(ActionEvent event) {
        btnexport.setDisable(true);
        imgProcessing.setVisible(true);
        Task searchWorker = new Task() {
            
            @Override
            protected Object call() {
                try {
                    List<Employee> empList = new ArrayList<>();
                    // Rows are built only for the option whose text contains data. Otherwise
                    // empList stays empty and the chosen writer produces only a header.
                    if (comboData.getValue().toString().contains("data")) {
                        // Fresh facades are created for the worker thread instead of using the
                        // controller's shared locationDao, departmentDao, employeeTypeDao and
                        // crewDao.
                        LocationFacade lf = new LocationFacade();
                        DepartmentDao df = new DepartmentDao();
                        EmployeeTypeFacade etf = new EmployeeTypeFacade();
                        CrewDao cf = new CrewDao();
                        
                        // Exports every employee returned by findAll, independent of the location,
                        // department and name filters on screen.
                        empList = employeeDao.findAll();
                        for(Employee emp: empList){
                            // Each missing lookup sets an empty string rather than leaving null.
                            // The CSV writer joins fields by string concatenation and would
                            // otherwise write the word null.
                            Location loc = lf.find(Integer.valueOf(emp.getLocationid()));
                            if(loc!=null){
                                emp.setLocationnamestr(loc.getName());
                            }else{
                                emp.setLocationnamestr("");
                            }
                            Department dept = df.find(Integer.valueOf(emp.getDepartmentid()));
                            if(dept!=null){
                                emp.setDepartmentnamestr(dept.getName());
                            }else{
                                emp.setDepartmentnamestr("");
                            }
                            Employeetype etype = etf.find(Integer.valueOf(emp.getEmployeetypeid()));
                            if(etype!=null){
                                emp.setEmployeetypestr(etype.getName());
                            }else{
                                emp.setEmployeetypestr("");
                            }
                            // The crew is looked up by the employee's default shift id.
                            Crew cr = cf.find(Integer.valueOf(emp.getDefaultshift().shortValue()));
                            if(cr!=null){
                                emp.setCrewnamestr(cr.getName());
                            }else{
                                emp.setCrewnamestr("");
                            }
                        
                        }   
                    }

                    // Any format other than "csv", compared ignoring case, produces a workbook.
                    if (comboFormat.getValue().toString().equalsIgnoreCase("csv")) {
                        exportCsv(empList);
                    } else {
                        exportExcel(empList);
                    }
                } catch (Exception ex) {
                    // Exceptions are printed and the message is still posted below, so the export
                    // button is always re-enabled.
                    ex.printStackTrace();
                }

                updateMessage("ret");
                return true;
            }
        };
        // The thread starts before the listener is attached, and this still works. The worker's
        // message update is posted to the FX thread, and this handler is itself running on the FX
        // thread, so the listener is in place before the update is applied.
        new Thread(searchWorker).start();
        searchWorker.messageProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                btnexport.setDisable(false);
                imgProcessing.setVisible(false);

            }
        });

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Screen bounds are read once and used to center the search pane and the title.
        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        employeeDao = new EmployeeFacade();
        departmentDao = new DepartmentDao();
        crewDao = new CrewDao();
        employeeTypeDao = new EmployeeTypeFacade();
        shiftDao = new ShiftFacade();

        List<String> stremplist = employeeDao.getEmployeeSuggestions();
        // Starts empty, so the name-resolution loop below does nothing and the table shows no rows
        // until a search runs.
        employees = new ArrayList();
        locationDao = new LocationFacade();
        locations = locationDao.findAll();
        departments = departmentDao.findAll();
        employeeTypes = employeeTypeDao.findAll();
        genderOptions = Constants.getGenderList();
     
        crews = crewDao.findAll();

        // Inserting at index 0 changes the lists returned by findAll. The synthetic entries carry
        // id 0 and become the preselected search filters.
        departments.add(0, new Department(0, LanguageLabels.getLabel("ALL_DEPARTMENTS")));
        locations.add(0, new Location(0, LanguageLabels.getLabel("ALL_LOCATIONS")));

        comboLocation.setItems(FXCollections.observableArrayList(locations));
        comboLocation.getSelectionModel().selectFirst();
        comboDepartment.setItems(FXCollections.observableArrayList(departments));
        comboDepartment.getSelectionModel().selectFirst();

        comboFormat.setItems(FXCollections.observableArrayList("Excel", "CSV"));
        comboFormat.getSelectionModel().selectFirst();

        comboFormatImport.setItems(FXCollections.observableArrayList("Excel", "CSV"));
        comboFormatImport.getSelectionModel().selectFirst();
        // The data option labels come from LanguageLabels; handleExportAction checks the chosen
        // text for the word data.
        comboData.setItems(FXCollections.observableArrayList(LanguageLabels.getLabel("WITH_DATA"), LanguageLabels.getLabel("BLANK")));
        comboData.getSelectionModel().selectFirst();

        TextFields.bindAutoCompletion(txtEmpName, stremplist);

        colemployeename.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        collocation.setText(LanguageLabels.getLabel("LOCATION"));
        coldepartment.setText(LanguageLabels.getLabel("DEPARTMENT"));
        // This column shows the device user id, both in its heading and in its
        // PropertyValueFactory.
        colemployeecode.setText(LanguageLabels.getLabel("DEV_USER_ID"));

        coldoj.setText(LanguageLabels.getLabel("DATE_OF_JOINING"));
        sr.setText(LanguageLabels.getLabel("SR"));

        styleColumnHeader(collocation);
        styleColumnHeader(coldepartment);
        styleColumnHeader(colemployeecode);
        styleColumnHeader(colemployeename);
        styleColumnHeader(coldoj);

        for (Employee lemployee : employees) {
            resolveEmployeeNames(lemployee);

        }
        ObservableList<Employee> data
                = FXCollections.observableArrayList(employees);
        employeeTable.setItems(data);

        // With the Arabic layout flag set, AppUtils.shiftLeft moves the search controls left and
        // the pane is narrowed by 20 pixels before it is centered.
        if (AppUtils.arabicLayout) {
            AppUtils.shiftLeft(10, comboLocation, lbldepartment, lblemployee);
            AppUtils.shiftLeft(20, comboDepartment, txtEmpName, btnSearch, imgProcessing);
            searchPane.setPrefWidth(searchPane.getPrefWidth() - 20);

        }
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        // Centering example: a screen whose visual bounds end at x 1920 and a pane 800 wide give a
        // left anchor of 560.
        double left = (width - paneWidth) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);
        AnchorPane.setBottomAnchor(add, 50D);
        AnchorPane.setBottomAnchor(edit, 50D);
        AnchorPane.setBottomAnchor(del, 50D);
        AnchorPane.setBottomAnchor(delete, 50D);
        AnchorPane.setBottomAnchor(rejoin, 50D);
        searchPane.setPrefHeight(50D);

        // The title is placed 100 pixels left of the screen's horizontal middle, for example at x
        // 860 on a screen 1920 wide.
        lbltitle.setLayoutX(primaryScreenBounds.getMaxX() / 2 - 100);
        // PropertyValueFactory reads the JavaBean getter for each name, so "dojstr" calls
        // getDojstr and "locationnamestr" calls getLocationnamestr. These strings must match
        // Employee's getters.
        colemployeename.setCellValueFactory(new PropertyValueFactory<>("name"));
        collocation.setCellValueFactory(new PropertyValueFactory<>("locationnamestr"));
        coldepartment.setCellValueFactory(new PropertyValueFactory<>("departmentnamestr"));
        colemployeecode.setCellValueFactory(new PropertyValueFactory<>("deviceuserid"));
        coldoj.setCellValueFactory(new PropertyValueFactory<>("dojstr"));
        // The serial is the row's index in the current items plus one, so the first row shows 1.
        // It is recomputed through indexOf whenever a cell asks for its value.
        sr.setCellValueFactory(column
                -> new ReadOnlyObjectWrapper(employeeTable.getItems().indexOf(column.getValue()) + 1).asString());
        btnSearch.setText(LanguageLabels.getLabel("SEARCH"));
        btnexport.setText(LanguageLabels.getLabel("EXPORT"));
        btnimport.setText(LanguageLabels.getLabel("IMPORT"));
        lbltitle.setText(LanguageLabels.getLabel("EMPLOYEE_SEARCH"));
        add.setText(LanguageLabels.getLabel("ADD"));
        edit.setText(LanguageLabels.getLabel("EDIT"));
        delete.setText(LanguageLabels.getLabel("DELETE"));
        rejoin.setText(LanguageLabels.getLabel("REJOIN"));
        del.setText(LanguageLabels.getLabel("MARK_LEFT"));
        lblemployee.setText(LanguageLabels.getLabel("EMPLOYEE_NAME"));
        lbldepartment.setText(LanguageLabels.getLabel("DEPARTMENT"));
        lbllocation.setText(LanguageLabels.getLabel("LOCATION"));
        lbltip.setText(LanguageLabels.getLabel("EDIT_TIP"));

        // A double click reaches this handler twice, first with a click count of 1 and then of 2,
        // so the details card is drawn before the edit dialog opens. A single click also sets
        // which of mark-left and rejoin is visible, from the row's status.
        employeeTable.setRowFactory((TableView<Employee> tableView) -> {
            final TableRow<Employee> row = new TableRow<>();
            row.setOnMouseClicked(e -> {
                if (e.getClickCount() == 2 && (!row.isEmpty())) {
                    Employee rowData = row.getItem();
                    showEmployeeDialog(true, rowData);
                } else if (e.getClickCount() == 1 && (!row.isEmpty())) {
                    if(row.getItem().getStatus()==Constants.WORKING){
                        del.setVisible(true);
                        rejoin.setVisible(false);
                    }else{
                        del.setVisible(false);
                        rejoin.setVisible(true);
                    }
                    showEmployeeDetails(row.getItem());

                }

            });
            return row;
        });
        System.out.println(employeeTable.getPrefWidth());
        System.out.println("initialized the data");

    }

    /**
     * Reads the first sheet, skips its first row as a header, and validates and saves each
     * remaining row inside one transaction. At the first invalid row it appends a localized
     * message, with <ROWNUM> counting data rows from 1 and <EMPCODE> set to the row's code. It
     * then rolls back every row already merged or persisted and returns false; true comes only
     * after all rows are saved and the commit has run.
     */
    private boolean importExcel(File file, StringBuffer msgout) {
        try {
            InputStream infile = new FileInputStream(file);

            HSSFWorkbook workbook = new HSSFWorkbook(infile);
            HSSFSheet sheet = workbook.getSheetAt(0);

            Iterator<Row> rowIterator = sheet.iterator();
            // The header row is consumed without being read or checked.
            Row nxt = rowIterator.next();

            boolean uploadvalidationspassed = true;
            ArrayList<Employee> empList1 = new ArrayList();
            String errormessage = "";
            int i1 = 0;
            employeeDao.beginTransaction();
            while (rowIterator.hasNext()) {
                i1++;

                Row row = rowIterator.next();

                System.out.println("Here for row number " + i1);
                // Columns are read by position in the layout exportExcel writes: code in 1, name
                // in 2, device id in 3, dates in 4 and 5, and so on up to the penalty flag in 20.
                // Column 0 is ignored.
                String employeecode = AppUtils.getCellText(row, 1);
                String employeename = AppUtils.getCellText(row, 2);
                String useridondevice = AppUtils.getCellText(row, 3);

                Date doj = null;
                try {
                    // A true date cell is used directly. Otherwise the cell text is parsed as
                    // dd/MM/yy, so 05/03/21 means 5 March of a year ending in 21. If both fail,
                    // doj stays null and the row is rejected further down.
                    doj = row.getCell(4).getDateCellValue();
                } catch (Exception ex) {
                    try {
                        doj = new SimpleDateFormat("dd/MM/yy").parse(AppUtils.getCellText(row, 4));
                    } catch (Exception ex1) {}
                }

                // Date of birth falls back to the current date when neither a date cell nor
                // dd/MM/yy text can be read, so it never blocks a row.
                Date dob = new Date();
                try {
                    dob = row.getCell(5).getDateCellValue();
                } catch (Exception ex) {
                    try {
                        dob = new SimpleDateFormat("dd/MM/yy").parse(AppUtils.getCellText(row, 5));
                    } catch (Exception ex1) {}
                }
                String gender = AppUtils.getCellText(row, 6);
                String location = AppUtils.getCellText(row, 7);
                String department = AppUtils.getCellText(row, 8);
                String defaultcrew = AppUtils.getCellText(row, 9);
                String employeetype = AppUtils.getCellText(row, 10);
                String currentaddress = AppUtils.getCellText(row, 11);
                String residenceno = AppUtils.getCellText(row, 12);
                String primarymobile = AppUtils.getCellText(row, 13);
                String secondarymobile = AppUtils.getCellText(row, 14);
                String officialmail = AppUtils.getCellText(row, 15);
                String multibranchaccess = AppUtils.getCellText(row, 16);
                String ignorelate = AppUtils.getCellText(row, 17);
                String ignoreearly = AppUtils.getCellText(row, 18);
                String ignoreabsent = AppUtils.getCellText(row, 19);
                String ignorepenalty = AppUtils.getCellText(row, 20);
                Employee uploadedemployee = new Employee();
                // Checks run in a fixed order and stop at the first failure: code, name, device
                // id, gender, location, department, crew, type, joining date, then the flags. For
                // data row 4 with code E9, a name error shows the EMP_NAME_BLANK_ERROR text with 4
                // and E9 filled in.
                if (employeecode.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("EMP_CODE_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                
                uploadedemployee.setCode(employeecode);
                if (employeename.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("EMP_NAME_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                        
                uploadedemployee.setName(employeename);
                int iUserId = 0;
                try {
                    // Text such as 12a, or an empty cell, fails Integer.parseInt and rejects the
                    // row.
                    iUserId = Integer.parseInt(useridondevice);
                } catch (Exception ex) {
                    msgout.append(LanguageLabels.getLabel("INVALID_DEV_USERID_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
 
                uploadedemployee.setDeviceuserid(iUserId);
                uploadedemployee.setOfficialemail(officialmail);
                uploadedemployee.setDob(dob);

                // Gender accepts M, MALE, F or FEMALE in any case, with surrounding spaces
                // allowed. Anything else, including an empty cell, rejects the row.
                if (gender.trim().equalsIgnoreCase("M") || gender.trim().equalsIgnoreCase("MALE")) {
                    uploadedemployee.setGender((short) Constants.MALE);
                } else if (gender.trim().equalsIgnoreCase("F") || gender.trim().equalsIgnoreCase("FEMALE")) {
                    uploadedemployee.setGender((short) Constants.FEMALE);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_GENDER_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (location.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("LOCATION_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                // Location, department, crew and type are each matched by name through their DAO.
                // A blank name and an unknown name are reported with different messages.
                Location loc = locationDao.findLocationByName(location);
                if (loc == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_LOCATION_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setLocationid(loc.getId().shortValue());
                if (department.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("DEPARTMENT_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                Department dept = departmentDao.findByName(department);
                if (dept == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_DEPARTMENT_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setDepartmentid(dept.getId().shortValue());
                if (defaultcrew.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("CREW_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                Crew crew = crewDao.findByName(defaultcrew);
                if (crew == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_CREW_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setDefaultshift(crew.getId().shortValue());
                if (employeetype.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("EMPTYPE_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                Employeetype emptype = employeeTypeDao.findByName(employeetype);
                if (emptype == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_EMPTYPE_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    uploadvalidationspassed = false;
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setEmployeetypeid(emptype.getId().shortValue());
                // Date of joining is required.
                if (doj == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_DOJ_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setDoj(doj);

                // Each flag accepts Y, YES, N or NO in any case. A blank cell is not read as no;
                // it rejects the row.
                if (multibranchaccess.trim().equalsIgnoreCase("Y") || multibranchaccess.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setMultibranchaccess(true);
                } else if (multibranchaccess.trim().equalsIgnoreCase("N") || multibranchaccess.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setMultibranchaccess(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_MULTIBRANCH_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (ignorelate.trim().equalsIgnoreCase("Y") || ignorelate.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnorelate(true);
                } else if (ignorelate.trim().equalsIgnoreCase("N") || ignorelate.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnorelate(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_CHECKIN_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (ignoreearly.trim().equalsIgnoreCase("Y") || ignoreearly.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnoreearly(true);
                } else if (ignoreearly.trim().equalsIgnoreCase("N") || ignoreearly.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnoreearly(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_CHECKOUT_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                if (ignoreabsent.trim().equalsIgnoreCase("Y") || ignoreabsent.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnoreabsent(true);
                } else if (ignoreabsent.trim().equalsIgnoreCase("N") || ignoreabsent.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnoreabsent(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_IGNORE_ABSENT_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (ignorepenalty.trim().equalsIgnoreCase("Y") || ignorepenalty.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnorepenalty(true);
                } else if (ignorepenalty.trim().equalsIgnoreCase("N") || ignorepenalty.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnorepenalty(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_IGNORE_PENALTY_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                // The phone and address fields are stored without checks, empty text included.
                uploadedemployee.setPrimarymobile(primarymobile);
                uploadedemployee.setSecondarymobile(secondarymobile);
                uploadedemployee.setResidenceno(residenceno);
                uploadedemployee.setCurrentaddress(currentaddress);

                System.out.println("ADded EMP TO LIST .. " + employeecode + " USEr id " + useridondevice);

                // An existing code updates that employee, otherwise a new one is created;
                // a device user id held by another employee is rejected.
                Employee existingemployee = employeeDao.findByCode(uploadedemployee.getCode());
                // An existing code keeps that employee's id, so merge updates the stored record.
                // The device user id is then checked with isDuplicate through the named query
                // Employee.findByDeviceuserid.
                if (existingemployee != null) {
                    uploadedemployee.setId(existingemployee.getId());
                    HashMap<String, Object> params2 = new HashMap<>();
                    params2.put("deviceuserid", uploadedemployee.getDeviceuserid());
                    if (employeeDao.isDuplicate(uploadedemployee, "Employee.findByDeviceuserid", params2)) {
                        msgout.append(LanguageLabels.getLabel("DUP_DEVUSERID_ERROR_UPLOAD").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                        employeeDao.rollbackTransaction();
                        return false;

                    } else {
                        employeeDao.merge(uploadedemployee);
                    }
                } else {
                    HashMap<String, Object> params2 = new HashMap<>();
                    params2.put("deviceuserid", uploadedemployee.getDeviceuserid());
                    if (employeeDao.isDuplicate(uploadedemployee, "Employee.findByDeviceuserid", params2)) {
                        msgout.append(LanguageLabels.getLabel("DUP_DEVUSERID_ERROR_UPLOAD").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                        employeeDao.rollbackTransaction();
                        return false;

                    } else {
                        // A new employee is persisted and flushed before generateAttendance, so
                        // the insert has reached the database inside the transaction, with any
                        // generated id set, when attendance generation runs for it. Updated
                        // employees skip attendance generation.
                        employeeDao.persist(uploadedemployee);
                        employeeDao.getEntityManager().flush();
                        employeeDao.generateAttendance(uploadedemployee);
                    }

                }

            }

            // The commit happens once for the whole file, after every row has passed.
            employeeDao.commitTransaction();
            return true;

 
        } catch (Exception ex) {
            // Any unexpected exception, including an unreadable file, is printed, reported with a
            // fixed English message, and rolled back.
            System.out.println("Exception " + ex.toString());

            msgout.append("Error in uploading, please try again!");
            employeeDao.rollbackTransaction();
            return false;

        }

    }

    /**
     * Applies the same validation and save rules as importExcel to comma-separated text. The first
     * line is skipped as a header, each line must split into exactly 21 fields, and both dates are
     * read only as dd/MM/yy text.
     */
    private boolean importCsv(File file, StringBuffer msgout) {
        try {
            InputStream infile = new FileInputStream(file);

            BufferedReader br = new BufferedReader(new InputStreamReader(infile));
            String header = br.readLine();
            boolean uploadvalidationspassed = true;
            ArrayList<Employee> empList1 = new ArrayList();
            String errormessage = "";
            int i1 = 0;
            employeeDao.beginTransaction();
            String str;
            while ((str = br.readLine()) != null) {
                i1++;
                // The pattern splits at a comma only when an even number of double quotes follows
                // it up to the end of the line, that is, at a comma outside quotes. In 1,E1,"Lee,
                // Sam",... the comma inside the quotes has an odd number of quotes after it, so it
                // stays within the name.
                String[] parts = str.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                for (int p = 0; p < parts.length; p++) {
                    // A field wrapped in double quotes loses the outer pair, and each doubled
                    // quote becomes one, so "A ""B""" turns into A "B".
                    if (parts[p].startsWith("\"") && parts[p].endsWith("\"") && parts[p].length() > 1) {
                        parts[p] = parts[p].substring(1, parts[p].length() - 1).replace("\"\"", "\"");
                    }
                }
                System.out.println(parts.length);
                // A blank line splits into one part and also fails here. The row counter i1 counts
                // data lines from 1, header excluded.
                if (parts.length != 21) {
                    msgout.append(LanguageLabels.getLabel("NOT_ALL_FIELDS_CSV_ERROR").replaceAll("<ROWNUM>", "" + i1));
                    employeeDao.rollbackTransaction();
                    return false;
                }

                System.out.println("Here for row number " + i1);
                String employeecode = parts[1];
                String employeename = parts[2];
                String useridondevice = parts[3];
                Date doj = null;
                try {
                    // An unparseable joining date leaves doj null, which rejects the row further
                    // down; an unparseable birth date keeps the current date.
                    doj = new SimpleDateFormat("dd/MM/yy").parse(parts[4]);
                } catch (Exception ex) {}
                Date dob = new Date();
                try {
                    dob = new SimpleDateFormat("dd/MM/yy").parse(parts[5]);
                } catch (Exception ex) {}
                String gender = parts[6];
                String location = parts[7];
                String department = parts[8];
                String defaultcrew = parts[9];
                String employeetype = parts[10];
                String currentaddress = parts[11];
                String residenceno = parts[12];
                String primarymobile = parts[13];
                String secondarymobile = parts[14];
                String officialmail = parts[15];
                String multibranchaccess = parts[16];
                String ignorelate = parts[17];
                String ignoreearly = parts[18];
                String ignoreabsent = parts[19];
                String ignorepenalty = parts[20];

                Employee uploadedemployee = new Employee();
                    // From here on the checks, messages and their order match importExcel, so a
                    // rule stays the same for both formats only if both methods are edited
                    // together.
                    if (employeecode.trim().length() == 0) {
                        msgout.append(LanguageLabels.getLabel("EMP_CODE_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1));
                        employeeDao.rollbackTransaction();
                        return false;

                    }
                        
                uploadedemployee.setCode(employeecode);
              
                if (employeename.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("EMP_NAME_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                uploadedemployee.setName(employeename);
                int iUserId = 0;
                 try {
                    iUserId = Integer.parseInt(useridondevice);
                } catch (Exception ex) {
                    msgout.append(LanguageLabels.getLabel("INVALID_DEV_USERID_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setDeviceuserid(iUserId);
                uploadedemployee.setOfficialemail(officialmail);
                uploadedemployee.setDob(dob);

                if (gender.trim().equalsIgnoreCase("M") || gender.trim().equalsIgnoreCase("MALE")) {
                    uploadedemployee.setGender((short) Constants.MALE);
                } else if (gender.trim().equalsIgnoreCase("F") || gender.trim().equalsIgnoreCase("FEMALE")) {
                    uploadedemployee.setGender((short) Constants.FEMALE);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_GENDER_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (location.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("LOCATION_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                Location loc = locationDao.findLocationByName(location);
                if (loc == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_LOCATION_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setLocationid(loc.getId().shortValue());
                if (department.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("DEPARTMENT_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                Department dept = departmentDao.findByName(department);
                if (dept == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_DEPARTMENT_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setDepartmentid(dept.getId().shortValue());
                if (defaultcrew.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("CREW_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                Crew crew = crewDao.findByName(defaultcrew);
                if (crew == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_CREW_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setDefaultshift(crew.getId().shortValue());
                if (employeetype.trim().length() == 0) {
                    msgout.append(LanguageLabels.getLabel("EMPTYPE_BLANK_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                Employeetype emptype = employeeTypeDao.findByName(employeetype);
                if (emptype == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_EMPTYPE_ERROR").replaceAll("<ROWNUM>", "" + i1 ).replaceAll("<EMPCODE>", employeecode));
                    uploadvalidationspassed = false;
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setEmployeetypeid(emptype.getId().shortValue());
                // Date of joining is required.
                if (doj == null) {
                    msgout.append(LanguageLabels.getLabel("INVALID_DOJ_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setDoj(doj);

                if (multibranchaccess.trim().equalsIgnoreCase("Y") || multibranchaccess.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setMultibranchaccess(true);
                } else if (multibranchaccess.trim().equalsIgnoreCase("N") || multibranchaccess.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setMultibranchaccess(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_MULTIBRANCH_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (ignorelate.trim().equalsIgnoreCase("Y") || ignorelate.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnorelate(true);
                } else if (ignorelate.trim().equalsIgnoreCase("N") || ignorelate.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnorelate(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_CHECKIN_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (ignoreearly.trim().equalsIgnoreCase("Y") || ignoreearly.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnoreearly(true);
                } else if (ignoreearly.trim().equalsIgnoreCase("N") || ignoreearly.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnoreearly(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_CHECKOUT_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }
                if (ignoreabsent.trim().equalsIgnoreCase("Y") || ignoreabsent.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnoreabsent(true);
                } else if (ignoreabsent.trim().equalsIgnoreCase("N") || ignoreabsent.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnoreabsent(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_IGNORE_ABSENT_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;

                }

                if (ignorepenalty.trim().equalsIgnoreCase("Y") || ignorepenalty.trim().equalsIgnoreCase("YES")) {
                    uploadedemployee.setIgnorepenalty(true);
                } else if (ignorepenalty.trim().equalsIgnoreCase("N") || ignorepenalty.trim().equalsIgnoreCase("NO")) {
                    uploadedemployee.setIgnorepenalty(false);
                } else {
                    msgout.append(LanguageLabels.getLabel("INVALID_IGNORE_PENALTY_ERROR").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                    employeeDao.rollbackTransaction();
                    return false;
                }
                uploadedemployee.setPrimarymobile(primarymobile);
                uploadedemployee.setSecondarymobile(secondarymobile);
                uploadedemployee.setResidenceno(residenceno);
                uploadedemployee.setCurrentaddress(currentaddress);

                System.out.println("ADded EMP TO LIST.. Emp code " + employeecode);

                // An existing code updates that employee, otherwise a new one is created;
                // a device user id held by another employee is rejected.
                Employee existingemployee = employeeDao.findByCode(uploadedemployee.getCode());
                if (existingemployee != null) {
                    uploadedemployee.setId(existingemployee.getId());
                    HashMap<String, Object> params2 = new HashMap<>();
                    params2.put("deviceuserid", uploadedemployee.getDeviceuserid());
                    if (employeeDao.isDuplicate(uploadedemployee, "Employee.findByDeviceuserid", params2)) {
                        msgout.append(LanguageLabels.getLabel("DUP_DEVUSERID_ERROR_UPLOAD").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                        employeeDao.rollbackTransaction();
                        return false;

                    } else {
                        employeeDao.merge(uploadedemployee);
                    }
                } else {
                    HashMap<String, Object> params2 = new HashMap<>();
                    params2.put("deviceuserid", uploadedemployee.getDeviceuserid());
                    if (employeeDao.isDuplicate(uploadedemployee, "Employee.findByDeviceuserid", params2)) {
                        msgout.append(LanguageLabels.getLabel("DUP_DEVUSERID_ERROR_UPLOAD").replaceAll("<ROWNUM>", "" + i1).replaceAll("<EMPCODE>", employeecode));
                        employeeDao.rollbackTransaction();
                        return false;

                    } else {
                        // Same persist, flush and attendance generation as in importExcel; merges
                        // of existing codes skip attendance generation.
                        employeeDao.persist(uploadedemployee);
                        employeeDao.getEntityManager().flush();
                        employeeDao.generateAttendance(uploadedemployee);
                    }
                }
            }
            // The commit runs only after every line has passed, so one bad line leaves the
            // database as it was before the import.
            employeeDao.commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception " + ex.toString());

            msgout.append("Error in uploading, please try again!");
            employeeDao.rollbackTransaction();
            return false;

        }

    }

    /**
     * Lets the user pick a file in the chosen format, imports it on a worker thread, and reports
     * the result on the FX thread.
     */
    @FXML
    public void handleImportAction(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();

        //Set extension filter for the chosen format
        FileChooser.ExtensionFilter extFilterXLS = new FileChooser.ExtensionFilter("Excel fles (*.xls)", "*.xls");
        FileChooser.ExtensionFilter extFilterCSV = new FileChooser.ExtensionFilter("CSV text fles (*.txt)", "*.txt");

        // Only the filter for the chosen format is offered: the .xls filter for the excel option,
        // the .txt filter otherwise.
        if (comboFormatImport.getValue().toString().equalsIgnoreCase("excel")) {
            fileChooser.getExtensionFilters().addAll(extFilterXLS, extFilterXLS);
        } else {
            fileChooser.getExtensionFilters().addAll(extFilterCSV, extFilterCSV);

        }

        // The chooser starts in exports/Employee, created if missing, which is where the export
        // methods write their files.
        File defaultDirectory = new File(System.getProperty("user.dir") + "/exports/Employee/");
        defaultDirectory.mkdirs();
        fileChooser.setInitialDirectory(defaultDirectory);

        //Show open file dialog
        File file = fileChooser.showOpenDialog(null);
        System.out.println("File chosen " + file);

        // A cancelled chooser returns null, and nothing further happens.
        if (file != null) {
            btnimport.setDisable(true);
            imgProcessing.setVisible(true);
            Task searchWorker = new Task() {
                @Override
                protected Object call() {
                    StringBuffer msgout = new StringBuffer();
                    boolean bret;

                    if (comboFormatImport.getValue().toString().equalsIgnoreCase("excel")) {
                        bret = importExcel(file, msgout);
                    } else {
                        bret = importCsv(file, msgout);
                    }
                    // Success posts Done. Failure posts the accumulated validation or error text,
                    // which the listener shows in an error alert.
                    if (bret) {
                        updateMessage("Done");
                    } else {
                        updateMessage(msgout.toString());
                    }

                    return true;
                }
            };
            searchWorker.messageProperty().addListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                    btnimport.setDisable(false);
                    imgProcessing.setVisible(false);
                    // On Done the user sees a confirmation, suggestions are rebound so imported
                    // names autocomplete, and the search reruns to show the imported rows. Any
                    // other message is shown as an error.
                    if (newValue.equalsIgnoreCase("Done")) {
                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                        alert.setContentText("Employees uploaded successfully!");
                        alert.setTitle("");
                        alert.showAndWait();

                        List<String> stremplist = employeeDao.getEmployeeSuggestions();
                        TextFields.bindAutoCompletion(txtEmpName, stremplist);
                        handleSearchAction(null);
                    } else {
                        showError(newValue);
                    }

                }
            });
            // Here the listener is attached before the thread starts; either order works, because
            // the worker's message reaches the listener through the FX thread.
            new Thread(searchWorker).start();

        }
    }

    /**
     * Prints a line to standard output and changes nothing else.
     */
    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

}
