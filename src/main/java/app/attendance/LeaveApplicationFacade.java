/*
 * Handles leave applications: checking, pricing in days, saving and cancelling them, plus queries
 * for leaves by employee, date and type. applyLeave and cancelLeave create the employee,
 * shift-allocation and attendance-record facades, hand each this facade's entity manager, and
 * store them so validateLeave and computeLeaveValue can use them. Applying validates first, then
 * creates the leave and updates attendance in one transaction. Cancelling saves the edited leave
 * and commits before attendance is reworked in a second transaction.
 */
package app.attendance;

import com.sats.JDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import model.Constants;
import model.Employee;
import model.Leaveapplication;
import model.Leavetype;

public class LeaveApplicationFacade extends BaseFacade<Leaveapplication> {

    /**
     * Set only inside applyLeave and cancelLeave; computeLeaveValue dereferences it, so calling
     * that method before either of them fails.
     */
    private ShiftAllocationFacade shiftAllocator;
    private EmployeeFacade employeeFacade;

    public LeaveApplicationFacade() {
        super(Leaveapplication.class);
    }

    public boolean hasOverlappingLeave(Leaveapplication leaveapp) {
        // Two ranges overlap when each starts on or before the other ends; an existing leave from
        // the 5th to the 10th blocks a new one from the 8th to the 12th, since 5 <= 12 and 10 >=
        // 8, and shared end days also count. Leaves in status 3 or 6 are ignored.
        String queryString = "select count(l.id) from Leaveapplication l where l.employeeid = :employeeid and l.fromdate <= :todate and l.todate >= :fromdate and  l.status NOT IN  (3,6)";
        
        Query query = getEntityManager().createQuery(queryString);
        System.out.println(queryString);
        query.setParameter("fromdate", leaveapp.getFromdate());
        query.setParameter("todate", leaveapp.getTodate());
        query.setParameter("employeeid", leaveapp.getEmployeeid());
        Number val = (Number) query.getSingleResult();
        // True for any count of one or more overlapping leaves, false for zero or a null result.
        if (val != null && val.intValue() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public Leavetype findLeaveTypeForDate(Employee employee, Date attdate) {
        // Only leaves in status 2, 5 or 7 that cover the date count, with both end dates included.
        String queryString = "select l from Leaveapplication l where l.employeeid = :employeeid and :attdate between l.fromdate and l.todate  and l.status IN  (2,5,7)";
        Query query = getEntityManager().createQuery(queryString);
        query.setParameter("attdate", attdate);
        query.setParameter("employeeid", employee.getId());
        List<Leaveapplication> leaveappList = query.getResultList();
        if (!leaveappList.isEmpty()) {
            LeaveTypeFacade leaveTypeFacade = new LeaveTypeFacade();
            // The query has no ordering, so when several leaves cover the date the one taken first
            // is not fixed.
            Leaveapplication leaveapp = leaveappList.get(0);
            // The leave type is fetched by id through a new LeaveTypeFacade rather than through
            // this facade.
            return leaveTypeFacade.find(leaveapp.getLeavetypeid());
        }
        return null;
    }

    /**
     * An empid or leavetypeid of zero or less drops that filter, so passing 0 for both returns
     * every leave overlapping the range, ordered by start date.
     */
    public List<Leaveapplication> findLeavesBetween(Date fromdate, Date todate, int empid, int leavetypeid) {
        try {
            String queryString = "select l from Leaveapplication l where (l.fromdate <= :todate and l.todate >= :fromdate) ";
            // The optional filters are appended only when positive, and the matching parameters
            // below are bound under the same conditions, so the two checks must stay in step.
            if (empid > 0) {
                queryString += " and l.employeeid = :employeeid ";
            }
            if (leavetypeid > 0) {
                queryString += " and l.leavetypeid = :leavetypeid ";
            }
            queryString += " order by l.fromdate";
            Query query = getEntityManager().createQuery(queryString);
            System.out.println(queryString);
            query.setParameter("fromdate", fromdate);
            query.setParameter("todate", todate);
            if (empid > 0) {
                query.setParameter("employeeid", empid);
            }
            if (leavetypeid > 0) {
                query.setParameter("leavetypeid", leavetypeid);
            }
            System.out.println("Records found " + query.getResultList().size());
            return query.getResultList();
        } catch (Exception ex) {
            System.out.println("Error  " + ex.toString());
            // Any failure while building or running the query is printed and turned into an empty
            // list instead of being thrown.
            return new ArrayList<Leaveapplication>();
        }
    }

    /**
     * Stores the leave length on the application: half a day for a half-day leave, otherwise the
     * calendar days in the range minus the days that count as weekly off or holiday for this
     * employee.
     */
    public void computeLeaveValue(Leaveapplication leaveapp, Employee emp) {
        if (leaveapp.getHalfday() == 1) {
            leaveapp.setLeavevalue(0.5);
        } else {
            JDate jfromdate = new JDate(leaveapp.getFromdate().getTime());
            JDate jtodate = new JDate(leaveapp.getTodate().getTime());
            // The +1 includes both end dates: if getDaysBetween gives 6 the range covers 7 days,
            // and with two off days among them the leave value becomes 5.
            int totaldays = jtodate.getDaysBetween(jfromdate) + 1;
            System.out.println("total days : " + totaldays);
            int numoffs = 0, chkwoffholiday;
            JDate jdatetocheck;
            // weekly offs (-1) and holidays (-2) inside the range are not counted as leave days
            for (int i = 0; i < totaldays; i++) {
                jdatetocheck = jfromdate.add(i);
                chkwoffholiday = shiftAllocator.attendanceStatusForDate(jdatetocheck, emp, null);
                if (chkwoffholiday == Constants.ALLOCATED_WOFF || chkwoffholiday == Constants.ALLOCATED_HOLIDAY) {
                    numoffs++;
                }
            }
            totaldays -= numoffs;
            leaveapp.setLeavevalue((double) totaldays);
        }
    }

    /**
     * Returns true when at least one application of any status refers to the leave type.
     */
    public boolean hasLeaveApplicationsOfType(int leavetypeid) {
        Query query = getEntityManager().createQuery("select count(l.id) from Leaveapplication l where l.leavetypeid = :leavetypeid");
        query.setParameter("leavetypeid", leavetypeid);
        Number ret = (Number) query.getSingleResult();
        if (ret != null && ret.intValue() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which sets validationstatus false
     * and puts its message on the application. Only a leave that passes every check gets its value
     * computed.
     */
    private boolean validateLeave(Leaveapplication leaveapp, Employee emp) {
        int leavetypeid = leaveapp.getLeavetypeid();

        // Set true first, so each failure branch below only needs to switch it off.
        leaveapp.setValidationstatus(true);

        System.out.println(" From date *** " + leaveapp.getFromdate());
        System.out.println(" To date *** " + leaveapp.getTodate());

        if (leaveapp.getFromdate().after(leaveapp.getTodate())) {
            leaveapp.setValidationmessage(LanguageLabels.getLabel("LEAVE_FROM_DATE_ERROR"));
            leaveapp.setValidationstatus(false);
            return false;
        }

        if (leaveapp.getHalfday() == 1) {
            // compareTo checks the full timestamp, so a half-day leave needs identical from and to
            // values, time part included.
            if (leaveapp.getFromdate().compareTo(leaveapp.getTodate()) != 0) {
                leaveapp.setValidationmessage("From date and to date must be same for a Half day leave!");
                leaveapp.setValidationstatus(false);
                return false;
            }
        }

        // Runs after the date checks, so only well-formed ranges reach the database.
        if (hasOverlappingLeave(leaveapp)) {
            leaveapp.setValidationmessage(LanguageLabels.getLabel("DUP_LEAVE_ERROR"));
            leaveapp.setValidationstatus(false);
            return false;
        }

        // Needs shiftAllocator, which the calling applyLeave has already set up.
        computeLeaveValue(leaveapp, emp);

        return true;
    }

    /**
     * Persists the application as the caller passed it; this method does not change its status
     * itself. It then reprocesses the covered attendance days and always returns true.
     */
    public boolean cancelLeave(Leaveapplication leaveapp) {
        beginTransaction();
        employeeFacade = new EmployeeFacade();
        employeeFacade.setEntityManager(getEntityManager());
        AttendanceRecordFacade attendancerecordFacade = new AttendanceRecordFacade();
        attendancerecordFacade.setEntityManager(getEntityManager());
        shiftAllocator = new ShiftAllocationFacade();
        shiftAllocator.setEntityManager(getEntityManager());
        attendancerecordFacade.setShiftAllocationFacade(shiftAllocator);

        // The employee is loaded before the edit so reprocessLeave gets the same entity.
        Employee emp = employeeFacade.find(leaveapp.getEmployeeid());

        System.out.println("Cancelling app");
        edit(leaveapp);
        commitTransaction(); // the days are worked out again from the leaves now stored
        beginTransaction();
        System.out.println("Processing attendance");
        attendancerecordFacade.reprocessLeave(leaveapp, emp);
        System.out.println("Processing app");
        commitTransaction();

        return true;
    }

    /**
     * Returns false, and rolls back, when validation fails; the reason is then in the
     * application's validation message. On success the new leave and its attendance updates are
     * committed together.
     */
    public boolean applyLeave(Leaveapplication leaveapp) {
        beginTransaction();
        shiftAllocator = new ShiftAllocationFacade();
        employeeFacade = new EmployeeFacade();
        // The helpers share this facade's entity manager, so their reads and writes belong to the
        // transaction opened above.
        shiftAllocator.setEntityManager(getEntityManager());
        employeeFacade.setEntityManager(getEntityManager());
        AttendanceRecordFacade attendancerecordFacade = new AttendanceRecordFacade();
        attendancerecordFacade.setEntityManager(getEntityManager());

        Employee emp = employeeFacade.find(leaveapp.getEmployeeid());

        if (validateLeave(leaveapp, emp)) {
            System.out.println("Creating app");
            create(leaveapp);
            System.out.println("Processing attendance");
            // The leave is created before attendance is updated, inside the same still-open
            // transaction.
            attendancerecordFacade.applyLeave(leaveapp, emp);
            System.out.println("Processing app");
            commitTransaction();
            return true;
        } else {
            rollbackTransaction();
            return false;
        }
    }
}
