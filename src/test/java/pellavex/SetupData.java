package pellavex;

import com.sats.JDate;

import java.util.Calendar;
import java.util.HashMap;

import app.attendance.BaseFacade;
import app.attendance.LocationFacade;
import app.attendance.SystemParamsFacade;
import model.Employee;
import model.Location;
import model.Systemparams;
import model.Users;
import testsupport.TestDb;

/**
 * Rows the setup tests start from: Systemparams row 1 and the admin login with the values a first run of Main stores,
 * locations stored behind the licence gate (LocationFacade's own create), and employees that keep a setup row in use.
 */
final class SetupData {

    private SetupData() {
    }

    static synchronized void firstRun() throws Exception {
        TestDb.connect();
        SystemParamsFacade facade = new SystemParamsFacade();
        if (facade.find(1) == null) {
            Systemparams p = new Systemparams();
            p.setMinhoursofwork(0.0); // language: English
            p.setAuthcode("TEST");
            p.setMinhour2spenaltyvalue(0.0);
            p.setLasteoddate(new JDate().getDateComponent().rolldown(Calendar.DATE));
            p.setMinhoursofwork2(0.0);
            p.setMaxworkhours((short) 16);
            p.setNightshiftcutoff("05:00");
            p.setOtapplicable(false);
            p.setUseridmatchedwith((short) 1);
            p.setMaxhalfdayhours((short) 4);
            p.setMinhalfdayhours((short) 2);
            p.setMaxshifthours((short) 12);
            p.setMinshifthours((short) 4);
            p.setEntrycontinuationhours((short) 0);
            p.setShowOTAs((short) 0);
            p.setOtapplafterlate(false);
            p.setOtcalculatedon((short) 1);
            p.setOtroundedto((short) 1);
            p.setFirstdayofweek((short) 1);
            p.setNumlcegallowed((short) 0);
            p.setPenaltyon((short) 1);
            p.setLcegpenaltyvalue(0.0);
            p.setMinhourspenaltyvalue(0.0);
            p.setAbsentpenatlyvalue(0.0);
            p.setSummaryexportfiletype("CSV");
            p.setDetailexportfiletype("CSV");
            p.setSwipeexportfiletype("CSV");
            p.setDateformat("dd/MM/yyyy");
            p.setDelimiterfortxtfile(",");
            p.setEntryflagformat("IN");
            p.setExitflagformat("OUT");
            persist(facade, p);
        }
        BaseFacade<Users> users = new BaseFacade<>(Users.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "admin");
        if (users.queryList("Users.findByUsername", params).isEmpty()) {
            Users admin = new Users();
            admin.setUsername("admin");
            admin.setPassword(AppUtils.sha1Hex("admin"));
            admin.setPrivileges("111111111");
            persist(users, admin);
        }
        users.closeEntityManager();
    }

    static <T> T persist(BaseFacade<T> facade, T row) {
        facade.beginTransaction();
        facade.create(row);
        facade.commitTransaction();
        facade.closeEntityManager();
        return row;
    }

    static <T> void delete(BaseFacade<T> facade, T row) {
        facade.beginTransaction();
        facade.remove(row);
        facade.commitTransaction();
        facade.closeEntityManager();
    }

    /** A location as saveLocation would store it past the licence check. */
    static Location location(String name) {
        Location location = new Location();
        location.setName(name);
        return persist(new LocationFacade(), location);
    }

    /** An employee of that department, employee type and crew (0: none), which keeps them from being deleted. */
    static Employee employee(String name, int locationid, int departmentid, int employeetypeid, int crewid) {
        Employee employee = new Employee();
        employee.setName(name);
        employee.setCode(name);
        employee.setLocationid((short) locationid);
        employee.setDepartmentid((short) departmentid);
        employee.setEmployeetypeid((short) employeetypeid);
        employee.setDefaultshift((short) crewid);
        employee.setStatus((short) 1);
        return persist(new BaseFacade<>(Employee.class), employee);
    }
}
