/*
 * Runs the first-run fixture and reads back what it stored. The checks cover ServerInfo.ini's
 * serverip, the Systemparams row and the single admin user. The values expected match the fields
 * of the "TEST;0;localhost;" string that StartFixture passes to Main.open.
 */
package pellavex.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;

import com.sats.JDate;

import org.junit.jupiter.api.Test;

import app.attendance.DatabaseConnection;
import app.attendance.SystemParamsFacade;
import model.Systemparams;
import model.Users;
import pellavex.AppUtils;

class StartTest {

    @Test
    void firstRunWritesServerInfoAndStoresSystemparamsAndTheAdmin() throws Exception {
        StartFixture.firstRun();

        Properties ini = new Properties();
        try (InputStream in = new FileInputStream("ServerInfo.ini")) {
            ini.load(in);
        }
        assertEquals("localhost", ini.getProperty("serverip"));

        // The fixture restarts the Systemparams id at 1 before the run, so the new row has id 1.
        Systemparams sysparams = new SystemParamsFacade().find(1);
        assertEquals("TEST", sysparams.getAuthcode());
        assertEquals(0, sysparams.getLanguage());
        assertFalse(sysparams.getInitialized());
        // The stored date is compared as a yyyy-MM-dd string with today's date rolled down one day
        // through JDate.
        assertEquals(new JDate().getDateComponent().rolldown(Calendar.DATE).toString("yyyy-MM-dd"),
                AppUtils.formatDate(sysparams.getLasteoddate(), "yyyy-MM-dd"));

        EntityManager em = DatabaseConnection.createEntityManager();
        List<Users> admins = em.createQuery("select u from Users u where u.username = 'admin'", Users.class).getResultList();
        em.close();
        // Exactly one admin is expected because the fixture deletes any admin row before the first
        // run.
        assertEquals(1, admins.size());
        // The password is stored as the SHA-1 hex of the fixture's password, and all nine
        // privilege flags are set.
        assertEquals(AppUtils.sha1Hex(StartFixture.ADMIN_PASSWORD), admins.get(0).getPassword());
        assertEquals("111111111", admins.get(0).getPrivileges());
    }
}
