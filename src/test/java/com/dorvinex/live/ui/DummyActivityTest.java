package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.TourneyTestSupport.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.dorvinex.live.R;
import com.dorvinex.live.vo.TourneyVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Pairings or standings on a screen of their own, and Up to the tournaments. */
@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    private static ActivityController<DummyActivity> open(int iefrty) {
        TourneyVO vo = new TourneyVO();
        vo.id = "riverside-open-2024";
        vo.name = "Riverside Spring Open 2024";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DummyActivity.class)
                .putExtra("iefrty", iefrty).putExtra("tvo", vo);
        return Robolectric.buildActivity(DummyActivity.class, intent).setup();
    }

    private static Fragment shown(DummyActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void pairingsOfTheFirstRound() {
        DummyActivity screen = open(1).get();
        AppTestSupport.waitUntil("the pairings", () -> AppTestSupport.texts(screen).contains("Round 1"));
        ListView boards = screen.findViewById(R.id.roundlist);
        assertEquals(3, boards.getCount());
        assertTrue(shown(screen) instanceof PairingsFragment);
    }

    @Test
    public void standingsThenAPlayersGamesWhoseBoardGoesPictureInPicture() {
        ActivityController<DummyActivity> controller = open(2);
        DummyActivity screen = controller.get();
        AppTestSupport.waitUntil("the standings", () -> AppTestSupport.texts(screen).contains("Castellanos, Mireya"));
        List<String> texts = AppTestSupport.texts(screen);
        assertTrue(texts.toString(), texts.contains("Standings - Riverside Spring Open 2024"));
        assertEquals("1", texts.get(texts.indexOf("Castellanos, Mireya") - 1));

        TourneyTestSupport.tapPlayer(screen.findViewById(R.id.listView), "Rao, Nalini");
        AppTestSupport.waitUntil("Rao's games", () -> shown(screen) instanceof AllGamesFragment
                && AppTestSupport.texts(screen).contains("D58"));
        texts = AppTestSupport.texts(screen);
        assertTrue(texts.toString(), texts.contains("All games - Riverside Spring Open 2024"));
        assertFalse(texts.toString(), texts.contains("C67"));

        shadowOf(screen).clickMenuItem(R.id.change_grid_view);
        later(10);
        GridView grid = screen.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        later(100);
        AppTestSupport.waitUntil("the tapped game", () -> shown(screen) instanceof AnalysisBoardFragment);

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        controller.userLeaving();
        assertTrue(screen.isInPictureInPictureMode());
    }

    @Test
    public void upGoesToTheTournaments() {
        DummyActivity screen = open(2).get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(TabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
