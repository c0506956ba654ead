package app.attendance;

import model.Crew;
import model.Department;
import model.Employee;
import model.Employeetype;
import model.Location;
import model.Shift;

/** Rows the data-layer tests stand on; names carry the test class's tag. */
final class DataFixture {

    Location location;
    Shift shift;
    Crew crew;
    private Department department;
    private Employeetype employeetype;
    private final String tag;

    /** A location, department, employee type and a 09:00-17:00 shift (10 minutes' tolerance) off on weekday offday, in a crew. */
    DataFixture(String tag, int offday) {
        this.tag = tag;
        location = new Location();
        // Names carry the tag, so test classes sharing a database do not clash on names, which are
        // refused as duplicates.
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
        // Both weekly off slots hold the same weekday, so the shift has one off day a week.
        shift.setWeeklyoff1(offday);
        shift.setWeeklyoff2(offday);
        shift.setWeeklyoff2bitmap("11111");
        shift.setHalfday(0);
        shift.setEntrytolerance(10);
        shift.setExittolerance(10);
        new ShiftFacade().create(shift);
        // The crew's shift list is delimited by pipes: a shift id 7 gives "|7|".
        crew = new Crew(tag + " crew", shift.getId(), "|" + shift.getId() + "|");
        new CrewDao().create(crew);
    }

    /** An employee of this fixture's location and crew, whose code and device user id are the number given. */
    Employee employee(int number) {
        Employee emp = new Employee();
        emp.setName(tag + " employee " + number);
        // Code and device user id are the same number, so the swipe matches either way
        // useridmatchedwith is set.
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
