/*
 * Declares the listener interfaces that background loaders use to hand back a fetched Record or
 * loaded tournament details.
 */
package com.dorvinex.live.upcoming.util;

import com.backend.endpoint.api.model.Record;
import com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails;

public class Callbacks {
    public static interface ResultListener {
        public void onResultLoaded(Record record);
    }

    public static interface PairingsListener {
        public void onPairingsLoaded(TournamentDetails details);
    }
}
