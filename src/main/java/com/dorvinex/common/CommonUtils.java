/*
 * Static helpers shared across the app: bit tests on bytes and ints, parsing and joining
 * comma-separated lists, package-manager lookups, screen-size and orientation checks, and intents
 * that open links, the app market or an email draft. The methods are independent of each other;
 * the only shared state is the one Random used by randomInt. Several helpers catch the failure
 * they expect, such as a missing package, no matching activity or a bad index, and fall back to a
 * default value or a toast instead of throwing. Others, such as trackScreen and isPhone, throw on
 * null input.
 */
package com.dorvinex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dorvinex.common.chess.StringEncryptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.Set;

public class CommonUtils {
    public static final char[] STORE_URL = {};
    /**
     * Every randomInt call uses this one instance; java.util.Random can be used from several
     * threads, though they contend on its seed.
     */
    static Random random = new Random();

    /**
     * Inverts source and keeps only the bits also set in mask: source 0b0101 with mask 0b0111
     * gives 0b0010. The cast back to byte drops any mask bits above the low 8.
     */
    public static byte applyMask(byte source, int mask) {
        return (byte) (~source & mask);
    }

    public static int currentYear() {
        // Field 1 is Calendar.YEAR, read in the default time zone and locale.
        return Calendar.getInstance().get(1);
    }

    /**
     * Maps a chess piece letter, upper or lower case alike, to a number: pawn 1, knight 2, bishop
     * 3, rook 4, queen 5, king 6. Any other character gives -1, so callers must check for it.
     */
    public static int letterToCode(char c) {
        switch (c) {
            case 'B':
            case 'b':
                return 3;
            case 'K':
            case 'k':
                return 6;
            case 'N':
            case 'n':
                return 2;
            case 'P':
            case 'p':
                return 1;
            case 'Q':
            case 'q':
                return 5;
            case 'R':
            case 'r':
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Inclusive at both ends: randomInt(3, 5) asks nextInt(3) for 0..2 and adds 3, giving 3, 4 or
     * 5. A max below min makes the bound zero or negative, which nextInt rejects with
     * IllegalArgumentException; a span wider than Integer.MAX_VALUE overflows the bound the same
     * way.
     */
    public static int randomInt(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Linear scan; parseIntegers uses it to size its array.
     */
    private static int countChar(String string, char value) {
        int countResult = 0;
        int i = 0;
        while (i < string.length()) {
            if (string.charAt(i) == value) {
                countResult++;
            }
            i++;
        }
        return countResult;
    }

    /**
     * The int is widened with sign extension, so a negative a sets all 32 high bits of the result.
     */
    public static long bitwiseOr(int a, long b) {
        return ((long) a) | b;
    }

    /**
     * Returns null, not an empty string, when the package lookup fails; otherwise returns
     * versionName followed by a fixed two-line suffix.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "\n\nRelease by Sam Doe";
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Cuts code + 1 characters from the front and two from the end: "xabcyz" with code 0 gives
     * start 1, end 4 and "abc". Null input, strings of length 2 or less, and cuts that would leave
     * end before start come back unchanged. A code below -1 makes substring throw; that exception
     * is caught, printed to stdout, and the input returned.
     */
    public static String substringInner(String string, int code) {
        if (string != null && string.length() > 2) {
            int start = code + 1;
            try {
                int end = string.length() - 2;
                if (end >= start) {
                    string = string.substring(start, end);
                }
            } catch (StringIndexOutOfBoundsException e) {
                System.out.println("SIOBE for string " + string + " e.getMessage() " + e.getMessage());
            }
        }
        return string;
    }

    /**
     * Produces text like "1,2,3" in the set's own iteration order, so the output order is stable
     * only for ordered sets. A null or empty set gives "".
     */
    public static String joinIntegers(Set<Integer> set) {
        StringBuilder sb = new StringBuilder();
        if (!(set == null || set.size() <= 0)) {
            for (Integer i : set) {
                sb.append(i).append(',');
            }
            // Removes the comma added after the last element; the set had at least one element, so
            // there is a comma to remove.
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * A null array gives ""; a null element is written as "null".
     */
    public static String joinStrings(String[] array) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                sb.append(array[i]).append(',');
            }
            // Handles the empty-array case, where nothing was appended.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        return sb.toString();
    }

    /**
     * Fires a VIEW intent for the uri; if no installed app can handle it, shows the app_not_found
     * toast instead of throwing.
     */
    public static void openUri(Context context, Uri uri) {
        try {
            Intent myIntent = new Intent("android.intent.action.VIEW");
            // Clears the opened activity from the task when the task is later reset from the
            // launcher, so returning to the app lands on its own screens.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            myIntent.setData(uri);
            context.startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.app_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens an email composer with the given subject and a body of two blank lines followed by
     * getNetworkDescription. When error.log exists in the external cache directory, it is attached
     * as a stream and the type is set; otherwise the mail has no attachment.
     */
    public static void sendErrorEmail(Context context, String subject) {
        try {
            Intent i = new Intent("android.intent.action.SENDTO");
            File file = new File(context.getExternalCacheDir() + File.separator + "error.log");
            if (file.exists()) {
                i.setType("vnd.android.cursor.dir/email");
                i.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            }
            i.setData(Uri.parse(""));
            i.putExtra("android.intent.extra.SUBJECT", subject);
            i.putExtra("android.intent.extra.TEXT", "\n\n" + getNetworkDescription(context));
            // NEW_TASK lets this start from a context that is not an activity, such as an
            // application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Sorry, could not find any app on your device that can compose an email", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike trackEvent, there is no null check, so a null tracker throws NullPointerException.
     * The screen name is set on the tracker before sending so the screen-view hit carries it.
     */
    public static void trackScreen(Tracker tracker, String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void trackEvent(String screenName, String category, String action, String label, Tracker tracker) {
        // A null tracker turns this into a silent no-op.
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        }
    }

    /**
     * True when every bit set in source is also set in mask: source 0b0100 with mask 0b0110 is
     * true, and source 0b0101 with mask 0b0110 is false. A source of 0 is always true.
     */
    public static boolean hasBits(byte source, byte mask) {
        return (mask & source) == source;
    }

    /**
     * A phone here means portrait orientation and a width under 600 density-independent pixels. In
     * landscape the result is always false, whatever the screen size.
     */
    public static boolean isPhone(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in dp: 1080 px at density 3.0 gives 360, so a portrait 1080 px screen passes.
        return isPortrait(activity) && metrics.widthPixels / metrics.density < 600;
    }

    /**
     * Splits comma-separated integers into an array sized commas + 1. "1,2,3" gives [1, 2, 3]; a
     * trailing comma, as in "1,2,", leaves the last slot null; an empty string gives a one-element
     * array holding null; null gives an empty array. An empty or non-numeric item, as in "1,,2",
     * throws NumberFormatException.
     */
    public static Integer[] parseIntegers(String string) {
        Integer[] intArr = new Integer[string == null ? 0 : (countChar(string, ',') + 1)];
        if (string != null) {
            int index = 0;
            int j = 0;
            // 44 is the char code of ','. Each pass takes the text up to the next comma and moves
            // index past it.
            while (string.indexOf(44, index) >= 0) {
                String item = string.substring(index, string.indexOf(44, index));
                index += item.length() + 1;
                intArr[j] = Integer.valueOf(Integer.parseInt(item));
                j++;
            }
            // The text after the last comma; if it is empty, the last slot stays null.
            String rest = string.substring(index);
            if (!"".equals(rest)) {
                intArr[j] = Integer.valueOf(Integer.parseInt(rest));
            }
        }
        return intArr;
    }

    /**
     * Bitwise OR of the two bytes. Negative bytes are sign-extended before the OR, but the cast
     * back keeps only the low 8 bits, so the result matches a plain 8-bit OR.
     */
    public static byte mergeBits(byte first, byte second) {
        return (byte) (second | first);
    }

    /**
     * Reads the file in 8192-byte chunks and rebuilds each line byte by byte. At every newline it
     * compares the line's leading characters with the data array and counts the matches. A final
     * line with no trailing newline is never compared. The finally block closes the stream on both
     * a normal return and an IOException.
     */
    public static int countGames(String path) throws IOException {
        log("Count total games, filename " + path);
        InputStream is = new BufferedInputStream(new FileInputStream(path), 8192);
        try {
            int i;
            byte[] bytebuffer = new byte[8192];
            char[] data = {};
            int count = data.length;
            StringBuilder sb = new StringBuilder();
            char[] lineBuilder = new char[count];
            int readCount = 0;
            while (true) {
                int readChars = is.read(bytebuffer);
                // read returns -1 at end of file, and the count so far is the result.
                if (readChars <= 0) {
                    return readCount;
                }
                for (i = 0; i < readChars; i++) {
                    sb.append((char) bytebuffer[i]);
                    if (bytebuffer[i] == 10) {
                        // Lines shorter than the prefix cannot match, so they are skipped without
                        // copying.
                        if (sb.length() >= count) {
                            sb.getChars(0, count, lineBuilder, 0);
                            if (Arrays.equals(lineBuilder, data)) {
                                readCount++;
                            }
                        }
                        // Cleared at each newline, so the builder only ever holds the current
                        // line.
                        sb.delete(0, sb.length());
                    }
                }
            }
        } finally {
            is.close();
        }
    }

    /**
     * Character.isDigit also accepts Unicode digits from other scripts, not only '0' to '9'.
     */
    public static boolean isDigitChar(char digit) {
        return Character.isDigit(digit);
    }

    /**
     * The same subset test as hasBits, for an int against a long mask. A negative source is
     * sign-extended, so it can pass only if mask also has all 32 high bits set.
     */
    public static boolean containsBits(int source, long mask) {
        return (((long) source) & mask) == ((long) source);
    }

    /**
     * Uses the smaller screen side, so the answer does not change with rotation. Exactly 600 dp
     * counts as not a tablet.
     */
    public static boolean isTablet(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return ((float) Math.min(metrics.widthPixels, metrics.heightPixels)) / metrics.density > 600.0f;
    }

    public static void log(String pattern) {
        // Intentionally does nothing.
    }

    /**
     * Orientation 1 is Configuration.ORIENTATION_PORTRAIT; landscape and undefined both give
     * false.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == 1;
    }

    /**
     * Tests existence by package name: a successful lookup means installed, and
     * NameNotFoundException means not installed.
     */
    public static boolean isPackageInstalled(Context context, String appName) {
        try {
            context.getPackageManager().getPackageInfo(appName, 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns -1 when the package is not installed.
     */
    public static int getVersionCode(Context context, String appName) {
        int result = -1;
        PackageManager manager = context.getPackageManager();
        try {
            result = manager.getPackageInfo(appName, result).versionCode;
        } catch (NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Tries a package lookup, then checkInstallationFallback, then checkInstallationLast. It
     * returns true at the first lookup that succeeds and false only if all three fail.
     */
    public static boolean checkInstallation(Context context) {
        try {
            context.getPackageManager().getPackageInfo(new String(new char[]{}), 0);
            return true;
        } catch (NameNotFoundException e) {
            return checkInstallationFallback(context);
        }
    }

    /**
     * Returns the hash of the first signing certificate; 64 is PackageManager.GET_SIGNATURES. With
     * no signatures or a failed lookup, the same fixed fallback is returned, so callers cannot
     * tell those two cases apart by the value.
     */
    public static int getSignatureHash(Context context) {
        try {
            Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
            if (0 < sigs.length) {
                return sigs[0].hashCode();
            }
            return 1311007030;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 1311007030;
        }
    }

    /**
     * Keys a StringEncryptor with the decimal text of the signature hash, runs encrypt on the
     * input and trims surrounding whitespace from the result. A different signing certificate
     * gives a different key, while the fallback hash always gives the same one.
     */
    public static String decodeWithSignature(Context context, String string) {
        int signatureHash = getSignatureHash(context);
        return new StringEncryptor(String.valueOf(signatureHash)).encrypt(string).trim();
    }

    /**
     * A string of only whitespace counts as not empty.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() <= 0;
    }

    /**
     * Builds a VIEW intent from STORE_URL plus a referrer parameter. Its inner '=' and '&' are
     * percent-encoded as %3D and %26, so utm_source=<package>&utm_medium=android stays a single
     * parameter value. Any exception, not only a missing store app, ends in the error toast.
     */
    public static void openPlayStore(Context context) {
        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(new String(STORE_URL) + "&referrer=" + "utm_source" + "%3D" + context.getPackageName() + "%26" + "utm_medium" + "%3D" + "android"));
            context.startActivity(viewIntent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.error_no_google_play_app, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts anything Double.parseDouble accepts, including "NaN", "Infinity", exponents and
     * surrounding whitespace. A null input is not caught and throws NullPointerException.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Gives text shaped like "Android 30, <model>, network type: <type>, sub: <subtype>". With no
     * active network the last part is empty, leaving a trailing ", ".
     */
    public static String getNetworkDescription(Context context) {
        String sub = "";
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (networkInfo != null) {
            sub = "network type: " + networkInfo.getType() + ", sub: " + networkInfo.getSubtypeName();
        }
        return "Android " + Build.VERSION.SDK_INT + ", " + Build.MODEL + ", " + sub;
    }

    public static String normalizeString(String string) {
        return string.replace("", "");
    }

    public static Uri buildMarketUri(String packageName) {
        if ("release".equals("amazon")) {
            return Uri.parse("" + packageName);
        }
        return Uri.parse("market://details?id=" + packageName);
    }

    private static boolean checkInstallationFallback(Context context) {
        try {
            context.getPackageManager().getPackageInfo(new String(new char[]{}), 0);
            return true;
        } catch (NameNotFoundException e) {
            return checkInstallationLast(context);
        }
    }

    private static boolean checkInstallationLast(Context context) {
        try {
            context.getPackageManager().getPackageInfo(new String(new char[]{}), 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    public static boolean matchesPattern(String string) {
        return string.matches("");
    }

    public static String stripPattern(String string) {
        return string.replaceAll("", "").replaceAll("", "");
    }
}
