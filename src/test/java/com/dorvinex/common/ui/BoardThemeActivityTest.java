package com.dorvinex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dorvinex.common.R;
import com.dorvinex.common.views.BaseBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoardThemeActivityTest {

    private final List<Intent> broadcasts = new ArrayList<>();

    private SharedPreferences listen() {
        Context context = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter("intent_color_changed");
        filter.addAction("intent_sq_high_type_changed");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static void tapTheme(RecyclerView themes, int position) {
        themes.scrollToPosition(position);
        themes.measure(View.MeasureSpec.makeMeasureSpec(themes.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(themes.getHeight(), View.MeasureSpec.EXACTLY));
        themes.layout(themes.getLeft(), themes.getTop(), themes.getRight(), themes.getBottom());
        themes.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void choosesAFreeThemeRefusesAProThemeAndStoresTheHighlightStyle() {
        SharedPreferences prefs = listen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardThemeActivity.class).putExtra("key_color", 3);
        ActivityController<BoardThemeActivity> controller = Robolectric.buildActivity(BoardThemeActivity.class, intent).setup();
        BoardThemeActivity activity = controller.get();
        assertEquals("Grey", activity.getTitle().toString());
        RecyclerView themes = activity.findViewById(R.id.board_recycler_view);

        tapTheme(themes, 2);
        assertEquals("2", prefs.getString("key_color", null));
        assertEquals("Blue", activity.getTitle().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", broadcasts.get(0).getStringExtra("key_color"));

        tapTheme(themes, 9);
        assertEquals("Sorry, this board is in the pro version only", ShadowToast.getTextOfLatestToast());
        assertEquals("2", prefs.getString("key_color", null));
        assertEquals(View.VISIBLE, themes.findViewHolderForAdapterPosition(9).itemView
                .findViewById(R.id.tvProOnly).getVisibility());

        activity.findViewById(R.id.btnSqHighArrow).performClick();
        assertEquals(1, ((BaseBoardView) activity.findViewById(R.id.boardView)).squareHighlightType);
        controller.pause().stop();
        assertEquals("1", prefs.getString("key_sq_highlight", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("intent_sq_high_type_changed", broadcasts.get(1).getAction());
    }

    /** Stands for the settings screen that shows these preferences. */
    public static class SettingsHost extends PreferenceActivity {
    }

    private static AlertDialog openDialog(ListPreference preference, String key, String... values) {
        PreferenceActivity host = Robolectric.buildActivity(SettingsHost.class).setup().get();
        PreferenceScreen screen = host.getPreferenceManager().createPreferenceScreen(host);
        preference.setKey(key);
        preference.setEntries(values);
        preference.setEntryValues(values);
        screen.addPreference(preference);
        ListView list = new ListView(host);
        screen.bind(list);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void thePreferenceDialogsShowTheirChoicesAndStoreThePickedOne() {
        SharedPreferences prefs = listen();
        prefs.edit().putString("key_color", "1").putString("key_sq_highlight", "0").commit();
        Context context = RuntimeEnvironment.getApplication();
        SqHighlightPreference highlight = new SqHighlightPreference(context,
                Robolectric.buildAttributeSet().build());
        AlertDialog dialog = openDialog(highlight, "key_sq_highlight", "0", "1");
        ListView rows = dialog.getListView();
        View arrowRow = rows.getAdapter().getView(1, null, rows);
        assertEquals(1, ((BaseBoardView) arrowRow.findViewById(R.id.boardView)).squareHighlightType);
        assertTrue(((CheckedTextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvColor)).isChecked());
        rows.performItemClick(arrowRow, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", prefs.getString("key_sq_highlight", null));
        assertEquals("1", broadcasts.get(0).getStringExtra("key_sq_highlight"));

        ColorPreference color = new ColorPreference(context, Robolectric.buildAttributeSet().build());
        dialog = openDialog(color, "key_color", "0", "1", "2");
        rows = dialog.getListView();
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("Blue", ((CheckedTextView) row.findViewById(R.id.tvColor)).getText().toString());
        rows.performItemClick(row, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("key_color", null));

        PiecePreference piece = new PiecePreference(context, Robolectric.buildAttributeSet().build());
        dialog = openDialog(piece, "key_piece", "0");
        row = dialog.getListView().getAdapter().getView(0, null, dialog.getListView());
        assertEquals("kqrbnp", ((CheckedTextView) row.findViewById(R.id.tvPiece)).getText().toString());
    }
}
