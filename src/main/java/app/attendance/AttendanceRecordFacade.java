/*
 * Turns badge swipes into daily attendance records, derives late entry, early exit, work span,
 * overtime and penalties for them, and reapplies leave to records already stored. processSwipe is
 * the main path. It resolves the employee's allocated shift and calls resolveAttendanceDate to
 * pick the attendance date and the worked shift, which is written onto the swipe. It then merges
 * the swipe into any record held in the caller's existingmap under a "date_empid" key, and runs
 * computeWorkspan, checkWrongShift, computeOvertime and computePenalty in that order before saving
 * and committing. existingmap works as a cache across a batch: each saved record is written back
 * into it, so later swipes for the same day find it. The helper facades are given this facade's
 * entity manager at the start of processSwipe, and shiftAllocationFacade stays null until
 * processSwipe or its setter assigns it.
 */
package app.attendance;

import com.sats.JDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;

import model.Attendancerecord;
import model.Attendancesummary;
import model.Constants;
import model.Crew;
import model.Employee;
import model.Employeetype;
import model.Excuseentry;
import model.Holiday;
import model.Leaveapplication;
import model.Shift;
import model.Shiftallocation;
import model.Swipe;
import model.Systemparams;

public class AttendanceRecordFacade extends BaseFacade<Attendancerecord> {

    /**
     * Built once per facade. Its Shift lookups and the virtual-time methods on the shifts it
     * returns drive date resolution.
     */
    private ShiftFacade shiftFacade = new ShiftFacade();
    /**
     * Null until processSwipe creates one or setShiftAllocationFacade is called;
     * assignAllocatedShift, assignAllocatedShiftWithLeaves and reprocessLeave all dereference it.
     */
    private ShiftAllocationFacade shiftAllocationFacade;
    /**
     * Replaced by a new instance on every computeOvertime call, so nothing is carried between
     * calls.
     */
    private EmployeeTypeFacade employeeTypeFacade;
    private ExcuseEntryFacade excuseEntryFacade = new ExcuseEntryFacade();

    public AttendanceRecordFacade() {
        super(Attendancerecord.class);
    }

    /**
     * Closes the facade's entity manager and always returns true; msgout is never written.
     */
    @Override
    public boolean beforeSave(Attendancerecord attrec, StringBuffer msgout) {
        System.out.println("Closing entity manager");
        closeEntityManager();
        return true;
    }
    
    /**
     * A null shift maps to ROTATING. That makes the first test in resolveAttendanceDate
     * short-circuit before isWithinShiftEod would read the null shift.
     */
    public int shiftTypeOf(Shift shift) {
        if (shift == null) {
            return Constants.ROTATING;
        }
        return shift.getShifttypeid();
    }
    
    /**
     * Returns every record for the same employee and payroll month, with no date filter.
     * computePenalty itself keeps only the dates strictly before attrec's date.
     */
    private List<Attendancerecord> findSameMonthRecords(Attendancerecord attrec) {
        Query query = getEntityManager().createQuery("select a from Attendancerecord a where a.payrollmonth = :payrollmonth and a.empid = :empid");
        query.setParameter("payrollmonth", attrec.getPayrollmonth());
        query.setParameter("empid", attrec.getEmpid());
        return query.getResultList();
    }

    /**
     * Counts the employee's records in the given payroll month and leave type whose attstatus is 6
     * or 7. A null count result is reported as 0.
     */
    public int countLeaveRecords(int payrollmonth,int empid,int leavetypeid) {
        System.out.println(" payrollmonth "+payrollmonth+" leavetypeid  "+leavetypeid+" empid "+empid+"  Query : "+"select count(a.id) from Attendancerecord a where a.payrollmonth = :payrollmonth and a.empid = :empid and a.leavetypeid = :leavetypeid and a.attstatus in ("+6+","+7+")");
        Query query = getEntityManager().createQuery("select count(a.id) from Attendancerecord a where a.payrollmonth = :payrollmonth and a.empid = :empid and a.leavetypeid = :leavetypeid and a.attstatus in (6,7)");
        query.setParameter("payrollmonth", payrollmonth);
        query.setParameter("empid", empid);
        query.setParameter("leavetypeid", leavetypeid);
        Number val = (Number) query.getSingleResult();
        if(val == null) {
            return 0;
        }
        return val.intValue();
    }
    /**
     * Chooses the date a swipe belongs to and writes the chosen shift id, and sometimes a new type
     * or processing status, onto incomingswipe. Every path that finds no matching shift window
     * marks the swipe SWIPE_BEYOND_SHIFT_HOURS and returns swipedate. It mutates the Shift objects
     * in allshiftlist through setVirtualComponentsForDate, so after it returns they hold the last
     * date tried.
     */
    private JDate resolveAttendanceDate(Employee employee, int entryexittype,JDate swipedate,
            JDate swipedatetime,Systemparams sysparams,int shifttypeid,Shift allocatedshift, Swipe incomingswipe,
            List<Shift> allshiftlist,Map<String,Attendancerecord> existingmap) {
        
        System.out.println(" get Date for attendance ++ Swipe date time :  "+swipedatetime);
        JDate nextdate = null;
        JDate prevdate = null;

        // one day before and after the swipe date
        prevdate = swipedate.rolldown(5);
        nextdate = swipedate.rollup(5);

        // A swipe left over from an earlier run as beyond-shift-hours gets another chance here.
        // Any path below that still finds no shift sets the status back.
        if(incomingswipe.getProcessingstatus() == Constants.SWIPE_BEYOND_SHIFT_HOURS) {
            incomingswipe.setProcessingstatus((short) Constants.SWIPE_UNDER_PROCESS);
        }
        // Non-rotating shift, swipe at or before the shift's EOD time of day: the swipe is treated
        // as the tail of the previous day's shift. For example, with an EOD of 4.0, a 03:15 swipe
        // gives 3.25, which is within, so prevdate is returned.
        if (shifttypeid != Constants.ROTATING && isWithinShiftEod(swipedatetime, allocatedshift) == true) {
            incomingswipe.setShiftid(allocatedshift.getId());
            return prevdate;
        }
        // Shift types 1 and 3 keep the swipe on its own date
        if (shifttypeid == Constants.FIXED || shifttypeid == Constants.MULTI_ENTRY) {
            incomingswipe.setShiftid(allocatedshift.getId());
            return swipedate;
        }
            
        // Only the BUSINESS_DAY1 setting searches for rotating shifts. Any other value goes
        // straight to the beyond-shift-hours fallback at the end.
        if (sysparams.getBusinessdayForNight() == Constants.BUSINESS_DAY1) {
            List<Shift> shiftList = shiftFacade.filterByLocation(allshiftlist, employee.getLocationid());
            // Keys look like "<date string>_42" for employee 42, the same format processSwipe uses
            // when it writes records into existingmap.
            String key = swipedate.getDateComponentAsString() +"_"+ employee.getId().intValue();
            System.out.println("key while checking : "+key);
            Attendancerecord existingrecord = existingmap.get(key);
            // This block handles swipes against today's record
            if (existingrecord != null && existingrecord.getAttstatus() == Constants.PRESENT) {
                Shift shift = shiftFacade.findShiftById(allshiftlist,existingrecord.getShiftid());
                shift.setVirtualComponentsForDate(swipedate);
                // A swipe after the current shift's virtual end-out is no longer part of it. An
                // entry-capable device first tries a next-day entry window, then another shift's
                // entry window today, and then, for two-way devices only, another shift's exit
                // window today.
                if (swipedatetime.after(shift.getVirtualEndout())) {
                    if (entryexittype == Constants.ENTRY_DEVICE
                            || entryexittype == Constants.ENTRY_EXIT_BOTH) {
                        for (Shift varshift : shiftList) {
                            varshift.setVirtualComponentsForDate(nextdate);
                            if (varshift.checkForShiftEntry(swipedatetime)) {
                                incomingswipe.setShiftid(varshift.getId());
                                return nextdate;
                            }
                        }
                        for (Shift varshift : shiftList) {
                            // Excludes the record's own shift by comparing hashCode values, so a
                            // second shift on the same day is flagged SWIPE_FOR_ADDITIONAL_SHIFT.
                            if (varshift.hashCode() != shift.hashCode()) {
                                varshift.setVirtualComponentsForDate(swipedate);
                                if (varshift.checkForShiftEntry(swipedatetime)) {
                                    incomingswipe.setProcessingstatus((short) Constants.SWIPE_FOR_ADDITIONAL_SHIFT);
                                    incomingswipe.setShiftid(varshift.getId());
                                    return swipedate;
                                }
                            }
                        }
                        if (entryexittype == Constants.ENTRY_EXIT_BOTH) {
                            for (Shift varshift : shiftList) {
                                if (varshift.hashCode() != shift.hashCode()) {
                                    varshift.setVirtualComponentsForDate(swipedate);
                                    if (varshift.checkForShiftExit(swipedatetime)) {
                                        incomingswipe.setProcessingstatus((short) Constants.SWIPE_FOR_ADDITIONAL_SHIFT);
                                        incomingswipe.setTypeid(Constants.EXIT_SWIPE);
                                        incomingswipe.setShiftid(varshift.getId());
                                        return swipedate;
                                    }
                                }
                            }
                        }
                        incomingswipe.setProcessingstatus((short) Constants.SWIPE_BEYOND_SHIFT_HOURS);
                        return swipedate;
                    } else {
                        incomingswipe.setProcessingstatus((short) Constants.SWIPE_BEYOND_SHIFT_HOURS);
                        return swipedate;
                    }
                } else {
                    incomingswipe.setShiftid(shift.getId());
                    return swipedate;
                }
            } // This block handles swipes against yesterday's record
            String prevkey = prevdate.getDateComponentAsString() +"_"+ employee.getId().intValue();
            existingrecord = existingmap.get(prevkey);
            if (existingrecord != null && existingrecord.getAttstatus() == Constants.PRESENT) {
                // Resolve shift for prev date
                Shift shift = shiftFacade.findById((int)existingrecord.getShiftid());
                shift.setVirtualComponentsForDate(prevdate);
                System.out.println("Virtual end out : "+shift.getName()+" employee "+employee.getName());
                if (swipedatetime.after(shift.getVirtualEndout()) == false) {
                    incomingswipe.setShiftid(shift.getId());
                    return prevdate;
                } else {
                    for (Shift varshift : shiftList) {
                        if (varshift.hashCode() != shift.hashCode()) {
                            varshift.setVirtualComponentsForDate(prevdate);
                            if (varshift.checkForShiftEntry(swipedatetime)) {
                                incomingswipe.setProcessingstatus((short) Constants.SWIPE_FOR_ADDITIONAL_SHIFT);
                                incomingswipe.setShiftid(varshift.getId());
                                return prevdate;
                            }
                        }
                    }
                }
            }
            // Exit-only device: tries exit windows on prevdate, swipedate and the day after, in
            // that order. The first match wins, so an earlier date takes precedence when windows
            // overlap.
            if (entryexittype == Constants.EXIT_DEVICE) {
                JDate startcheck = prevdate; // Check the previous, current and next day for a shift exit
                for (int i = 0; i <= 2; i++) {
                    JDate datetocheck = startcheck.add(i);
                    for (Shift varshift : shiftList) {
                        varshift.setVirtualComponentsForDate(datetocheck);
                        if (varshift.checkForShiftExit(swipedatetime)) {
                            incomingswipe.setShiftid(varshift.getId());
                            return datetocheck;
                        }
                    }
                } // Swipe is not satisfying any shift.
                incomingswipe.setProcessingstatus((short) Constants.SWIPE_BEYOND_SHIFT_HOURS);
                return swipedate;
            } else {
                // Any other device runs the same three-day scan with entry windows. Only a two-way
                // device then tries exit windows, and only on prevdate and swipedate, turning the
                // swipe into an exit.
                JDate startcheck = prevdate; // Check the previous, current and next day for a shift entry
                for (int i = 0; i <= 2; i++) {
                    JDate datetocheck = startcheck.add(i);
                    for (Shift varshift : shiftList) {
                        varshift.setVirtualComponentsForDate(datetocheck);
                        if (varshift.checkForShiftEntry(swipedatetime)) {
                            incomingswipe.setShiftid(varshift.getId());
                            return datetocheck;
                        }
                    }
                }
                if (entryexittype == Constants.ENTRY_EXIT_BOTH) {
                    startcheck = prevdate;
                    for (int i = 0; i <= 1; i++) {
                        JDate datetocheck = startcheck.add(i);
                        for (Shift varshift : shiftList) {
                            varshift.setVirtualComponentsForDate(datetocheck);
                            if (varshift.checkForShiftExit(swipedatetime)) {
                                System.out.println("Settng swipe as EXIT swipe for the date " + i+" tiem "+swipedatetime);
                                incomingswipe.setTypeid(Constants.EXIT_SWIPE);//exit swipe
                                incomingswipe.setShiftid(varshift.getId());
                                return datetocheck;
                            }
                        }
                    }
                }

                // Swipe is not satisfying any shift.
                incomingswipe.setProcessingstatus((short) Constants.SWIPE_BEYOND_SHIFT_HOURS);
                return swipedate;
            }
        }
        // no placement for this business day setting: kept for a later run, as a swipe outside shift hours
        incomingswipe.setProcessingstatus((short) Constants.SWIPE_BEYOND_SHIFT_HOURS);
        return swipedate;
    }

    public ShiftFacade getShiftFacade() {
        return shiftFacade;
    }

    public void setShiftFacade(ShiftFacade shiftFacade) {
        this.shiftFacade = shiftFacade;
    }

    public ShiftAllocationFacade getShiftAllocationFacade() {
        return shiftAllocationFacade;
    }

    public void setShiftAllocationFacade(ShiftAllocationFacade shiftallocationFacade) {
        this.shiftAllocationFacade = shiftallocationFacade;
    }

    /**
     * Stores the value returned by attendanceStatus as the record's allocated shift. processSwipe
     * uses the map-based variant below instead.
     */
    public void assignAllocatedShift(Attendancerecord attrec, Employee employee, Shift allocatedshift, JDate attdate) {
        int shiftid = shiftAllocationFacade.attendanceStatus(allocatedshift, attdate, employee,attrec);
        attrec.setAllocatedshift((short) shiftid);
    }
    
    /**
     * Same as assignAllocatedShift, but the allocation facade is given the preloaded leave and
     * holiday maps, so no per-date lookups are needed for those.
     */
    public void assignAllocatedShiftWithLeaves(Attendancerecord attrec, Employee employee, Shift allocatedshift, JDate attdate, Map<String,Leaveapplication> leaveappmap,Map<String,Holiday> holidaymap) {
        int shiftid = shiftAllocationFacade.attendanceStatusWithLeaveMaps(allocatedshift, attdate, employee,attrec,leaveappmap,holidaymap);
        attrec.setAllocatedshift((short)shiftid);
    }

    /**
     * Hours between entry and exit, rounded to two decimals. For example, 09:00 to 17:20 gives
     * 8.3333, then round(833.33)=833, then 8.33. A missing entry or exit gives 0, and an exit
     * before the entry gives a negative span, which the callers' "> 0" checks treat like no span.
     */
    public void computeWorkspan(Attendancerecord attrec) {
        if(attrec.getExittime() == null || attrec.getEntrytime() == null) {
            attrec.setWorkspan(0f);
            return;
        }
        float hours = (attrec.getExittime().getTime() - attrec.getEntrytime().getTime()) / (3600f * 1000f);
        double roundOff = Math.round(hours * 100.00) / 100.0000;
        attrec.setWorkspan((float) roundOff);
    }

    /**
     * Sets earlyexit to 1 or 0 against the shift's early-exit cutoff for attdate. The record is
     * left alone for a non-positive allocated shift, an employee who ignores early exits, a
     * multi-entry shift, or an earlyexit of 2, the excused value set in computePenalty. When it
     * runs it needs a non-null exit time.
     */
    public void computeEarlyExit(Attendancerecord attrec, JDate attdate, Employee employee,
            Shift actualshift,Systemparams sysparams) {
        if (attrec.getAllocatedshift() > 0 && employee.getIgnoreearly() == false &&
                attrec.getEarlyexit() != 2 &&
                actualshift.getShifttypeid() != Constants.MULTI_ENTRY) {
            if (attrec.getExittime().before(actualshift.getEarlyexitCutoff(attdate,sysparams))) {
                attrec.setEarlyexit((short) 1);
            } else {
                attrec.setEarlyexit((short) 0);
            }
        }
    }

    /**
     * With penalties off, the penalty is always zeroed. With penalties on, present days with a
     * positive allocated shift are scored either by late-come/early-go counts or by minimum hours.
     * Absent days get the absent penalty when allowed. Any other status keeps whatever penalty it
     * already had.
     */
    public void computePenalty(Attendancerecord attrec, Employee emp, Shift actualshift, Attendancerecord existingrec,
            Systemparams sysparms,int lateearlyexcuse,int excusemins) {

        if (sysparms.isPenaltyapplicable()) {

            if (attrec.getAttstatus() == Constants.PRESENT && attrec.getAllocatedshift() > 0) {
                attrec.setShift(actualshift);
                attrec.setPenalty(0f);
                
                // Check for excuse 
                if(attrec.getLateentry() == 1 && lateearlyexcuse == 1) {
                    System.out.println("Late mins : "+attrec.getLateMins(sysparms)+" Excuse Mins "+excusemins);
                    if(attrec.getLateMins(sysparms)<= excusemins) {
                        attrec.setLateentry((short) 2);
                    }
                }   
                if(attrec.getEarlyexit()==1 && lateearlyexcuse == 2) {
                    if(attrec.getEarlyMins(sysparms)<=excusemins) 
                        attrec.setEarlyexit((short) 2);
                }
                
                if (sysparms.getPenaltyon() == Constants.PENALTY_ON_LCEG) {
                    int lcinmonth = 0;
                    int eginmonth = 0;
                    int totallcegsofar = 0;
                    int isLate = 0;
                    int isEarly = 0;

                    // A missing entry time counts as late, and a missing exit time counts as early
                    // (early only when penaltyoneg is on). Previous days in the month are counted
                    // the same way below.
                    if (emp.getIgnorelate() == false && (attrec.getLateentry() == 1
                            || attrec.getEntrytime() == null)) {
                        isLate = 1;
                    }

                    if (emp.getIgnoreearly() == false
                            && sysparms.isPenaltyoneg() == true && (attrec.getEarlyexit() == 1
                            || attrec.getExittime() == null)) {
                        isEarly = 1;
                    }

                    if (isLate==1 || isEarly ==1) {
                        // Find all those records for the same payroll month.
                        List<Attendancerecord> recclist = findSameMonthRecords(attrec);
                        for(Attendancerecord att:recclist) {
                            if(att.getAttdate().before(attrec.getAttdate())) {
                                if(emp.getIgnorelate() == false && (att.getEntrytime() == null || att.getLateentry() == 1)) {
                                    lcinmonth++;
                                }
                                if(emp.getIgnoreearly()==false && (att.getExittime() == null || att.getEarlyexit() == 1 )) {
                                    eginmonth++;
                                }
                            }
                        }
                        
                        if (sysparms.isPenaltyoneg()) {
                            totallcegsofar = lcinmonth + eginmonth +isLate+isEarly;
                        } else {
                            totallcegsofar = lcinmonth +isLate;
                        }
                        
                        // The first numlcegallowed occurrences in the month are free, and today's
                        // flags are charged only for the part over that limit. For example, with 3
                        // allowed, 2 earlier lates, 1 earlier early and today late: total 4,
                        // applicability 1, lceg 1, so 1 day. With only 1 earlier occurrence and
                        // today both late and early: total 3, applicability 0, so no penalty.
                        if (totallcegsofar >= sysparms.getNumlcegallowed()) {
                            int applicability = totallcegsofar - sysparms.getNumlcegallowed();
                            int lceg = 0;
                            if(sysparms.isPenaltyoneg()) {
                                lceg = isLate+isEarly;
                            } else {
                                lceg = isLate;
                            }
                            
                            int penaltydays = applicability > lceg ? lceg : applicability;
                            attrec.setPenalty(penaltydays * sysparms.getLcegpenaltyvalue().floatValue());
                        } else {
                            attrec.setPenalty(0f);
                        }
                    }
                } else {
                    // Minimum-hours rule: for example, a 7.5 h workspan is 450 minutes, and if the
                    // shift's penalty minutes are 480 the fixed min-hours penalty applies.
                    float workspanmins = attrec.getWorkspan()* 60;
                    if (workspanmins < actualshift.getPenaltyMins(new JDate(attrec.getAttdate().getTime()))) {
                        attrec.setPenalty(sysparms.getMinhourspenaltyvalue().floatValue());
                    } else {
                        attrec.setPenalty(0f);
                    }
                }
            } else {
                if (attrec.getAttstatus() == Constants.ABSENT) {
                    if (emp.getIgnoreabsent() == false && emp.getIgnorepenalty() == false && sysparms.isAbsentpenaltyapplicable()) {
                            attrec.setPenalty(sysparms.getAbsentpenatlyvalue().floatValue());
                    }
                }
            }
        } else {
            attrec.setPenalty(0f);
        }
    }

    /**
     * Overtime is cleared first, so a record whose conditions fail ends with 0. It is measured
     * either as workspan minus shift span or as time past the shift end, depending on
     * otcalculatedon, then scaled by the employee type's otfactor.
     */
    public void computeOvertime(Attendancerecord attrec, JDate attdate, Shift actualshift,
        Employee employee,Systemparams params) {
        // No overtime for multi-date shifts
        attrec.setOvertimehours(0f);
        if (actualshift.getShifttypeid() == Constants.MULTI_ENTRY) {
            return;
        }

        employeeTypeFacade = new EmployeeTypeFacade();
        Employeetype emptype = employeeTypeFacade.findById(employee.getEmployeetypeid());
        float otfactor = emptype.getOtfactor().floatValue();

        System.out.println("In OT : "+attrec.getEntrytimeHHmm()+" Fff "+attrec.getExittimeHHmm()+" Workspan "+attrec.getWorkspan()+" OT App "+emptype.getOtapplicablestr());
        if (emptype.getOtapplicable() && attrec.getWorkspan() > 0) {
            float workspan = attrec.getWorkspan();

            float shiftspan = actualshift.getShiftSpan(attdate);
            JDate shiftendtime = actualshift.getShiftEndTime(attdate,params);
            System.out.println("Shift end time "+shiftendtime);
            float hoursaftershiftend = 0;

            // Needs a non-null exit time. processSwipe only calls this method when computeWorkspan
            // gave a positive span, which requires both times.
            if (attrec.getExittime().after(shiftendtime)) {
                hoursaftershiftend = (float) ((attrec.getExittime().getTime() - shiftendtime.getTime()) / 3600000.0);

                System.out.println("Hours after shift end *** "+hoursaftershiftend);

            }
            float othours = 0;
            // The system params choose how overtime is calculated
            
            if(params.getOtcalculatedon()==Constants.WORK_SPAN) {
                othours = workspan - shiftspan;
            } else {
                othours = hoursaftershiftend;
            }

            if (othours>0) {
                System.out.println("OT Hours "+othours);
                // Late arrivals get no overtime unless otapplafterlate is set, and overtime must
                // exceed minotmins strictly, so exactly the minimum earns nothing.
                if ((params.getOtapplafterlate() || attrec.getLateentry() !=1) && (othours * 60) > params.getMinotmins()) {
                    int roundingmins = params.getOtroundedto();
                    float otmins = (othours * 60);
                    System.out.println("OT Mins "+otmins);
                    // A rounding value of 1 keeps exact minutes and rounds the factored hours to
                    // two decimals. Otherwise minutes round to the nearest multiple. For example,
                    // 78 min with rounding 30 gives 2.6, rounded to 3, which is 90 min or 1.5 h;
                    // with factor 1.5 that stores 2.25.
                    if(roundingmins==1) {
                        double othoursrounded = otmins / 60f;
                        othoursrounded = othoursrounded * otfactor;
                        double roundOTHours = Math.round(othoursrounded * 100.00) / 100.0f;
                        attrec.setOvertimehours((float)roundOTHours);
                    } else {
                        int fractions = Math.round(otmins / roundingmins);
                        System.out.println("Fractions "+fractions);
                        int newotmins = (fractions * roundingmins);
                        float othoursrounded = newotmins / 60f;
                        othoursrounded = othoursrounded * otfactor;
                        attrec.setOvertimehours(othoursrounded);
                    }
                }
            }
        }
    }

    /**
     * Mirror of computeEarlyExit for entries: the flag becomes 1 when the entry is after the
     * shift's late cutoff for attdate, else 0. An excused value of 2 is preserved. When it runs it
     * needs a non-null entry time.
     */
    public void computeLateEntry(Attendancerecord attrec, JDate attdate, Employee employee,Shift shift,Systemparams sysparams) {
        if (attrec.getAllocatedshift() > 0 && employee.getIgnorelate() == false && 
                attrec.getLateentry() != 2 &&
                shift.getShifttypeid() != Constants.MULTI_ENTRY) {
            if (attrec.getEntrytime().after(shift.getLateentryCutoff(attdate,sysparams))) {
                attrec.setLateentry((short) 1);
            } else {
                attrec.setLateentry((short) 0);
            }
        }
    }

    /**
     * Bulk-deletes records whose attdate lies between the bounds, both ends included. Any
     * exception, including JPA's missing-transaction error, is only printed, so the caller cannot
     * tell whether rows were removed.
     */
    public void deleteAttendanceBetween(Date fromdate, Date todate) {
        try {
            System.out.println("Here in attendance delete !!");
            String strquery = "Delete from Attendancerecord a where a.attdate between :fromdate and :todate";
            Query query = getEntityManager().createQuery(strquery);
            query.setParameter("fromdate", fromdate);
            query.setParameter("todate", todate);
            query.executeUpdate();
        } catch (Exception ex) {
            System.out.println("Error while deleting attendance " + ex.toString());
        }
    }
    
    /**
     * Flags a wrong shift only when a real shift was allocated, the worked shift differs from it,
     * and the worked shift is neither the default crew's shift nor listed in its allowedshifts.
     * For example, allowedshifts "|2|5|" accepts shift 5 through the "|5|" match. The flag is
     * never reset to 0 here.
     */
    private void checkWrongShift(Attendancerecord rec,Employee employee) {
        
        Crew defaultCrew = new CrewDao().findById(employee.getDefaultshift().intValue());
        if(rec.getAllocatedshift()>0) {
            if(rec.getAllocatedshift().intValue() != rec.getShiftid().intValue()) {
                if(defaultCrew.getShiftid().intValue() != rec.getShiftid().intValue()) {
                    String strToCompare = "|"+rec.getShiftid().intValue()+"|";
                   
                    if(!defaultCrew.getAllowedshifts().contains(strToCompare)) {
                        rec.setWrongshiftflag((short) 1);
                    }
                }
            }
        }
        
    }

    /**
     * Processes one swipe inside its own transaction. The swipe and the caller's existingmap are
     * updated in place, and the record is saved and committed before the swipe's final fields are
     * set.
     */
    public void processSwipe(Swipe swipe,int entryexittype,Employee employee,Systemparams sysparams,
            SwipeFacade swipeFacade,List<Shift> allshiftList,Map<String,Attendancerecord> existingmap, Map<String,Shiftallocation> allocmap,
    Map<String,Leaveapplication> leaveappmap,Map<String,Holiday> holidaymap,Map<String,Excuseentry> excusemap) {
        this.beginTransaction();
        long icurrtimemillis =   System.currentTimeMillis();
        JDate swipedatetime = new JDate(swipe.getSwipedatetime().getTime());
        JDate swipedate = swipedatetime.getDateComponent();
        // The helper facades are pointed at this facade's entity manager so their reads and writes
        // join the transaction begun above.
        shiftAllocationFacade = new ShiftAllocationFacade();
        shiftAllocationFacade.setEntityManager(this.getEntityManager());
        shiftFacade.setEntityManager(this.getEntityManager());
        excuseEntryFacade.setEntityManager(this.getEntityManager());
        // Every swipe starts as an entry; resolveAttendanceDate or the merge logic below may turn
        // it into an exit.
        swipe.setTypeid(Constants.ENTRY_SWIPE);
        Shift allocatedshift = shiftAllocationFacade.resolveShift(employee, allocmap, swipedate, allshiftList);
        System.out.println("P1: "+(System.currentTimeMillis()-icurrtimemillis));
        int shifttypeid = shiftTypeOf(allocatedshift);
        JDate attdate = resolveAttendanceDate(employee, entryexittype, swipedate, 
                swipedatetime, sysparams, shifttypeid, allocatedshift, swipe, allshiftList,existingmap);
        // No shift matched, so the swipe is saved with its dates for a later run and no attendance
        // record is created.
        if(swipe.getProcessingstatus() == Constants.SWIPE_BEYOND_SHIFT_HOURS) {
            swipe.setAttdate(attdate);
            swipe.setSwipedate(swipedate);
            swipeFacade.save(swipe);
            return;
        }
        System.out.println("P2: "+(System.currentTimeMillis()-icurrtimemillis));
        Attendancerecord attrec = new Attendancerecord();
        attrec.setEmpid(employee.getId());
        attrec.setAttdate(attdate);
        System.out.println("P3 "+(System.currentTimeMillis()-icurrtimemillis));
        this.assignAllocatedShiftWithLeaves(attrec, employee, allocatedshift, attdate,leaveappmap, holidaymap);
        attrec.setAttstatus((short) Constants.PRESENT);
        attrec.setLocationid(employee.getLocationid());
        System.out.println("P4 "+(System.currentTimeMillis()-icurrtimemillis));
        // resolveAttendanceDate stored the matched shift id on the swipe, so actualshift is the
        // shift actually worked, which may differ from the allocated one.
        Shift actualshift = shiftFacade.findById(swipe.getShiftid());
        attrec.setShiftid((short) swipe.getShiftid());
        System.out.println("P5 "+(System.currentTimeMillis()-icurrtimemillis));
        Attendancerecord existingrecord = null;
        // A swipe for an additional shift is never merged into the day's existing record, so
        // attrec keeps no id from it.
        if(swipe.getProcessingstatus() != Constants.SWIPE_FOR_ADDITIONAL_SHIFT) {
            String key = attdate.getDateComponentAsString() + "_" + employee.getId().intValue();
            existingrecord = existingmap.get(key);
        } 
        System.out.println("P6 "+(System.currentTimeMillis()-icurrtimemillis));
        // For a new record, an entry device, or a two-way device whose swipe was not resolved as
        // an exit, sets the entry time. Anything else sets the exit time.
        if (existingrecord == null) {
            // Determine entry and exit 
            if (entryexittype == Constants.ENTRY_DEVICE
                    || (entryexittype == Constants.ENTRY_EXIT_BOTH 
                    && swipe.getTypeid() != Constants.EXIT_SWIPE)) {
                swipe.setTypeid(Constants.ENTRY_SWIPE);
                attrec.setEntrytime(swipedatetime);
                this.computeLateEntry(attrec, attdate, employee,actualshift,sysparams);
            } else {
                swipe.setTypeid(Constants.EXIT_SWIPE);
                attrec.setExittime(swipedatetime);
                this.computeEarlyExit(attrec, attdate, employee,actualshift,sysparams);
            }
        } else {
            // Modify, because existing record exists;
            attrec.setId(existingrecord.getId());
            // A present record keeps its stored times, flags, shift and actual hours, and the
            // swipe then changes only the entry or the exit.
            if (existingrecord.getAttstatus() == Constants.PRESENT) {
                attrec.setEntrytime(existingrecord.getEntrytime());
                attrec.setShiftid(existingrecord.getShiftid());
                attrec.setLateentry(existingrecord.getLateentry());
                attrec.setEarlyexit(existingrecord.getEarlyexit());
                attrec.setExittime(existingrecord.getExittime());
                attrec.setActhours(existingrecord.getActhours());
                // Multi-entry shifts alternate entry and exit. On a two-way device the next swipe
                // is an entry only after an exit. Each exit adds the time since the last entry
                // swipe to acthours; for example, entry 09:00 and exit 12:30 add 3.5.
                if (actualshift.getShifttypeid() == Constants.MULTI_ENTRY) {
                    int swipetypetobeconsidered = Constants.EXIT_SWIPE;
                    
                    Swipe lastswipe = swipeFacade.findLastSwipe(employee, attdate, swipedatetime);
                    if(lastswipe != null) {
                        System.out.println("Last swipe obtained  "+ lastswipe.getSwipedatetime());
                    }
                    
                    if(entryexittype == Constants.ENTRY_DEVICE) {
                        swipetypetobeconsidered = Constants.ENTRY_SWIPE;
                    } else if ( entryexittype == Constants.ENTRY_EXIT_BOTH && lastswipe!=null && lastswipe.getTypeid()== Constants.EXIT_SWIPE) {
                        swipetypetobeconsidered = Constants.ENTRY_SWIPE;
                    }  
                    swipe.setTypeid((short)swipetypetobeconsidered);
                    if (swipetypetobeconsidered == Constants.EXIT_SWIPE) {
                        attrec.setExittime(swipedatetime);
                        if(lastswipe != null && (lastswipe.getTypeid() == Constants.ENTRY_SWIPE ) && swipedatetime.after(lastswipe.getSwipedatetime())) {
                            float hours = (swipedatetime.getTime() - lastswipe.getSwipedatetime().getTime())/ (3600f * 1000f);
                            if(hours> 0 ) {
                                attrec.setActhours(attrec.getActhours()+ hours);
                            }
                        }
                        
                    } 
                } else {
                    // On an entry device only an earlier swipe, or a first one, replaces the entry
                    // time. On exit-capable devices each swipe overwrites the exit time, so the
                    // last one processed wins.
                    if(entryexittype != Constants.EXIT_DEVICE && entryexittype != Constants.ENTRY_EXIT_BOTH) {
                        swipe.setTypeid(Constants.ENTRY_SWIPE);
                        if(existingrecord.getEntrytime() == null
                                || swipe.getSwipedatetime().before(existingrecord.getEntrytime())) {
                            attrec.setEntrytime(swipedatetime);
                            this.computeLateEntry(attrec, attdate, employee, actualshift,sysparams);
                        }
                    } else {
                        swipe.setTypeid(Constants.EXIT_SWIPE);
                        attrec.setExittime(swipedatetime);
                        this.computeEarlyExit(attrec, attdate, employee, actualshift,sysparams);
                    }
                }
            } else {
                // An existing non-present record, such as an absent day, is rebuilt as present
                // using only this swipe as its entry or exit. Its stored times are not carried
                // over.
                if(entryexittype != Constants.ENTRY_DEVICE && (entryexittype != Constants.ENTRY_EXIT_BOTH || swipe.getTypeid() == Constants.EXIT_SWIPE)) {
                    swipe.setTypeid(Constants.EXIT_SWIPE);
                    attrec.setExittime(swipedatetime);
                    this.computeEarlyExit(attrec, attdate, employee, actualshift,sysparams);
                } else {
                    swipe.setTypeid(Constants.ENTRY_SWIPE);
                    attrec.setEntrytime(swipedatetime);
                    this.computeLateEntry(attrec, attdate, employee, actualshift,sysparams);
                }
            }
        }

        int payrollmonth = sysparams.getPayrollmonthfordate(attdate);
        attrec.setPayrollmonth(payrollmonth);
        System.out.println("P7 "+(System.currentTimeMillis()-icurrtimemillis));
        // Workspan must come before overtime, which only runs on a positive span and reads it, and
        // before penalty, whose minimum-hours rule reads it.
        this.computeWorkspan(attrec);
        checkWrongShift(attrec,employee);
        if (attrec.getWorkspan() > 0) {
            this.computeOvertime(attrec, attdate, actualshift, employee,sysparams);
        }
        if(employee.getIgnorepenalty()==false) {
            // Need to lookup excuses
            Excuseentry excuseEntry = excuseEntryFacade.lookupExcuse(employee.getId().intValue(), attdate, excusemap);
            int excusetype = 0;
            int excusemins= 0;
            if(excuseEntry!= null) {
                excusetype = excuseEntry.getLateearly();
                excusemins = excuseEntry.getExcusemins();
            }
            this.computePenalty(attrec, employee, actualshift, existingrecord,sysparams,excusetype,excusemins);
        }
        this.save(attrec);
        System.out.println("Date "+ attrec.getAttdatestrLongFromat()+" emp id "+attrec.getEmpid());
        commitTransaction();
        System.out.println("P8 "+(System.currentTimeMillis()-icurrtimemillis)+" ID Created "+attrec.getId());
        // When the save leaves attrec without an id, the stored row is read back by employee and
        // date so existingmap and the swipe get the persisted record.
        if(attrec.getId() == null) {
            attrec = this.findByEmployeeAndDate(employee, attdate);
        }
        if(attrec == null) {
            System.out.println("P8.5 --> ATT REC IS NULL ");
        } else {
            System.out.println("Att rec "+attrec.getAttdatestr());
        }
        System.out.println("P8.5 "+ attdate+" ");
        // Writing the record back under the same "date_empid" key lets later swipes in the batch
        // merge into it instead of creating a duplicate.
        String key = attdate.getDateComponentAsString() + "_" + employee.getId().intValue();
        existingmap.put(key, attrec);
        System.out.println("** Size existing map : "+existingmap.size()+" KEY "+key+" REC "+attrec.getAttdatestrLongFromat());
        System.out.println("P9 "+(System.currentTimeMillis()-icurrtimemillis));
        swipe.setAttdate(attdate);
        swipe.setAttrecordid(attrec.getId());
        swipe.setSwipedate(swipedate);
        swipe.setProcessingstatus((short) Constants.SUCCESSFULY_PROCESSED);

    }

    /**
     * True when at least one attendance record uses the shift id.
     */
    public boolean hasAttendanceForShift(int shiftid) {
        Query query = this.getEntityManager().createQuery("select count(a.id) from Attendancerecord a where a.shiftid = :shiftid");
        query.setParameter("shiftid", shiftid);
        Number ret = (Number) query.getSingleResult();
        if (ret != null && ret.intValue() > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Manual entries (manualentry = 1) with attdate between the bounds, both ends included.
     */
    public List<Attendancerecord> findManualEntriesBetween(Date fromdate,Date todate) {
        Query query = this.getEntityManager().createQuery("select a from Attendancerecord a where a.attdate between :fromdate and :todate and a.manualentry = 1");
        query.setParameter("fromdate", fromdate);
        query.setParameter("todate", todate);
        System.out.println("Returninggg..");
        return query.getResultList();
    }

    /**
     * First row of the named query for the employee and date, or null when none match.
     */
    public Attendancerecord findByEmployeeAndDate(Employee employee, Date attendnacedate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("empid", employee.getId());
        params.put("attdate", attendnacedate);
        System.out.println("Emp id " + employee.getId() + " Attendance date : " + attendnacedate);
        List<Attendancerecord> lstret = this.findByNamedQuery("Attendancerecord.findByEmpDate", params);
        if (lstret.isEmpty()) {
            return null;
        }
        return lstret.get(0);
    }

    public List<Attendancerecord> findByEmployeeAndDateRange(Employee employee, Date fromdate, Date todate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("empid", employee.getId());
        params.put("fromdate", fromdate);
        params.put("todate", todate);
        return this.findByNamedQuery("Attendancerecord.findByEmpDateRange", params);
    }

    public List<Attendancerecord> findByDateRange(Date fromdate, Date todate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("fromdate", fromdate);
        params.put("todate", todate);
        return this.findByNamedQuery("Attendancerecord.findByDateRange", params);
    }

    public List<Attendancerecord> findByEmployeeAscending(Employee employee, Date attendnacedate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("empid", employee.getId());
        params.put("attdate", attendnacedate);

        return this.findByNamedQuery("Attendancerecord.findByEmpDateAsc", params);
    }

    public List<Attendancerecord> findByAttdate(Date attendnacedate) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("attdate", attendnacedate);
        return this.findByNamedQuery("Attendancerecord.findByAttdate", params);
    }

    /**
     * Parses "HH:mm" into decimal hours; for example, "17:30" gives 17.5. A string without a colon
     * or with non-numeric parts throws.
     */
    public float parseTimeToHours(String strtime) {
        int hours = Integer.parseInt(strtime.split(":")[0]);
        int mins = Integer.parseInt(strtime.split(":")[1]);
        return hours + (mins / 60f);

    }

    /**
     * True when the swipe's hour and minute are at or before strtime, with seconds ignored. For
     * example, against "17:30", a 17:30 swipe passes and 17:31 fails.
     */
    public boolean isSwipeWithinTime(JDate swipedatetime, String strtime) {
        int hours = swipedatetime.get(11); // hour of day
        int mins = swipedatetime.get(12); // minute
        float timecomponent = hours + (mins / (60f));
        
        if (timecomponent > parseTimeToHours(strtime)) {
            return false;
        }
        return true;
    }

    /**
     * Rotating shifts are never within EOD. Otherwise the swipe's time of day, for example 03:45
     * giving 3.75, must not exceed the shift's EOD time.
     */
    private boolean isWithinShiftEod(JDate swipedatetime, Shift allocatedshift) {
        if (allocatedshift.getShifttypeid() == Constants.ROTATING) {
            return false;
        }

        int hours = swipedatetime.get(11); // hour of day
        int mins = swipedatetime.get(12); // minute

        float timecomponent = hours + ((float) mins / (60f));

        if (timecomponent > allocatedshift.getEODTime()) {
            return false;
        }

        return true;
    }
    
    /**
     * Applies a leave application to stored records from fromdate through todate, only when
     * fromdate is before now. Dates without a record are skipped, and the loop body runs at least
     * once even if todate precedes fromdate.
     */
    public void applyLeave(Leaveapplication leaveapp,Employee emp) {
        // apply only for past dates
        if(leaveapp.getFromdate().before(new Date())) {
            LeaveTypeFacade ltf = new LeaveTypeFacade();
            ltf.setEntityManager(this.getEntityManager());
            AttendanceSummaryDao asf  = new AttendanceSummaryDao();
            asf.setEntityManager(getEntityManager());
            
            boolean doiContinue = true;
            JDate currdate = new JDate(leaveapp.getFromdate().getTime());
            while(doiContinue) {
                Attendancerecord record = this.findByEmployeeAndDate(emp, currdate);
                // The same lookup is made twice, and existingRecord goes to applyRecordChange
                // alongside the modified record so the summary can be adjusted.
                Attendancerecord existingRecord = this.findByEmployeeAndDate(emp, currdate);
                System.out.println("Checking record for date "+currdate);
                if(record!= null) {
                    // Payable leave: allocated status -3 and status 6; unpaid leave: -4 and 7
                    int newallocstatus = Constants.ALLOCATED_PAID_LEAVE;
                    int newstatus = Constants.PAID_LEAVE;
                    if(!ltf.findById(leaveapp.getLeavetypeid()).getPayable()) {
                        newallocstatus = Constants.ALLOCATED_UNPAID_LEAVE;
                        newstatus = Constants.UNPAID_LEAVE;
                    }
                    // A present day keeps its status; a full-day leave turns an absent day into leave
                    if(record.getAttstatus()== Constants.PRESENT) {
                        record.setAllocatedshift((short)newallocstatus);
                        record.setLateentry((short)0);
                        record.setEarlyexit((short)0);
                    } else {
                        if(leaveapp.getHalfday() == 0) {
                            int curstatus = record.getAttstatus();
                            if(curstatus == Constants.ABSENT ) {
                                   record.setAttstatus((short)newstatus);
                                   record.setAllocatedshift((short)newallocstatus);
                            }
                        }
                    }
                    
                    // The leave type is stamped on every record in the range, even when its status
                    // is left unchanged.
                    record.setLeavetypeid(leaveapp.getLeavetypeid());
                    SystemParamsFacade sf = new SystemParamsFacade();
                    Systemparams sysparms = sf.findById(1);
                    
                    Attendancesummary currentsummary = asf.findSummary(emp,(int)record.getPayrollmonth());
                    
                    asf.applyRecordChange(currentsummary, existingRecord, record,(int) record.getPayrollmonth(),emp,sysparms);
                    this.save(record);
                } 
                
                currdate = currdate.rollup(5);
                if(currdate.after(leaveapp.getTodate())) {
                    doiContinue = false;
                }
            }
        }
    } 
    
        /**
         * Recomputes each existing record in the leave's date range from its shift allocation. It
         * relies on shiftAllocationFacade having been set beforehand.
         */
        public void reprocessLeave(Leaveapplication leaveapp,Employee emp) {
        // apply only for past dates
        if(leaveapp.getFromdate().before(new Date())) {
            boolean doiContinue = true;
            JDate currdate = new JDate(leaveapp.getFromdate().getTime());
            SystemParamsFacade sf = new SystemParamsFacade();
            Systemparams sysparams = sf.findById(1);
            while(doiContinue) {
                Attendancerecord record = this.findByEmployeeAndDate(emp, currdate);
                this.findByEmployeeAndDate(emp, currdate);
                if(record!= null) {
                    Shift allocatedshift = shiftAllocationFacade.findShiftForEmployee(emp, currdate);
                    int shiftid = shiftAllocationFacade.attendanceStatus(allocatedshift, currdate, emp, record);
                    record.setAllocatedshift((short)shiftid);
                    if(record.getAttstatus() == Constants.PRESENT) {
                        Shift actualshift = shiftFacade.resolveShift(record, allocatedshift, currdate, emp);
                        // Late entry is rechecked only for a positive allocation, and early exit
                        // only when an exit time exists. computeLateEntry still needs a non-null
                        // entry time.
                        if(shiftid >0) {
                            this.computeLateEntry(record, currdate, emp, actualshift, sysparams);
                            if(record.getExittime() != null) {
                                this.computeEarlyExit(record, currdate, emp, actualshift, sysparams);
                            }
                        }
                    } else {
                        // Non-present days take their status from the allocation: holiday, weekly
                        // off, or ABSENT for any other value.
                        switch(shiftid) {
                            case Constants.ALLOCATED_HOLIDAY:
                                record.setAttstatus((short)Constants.HOLIDAY);
                                break;
                            case Constants.ALLOCATED_WOFF:
                                record.setAttstatus((short)Constants.WEEKLYOFF);
                                break;
                            default:
                                record.setAttstatus((short)Constants.ABSENT);
                        }                        
                    }
                    save(record);
                } 
                currdate = currdate.rollup(5);
                if(currdate.after(leaveapp.getTodate())) {
                    doiContinue = false;
                }
            }
        }
    }

}
