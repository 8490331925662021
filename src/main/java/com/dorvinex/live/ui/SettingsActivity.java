package com.dorvinex.live.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;

import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.live.R;

/**
 * The app's settings (R.xml.app_settings). Any change sets "sett_changed", which MyApplication
 * reads to report the settings again. A board colour chosen here is broadcast as
 * "intent_color_changed" like the board theme screen does. With the extra "launch_sound_opt" the
 * notification sound choice opens at once.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_settings);
        findPreference("key_color").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                Intent intent = new Intent("intent_color_changed");
                intent.putExtra("key_color", String.valueOf(value));
                LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
                return true;
            }
        });
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        if (savedInstanceState == null && getIntent().getBooleanExtra("launch_sound_opt", false)) {
            openPreference("key_notification_sounds");
        }
    }

    @SuppressWarnings("deprecation")
    private void openPreference(String key) {
        Preference target = findPreference(key);
        ListAdapter items = getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == target) {
                getPreferenceScreen().onItemClick(null, null, i, 0);
                return;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (!"sett_changed".equals(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("sett_changed", true);
            PrefsCompat.applyOrCommit(editor);
        }
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
