// Stand-in for the ID tokens Google sign-in and Firebase auth hand out (both are stand-ins here): a JSON Web
// Token with the claims in clear and no signature, read back by the stand-in Firebase auth.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class IdToken {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private IdToken() {
    }

    public static String make(JSONObject claims) {
        return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
    }

    /** The token's claims, or null when it is not such a token. */
    public static JSONObject read(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.decode(parts[1], FLAGS), StandardCharsets.UTF_8));
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }
}
