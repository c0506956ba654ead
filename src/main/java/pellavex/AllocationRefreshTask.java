/*
 * Builds an allocation report on a background JavaFX task and hands it to the calling controller
 * through setAllocationData. The report is filtered by location, department, crew and employee
 * name, and covers numDays from startDate. The constructor only stores the filters and
 * collaborators; call() does the work when the task is run on a Thread or executor.
 */
package pellavex;

import com.sats.JDate;

import javafx.concurrent.Task;

import app.attendance.EmployeeFacade;
import app.attendance.ShiftAllocationFacade;

public class AllocationRefreshTask extends Task {

    int locationId;
    int departmentId;
    int crewId;
    String empName;
    int pendingCount;
    int pendingLimit;
    EmployeeFacade employeeFacade;
    ShiftAllocationFacade shiftAllocationFacade;
    private JDate startDate;
    int numDays;
    ShiftAllocationController callingController;
    boolean doIRefresh = true;

    public AllocationRefreshTask(int locationid, int departmentid, int crewid, String empname, JDate startdate, EmployeeFacade employeeFacade, ShiftAllocationFacade shiftallocationFacade, int numdays, ShiftAllocationController callingController, boolean doIRefresh) {
        this.locationId = locationid;
        this.departmentId = departmentid;
        this.empName = empname;
        this.employeeFacade = employeeFacade;
        this.shiftAllocationFacade = shiftallocationFacade;
        this.numDays = numdays;
        this.callingController = callingController;
        this.doIRefresh = doIRefresh;
        this.startDate = startdate;
        this.crewId = crewid;
    }

    @Override
    protected Object call() throws Exception {
        try {
            System.out.println("Here in taking backup");
            
            // When doIRefresh is false no report is built, and the task only posts its "Done"
            // message.
            if (doIRefresh) {
                callingController.setAllocationData(shiftAllocationFacade.buildAllocationReport(locationId, departmentId, crewId, empName, startDate, employeeFacade, shiftAllocationFacade, numDays));
            }

            updateMessage("Done");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

}
