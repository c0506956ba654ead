package pellavex;

import app.attendance.BaseFacade;
import app.attendance.LocationFacade;
import model.Employee;
import model.Location;

/** Locations stored behind the licence gate (LocationFacade's own create), and employees that keep a setup row in use. */
final class SetupData {

    private SetupData() {
    }

    /**
     * Runs one create in its own transaction and closes the entity manager, so every row is
     * committed before the next call. Returns the same object it was given.
     */
    static <T> T persist(BaseFacade<T> facade, T row) {
        facade.beginTransaction();
        facade.create(row);
        facade.commitTransaction();
        facade.closeEntityManager();
        return row;
    }

    /**
     * Removes the row in its own transaction, then closes the entity manager, mirroring persist.
     */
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
        // Narrowing to short keeps only the low 16 bits, so ids above 32767 would be stored wrong.
        employee.setLocationid((short) locationid);
        employee.setDepartmentid((short) departmentid);
        employee.setEmployeetypeid((short) employeetypeid);
        // The crew id goes into the default shift field.
        employee.setDefaultshift((short) crewid);
        employee.setStatus((short) 1);
        return persist(new BaseFacade<>(Employee.class), employee);
    }
}
