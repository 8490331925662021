package lib.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Identifies this device to the sync server.
 */
public class DeviceInfo {

    /** The device's Android id, stable for this app on this device. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
