/*
 * Holds the tournaments fetched from the tournament endpoint, keyed by tournament code name, in
 * one lazily created shared instance.
 */
package com.dorvinex.live.controller;

import android.content.Context;
import android.util.Log;

import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.pgnfetcher.tournament.endpoint.TournamentEndpoint;
import com.dorvinex.pgnfetcher.tournament.model2.CollectionResponse;
import com.dorvinex.pgnfetcher.tournament.model2.Tournament;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TourneyController {
    /**
     * Each successful load replaces this map with a new one rather than clearing it, and volatile
     * makes the new reference visible to other threads. It stays null until the first load that
     * returns items.
     */
    public volatile Map<String, Tournament> tourneys;
    private static TourneyController instance;
    private TourneyController(Context context) {

    }
    /**
     * Lazy creation is not synchronized, and the context is not kept.
     */
    public static TourneyController getInstance(Context context) {
        if(instance == null) {
            instance = new TourneyController(context);
        }
        return instance;
    }



    /**
     * Runs the request synchronously, so call it off the main thread. On an IOException, an empty
     * response or null items, the previous map is left unchanged. When two tournaments share a
     * code name, the last one is kept.
     */
    public void loadTourneys(Context context) {
        String key = AppUtils.deriveKey(context, new char[]{});
        TournamentEndpoint.Builder endpointBuilder = new TournamentEndpoint.Builder(AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        AppUtils.configureEndpoint(context, endpointBuilder);
        TournamentEndpoint endpoint = endpointBuilder.build();
        try {
            CollectionResponse tournamentCollectionResponse = endpoint.collectionTournament(key).execute();
            if(tournamentCollectionResponse != null && !tournamentCollectionResponse.isEmpty()) {
                if(tournamentCollectionResponse.getItems() != null) {
                    tourneys = new HashMap<>();
                    for (Tournament tournament : tournamentCollectionResponse.getItems()) {
                        String trnCodeStr = tournament.getTrnCode().getName();
                        tourneys.put(trnCodeStr, tournament);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("TourneyController", "Some error occurred downloading tourney details, " + e.getMessage());
        }

    }
}
