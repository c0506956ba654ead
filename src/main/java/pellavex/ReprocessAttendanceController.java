/*
 * Lets a user choose a date range and rebuilds the stored attendance for it from raw swipes.
 * handleSearchAction checks the range and asks for confirmation. It then starts a background Task
 * that saves the manual entries, deletes attendance in the range, and loads shifts, allocations,
 * excuses, leaves and holidays into string-keyed maps. The Task passes each swipe from the day
 * before to the day after the range through processSwipe, runs the end-of-day service, and
 * reapplies the saved manual entries. The facades and system parameters built in initialize are
 * shared by the Task, and a listener on the Task's message restores the screen and reports success
 * or failure.
 */
package pellavex;

import app.attendance.AttendanceRecordFacade;
import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeFacade;
import app.attendance.ExcuseEntryFacade;
import app.attendance.HolidayFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveApplicationFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftAllocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SwipeFacade;
import app.attendance.SystemParamsFacade;
import app.attendance.TerminalFacade;

import com.sats.JDate;

import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Screen;

import model.Attendancerecord;
import model.Constants;
import model.Crew;
import model.Department;
import model.Employee;
import model.Excuseentry;
import model.Holiday;
import model.Leaveapplication;
import model.Location;
import model.Shift;
import model.Shiftallocation;
import model.Swipe;
import model.Systemparams;
import model.TaskWithProgress;
import model.Terminal;

public class ReprocessAttendanceController implements Initializable {

    private TableView<Attendancerecord> attendanceTable;
    private ScrollPane reportScrollPane;
    private TerminalFacade terminalFacade;
    /**
     * Loaded once in initialize as the parameters row with id 1 and passed to payroll-month,
     * penalty and swipe processing calls.
     */
    private Systemparams systemParams;
    private ObservableList<Attendancerecord> attendanceRecords;
    private ShiftAllocationFacade shiftAllocationFacade;
    /**
     * Filled by the Task before the range is deleted and read by reprocessManualEntries after the
     * end-of-day pass, so the manual values outlive the delete.
     */
    private List<Attendancerecord> manualEntryRecords;

    @FXML
    private ProgressBar showprogress;

    @FXML
    private AnchorPane attendancereportpane;

    @FXML
    private Label lblattendancereport;

    @FXML
    private Label lblperiod;

    @FXML
    private Label lblfromdate;

    @FXML
    private Label lbltodate;

    @FXML
    private DatePicker dtFromDate;

    @FXML
    private DatePicker dtToDate;

    @FXML
    private Label lbllegend;

    @FXML
    private Label lbllegend1;

    @FXML
    private ImageView imgProcessing;

    @FXML
    private Pane searchPane;

    @FXML
    private Button btnSearch;

    @FXML
    private Button btnExport;

    @FXML
    private ComboBox<Location> comboLocation;

    @FXML
    private ComboBox<Department> comboDepartment;

    @FXML
    private TextField txtEmpName;

    private int processingSpacing = 35;
    private EmployeeFacade employeeFacade;
    private AttendanceRecordFacade attendanceFacade;
    ObservableList<String> reportItems = FXCollections.observableArrayList();
    private ShiftFacade shiftFacade;
    private LocationFacade locationFacade;
    private DepartmentDao departmentDao;
    private List<Shiftallocation> allocatedShifts;

    /**
     * Shown only when the Task's message becomes "done".
     */
    private void showReprocessedMessage() {

        AppUtils.showInfo(LanguageLabels.getLabel("DATA_REPROCESSED"), LanguageLabels.getLabel("SUCCESS"));

    }

    /**
     * Replaces the header text with a wrapping, centred label so long captions break onto several
     * lines instead of being cut.
     */
    private void wrapColumnHeader(TableColumn col) {

        Label label = new Label(col.getText());
        label.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
        label.setWrapText(true);
        label.setAlignment(Pos.CENTER);
        label.setTextAlignment(TextAlignment.CENTER);

        StackPane stack = new StackPane();
        stack.getChildren().add(label);
        // The label area follows the column width less 5 pixels, so an 80-pixel column gives a
        // 75-pixel label.
        stack.prefWidthProperty().bind(col.widthProperty().subtract(5));
        label.prefWidthProperty().bind(stack.prefWidthProperty());
        col.setGraphic(stack);

    }

    private void applyColumnStyle(TableColumn... cols) {

        for (TableColumn col : cols) {
            col.setStyle("-fx-padding: 2px;-fx-font-size: 10px;-fx-font-weight:normal;");
        }

    }

    private void processEmployee(Employee lemployee) {

    }

    /**
     * For each employee with no attendance record on eoddate, creates one from the shift allocated
     * for that day and saves it. If the result is an absence, it also applies a penalty.
     */
    private void createMissingRecords(JDate eoddate) {

        List<Employee> emplist = employeeFacade.findAll();
        for (Employee emp : emplist) {
            Attendancerecord attrec = attendanceFacade.findByEmployeeAndDate(emp, eoddate);
            if (attrec == null) {
                //Can be holiday,EL,OffDays,LeaveApplications,
                System.out.println("No record found !");
                attrec = new Attendancerecord();
                attrec.setEmpid(emp.getId());
                attrec.setAttdate(eoddate);
                Shift allocatedshift = shiftAllocationFacade.findShiftForEmployee(emp, eoddate);

                // The attendance facade is handed this controller's shift allocation facade before
                // the assignment that follows.
                attendanceFacade.setShiftAllocationFacade(shiftAllocationFacade);
                attendanceFacade.assignAllocatedShift(attrec, emp, allocatedshift, eoddate);
                int payrollmonth = systemParams.getPayrollmonthfordate(eoddate);
                // Derive the attendance status from the allocated shift code
                switch (attrec.getAllocatedshift()) {
                    case Constants.ALLOCATED_UNPAID_LEAVE:
                        attrec.setAttstatus((short) Constants.UNPAID_LEAVE);
                        break;
                    case Constants.ALLOCATED_PAID_LEAVE:
                        attrec.setAttstatus((short) Constants.PAID_LEAVE);
                        break;
                    case Constants.ALLOCATED_HOLIDAY:
                        attrec.setAttstatus((short) Constants.HOLIDAY);
                        break;
                    case Constants.ALLOCATED_WOFF:
                        attrec.setAttstatus((short) Constants.WEEKLYOFF);
                        break;
                    default:
                        attrec.setAttstatus((short) Constants.ABSENT);
                        break;
                }
                attrec.setPayrollmonth(payrollmonth);
                attendanceFacade.create(attrec);
                // Only absences are penalised, and only for employees with neither the
                // ignore-absent nor the ignore-penalty flag; no shift and zero excuse values are
                // passed.
                if (attrec.getAttstatus() == Constants.ABSENT && !emp.getIgnoreabsent() && !emp.getIgnorepenalty()) {
                    attendanceFacade.computePenalty(attrec, emp, null, null, systemParams, 0, 0);
                }

            }
        }

    }

    /**
     * Runs inside the transaction opened before the end-of-day pass and committed by its caller.
     * For each saved manual record, it finds the rebuilt record for the same employee and date and
     * overlays the manual shift, times and hours. It then recomputes the derived values and saves
     * the record. Records whose employee or rebuilt row can't be found are skipped.
     */
    private void reprocessManualEntries() {
        ExcuseEntryFacade excuseentryFacade = new ExcuseEntryFacade();
        // The excuse facade uses the attendance facade's entity manager, so its lookups run in the
        // same persistence context as the open transaction.
        excuseentryFacade.setEntityManager(attendanceFacade.getEntityManager());
        for (Attendancerecord attrec : manualEntryRecords) {

            Employee emp = employeeFacade.find(Integer.valueOf(attrec.getEmpid()));
            if (emp != null) {
                Attendancerecord processedrec = attendanceFacade.findByEmployeeAndDate(emp, attrec.getAttdate());
                if (processedrec != null) {
                    processedrec.setShiftid(attrec.getShiftid());
                    // A manually entered day is always marked PRESENT and flagged as manual,
                    // whatever status the rebuild gave it.
                    processedrec.setAttstatus((short) Constants.PRESENT);
                    processedrec.setEntrytime(attrec.getEntrytime());
                    processedrec.setExittime(attrec.getExittime());
                    Shift actualshift = shiftFacade.find(Integer.valueOf(attrec.getShiftid()));
                    processedrec.setLateentry(attrec.getLateentry());
                    processedrec.setEarlyexit(attrec.getEarlyexit());
                    processedrec.setManualentry((short) 1);
                    processedrec.setActhours(attrec.getActhours());
                    processedrec.setWorkspan(attrec.getWorkspan());
                    // Workspan is recomputed first, then late entry, early exit and overtime
                    // against the shift named in the manual record; each call gets a fresh JDate
                    // built from the attendance date.
                    attendanceFacade.computeWorkspan(processedrec);
                    attendanceFacade.computeLateEntry(processedrec, new JDate(attrec.getAttdate().getTime()), emp, actualshift, systemParams); attendanceFacade.computeEarlyExit(processedrec, new JDate(attrec.getAttdate().getTime()), emp, actualshift, systemParams);
                    attendanceFacade.computeOvertime(processedrec, new JDate(attrec.getAttdate().getTime()), actualshift, emp, systemParams);

                    if (!emp.getIgnorepenalty()) {
                        // When no excuse exists for that day, the type and minutes stay 0.
                        Excuseentry excuseEntry = excuseentryFacade.findByEmployeeAndDate(emp.getId(), attrec.getAttdate());
                        int excusetype = 0;
                        int excusemins = 0;
                        if (excuseEntry != null) {
                            excusetype = excuseEntry.getLateearly();
                            excusemins = excuseEntry.getExcusemins();
                        }
                        attendanceFacade.computePenalty(processedrec, emp, actualshift, null, systemParams, excusetype, excusemins);
                    }

                    // Only marks the change; it is written when the caller commits.
                    attendanceFacade.edit(processedrec);

                }
            }
        }

    }

    /**
     * Inclusive at both ends and compared in milliseconds. So if the holiday ends at midnight on
     * the 3rd, a check time of midnight on the 3rd returns true but 10:00 on the 3rd returns
     * false.
     */
    public boolean isHolidayOn(Holiday holiday, Date datetocheck) {

        long holidaystart = holiday.getHolidaydate().getTime();
        long holidayend = holiday.getHolidaytodate().getTime();
        long dateforchecking = datetocheck.getTime();
        if (dateforchecking >= holidaystart && dateforchecking <= holidayend) {
            return true;
        }
        return false;

    }

    @FXML
    private void handleSearchAction(ActionEvent event) {
        System.out.println("Search button clicked!");
        // Each run discards the previous table and starts with an empty one.
        attendancereportpane.getChildren().remove(attendanceTable);
        attendanceTable = new TableView();

        Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
        final JDate jfromdate = new JDate(AppUtils.toDate(dtFromDate.getValue()).getTime());
        final JDate jtodate = new JDate(AppUtils.toDate(dtToDate.getValue()).getTime());

        // Rejects a reversed range and any end date later than now.
        if (jtodate.before(jfromdate)) {
            AppUtils.showError(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            return;
        } else if (jtodate.after(new Date())) {
            AppUtils.showError(LanguageLabels.getLabel("REPROCESSING_FOR_FUTURE_DATE"));
            return;
        }
        // One is added so both end days count. If getDaysBetween gives 30 for the 1st to the 31st,
        // the count is 31 and passes, while a difference of 31 gives 32 and is refused.
        int daysforreport = jtodate.getDaysBetween(jfromdate) + 1;
        if (daysforreport > 31) {
            AppUtils.showError(LanguageLabels.getLabel("REPROCESSING_MAX_DAYS"));
            return;
        } else {

            // Confirmation is required because the run deletes the stored attendance for the whole
            // range.
            if (!AppUtils.confirmMessage(LanguageLabels.getLabel("REPROCESSING_WARNING"))) {
                return;
            }

            // The button stays disabled until the Task posts a message, which blocks a second run
            // from overlapping this one.
            btnSearch.setDisable(true);
            imgProcessing.setVisible(true);
            showprogress.setVisible(true);

            // call() runs on the thread started at the end of this method. It reports through
            // updateProgress and updateMessage, which the bindings below pick up.
            Task searchWorker = new Task() {
                @Override
                protected Object call() {

                    try {
                        attendanceRecords = FXCollections.observableArrayList();

                        SwipeFacade swpFacade = new SwipeFacade();
                        CrewDao crewFacade = new CrewDao();
                        // Must come before the delete below, otherwise the manual entries would be
                        // gone before they can be reapplied.
                        manualEntryRecords = attendanceFacade.findManualEntriesBetween(jfromdate, jtodate);
                        System.out.println("Manual entry records :");
                        System.out.println("Manual entry records :" + manualEntryRecords.size());
                        // The delete runs in its own committed transaction, so it stays in effect
                        // even if the rebuild fails later.
                        attendanceFacade.beginTransaction();
                        attendanceFacade.deleteAttendanceBetween(jfromdate, jtodate);
                        attendanceFacade.commitTransaction();

                        // The swipe and allocation facades share the attendance facade's entity
                        // manager, so all three work on the same persistence context.
                        swpFacade.setEntityManager(attendanceFacade.getEntityManager());
                        shiftAllocationFacade.setEntityManager(attendanceFacade.getEntityManager());

                        List<Shift> allshifts = shiftFacade.findAll();
                        List<Crew> allcrews = new CrewDao().findAll();

                        List<Employee> allemps = employeeFacade.findAll();
                        HashMap<String, Employee> empmap = new HashMap();
                        for (Employee emp : allemps) {
                            // The employee's defaultshift holds a crew id. The crew's shiftid
                            // selects the shift from the preloaded list, which then becomes the
                            // employee's default shift.
                            emp.setEmpdefaultshift(shiftFacade.findShiftById(allshifts, crewFacade.findCrewById(emp.getDefaultshift(), allcrews).getShiftid()));
                            // Keyed by the id as a string, matching the lookup with swp.getEmpid()
                            // + "" further down.
                            empmap.put("" + emp.getId(), emp);
                        }
                        List<Terminal> termlist = terminalFacade.findAll();

                        // The day before the range is not deleted. Its records are loaded under
                        // "<date>_<empid>" keys so processSwipe can find them while handling
                        // swipes on the first day.
                        List<Attendancerecord> attrecList = attendanceFacade.findByAttdate(jfromdate.rolldown(Calendar.DATE));
                        HashMap<String, Attendancerecord> attrecmap = new HashMap();
                        for (Attendancerecord rec : attrecList) {
                            String key = rec.getAttdatestrLongFromat() + "_" + rec.getEmpid();
                            attrecmap.put(key, rec);
                        }
                        // Allocations use the same "<date>_<empid>" key; a duplicate key keeps
                        // whichever allocation comes last in the list.
                        HashMap<String, Shiftallocation> allocmap = new HashMap();
                        List<Shiftallocation> lstallocatedshift = shiftAllocationFacade.findByDateRange(jfromdate, jtodate);
                        for (Shiftallocation alloc : lstallocatedshift) {
                            String key = alloc.getAllocationDateStr() + "_" + alloc.getEmployeeid();
                            allocmap.put(key, alloc);
                        }

                        HashMap<String, Excuseentry> excusemap = new HashMap();
                        List<Excuseentry> lstexcuse = new ExcuseEntryFacade().searchExcuseEntries(jfromdate, jtodate, 0);
                        for (Excuseentry ent : lstexcuse) {
                            String key = ent.getAttdatestrLong() + "_" + ent.getEmployeeid();
                            excusemap.put(key, ent);
                        }

                        // Keyed by employee id alone, so an employee with several leaves in the
                        // range keeps only the last one returned.
                        HashMap<String, Leaveapplication> leavemap = new HashMap();
                        List<Leaveapplication> leaveapplicationlist = new LeaveApplicationFacade().findLeavesBetween(jfromdate, jtodate, 0, 0);
                        for (Leaveapplication leaveapp : leaveapplicationlist) {
                            String key = "" + leaveapp.getEmployeeid();
                            leavemap.put(key, leaveapp);
                        }

                        // Walks every day from the start date through the end date and stores the
                        // first matching holiday under a "yyyy-MM-dd" key. For a range from the
                        // 1st to the 3rd, the cursor visits the 1st, 2nd and 3rd and stops at the
                        // 4th.
                        HashMap<String, Holiday> holidaymap = new HashMap<String, Holiday>();
                        List<Holiday> holidaylist = new HolidayFacade().findByDateRange(jfromdate, jtodate);
                        JDate datecursor = new JDate(jfromdate.getTime());
                        JDate endofcursor = jtodate.rollup(Calendar.DATE);
                        while (datecursor.before(endofcursor)) {
                            for (Holiday holiday : holidaylist) {
                                if (isHolidayOn(holiday, datecursor)) {
                                    holidaymap.put(datecursor.toString("yyyy-MM-dd"), holiday);
                                    break;
                                }
                            }
                            datecursor = datecursor.rollup(Calendar.DATE);
                        }

                        // The window reaches one day past each end of the range.
                        List<Swipe> swipeList = swpFacade.findByDateRange(jfromdate.subtract(1), jtodate.add(1));
                        // The extra share of the progress range is kept for the end-of-day pass
                        double totalswipes = swipeList.size() * 1.2;
                        int processed = 0;

                        for (Swipe swp : swipeList) {
                            long icurrmillis = System.currentTimeMillis();
                            // Resolved from the preloaded terminal list, not by a separate query
                            // per swipe.
                            Terminal tl = terminalFacade.findTerminalById(swp.getTerminalid(), termlist);
                            Employee emp = null;

                            if (swp.getEmpid() != null) {
                                emp = empmap.get(swp.getEmpid() + "");

                            }
                            // When the swipe has no employee id, or the id is not in the map, the
                            // swipe facade tries to resolve the employee from the swipe and system
                            // parameters.
                            if (emp == null) {
                                emp = swpFacade.resolveEmployee(swp, systemParams);
                            }

                            // The status records the first reason found: missing terminal, missing
                            // employee, then location 0 as still under process. A negative
                            // location id matches none of these branches, so the status is left
                            // unchanged.
                            if (tl == null || emp == null || emp.getLocationid() <= 0) {
                                if (tl == null) {
                                    swp.setProcessingstatus((short) Constants.TERMINAL_NOT_FOUND);
                                } else if (emp == null) {
                                    swp.setProcessingstatus((short) Constants.EMPLOYEE_NOT_FOUND);
                                } else if (emp.getLocationid() == 0) {
                                    swp.setProcessingstatus((short) Constants.SWIPE_UNDER_PROCESS);
                                }

                            } else {
                                // Receives every preloaded map so the attendance logic can look up
                                // records, allocations, leaves, holidays and excuses without
                                // querying per swipe.
                                attendanceFacade.processSwipe(swp, tl.getDevicetype(), emp, systemParams, swpFacade, allshifts, attrecmap, allocmap, leavemap, holidaymap, excusemap);

                            }

                            // Each swipe is saved in its own transaction, so statuses already
                            // written stay saved if a later swipe fails.
                            swpFacade.beginTransaction();
                            swpFacade.edit(swp);
                            swpFacade.commitTransaction();

                            processed++;
                            System.out.println("Time taken for reprocessing this one " + (System.currentTimeMillis() - icurrmillis));
                            System.out.println("Processed " + processed + " TOTAL   " + totalswipes);

                            updateProgress(processed, totalswipes);
                        }
                        // Swipes are done; run the end-of-day pass and reapply manual entries
                        updateProgress(totalswipes * 0.9, totalswipes);
                        // One transaction covers both the end-of-day pass and the manual reapply,
                        // and both are committed together below.
                        attendanceFacade.beginTransaction();

                        // The end date passed is the day after the range end, and the service
                        // shares the attendance facade's entity manager so its changes join the
                        // open transaction.
                        EodService eodservice = new EodService(jfromdate.getDateComponent(), jtodate.getDateComponent().rollup(Calendar.DATE), new TaskWithProgress(), attendanceFacade.getEntityManager(), false);
                        eodservice.runEodService();
                        // Runs after the end-of-day pass so the manual values overwrite whatever
                        // that pass produced for the same employee and date.
                        reprocessManualEntries();
                        attendanceFacade.commitTransaction();
                        updateProgress(totalswipes, totalswipes);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        System.out.println("Exception in reprocessing " + ex.toString());
                        updateMessage("Exception in reprocessing " + ex.toString());
                        return false;
                    }
                    // This exact text is what the listener treats as success.
                    updateMessage("done");

                    return true;
                }
            };

            // The bar follows the Task's progress, which JavaFX updates on the application thread.
            showprogress.progressProperty().bind(searchWorker.progressProperty());
            searchWorker.messageProperty().addListener(
                    new ChangeListener<String>() {
                        @Override
                        public void changed(ObservableValue<? extends String> observable,
                                String oldValue,
                                String newValue) {
                            // Any message change ends the run on screen, so failure and success
                            // both re-enable the button and hide the indicators.
                            btnSearch.setDisable(false);
                            imgProcessing.setVisible(false);
                            showprogress.setVisible(false);
                            if ("done".equals(newValue)) {
                                showReprocessedMessage();
                            } else {
                                AppUtils.showError(newValue);
                            }

                        }
                    }
            );

            // A new Task and thread are created for each run.
            new Thread(searchWorker).start();
        }//end of else

    }

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        locationFacade = new LocationFacade();
        departmentDao = new DepartmentDao();
        employeeFacade = new EmployeeFacade();
        shiftFacade = new ShiftFacade();
        attendanceFacade = new AttendanceRecordFacade();
        terminalFacade = new TerminalFacade();
        // Fetched once per screen, so parameter changes made elsewhere are not seen until the
        // controller is created again.
        systemParams = new SystemParamsFacade().find(1);
        shiftAllocationFacade = new ShiftAllocationFacade();

        // Both pickers start on today; any exception while setting them is ignored and the pickers
        // keep their previous values.
        try {
            dtFromDate.setValue((new JDate()).toLocalDate());
            dtToDate.setValue((new JDate()).toLocalDate());
        } catch (Exception ex) {

        }
        dtFromDate.setConverter(AppUtils.DATE_CONVERTER);
        dtToDate.setConverter(AppUtils.DATE_CONVERTER);
        AppUtils.bindDatePickers(new DatePicker[]{dtFromDate, dtToDate});

        Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();
        double width = primaryScreenBounds.getMaxX();
        double paneWidth = searchPane.getPrefWidth();
        // Centres the search pane: on a 1920-pixel-wide screen with a 600-pixel pane, the left
        // anchor is 660.
        double left = (width - paneWidth) / 2;
        double scrollpanelft = (width - 1000) / 2;
        AnchorPane.setLeftAnchor(searchPane, left);

        // Places the title 150 pixels left of the screen's centre, at 810 on a 1920-pixel screen.
        lblattendancereport.setLayoutX((primaryScreenBounds.getMaxX() / 2) - 150);
        // Every visible caption is taken from LanguageLabels, so the screen follows the selected
        // language.
        lblattendancereport.setText(LanguageLabels.getLabel("REPROCESS_ATTENDANCE"));
        lblperiod.setText(LanguageLabels.getLabel("PERIOD"));
        lblfromdate.setText(LanguageLabels.getLabel("FROM_DATE_BRACKETS"));
        lbltodate.setText(LanguageLabels.getLabel("TO_DATE_BRACKETS"));
        btnSearch.setText(LanguageLabels.getLabel("REPROCESS"));
    }

    @FXML
    public void handleMouseClick(MouseEvent event) {
        System.out.println("Mouse Clicked!! ");
    }

}
