/*
 * Stand-in for JDate of the maker's own date library (package com.sats), which is not available.
 * Written from the callers in this program: only the constructors and methods they use.
 * A JDate is a java.sql.Date (so JPA stores it in DATE and TIMESTAMP columns) whose arithmetic
 * returns new objects, done with java.util.Calendar in the default time zone.
 */
package com.sats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public class JDate extends java.sql.Date {

    private static final long serialVersionUID = 1L;

    /** Now. */
    public JDate() {
        super(System.currentTimeMillis());
    }

    public JDate(long millis) {
        super(millis);
    }

    /** "yyyy-MM-dd HH:mm[:ss]" or "yyyy-MM-dd". */
    public JDate(String strdate) throws ParseException {
        super(strdate.trim().indexOf(' ') > 0
                ? toMillis(strdate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
                : toMillis(strdate, "yyyy-MM-dd"));
    }

    public JDate(String strdate, String pattern) throws ParseException {
        super(toMillis(strdate, pattern));
    }

    private static long toMillis(String text, String... patterns) throws ParseException {
        ParseException last = null;
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern).parse(text.trim()).getTime();
            } catch (ParseException ex) {
                last = ex;
            }
        }
        throw last;
    }

    private Calendar calendar() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTime());
        return cal;
    }

    /** Calendar field of this instant, e.g. Calendar.DAY_OF_WEEK (1 = Sunday), Calendar.MONTH (0-based). */
    public int get(int field) {
        return calendar().get(field);
    }

    public JDate add(int field, int amount) {
        Calendar cal = calendar();
        cal.add(field, amount);
        return new JDate(cal.getTimeInMillis());
    }

    public JDate add(int days) {
        return add(Calendar.DATE, days);
    }

    public JDate subtract(int field, int amount) {
        return add(field, -amount);
    }

    public JDate subtract(int days) {
        return add(Calendar.DATE, -days);
    }

    /** One unit of field later, carrying into the next month or year. */
    public JDate rollup(int field) {
        return add(field, 1);
    }

    /** One unit of field earlier, carrying into the previous month or year. */
    public JDate rolldown(int field) {
        return add(field, -1);
    }

    /** The same day at 00:00:00.000. */
    public JDate getDateComponent() {
        Calendar cal = calendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return new JDate(cal.getTimeInMillis());
    }

    public String getDateComponentAsString() {
        return toString("yyyy-MM-dd");
    }

    /** Calendar days from other to this (this - other). */
    public int getDaysBetween(JDate other) {
        return (int) ChronoUnit.DAYS.between(other.toLocalDate(), toLocalDate());
    }

    public String toString(String pattern) {
        return new SimpleDateFormat(pattern).format(this);
    }
}
