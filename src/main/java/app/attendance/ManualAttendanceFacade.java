/*
 * Records manual corrections to an employee's attendance for one day and rewrites that day's
 * attendance record to match. saveManualAttendance gives its helper facades the shared entity
 * manager and checks the change against the existing record. It then builds a replacement record
 * with the allocated shift and payroll month. For present days, applyManualTimes fills in times
 * and the late, early, workspan, overtime and penalty figures. The manual entry and the rewritten
 * record are committed in one transaction.
 */
package app.attendance;

import com.sats.JDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import model.Attendancerecord;
import model.Attendancesummary;
import model.Constants;
import model.Employee;
import model.Manualattendance;
import model.Shift;
import model.Systemparams;

public class ManualAttendanceFacade extends BaseFacade<Manualattendance>{


    /**
     * The helpers are created with this facade and get its entity manager at the start of each
     * save, so their work joins the same transaction.
     */
    private EmployeeFacade employeeFacade;
    private AttendanceRecordFacade attendanceRecordFacade = new AttendanceRecordFacade();
    private ShiftAllocationFacade shiftAllocator = new ShiftAllocationFacade();
    private HolidayFacade holidayFacade = new HolidayFacade();
    private AttendanceSummaryDao attendanceSummaryFacade = new AttendanceSummaryDao();
    /**
     * System parameters are read once, with id 1, when this facade is built, so later changes to
     * them are not seen by this instance.
     */
    private Systemparams sysParams = new SystemParamsFacade().find(1);
    private ShiftFacade shiftResolver = new ShiftFacade();

   
    public ManualAttendanceFacade() {
        super(Manualattendance.class);
        employeeFacade = new EmployeeFacade();
    }

    /**
     * When several manual updates exist for the same employee and date, the one with the highest
     * id comes back; null means none.
     */
    public Manualattendance findManualAttendance(Date attdate,int empid){
        String queryString = "select m from Manualattendance m where m.empid = :empid and m.attdate = :attdate order by m.id desc";
        Query query = getEntityManager().createQuery(queryString);
        query.setParameter("empid",empid);
        query.setParameter("attdate",attdate);       
        List<Manualattendance> lstret = query.getResultList();
        if (!lstret.isEmpty()){
            return lstret.get(0);
        }
        return null;
    }

    /**
     * Both ends of the date range are included, and results are ordered by id.
     */
    public List<Manualattendance> findManualAttendancesBetween(Date fromdate,Date todate){
        String queryString = "select m from Manualattendance m where m.attdate between :fromdate and :todate  order by m.id ";
        Query query = getEntityManager().createQuery(queryString);
        query.setParameter("fromdate",fromdate);
        query.setParameter("todate",todate);        
        return query.getResultList();
    }

   

    /**
     * Copies the manual entry and exit times onto the new record and works out its figures in
     * order: resolve the shift, then late entry, then early exit and workspan, then overtime and
     * penalty. updateremarks gets a text with the new times, plus the old ones when the existing
     * record was present.
     */
    private void applyManualTimes(Manualattendance manualAttendanceRec,Attendancerecord attrec,Attendancerecord existingRecord,Shift allocatedshift,
            JDate attdate,Employee employee,Attendancesummary currentsummary,Systemparams sysparams,StringBuffer updateremarks){

        // Times in the remarks are shown as day/month hour:minute, with "-" used when there is no
        // exit time.
        SimpleDateFormat sdt = new SimpleDateFormat("dd/MM HH:mm");
        
        JDate entryswipetime = new JDate(manualAttendanceRec.getEntrytime().getTime());

        String entrytime = sdt.format(entryswipetime);
        String exittime = "-";
        if (manualAttendanceRec.getExittime()!=null){
            exittime = sdt.format(manualAttendanceRec.getExittime());
        }
        
        Shift actualshift = shiftResolver.resolveShift(attrec, allocatedshift, entryswipetime, employee);

        if (actualshift==null){ // fall back to the employee's default shift
            // The default shift field names a crew, and the crew's shift id gives the fallback;
            // only in this case is shiftid set on the record here.
            actualshift = shiftResolver.find(new CrewDao().find(employee.getDefaultshift()).getShiftid());
            attrec.setShiftid((short)actualshift.getId().intValue());
        }
        attrec.setEntrytime(manualAttendanceRec.getEntrytime());
        attrec.setExittime(manualAttendanceRec.getExittime());
        
        String timesText = " Entry: "+entrytime+", Exit: "+exittime+" ";                                
        
        // The original times are added only when the record being replaced was marked present; an
        // absent record has no times to show.
        if (existingRecord.getAttstatus()==Constants.PRESENT){
            String exitTimeText = "-";
            if (existingRecord.getExittime()!=null){
                exitTimeText = sdt.format(existingRecord.getExittime());
            }
            timesText+=" (Original entry: "+sdt.format(existingRecord.getEntrytime())+", Exit: "+exitTimeText+") ";
        }
        
        updateremarks.append(timesText);
        

      
        attendanceRecordFacade.computeLateEntry(attrec, attdate, employee, actualshift, sysparams);        
        // Early exit and workspan need an exit time. Without one, workspan and actual hours are
        // set to zero.
        if (manualAttendanceRec.getExittime()!=null){
            attendanceRecordFacade.computeEarlyExit(attrec, attdate, employee, actualshift, sysparams);
            attendanceRecordFacade.computeWorkspan(attrec);
            // For multi-entry shifts the actual hours are taken straight from the workspan just
            // computed.
            if (actualshift.getShifttypeid()==Constants.MULTI_ENTRY){
                attrec.setActhours(attrec.getWorkspan());
            }
        } else {
            attrec.setWorkspan(0);
            attrec.setActhours(0);
        }
        // Overtime is always computed, after the hours above; the penalty is skipped for employees
        // flagged to ignore penalties.
        attendanceRecordFacade.computeOvertime(attrec,attdate,actualshift,employee,sysparams);
        if (!employee.getIgnorepenalty()){
            attendanceRecordFacade.computePenalty(attrec, employee, actualshift, existingRecord, sysparams,0,0);
        }

    }


    /**
     * Returns false with a message in msgout when a check fails; returns true without writing
     * anything when a non-present status equals the existing one.
     */
    public boolean saveManualAttendance(Manualattendance manualAttendanceRec,Employee employee,StringBuffer msgout){
        try {

            beginTransaction();

            // All helpers share this entity manager so the manual entry and the attendance record
            // commit or fail together.
            attendanceRecordFacade.setEntityManager(getEntityManager());
            shiftAllocator.setEntityManager(getEntityManager());
            holidayFacade.setEntityManager(getEntityManager());
            shiftResolver.setEntityManager(getEntityManager());
            employeeFacade.setEntityManager(getEntityManager());
            attendanceSummaryFacade.setEntityManager(getEntityManager());

            JDate attdate = new JDate(manualAttendanceRec.getAttdate().getTime());

            Attendancerecord existingRecord = manualAttendanceRec.getAttrec();

            if (manualAttendanceRec.getAttstatus()==Constants.PRESENT){
                
                long lExistingEntryTime=0,lExistingExitTime=0,lNewExitTime=0;

                
                // The remarks on the latest earlier manual update for this date count as the
                // current remarks when deciding whether anything changed.
                Manualattendance existingupdate = findManualAttendance(attdate, employee.getId());
                String remarksText = "";
                if (existingupdate!=null){
                    remarksText = existingupdate.getUpdateremarks();
                }
                // Missing existing or new times count as 0, so two absent exit times compare as
                // equal.
                if (existingRecord.getEntrytime()!=null){
                    lExistingEntryTime = existingRecord.getEntrytime().getTime();
                }
                
                if (existingRecord.getExittime()!=null){
                    lExistingExitTime = existingRecord.getExittime().getTime();
                }

                if (manualAttendanceRec.getExittime()!=null){
                    lNewExitTime = manualAttendanceRec.getExittime().getTime();
                }

                // The update is refused as unchanged only when status, entry time, exit time and
                // remarks (ignoring case) all match.
                if (manualAttendanceRec.getAttstatus()==existingRecord.getAttstatus().intValue() &&
                        manualAttendanceRec.getEntrytime().getTime()==lExistingEntryTime &&
                        lNewExitTime==lExistingExitTime  &&
                        remarksText.equalsIgnoreCase(manualAttendanceRec.getUpdateremarks())){
                        msgout.append(LanguageLabels.getLabel("UNCHANGED_MANUAL_ATT_ERROR"));
                        return false;
                }

                if (manualAttendanceRec.getExittime()!=null &&
                        manualAttendanceRec.getEntrytime().after(manualAttendanceRec.getExittime())){
                    msgout.append(LanguageLabels.getLabel("ENTRY_TIME_INPUT_ERROR"));
                    return false;
                }
                
                float hours = 0;
                if (manualAttendanceRec.getExittime()!=null){

                    // Milliseconds are turned into hours: entry 09:00 and exit 18:30 differ by
                    // 34,200,000 ms, which is 9.5 hours. With no exit time, hours stays 0 and
                    // passes the limit.
                    hours = (manualAttendanceRec.getExittime().getTime() - manualAttendanceRec.getEntrytime().getTime())/3600000F;
                }
                if (hours > sysParams.getMaxworkhours())
                {
                    msgout.append("Working hours can not be greater than: "+sysParams.getMaxworkhours());
                    return false;
                }
                // The entry timestamp may not be earlier than the attendance date value itself.
                if (manualAttendanceRec.getEntrytime().getTime()<manualAttendanceRec.getAttdate().getTime()){
                    msgout.append("Entry date can not be less than attendance date");
                    return false;
                }

            } else { // status other than present
                // Setting the same non-present status again changes nothing and counts as success.
                if (manualAttendanceRec.getAttstatus()==existingRecord.getAttstatus().intValue()){
                    return true;
                }
                // Absent can replace only a present record.
                if (manualAttendanceRec.getAttstatus()==Constants.ABSENT && (existingRecord.getAttstatus().intValue()!=Constants.PRESENT)){
                    msgout.append("Only 'Present' records can be converted to 'Absent' through file upload");
                    return false;
                }
            }
                                                           
                                                
            // A new record is built instead of changing existingRecord, so the old values are
            // still available for the remarks and the penalty.
            Attendancerecord attrec = new Attendancerecord();
            attrec.setEmpid(manualAttendanceRec.getEmpid());
            attrec.setAttdate(attdate);
            attrec.setAttstatus( manualAttendanceRec.getAttstatus());

            Shift allocatedshift = shiftAllocator.findShiftForEmployee(employee, attdate);
            short allocatedshiftid = 0;

            // A holiday wins over an off day. A missing shift or a shift's off day means weekly
            // off. Any other day stores the allocated shift's id.
            if (holidayFacade.isHolidayFor(employee, attdate)){
                allocatedshiftid = (short) Constants.ALLOCATED_HOLIDAY;
            } else if ( (allocatedshift==null) || allocatedshift.isOffDayForThisShift(attdate) ) {
                allocatedshiftid = (short) Constants.ALLOCATED_WOFF;
            } else {
                allocatedshiftid = allocatedshift.getId().shortValue();
            }

            attrec.setAllocatedshift(allocatedshiftid);
            
            // Calendar months count from 0, so March gives year*100 + 2 + 1, that is year*100 + 3.
            int payrollmonth = attdate.get(Calendar.YEAR)*100+attdate.get(Calendar.MONTH)+1;
            attrec.setPayrollmonth(payrollmonth);

            // Reusing the existing id makes the save below replace that day's record instead of
            // adding a second one.
            attrec.setId(existingRecord.getId());

            // The flag marks the record as entered by hand.
            attrec.setManualentry((short)1);
            attrec.setPayrollmonth(payrollmonth);

            
            // Times and the figures derived from them are filled in only for present days; other
            // statuses keep no times.
            if (attrec.getAttstatus()==Constants.PRESENT){
                applyManualTimes(manualAttendanceRec, attrec, existingRecord, allocatedshift, attdate, employee,null, sysParams, new StringBuffer());
                
            }
                        
            // The manual entry is kept as its own row next to the rewritten attendance record.
            create(manualAttendanceRec);
            attendanceRecordFacade.save(attrec);

            commitTransaction();
            return true;

        } catch (Exception ex){
            // Any failure returns false without a message in msgout; the stack trace is printed.
            ex.printStackTrace();
            System.out.println("Exception occurred while saving manualattendance "+ex.toString());            
            closeEntityManager();
            return false;
        } finally {
            System.out.println("Closing entity manager");            
            closeEntityManager();
        }
    }

}
