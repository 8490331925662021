package com.dorvinex.live.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.deviceinfo.DeviceInfoEndpoint;
import com.dorvinex.deviceinfo.model.DeviceInfo;
import com.dorvinex.live.purchase.AppUtils;
import com.google.android.gms.iid.InstanceID;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;

/**
 * Gets this device's push token, keeps it under "gcmtok" and registers it with the device
 * endpoint; "sentTokenToServer" tells MyApplication that it need not run again. Tournament topics
 * are TOPIC_PREFIX plus the tournament id.
 */
public class RegistrationIntentService extends IntentService {

    public static final String TOPIC_PREFIX = "/topics/";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        try {
            String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM", null);
            editor.putString("gcmtok", token);
            DeviceInfoEndpoint.Builder builder = new DeviceInfoEndpoint.Builder(AndroidHttp.newCompatibleTransport(),
                    new AndroidJsonFactory(), null);
            AppUtils.configureEndpoint(this, builder);
            builder.build().insertDeviceInfo(new DeviceInfo().setDeviceRegistrationID(token)
                    .setTimestamp(System.currentTimeMillis())).execute();
            editor.putBoolean("sentTokenToServer", true);
        } catch (IOException e) {
            // Not sent: MyApplication starts this service again on the next settings sync.
            editor.putBoolean("sentTokenToServer", false);
        }
        PrefsCompat.applyOrCommit(editor);
    }
}
