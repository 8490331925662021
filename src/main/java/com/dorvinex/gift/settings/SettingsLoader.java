/*
 * Starts a settings fetch for the currently signed-in Firebase user. It requests an ID token and,
 * once that succeeds, runs a SettingsFetchTask with the user's email and token. If no user is
 * signed in or the token request fails, nothing runs and the callback is never called.
 */
package com.dorvinex.gift.settings;

import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.dorvinex.gift.GiftCallbacks;

public class SettingsLoader {

    private static final String TAG = SettingsLoader.class.getSimpleName();

    /** The settings request's address; the server setting replaces it. */
    public static String settingsUrl = "https://settings.example/getsettings?";

    public static void loadSettings(final String packageName, final GiftCallbacks.StringCallback callback) {

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {

            // Passing true forces a fresh token instead of a cached one.
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                String token = task.getResult().getToken();
                                // The fetch runs on the thread pool executor, so it can run
                                // alongside other AsyncTasks rather than wait in the default
                                // serial queue.
                                new SettingsFetchTask(user.getEmail(), token, callback, packageName)
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });
        }
    }
}
