package com.dorvinex.live.purchase;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

public class CustomTabLauncher {

    /**
     * Opens uri in a Custom Tab pinned to the package found. If none is found, the callback
     * handles the uri, and a null callback means nothing opens.
     */
    public static void openUrl(Activity activity, CustomTabsIntent intent, Uri uri, FallbackCallback callback) {
		String packageName = org.chromium.customtabsclient.shared.a.a(activity);
		//If we cant find a package name, it means theres no browser that supports
        //Chrome Custom Tabs installed. So, we hand over to the fallback callback
        if (packageName == null) { 
            if(callback != null) {
                callback.onFallback(activity, uri);
            }
        } else {
            // Setting the package sends the tab to that browser instead of leaving the choice to
            // the system.
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, uri);
        }
    }

    public interface FallbackCallback {
        void onFallback(Activity activity, Uri uri);
    }
}
