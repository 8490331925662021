/*
 * Supplies constants kept as char arrays, plus helpers that turn event dates into display text.
 */
package com.dorvinex.live.upcoming.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpcomingUtils {

    public static final char[] FILE_NAME = {'u','p','c','o','m','i','n','g','.','j','s','o','n'};
    public static final char[] BASE_URL = new char[]{'h','t','t','p','s',':','/','/','a','p','i','.','s','e','r','v','i','c','e','.','e','x','a','m','p','l','e','/','u','p','c','o','m','i','n','g','?','i','d','='};

    /**
     * Formats an event's start and end dates ("dd/MM/yyyy") as a display range.
     */
    public static String formatDateRange(String startDate, String endDate) {

        // Stays null if either date fails to parse, so callers get null instead of a partial
        // range.
        String formattedDate = null;

        try {
            // Parsing and formatting both use the default time zone, so the day shown matches the
            // day given.
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date start = sdf.parse(startDate);
            Date end = sdf.parse(endDate);
            String s1 = formatDate(start, "dd MMM yyyy");
            String s2 = formatDate(end, "dd MMM yyyy");
            formattedDate = s1 + " - " + s2;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    public static String formatDate(Date date, String pattern) {
        // Builds a new formatter on each call, using the default locale for month names.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }
}
