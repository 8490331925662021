package com.dorvinex.live.ui;

import static com.dorvinex.live.ui.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorvinex.common.ui.BoardThemeActivity;
import com.dorvinex.live.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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

        tap(settings, settings.findPreference("mknnm"));
        assertTrue(prefs.getBoolean("mknnm", false));

        // the colour list: every row shows its swatch and name, and a tap keeps its value
        tap(settings, settings.findPreference("key_color"));
        AlertDialog colors = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = colors.getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(i == 7, ((CheckedTextView) row.findViewById(R.id.tvColor)).isChecked());
        }
        shadowOf(colors).clickOnItem(2);
        colors.dismiss(); // the list posts its dismiss to the dialog's window, which is not attached here
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("key_color", null));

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
