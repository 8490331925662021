// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso.position;

/** Conversion between numeric annotation glyphs (NAGs) and their text. */
public class i {

    private static final short[] NAGS = { 1, 2, 3, 4, 5, 6, 10, 13, 14, 15, 16, 17, 18, 19, 44,
            142, 146 };
    private static final String[] SYMBOLS = { "!", "?", "!!", "??", "!?", "?!", "=", "\u221E",
            "+/=", "=/+", "\u00B1", "-/+", "+-", "-+", "=/\u221E", "\u2313", "N" };

    private i() {
    }

    /** Symbol of a NAG, for example 1 gives "!"; NAGs without a symbol give "$n". */
    public static String a(short nag) {
        for (int k = 0; k < NAGS.length; k++) {
            if (NAGS[k] == nag) {
                return SYMBOLS[k];
            }
        }
        return "$" + nag;
    }

    /** NAG of a symbol, "$n" or plain number; 0 if the text is not recognised. */
    public static short a(String text) {
        if (text == null) {
            return 0;
        }
        String s = text.trim();
        for (int k = 0; k < SYMBOLS.length; k++) {
            if (SYMBOLS[k].equals(s)) {
                return NAGS[k];
            }
        }
        if ("+/-".equals(s)) {
            return 16;
        }
        if (s.startsWith("$")) {
            s = s.substring(1);
        }
        try {
            int nag = Integer.parseInt(s);
            return nag >= 0 && nag <= 255 ? (short) nag : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
