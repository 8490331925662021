package com.dorvinex.live.upcoming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorvinex.live.R;
import com.dorvinex.live.ui.AppTestSupport;
import com.dorvinex.live.ui.EventsFragment;
import com.dorvinex.live.ui.TabActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpcomingEventTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    /** Taps the upcoming tab's row and waits for the event's record. */
    private static TourneyDetailFragment openEvent(TabActivity tab, int row) {
        AppTestSupport.waitUntil("the upcoming events", () -> AppTestSupport.texts(tab).contains("Lakeside Masters 2024")
                && AppTestSupport.texts(tab).contains("Northern Lights Open 2024"));
        RecyclerView events = tab.findViewById(R.id.recycler_view_ftourney);
        events.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TourneyDetailFragment detail = (TourneyDetailFragment) tab.getSupportFragmentManager().findFragmentByTag("upevdet");
        AppTestSupport.waitUntil("the players", () -> detail.getView().findViewById(R.id.progress_bar_event_details).getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void anUpcomingEventShowsTenPlayersMoreInADialogItsScheduleAndItsWebPage() {
        TabActivity tab = AppTestSupport.startApp();
        TourneyDetailFragment detail = openEvent(tab, 0);
        List<String> texts = AppTestSupport.texts(tab);
        assertTrue(texts.toString(), texts.contains("Lakeside Masters 2024") && texts.contains("Ferraro, Lucia")
                && texts.contains("Round 3"));
        assertFalse(texts.toString(), texts.contains("Haugen, Eirik"));

        detail.getView().findViewById(R.id.btnViewMorePlayers).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayersDialogFragment players = (PlayersDialogFragment) tab.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        RecyclerView all = players.getDialog().findViewById(R.id.registered_players_recycler_view);
        assertEquals(11, all.getAdapter().getItemCount());

        ((Toolbar) detail.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_open_web, 0);
        assertEquals("https://lakeside-masters.example/", shadowOf(tab).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEventWithTenPlayersOrFewerHasNoViewMore() {
        TabActivity tab = AppTestSupport.startApp();
        TourneyDetailFragment detail = openEvent(tab, 1);
        assertTrue(AppTestSupport.texts(tab).contains("Marquez, Sofia"));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btnViewMorePlayers).getVisibility());
    }

    @Test
    public void afterTheAppWasInTheBackgroundNewerEventsMarkTheUpcomingTabAndBackTurnsToTheLiveTab() {
        ActivityController<TabActivity> controller = AppTestSupport.startAppController();
        TabActivity tab = controller.get();
        EventsFragment events = (EventsFragment) tab.getSupportFragmentManager().findFragmentByTag("eventfrag");
        events.viewPager.setCurrentItem(1);
        controller.pause().stop().restart().start().resume();
        // newer upcoming events mark their tab, as the upcoming list reports them
        events.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("\u2022 " + tab.getString(R.string.upcoming), events.viewPager.getAdapter().getPageTitle(1).toString());
        tab.onBackPressed();
        assertEquals(0, events.viewPager.getCurrentItem());
        assertFalse(tab.isFinishing());
    }
}
