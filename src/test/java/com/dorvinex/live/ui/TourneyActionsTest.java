package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.TourneyTestSupport.later;
import static com.dorvinex.live.ui.TourneyTestSupport.openBoards;
import static com.dorvinex.live.ui.TourneyTestSupport.shown;
import static com.dorvinex.live.ui.TourneyTestSupport.tapAction;
import static com.dorvinex.live.ui.TourneyTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.dailymotion.websdk.DMWebVideoView;
import com.dorvinex.live.R;
import com.dorvinex.live.branding.BrandingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** A live tournament's row actions: standings, details, all games, video, branding, website. */
@RunWith(RobolectricTestRunner.class)
public class TourneyActionsTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void standingsOfEachGroupAndAPlayersGames() {
        TabActivity tab = AppTestSupport.startApp();
        tapAction(tab, 0, R.id.btnStandings);
        AppTestSupport.waitUntil("the standings", () -> shown(tab) instanceof StandingsParentFragment
                && AppTestSupport.texts(tab).contains("Marquez, Sofia"));
        List<String> texts = AppTestSupport.texts(tab);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Standings - Riverside Spring Open 2024", "Open", "Women")));
        // Open: Castellanos first on 1.5 points; Women: Marquez first on 1.5.
        assertEquals(Arrays.asList("1", "Castellanos, Mireya", "ESP", "2578", "1.5"),
                texts.subList(texts.indexOf("Castellanos, Mireya") - 1, texts.indexOf("Castellanos, Mireya") + 4));
        assertEquals(Arrays.asList("1", "Marquez, Sofia", "ARG", "2388", "1.5"),
                texts.subList(texts.indexOf("Marquez, Sofia") - 1, texts.indexOf("Marquez, Sofia") + 4));

        // the header row names no player
        ListView rows = shown(tab).getView().findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppTestSupport.settle();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(tab) instanceof StandingsParentFragment);

        TourneyTestSupport.tapPlayer(shown(tab).getView().findViewById(R.id.listView), "Rao, Nalini");
        AppTestSupport.waitUntil("Rao's games", () -> shown(tab) instanceof AllGamesFragment
                && AppTestSupport.texts(tab).contains("D58"));
        texts = AppTestSupport.texts(tab);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Rao, Nalini", "D19", "C18", "D58")));
        assertFalse(texts.toString(), texts.contains("C67"));
    }

    @Test
    public void tournamentWithoutStandingsSaysNoStandings() throws Exception {
        // No game of Harbor City Rapid has a result yet.
        server.restartWith("pgns/harbor-rapid-2024.pgn", t -> t.replaceAll("1-0|0-1|1/2-1/2", "*"));
        TabActivity tab = AppTestSupport.startApp();
        tapAction(tab, 2, R.id.btnStandings);
        AppTestSupport.waitUntil("the answer", () -> tab.getString(R.string.no_standings).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(tab) instanceof StandingsParentFragment);
    }

    @Test
    public void detailsShowInfoPairingsScheduleAndTheWebPage() {
        TabActivity tab = AppTestSupport.startApp();
        tapAction(tab, 0, R.id.btnDetails);
        AppTestSupport.waitUntil("the details", () -> shown(tab) instanceof TourneyDetailFragment
                && AppTestSupport.texts(tab).contains("Round 3"));
        View details = shown(tab).getView();
        assertTrue(AppTestSupport.texts(tab).toString().contains("Six-player round robin"));
        RecyclerView schedule = details.findViewById(R.id.schedule_recycler_view);
        assertEquals(3, schedule.getAdapter().getItemCount());
        assertEquals("Round 3", text(schedule.getChildAt(2), R.id.schedule_round));

        ViewPager pairings = details.findViewById(R.id.pager);
        assertEquals(3, pairings.getAdapter().getCount());
        pairings.setCurrentItem(2);
        later(10);
        View round3 = null;
        for (int i = 0; i < pairings.getChildCount(); i++) {
            if ("Round 3".equals(text(pairings.getChildAt(i), R.id.roundId))) {
                round3 = pairings.getChildAt(i);
            }
        }
        ListView boards = round3.findViewById(R.id.roundlist);
        assertEquals(3, boards.getCount());
        assertEquals("Lindqvist, Arvid", text(boards.getChildAt(0), R.id.playername));
        assertEquals("Rao, Nalini", text(boards.getChildAt(0), R.id.playername1));

        shadowOf(tab).clickMenuItem(R.id.menu_open_web);
        assertEquals(Uri.parse("https://riverside-chess.example/open"), shadowOf(tab).getNextStartedActivity().getData());
    }

    @Test
    public void allGamesByRoundFilteredAsBoardsOpenedAndSavedAsPgn() {
        TabActivity tab = AppTestSupport.startApp();
        tapAction(tab, 0, R.id.btnAllGames);
        AppTestSupport.waitUntil("the games", () -> shown(tab) instanceof AllGamesFragment
                && AppTestSupport.texts(tab).contains("D19"));
        AllGamesFragment games = (AllGamesFragment) shown(tab);
        assertTrue(AppTestSupport.texts(tab).containsAll(Arrays.asList("All games - Riverside Spring Open 2024", "Round 3",
                "Lindqvist, Arvid (2612)", "Rao, Nalini (2541)", "*")));

        ((EditText) tab.findViewById(R.id.searchBox)).setText("Sorokina");
        AppTestSupport.waitUntil("Sorokina's games", () -> !AppTestSupport.texts(tab).contains("D19"));
        shadowOf(tab).clickMenuItem(R.id.change_grid_view);
        later(10);
        List<String> texts = AppTestSupport.texts(tab);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mensah K  1-0  Sorokina Y", "Sorokina Y  ½-½  Brenner T",
                "Lindqvist A  ½-½  Sorokina Y")));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(tab).clickMenuItem(R.id.download_pgn);
        AppTestSupport.waitUntil("the saved file", () -> games.savedPgnPath != null);
        later(10);
        File saved = new File(games.savedPgnPath);
        assertEquals("riverside_spring_open_2024.pgn", saved.getName());
        assertTrue(saved.length() > 0);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) tab.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(10);
        Intent chooser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse(games.savedPgnPath),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        GridView grid = tab.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        later(100);
        AppTestSupport.waitUntil("the tapped game", () -> shown(tab) instanceof AnalysisBoardFragment);
        assertTrue(AppTestSupport.texts(tab).toString().contains("Sorokina ½-½ Brenner"));
    }

    /** Opens a tournament's boards and taps the video button; returns their view once the video has slid in. */
    private static View playVideo(TabActivity tab, int row, int videoType) throws InterruptedException {
        MultiBoardFragment boards = openBoards(tab, row);
        boards.getView().findViewById(R.id.imgVideo).performClick();
        // The end of the slide starts a video of the type the link came with; here the link is
        // fetched before the main looper (and so the slide) runs on.
        for (int i = 0; i < 500 && boards.videoType == 0; i++) {
            Thread.sleep(10);
        }
        AppTestSupport.waitUntil("the video's link", () -> boards.videoUrl != null);
        View videoLayout = boards.getView().findViewById(R.id.videoLayout);
        AppTestSupport.waitUntil("the video slid in", () -> {
            later(100);
            return videoLayout.getAnimation() == null;
        });
        assertEquals(videoType, boards.videoType);
        return boards.getView();
    }

    @Test
    public void tournamentVideoOfEachType() throws InterruptedException {
        TabActivity tab = AppTestSupport.startApp();
        // Riverside Spring Open: YouTube
        View boards = playVideo(tab, 0, 2);
        assertEquals("rvOpen24r3", ((MultiBoardFragment) ((HomeFragment) shown(tab)).getBoardFragment()).videoUrl);
        assertEquals(View.VISIBLE, boards.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.GONE, boards.findViewById(R.id.videoView).getVisibility());
        tab.onBackPressed();
        later(10);

        // Riverside Women's: Dailymotion
        DMWebVideoView dailymotion = playVideo(tab, 1, 3).findViewById(R.id.videowebview);
        assertTrue(dailymotion.isShown() && dailymotion.isPlaying());
        tab.onBackPressed();
        later(10);

        // Harbor City Rapid: a video file
        VideoView file = playVideo(tab, 2, 1).findViewById(R.id.videoView);
        assertEquals("https://harbor-chess.example/rapid-final.mp4", shadowOf(file).getVideoURIString());
        assertTrue(file.isPlaying());
    }

    @Test
    public void sponsorBrandingOpensOnBack() {
        TabActivity tab = AppTestSupport.startApp();
        MultiBoardFragment boards = openBoards(tab, 0);
        // The boards screen loads the branding only while ads are shown (TabActivity.isProUser(),
        // false here), so the load it would start is run directly.
        boards.new BrandingLoadTask(tab).loadBranding("riverside-open-2024");
        tab.onBackPressed();
        later(10);
        Intent branding = shadowOf(tab).getNextStartedActivity();
        assertEquals(BrandingActivity.class.getName(), branding.getComponent().getClassName());
        assertEquals("riverside-open-2024", branding.getStringExtra("id"));

        BrandingActivity page = Robolectric.buildActivity(BrandingActivity.class, branding).setup().get();
        assertEquals(Arrays.asList("Riverside Chess Club", "https://riverside-chess.example/"),
                AppTestSupport.texts(page).subList(0, 2));
        page.findViewById(R.id.brandingLink).performClick();
        assertEquals(Uri.parse("https://riverside-chess.example/"), shadowOf(page).getNextStartedActivity().getData());
    }

    @Test
    public void websiteOfEachTournamentOpensInTheBrowser() {
        TabActivity tab = AppTestSupport.startApp();
        tapAction(tab, 0, R.id.btnWebsite);
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://riverside-chess.example/open"), open.getData());
        tapAction(tab, 2, R.id.btnWebsite);
        assertEquals(Uri.parse("https://harbor-chess.example/rapid"), shadowOf(tab).getNextStartedActivity().getData());
    }
}
