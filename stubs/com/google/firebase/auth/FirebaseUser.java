// Stand-in for Firebase auth's FirebaseUser (firebase-auth is not served): the user a Google ID token signed
// in, with the details the token carried.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.auth.api.signin.IdToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    FirebaseUser(JSONObject claims) {
        uid = claims.optString("sub");
        displayName = claims.optString("name", null);
        email = claims.optString("email", null);
        photoUrl = claims.optString("picture", null);
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /** A Google sign-in is never anonymous. */
    public boolean isAnonymous() {
        return false;
    }

    /** A fresh Firebase ID token for this user, issued now. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            JSONObject claims = new JSONObject()
                    .put("iss", "firebase.standin")
                    .put("sub", uid)
                    .put("iat", System.currentTimeMillis() / 1000);
            if (email != null) {
                claims.put("email", email);
            }
            return Tasks.forResult(new GetTokenResult(IdToken.make(claims)));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
