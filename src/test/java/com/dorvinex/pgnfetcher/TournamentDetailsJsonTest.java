package com.dorvinex.pgnfetcher;

import static org.junit.Assert.assertEquals;

import com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails;
import com.google.api.client.json.gson.GsonFactory;

import org.junit.Test;

public class TournamentDetailsJsonTest {

    @Test
    public void detailsAnswerIsReadThroughTheModel() throws Exception {
        String json = "{\"info\":\"<b>Nine rounds</b>\","
                + "\"pairings\":\"[{\\\"round\\\":\\\"1\\\",\\\"pairings\\\":[]}]\","
                + "\"schedule\":\"[{\\\"round_id\\\":\\\"1\\\",\\\"time\\\":\\\"2026-12-20 14:00+0000\\\"}]\"}";
        TournamentDetails details = GsonFactory.getDefaultInstance().fromString(json, TournamentDetails.class);
        assertEquals("<b>Nine rounds</b>", details.getInfo());
        assertEquals("[{\"round\":\"1\",\"pairings\":[]}]", details.getPairings());
        assertEquals("[{\"round_id\":\"1\",\"time\":\"2026-12-20 14:00+0000\"}]", details.getSchedule());
    }

}
