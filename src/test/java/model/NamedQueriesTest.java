/*
 * Runs each listed named query once, with the parameter types its callers pass, and then runs
 * <Entity>.findAll for every entity in the persistence unit's metamodel. One attendance record,
 * one location and one employee-type leave-type link are committed first, so some queries have a
 * fixed expected hit count. Failures are collected instead of thrown at once, so a single run
 * reports every broken query. The number of entities is asserted before the collected failures are
 * reported.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.metamodel.EntityType;

import org.junit.jupiter.api.Test;

import com.sats.JDate;

import app.attendance.DatabaseConnection;
import testsupport.TestDb;

/** Every named query the code calls, with the parameter types its callers pass, on the program's Derby database. */
class NamedQueriesTest {

    /**
     * One id serves as employee id and employee type id, and EMP + 1 serves as the leave type id,
     * so the queries expecting 1 hit find the rows persisted below.
     */
    private static final int EMP = 910001;

    @Test
    void everyNamedQueryTheCodeCallsRuns() throws Exception {
        TestDb.connect();
        JDate day = new JDate("2024-02-29");
        // nextDay is one calendar day after day and is the upper bound of every range query.
        JDate nextDay = day.rollup(java.util.Calendar.DATE);
        // The Holiday query is given a java.util.Date for holidaydate but a JDate for
        // holidaytodate, matching what its callers pass.
        Date utilDay = new Date(day.getTime());
        Integer boxed = EMP;

        EntityManager em = DatabaseConnection.createEntityManager();
        em.getTransaction().begin();
        Attendancerecord rec = new Attendancerecord();
        rec.setEmpid(EMP);
        // The record's date comes from getDateComponent of a value with a time. findByEmpDate with
        // the plain day must still return it, as its expected hit count of 1 shows.
        rec.setAttdate(new JDate("2024-02-29 10:37").getDateComponent());
        em.persist(rec);
        Location loc = new Location();
        loc.setName("NamedQueriesTest location");
        em.persist(loc);
        Employeetypeleavetype elt = new Employeetypeleavetype();
        elt.setEmployeetypeid(EMP);
        elt.setLeavetypeid(EMP + 1);
        elt.setAnnualbalance(12);
        em.persist(elt);
        // All three rows are committed in one transaction before any query runs on the same entity
        // manager.
        em.getTransaction().commit();

        // name, hits expected (-1: any), then parameter name/value pairs as the callers pass them
        Object[][] rows = {
            {"Attendancerecord.findByEmpDate", 1, "empid", boxed, "attdate", day},
            {"Attendancerecord.findByEmpDateRange", 1, "empid", boxed, "fromdate", day, "todate", nextDay},
            {"Attendancerecord.findByDateRange", -1, "fromdate", day, "todate", nextDay},
            {"Attendancerecord.findByEmpDateAsc", 1, "empid", boxed, "attdate", day},
            {"Attendancerecord.findByAttdate", -1, "attdate", day},
            {"Attendancesummary.findByEmpidPayrollmmonth", 0, "empid", boxed, "payrollmonth", 202402},
            {"Crew.findByName", 0, "name", "NamedQueriesTest crew"},
            {"Department.findByName", 0, "name", "NamedQueriesTest department"},
            {"Deviceuser.findByUserid", 0, "userid", boxed},
            {"Employee.findByCode", 0, "code", "NQT-1"},
            {"Employee.findByDeviceuserid", 0, "deviceuserid", boxed},
            {"Employee.findByEmployeetypeid", 0, "employeetypeid", EMP},
            {"Employee.findByName", 0, "name", "NamedQueriesTest employee"},
            {"Employeetype.findByName", 0, "name", "NamedQueriesTest type"},
            {"Employeetypeleavetype.findByEmployeetypeid", 1, "employeetypeid", EMP},
            {"Employeetypeleavetype.findByEmployeetypLeavetype", 1, "employeetypeid", EMP, "leavetypeid", EMP + 1},
            {"Excuseentry.findByEmpAttdate", 0, "attdate", day, "employeeid", EMP},
            {"Holiday.findByHolidaydate", -1, "holidaydate", utilDay, "holidaytodate", day},
            {"Holidayemployeetype.findByHolidayid", 0, "holidayid", boxed},
            {"Holidaylocation.findByHolidayid", 0, "holidayid", boxed},
            {"Leavetype.findByName", 0, "name", "NamedQueriesTest leave"},
            {"Location.findByName", 1, "name", "NamedQueriesTest location"},
            {"Shift.findByLocationName", 0, "locationid", EMP, "name", "NQT shift"},
            {"Shift.findByLocationShortName", 0, "locationid", EMP, "shortname", "NQTS"},
            {"Shift.findByName", 0, "name", "NQT shift"},
            {"Shift.findByShortname", 0, "shortname", "NQTS"},
            {"Shiftallocation.findByDateRange", -1, "fromdate", day, "todate", nextDay},
            {"Shiftallocation.findByEmployeeDate", 0, "employeeid", boxed, "allocationdate", day},
            {"Shiftallocation.findByEmployeeDateRange", 0, "employeeid", boxed, "fromdate", day, "todate", nextDay},
            {"Terminal.findByName", 0, "name", "NamedQueriesTest terminal"},
            {"Users.findByUsername", 0, "username", "NamedQueriesTest user"},
        };
        List<String> failures = new ArrayList<>();
        for (Object[] row : rows) {
            try {
                Query query = em.createNamedQuery((String) row[0]);
                // Parameters are read as name/value pairs from index 2 onward. A six-entry row
                // therefore sets two parameters: i = 2 and i = 4.
                for (int i = 2; i < row.length; i += 2) {
                    query.setParameter((String) row[i], row[i + 1]);
                }
                int hits = query.getResultList().size();
                // An expected count of -1 skips the count check, so only failures to run are
                // recorded for those rows.
                if ((int) row[1] >= 0 && hits != (int) row[1]) {
                    failures.add(row[0] + ": " + hits + " rows, expected " + row[1]);
                }
            } catch (RuntimeException ex) {
                // A missing query name or a parameter of the wrong type surfaces here as a runtime
                // exception from JPA and is recorded.
                failures.add(row[0] + ": " + ex);
            }
        }
        // BaseFacade.findAll runs <Entity>.findAll for every entity
        for (EntityType<?> entity : em.getMetamodel().getEntities()) {
            try {
                // The query name is built from the metamodel's entity name plus ".findAll".
                em.createNamedQuery(entity.getName() + ".findAll").getResultList();
            } catch (RuntimeException ex) {
                failures.add(entity.getName() + ".findAll: " + ex);
            }
        }
        em.close();
        // The count is read through a new entity manager because the first is already closed. It
        // is checked even when failures exist, before they are reported.
        assertEquals(24, DatabaseConnection.createEntityManager().getMetamodel().getEntities().size(), "entities in SX7DesktopPU");
        if (!failures.isEmpty()) {
            fail(String.join("\n", failures));
        }
    }
}
