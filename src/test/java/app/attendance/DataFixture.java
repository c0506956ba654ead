package app.attendance;

import java.util.Calendar;

import com.sats.JDate;

import model.Crew;
import model.Department;
import model.Employee;
import model.Employeetype;
import model.Location;
import model.Shift;
import model.Systemparams;

/** Rows the data-layer tests stand on; names carry the test class's tag, the database being shared. */
final class DataFixture {

    Location location;
    Shift shift;
    Crew crew;
    private Department department;
    private Employeetype employeetype;
    private final String tag;

    /** Systemparams row 1 as the first run makes it, if no one has made it yet. */
    static Systemparams sysparams() {
        SystemParamsFacade facade = new SystemParamsFacade();
        Systemparams params = facade.find(1);
        if (params == null) {
            params = new Systemparams();
            params.setAuthcode("TEST");
            params.setMinhoursofwork(0.0);
            params.setMinhoursofwork2(0.0);
            params.setMinhour2spenaltyvalue(0.0);
            params.setLasteoddate(new JDate().getDateComponent().rolldown(Calendar.DATE));
            params.setMaxworkhours((short) 16);
            params.setNightshiftcutoff("05:00");
            params.setOtapplicable(false);
            params.setUseridmatchedwith((short) 1);
            params.setMaxhalfdayhours((short) 4);
            params.setMinhalfdayhours((short) 2);
            params.setMaxshifthours((short) 12);
            params.setMinshifthours((short) 4);
            params.setEntrycontinuationhours((short) 0);
            params.setOtapplafterlate(false);
            params.setOtcalculatedon((short) 1);
            params.setOtroundedto((short) 1);
            params.setFirstdayofweek((short) 1);
            params.setNumlcegallowed((short) 0);
            params.setPenaltyon((short) 1);
            params.setLcegpenaltyvalue(0.0);
            params.setMinhourspenaltyvalue(0.0);
            params.setAbsentpenatlyvalue(0.0);
            facade.create(params);
        }
        facade.closeEntityManager();
        return params;
    }

    /** A location, department, employee type and a 09:00-17:00 shift (10 minutes' tolerance) off on weekday offday, in a crew. */
    DataFixture(String tag, int offday) {
        this.tag = tag;
        sysparams();
        location = new Location();
        location.setName(tag + " location");
        new LocationFacade().create(location);
        department = new Department();
        department.setName(tag + " department");
        new DepartmentDao().create(department);
        employeetype = new Employeetype(tag + " type", tag, false, 1.0);
        new EmployeeTypeFacade().create(employeetype);
        shift = new Shift();
        shift.setName(tag + " shift");
        shift.setShortname(tag);
        shift.setShifttypeid(1);
        shift.setLocationid(location.getId());
        shift.setStarttime("09:00");
        shift.setEndtime("17:00");
        shift.setBeginningin("07:00");
        shift.setEndin("12:00");
        shift.setBeginningout("12:01");
        shift.setEndout("23:00");
        shift.setEndofbusinessday("04:00");
        shift.setWeeklyoff1(offday);
        shift.setWeeklyoff2(offday);
        shift.setWeeklyoff2bitmap("11111");
        shift.setHalfday(0);
        shift.setEntrytolerance(10);
        shift.setExittolerance(10);
        new ShiftFacade().create(shift);
        crew = new Crew(tag + " crew", shift.getId(), "|" + shift.getId() + "|");
        new CrewDao().create(crew);
    }

    /** An employee of this fixture's location and crew, whose code and device user id are the number given. */
    Employee employee(int number) {
        Employee emp = new Employee();
        emp.setName(tag + " employee " + number);
        emp.setCode("" + number);
        emp.setDeviceuserid(number);
        emp.setLocationid(location.getId().shortValue());
        emp.setDepartmentid(department.getId().shortValue());
        emp.setEmployeetypeid(employeetype.getId().shortValue());
        emp.setDefaultshift(crew.getId().shortValue());
        new EmployeeFacade().create(emp);
        return emp;
    }
}
