package com.dorvinex.pgnfetcher;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvinex.common.HttpHelper;
import com.dorvinex.deviceinfo.DeviceInfoEndpoint;
import com.dorvinex.deviceinfo.model.DeviceInfo;
import com.dorvinex.live.purchase.AppUtils;
import com.dorvinex.live.ui.AppTestSupport;
import com.dorvinex.live.upcoming.pojo.PairingRecord;
import com.dorvinex.live.upcoming.pojo.Schedule;
import com.dorvinex.pgnfetcher.gameendpoint.GameEndpoint;
import com.dorvinex.pgnfetcher.news.client.NewsMetaCollectionClient;
import com.dorvinex.pgnfetcher.news.model.Article;
import com.dorvinex.pgnfetcher.tournament.endpoint.TournamentEndpoint;
import com.dorvinex.pgnfetcher.tournament.model.Game;
import com.dorvinex.pgnfetcher.tournament.model.GameStatusQuery;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatus;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatusItem;
import com.dorvinex.pgnfetcher.tournament.model2.StandingsGroup;
import com.dorvinex.pgnfetcher.tournament.model2.Tournament;
import com.dorvinex.pgnfetcher.tournament.model2.TournamentDetails;
import com.google.api.client.googleapis.services.AbstractGoogleClient;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's endpoint clients and HttpHelper against the stand-in data server on a free port,
 * reached through the server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class DataServerClientsTest {

    private static final String OPEN = "riverside-open-2024";
    private static final String WOMEN = "riverside-women-2024";

    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    private GameEndpoint games() {
        return configured(new GameEndpoint.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)).build();
    }

    private TournamentEndpoint tournaments() {
        return configured(new TournamentEndpoint.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)).build();
    }

    private static <B extends AbstractGoogleClient.Builder> B configured(B builder) {
        AppUtils.configureEndpoint(RuntimeEnvironment.getApplication(), builder);
        return builder;
    }

    private void advance(String trn, long game) throws IOException {
        server.advance("?trn=" + trn + "&game=" + game);
    }

    @Test
    public void gamesOfATournamentComeFromItsPgn() throws IOException {
        List<Game> items = games().games(OPEN, "any-hash").execute().getItems();
        assertEquals(9, items.size());
        Game first = items.get(0);
        assertEquals(1101L, (long) first.getId().getId());
        assertEquals("1", first.getId().getParent().getName());
        assertEquals(1L, (long) first.getRoundOrdinal());
        assertEquals("Lindqvist, Arvid", first.getWhite());
        assertEquals("1/2-1/2", first.getResult());
        assertTrue(first.getPgn().getValue().contains("16. Bf4 {[%clk 1:13:36]} 1/2-1/2"));
        Game live = items.get(6);
        assertEquals("*", live.getResult());
        assertTrue(live.getPgn().getValue().contains("7. Bxc4"));
        assertTrue(!live.getPgn().getValue().contains("8. O-O"));
        try {
            games().games("no-such-tourney", "any-hash").execute();
            fail();
        } catch (IOException expected) {
            // GameFetchTask shows its server error for this.
        }
    }

    @Test
    public void liveStatusesBringTheMovesAfterTheClientsPly() throws IOException {
        GameStatusQuery query = new GameStatusQuery().setTrnCodes(asList(OPEN, OPEN))
                .setFcGameIds(asList(1107L, 1101L)).setLastModifiedFromClient(asList(0L, Long.MAX_VALUE))
                .setPliesFromClient(asList(12, 31));
        List<LiveGameStatusItem> items = games().liveGameStatuses("any-hash", query).execute().getItems();
        assertEquals(2, items.size());
        assertEquals(1107L, (long) items.get(0).getFcGameId());
        LiveGameStatus live = items.get(0).getLiveGameStatus();
        assertEquals(0, (int) live.getStatus());
        assertEquals(12, (int) live.getNumOfPlies());
        assertEquals("Bxc4", live.getMoveList().get(0).getMove());
        assertEquals("1:23:22", live.getMoveList().get(1).getClock());
        assertEquals(asList("1:22:01", "1:23:22"), live.getClocks());
        assertEquals("*", live.getResult());
        assertEquals("Rao, Nalini", live.getBPlayer().getName());
        assertEquals(1, (int) items.get(1).getLiveGameStatus().getStatus());

        advance(OPEN, 1107);
        query = new GameStatusQuery().setTrnCodes(asList(OPEN)).setFcGameIds(asList(1107L))
                .setLastModifiedFromClient(asList(live.getLastModified())).setPliesFromClient(asList(14));
        LiveGameStatus next = games().liveGameStatuses("any-hash", query).execute().getItems().get(0)
                .getLiveGameStatus();
        assertEquals(0, (int) next.getStatus());
        assertEquals(1, next.getMoveList().size());
        assertEquals("O-O", next.getMoveList().get(0).getMove());
        assertTrue(next.getLastModified() > live.getLastModified());
    }

    @Test
    public void tournamentsAreListedWithTheirCodes() throws IOException {
        List<Tournament> items = tournaments().collectionTournament("any-hash").execute().getItems();
        assertEquals(3, items.size());
        assertEquals(OPEN, items.get(0).getTrnCode().getName());
        assertEquals(1, (int) items.get(0).getStatus());
        assertEquals(0, (int) items.get(2).getStatus());
        assertTrue(items.get(0).getLastModified() > 0);
        assertEquals(3, new JsonParser().parse(items.get(0).getScheduleJson().getValue()).getAsJsonArray().size());
    }

    @Test
    public void standingsFollowTheResultsOfFinishedGames() throws IOException {
        StandingsGroup group = tournaments().standings(OPEN, "any-hash").execute();
        assertEquals("Open", group.getGroupName());
        assertEquals(WOMEN, group.getLinkedTrns());
        assertEquals("Women", group.getLinkedGroupNames());
        JsonArray rows = new JsonParser().parse(group.getStandings().getValue()).getAsJsonObject()
                .getAsJsonArray("lstStandingFields");
        assertEquals(6, rows.size());
        JsonObject top = rows.get(0).getAsJsonObject();
        assertEquals("Castellanos, Mireya", top.get("name").getAsString());
        assertEquals("1.5", top.get("points").getAsString());
        assertEquals("1", top.get("rank").getAsString());

        for (int i = 14; i < 28; i++) {
            advance(OPEN, 1107);
        }
        StandingsGroup after = tournaments().standings(OPEN, "any-hash").execute();
        top = new JsonParser().parse(after.getStandings().getValue()).getAsJsonObject()
                .getAsJsonArray("lstStandingFields").get(0).getAsJsonObject();
        assertEquals("Lindqvist, Arvid", top.get("name").getAsString());
        assertEquals("2", top.get("points").getAsString());
        assertTrue(after.getLastModifiedStandings() > group.getLastModifiedStandings());
    }

    @Test
    public void detailsGiveInfoPairingsAndSchedule() throws Exception {
        TournamentDetails details = tournaments().tourneyDetails(WOMEN, "any-hash").execute();
        assertTrue(details.getInfo().startsWith("<p>"));
        List<PairingRecord.RoundPairings> rounds = new Gson().fromJson(details.getPairings(),
                new TypeToken<ArrayList<PairingRecord.RoundPairings>>() {}.getType());
        assertEquals(2, rounds.size());
        PairingRecord board1 = rounds.get(1).getPairings().get(0);
        assertEquals(1, board1.getBoardNo());
        assertEquals("Vermeulen, Ilse", board1.getWhiteRecord().getName());
        assertEquals(0.5f, board1.getWhiteRecord().getPoints(), 0f);
        assertEquals(1, board1.getBlackRecord().getSeedNo());
        assertEquals("*", board1.getResult());
        List<Schedule> schedule = new Gson().fromJson(details.getSchedule(),
                new TypeToken<ArrayList<Schedule>>() {}.getType());
        assertEquals(2, schedule.size());
        assertNotNull(new SimpleDateFormat("yyyy-MM-dd HH:mmZ").parse(schedule.get(1).getTime()));
    }

    @Test
    public void newsPagesHoldOnlyNewerArticles() throws IOException {
        NewsMetaCollectionClient client = configured(new NewsMetaCollectionClient.Builder(new NetHttpTransport(),
                GsonFactory.getDefaultInstance(), null)).build();
        List<Article> items = client.getPage("-1", true).execute().getItems();
        assertEquals(3, items.size());
        assertEquals("n2024-002", items.get(0).getId());
        assertEquals(server.server.baseUrl() + "/storage/news/n2024-002.png", items.get(0).getThumbnailUrl());
        assertNull(items.get(1).getThumbnailUrl());
        assertTrue(Long.parseLong(items.get(1).getTimestamp()) > Long.parseLong(items.get(2).getTimestamp()));
        assertTrue(client.getPage(items.get(0).getTimestamp(), true).execute().getItems().isEmpty());
        assertTrue(HttpHelper.fetch(AppUtils.newsDir + items.get(0).getId()).contains("Brenner"));
    }

    @Test
    public void deviceSubscribesToATournament() throws IOException {
        DeviceInfoEndpoint endpoint = configured(new DeviceInfoEndpoint.Builder(new NetHttpTransport(),
                GsonFactory.getDefaultInstance(), null)).build();
        DeviceInfo stored = endpoint.insertDeviceInfo(new DeviceInfo().setDeviceRegistrationID("token-1")
                .setTimestamp(5L)).execute();
        assertEquals("token-1", stored.get("deviceRegistrationID"));
        assertNull(endpoint.subscribeToTourney("any-hash", "token-1", OPEN).execute());
        assertTrue(server.server.subscriptions("token-1").contains(OPEN));
        try {
            endpoint.subscribeToTourney("any-hash", "token-1", "no-such-tourney").execute();
            fail();
        } catch (IOException expected) {
            // SubscribeTask reports the failure.
        }
    }

    @Test
    public void storageFilesAnswerOnlyWhenModified() throws IOException {
        String list = AppUtils.configDir + "tourney.json";
        HttpHelper.HttpResponse first = HttpHelper.fetchIfModified(list, 0);
        assertEquals(3, new JsonParser().parse(first.content).getAsJsonObject().getAsJsonArray("trns").size());
        assertNull(HttpHelper.fetchIfModified(list, first.lastModified));
        assertEquals(first.content.trim(), HttpHelper.fetchWithAuth(new String(AppUtils.liveBaseUrl) + "tourney.json",
                "user", "pass").trim());

        String pgn = AppUtils.pgnsDir + OPEN + ".pgn.gz";
        HttpHelper.HttpResponse games = HttpHelper.fetchIfModified(pgn, 0);
        assertNull(HttpHelper.fetchIfModified(pgn, games.lastModified));
        advance(OPEN, 1108);
        HttpHelper.HttpResponse moved = HttpHelper.fetchIfModified(pgn, games.lastModified);
        assertEquals(games.content.split("%clk").length + 1, moved.content.split("%clk").length);
    }
}
