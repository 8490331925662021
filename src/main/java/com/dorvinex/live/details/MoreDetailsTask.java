/*
 * Fetches a tournament's details from the tournament endpoint on a background thread and hands
 * them to a PairingsListener on the UI thread, or hands it null if the network call fails.
 * doInBackground narrows the raw parameters to strings for fetchDetails, and onPostExecute passes
 * the result to deliverResult.
 */
package com.dorvinex.live.details;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.upcoming.util.Callbacks;
import com.dorvinex.pgnfetcher.tournament.endpoint.TournamentEndpoint;
import com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails;

import java.io.IOException;

public class MoreDetailsTask extends AsyncTask {

    private static final String TAG = MoreDetailsTask.class.getSimpleName();

    Callbacks.PairingsListener listener;
    private final Context context;

    public MoreDetailsTask(Callbacks.PairingsListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Builds a new endpoint client on every fetch. No request initializer is passed, so
     * AppUtils.configureEndpoint must set up the builder before build.
     */
    private TournamentEndpoint buildService() {
        TournamentEndpoint endpoint;
        TournamentEndpoint.Builder builder = new TournamentEndpoint.Builder(AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        AppUtils.configureEndpoint(context, builder);
        endpoint = builder.build();
        return endpoint;
    }

    protected TournamentDetails fetchDetails(final String... params) {
        TournamentEndpoint service = buildService();
        TournamentDetails details;
        try {

            // The first execute argument is the tournament id; at least one argument is required,
            // since params[0] is read without a check.
            String tourneyId = params[0];
            details = service
                    .tourneyDetails(tourneyId,
                            AppUtils.deriveKey(context, new char[] {'g','e','t',
                                    'M','o','r','e','D','e','t','a','i','l','s'}))
                    .execute();
        } catch (IOException e) {
            e.printStackTrace();
            details = null;
        }

        return details;
    }

    protected void deliverResult(
            TournamentDetails details) {

        if(listener != null) {
            listener.onPairingsLoaded(details);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any argument is not a String.
        return fetchDetails(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((TournamentDetails) result);
    }
}
