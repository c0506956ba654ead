package com.sats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class JDateTest {

    /** The end-of-day loop: for (cursor = start; cursor.before(end); cursor = cursor.rollup(DATE)), across a month and a year end. */
    @Test
    void dayLoopCarriesAcrossMonthAndYearEnds() throws Exception {
        JDate start = new JDate("2023-12-30");
        List<String> days = new ArrayList<>();
        for (JDate cursor = start; cursor.before(new JDate("2024-01-02")); cursor = cursor.rollup(Calendar.DATE)) {
            days.add(cursor.getDateComponentAsString());
        }
        assertEquals(List.of("2023-12-30", "2023-12-31", "2024-01-01"), days);
        assertEquals("2023-12-30", start.getDateComponentAsString(), "rollup returns a new date");

        assertEquals("2024-02-29", new JDate("2024-03-01").rolldown(Calendar.DATE).getDateComponentAsString());
        assertEquals("2024-03-02", new JDate("2024-02-28").add(3).toString("yyyy-MM-dd"));
        assertEquals("2023-12-31", new JDate("2024-01-01").subtract(1).getDateComponentAsString());
        // Shift tolerances in minutes (Shift.getLateentryCutoff / getEarlyexitCutoff)
        JDate late = new JDate("2024-12-31 23:50").add(Calendar.MINUTE, 15);
        assertEquals("2025-01-01 00:05", late.toString("yyyy-MM-dd HH:mm"));
        assertEquals("2024-12-31 23:35", new JDate("2024-12-31 23:50").subtract(Calendar.MINUTE, 15).toString("yyyy-MM-dd HH:mm"));
    }

    @Test
    void daysBetweenAndDateComponent() throws Exception {
        JDate from = new JDate("2024-02-20");
        JDate to = new JDate("2024-03-05 18:30");
        assertEquals(14, to.getDaysBetween(from));
        assertEquals(-14, from.getDaysBetween(to));
        assertEquals(366, new JDate("2025-01-01").getDaysBetween(new JDate("2024-01-01")));

        JDate day = to.getDateComponent();
        assertEquals(new JDate("2024-03-05").getTime(), day.getTime());
        assertEquals(0, day.get(Calendar.HOUR_OF_DAY));
        assertEquals(18, to.get(Calendar.HOUR_OF_DAY), "getDateComponent leaves the original as it was");
        assertEquals(Calendar.TUESDAY, day.get(Calendar.DAY_OF_WEEK));
        assertEquals(2, day.get(Calendar.MONTH), "months count from 0");
    }

    @Test
    void stringConstructorsParseLenientlyAndRefuseNoDate() throws Exception {
        JDate shiftStart = new JDate("2024-03-05 08:30");
        assertEquals("2024-03-05 08:30:00", shiftStart.toString("yyyy-MM-dd HH:mm:ss"));
        assertEquals("2024-03-05 08:30:45", new JDate("2024-03-05 08:30:45").toString("yyyy-MM-dd HH:mm:ss"));
        assertEquals("2024-01-01 00:00", new JDate("2024-01-01").toString("yyyy-MM-dd HH:mm"));
        // a terminal's log time, built without zero padding and with seconds (TerminalOps)
        assertEquals("2024-03-05 08:07", new JDate("2024-3-5 8:7:12", "yyyy-MM-dd HH:mm").toString("yyyy-MM-dd HH:mm"));
        assertEquals("2024-07-09", new JDate("2024-7-9", "yyyy-MM-dd").getDateComponentAsString());

        assertThrows(ParseException.class, () -> new JDate("no date"));
        assertThrows(ParseException.class, () -> new JDate("2024-03-05 null"), "a shift with no time set");
        assertThrows(ParseException.class, () -> new JDate("--", "yyyy-MM-dd HH:mm"));
    }
}
