/*
 * Opens each report screen from its FXML, sets the filters on its controls, fires search, and
 * reads the controller's fields to count the records shown. Most tests then export through the
 * export button and load the file's first sheet with Apache POI HSSF to check titles, cells and
 * row counts. The expected values come from the ReportFixture data: site, the two fixture months
 * month1 and month2, emps, summaries, leaves and the annual and sick leave types. Control changes
 * run through fx. Each search waits until the search button is enabled again before any assertion
 * reads the results.
 */
package pellavex.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pellavex.report.ReportFixture.*;
import static testsupport.Dialogs.node;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.print.Printer;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.attendance.LanguageLabels;
import model.Attendancesummary;
import model.Employee;
import model.Leaveapplication;

/** The report screens' jobs, through their handlers, with the exported workbooks read back. */
class ReportJobsTest {

    @BeforeAll
    static void data() throws Exception {
        // Builds the fixture data once, before any report screen is loaded.
        setUp();
    }

    /**
     * Report views and headings are matched through their localized labels, so the combos are set
     * with label text rather than with keys.
     */
    static String l(String key) {
        return LanguageLabels.getLabel(key);
    }

    /** location = RPT Site, dates = days 1-10 of last month */
    static void filter(FXMLLoader loader) throws Exception {
        // Screens without a location combo are given only the date range.
        if (loader.getNamespace().containsKey("comboLocation")) {
            select(node(loader, "comboLocation"), (model.Location x) -> site.getId().equals(x.getId()));
        }
        DatePicker from = node(loader, "dtFromDate"), to = node(loader, "dtToDate");
        fx(() -> {
            from.setValue(month2);
            to.setValue(month2.withDayOfMonth(10));
        });
    }

    static void search(FXMLLoader loader) throws Exception {
        Button search = node(loader, "btnSearch");
        fx(search::fire);
        // A re-enabled search button is taken to mean the search has finished and the record lists
        // are filled.
        await(() -> !search.isDisabled());
    }

    static Sheet sheet(File xls) throws Exception {
        // The workbook reads the whole stream in its constructor, so the sheet can still be used
        // after the stream is closed.
        try (FileInputStream in = new FileInputStream(xls)) {
            return new HSSFWorkbook(in).getSheetAt(0);
        }
    }

    static String text(Row row, int col) {
        // A missing cell reads as an empty string, so checks on blank columns do not fail with a
        // null.
        return row.getCell(col) == null ? "" : row.getCell(col).toString();
    }

    @Test
    void attendanceRegisterForAMonthAndLocationInItsViewsExportedToXls() throws Exception {
        FXMLLoader loader = load("AttendanceReport.fxml");
        filter(loader);
        ComboBox<Object> view = node(loader, "comboViewType");
        // LinkedHashMap keeps the views in insertion order, so each view is searched in the order
        // listed; the last one, ENTRY_EXIT_VIEW, is still active at export.
        Map<String, Integer> employeesShown = new LinkedHashMap<>();
        employeesShown.put("SUMMARY_VIEW", 3);
        employeesShown.put("LATE_ENTRIES_VIEW", 2);
        employeesShown.put("EARLY_EXIT_VIEW", 1);
        employeesShown.put("OVERTIME_VIEW", 1);
        employeesShown.put("ENTRY_EXIT_VIEW", 3);
        for (Map.Entry<String, Integer> e : employeesShown.entrySet()) {
            fx(() -> view.setValue(l(e.getKey())));
            search(loader);
            assertEquals(e.getValue(), ((List<?>) field(loader.getController(), "attendanceRecords")).size(), e.getKey());
        }
        // Row 0 holds the title and data starts at row 2; with three employees in rows 2 to 4 the
        // last row index is 4, and 4 - 1 = 3 matches the count checked below.
        Row first = sheet(export(node(loader, "btnExport"), "AttendanceRegister_", ".xls")).getRow(2);
        assertEquals(l("ATTENDANCE_REGISTER") + " - RPT Site", text(first.getSheet().getRow(0), 0));
        assertEquals("RPT Employee 1 (RPT001)", text(first, 1));
        assertTrue(text(first, 2).contains("08:00"), text(first, 2));
        assertEquals("A", text(first, 2 + 3));
        assertEquals("RA", text(first, 2 + 5));
        assertEquals("W", text(first, 2 + 6));
        // Cells 12 and 13 hold the employee's totals as numbers rather than text.
        assertEquals(7.0, first.getCell(12).getNumericCellValue()); // P
        assertEquals(1.0, first.getCell(13).getNumericCellValue()); // A
        assertEquals(3, first.getSheet().getLastRowNum() - 1);
    }

    @Test
    void attendanceDetailsForADateRangeInEachViewPagedAndExported() throws Exception {
        FXMLLoader loader = load("AttendanceDetailReport.fxml");
        filter(loader);
        ComboBox<Object> view = node(loader, "comboViewType");
        TextField name = node(loader, "txtEmpName");
        // The first search is narrowed to one employee by the name and code text; the name is
        // cleared afterwards, so every view below searches all employees.
        fx(() -> name.setText("RPT Employee 1 [RPT001]"));
        search(loader); // one employee's days, with that employee's summary
        fx(() -> name.setText(""));
        // The expected counts line up by index with views; ALL gives 30 rows, one for each
        // employee day in the range.
        int[] rows = {5, 1, 1, 1, 3, 1, 0, 3, 30};
        String[] views = {"LATE_ENTRIES_VIEW", "EARLY_EXIT_VIEW", "OVERTIME_VIEW", "PENALTY_VIEW", "MANUAL_ENTRY_VIEW", "WRONG_SHIFT",
            "ADDITIONAL_SHIFT", "ABSENT", "ALL"};
        for (int i = 0; i < views.length; i++) {
            String key = views[i];
            fx(() -> view.setValue(l(key)));
            search(loader);
            assertEquals(rows[i], ((List<?>) field(loader.getController(), "attendanceRecords")).size(), key);
        }
        ScrollPane scroll = (ScrollPane) field(loader.getController(), "reportScroll");
        Pagination pages = (Pagination) ((VBox) scroll.getContent()).getChildren().get(1);
        // The 30 rows of the ALL view span two pages, and the second page holds the last 14 rows.
        assertEquals(2, pages.getPageCount());
        fx(() -> pages.setCurrentPageIndex(1));
        assertEquals(14, ((TableView<?>) field(loader.getController(), "reportTable")).getItems().size());

        select(node(loader, "comboFormat"), "EXCEL"::equals);
        Sheet sheet = sheet(export(node(loader, "btnExport"), "AttendanceDetails_", ".xls"));
        // Rows 2 to 31 hold 30 days, so the last row index is 31; day 8 is row 2 + 7 = 9.
        assertEquals(31, sheet.getLastRowNum());
        Row day1 = sheet.getRow(2), day8 = sheet.getRow(9);
        assertEquals("RPT Employee 1[RPT001]", text(day1, 1));
        assertEquals("08:00 (E:77),17:00 (X:77)", text(day1, 15));
        assertEquals("Manual update (RPT manual)", text(day8, 14));

        fx(() -> view.setValue(l("LATE_ENTRIES_VIEW")));
        search(loader);
        export(node(loader, "btnExport"), "AttendanceDetails_", ".xls"); // exports every day, the screen keeps its view
        assertEquals(5, ((List<?>) field(loader.getController(), "attendanceRecords")).size());
    }

    @Test
    void attendanceSummaryForAMonthAndYearExported() throws Exception {
        FXMLLoader loader = load("AttendanceSummaryReport.fxml");
        select(node(loader, "comboLocation"), (model.Location x) -> site.getId().equals(x.getId()));
        select(node(loader, "comboMonth"), ("" + month1.getMonthValue())::equals);
        select(node(loader, "comboYear"), ("" + month1.getYear())::equals);
        Sheet sheet = sheet(export(node(loader, "btnExport"), "AttendanceSummary_", ".xls"));
        // Row 0 is the header and rows 1 to 3 hold the three employees.
        assertEquals(3, sheet.getLastRowNum());
        for (int r = 1; r <= 3; r++) {
            Attendancesummary sum = summaries.get(r - 1); // month1 summaries come first, in employee order
            assertEquals(emps.get(r - 1).getCode(), text(sheet.getRow(r), 1));
            assertEquals(sum.getPresent().doubleValue(), sheet.getRow(r).getCell(3).getNumericCellValue());
            assertEquals(sum.getUnpaidleave().doubleValue(), sheet.getRow(r).getCell(8).getNumericCellValue());
            // Payable days is compared with a 1e-9 tolerance, unlike the other numeric cells.
            assertEquals(sum.getPayabledays(), sheet.getRow(r).getCell(14).getNumericCellValue(), 1e-9);
        }
    }

    @Test
    void leaveConsumptionForAYearExported() throws Exception {
        FXMLLoader loader = load("LeaveConsumptionReport.fxml");
        select(node(loader, "comboLocation"), (model.Location x) -> site.getId().equals(x.getId()));
        select(node(loader, "comboLeavetype"), (model.Leavetype x) -> annual.getId().equals(x.getId()));
        select(node(loader, "comboYear"), ("" + month2.getYear())::equals);
        Sheet sheet = sheet(export(node(loader, "btnExport"), "AttendanceDetails_", ".xls"));
        // The year total in column 14 includes both fixture months only when they fall in the same
        // year; otherwise it includes just month2's leave.
        int months = month1.getYear() == month2.getYear() ? 2 : 1;
        for (int e = 0; e < 3; e++) {
            Row row = sheet.getRow(2 + e);
            double taken = e == 2 ? 0 : 1; // the third employee took sick leave
            assertTrue(text(row, 1).contains(emps.get(e).getName()), text(row, 1));
            // Month n is in column n + 1, so a month value of 3 is read from column 4.
            assertEquals(taken, row.getCell(1 + month2.getMonthValue()).getNumericCellValue());
            assertEquals(taken * months, row.getCell(14).getNumericCellValue());
            assertEquals(30.0, row.getCell(15).getNumericCellValue());
        }
    }

    @Test
    void leaveApplicationsFilteredByLeaveTypeExported() throws Exception {
        FXMLLoader loader = load("LeaveReport.fxml");
        DatePicker from = node(loader, "dtFromDate");
        fx(() -> from.setValue(month1));
        select(node(loader, "comboLeavetype"), (model.Leavetype x) -> sick.getId().equals(x.getId()));
        Sheet sheet = sheet(export(node(loader, "btnExport"), "AttendanceDetails_", ".xls"));
        List<String> rows = new ArrayList<>();
        // Each data row from row 2 down is reduced to "name (code)/leave type" so that the whole
        // list can be compared in one assertion.
        for (int r = 2; r <= sheet.getLastRowNum(); r++) {
            rows.add(text(sheet.getRow(r), 1) + "/" + text(sheet.getRow(r), 2));
        }
        List<String> expected = new ArrayList<>();
        // The expected list follows the order of the fixture leaves, so the export must list
        // sick-leave applications in that same order.
        for (Leaveapplication app : leaves) {
            if (app.getLeavetypeid() == sick.getId()) {
                Employee emp = emps.stream().filter(x -> x.getId() == app.getEmployeeid()).findFirst().get();
                expected.add(emp.getName() + " (" + emp.getCode() + ")/RPT Sick");
            }
        }
        assertEquals(expected, rows);
    }

    @Test
    void excuseEntriesExported() throws Exception {
        FXMLLoader loader = load("LeaveExcuseReport.fxml");
        // Before any search, the export holds only rows 0 and 1, so the last row index is 1.
        assertEquals(1, sheet(export(node(loader, "btnExport"), "AttendanceDetails_", ".xls")).getLastRowNum()); // before any search
        DatePicker from = node(loader, "dtFromDate");
        TextField name = node(loader, "txtEmpName");
        fx(() -> {
            from.setValue(month1);
            name.setText("RPT Employee 2 [RPT002]");
        });
        search(loader);
        Sheet sheet = sheet(export(node(loader, "btnExport"), "AttendanceDetails_", ".xls"));
        // The two excuse rows are rows 2 and 3.
        assertEquals(3, sheet.getLastRowNum()); // the two months' excuses of that employee
        assertEquals("RPT Employee 2 (RPT002)", text(sheet.getRow(2), 1));
        assertEquals(40.0, sheet.getRow(3).getCell(4).getNumericCellValue());
    }

    @Test
    void printingReachesThePrinterChoice() throws Exception {
        FXMLLoader loader = load("LeaveExcuseReport.fxml");
        search(loader);
        List<?> choice = dialog(node(loader, "btnPrint"),
                pane -> new ArrayList<>(((ComboBox<?>) ((GridPane) pane.getContent()).getChildren().get(1)).getItems()));
        // The printer choice has to offer exactly the printers that JavaFX reports, and in the
        // same order as the copied set.
        assertEquals(new ArrayList<>(Printer.getAllPrinters()), choice);
    }
}
