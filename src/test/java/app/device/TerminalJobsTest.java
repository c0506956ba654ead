/*
 * Runs the Devices screen's terminal jobs end to end against terminals that read their data from
 * text files in the working directory. setUp stores one location, department, employee type, shift
 * and crew, and every employee and terminal made here points at them. Most tests write a feed file
 * and save a terminal through terminal(), open it with connect(), then run one job such as a log
 * download, a user download or upload, a time sync or a log clear. Each result is checked three
 * ways: on the terminal's counts, on the returned message against LanguageLabels text, and on
 * database rows read back by rows(). Each parameterized test takes its terminal number from a base
 * plus the type constant, so the two runs and the separate tests use different IPs, feed files and
 * user ids.
 */
package app.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.Dialogs.click;
import static testsupport.Dialogs.fill;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import app.attendance.BaseFacade;
import app.attendance.CrewDao;
import app.attendance.DailyCode;
import app.attendance.DatabaseConnection;
import app.attendance.DepartmentDao;
import app.attendance.DeviceUserDao;
import app.attendance.EmployeeFacade;
import app.attendance.EmployeeTypeFacade;
import app.attendance.LanguageLabels;
import app.attendance.LocationFacade;
import app.attendance.ShiftFacade;
import app.attendance.SwipeFacade;
import app.attendance.TerminalFacade;
import model.Attendancerecord;
import model.Constants;
import model.Crew;
import model.Department;
import model.Deviceuser;
import model.Employee;
import model.Employeetype;
import model.Location;
import model.ManualfileUploadOptions;
import model.NameValueParam;
import model.Shift;
import model.Swipe;
import model.TaskWithProgress;
import model.Terminal;
import model.UserdownloadOptions;
import model.Userinfo;
import pellavex.TerminalController;
import testsupport.Dialogs;
import testsupport.TestDb;
import testsupport.TestFx;

/** The Devices screen's jobs, through TerminalOps as TerminalController calls them, against terminals fed from
 *  "<ip>.txt" files (type A = SBXPC, type B = JACOB). Terminal n has IP 127.0.0.n and user ids n*100+k; names start "H3". */
class TerminalJobsTest {

    /**
     * These are shared by all tests and set once in setUp. Their ids are narrowed to short when
     * employee() and terminal() copy them, so they must fit in a short.
     */
    static Location location;
    static Department department;
    static Employeetype employeeType;
    static Crew crew;

    @BeforeAll
    static void setUp() throws Exception {
        // The connection is made first because every save that follows goes through the facades.
        TestDb.connect();
        location = save(new LocationFacade(), new Location(null, "H3 Device Location"));
        department = save(new DepartmentDao(), new Department(null, "H3 Device Department"));
        employeeType = save(new EmployeeTypeFacade(), new Employeetype("H3 Device Staff", "H3S", false, 1.0));
        // The shift is saved through ShiftFacade.save rather than the save helper, so that its
        // boolean result and message can be asserted. Its id is read afterwards for the crew.
        Shift shift = new Shift(null, "H3 Device Shift", "H3D", 1, location.getId());
        shift.setStarttime("08:00");
        shift.setEndtime("17:00");
        shift.setEndofbusinessday("00:00");
        shift.setWeeklyoff1(0);
        shift.setWeeklyoff2(0);
        shift.setHalfday(0);
        shift.setEntrytolerance(0);
        shift.setExittolerance(0);
        shift.setMinworkmins(480);
        StringBuffer msg = new StringBuffer();
        assertTrue(new ShiftFacade().save(shift, msg), msg.toString());
        // The crew's default shift is the shift's id, and its allowed-shifts string wraps that id
        // in bars: an id of 7 gives "|7|".
        crew = save(new CrewDao(), new Crew("H3 Device Crew", shift.getId(), "|" + shift.getId() + "|"));
    }

    /**
     * Creates the entity, closes the facade's entity manager and returns the same object. Callers
     * read the id from that object afterwards, as setUp does with location.getId().
     */
    static <T> T save(BaseFacade<T> facade, T entity) {
        facade.create(entity);
        facade.closeEntityManager();
        return entity;
    }

    /** An employee made behind the licence gate (the facade's own create), matched by code and device user id. */
    static Employee employee(int userid) {
        Employee emp = new Employee();
        // The code is the user id as text, so code and device user id always agree: 4101 gives
        // code "4101" and device user id 4101.
        emp.setCode("" + userid);
        emp.setDeviceuserid(userid);
        emp.setName("H3 Employee " + userid);
        emp.setLocationid(location.getId().shortValue());
        emp.setDepartmentid(department.getId().shortValue());
        emp.setEmployeetypeid(employeeType.getId().shortValue());
        emp.setDefaultshift(crew.getId().shortValue());
        emp.setStatus((short) 0);
        emp.setIgnoreabsent(false);
        emp.setIgnorelate(false);
        emp.setIgnoreearly(false);
        emp.setIgnorepenalty(true);
        emp.setMultibranchaccess(false);
        return save(new EmployeeFacade(), emp);
    }

    /** Terminal n of the type, saved as the Devices dialog saves it; its feed holds these logs (null: no feed file). */
    static Terminal terminal(short type, int n, String... logs) throws Exception {
        // The feed file is named after the terminal's IP, so n = 41 gives "127.0.0.41.txt" in the
        // working directory.
        File feed = new File(System.getProperty("user.dir"), "127.0.0." + n + ".txt");
        // A null array writes no file, which connectingWithoutAFeedFileFails depends on. A call
        // with no logs at all passes an empty array, not null, so it still writes an empty feed
        // file.
        if (logs != null) {
            Files.write(feed.toPath(), Arrays.asList(logs));
        }
        Terminal t = new Terminal();
        t.setName("H3 Terminal " + n);
        t.setDeviceipaddress("127.0.0." + n);
        t.setTermtypeid(type);
        // The port is chosen by type: 4370 for ZK_DEVICE and 5005 for every other type. The
        // machine serial is set to n.
        t.setPortno((short) (type == Constants.ZK_DEVICE ? 4370 : 5005));
        t.setMachineserial(n);
        t.setDevicetype(Constants.ENTRY_DEVICE);
        t.setLocationid(location.getId().shortValue());
        t.setDevserial("");
        StringBuffer msg = new StringBuffer();
        // The facade's message is passed as the assertion text, so a refused save shows its
        // reason.
        assertTrue(new TerminalFacade().save(t, msg), msg.toString());
        return t;
    }

    /**
     * Builds one tab-separated feed line: the user id, the date-time, then the fixed fields 1 and
     * 0. For example, log(4101, d) gives "4101\t" + d + "\t1\t0".
     */
    static String log(int userid, String datetime) {
        return userid + "\t" + datetime + "\t1\t0";
    }

    /** As handleConnectAction: connect, read the counts (and type B's fingerprint version), cache the terminal. */
    static boolean connect(Terminal t) {
        StringBuffer msg = new StringBuffer();
        // On a failed connect it returns false before counts are read or anything is cached.
        if (!TerminalOps.connect(t, msg)) {
            return false;
        }
        TerminalOps.refreshCounts(t, msg);
        // Only ZK_DEVICE terminals get getRecordCount stored as algoversion. The cache write comes
        // last, after counts are refreshed.
        if (t.getTermtypeid() == Constants.ZK_DEVICE) {
            t.setAlgoversion(TerminalOps.getRecordCount(t));
        }
        TerminalCache.save(t);
        return true;
    }

    /**
     * Uses a fresh TaskWithProgress and returns only the message text, which tests compare with
     * REC_DOWNLOAD_MSG or NO_DATA_TO_DOWNLOAD.
     */
    static String download(Terminal t) {
        StringBuffer msg = new StringBuffer();
        TerminalOps.downloadAttLog(t, msg, new TaskWithProgress());
        return msg.toString();
    }

    /**
     * Builds "select x from <simple name> x where <where>", so where must use the alias x. It
     * binds params in order to ?1, ?2 and so on, because JPA positional parameters start at 1. For
     * example, rows(Swipe.class, "x.terminalid = ?1", id) binds id to ?1. The entity manager is
     * closed in finally even when the query throws.
     */
    static <T> List<T> rows(Class<T> type, String where, Object... params) {
        javax.persistence.EntityManager em = DatabaseConnection.createEntityManager();
        try {
            javax.persistence.TypedQuery<T> query = em.createQuery("select x from " + type.getSimpleName() + " x where " + where, type);
            for (int i = 0; i < params.length; i++) {
                query.setParameter(i + 1, params[i]);
            }
            return query.getResultList();
        } finally {
            em.close();
        }
    }

    static List<Swipe> swipes(Terminal t) {
        // The terminal id is passed as a short. Ordering by swipe time gives the download test its
        // fixed order of card ids.
        return rows(Swipe.class, "x.terminalid = ?1 order by x.swipedatetime", t.getId().shortValue());
    }

    static String label(String key, String tag, Object value) {
        // replaceAll treats tag as a regular expression, and the tag used here, "<RECCOUNT>", has
        // no special characters. label("REC_DOWNLOAD_MSG", "<RECCOUNT>", 3) puts "3" in place of
        // every <RECCOUNT>.
        return LanguageLabels.getLabel(key).replaceAll(tag, "" + value);
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void connectShowsCountsPollsAndDisconnects(short type) throws Exception {
        // n depends on the type constant, so the two runs get different IPs and feed files.
        int n = 10 + type;
        // Three logs from two distinct users lead to the expected counts: 2 users, 2 fingerprints,
        // 3 logs and 0 admins.
        Terminal t = terminal(type, n, log(n * 100 + 1, "2026-03-02 08:01:00"), log(n * 100 + 2, "2026-03-02 08:02:00"),
                log(n * 100 + 1, "2026-03-02 17:01:00"));
        assertTrue(connect(t));
        assertTrue(t.isIsconnected());
        assertEquals("2", t.getStrusercount());
        assertEquals("2", t.getStrfpcount());
        assertEquals("3", t.getStrattlogcount());
        assertEquals("0", t.getStradmincount());
        assertTrue(TerminalOps.pollDevice(t));

        TerminalOps.disconnect(t, new StringBuffer());
        // The cache entry is removed by hand after disconnect. Only the YISHANG_DEVICE run then
        // checks that the terminal is marked disconnected and no longer polls.
        TerminalCache.delete(t);
        assertNull(TerminalCache.findById(t));
        if (type == Constants.YISHANG_DEVICE) {
            assertFalse(t.isIsconnected());
            assertFalse(TerminalOps.pollDevice(t));
        }
    }

    // a type A terminal reached through the P2P relay is found by its device UID and then addressed by the number it gives
    @Test
    void connectsATypeATerminalByItsDeviceUid() throws Exception {
        // The feed is named by the device UID instead of an IP. terminal() therefore gets null and
        // writes no IP-named file.
        Files.write(new File(System.getProperty("user.dir"), "H3UID160.txt").toPath(), Arrays.asList(log(16001, "2026-03-02 08:00:00")));
        Terminal t = terminal(Constants.YISHANG_DEVICE, 160, (String[]) null);
        // The connection type and UID are set on the object after terminal() saved it and are not
        // saved again here.
        t.setConnectiontype(1);
        t.setDevserial("h3uid160");
        assertTrue(connect(t));
        assertTrue(t.getP2pdeviceid() > 0);
        assertEquals("1", t.getStrattlogcount());
        assertTrue(TerminalOps.pollDevice(t));
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void connectingWithoutAFeedFileFails(short type) throws Exception {
        // With no feed file, connect must fail, leave the terminal disconnected and put only the
        // CONNECTION_FAILED label in the message.
        Terminal t = terminal(type, 20 + type, (String[]) null);
        StringBuffer msg = new StringBuffer();
        assertFalse(TerminalOps.connect(t, msg));
        assertFalse(t.isIsconnected());
        assertEquals(LanguageLabels.getLabel("CONNECTION_FAILED"), msg.toString());
    }

    // the terminal sends all its logs on every download; the log loop ends after the last one (no swipe of user 0)
    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void downloadsLogsIntoSwipesTwiceWithoutDuplicates(short type) throws Exception {
        int n = 30 + type;
        Terminal t = terminal(type, n, log(n * 100 + 1, "2026-03-03 08:01:30"), log(n * 100 + 2, "2026-03-03 08:02:00"),
                log(n * 100 + 1, "2026-03-03 17:05:00"));
        assertTrue(connect(t));
        // Both downloads report all 3 logs, yet only 3 swipes are stored afterwards. So the second
        // download's logs are recognised as swipes already held.
        assertEquals(label("REC_DOWNLOAD_MSG", "<RECCOUNT>", 3), download(t));
        assertEquals(label("REC_DOWNLOAD_MSG", "<RECCOUNT>", 3), download(t));

        List<Swipe> stored = swipes(t);
        assertEquals(3, stored.size());
        assertEquals(Arrays.asList(n * 100 + 1, n * 100 + 2, n * 100 + 1), Arrays.asList(stored.get(0).getCardid(), stored.get(1).getCardid(), stored.get(2).getCardid()));
        for (Swipe s : stored) {
            // Before processing, each stored swipe has a non-zero status, and findUnprocessed
            // returns all three for this terminal.
            assertTrue(s.getProcessingstatus() != 0);
        }
        assertEquals(3, new SwipeFacade().findUnprocessed().stream().filter(s -> s.getTerminalid() == t.getId().shortValue()).count());
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void processesDownloadedSwipesIntoAttendance(short type) throws Exception {
        int n = 40 + type;
        // Only user n*100+1 has an employee. The second log's user n*100+9 has none.
        Employee emp = employee(n * 100 + 1);
        Terminal t = terminal(type, n, log(n * 100 + 1, "2026-03-04 08:10:00"), log(n * 100 + 9, "2026-03-04 08:12:00"));
        assertTrue(connect(t));
        download(t);

        String said = processLogs();
        List<Attendancerecord> records = rows(Attendancerecord.class, "x.empid = ?1", emp.getId());
        assertEquals(1, records.size());
        assertNotNull(records.get(0).getEntrytime());
        List<Swipe> stored = swipes(t);
        // After processing, the matched swipe has status 0 and the unmatched one has status -2.
        assertEquals(0, (int) stored.get(0).getProcessingstatus());
        // a user id with no employee: its swipe is kept apart and counted
        assertEquals(-2, (int) stored.get(1).getProcessingstatus());
        String notFound = LanguageLabels.getLabel("LOGS_EMPLOYEE_NOT_FOUND");
        // Only the part of the label after its first '>' is searched for. If the label has no '>',
        // indexOf gives -1, substring(0) keeps the whole label, and the whole label is searched
        // for.
        assertTrue(said.contains(notFound.substring(notFound.indexOf('>') + 1)), said);
    }

    /** Presses the Devices screen's Process Logs button and returns what its closing message says. */
    static String processLogs() throws Exception {
        // Loads a fresh Terminal.fxml, clicks dprocessatt, answers the closing dialog with ok and
        // returns the first entry of click's result.
        return click(TestFx.load("Terminal.fxml"), "dprocessatt", Dialogs::ok).get(0);
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void downloadsUsersAndFingerprints(short type) throws Exception {
        int n = 50 + type;
        // Both users already have employees, so with createemployeeforNew set the summary counts 0
        // employees made.
        employee(n * 100 + 1);
        employee(n * 100 + 2);
        Terminal t = terminal(type, n, log(n * 100 + 1, "2026-03-05 08:00:00"), log(n * 100 + 2, "2026-03-05 08:00:00"));
        assertTrue(connect(t));
        String msg = downloadUsers(t);

        for (int userid : new int[]{n * 100 + 1, n * 100 + 2}) {
            // Each user gets exactly one Userinfo row with backup number 0, tied to this terminal.
            // A Deviceuser row exists only on the ZK_DEVICE run.
            List<Userinfo> templates = rows(Userinfo.class, "x.userid = ?1", userid);
            assertEquals(1, templates.size());
            assertEquals(0, (int) templates.get(0).getBackupnumber());
            assertEquals(t.getId().shortValue(), (short) templates.get(0).getTerminalid());
            assertEquals(type == Constants.ZK_DEVICE ? 1 : 0, rows(Deviceuser.class, "x.userid = ?1", userid).size());
        }
        // The two types report through different labels. ZK_DEVICE fills users, fingerprints and
        // employees; the other type fills fingerprints, cards, passwords and employees.
        if (type == Constants.ZK_DEVICE) {
            assertEquals(LanguageLabels.getLabel("DOWNLOAD_SUMMARY").replaceAll("<NUMUSERS>", "2").replaceAll("<NUMFP>", "2").replaceAll("<NUMEMP>", "0"), msg);
        } else {
            assertEquals(LanguageLabels.getLabel("DOWNLOAD_SUMMARY_1").replaceAll("<NUMFP>", "2").replaceAll("<NUMCARDS>", "0").replaceAll("<NUMPASS>", "0").replaceAll("<NUMEMP>", "0"), msg);
        }
    }

    /** With the dialog's defaults: only new users, employees made for users that have none (these have one). */
    static String downloadUsers(Terminal t) {
        // Only the two options are set, and the rest keep UserdownloadOptions' defaults.
        UserdownloadOptions udo = new UserdownloadOptions();
        udo.setDownloadNew(true);
        udo.setCreateemployeeforNew(true);
        StringBuffer msg = new StringBuffer();
        TerminalOps.downloadUsers(t, msg, new TaskWithProgress(), udo);
        return msg.toString();
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void uploadsUsersAndFingerprintsToAnotherTerminal(short type) throws Exception {
        int n = 60 + type;
        employee(n * 100 + 1);
        employee(n * 100 + 2);
        Terminal source = terminal(type, n, log(n * 100 + 1, "2026-03-06 08:00:00"), log(n * 100 + 2, "2026-03-06 08:00:00"));
        // With no logs given, the target gets an empty feed file. It connects with a user count of
        // "0" and differs from the source by 10 in its number.
        Terminal target = terminal(type, n + 10);
        assertTrue(connect(source));
        // The source's users and templates are downloaded into the database first, because the
        // upload to the target takes them by user id.
        downloadUsers(source);
        assertTrue(connect(target));
        assertEquals("0", target.getStrusercount());

        StringBuffer msg = new StringBuffer();
        // User ids are passed as strings in a set. The counts are refreshed afterwards, because
        // the ones read at connect are stale.
        TerminalOps.uploadUsers(target, msg, new HashSet<>(Arrays.asList("" + (n * 100 + 1), "" + (n * 100 + 2))), new TaskWithProgress());
        TerminalOps.refreshCounts(target, msg);
        assertEquals(2, target.getlUserCount(), msg.toString());
        assertEquals(2, target.getlFPCount());
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void userManagerEditsAndDeletesADeviceUser(short type) throws Exception {
        int n = 80 + type;
        Terminal t = terminal(type, n, log(n * 100 + 1, "2026-03-07 08:00:00"), log(n * 100 + 2, "2026-03-07 08:00:00"));
        assertTrue(connect(t));
        DeviceUserDao deviceUsers = new DeviceUserDao();
        // Two distinct user ids in the feed give two device users.
        assertEquals(2, TerminalOps.readUsers(t, new StringBuffer(), false).size());

        Deviceuser edited = new Deviceuser();
        edited.setUserid(n * 100 + 1);
        edited.setUsername("H3 Edited");
        edited.setPassword("1234");
        edited.setMachineprivilege((short) 3);
        // The edit is written to the terminal and then saved separately to the Deviceuser table,
        // and both copies are checked below.
        assertTrue(TerminalOps.uploadUser(t, edited));
        deviceUsers.saveDeviceUser(edited, new StringBuffer(), false);
        // Index 0 is taken to be user n*100+1 and index 1 to be user n*100+2, so these checks
        // depend on readUsers returning users in that order.
        Deviceuser read = TerminalOps.readUsers(t, new StringBuffer(), false).get(0);
        assertEquals("1234", read.getPassword());
        assertEquals(3, (int) read.getMachineprivilege());
        assertEquals("1234", rows(Deviceuser.class, "x.userid = ?1", n * 100 + 1).get(0).getPassword());

        Deviceuser removed = TerminalOps.readUsers(t, new StringBuffer(), false).get(1);
        // The user is deleted both from the terminal and from the Deviceuser table, and both are
        // checked.
        assertTrue(TerminalOps.deleteEnrollData(t, removed.getUserid()));
        deviceUsers.removeByUserid(removed, new StringBuffer());
        assertEquals(1, TerminalOps.readUsers(t, new StringBuffer(), false).size());
        assertTrue(rows(Deviceuser.class, "x.userid = ?1", n * 100 + 2).isEmpty());
        TerminalOps.refreshCounts(t, new StringBuffer());
        // The remaining user, whose privilege was set to 3 above, gives an admin count of 1.
        assertEquals(1, t.getlAdminCount());
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void setsTheTerminalsTime(short type) throws Exception {
        Terminal t = terminal(type, 90 + type);
        assertTrue(connect(t));
        StringBuffer msg = new StringBuffer();
        TerminalOps.syncTime(t, msg);
        assertEquals(LanguageLabels.getLabel("TIME_SYNC_DONE"), msg.toString());
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void clearsTheAttendanceLogs(short type) throws Exception {
        int n = 100 + type;
        Terminal t = terminal(type, n, log(n * 100 + 1, "2026-03-08 08:00:00"), log(n * 100 + 1, "2026-03-08 17:00:00"));
        assertTrue(connect(t));
        // Two logs for the same user give an attendance-log count of 2 before the clear.
        assertEquals(2, t.getlAttLogCount());
        StringBuffer msg = new StringBuffer();
        TerminalOps.clearAttLog(t, msg);
        assertEquals(LanguageLabels.getLabel("ATT_LOG_CLEARED"), msg.toString());
        TerminalOps.refreshCounts(t, msg);
        assertEquals(0, t.getlAttLogCount());
        // Once the logs are cleared, a download reports NO_DATA_TO_DOWNLOAD and stores nothing.
        assertEquals(LanguageLabels.getLabel("NO_DATA_TO_DOWNLOAD"), download(t));
        assertTrue(swipes(t).isEmpty());
    }

    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void uploadsALogFile(short type) throws Exception {
        int n = 110 + type;
        Terminal t = terminal(type, n, log(n * 100 + 1, "2026-03-09 08:00:00"));
        // The file line differs by type. ZK_DEVICE uses the same four-field line as the feed; the
        // other type uses nine tab-separated fields with the user id third and the date-time last.
        String line = type == Constants.ZK_DEVICE ? log(n * 100 + 1, "2026-03-09 08:00:00")
                : "1\t1\t" + (n * 100 + 1) + "\t0\t0\t0\t0\t0\t2026-03-09 08:00:00";
        File file = new File(System.getProperty("user.dir"), "H3 upload " + n + ".txt");
        Files.write(file.toPath(), Arrays.asList(line));
        assertEquals(LanguageLabels.getLabel("FILE_PROCESSED_SUCCESSFULLY"), uploadFile(t, file));
        assertEquals(1, swipes(t).size());

        // a duplicate swipe: the same log downloaded from the terminal is not stored again
        assertTrue(connect(t));
        download(t);
        assertEquals(1, swipes(t).size());
    }

    /** As handleFileuploadAction with the dialog's answers: this terminal, the first date format, this file. */
    static String uploadFile(Terminal t, File file) throws Exception {
        // A fresh controller comes from loading Terminal.fxml. processUploadFile is private, so it
        // is reached by reflection with setAccessible. Any exception it throws arrives wrapped in
        // InvocationTargetException.
        TerminalController controller = TestFx.load("Terminal.fxml").getController();
        ManualfileUploadOptions muo = new ManualfileUploadOptions();
        muo.setTermtype(t.getTermtypeid());
        muo.setDeviceid(t.getId());
        muo.setEntryexittype(t.getDevicetype());
        // "yyyy-MM-dd" matches the date part of the lines written above.
        muo.setDateFormat("yyyy-MM-dd");
        muo.setFilepath(file.getAbsolutePath());
        StringBuffer msg = new StringBuffer();
        Method upload = TerminalController.class.getDeclaredMethod("processUploadFile", ManualfileUploadOptions.class, StringBuffer.class);
        upload.setAccessible(true);
        upload.invoke(controller, muo, msg);
        return msg.toString();
    }

    // the screen lists the terminals; a connected one keeps its device handle when the screen is loaded again
    @Test
    void devicesViewsLoadWithTheirController() throws Exception {
        Terminal t = terminal(Constants.ZK_DEVICE, 120, log(12001, "2026-03-10 08:00:00"));
        assertTrue(connect(t));
        // Both views must produce a TerminalController and list the connected terminal with its
        // count of 1. The row object taken from the table must still accept a time sync.
        for (String view : new String[]{"Terminal.fxml", "TerminalWizard.fxml"}) {
            FXMLLoader loader = TestFx.load(view);
            assertTrue(loader.getController() instanceof TerminalController);
            TableView<Terminal> table = (TableView<Terminal>) loader.getNamespace().get("terminalTable");
            Terminal shown = table.getItems().stream().filter(x -> x.getId().equals(t.getId())).findFirst().get();
            assertTrue(shown.isIsconnected());
            assertEquals("1", shown.getStrattlogcount());
            StringBuffer msg = new StringBuffer();
            TerminalOps.syncTime(shown, msg);
            assertEquals(LanguageLabels.getLabel("TIME_SYNC_DONE"), msg.toString());
        }
    }

    // the Devices page's add, edit and delete, through its buttons and dialogs; a terminal with swipes is not deleted
    @ParameterizedTest
    @ValueSource(shorts = {Constants.YISHANG_DEVICE, Constants.ZK_DEVICE})
    void addsEditsAndDeletesATerminalOnTheDevicesPage(short type) throws Exception {
        String name = "H3 Page Terminal " + type;
        FXMLLoader view = TestFx.load("Terminal.fxml");
        Label status = (Label) view.getNamespace().get("statuslabel");
        // The dialog's grid rows used are 0 for name, 1 for device type, 4 for IP, 6, 7, and 9 for
        // location. The device type is matched by its value text against the type constant.
        Consumer<DialogPane> details = fill(pane -> {
            ComboBox<NameValueParam> devtype = cell(pane, 1);
            devtype.setValue(devtype.getItems().stream().filter(v -> v.getValue().equals("" + type)).findFirst().get());
            ComboBox<Location> loc = cell(pane, 9);
            loc.setValue(loc.getItems().stream().filter(l -> l.getId().equals(location.getId())).findFirst().get());
            ((TextField) cell(pane, 4)).setText("127.0.0.17" + type);
            ((TextField) cell(pane, 6)).setText("17" + type);
            ((TextField) cell(pane, 7)).setText("0");
            ((TextField) cell(pane, 0)).setText(name);
        });
        if (type == Constants.ZK_DEVICE) { // and the daily key asked for
            // The ZK_DEVICE add opens a second dialog, which is answered with DailyCode's text for
            // the day.
            click(view, "add", details, fill(pane -> ((TextField) cell(pane, 0)).setText(DailyCode.getDailyCodeText())));
        } else {
            click(view, "add", details);
        }
        assertEquals(LanguageLabels.getLabel("DEVICE_CREATE_SUCCESS"), status.getText());
        Terminal added = rows(Terminal.class, "x.name = ?1", name).get(0);
        assertEquals(type, (short) added.getTermtypeid());
        assertEquals("127.0.0.17" + type, added.getDeviceipaddress());

        select(view, added);
        click(view, "edit", fill(pane -> ((TextField) cell(pane, 0)).setText(name + " renamed")));
        assertEquals(LanguageLabels.getLabel("DEVICE_EDIT_SUCCESS"), status.getText());
        assertEquals(name + " renamed", rows(Terminal.class, "x.id = ?1", added.getId()).get(0).getName());

        select(view, added);
        click(view, "del", Dialogs::ok);
        assertEquals(LanguageLabels.getLabel("DEVICE_DEL_SUCCESS"), status.getText());
        assertTrue(rows(Terminal.class, "x.id = ?1", added.getId()).isEmpty());

        // The user id 15001 is the same on both runs, but the terminal number and IP differ.
        Terminal used = terminal(type, 150 + type, log(15001, "2026-03-11 08:00:00"));
        assertTrue(connect(used));
        download(used);
        // The view is loaded again so its table is read after this terminal was saved.
        view = TestFx.load("Terminal.fxml");
        select(view, used);
        // The refusal comes back as a dialog message, the first entry of click's result, and the
        // terminal row stays.
        assertTrue(click(view, "del", Dialogs::ok).get(0).contains(LanguageLabels.getLabel("DEVICE_DEL_ERROR")));
        assertEquals(1, rows(Terminal.class, "x.id = ?1", used.getId()).size());
    }

    /** The field in column 1, row r of the dialog's grid. */
    static <T> T cell(DialogPane pane, int row) {
        // Returns the node in column 1 of the given row. The unchecked cast lets the caller's
        // declared type decide, so the wrong type fails at the caller. An AssertionError is thrown
        // when no node sits at that row.
        for (Node node : ((GridPane) pane.getContent()).getChildren()) {
            if (GridPane.getRowIndex(node) == row && GridPane.getColumnIndex(node) == 1) {
                return (T) node;
            }
        }
        throw new AssertionError("no field in row " + row);
    }

    static void select(FXMLLoader view, Terminal t) throws Exception {
        // Rows are matched by id, so a terminal object loaded separately still finds its table
        // row.
        Dialogs.select(view, "terminalTable", (Terminal x) -> x.getId().equals(t.getId()));
    }
}
