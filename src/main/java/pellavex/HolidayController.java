/*
 * Runs a JavaFX screen that lists holidays whose dates fall in a from/to range, and lets the user
 * add, edit or delete them. initialize sets the range to the current calendar year, creates the
 * shared holidayDao, fills the holidays list through loadHolidays and binds the table columns to
 * that list's display properties. Add, edit, delete and search all change data or filters first,
 * then call loadHolidays again and hand the table a fresh ObservableList copy of holidays.
 * holidayDao must exist before any of these run, so initialize has to finish first.
 */
package pellavex;

import com.sats.JDate;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.util.Callback;

import app.attendance.EmployeeTypeFacade;
import app.attendance.HolidayFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;

import model.Employeetype;
import model.Holiday;
import model.Location;

import org.controlsfx.control.CheckListView;

public class HolidayController implements Initializable {
	
	 @FXML
    private TableView<Holiday> holidayTable;
	 
	@FXML
    private TableColumn<Holiday, String> holidaydescription;
	
	@FXML
    private TableColumn<Holiday, String> locations;
	
	@FXML
    private TableColumn<Holiday, String> employeetypes;
	
    @FXML
    private TableColumn<Holiday, String> holidaydate;
    
    @FXML
    private TableColumn<Holiday, String> holidaytodate;
    
    @FXML
    private DatePicker fromdate;
    
    @FXML
    private DatePicker todate;
    
    @FXML
    private TableColumn<Holiday, String> sr;
    
    @FXML
    private Label statuslabel;
	
    @FXML
    private Label mainLabel;
    
    @FXML
    private Button add;
    
    @FXML
    private Button edit;
    
    @FXML
    private Button del;
    
    @FXML
    private Label lblfromdate;
    
    @FXML
    private Label lbltodate;
    
    @FXML
    private Button btnsearch;
    
    @FXML
    private Pane searchPane;
    
    @FXML
    private Pane addmodpane;
    
    /**
     * Created in initialize and shared by loading, saving and deleting, so it stays null until
     * initialize has run.
     */
    private HolidayFacade holidayDao;
    
    /**
     * Replaced by each loadHolidays call; the table never holds this list itself, only copies of
     * it.
     */
    private List<Holiday> holidays;
   
	
	/**
	 * Builds the add/edit dialog, prefilled from holiday when isForEdit is true. On Save it builds
	 * a new Holiday from the fields, gives it the edited record's id in edit mode, and passes it
	 * to saveHoliday with the checked locations and employee types. It then shows the returned
	 * status text and reloads the table.
	 */
	private void showHolidayDialog(boolean isForEdit,Holiday holiday)  {
		// Create the custom dialog.
			String holidaydescription="";
			String shortName="";
			
			boolean locationSpecific=false;
			boolean employeeTypeSpecific=false;
			
			CheckListView<Location> locationListView =new CheckListView<Location>();			
			CheckListView<Employeetype> employeeTypeView=new CheckListView<Employeetype>();
			
			// In add mode both pickers start at today; edit mode overwrites them below.
			LocalDate startDate=new JDate().toLocalDate();
			LocalDate endDate=new JDate().toLocalDate();
			
			String title="Holiday Addition";
			
			if(isForEdit)
			{
				holidaydescription=holiday.getDescription();
				
				// The stored dates are turned into LocalDate through JDate, built from their
				// getTime() millisecond value.
				startDate=new JDate(holiday.getHolidaydate().getTime()).toLocalDate();
				endDate=new JDate(holiday.getHolidaytodate().getTime()).toLocalDate();
				
				title="Holiday Edit";
				
				locationSpecific=holiday.getLocationspecific();
				employeeTypeSpecific=holiday.getEmployeetypespecific();
			}
			
			// Typed as Dialog<Holiday> so the result converter below can hand back the built
			// holiday directly.
			Dialog<Holiday> dialog = new Dialog<>();
			dialog.setHeaderText(LanguageLabels.getLabel("HOLIDAY_DETAILS_MSG"));
			
			// Set the button types.
			ButtonType okButtonType = new ButtonType(LanguageLabels.getLabel("SAVE"), ButtonBar.ButtonData.OK_DONE);
			ButtonType cancelButtonType = new ButtonType(LanguageLabels.getLabel("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
			dialog.getDialogPane().getButtonTypes().addAll(okButtonType, cancelButtonType);
			dialog.getDialogPane().setNodeOrientation(AppUtils.getOrientation());
			// Create the description and date labels and fields.
			GridPane grid = new GridPane();
			grid.setHgap(10);
			grid.setVgap(10);
			grid.setPadding(new Insets(20, 150, 10, 10));
	
			TextField name = new TextField(holidaydescription);
			name.setPromptText(LanguageLabels.getLabel("HOLIDAY_DESCRIPTION"));
			
			DatePicker holidaydate=new DatePicker(startDate);
			
		
			DatePicker holidaytodate=new DatePicker(endDate);
			
			grid.add(new Label(LanguageLabels.getLabel("HOLIDAY_DESCRIPTION")), 0, 0);
			grid.add(name, 1, 0);
			grid.add(new Label(LanguageLabels.getLabel("START_DATE")), 0, 1);
			grid.add(holidaydate, 1, 1);
			grid.add(new Label(LanguageLabels.getLabel("END_DATE")), 0, 2);
			grid.add(holidaytodate, 1, 2);
			
			CheckBox isLocationSpecific=new CheckBox(); 
			isLocationSpecific.setSelected(locationSpecific);
			
			CheckBox isEmployeetypeSpecific=new CheckBox();
			isEmployeetypeSpecific.setSelected(employeeTypeSpecific);
			
			
			
			grid.add(new Label(LanguageLabels.getLabel("IS_LOCATION_SPECIFIC")), 0, 3);
			grid.add(isLocationSpecific, 1, 3);			
			isLocationSpecific.setText(LanguageLabels.getLabel("UNCHECK_FOR_ALL_LOC"));
			
			grid.add(new Label(LanguageLabels.getLabel("LOCATIONS")), 0, 4);
			
			LocationFacade locationFacade=new LocationFacade();		
			// Every location is fetched each time the dialog opens, so newly added locations show
			// up without restarting the screen.
			List<Location> locationList=locationFacade.findAll();
			
			
			locationListView.setPrefHeight(100);		
			locationListView.setItems(FXCollections.observableArrayList(locationList));
			
			grid.add(locationListView, 1, 4);
			
			if(locationSpecific)
			{
				locationListView.setDisable(false);
			}
			else
			{
				locationListView.setDisable(true);
			}
			
			grid.add(new Label(LanguageLabels.getLabel("IS_EMPTYPE_SPECIFIC")), 0, 5);
			grid.add(isEmployeetypeSpecific, 1, 5);
			isEmployeetypeSpecific.setText(LanguageLabels.getLabel("UNCHECK_FOR_ALL_EMPTYPE"));
			
			grid.add(new Label(LanguageLabels.getLabel("EMPLOYEE_TYPES")), 0, 6);
			
			EmployeeTypeFacade employeeTypeFacade=new EmployeeTypeFacade();		
			List<Employeetype> employeeTypeList=employeeTypeFacade.findAll();
			
			
			employeeTypeView.setPrefHeight(100);		
			employeeTypeView.setItems(FXCollections.observableArrayList(employeeTypeList));
			
			grid.add(employeeTypeView, 1, 6);
			
	
			if(locationSpecific)
			{
				locationListView.setDisable(false);
			}
			else
			{
				locationListView.setDisable(true);
			}
			// Each check list is enabled only while its "specific" checkbox is selected; the
			// listeners below keep this in step when the user toggles the checkbox.
			if(employeeTypeSpecific)
			{
				employeeTypeView.setDisable(false);
			}
			else
			{
				employeeTypeView.setDisable(true);
			}
			isLocationSpecific.selectedProperty().addListener(
		        (observable, oldValue, newValue) -> {
		        if(newValue)
		        {
		        	locationListView.setDisable(false);
		        }
		        else
		        {
		        	locationListView.setDisable(true);
		        }
		    });
			
			isEmployeetypeSpecific.selectedProperty().addListener(
			        (observable, oldValue, newValue) -> {
			        if(newValue)
			        {
			        	employeeTypeView.setDisable(false);
			        }
			        else
			        {
			        	employeeTypeView.setDisable(true);
			        }
			    });
			
			dialog.getDialogPane().setContent(grid);
	
			// Request focus on the description field by default.
			Platform.runLater(() -> name.requestFocus());
			
	        
	        Node saveButton = dialog.getDialogPane().lookupButton(okButtonType);
	        // In add mode the description starts as "", so Save starts disabled; in edit mode it
	        // is enabled when the stored description is not empty.
	        saveButton.setDisable(holidaydescription.isEmpty());
	        
	        
	        // limit the text in description to 40 characters
	        AppUtils.limitTextLength(name, 40);
	       
	        
	        // Enable the save button only while the description is not blank.
	        name.textProperty().addListener((observable, oldValue, newValue) ->
	        {
	            boolean disabled = false;
	            // Trimming means whitespace-only text such as "   " also keeps Save disabled.
	            if(newValue.trim().isEmpty())
	            {
	            	disabled  = true;
	            }
	            saveButton.setDisable(disabled);
	        });
	
	
	// Convert the result to a holiday when the save button is clicked.
        dialog.setResultConverter(dialogButton -> {
		    // Any other button, Cancel or closing the window, yields null, so showAndWait returns
		    // an empty Optional and nothing is saved.
		    if (dialogButton == okButtonType) {
		        return new Holiday(name.getText(), AppUtils.toDate(holidaydate.getValue()), AppUtils.toDate(holidaytodate.getValue()),isLocationSpecific.isSelected(),isEmployeetypeSpecific.isSelected());
		    }
		    return null;
		});
		
		Optional<Holiday> result = dialog.showAndWait();
		
		if(result.isPresent())
		{
			System.out.println("Your name: " + result.get());
							
			// Checks the description again after trimming, as a second guard besides the disabled
			// Save button.
			if(result.get()!=null && result.get().getDescription().trim().length()>0)
			{
				
				// Checked items are read even if a list is disabled, because disabling does not
				// clear its checks; the holiday's specific flags carry whether they apply.
				List<Location> selectedLocations=locationListView.getCheckModel().getCheckedItems();
				List<Employeetype> selectedEmployeetypes=employeeTypeView.getCheckModel().getCheckedItems();
				
				// saveHoliday writes its status message into this buffer, and its boolean result
				// picks green or red for that text.
				StringBuffer statusBuffer=new StringBuffer();
				
				if(isForEdit)
				{
					// The dialog result is a new Holiday object, so the id must be copied for the
					// save to refer to the record being edited.
					result.get().setId(holiday.getId());
				}
			
				if(holidayDao.saveHoliday(result.get(),selectedLocations,selectedEmployeetypes,statusBuffer))
				{
					statuslabel.setTextFill(Color.GREEN);				
				}
				else
				{
					statuslabel.setTextFill(Color.RED);
				}
				
				statuslabel.setText(statusBuffer.toString());
				
				// Clears the old rows, reloads from the database with the current filter, and
				// installs a fresh copy so the saved change appears.
				holidays.clear();
				holidayTable.getItems().clear();
				
				
				loadHolidays();
				
				
				ObservableList<Holiday> data = FXCollections.observableArrayList(holidays);
				 
			  
			   
			    holidayTable.setItems(data);
			}
			else
			{
				statuslabel.setTextFill(Color.RED);
				statuslabel.setText("Holiday name can not be blank!");
			}
	
		}	
		
	}	
	

	@FXML
    private void handleAddAction(ActionEvent event) {
		// Add mode never reads the holiday argument, so a blank Holiday is passed only to fill the
		// parameter.
		showHolidayDialog(false,new Holiday());
	}
	
	@FXML
    private void handleEditAction(ActionEvent event) {
		// With no row selected, Edit does nothing.
		Holiday holiday=holidayTable.getSelectionModel().getSelectedItem();
		
		if(holiday!=null)
		{
			showHolidayDialog(true,holiday);
		}
	}
	
	@FXML
    private void handleSearchAction(ActionEvent event) {
		// Re-runs the query with whatever dates the pickers hold now.
		holidays.clear();
		holidayTable.getItems().clear();
		
		loadHolidays();
		
		ObservableList<Holiday> data = FXCollections.observableArrayList(holidays);	     	   
	   
	    holidayTable.setItems(data);
	}
	
	
	@FXML
    private void handleDeleteAction(ActionEvent event) {
		System.out.println("Delete button clicked!");
		
		Holiday holiday=holidayTable.getSelectionModel().getSelectedItem();
		
		if(holiday!=null)
		{		
			
			if(AppUtils.confirmDelete())
			{
				System.out.println("OK Chosen!");
				// Remove and commit share one transaction. The finally block closes the entity
				// manager on success and on failure alike. On an exception the table is left as it
				// was and only the error text is shown.
				try
				{
					holidayDao.beginTransaction();
					
					holidayDao.removeHoliday(holiday);
					holidayDao.commitTransaction();
						
					statuslabel.setTextFill(Color.GREEN);
					statuslabel.setText(LanguageLabels.getLabel("HOLIDAY_DELETE_SUCCESS"));
					
					holidays.clear();
					holidayTable.getItems().clear();		
					
					loadHolidays();

					ObservableList<Holiday> data = FXCollections.observableArrayList(holidays);
					 
				  
				    holidayTable.setItems(data);
				    
				}
				catch(Exception ex)
				{
					statuslabel.setTextFill(Color.RED);
					statuslabel.setText(LanguageLabels.getLabel("HOLIDAY_DELETE_ERROR"));
					
				}
				finally
				{
					holidayDao.closeEntityManager();
				}
			}
			else
			{
				System.out.println("Cancel Chosen!");
			}
		}
		
	}	
	
	/**
	 * Queries holidays between the two picker dates and fills each one's locations and
	 * employee-type display strings. It does not touch the table, so callers must wrap holidays in
	 * a new ObservableList themselves. Requires holidayDao to be set.
	 */
	public void loadHolidays()
	{
		System.out.println("filtering the holidays ..."+fromdate+" todate "+todate);
		
		HashMap<String, Object> params = new HashMap<>();
		
		params.put("holidaydate", AppUtils.toDate(fromdate.getValue()));
		params.put("holidaytodate", AppUtils.toDate(todate.getValue()));
		
		holidays=holidayDao.findByNamedQuery("Holiday.findByHolidaydate",params);
		
		System.out.println("SIZE::"+holidays.size());
		for (Holiday holiday : holidays) {
			// Location-specific holidays get their names from holidayDao; all others get the
			// localized "all locations" label. Employee types work the same way below.
			if(holiday.getLocationspecific())
			{
				holiday.setLocationsstr(holidayDao.getLocationNames(holiday));
			}
			else
			{
				holiday.setLocationsstr(LanguageLabels.getLabel("ALL_LOCATIONS"));
			}
			
			if(holiday.getEmployeetypespecific())
			{
				holiday.setEmptypestr(holidayDao.getEmployeeTypeNames(holiday));
			}
			else
			{
				holiday.setEmptypestr(LanguageLabels.getLabel("ALL_EMPTYPES"));
			}
		}
		
	}
	
	@Override
    public void initialize(URL url, ResourceBundle rb) 
	{
    	
		// For current year Y this gives "Y-01-01" and "Y-12-31", so the screen opens showing the
		// whole year.
		int currentyear=new JDate().get(Calendar.YEAR);
		String fromdatestr=currentyear+"-01-01";
		String todatestr=currentyear+"-12-31";
		
		// A parse failure is swallowed, leaving the pickers with whatever value FXML gave them.
		try
		{
			fromdate.setValue(new JDate(fromdatestr).toLocalDate());
			todate.setValue(new JDate(todatestr).toLocalDate());
		}
		catch(Exception ex)
		{
			
		}
		
		fromdate.setConverter(AppUtils.DATE_CONVERTER);
    	todate.setConverter(AppUtils.DATE_CONVERTER);    	
    	
    	AppUtils.bindDatePickers(fromdate, todate);
    	
		
		// Must be created before loadHolidays, which dereferences it.
		holidayDao=new HolidayFacade();
	
		loadHolidays();
		
		
		ObservableList<Holiday> data = FXCollections.observableArrayList(holidays);
       
       
	    holidayTable.setItems(data);
	   
	    // PropertyValueFactory looks up getters by name, so "holidaydatestr" reads
	    // getHolidaydatestr(); renaming a Holiday property silently blanks its column.
	    holidaydate.setCellValueFactory(new PropertyValueFactory("holidaydatestr"));
	    holidaytodate.setCellValueFactory(new PropertyValueFactory("holidaytodatestr"));
	    holidaydescription.setCellValueFactory(new PropertyValueFactory("description"));
	    locations.setCellValueFactory(new PropertyValueFactory("locationsstr"));
	    employeetypes.setCellValueFactory(new PropertyValueFactory("emptypestr"));
	    
	    
	   
	    holidaydate.setText(LanguageLabels.getLabel("START_DATE"));
	    holidaytodate.setText(LanguageLabels.getLabel("END_DATE"));
	    holidaydescription.setText(LanguageLabels.getLabel("HOLIDAY_DESCRIPTION"));
	    locations.setText(LanguageLabels.getLabel("LOCATIONS"));
	    employeetypes.setText(LanguageLabels.getLabel("EMPLOYEE_TYPES"));
	    sr.setText(LanguageLabels.getLabel("SR"));
	    add.setText(LanguageLabels.getLabel("ADD"));
	    del.setText(LanguageLabels.getLabel("DELETE"));
	    lblfromdate.setText(LanguageLabels.getLabel("FROM"));
	    lbltodate.setText(LanguageLabels.getLabel("TO"));
	    btnsearch.setText(LanguageLabels.getLabel("SEARCH"));
	    mainLabel.setText(LanguageLabels.getLabel("HOLIDAY_SEARCH"));	
	    
	    // Serial number cell factory
	    sr.setCellValueFactory(column -> {
	        // The number is the row's position in the current items plus one, found with indexOf,
	        // so the third row shows 3. Because it comes from equality, two equal holidays would
	        // show the same number.
	        return new ReadOnlyObjectWrapper<>(holidayTable.getItems().indexOf(column.getValue()) + 1).asString();
	    });
	 
	    // Make sure the column isn't sortable
	    sr.setSortable(false);
	    
	    // In the Arabic layout these controls are moved left by 10, and fromdate by 20, to suit
	    // the mirrored orientation.
	    if(AppUtils.arabicLayout)
	    {
	    	AppUtils.shiftLeft(10, lbltodate,btnsearch,todate);
	    	AppUtils.shiftLeft(20, fromdate);
	    }
	    
	    
	    // Screen Size
		Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
		// Uses the primary screen's visible right edge as the available width.
		double width = primaryScreenBounds.getMaxX();
		
	 // calculate the center	
	    double left=(width-850.0)/2.0;
	    double labelleft=(width-200.0)/2.0;
	    double addmodleft=(width-250.0)/2.0;
	    double searchpaneleft=(width-550.0)/2.0;
	    
	    AnchorPane.setLeftAnchor(holidayTable, left);
	    AnchorPane.setLeftAnchor(searchPane, searchpaneleft);
	    AnchorPane.setLeftAnchor(mainLabel, labelleft);
	    AnchorPane.setLeftAnchor(addmodpane, addmodleft);
        System.out.println("initialized the data");
    }    
    
    /**
     * Only logs the click; no selection or data is changed here.
     */
    @FXML
    public void handleMouseClick(MouseEvent event){
    	 System.out.println("Mouse Clicked!! ");
    }
	
	

}
