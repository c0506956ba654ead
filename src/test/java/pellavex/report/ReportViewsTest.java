/*
 * Loads each report and export view and checks that the controller created for it has the expected
 * class. Each CSV row pairs a view with a simple class name, and the full name expected is that
 * name prefixed with "pellavex.". A view bound to the wrong controller, or to none, fails only its
 * own row.
 */
package pellavex.report;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import javafx.fxml.FXMLLoader;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Every report and export view loads with its real controller. */
class ReportViewsTest {

    @ParameterizedTest
    @CsvSource({"AttendanceReport.fxml, AttendanceReportController3",
        "AttendanceDetailReport.fxml, AttendanceReportController2",
        "AttendanceSummaryReport.fxml, AttendanceReportController4",
        "LeaveConsumptionReport.fxml, LeaveConsumptionReport",
        "LeaveReport.fxml, AttendanceReportController6",
        "LeaveExcuseReport.fxml, ExcuseReportController",
        "AttendanceSummaryExport.fxml, AttendanceSummaryExport",
        "AttendanceDetailExport.fxml, AttendanceExportController2",
        "SwipeExport.fxml, AttendanceExportController"})
    void viewLoadsWithItsController(String fxml, String controller) throws Exception {
        FXMLLoader loader = ReportFixture.load(fxml);
        assertNotNull(loader.getController());
        // getName returns the binary class name, so this compares the full name including the
        // package.
        org.junit.jupiter.api.Assertions.assertEquals("pellavex." + controller, loader.getController().getClass().getName());
    }
}
