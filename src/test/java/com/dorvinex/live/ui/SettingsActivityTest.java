package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import com.dorvinex.common.ui.BoardThemeActivity;
import com.dorvinex.live.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule
    public final AppTestSupport.Server server = new AppTestSupport.Server();

    @SuppressWarnings("deprecation")
    @Test
    public void aChangeLandsInThePreferenceTheAppReads() {
        TabActivity tab = AppTestSupport.startApp();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tab);
        waitUntil("the settings reported", () -> !prefs.getBoolean("sett_changed", true));
        WatchListFragmentTest.drawer(tab, R.id.nav_settings, "none");
        Intent intent = shadowOf(tab).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        tap(settings, settings.findPreference("key_notify_wins_only"));
        assertTrue(prefs.getBoolean("key_notify_wins_only", false));
        assertTrue(prefs.getBoolean("sett_changed", false));

        tap(settings, settings.getPreferenceScreen().getRootAdapter().getItem(1));
        assertEquals(BoardThemeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on the preference's row of the settings list. */
    @SuppressWarnings("deprecation")
    private static void tap(SettingsActivity settings, Object preference) {
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == preference) {
                settings.getPreferenceScreen().onItemClick(null, null, i, 0);
            }
        }
    }
}
