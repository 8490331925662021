/*
 * Fetches settings text from the server on a background thread and hands it to a callback.
 * doInBackground calls fetchSettings, which builds a query from the token, package name and email
 * and appends it to SettingsLoader.settingsUrl. onPostExecute then passes the response to
 * deliverResult.
 */
package com.dorvinex.gift.settings;

import android.os.AsyncTask;

import com.dorvinex.gift.GiftCallbacks;
import com.dorvinex.gift.util.AppUtil;
import com.dorvinex.gift.util.QueryBuilder;

import java.io.IOException;

class SettingsFetchTask extends AsyncTask {

    private static final String TAG = SettingsFetchTask.class.getSimpleName();

    String emailId;
    String token;
    GiftCallbacks.StringCallback callback;
    String packageName;

    public SettingsFetchTask(String emailId, String token, GiftCallbacks.StringCallback callback, String packageName) {
        this.emailId = emailId;
        this.token = token;
        this.callback = callback;
        this.packageName = packageName;
    }

    protected String fetchSettings(Object... params) {

        QueryBuilder queryBuilder = new QueryBuilder("token", token);
        queryBuilder.addParam("packageName", packageName);
        queryBuilder.addParam("emailId", emailId);

        String response;
        // An IOException is printed and turned into null, so the callback receives null on
        // failure.
        try {
            response = AppUtil.readUrl(SettingsLoader.settingsUrl
                    + queryBuilder.getQuery());
        } catch (IOException ex) {
            ex.printStackTrace();
            response = null;
        }

        return response;
    }

    protected void deliverResult(String result) {
        callback.onResult(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchSettings(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The cast holds because doInBackground only returns the String from fetchSettings, or
        // null.
        deliverResult((String) o);
    }
}
