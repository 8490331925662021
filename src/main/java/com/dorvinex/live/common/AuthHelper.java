package com.dorvinex.live.common;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Who is signed in to the chat.
 */
public class AuthHelper {

    public static boolean isSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }
}
