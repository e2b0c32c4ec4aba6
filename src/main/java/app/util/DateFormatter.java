package app.util;

import android.content.Context;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the servers send them and as the screens show them (Brazilian dd/MM/yyyy).
 */
public final class DateFormatter {
    /** Server patterns, the most detailed first; the flag says whether the pattern has a time. */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "dd/MM/yyyy HH:mm:ss",
            "dd/MM/yyyy HH:mm",
            "yyyy-MM-dd",
            "dd/MM/yyyy",
    };
    private static final int FIRST_DATE_ONLY = 9;

    public static final String DATE = "dd/MM/yyyy";
    public static final String DATE_TIME = "dd/MM/yyyy HH:mm";
    public static final String SERVER_DATE = "yyyy-MM-dd";
    public static final String SERVER_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ssZ";

    private DateFormatter() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale("pt", "BR"));
        format.setLenient(false);
        return format;
    }

    /** A date typed by the user as dd/MM/yyyy, or null when it is not a valid date. */
    public static Date parseDate(String text) {
        if (text == null) return null;
        ParsePosition position = new ParsePosition(0);
        Date date = format(DATE).parse(text.trim(), position);
        return date != null && position.getIndex() == text.trim().length() ? date : null;
    }

    /** Index in SERVER_PATTERNS of the pattern that reads all of {@code value}, or -1. */
    private static int patternOf(String value) {
        for (int i = 0; i < SERVER_PATTERNS.length; i++) {
            ParsePosition position = new ParsePosition(0);
            Date date = format(SERVER_PATTERNS[i]).parse(value, position);
            if (date != null && position.getIndex() == value.length()) return i;
        }
        return -1;
    }

    /** Reads a server date or timestamp. */
    public static Date parseServerDate(String value) throws ParseException {
        if (value == null) throw new ParseException("null date", 0);
        String trimmed = value.trim();
        int pattern = patternOf(trimmed);
        if (pattern < 0) throw new ParseException("Unparseable date: \"" + value + "\"", 0);
        return format(SERVER_PATTERNS[pattern]).parse(trimmed);
    }

    /** A server date as dd/MM/yyyy, or dd/MM/yyyy HH:mm when it carries a time. */
    public static String formatDate(String serverDate) throws ParseException {
        if (serverDate == null) throw new ParseException("null date", 0);
        String trimmed = serverDate.trim();
        int pattern = patternOf(trimmed);
        if (pattern < 0) throw new ParseException("Unparseable date: \"" + serverDate + "\"", 0);
        Date date = format(SERVER_PATTERNS[pattern]).parse(trimmed);
        return format(pattern < FIRST_DATE_ONLY ? DATE_TIME : DATE).format(date);
    }

    /** A server date or timestamp as dd/MM/yyyy HH:mm. */
    public static String formatDateTime(String serverDate) throws ParseException {
        return format(DATE_TIME).format(parseServerDate(serverDate));
    }

    /** A date and time as dd/MM/yyyy HH:mm. */
    public static String formatDateTime(Date date) {
        return format(DATE_TIME).format(date);
    }

    /** A server date or timestamp in the given pattern (usually a string resource). */
    public static String formatDate(String serverDate, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, new Locale("pt", "BR")).format(parseServerDate(serverDate));
    }

    /** A date in the given pattern (usually a string resource). */
    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, new Locale("pt", "BR")).format(date);
    }

    /** A date in the device's short date format. */
    public static String formatDate(Context context, Date date) {
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    /** An instant (milliseconds) as the servers' timestamp, e.g. the terms' acceptance time. */
    public static String format(long millis) {
        return new SimpleDateFormat(SERVER_TIMESTAMP, Locale.US).format(new Date(millis));
    }

    /** A birth date as the servers take it (yyyy-MM-dd); typed dates (dd/MM/yyyy) are converted. */
    public static String formatBirthDate(String birthDate) {
        if (birthDate == null || birthDate.trim().isEmpty()) return "";
        Date typed = parseDate(birthDate);
        if (typed != null) return format(SERVER_DATE).format(typed);
        try {
            return format(SERVER_DATE).format(parseServerDate(birthDate));
        } catch (ParseException e) {
            return birthDate.trim();
        }
    }
}
