package com.dorvinex.live.ui;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.live.R;
import com.dorvinex.live.db.LocalDbHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import server.StandInServer;

/** A live tournament's row and its boards, as the tests of the tournament screens reach them. */
final class TourneyTestSupport {

    private TourneyTestSupport() {
    }

    /** The stand-in server of one test: started (and the app pointed at it) before, stopped after. */
    static final class Server extends ExternalResource {
        StandInServer server;

        @Override
        protected void before() throws IOException {
            server = AppTestSupport.startServer();
        }

        /**
         * Also empties the tables the screens filled: the app keeps one database for the process,
         * so the next test class would find them.
         */
        @Override
        protected void after() {
            com.dorvinex.live.ui.AppTestSupport.settle();
            server.stop();
            SQLiteDatabase db = LocalDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
            for (String table : new String[] {LocalDbHelper.t, LocalDbHelper.g, LocalDbHelper.rg, LocalDbHelper.fg}) {
                db.delete(table, null, null);
            }
        }

        /** The server again on the same port, on a copy of its data with one file edited. */
        void restartWith(String file, UnaryOperator<String> edit) throws IOException {
            Path from = Paths.get("stubs/server/data");
            Path to = Files.createTempDirectory("data");
            try (Stream<Path> files = Files.walk(from)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    if (!Files.isDirectory(f)) {
                        Path copy = to.resolve(from.relativize(f).toString());
                        Files.createDirectories(copy.getParent());
                        Files.copy(f, copy);
                    }
                }
            }
            Path edited = to.resolve(file);
            Files.write(edited, edit.apply(new String(Files.readAllBytes(edited), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8));
            int port = server.port();
            com.dorvinex.live.ui.AppTestSupport.settle();
            server.stop();
            server = StandInServer.start(port, to.toFile());
        }

        /** POST /admin/advance with the query (e.g. "?trn=..&game=.."). */
        void advance(String query) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/admin/advance" + query).openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IOException("advance: " + c.getResponseCode());
            }
        }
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
}
