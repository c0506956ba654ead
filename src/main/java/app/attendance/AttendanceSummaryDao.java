package app.attendance;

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
        Attendancesummary summary = new Attendancesummary();
        if (current != null) {
            summary.setId(current.getId());
        }
        summary.setEmpid(employee.getId());
        summary.setDepartmentid(employee.getDepartmentid());
        summary.setLocationid(employee.getLocationid());
        summary.setPayrollmonth(payrollmonth);
        Query query = getEntityManager().createQuery("select a from Attendancerecord a where a.payrollmonth = :payrollmonth and a.empid = :empid");
        query.setParameter("payrollmonth", payrollmonth);
        query.setParameter("empid", employee.getId());
        List<Attendancerecord> records = query.getResultList();
        for (Attendancerecord rec : records) {
            if (after.getId() == null || !after.getId().equals(rec.getId())) {
                summary.incrementValues(rec, true, sysparams);
            }
        }
        summary.incrementValues(after, true, sysparams);
        summary.computePayableDays();
        save(summary);
    }

    // 0 for location or department means all
    public List<Attendancesummary> findSummaries(int locationid, int departmentid, int payrollmonth) {
        String strquery = "select a from Attendancesummary a where a.payrollmonth = :payrollmonth";
        if (locationid > 0) {
            strquery = strquery + " and a.locationid = :locationid";
        }
        if (departmentid > 0) {
            strquery = strquery + " and a.departmentid = :departmentid";
        }
        Query query = getEntityManager().createQuery(strquery + " order by a.empid");
        query.setParameter("payrollmonth", payrollmonth);
        if (locationid > 0) {
            query.setParameter("locationid", (short) locationid);
        }
        if (departmentid > 0) {
            query.setParameter("departmentid", (short) departmentid);
        }
        return query.getResultList();
    }
}
