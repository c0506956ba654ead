/*
 * Builds attendance summaries by recounting an employee's records for one payroll month rather
 * than adjusting stored totals. applyRecordChange counts the month with the changed record folded
 * in and saves the result over the existing summary row. findSummaries counts every matching
 * employee the same way without saving anything.
 */
package app.attendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.persistence.Query;

import model.Attendancerecord;
import model.Attendancesummary;
import model.Employee;
import model.Systemparams;

public class AttendanceSummaryDao extends BaseFacade<Attendancesummary> {

    public AttendanceSummaryDao() {
        super(Attendancesummary.class);
    }

    /**
     * Returns the first row the named query gives for the employee and month, or null when there
     * is none.
     */
    public Attendancesummary findSummary(Employee employee, int payrollmonth) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("empid", employee.getId());
        params.put("payrollmonth", payrollmonth);
        List<Attendancesummary> summarylist = findByNamedQuery("Attendancesummary.findByEmpidPayrollmmonth", params);
        if (summarylist.isEmpty()) {
            return null;
        }
        return summarylist.get(0);
    }

    // the month's summary is counted again from the month's records, the changed record in place of its stored row
    public void applyRecordChange(Attendancesummary current, Attendancerecord before, Attendancerecord after, int payrollmonth,
            Employee employee, Systemparams sysparams) {
        Attendancesummary summary = countMonth(employee, payrollmonth, after, sysparams);
        // Copying the stored summary's id makes save merge over that row; when current is null the
        // id stays unset and save inserts a new row.
        if (current != null) {
            summary.setId(current.getId());
        }
        save(summary);
    }

    // the employee's month counted from its records; a changed record (may be null) stands in place of its stored row
    private Attendancesummary countMonth(Employee employee, int payrollmonth, Attendancerecord after, Systemparams sysparams) {
        Attendancesummary summary = new Attendancesummary();
        summary.setEmpid(employee.getId());
        summary.setDepartmentid(employee.getDepartmentid());
        summary.setLocationid(employee.getLocationid());
        summary.setPayrollmonth(payrollmonth);
        Query query = getEntityManager().createQuery("select a from Attendancerecord a where a.payrollmonth = :payrollmonth and a.empid = :empid");
        query.setParameter("payrollmonth", payrollmonth);
        query.setParameter("empid", employee.getId());
        List<Attendancerecord> records = query.getResultList();
        for (Attendancerecord rec : records) {
            // Skips the stored copy of the changed record so it is counted once, and a new record
            // with no id skips nothing. Example: stored ids 5, 6 and 7 with after id 6 count 5 and
            // 7 here, then after below, three records in all.
            if (after == null || after.getId() == null || !after.getId().equals(rec.getId())) {
                summary.incrementValues(rec, true, sysparams);
            }
        }
        if (after != null) {
            summary.incrementValues(after, true, sysparams);
        }
        // Runs once, after every record has been added to the counts.
        summary.computePayableDays();
        return summary;
    }

    // 0 for location or department means all: each employee with records in the payroll month, counted from them
    public List<Attendancesummary> findSummaries(int locationid, int departmentid, int payrollmonth) {
        String strquery = "select e from Employee e where exists (select a from Attendancerecord a where a.empid = e.id and a.payrollmonth = :payrollmonth)";
        // Each filter is added only for a positive id; location 0 with department 3 adds only the
        // department clause, and the same tests decide which parameters are bound below.
        if (locationid > 0) {
            strquery = strquery + " and e.locationid = :locationid";
        }
        if (departmentid > 0) {
            strquery = strquery + " and e.departmentid = :departmentid";
        }
        Query query = getEntityManager().createQuery(strquery + " order by e.id");
        query.setParameter("payrollmonth", payrollmonth);
        if (locationid > 0) {
            query.setParameter("locationid", (short) locationid);
        }
        if (departmentid > 0) {
            query.setParameter("departmentid", (short) departmentid);
        }
        // System parameters come from the row with id 1 and are shared by every employee's count.
        Systemparams sysparams = getEntityManager().find(Systemparams.class, 1);
        List<Attendancesummary> summaries = new ArrayList<Attendancesummary>();
        for (Employee employee : (List<Employee>) query.getResultList()) {
            summaries.add(countMonth(employee, payrollmonth, null, sysparams));
        }
        return summaries;
    }
}
