// Stand-in for Firebase auth (firebase-auth is not served): one signed-in user per FirebaseApp, signed in
// with the Google ID tokens of the stand-in Google sign-in.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.IdToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> INSTANCES = new WeakHashMap<>();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = INSTANCES.get(app);
        if (auth == null) {
            auth = new FirebaseAuth();
            INSTANCES.put(app, auth);
        }
        return auth;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the account the credential's ID token names; a token that names none fails the task. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims = IdToken.read(credential.idToken);
        if (claims == null || claims.optString("sub").isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        final FirebaseUser user = new FirebaseUser(claims);
        currentUser = user;
        return Tasks.forResult((AuthResult) new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
