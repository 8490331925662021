/*
 * Stateless text formatting for chess game records. It turns second counts into clock strings,
 * replaces numeric $ annotation codes with printed symbols, and shortens or normalizes player
 * names. It also wraps a time in a PGN %clk comment command.
 */
package com.dorvinex.common.chess;

import com.dorvinex.common.CommonUtils;

public class PgnText
{

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1, 2, 5 and prints "1:02:05",
     * while 90 prints "1:30".
     */
    public static String formatDuration(int totalSecs)
    {
        int hours = totalSecs / 3600;
        int minutes = (totalSecs % 3600) / 60;
        int seconds = totalSecs % 60;
        return formatHms(hours, minutes, seconds);
    }

    /**
     * Hours and minutes are left unpadded when they lead; minutes are padded only after hours, as
     * in "1:00:05".
     */
    public static String formatHms(int hours, int minutes, int seconds)
    {
        // Pad minutes and seconds to 2 digits format
        String minutesStr;
        if (minutes == 0) {
            minutesStr = "00";
        } else if (minutes < 10) {
            minutesStr = "0" + minutes;
        } else {
            minutesStr = "" + minutes;
        }
        String secondsStr;
        if (seconds == 0) {
            secondsStr = "00";
        } else if (seconds < 10) {
            secondsStr = "0" + seconds;
        } else {
            secondsStr = "" + seconds;
        }
        // Format the time nicely.
        String timeStr;
        if (hours > 0) {
            timeStr = hours + ":" + minutesStr + ":" + secondsStr;
        } else if (minutes > 0) {
            timeStr = minutes + ":" + secondsStr;
        } else {
            // Under a minute the padded seconds are kept except that "00" becomes "0", so 0 prints
            // "0" and 7 prints "07".
            timeStr = secondsStr.replace("00", "0");
        }
        return timeStr;
    }

    /**
     * Always prints hours, so 59 gives "0:00:59".
     */
    public static String formatDurationLong(long secs)
    {
        long hours = secs / 3600;
        long minutes = (secs % 3600) / 60;
        long seconds = secs % 60;
        return hours + ":" + pad2(minutes) + ":" + pad2(seconds);
    }

    /**
     * Replace PGN Nag symbols such as $2 with printed equivalents.
     */
    public static String replaceNagSymbols(String st) {
        // Keep only the digits
        String digits = st.replaceAll("\\D+", "");
        try {
            int nag = Integer.parseInt(digits);
        } catch (NumberFormatException e) {
        }
        // Longer codes are tested before shorter ones they contain, such as "$146" and "$142"
        // before "$14" and "$10" to "$19" before "$1"; only the first matching code is replaced,
        // in all its occurrences, so "$1 $2" gives "! $2".
        if (st.contains("$142")) {
            st = st.replace("$142", "\u2313");
        } else if (st.contains("$146")) {
            st = st.replace("$146", "N");
        } else if (st.contains("$10")) {
            st = st.replace("$10", "=");
        } else if (st.contains("$11")) {
            st = st.replace("$11", "=");
        } else if (st.contains("$12")) {
            st = st.replace("$12", "=");
        } else if (st.contains("$13")) {
            st = st.replace("$13", "\u221E");
        } else if (st.contains("$14")) {
            st = st.replace("$14", "+/=");
        } else if (st.contains("$15")) {
            st = st.replace("$15", "=/+");
        } else if (st.contains("$16")) {
            st = st.replace("$16", "\u00B1");
        } else if (st.contains("$17")) {
            st = st.replace("$17", "-/+");
        } else if (st.contains("$18")) {
            st = st.replace("$18", "+-");
        } else if (st.contains("$19")) {
            st = st.replace("$19", "-+");
        } else if (st.contains("$44")) {
            st = st.replace("$44", "=/\u221E");
        } else if (st.contains("$1")) {
            st = st.replace("$1", "!");
        } else if (st.contains("$2")) {
            st = st.replace("$2", "?");
        } else if (st.contains("$3")) {
            st = st.replace("$3", "!!");
        } else if (st.contains("$4")) {
            st = st.replace("$4", "??");
        } else if (st.contains("$5")) {
            st = st.replace("$5", "!?");
        } else if (st.contains("$6")) {
            st = st.replace("$6", "?!");
        } 
        return st;
    }

    /**
     * Shortens "Surname, Given" to the surname plus the first given initial: "Doe, Jane" gives
     * "Doe, J" with comma true and "Doe J" otherwise; null, empty and comma-less or comma-first
     * names come back unchanged.
     */
    public static String formatPlayerName(String name, boolean comma)
    {
        if (name != null && name.length() > 0) {
            int i = name.indexOf(',');
            if (i > 0) {
                String initials = name.substring(i + 1).trim();
                String initial = "";
                if (initials.length() > 0) {
                    initial = String.valueOf(initials.charAt(0));
                }
                String surname = name.substring(0, i);
                if (comma) {
                    name = surname + ", " + initial;
                } else {
                    name = surname + " " + initial;
                }
            }
        }
        return name;
    }

    /**
     * 7 gives "07" and 12 gives "12".
     */
    public static String pad2(long num)
    {
        return (num < 10) ? "0" + num : String.valueOf(num);
    }

    /**
     * Reduces a name to a surname: "Doe, Jane" and "Jane Doe" both give "Doe", and "Doe J" keeps
     * "Doe" because the part after the space has two or fewer characters; input that
     * CommonUtils.isEmpty accepts is returned as is.
     */
    public static String normalizeName(String name) {
        if (!CommonUtils.isEmpty(name)) {
            String original = name;
            name = removeParentheses(name);
            int comma = name.indexOf(',');
            // A part before the comma of one character or containing a dot, as in "J., Doe", falls
            // through to the space rule instead.
            if ((comma > 0) && (name.substring(0, comma).length() > 1) && name.substring(0, comma).indexOf('.') < 0) {
                name = name.substring(0, comma);
            } else {
                int space = name.indexOf(' ');
                if (space > 0) {
                    if (name.substring(space + 1).length() > 2) {
                        name = name.substring(space + 1);
                    } else {
                        name = name.substring(0, space);
                    }
                }
            }
            // Rejected results fall back to the original input
            if (CommonUtils.isNumeric(name) || CommonUtils.matchesPattern(name)) {
                name = original;
            }
            // Trimming comes last, so a trailing space left by parenthesis removal is dropped.
            name = name.trim();
        }
        return name;
    }

    private static String removeParentheses(String input) {
        // The match is greedy, from the first '(' to the last ')': "Doe (GER)" gives "Doe " and "A
        // (x) B (y)" gives "A ".
        return input.replaceAll("\\(.*\\)", "");
    }

    public static String formatNameWithComma(String str)
    {
        return formatPlayerName(str, true);
    }

    /**
     * Example: "1:02:05" gives "[%clk 1:02:05]".
     */
    public static String clockTag(String str) {
        return "[%clk " + str + "]";
    }

}
