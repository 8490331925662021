/*
 * Bridges a Google sign-in result to Firebase sign-in and reports the outcome to the calling
 * activity. startSignIn remembers the activity, then hands the result, this handler as callback
 * and the FirebaseAuth instance to LHelper; onResult later forwards the boolean to the activity as
 * a LoginListener. initAuth only passes the same FirebaseAuth instance to LHelper's signOut.
 */
package com.dorvinex.live.chat;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.gift.GiftCallbacks;
import com.dorvinex.gift.util.LHelper;
import com.dorvinex.live.MyApplication;

public class LoginHandler implements GiftCallbacks.BooleanCallback {

    public interface LoginListener {

        void onLoginComplete(boolean result);
    }

    private static final String TAG = LoginHandler.class.getSimpleName();
    private AppCompatActivity activity;

    /**
     * Uses the app's own default FirebaseApp, so the activity's Application must be a
     * MyApplication or the cast throws.
     */
    private FirebaseAuth getFirebaseAuth(AppCompatActivity activity) {
        return FirebaseAuth.getInstance(((MyApplication) activity.getApplication()).getDefaultFirebaseApp());
    }

    public void initAuth(AppCompatActivity activity) {
        LHelper helper = new LHelper(activity);
        helper.signOut(getFirebaseAuth(activity));
    }

    /**
     * The activity must implement LoginListener, because onResult casts it to that type.
     */
    public void startSignIn(AppCompatActivity activity, GoogleSignInResult gsOptions) {

        this.activity = activity;

        FirebaseAuth auth = getFirebaseAuth(activity);

        LHelper helper = new LHelper(activity);
        helper.handleSignInResult(gsOptions, this, activity, auth);
    }

    @Override
    public void onResult(boolean result) {
        // Drops a result that arrives before any sign-in started or after the activity began
        // finishing, so no callback reaches a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((LoginListener) activity).onLoginComplete(result);
    }

}
