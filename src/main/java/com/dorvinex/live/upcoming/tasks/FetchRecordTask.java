/*
 * Loads one Record from the backend API for a given URL off the main thread and hands it to a
 * ResultListener. doInBackground builds a fresh RecordApi client, lets AppUtils configure it and
 * runs the request. onPostExecute then passes the result to the callback on the main thread. A
 * failed request is printed and delivered as null, so listeners must handle a null Record.
 */
package com.dorvinex.live.upcoming.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.backend.endpoint.api.RecordApi;
import com.backend.endpoint.api.model.Record;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.upcoming.util.Callbacks;

import java.io.IOException;

public class FetchRecordTask extends AsyncTask<Void, Void, Record> {
    Callbacks.ResultListener callback;
    String url;
    final Context context;

    public FetchRecordTask(Context context, String url, Callbacks.ResultListener callback) {
        // Keeps the application context, so a running task holds no Activity.
        this.context = context.getApplicationContext();
        this.url = url;
        this.callback = callback;
    }

    private RecordApi createService() {
        RecordApi.Builder client = new RecordApi.Builder(AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        AppUtils.configureEndpoint(context, client);

        RecordApi service = client.build();
        return service;
    }

    protected Record fetchRecord(Void... params) {
        Record record = null;

        RecordApi service = createService();
        try {
            record = service.getRecord(url).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return record;
    }

    protected void deliverResult(Record record){
        callback.onResultLoaded(record);
    }

    @Override
    protected Record doInBackground(Void... params) {
        return fetchRecord(params);
    }

    @Override
    protected void onPostExecute(Record record) {
        deliverResult(record);
    }
}
