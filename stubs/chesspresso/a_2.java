// Part of a stand-in for the chesspresso chess library used by the app.
package chesspresso;

/**
 * Square helpers. Squares are numbered 0..63 with a1 = 0, b1 = 1, ..., h1 = 7, a2 = 8, ..., h8 = 63.
 */
public class a_2 {

    private a_2() {
    }

    /** Name of a square, for example 0 gives "a1" and 63 gives "h8"; out-of-range gives "-". */
    public static String e(int sqi) {
        if (sqi < 0 || sqi > 63) {
            return "-";
        }
        return new String(new char[] { (char) ('a' + sqi % 8), (char) ('1' + sqi / 8) });
    }
}
