package com.dorvinex.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListAdapter;

import com.dorvinex.live.R;
import com.dorvinex.live.purchase.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @Test
    public void launcherLaterOpensTabActivityWithTheServersTournaments() throws Exception {
        TabActivity tab = AppTestSupport.startApp();
        AppTestSupport.waitUntil("the tournament lists", () -> AppTestSupport.texts(tab).contains("Lakeside Masters 2024")
                && AppTestSupport.texts(tab).contains("Harbor City Rapid 2024"));
        List<String> texts = AppTestSupport.texts(tab);
        System.out.println("SCREEN: " + texts);
        assertTrue(texts.toString(), texts.contains("Riverside Spring Open 2024 LIVE"));
        assertTrue(texts.toString(), texts.contains("Northern Lights Open 2024"));
        assertTrue(texts.toString(), texts.contains("Watch list"));
        assertFalse(ShadowToast.showedToast(tab.getString(R.string.inapp_err_problem_setting_up_in_app_billing)));
        // the live list is kept in its encoded cache file
        String cache = AppUtils.readCachedFile(tab, "fctrn");
        assertFalse(cache, cache.contains("trns"));
        assertTrue(new String(Compressor.decode(cache)).contains("\"Harbor City Rapid 2024\""));
    }

    /** A first run of the app that loads the live list, and so caches it, then closes. */
    private static TabActivity runOnceUntilTheLiveListIsCached() {
        ActivityController<TabActivity> first = AppTestSupport.startAppController();
        AppTestSupport.waitUntil("the live list", () -> AppTestSupport.texts(first.get()).contains("Harbor City Rapid 2024"));
        first.pause().stop().destroy();
        AppTestSupport.settle();
        return first.get();
    }

    @Test
    public void withTheServerDownTheLiveListComesFromItsCache() {
        runOnceUntilTheLiveListIsCached();
        server.server.stop();

        TabActivity tab = AppTestSupport.startApp();
        AppTestSupport.waitUntil("the list error", () -> ShadowToast.showedToast(tab.getString(R.string.tourney_list_error)));
        assertTrue(AppTestSupport.texts(tab).contains("Harbor City Rapid 2024"));
    }

    @Test
    public void anUnreadableCacheIsReplacedByTheServersList() {
        TabActivity first = runOnceUntilTheLiveListIsCached();
        AppUtils.saveToCache(first, "fctrn", "{\"trns\": [");
        TourneyListFragment.tourneys = null;

        TabActivity tab = AppTestSupport.startApp();
        AppTestSupport.waitUntil("the live list", () -> AppTestSupport.texts(tab).contains("Harbor City Rapid 2024"));
    }

    @Test
    public void firstRunAsksForTheCountryOnceAndStoresTheChoice() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().remove("key_fav_country").commit();
        TabActivity tab = AppTestSupport.startApp();
        Intent settings = shadowOf(tab).getNextStartedActivity();
        assertEquals(StartupSettingsActivity.class.getName(), settings.getComponent().getClassName());

        StartupSettingsActivity startup = Robolectric.buildActivity(StartupSettingsActivity.class, settings).setup().get();
        AppTestSupport.button(startup.getWindow().getDecorView(), startup.getString(R.string.choose_country)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter countries = picker.getListView().getAdapter();
        int norway = 0;
        while (!"Norway".equals(countries.getItem(norway))) {
            norway++;
        }
        shadowOf(picker).clickOnItem(norway);
        assertEquals("NOR", prefs.getString("key_fav_country", null));
        assertTrue(startup.isFinishing());

        assertNull(shadowOf(AppTestSupport.startApp()).getNextStartedActivity());
    }

    private static Fragment select(TabActivity tab, int itemId) {
        NavigationView nav = tab.findViewById(R.id.nav_view);
        tab.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return tab.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrDoesItsAction() {
        TabActivity tab = AppTestSupport.startApp();
        assertEquals("wlfrag", select(tab, R.id.nav_watchlist).getTag());
        assertEquals("favfrag", select(tab, R.id.nav_favorites).getTag());
        assertEquals("recfrag", select(tab, R.id.nav_recent_games).getTag());
        assertEquals("newsfrag", select(tab, R.id.nav_interviews).getTag());
        assertEquals("eventfrag", select(tab, R.id.nav_events).getTag());
        assertEquals(0, tab.getSupportFragmentManager().getBackStackEntryCount());

        select(tab, R.id.nav_gift);
        assertNotNull(tab.getSupportFragmentManager().findFragmentByTag("GiftInfoDialogFragment"));
        select(tab, R.id.nav_our_apps);
        Intent store = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("utm_source%3Dcom.dorvinex.live"));
        select(tab, R.id.nav_follow_twitter);
        assertEquals("twitter.com", shadowOf(tab).getNextStartedActivity().getData().getHost());
        select(tab, R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        NavigationView nav = tab.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.btnLogin).performClick();
        assertEquals(90, shadowOf(tab).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void menuOpensSettingsAboutWithVersionAndYearRateAndHelpInACustomTab() {
        TabActivity tab = AppTestSupport.startApp();
        shadowOf(Looper.getMainLooper()).idle();
        // a browser that offers custom tabs
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(tab.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        ComponentName tabs = new ComponentName("org.example.browser", "org.example.browser.Tabs");
        shadowOf(tab.getPackageManager()).addServiceIfNotPresent(tabs);
        shadowOf(tab.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));

        Menu menu = ((Toolbar) tab.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_remove_ads).isVisible());
        menu.performIdentifierAction(R.id.menu_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        menu.performIdentifierAction(R.id.menu_about, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(about).getMessage().toString();
        assertTrue(message, message.contains("Version 1.0") && message.contains("© " + Calendar.getInstance().get(Calendar.YEAR)));
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.dorvinex.live", shadowOf(tab).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.menu_help, 0);
        Intent help = shadowOf(tab).getNextStartedActivity();
        assertEquals("https://help.example/live-chess", help.getDataString());
        assertEquals("org.example.browser", help.getPackage());
        assertTrue(help.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }
}
