package com.dorvinex.live.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.live.R;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** A live tournament's row and its boards, as the tests of the tournament screens reach them. */
final class TourneyTestSupport {

    private TourneyTestSupport() {
    }

    /** Lets the main looper's clock run on by ms, running what falls due (delayed taps, polls). */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Fragment shown(TabActivity tab) {
        return tab.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The live tournaments' list once the server's tournaments are in it. */
    static ListView liveList(TabActivity tab) {
        AppTestSupport.waitUntil("the live tournaments", () -> AppTestSupport.texts(tab).contains("Harbor City Rapid 2024"));
        return tab.currentEventFragmentItem().listView;
    }

    /** Taps one of a live row's actions (all games, standings, details, website). */
    static void tapAction(TabActivity tab, int row, int actionId) {
        liveList(tab).getChildAt(row).findViewById(actionId).performClick();
        later(400);
    }

    /** Taps a live row and waits for its boards. */
    static MultiBoardFragment openBoards(TabActivity tab, int row) {
        ListView list = liveList(tab);
        list.performItemClick(list.getChildAt(row), row, row);
        later(400);
        AppTestSupport.waitUntil("the boards", () -> shown(tab) instanceof HomeFragment
                && ((HomeFragment) shown(tab)).getBoardFragment() != null
                && ((HomeFragment) shown(tab)).getBoardFragment().gridView.getChildCount() > 0);
        return ((HomeFragment) shown(tab)).getBoardFragment();
    }

    /** "white - black result" of each board shown, in order. */
    static List<String> boards(MultiBoardFragment boards) {
        return Stream.iterate(0, i -> i + 1).limit(boards.gridView.getChildCount())
                .map(i -> boards.gridView.getChildAt(i))
                .map(b -> text(b, R.id.tvWhite) + " - " + text(b, R.id.tvBlack) + " " + text(b, R.id.tvResult))
                .collect(Collectors.toList());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the standings row of the player named. */
    static void tapPlayer(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.tvName))) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
    }
}
