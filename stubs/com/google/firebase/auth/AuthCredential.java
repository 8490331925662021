// Stand-in for Firebase auth's AuthCredential (firebase-auth is not served): what a sign-in presents.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
