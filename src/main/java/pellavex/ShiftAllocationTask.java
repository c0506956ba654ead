/*
 * Saves one Shiftallocation record per employee per day, starting at startDate. Each
 * EmployeeShiftAllocation row supplies a shift short name for each pattern day 1..numDays, which
 * is looked up through ShiftFacade. When isExpanded is set, that numDays pattern repeats in cycles
 * until endDate is covered. Every save goes through shiftAllocationFacade with one shared message
 * buffer, and the task ends by posting the localized SHIFT_ALLOC_UPDATED label.
 */
package pellavex;

import com.sats.JDate;

import java.util.Calendar;
import java.util.List;

import javafx.concurrent.Task;

import app.attendance.LanguageLabels;
import app.attendance.ShiftAllocationFacade;
import app.attendance.ShiftFacade;
import model.EmployeeShiftAllocation;
import model.Shift;
import model.Shiftallocation;

public class ShiftAllocationTask extends Task {

    ShiftAllocationFacade shiftAllocationFacade;
    ShiftAllocationController callingController;
    List<EmployeeShiftAllocation> dataList;
    int numDays;
    JDate startDate;
    boolean isExpanded;
    JDate endDate;

    public ShiftAllocationTask(ShiftAllocationFacade shiftallocationFacade, ShiftAllocationController callingController, List<EmployeeShiftAllocation> dataList, JDate startdate, int numdays, boolean isExpanded, JDate enddate) {
        this.shiftAllocationFacade = shiftallocationFacade;
        this.callingController = callingController;
        this.dataList = dataList;
        this.startDate = startdate;
        this.numDays = numdays;
        this.isExpanded = isExpanded;
        this.endDate = enddate;
    }

    @Override
    protected Object call() throws Exception {

        System.out.println("Here in taking backup");
        StringBuffer msgout = new StringBuffer();
        ShiftFacade shiftFacade = new ShiftFacade();

        for (EmployeeShiftAllocation alloc : dataList) {
            int numcycles = 1;
            // Each employee starts from a fresh copy of startDate, so stepping one row's dates
            // does not move the next row's start.
            JDate allocationdate = new JDate(startDate.getTime());
            int totalperiod = numDays;

            // repeat the shift pattern over the whole period when expanded
            if (isExpanded) {
                // If getDaysBetween yields 9 for a ten-day range, totalperiod is 10 and numcycles
                // is (10 + 7 - 1) / 7 = 2 when numDays is 7, a ceiling division. When not
                // expanded, totalperiod equals numDays and there is exactly one cycle.
                totalperiod = endDate.getDaysBetween(startDate) + 1;
                numcycles = (totalperiod + numDays - 1) / numDays;
            }
            Shiftallocation shf;
            
            for (int j = 1; j <= numcycles; j++) {
                
                for (int i = 1; i <= numDays; i++) {
                    // This is the running day count across cycles. With totalperiod 10 and numDays
                    // 7, the second cycle writes only its days 1 to 3 and then stops.
                    if ((j - 1) * numDays + i > totalperiod) {
                        break;
                    }

                    shf = new Shiftallocation();
                    shf.setEmployeeid(alloc.getEmployeeid());
                    shf.setAllocationdate(allocationdate);
                    // The pattern is indexed by the day within the cycle, so every cycle reuses
                    // days 1..numDays; a short name with no matching shift is stored as shift id
                    // -1.
                    Shift newshift = shiftFacade.findByShortName(alloc.getCurrentAllocation(i));
                    if (newshift == null) {
                        shf.setShiftid((short) -1);
                    } else {
                        shf.setShiftid(newshift.getId().shortValue());
                    }
                    shiftAllocationFacade.save(shf, msgout);

                    // The date advances by one calendar day after every saved record and carries
                    // over from one cycle into the next.
                    allocationdate = allocationdate.rollup(Calendar.DATE);
                }

            }

        }

        updateMessage(LanguageLabels.getLabel("SHIFT_ALLOC_UPDATED"));

        return true;
    }

}
