/*
 * When the instance-ID token is refreshed, starts RegistrationIntentService to register again; it
 * keeps no state.
 */
package com.dorvinex.live.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        // Register again with the refreshed token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

    }
}
