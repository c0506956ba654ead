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
            Systemparams sysparams = new Systemparams();
            sysparams.setMinhoursofwork(0.0); // language: English
            sysparams.setAuthcode("TEST");
            sysparams.setMinhour2spenaltyvalue(0.0);
            sysparams.setLasteoddate(new JDate().getDateComponent().rolldown(Calendar.DATE));
            sysparams.setMinhoursofwork2(0.0);
            sysparams.setMaxworkhours((short) 16);
            sysparams.setNightshiftcutoff("05:00");
            sysparams.setOtapplicable(false);
            sysparams.setUseridmatchedwith((short) 1);
            sysparams.setMaxhalfdayhours((short) 4);
            sysparams.setMinhalfdayhours((short) 2);
            sysparams.setMaxshifthours((short) 12);
            sysparams.setMinshifthours((short) 4);
            sysparams.setEntrycontinuationhours((short) 0);
            sysparams.setShowOTAs((short) 0);
            sysparams.setOtapplafterlate(false);
            sysparams.setOtcalculatedon((short) 1);
            sysparams.setOtroundedto((short) 1);
            sysparams.setFirstdayofweek((short) 1);
            sysparams.setNumlcegallowed((short) 0);
            sysparams.setPenaltyon((short) 1);
            sysparams.setLcegpenaltyvalue(0.0);
            sysparams.setMinhourspenaltyvalue(0.0);
            sysparams.setAbsentpenatlyvalue(0.0);
            sysparams.setSummaryexportfiletype("CSV");
            sysparams.setDetailexportfiletype("CSV");
            sysparams.setSwipeexportfiletype("CSV");
            sysparams.setDateformat("dd/MM/yyyy");
            sysparams.setDelimiterfortxtfile(",");
            sysparams.setEntryflagformat("IN");
            sysparams.setExitflagformat("OUT");
            persist(facade, sysparams);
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
