/*
 * Drives the setup screens for departments, leave types, employee types, shifts, crews and
 * locations through their add, edit and delete buttons, answering each dialog with the fill
 * helpers below. Each test checks the screen's status text and reads the result back through the
 * facades. Every delete is first tried while something still refers to the record (an employee, a
 * leave application or a crew), checked as refused, and then tried again once that reference is
 * removed. Locations are only created through SetupData and checked through the facade's duplicate
 * test and the screen's table.
 */
package pellavex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Dialogs.click;
import static testsupport.Dialogs.fill;
import static testsupport.Dialogs.nodes;
import static testsupport.Dialogs.rows;
import static testsupport.Dialogs.select;
import static testsupport.Dialogs.status;
import static testsupport.Dialogs.text;

import java.util.List;
import java.util.function.Consumer;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;

import org.controlsfx.control.CheckListView;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.BaseFacade;
import app.attendance.CrewDao;
import app.attendance.DepartmentDao;
import app.attendance.EmployeeTypeFacade;
import app.attendance.EmployeeTypeLeaveTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LeaveTypeFacade;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import model.Crew;
import model.Department;
import model.Employee;
import model.Employeetype;
import model.Leaveapplication;
import model.Leavetype;
import model.Location;
import model.NameValueParam;
import model.Shift;
import testsupport.Dialogs;
import testsupport.TestDb;
import testsupport.TestFx;

/** Departments, leave types, employee types, shifts, crews and locations, run through their screens' buttons. */
class SetupCompanyTest {

    @BeforeAll
    static void database() throws Exception {
        TestDb.connect();
    }

    // the add/edit dialogs' answers (also used on the wizard's pages)
    static Consumer<DialogPane> name(String name) {
        // Puts the name in the dialog's first text field.
        return fill(p -> text(p, 0).setText(name));
    }

    static Consumer<DialogPane> leavetype(String name, String shortname, boolean payable) {
        return fill(p -> {
            text(p, 0).setText(name);
            text(p, 1).setText(shortname);
            // The first check box found holds the payable flag.
            nodes(p, CheckBox.class, false).get(0).setSelected(payable);
        });
    }

    /** Name, short name, then the same yearly balance for every leave type. */
    static Consumer<DialogPane> emptype(String name, String shortname, String balance) {
        return fill(p -> {
            // Text fields 0 and 1 take the name and short name, field 2 is left alone, and every
            // field from index 3 gets the balance. With five text fields, fields 3 and 4 get the
            // balance.
            List<TextField> fields = nodes(p, TextField.class, false);
            fields.get(0).setText(name);
            fields.get(1).setText(shortname);
            fields.subList(3, fields.size()).forEach(f -> f.setText(balance));
        });
    }

    /** type 1 fixed, 2 round the clock, 3 multi entry; times: index of the TimeInputField, HH:mm. */
    @SuppressWarnings("unchecked")
    static Consumer<DialogPane> shift(String name, String shortname, String location, int type, String... times) {
        return fill(p -> {
            text(p, 0).setText(name);
            text(p, 1).setText(shortname);
            List<ComboBox<?>> combos = (List<ComboBox<?>>) (List<?>) nodes(p, ComboBox.class, false);
            ComboBox<Location> loc = (ComboBox<Location>) combos.get(0);
            // The location is found by name. orElseThrow fails the dialog step when no such
            // location is listed.
            loc.setValue(loc.getItems().stream().filter(l -> l.getName().equals(location)).findFirst().orElseThrow());
            ComboBox<NameValueParam> shifttype = (ComboBox<NameValueParam>) combos.get(1);
            // Types count from 1 while the selection index counts from 0, so type 1 selects the
            // first entry.
            shifttype.getSelectionModel().select(type - 1);
            List<TimeInputField> fields = nodes(p, TimeInputField.class, true);
            // times holds index/time pairs. "3", "17:00" puts "17" in field 3's hours and "00" in
            // its minutes, so each time must be written exactly HH:mm.
            for (int i = 0; i < times.length; i += 2) {
                TimeInputField field = fields.get(Integer.parseInt(times[i]));
                field.getHoursField().setText(times[i + 1].substring(0, 2));
                field.getMinsField().setText(times[i + 1].substring(3));
            }
        });
    }

    @SuppressWarnings("unchecked")
    static Consumer<DialogPane> crew(String name, String defaultshift, String... allowed) {
        return fill(p -> {
            text(p, 0).setText(name);
            ComboBox<Shift> combo = (ComboBox<Shift>) nodes(p, ComboBox.class, false).get(0);
            // The default shift is looked up by name and must exist.
            combo.setValue(combo.getItems().stream().filter(s -> s.getName().equals(defaultshift)).findFirst().orElseThrow());
            CheckListView<Shift> others = nodes(p, CheckListView.class, false).get(0);
            for (Shift s : others.getItems()) {
                // Every listed shift found in the check list is checked. Listed names that are not
                // found are skipped without error.
                if (List.of(allowed).contains(s.getName())) {
                    others.getCheckModel().check(s);
                }
            }
        });
    }

    @Test
    void departments() throws Exception {
        FXMLLoader view = TestFx.load("Departments.fxml");
        click(view, "add", name("CO Sales"));
        click(view, "add", name("CO Stores"));
        // The success status is read after the second add, and the duplicate add that follows must
        // replace it with DUP_DEPARTMENT_ERROR.
        assertEquals(LanguageLabels.getLabel("DEPT_CREATE_SUCCESS"), status(view));
        click(view, "add", name("CO Sales"));
        assertEquals(LanguageLabels.getLabel("DUP_DEPARTMENT_ERROR"), status(view));
        click(view, "add", p -> { // a blank name cannot be saved
            text(p, 0).setText("  ");
            // With a blank name the dialog's first button is disabled, so the dialog is cancelled
            // instead.
            assertTrue(p.lookupButton(p.getButtonTypes().get(0)).isDisable());
            Dialogs.cancel(p);
        });
        select(view, "departmentTable", (Department d) -> d.getName().equals("CO Stores"));
        click(view, "edit", name("CO Warehouse"));
        DepartmentDao dao = new DepartmentDao();
        assertNull(dao.findByName("CO Stores"));
        Department sales = dao.findByName("CO Sales");

        // An employee is put in CO Sales so that the first delete of that department is refused.
        Employee member = SetupData.employee("CO-E1", 1, sales.getId(), 0, 0);
        select(view, "departmentTable", (Department d) -> d.getName().equals("CO Sales"));
        click(view, "del", Dialogs::ok); // the refusal
        assertNotNull(dao.findByName("CO Sales"));
        SetupData.delete(new BaseFacade<>(Employee.class), member);
        // The table selection is still CO Sales, so this second delete needs no new select.
        click(view, "del", Dialogs::ok); // the confirmation
        assertNull(new DepartmentDao().findByName("CO Sales"));
        assertEquals(LanguageLabels.getLabel("DEPT_DELETE_SUCCESS"), status(view));
    }

    @Test
    void leaveTypesAndEmployeeTypes() throws Exception {
        FXMLLoader view = TestFx.load("Leavetype.fxml");
        click(view, "add", leavetype("CO Annual", "COA", true));
        click(view, "add", leavetype("CO Sick", "COS", false));
        // A new short name but a repeated name is still refused, so the name alone counts as a
        // duplicate.
        click(view, "add", leavetype("CO Sick", "COX", false));
        assertEquals(LanguageLabels.getLabel("DUP_LEAVETYPE_ERROR"), status(view));
        select(view, "leavetypeTable", (Leavetype l) -> l.getName().equals("CO Sick"));
        click(view, "edit", leavetype("CO Medical", "COM", true));
        LeaveTypeFacade leavetypes = new LeaveTypeFacade();
        Leavetype medical = leavetypes.findLeaveTypeByName("CO Medical");
        assertTrue(medical.getPayable());
        assertNull(leavetypes.findLeaveTypeByName("CO Sick"));

        FXMLLoader types = TestFx.load("Employeetype.fxml");
        click(types, "add", emptype("CO Staff", "COST", "12"));
        // A repeated name with a new short name is refused here too.
        click(types, "add", emptype("CO Staff", "COS2", "12"));
        assertEquals(LanguageLabels.getLabel("DUP_EMPTYPE_ERROR"), status(types));
        select(types, "employeetypeTable", (Employeetype e) -> e.getName().equals("CO Staff"));
        // Saving the edit with balance 15 must update the stored balance for CO Medical and the
        // table's leave-allocation text, shown as "COM: 15".
        click(types, "edit", emptype("CO Staff", "COST", "15"));
        Employeetype staff = new EmployeeTypeFacade().findByName("CO Staff");
        assertEquals(15, new EmployeeTypeLeaveTypeFacade().findByEmployeeTypeAndLeaveType(staff.getId(), medical.getId()).get(0).getAnnualbalance());
        assertTrue(Dialogs.<Employeetype>rows(types, "employeetypeTable").stream()
                .anyMatch(e -> e.getName().equals("CO Staff") && e.getLeaveallocationstr().contains("COM: 15")));

        Employee member = SetupData.employee("CO-E2", 1, 1, staff.getId(), 0);
        select(types, "employeetypeTable", (Employeetype e) -> e.getName().equals("CO Staff"));
        click(types, "del", Dialogs::ok);
        assertNotNull(new EmployeeTypeFacade().findByName("CO Staff"));
        SetupData.delete(new BaseFacade<>(Employee.class), member);
        click(types, "del", Dialogs::ok);
        assertNull(new EmployeeTypeFacade().findByName("CO Staff"));

        // A leave application of the CO Medical type is what blocks that leave type's first
        // delete.
        Leaveapplication leave = new Leaveapplication(null, 1, medical.getId().shortValue());
        SetupData.persist(new BaseFacade<>(Leaveapplication.class), leave);
        select(view, "leavetypeTable", (Leavetype l) -> l.getName().equals("CO Medical"));
        click(view, "del", Dialogs::ok); // refused: leave applications of that type
        assertNotNull(new LeaveTypeFacade().findLeaveTypeByName("CO Medical"));
        SetupData.delete(new BaseFacade<>(Leaveapplication.class), leave);
        click(view, "del", Dialogs::ok);
        assertNull(new LeaveTypeFacade().findLeaveTypeByName("CO Medical"));
    }

    @Test
    void shiftsAndCrews() throws Exception {
        Location site = SetupData.location("CO Plant");
        FXMLLoader view = TestFx.load("Shifts.fxml");
        // CO Day uses type 1 and fills time fields 0, 3 and 6.
        click(view, "add", shift("CO Day", "CD", "CO Plant", 1, "0", "08:00", "3", "17:00", "6", "00:00"));
        // CO Clock uses type 2 and fills time fields 0 to 5.
        click(view, "add", shift("CO Clock", "CC", "CO Plant", 2, "0", "06:00", "1", "05:00", "2", "07:00",
                "3", "14:00", "4", "13:00", "5", "15:00"));
        // CO Multi uses type 3 and fills only field 6.
        click(view, "add", shift("CO Multi", "CM", "CO Plant", 3, "6", "00:00"));
        ShiftFacade shifts = new ShiftFacade();
        assertEquals(2, shifts.findByName("CO Clock").getShifttypeid());
        assertEquals(3, shifts.findByName("CO Multi").getShifttypeid());
        // mistakes: a duplicate name (error, then the dialog again), a blank name (the dialog again)
        click(view, "add", shift("CO Day", "CX", "CO Plant", 3, "6", "00:00"), Dialogs::ok, Dialogs::cancel);
        click(view, "add", shift("", "CY", "CO Plant", 3, "6", "00:00"), Dialogs::cancel);
        // Neither mistaken shift is stored, which the unused short name CX shows.
        assertNull(shifts.findByShortName("CX"));
        select(view, "shiftTable", (Shift s) -> s.getName().equals("CO Day"));
        click(view, "edit", fill(p -> text(p, 0).setText("CO Morning")));
        // Renaming the shift keeps its start time of 08:00.
        assertEquals("08:00", new ShiftFacade().findByName("CO Morning").getStarttime());
        // Three shifts at the site remain: CO Morning, CO Clock and CO Multi.
        assertEquals(3, Dialogs.<Shift>rows(view, "shiftTable").stream().filter(s -> s.getLocationid() == site.getId()).count());

        FXMLLoader crews = TestFx.load("Crews.fxml");
        click(crews, "add", crew("CO Team A", "CO Morning", "CO Multi"));
        click(crews, "add", crew("CO Team B", "CO Clock"));
        click(crews, "add", crew("CO Team A", "CO Clock"));
        assertEquals(LanguageLabels.getLabel("DUP_CREW_ERROR"), status(crews));
        select(crews, "crewTable", (Crew c) -> c.getName().equals("CO Team B"));
        click(crews, "edit", crew("CO Team C", "CO Clock", "CO Morning"));
        Crew teamA = new CrewDao().findByName("CO Team A");
        // Team A's allowed-shifts string holds only CO Multi's id between bars. The default shift,
        // CO Morning, is not part of it.
        assertEquals("|" + shifts.findByName("CO Multi").getId() + "|", teamA.getAllowedshifts());
        assertTrue(Dialogs.<Crew>rows(crews, "crewTable").stream()
                .anyMatch(c -> c.getName().equals("CO Team C") && c.getShiftname().equals("CO Clock") && c.getAllowedshiftnames().contains("CO Morning")));

        select(view, "shiftTable", (Shift s) -> s.getName().equals("CO Multi"));
        // The delete is refused because CO Multi is in Team A's allowed shifts.
        click(view, "del", Dialogs::ok); // refused: allowed in crew A
        assertNotNull(new ShiftFacade().findByName("CO Multi"));
        Employee member = SetupData.employee("CO-E3", site.getId(), 1, 1, teamA.getId());
        select(crews, "crewTable", (Crew c) -> c.getName().equals("CO Team A"));
        click(crews, "del", Dialogs::ok); // refused: crew A has a member
        assertNotNull(new CrewDao().findByName("CO Team A"));
        SetupData.delete(new BaseFacade<>(Employee.class), member);
        click(crews, "del", Dialogs::ok);
        assertNull(new CrewDao().findByName("CO Team A"));
        // The shift table's selection is still CO Multi. With Team A gone, the delete now
        // succeeds.
        click(view, "del", Dialogs::ok);
        assertNull(new ShiftFacade().findByName("CO Multi"));
    }

    @Test
    void locations() throws Exception {
        // the screen's save ends the program at the licence gate; what lies behind it is the facade's duplicate check and create
        SetupData.location("CO North");
        SetupData.location("CO South");
        LocationFacade locations = new LocationFacade();
        Location dup = new Location();
        dup.setName("CO North");
        // The duplicate check matches on the name alone, because dup has no id and no other fields
        // set.
        assertTrue(locations.isDuplicateLocation(dup));
        FXMLLoader view = TestFx.load("Locations.fxml");
        // The table must list both locations made above, and it may hold others as well.
        assertTrue(Dialogs.<Location>rows(view, "locationTable").stream().map(Location::getName).toList()
                .containsAll(List.of("CO North", "CO South")));
    }
}
