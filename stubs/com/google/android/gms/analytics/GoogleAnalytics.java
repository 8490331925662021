// Stand-in for Google Analytics (play-services-analytics-impl is not served): makes the trackers, whose
// hits stay in this process.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the configuration in an XML resource; the stand-in keeps hits and needs no property id. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
