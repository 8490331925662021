package com.dorvinex.common.billing.util;

/**
 * Base64 text of bytes, as HttpHelper sends it in a Basic authorization header.
 */
public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
