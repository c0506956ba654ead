/*
 * Stores departments after checking that no other department has the same name, reports the
 * outcome through localized labels, and finds a department by its exact name.
 */
package app.attendance;

import java.util.HashMap;
import java.util.List;

import model.Department;

public class DepartmentDao extends BaseFacade<Department> {

    public DepartmentDao() {
        super(Department.class);
    }

    public boolean saveDepartment(Department department, StringBuffer msgout) {
        try {
            beginTransaction();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("name", department.getName());
            // For a new department any row with that name is a conflict; for a stored one only a
            // row with a different id is.
            if (isDuplicate(department, "Department.findByName", params)) {
                msgout.append(LanguageLabels.getLabel("DUP_DEPARTMENT_ERROR"));
                rollbackTransaction();
                return false;
            }

            // Department.hashCode is its id, or 0 when the id is null, so stored departments are
            // updated and new ones inserted.
            if (department.hashCode() != 0) {
                edit(department);
                msgout.append(LanguageLabels.getLabel("DEPT_EDIT_SUCCESS"));

            } else {
                create(department);
                msgout.append(LanguageLabels.getLabel("DEPT_CREATE_SUCCESS"));

            }
            commitTransaction();
            return true;
        } catch (Exception ex) {
            System.out.println("Exception occurred while saving department " + ex.toString());

            closeEntityManager();
            return false;
        } finally {
            System.out.println("Closing entity manager");
            // Closing here rolls back anything still active, and the next call opens a new entity
            // manager.
            closeEntityManager();
        }
    }

    /**
     * Returns the first department with exactly that name, or null.
     */
    public Department findByName(String name) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        List<Department> departmentlist = findByNamedQuery("Department.findByName", params);
        if (departmentlist.isEmpty()) {
            return null;
        }
        return departmentlist.get(0);
    }
}
