package com.dorvinex.live.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.dorvinex.live.db.LocalDbHelper;
import com.dorvinex.live.purchase.AppUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import server.StandInServer;

/** The app started as a user starts it, against the stand-in data server, for the live/ tests. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server on a free port and points the server setting at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = StandInServer.start(0, new File("stubs/server/data"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AppUtils.KEY_SERVER_URL, server.baseUrl()).putString("key_fav_country", "IND").commit();
        AppUtils.applyServerSetting(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * The stand-in server of one test: started (and the app pointed at it) before, stopped after,
     * when the user is also signed out.
     */
    public static final class Server extends ExternalResource {
        public StandInServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
        }

        /**
         * Also empties the tables the screens filled: the app keeps one database for the process,
         * so the next test class would find them.
         */
        @Override
        protected void after() {
            settle();
            server.stop();
            FirebaseAuth.getInstance().signOut();
            SQLiteDatabase db = LocalDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
            for (String table : new String[] {LocalDbHelper.TOURNEY_TABLE, LocalDbHelper.GAME_TABLE, LocalDbHelper.RECENT_GAME_TABLE, LocalDbHelper.FAVORITE_GAME_TABLE}) {
                db.delete(table, null, null);
            }
        }

        /** The server again on the same port, on a copy of its data with one file edited. */
        public void restartWith(String file, UnaryOperator<String> edit) throws IOException {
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
            settle();
            server.stop();
            server = StandInServer.start(port, to.toFile());
        }

        /** POST /admin/advance with the query (e.g. "?trn=..&game=.."). */
        public void advance(String query) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/admin/advance" + query).openConnection();
            c.setRequestMethod("POST");
            if (c.getResponseCode() != 200) {
                throw new IOException("advance: " + c.getResponseCode());
            }
        }
    }

    /**
     * The launcher with MAIN/LAUNCHER, "Later", then the TabActivity it starts, set up, once its
     * live and upcoming lists have loaded (so no load is still under way when a test ends).
     */
    public static TabActivity startApp() {
        TabActivity tab = startAppController().get();
        waitUntil("the tournament lists", () -> texts(tab).contains("Lakeside Masters 2024")
                && texts(tab).contains("Harbor City Rapid 2024"));
        return tab;
    }

    /**
     * As startApp, with the controller that takes TabActivity through the rest of its life. The
     * store's billing service is there, as on a device.
     */
    public static ActivityController<TabActivity> startAppController() {
        registerBillingService();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        FollowChessLoginActivity login = Robolectric.buildActivity(FollowChessLoginActivity.class, main).setup().get();
        button(login.getWindow().getDecorView(), "Later").performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(TabActivity.class, next).setup();
    }

    /** Makes the stand-in Play Store billing service the one the app's bindService reaches. */
    public static void registerBillingService() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), InAppBillingService.class), binder);
    }

    /**
     * Answers the sign-in the activity asked for with startActivityForResult: the stand-in account
     * chooser runs on the request and its result goes back to the activity.
     */
    public static void completeSignIn(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        while (!SignInHubActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            request = shadowOf(from).getNextStartedActivityForResult();
        }
        Activity chooser = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        shadowOf(from).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until no AsyncTask of the app is running any more and its result has been delivered,
     * so that no work of one test ends inside the next one.
     */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 3; i++) {
            waitUntil("the app's background work", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        }
    }

    /** Runs the main looper until the condition holds, letting background threads go on. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The visible texts of an activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
