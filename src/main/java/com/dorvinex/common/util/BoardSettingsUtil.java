package com.dorvinex.common.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class BoardSettingsUtil {

    /** The log file, which CommonUtils.sendErrorEmail attaches to a feedback e-mail. */
    public static String getLogPath(Context context) {
        return context.getExternalCacheDir() + File.separator + "error.log";
    }
}
