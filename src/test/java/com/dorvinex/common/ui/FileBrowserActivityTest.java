package com.dorvinex.common.ui;

import static com.dorvinex.common.ui.ScreenTestSupport.game;
import static com.dorvinex.common.ui.ScreenTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvinex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    private File folder;
    private File first;
    private File second;

    private FileBrowserActivity open(String recentFiles) throws Exception {
        first = writeFile("chess/a.pgn", game("E", "A", "B", "1-0", "1. e4"));
        second = writeFile("chess/b.pgn", game("E", "C", "D", "0-1", "1. d4"));
        writeFile("chess/notes.txt", "not a game");
        new File(first.getParentFile(), "club").mkdir();
        folder = first.getParentFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("LAST_FILE_PATH", folder.getPath()).putExtra("file_type", ".*\\.pgn");
        if (recentFiles != null) {
            intent.putExtra("recent_files", recentFiles);
        }
        return Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
    }

    private static String name(ListView list, int position) {
        Object file = list.getAdapter().getItem(position);
        return file == null ? null : ((File) file).getName();
    }

    @Test
    public void listsRecentFilesAboveTheFolderAndReturnsThePickedFile() throws Exception {
        File recent = writeFile("other/recent.pgn", "");
        FileBrowserActivity activity = open(recent.getPath() + "," + new File(folder, "gone.pgn").getPath());
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("recent.pgn", name(list, 0));
        assertNull(name(list, 1));
        assertEquals("club", name(list, 2));
        assertEquals("a.pgn", name(list, 3));
        assertEquals("b.pgn", name(list, 4));

        list.performItemClick(null, 4, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(second.getPath(), shadowOf(activity).getResultIntent().getStringExtra("KEY_FILE_PATH"));

        // a path opened from the games browser joins the recent files, three at most
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        for (String path : new String[] {"/p/1.pgn", "/p/2.pgn", "/p/3.pgn", "/p/2.pgn", "/p/4.pgn"}) {
            FileBrowserActivity.addRecentFile(path, prefs);
        }
        assertEquals("/p/2.pgn,/p/3.pgn,/p/4.pgn", prefs.getString("recent_files", null));
    }

    @Test
    public void createsANewPgnFileAndReturnsIt() throws Exception {
        FileBrowserActivity activity = open(null);
        shadowOf(activity).clickMenuItem(R.id.menu_new_file);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        name.setText("blitz");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File created = new File(folder, "blitz.pgn");
        assertTrue(created.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(activity.isFinishing());
        assertEquals(created.getPath(), shadowOf(activity).getResultIntent().getStringExtra("KEY_FILE_PATH"));
    }

    @Test
    public void deletesAFileWithUndoAndSharesAnother() throws Exception {
        FileBrowserActivity activity = open(null);
        ListView list = activity.findViewById(android.R.id.list);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        ((ActionMode) activity.actionMode).getMenu().performIdentifierAction(R.id.menu_context_delete, 0);
        assertFalse(first.exists());
        assertTrue(new File(first.getPath() + ".pgd").exists());

        activity.findViewById(R.id.undobar_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.exists());
        assertEquals(3, list.getAdapter().getCount());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(2, null, list), 2, 2);
        ((ActionMode) activity.actionMode).getMenu().performIdentifierAction(R.id.menu_context_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("b.pgn", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFolderThatCannotBeListedShowsTheRecentFilesOnce() throws Exception {
        File recent = writeFile("other/recent.pgn", "");
        first = writeFile("chess/a.pgn", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("LAST_FILE_PATH", first.getPath()).putExtra("recent_files", recent.getPath());
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("recent.pgn", name(list, 0));
    }
}
