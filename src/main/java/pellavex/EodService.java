/*
 * Fills in missing attendance records for every employee over a range of days, so that days with
 * no record get a status of holiday, leave, weekly off or absent. runEodService first loads
 * holidays, existing records, shift allocations and leave applications into maps keyed by employee
 * id and date, then walks each day from the start date up to the end date and creates a record
 * wherever none exists. setAttendanceShift picks the allocated shift code from holiday, shift off
 * day and leave, and the run turns that code into an attendance status. A shared task object
 * receives progress and the last processed date is written back to the system parameters.
 */
package pellavex;

import com.sats.JDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import app.attendance.AttendanceRecordFacade;
import app.attendance.AttendanceSummaryDao;
import app.attendance.CrewDao;
import app.attendance.EmployeeFacade;
import app.attendance.HolidayEmployeeTypeFacade;
import app.attendance.HolidayFacade;
import app.attendance.HolidayLocationFacade;
import app.attendance.LeaveApplicationFacade;
import app.attendance.LeaveTypeFacade;
import app.attendance.ShiftAllocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SystemParamsFacade;
import model.Attendancerecord;
import model.Constants;
import model.Crew;
import model.Employee;
import model.Holiday;
import model.Holidayemployeetype;
import model.Holidaylocation;
import model.Leaveapplication;
import model.Leavetype;
import model.Shift;
import model.Shiftallocation;
import model.Systemparams;
import model.TaskWithProgress;

public class EodService extends Thread {

    /**
     * First day to process; when null the run uses the day after the stored last EOD date, and the
     * main loop advances it in place.
     */
    private JDate startDate;
    /**
     * Exclusive end of the run; when null it becomes tomorrow, so today is the last day processed.
     */
    private JDate endDate;
    private TaskWithProgress progressTask;
    /**
     * When null the employee facade's own manager is used and closed at the end; a manager passed
     * in is shared by all facades and left open.
     */
    private EntityManager entityManager;
    /**
     * Controls whether the last EOD date in the system parameters is moved forward and saved.
     */
    private boolean updateSysparams=true;

    public EodService(JDate startdate, JDate enddate, TaskWithProgress task, EntityManager entitymanager, boolean updatesysparams) {
        this.startDate = startdate;
        this.endDate = enddate;
        this.progressTask = task;
        this.entityManager = entitymanager;
        this.updateSysparams = updatesysparams;
    }

    /**
     * Both ends are inclusive and compared in milliseconds, so a day cursor at midnight of the
     * holiday's end date still counts as inside the holiday.
     */
    public boolean isDateInHoliday(Holiday holiday, Date datetocheck) {
        long holidaystart = holiday.getHolidaydate().getTime();
        long holidayend = holiday.getHolidaytodate().getTime();
        long dateforchecking = datetocheck.getTime();
        if (dateforchecking >= holidaystart && dateforchecking <= holidayend) {
            return true;
        }
        return false;
    }

    /**
     * Same inclusive millisecond test as the holiday check, applied to the leave's from and to
     * dates.
     */
    public boolean isDateInLeave(Leaveapplication leaveapp, Date datetocheck) {
        long leavestart = leaveapp.getFromdate().getTime();
        long leaveend = leaveapp.getTodate().getTime();
        long dateforchecking = datetocheck.getTime();
        if (dateforchecking >= leavestart && dateforchecking <= leaveend) {
            return true;
        }
        return false;
    }

    /**
     * Attaches the location and employee type lists that isHolidayApplicable reads; it has to run
     * on a holiday before that check, and lists are loaded only for the dimensions the holiday is
     * specific to.
     */
    public void loadHolidayDetails(List<Holiday> holidayList) {
        for (Holiday holiday : holidayList) {
            if (holiday.getLocationspecific()) { // load the location list
                HolidayLocationFacade holidayLocationFacade = new HolidayLocationFacade();
                HashMap<String, Object> params = new HashMap<>();
                params.put("holidayid", holiday.getId());
                List<Holidaylocation> holidaylocLst = holidayLocationFacade.findByNamedQuery("Holidaylocation.findByHolidayid", params);
                holiday.setLoclist(holidaylocLst);
            }
            if (holiday.getEmployeetypespecific()) { // load the employee type list
                HolidayEmployeeTypeFacade holidayEmployeeTypeFacade = new HolidayEmployeeTypeFacade();
                HashMap<String, Object> params = new HashMap<>();
                params.put("holidayid", holiday.getId());
                List<Holidayemployeetype> holidayemptypeLst = holidayEmployeeTypeFacade.findByNamedQuery("Holidayemployeetype.findByHolidayid", params);
                holiday.setEmptypelist(holidayemptypeLst);
            }
        }
    }

    /**
     * A dimension the holiday is not specific to counts as matched, and both dimensions must
     * match. Example: a holiday for locations 3 and 5 that is not type specific applies to any
     * employee at location 5 but not to one at location 4.
     */
    public boolean isHolidayApplicable(Holiday holiday, Employee employee) {
        boolean isLocationMatching = false;
        boolean isEmptypeMatching = false;
        if (holiday.getLocationspecific()) { // this is location specific holiday
            for (Holidaylocation loc : holiday.getLoclist()) {
                if (loc.getLocationid() == employee.getLocationid()) {
                    isLocationMatching = true;
                }
            }
        } else {
            isLocationMatching = true;
        }
        if (holiday.getEmployeetypespecific()) { // this is type specific holiday
            for (Holidayemployeetype emptype : holiday.getEmptypelist()) {
                if (emptype.getEmployeetypeid() == employee.getEmployeetypeid()) {
                    isEmptypeMatching = true;
                }
            }
        } else {
            isEmptypeMatching = true;
        }
        if (isLocationMatching && isEmptypeMatching) {
            return true;
        }
        return false;
    }
    /**
     * Order of precedence is holiday, then off day or missing shift, then leave, then the shift
     * itself. A leave falling on an off day therefore gives a weekly off and no leave type id is
     * stored.
     */
    public void setAttendanceShift(Attendancerecord attrec, Employee emp, Shift allocatedshift, JDate attdate, Holiday holiday, Leavetype leavetype){
         if (holiday != null && isHolidayApplicable(holiday, emp)) {
                attrec.setAllocatedshift((short) Constants.ALLOCATED_HOLIDAY); // set holiday
             } else { // set remaining and leave
                  // A null shift comes from an allocation with no shift id and is treated as an
                  // off day.
                  if (allocatedshift != null && !allocatedshift.isOffDayForThisShift(attdate)) { // not an off day for this shift,
                      if(leavetype!=null){
                          attrec.setLeavetypeid(leavetype.getId().shortValue());
                        if(leavetype.getPayable()) attrec.setAllocatedshift((short) Constants.ALLOCATED_PAID_LEAVE); // paid leave
                        else attrec.setAllocatedshift((short) Constants.ALLOCATED_UNPAID_LEAVE); // unpaid leave
                      } else attrec.setAllocatedshift(allocatedshift.getId().shortValue());
                } else { // this is an off day for this shift.
                    attrec.setAllocatedshift((short) Constants.ALLOCATED_WOFF);
                }
             }
    }

    /**
     * Each missing record is created once; records already present for an employee and date are
     * never changed.
     */
    public void runEodService() // runs the EOD for each day from the start date up to the end date
    {
        EmployeeFacade employeeFacade = new EmployeeFacade();
        CrewDao crewFacade = new CrewDao();
        HolidayFacade holidayFacade = new HolidayFacade();
        LeaveApplicationFacade leaveappFacade = new LeaveApplicationFacade();
        LeaveTypeFacade ltf = new LeaveTypeFacade();
        try {
            System.out.println("*** Starting EOD service on : " + new Date() + " ****");
            SystemParamsFacade sysparamsFacade = new SystemParamsFacade();
            JDate curdate = new JDate().getDateComponent(); // get current date with only date set as time is 00:00:00
            // Tomorrow at midnight, used as the default end date and as the upper limit of the
            // holiday day map.
            curdate = curdate.rollup(Calendar.DATE);
            if (endDate == null) {
                endDate = curdate;
            } // set the EOD end date to the day after today if it was not passed in.
            System.out.println("End eod date : " + endDate);
            Systemparams sysparams = sysparamsFacade.find(1);
            JDate lasteoddate = new JDate(sysparams.getLasteoddate().getTime());
            lasteoddate = lasteoddate.rollup(Calendar.DATE); // starting date should be 1 day ahead.
            if (startDate == null) {
                startDate = lasteoddate;
            } // set the startdate to the day after the last EOD date.
            // The day difference between the start date and today decides whether there is
            // anything left to run.
            System.out.println("Start eod Date " + startDate + " Days " + startDate.getDateComponent().getDaysBetween(new JDate().getDateComponent())); // if this is greater than 0 then EOD has completed.
            if (startDate.getDateComponent().getDaysBetween(new JDate().getDateComponent()) > 0) {
                System.out.println("ALL EOD Completed!");
                return;
            }
            AttendanceRecordFacade attendancerecordFacade = new AttendanceRecordFacade();
            ShiftAllocationFacade shiftallocationFacade = new ShiftAllocationFacade();
            AttendanceSummaryDao attendancesummaryFacade = new AttendanceSummaryDao();
            ShiftFacade shiftFacade = new ShiftFacade();

            if (entityManager == null) {
                // The manager the employee facade holds is handed to every other facade below, so
                // all reads and writes share it.
                employeeFacade.getEntityManager();
            } else {
                employeeFacade.setEntityManager(entityManager);
            }

            attendancerecordFacade.setEntityManager(employeeFacade.getEntityManager());
            sysparamsFacade.setEntityManager(employeeFacade.getEntityManager());
            shiftallocationFacade.setEntityManager(employeeFacade.getEntityManager());
            shiftFacade.setEntityManager(employeeFacade.getEntityManager());
            attendancesummaryFacade.setEntityManager(employeeFacade.getEntityManager());
            attendancerecordFacade.setShiftAllocationFacade(shiftallocationFacade);
            attendancerecordFacade.setShiftFacade(shiftFacade);
            // The map keys below are built as employee id, a bar, then the date as yyyy-MM-dd; the
            // same key string is reused to look up records, allocations and leaves, so all of them
            // must keep this format.
            List<Employee> emplist = employeeFacade.findAll(); // get all employees
            HashMap<String, Attendancerecord> empattmap = new HashMap<>();
            HashMap<String, Shiftallocation> empallocationmap = new HashMap<>();
            HashMap<String, Leavetype> empleavemap = new HashMap<>();
            Date eodrunto = new JDate(endDate.getTime());
            System.out.println("STEP 1: EOD Run to " + eodrunto + " Set employee data in map !" + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
            // retrieve all holidays between start date and end date, to check if a date is a holiday

            List<Holiday> holidayList = holidayFacade.findByDateRange(startDate, endDate);
            loadHolidayDetails(holidayList);
            HashMap<String, Holiday> holidaymap = new HashMap<>();
            JDate datecursor;
            // Days run from the start date up to but not including tomorrow, and for each day the
            // first listed holiday that covers it wins, so overlapping holidays use only one
            // entry.
            for (datecursor = new JDate(startDate.getTime()); datecursor.before(curdate); datecursor = datecursor.rollup(Calendar.DATE)) {
                for (Holiday holiday : holidayList) {
                    if (isDateInHoliday(holiday, datecursor)) {
                        holidaymap.put(datecursor.toString("yyyy-MM-dd"), holiday);
                        break;
                    }
                }
            }
            System.out.println("Holiday map Size: " + holidaymap.size());
            List<Attendancerecord> recList = attendancerecordFacade.findByDateRange(startDate, endDate);
            for (Attendancerecord rec : recList) {
                // Existing records let the daily loop skip employees and dates that already have
                // attendance.
                String hashstr = rec.getEmpid() + "|" + AppUtils.formatDate(rec.getAttdate(), "yyyy-MM-dd");
                empattmap.put(hashstr, rec);
            }
            // preset the employee leave applications in memory for fast processing.
            HashMap<String, Leaveapplication> leavemap = new HashMap<>();
            // Leave applications are loaded once for all employees; the map is used only to test
            // whether an employee has any, so a later application overwriting an earlier one for
            // the same employee has no effect.
            List<Leaveapplication> leaveapplicationlist = new LeaveApplicationFacade().findLeavesBetween(startDate, endDate, 0, 0); // get all leave applications in the date range, set leavemap with empid as key
            for (Leaveapplication leaveapp : leaveapplicationlist) {
                String key = leaveapp.getEmployeeid() + "";
                leavemap.put(key, leaveapp);
            }
            int i = 0;
            List<Shift> allshifts = shiftFacade.findAll();
            List<Crew> allcrews = new CrewDao().findAll();
            for (Employee emp : emplist) {
                i++;
                // Preloading covers the first 30 percent of progress. Example: employee 50 of 200
                // gives 25 percent of employees and reports 7.5.
                double empcompleted = ((double) i / emplist.size()) * 100;
                double taskcompleted = empcompleted * .3;
                progressTask.setProgressIndicateor(taskcompleted, 100); // up to 30 % completion
                List<Shiftallocation> allocList = shiftallocationFacade.findByEmployeeDateRange(emp, startDate, endDate);
                for (Shiftallocation alloc : allocList) {
                    String hashstr = emp.getId().toString() + "|" + AppUtils.formatDate(alloc.getAllocationdate(), "yyyy-MM-dd");
                    empallocationmap.put(hashstr, alloc);
                }
                // put the employee leave applications in memory.
                String empid = emp.getId() + "";
                if (leavemap.get(empid) != null) { // employee has leave applications
                    // check if any dates of employee falls in the leave application.
                    List<Leaveapplication> appList = leaveappFacade.findLeavesBetween(startDate, endDate, emp.getId().intValue(), 0);
                    for (datecursor = new JDate(startDate.getTime()); datecursor.before(endDate); datecursor = datecursor.rollup(Calendar.DATE)) {
                        for (Leaveapplication app : appList) {
                            if (isDateInLeave(app, datecursor)) {
                                String hashstr = emp.getId().toString() + "|" + datecursor.toString("yyyy-MM-dd");
                                empleavemap.put(hashstr, ltf.find(Integer.valueOf(app.getLeavetypeid())));
                                break;
                            }
                        }
                    }
                }
                progressTask.setProgressIndicateor(30, 100);
                // The employee's default shift field is looked up as a crew, and that crew's shift
                // id is resolved against the preloaded shift list.
                emp.setDefaultshiftforemp(shiftFacade.findShiftById(allshifts, crewFacade.findCrewById(emp.getDefaultshift().intValue(), allcrews).getShiftid().intValue()));
            }
            System.out.println("STEP 2: ALL DATA SET IN MAP!" + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
            int curcounter = 0;
            // Day counting drives the 30 to 90 percent band of progress.
            int totaldays = endDate.getDaysBetween(startDate);
            // Days are processed from the start date up to but not including the end date,
            // matching the leave map range.
            while (startDate.before(endDate)) {
                curcounter++;
                double dayscompleted = (double)curcounter / (double)totaldays * 100.0;
                System.out.println("days completed " + dayscompleted);
                // Example: day 3 of 10 is 30 percent of days and reports 30 plus 18, which is 48.
                double taskcompleted = 30 + (dayscompleted * .6); // 30% to 90% completion
                System.out.println("task compelted " + taskcompleted);
                progressTask.setProgressIndicateor(taskcompleted, 100);

                System.out.println("Running EOD for: " + startDate);
                for (Employee emp : emplist) {
                    System.out.println("** EMP NAME " + emp.getName() + " Eod date " + startDate);
                    System.out.println("Timestamp: " + new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
                    String hashatt = emp.getId().toString() + "|" + startDate.toString("yyyy-MM-dd");
                    Attendancerecord attrec = empattmap.get(hashatt); // call it att record : ref for attendance record
                    // Only a missing record is built here; a record already present is left as it
                    // is.
                    if (attrec == null) { // attendance record not in empattmap
                        attrec = new Attendancerecord();
                        attrec.setEmpid(emp.getId());
                        attrec.setAttdate(startDate);
                        // The default shift from the crew applies unless an allocation exists for
                        // this employee and day.
                        Shift allocatedshift = emp.getDefaultshiftforemp();
                        Shiftallocation allocation = empallocationmap.get(hashatt);
                        if (allocation != null) { 
                            // An allocation with a positive shift id replaces the default; any
                            // other value clears the shift, which setAttendanceShift turns into a
                            // weekly off unless a holiday applies.
                            if (allocation.getShiftid() > 0) {
                                allocatedshift = shiftFacade.findShiftById(allshifts, allocation.getShiftid());
                            }
                            else allocatedshift = null;
                        }
                        setAttendanceShift(attrec, emp, allocatedshift, startDate, holidaymap.get(startDate.toString("yyyy-MM-dd")), empleavemap.get(hashatt));

                        int payrollmonth = sysparams.getPayrollmonthfordate(startDate);
                        // Any allocated code that is a real shift id falls to the default branch,
                        // so a working day with no existing record is marked absent.
                        switch (attrec.getAllocatedshift()) {
                          
                            case Constants.ALLOCATED_UNPAID_LEAVE: // unpaid leave
                                attrec.setAttstatus((short) Constants.UNPAID_LEAVE);
                                break;
                            case Constants.ALLOCATED_PAID_LEAVE: // paid leave
                                attrec.setAttstatus((short) Constants.PAID_LEAVE);
                                break;
                            case Constants.ALLOCATED_HOLIDAY: // holiday
                                attrec.setAttstatus((short) Constants.HOLIDAY);
                                break;
                            case Constants.ALLOCATED_WOFF: // rest
                                attrec.setAttstatus((short) Constants.WEEKLYOFF);
                                break;
                            default:
                                attrec.setAttstatus((short) Constants.ABSENT); //incomplete record.
                                break;
                        }

                            attrec.setPayrollmonth(payrollmonth);
                        // Only absent records get a penalty computed; holidays, leaves and weekly
                        // offs skip it.
                        if (attrec.getAttstatus().shortValue() == Constants.ABSENT) {

                            attendancerecordFacade.computePenalty(attrec, emp, null, null, sysparams, 0, 0);
                        }
                        System.out.println("----- " + emp.getName());
                        // The workspan is computed before the record is created so the stored row
                        // includes it.
                        attendancerecordFacade.computeWorkspan(attrec);
                        attendancerecordFacade.create(attrec);
                    }
                }
                // The last EOD date moves forward day by day in memory but is saved only once,
                // after every day has been processed.
                if (updateSysparams) sysparams.setLasteoddate(startDate);
                startDate = startDate.rollup(Calendar.DATE);
            }
            if (updateSysparams) sysparamsFacade.edit(sysparams);
            System.out.println("*** EOD service completed for : " + new Date() + " ****");
            // A manager created by the facade is closed here; a manager supplied by the caller
            // stays open for the caller.
            if (entityManager == null) {
                System.out.println("Closing entity MAanger!!");
                employeeFacade.closeEntityManager();
            }
            // Progress reaches 100 only on a run that finishes without an exception.
            progressTask.setProgressIndicateor(100, 100); // 100 % completion
        } catch (Exception ex) {
            // An exception ends the whole run, prints its trace and closes the facade's manager;
            // the system parameters are not saved in this path.
            System.out.println("*** Exception in running EOD **** " + ex.toString());
            ex.printStackTrace();

            employeeFacade.closeEntityManager();
        } finally {
            // Runs on both success and failure so that a manager the facade created is always
            // released.
            if (entityManager == null) {
                employeeFacade.closeEntityManager();
            }
        }
    }
}
