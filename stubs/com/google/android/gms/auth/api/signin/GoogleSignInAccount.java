// Stand-in for Google sign-in's GoogleSignInAccount (see Auth): the signed-in account as the app receives it.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /** The ID token for the server client id the sign-in asked for; null when it asked for none. */
    public String getIdToken() {
        return idToken;
    }
}
