/*
 * Tests the swipe, attendance detail and attendance summary export screens, plus the period
 * checks, against the RPT data from ReportFixture. screen() sets each option and moves the chosen
 * fields into the selector's target list in the given order. After export, rows() keeps only the
 * RPT employees' lines, with the serial column cut off and sorted under the header. Each test
 * builds the same lines from the fixture's saved lists and compares them. It then checks that the
 * chosen settings were stored in Systemparams row 1.
 */
package pellavex.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pellavex.report.ReportFixture.*;
import static testsupport.Dialogs.node;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

import org.controlsfx.control.ListSelectionView;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.LanguageLabels;
import app.attendance.SystemParamsFacade;
import model.Attendancerecord;
import model.Employee;
import model.Swipe;
import model.Systemparams;
import pellavex.AppUtils;

/** The three export screens with chosen fields, date format, delimiter and format; the files read back. */
class ReportExportsTest {

    @BeforeAll
    static void data() throws Exception {
        setUp();
    }

    /** Sets the period, the chosen fields (stored keys), format, delimiter, header and serial on an export screen. */
    static FXMLLoader screen(String fxml, LocalDate from, LocalDate to, String format, String delimiter, String... fields)
            throws Exception {
        FXMLLoader loader = load(fxml);
        @SuppressWarnings("unchecked")
        ListSelectionView<String> selector = (ListSelectionView<String>) field(loader.getController(), "fieldSelector");
        DatePicker dtFrom = node(loader, "dtFromDate"), dtTo = node(loader, "dtToDate");
        ComboBox<String> formats = node(loader, "comboFormat");
        TextField delim = node(loader, "txtDelimiter");
        CheckBox header = node(loader, "chkIncludeHeader"), serial = node(loader, "chkIncludeSerial");
        fx(() -> {
            dtFrom.setValue(from);
            dtTo.setValue(to);
            formats.setValue(format);
            delim.setText(delimiter);
            header.setSelected(true);
            serial.setSelected(true);
            // The target list is emptied first, so the export columns are exactly these fields in
            // this order. Each one is also taken out of the source list so it is not listed twice.
            selector.getTargetItems().clear();
            for (String f : fields) {
                selector.getSourceItems().remove(AppUtils.localizeField(f));
                selector.getTargetItems().add(AppUtils.localizeField(f));
            }
        });
        return loader;
    }

    /** lines of my employees, serial number dropped, sorted; the header line first */
    static List<String> rows(File file, String delimiter) throws Exception {
        List<String> lines = Files.readAllLines(file.toPath());
        List<String> mine = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            // Cuts up to and including the first delimiter, dropping the serial number:
            // "3;RPT001;..." becomes "RPT001;...". Without the delimiter, indexOf gives -1 and the
            // whole line is kept.
            String rest = line.substring(line.indexOf(delimiter) + 1);
            // Other tests share the database, so only lines of the RPT00x employees are compared.
            if (rest.startsWith("RPT00")) {
                mine.add(rest);
            }
        }
        Collections.sort(mine);
        mine.add(0, lines.get(0));
        return mine;
    }

    static String header(String delimiter, String... fields) {
        // "Sr." heads the serial column that the checkbox adds, followed by each field's localized
        // name after the delimiter.
        StringBuilder b = new StringBuilder("Sr.");
        for (String f : fields) {
            b.append(delimiter).append(AppUtils.localizeField(f));
        }
        return b.toString();
    }

    static Employee emp(int id) {
        // Looks up a fixture employee by id. An unknown id makes get() throw
        // NoSuchElementException.
        return emps.stream().filter(e -> e.getId() == id).findFirst().get();
    }

    @Test
    void attendanceLogExportWithChosenFieldsDateFormatDelimiterAndFormat() throws Exception {
        String[] fields = {"EMPLOYEE CODE", "SWIPE DATETIME", "ENTRY EXIT FLAG", "DEVICE NAME"};
        FXMLLoader loader = screen("SwipeExport.fxml", month2, month2.withDayOfMonth(10), "TXT", ";", fields);
        ComboBox<String> dateformat = node(loader, "comboDateformat");
        TextField in = node(loader, "txtEntryFlag"), out = node(loader, "txtExitFlag");
        fx(() -> {
            dateformat.setValue("yyyy-MM-dd");
            in.setText("ENTRY");
            out.setText("EXIT");
        });
        List<String> rows = rows(export(node(loader, "btnExport"), "", ".TXT"), ";");

        // The upper bound is midnight after the 10th, exclusive, so swipes at 17:00 on the 10th
        // are still expected.
        Date from = date(month2, 0, 0), to = date(month2.withDayOfMonth(11), 0, 0); // the whole to-date
        List<String> expected = new ArrayList<>();
        for (Swipe s : swipes) {
            if (!s.getSwipedatetime().before(from) && s.getSwipedatetime().before(to)) {
                expected.add(String.join(";", emp(s.getEmpid()).getCode(),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(s.getSwipedatetime()),
                        s.getTypeid() == 1 ? "ENTRY" : "EXIT", "RPT Gate"));
            }
        }
        Collections.sort(expected);
        expected.add(0, header(";", fields));
        assertEquals(expected, rows);
        Systemparams sp = new SystemParamsFacade().find(1);
        assertEquals(Arrays.asList("TXT", ";", "yyyy-MM-dd", "ENTRY"),
                Arrays.asList(sp.getSwipeexportfiletype(), sp.getDelimiterfortxtfile(), sp.getDateformat(), sp.getEntryflagformat()));
    }

    @Test
    void attendanceDetailExportWithChosenFieldsDateFormatDelimiterAndFormat() throws Exception {
        String[] fields = {"EMPLOYEE CODE", "ATTENDANCE DATE", "ENTRY TIME", "EXIT TIME", "PENALTY"};
        FXMLLoader loader = screen("AttendanceDetailExport.fxml", month1, month1.withDayOfMonth(10), "TXT", "#", fields);
        ComboBox<String> dateformat = node(loader, "comboDateformat");
        fx(() -> dateformat.setValue("dd-MM-yyyy"));
        // Limits the detail export to the fixture location.
        select(node(loader, "comboLocation"), (model.Location x) -> site.getId().equals(x.getId()));
        List<String> rows = rows(export(node(loader, "btnExport"), "", ".TXT"), "#");

        List<String> expected = new ArrayList<>();
        for (Attendancerecord r : records) {
            // Attendance dates are stored at midnight, so both ends compare inclusively and days 1
            // to 10 are all expected.
            if (!r.getAttdate().before(date(month1, 0, 0)) && !r.getAttdate().after(date(month1.withDayOfMonth(10), 0, 0))) {
                SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
                expected.add(String.join("#", emp(r.getEmpid()).getCode(), new SimpleDateFormat("dd-MM-yyyy").format(r.getAttdate()),
                        r.getEntrytime() == null ? "" : hhmm.format(r.getEntrytime()),
                        r.getExittime() == null ? "" : hhmm.format(r.getExittime()), "" + r.getPenalty()));
            }
        }
        Collections.sort(expected);
        expected.add(0, header("#", fields));
        assertEquals(expected, rows);
        assertEquals("dd-MM-yyyy", new SystemParamsFacade().find(1).getDateformat());
    }

    @Test
    void attendanceSummaryExportWithChosenFieldsDelimiterAndFormat() throws Exception {
        String[] fields = {"EMPLOYEE CODE", "PRESENT DAYS", "ABSENT DAYS", "PAID LEAVE", "MANUAL UPDATES"};
        FXMLLoader loader = screen("AttendanceSummaryExport.fxml", month1, month1.withDayOfMonth(10), "TXT", "/", fields);
        List<String> rows = rows(export(node(loader, "btnExport"), "", ".TXT"), "/");

        List<String> expected = new ArrayList<>();
        for (Employee e : emps) {
            int present = 0, absent = 0, paid = 0, manual = 0;
            for (Attendancerecord r : records) {
                // All of month1's records fall on days 1 to 10, so matching the payroll month
                // covers the chosen period.
                if (r.getEmpid() == e.getId() && r.getPayrollmonth() == payrollmonth(month1)) {
                    present += r.getAttstatus() == 1 ? 1 : 0;
                    absent += r.getAttstatus() == 2 ? 1 : 0;
                    paid += r.getAttstatus() == 6 ? 1 : 0;
                    // Worked example for the first employee: present 7 (days 1, 2, 3, 5, 8, 9,
                    // 10), absent 1, paid 1 and manual 1. The third employee's leave day has
                    // status 7, so paid is 0.
                    manual += r.getManualentry();
                }
            }
            expected.add(String.join("/", e.getCode(), "" + present, "" + absent, "" + paid, "" + manual));
        }
        // Expected is left unsorted because emps holds RPT001 to RPT003 in code order, which
        // matches the sorted file rows.
        expected.add(0, header("/", fields));
        assertEquals(expected, rows);
        assertEquals("TXT", new SystemParamsFacade().find(1).getSummaryexportfiletype());
    }

    @Test
    void theChecksOnThePeriod() throws Exception {
        FXMLLoader loader = load("AttendanceDetailExport.fxml");
        DatePicker from = node(loader, "dtFromDate"), to = node(loader, "dtToDate");
        Button export = node(loader, "btnExport");
        LocalDate today = LocalDate.now();
        // The cases are, in order: from after to, to in the future, and a span of 39 days over the
        // 31-day limit. Each must stop export with its own dialog text.
        Object[][] cases = {{today, today.minusDays(1), "LEAVE_FROM_DATE_ERROR"},
            {today.minusDays(1), today.plusDays(1), "FUTURE_DATE_REPORT_ERROR"},
            {today.minusDays(40), today.minusDays(1), "MAX_DAYS_31"}};
        for (Object[] c : cases) {
            fx(() -> {
                from.setValue((LocalDate) c[0]);
                to.setValue((LocalDate) c[1]);
            });
            // The label key doubles as the failure message, so a failing case is named.
            assertEquals(LanguageLabels.getLabel((String) c[2]), dialogText(export), (String) c[2]);
        }
    }
}
