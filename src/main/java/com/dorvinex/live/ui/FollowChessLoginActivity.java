/*
 * Login screen built on SocialLoginActivity that records login analytics and returns the outcome
 * to its caller. If it is opened from the launcher while the app already has a running task, it
 * finishes at once. finishLogin, which onLoginLater calls with response -1, opens TabActivity
 * unless the flog extra was set. It tracks source, skip count and seconds taken unless the
 * response is 2. It always returns RESULT_OK with the email and response code.
 */
package com.dorvinex.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.infivention.sociallogin.ui.SocialLoginActivity;
import com.dorvinex.live.MyApplication;
import com.dorvinex.live.purchase.AppUtils;

public class FollowChessLoginActivity extends SocialLoginActivity {

    private boolean fromLogin;
    private boolean launchedFromLauncher;
    private long loginStartTime;

    @Override
    public void onLoginLater() {
        finishLogin(null, -1, 0);
        AppUtils.trackTourneyPage("LoginScreen", "Login", "source", (MyApplication) getApplication(), "later");
    }

    @Override
    public void finishLogin(String emailIfSignedIn, int signInResponse, int skipCount) {
        if (!fromLogin) {
            // This runs before the result is set, so TabActivity starts even though this screen
            // finishes right after.
            startTabActivity(emailIfSignedIn, signInResponse);
        }
        if (signInResponse != 2) {
            if (emailIfSignedIn != null) {
                AppUtils.trackTourneyPage("LoginScreen", "Login", "source", (MyApplication) getApplication(), emailIfSignedIn);
            }
            AppUtils.trackTourneyPage("LoginScreen", "Login", "skip_count", (MyApplication) getApplication(), String.valueOf(skipCount));
            // Counts whole seconds since the last onStart by integer division. For example, 12,900
            // ms is reported as "12".
            AppUtils.trackTourneyPage("LoginScreen", "Login", "time_taken", (MyApplication) getApplication(), String.valueOf((System.currentTimeMillis() - loginStartTime) / 1000));
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("sisrc", emailIfSignedIn);
        resultIntent.putExtra("login_type", signInResponse);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    protected void startTabActivity(String email, int signInResponse) {
        // launchedFromLauncher is set only on the early-exit path in onCreate.
        if (!launchedFromLauncher) {
            Intent intent = new Intent(this, TabActivity.class);
            intent.putExtra("sisrc", email);
            intent.putExtra("login_type", signInResponse);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Not being task root with a launcher MAIN intent means the app already has a running
        // task. Finishing here leaves the user in that task. super.onCreate still runs first
        // because every activity must call it.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            launchedFromLauncher = true;
            super.onCreate(savedInstance);
            finish();
            return;
        }

        // currentUser, a field inherited from the base class, is filled before super.onCreate
        // runs.
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Login", FollowChessLoginActivity.class.getSimpleName());
        if (currentUser != null) {
            Log.d("FollowChessLoginActivity", "curr user: "
                    + currentUser.getUid() + " name " + currentUser.getDisplayName() +
                    " is anon " + currentUser.isAnonymous());
        }

        // When flog is true, finishLogin only sets the result and does not start TabActivity.
        fromLogin = getIntent().getBooleanExtra("flog", false);
        AppUtils.trackScreen((MyApplication) getApplication(),
                "LoginScreen");
        super.onCreate(savedInstance);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on every onStart, so time_taken counts from the most recent return to this screen.
        loginStartTime = System.currentTimeMillis();
    }

}
