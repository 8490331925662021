/*
 * Shows a file list for picking a chess game file and returns the chosen path to the calling
 * activity as the "KEY_FILE_PATH" extra. onCreate picks the start directory and reads the recent
 * paths from the intent. onResume lists the directory into the shared files array and builds the
 * adapter that renders it. When recents are shown, the array holds the recent paths first, then
 * one null header slot, then the sorted listing, and the adapter reads that array live. A long
 * press on a .pgn file starts a contextual bar to share it or hide it by renaming it to ".pgd".
 * The undo bar can rename it back, and the hidden copy is deleted for good on the next long-press
 * selection or in onStop.
 */
package com.dorvinex.common.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.chess.FileComparator;
import com.dorvinex.common.chess.FileUtils;
import com.dorvinex.common.chess.PrefsCompat;
import com.dorvinex.common.controller.UndoBar;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity to show all PGN in sdcard with a simple file browsing interface
 */

public class FileBrowserActivity extends AppCompatActivity implements UndoBar.UndoListener
{
    private static final String TAG = FileBrowserActivity.class.getSimpleName();

    /**
     * Default path to show
     */
    File rootDir = new File(Environment.getExternalStorageDirectory().getPath());

    File currentDir = rootDir;
    private ListView listView;
    protected ColorStateList defaultTextColors = null;
    protected Object actionMode;
    protected View selectedView;
    private FileRowAdapter adapter;
    /**
     * Recent paths from the intent, already filtered to ones that exist; empty when none were
     * passed.
     */
    private String[] recentFiles = {};
    /**
     * When true, the recents and a header row are merged ahead of the listing; it is cleared once
     * the user opens a directory or the listing falls back to recents.
     */
    private boolean showRecent = true;
    private String fileType;
    /**
     * The rows the adapter shows, in display order. A null entry marks the recents header row.
     */
    private File[] files;
    /**
     * File chosen by the last long press; delete and undo both derive its ".pgd" name from it.
     */
    private File selectedFile;
    private UndoBar undoBar;
    final Handler handler = new Handler();
    private AlertDialog newFileDialog;
    /**
     * Name of a file just created from the dialog, so getView can draw that row in blue until the
     * activity returns.
     */
    private String newFileName;
    protected String pendingFilePath;

    private final android.support.v7.view.ActionMode.Callback actionModeCallback = new android.support.v7.view.ActionMode.Callback()
    {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu)
        {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(AppResources.MenuRes.contextual_file_options, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after the mode is created, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu)
        {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @SuppressLint("NewApi")
        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item)
        {
            // Delete only renames the file with a ".pgd" suffix, so createFileFilter hides it
            // while onUndo can still restore it.
            String absPath = selectedFile.getAbsolutePath();
            if (item.getItemId() == AppResources.IdRes.menu_context_delete)
            {
                selectedFile.renameTo(new File(absPath + ".pgd")); //pgd-pgn-delete ;)
                // animate() with withEndAction needs API 16, so older devices refresh straight
                // away without the fade.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (selectedView != null) {
                        selectedView.animate().setDuration(600).alpha(0).
                                withEndAction(new Runnable(){
                                    @Override
                                    public void run() {
                                        // The refresh runs after the 600 ms fade. The alpha is
                                        // then reset because list rows are reused for other files.
                                        refreshFileList();
                                        selectedView.setAlpha(1);
                                    }
                                });
                    }
                } else {
                    refreshFileList();
                }
                undoBar.show(false, getString(AppResources.StringRes.file_deleted), null);

            } else if (item.getItemId() == AppResources.IdRes.menu_context_share) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_TEXT, selectedFile.getName());
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(selectedFile));

                startActivity(Intent.createChooser(sendIntent,
                        getString(AppResources.StringRes.share)));
            }
            // Finishing the mode runs onDestroyActionMode, which redraws the rows and resets the
            // title the long press turned blue.
            mode.finish(); // Action picked, so close the CAB
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode)
        {
            actionMode = null;
            // Rebinding every row restores the normal text color on the row selected for the
            // action mode.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Add a file to recent list and commit
     * @param filePath file path to add
     * @param prefs SharedPreferences to update
     */
    public static void addRecentFile(String filePath, SharedPreferences prefs)
    {
        String files = prefs.getString("recent_files", null);
        String updated;
        if (files != null && files.length() > 0)
        {
            int count = countSeparators(files);
            if (!files.contains(filePath))
            {
                updated = files + "," + filePath;
                if (count >= 2)
                {
                    updated = updated.substring(updated.indexOf(',') + 1);
                }
            } else {
                updated = files;
            }
        } else {
            updated = filePath;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("recent_files", updated);
        PrefsCompat.applyOrCommit(editor);
    }

    /**
     * Filter from given path set to remove non existing file paths
     * @param paths to filter
     * @return filtered paths
     */
    private String[] filterExisting(String[] paths) {
        List<String> filtered = new ArrayList<>();
        for (int i = 0; i < paths.length; i++)
        {
            String filePath = paths[i];
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists())
            {
                filtered.add(filePath);
            }
        }
        return filtered.toArray(new String[filtered.size()]);
    }

    /**
     * Counts commas by the length lost when they are removed: "a,b,c" is 5 long and "abc" is 3, so
     * the count is 2.
     */
    public static int countSeparators(String files)
    {
        return files.length() - files.replace(",", "").length();
    }

    /**
     * File filter to determine all user chess directories under root
     * @return file to match chess folder
     */
    public static FileFilter getChessFolderFilter()
    {
        return new FileFilter() {

                @Override
                public boolean accept(File pathname)
                {
                    return (pathname.isDirectory() && ("chess".equalsIgnoreCase(pathname.getName()) ||
                            "pgn".equalsIgnoreCase(pathname.getName())));
                }
            };
    }

    /**
     * Show a one time tip for did you know
     */
    private void showFirstRunTip()
    {
        // The "file_browser_tip" flag starts true and is written false after the first toast, so
        // the tip shows once per install.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        boolean firstRun = pref.getBoolean("file_browser_tip", true);
        if (firstRun)
        {
            Toast.makeText(this, AppResources.StringRes.file_tip_more_options,
                    Toast.LENGTH_LONG).show();
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("file_browser_tip", false);
            PrefsCompat.applyOrCommit(editor);
        }
    }

    /**
     * Merge recent list to files
     */
    private void mergeRecentFiles()
    {
        // One extra slot is reserved for the null header only when recents exist. For example, 2
        // recents and 3 files give an array of 6 with null at index 2.
        int length = hasRecentFiles() ? recentFiles.length + 1 : recentFiles.length;

        File[] recent = new File[length + files.length];

        int k = 0;
        for (int i = 0; i < recentFiles.length; i++)
        {
            recent[k++] = new File(recentFiles[i]); // recently opened files
        }
        if (hasRecentFiles())
        {
            recent[k++] = null; // recent marker
        }

        for (int j = 0; j < files.length; j++)
        {
            recent[k++] = files[j]; // actual files from fs
        }

        // Replaces the listing in place, so the adapter's position math relies on recents coming
        // first and the header sitting at index recentFiles.length.
        files = recent;
    }

    /**
     * Apply animation on exit, done for most activities
     */
    private void applyExitAnimation()
    {
        String packageName = getPackageName();
        // Skipped for packages starting with "com.dorvinex.ichess". Callers invoke this right after
        // finish() or super.onBackPressed(), because the transition override applies to the
        // activity being closed.
        if (packageName != null && !packageName.startsWith("com.dorvinex.ichess"))
            overridePendingTransition(AppResources.AnimRes.fade_in,
                    AppResources.AnimRes.right_slide_out);
    }

    /**
     * Re-lists currentDir after a delete, undo or new file and tells the adapter, which reads the
     * files array directly.
     */
    private void refreshFileList()
    {
        FileFilter fileFilter = createFileFilter(fileType);
        files = currentDir.listFiles(fileFilter);
        // listFiles returns null when the directory cannot be read.
        if (files == null)
        {
            // Unlistable directory: list the recent paths that still exist, as onResume does.
            String[] existing = filterExisting(recentFiles);
            files = new File[existing.length];
            for (int i = 0; i < existing.length; i++)
            {
                files[i] = new File(existing[i]);
            }
            showRecent = false;
        }
        Arrays.sort(files, new FileComparator());
        // Merging runs after the sort, so the recents keep their stored order at the top.
        if (showRecent)
        {
            mergeRecentFiles();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty or null pattern shows every visible entry. Otherwise the pattern is a regular
     * expression tested against the whole lowercased absolute path, and directories always pass so
     * they stay navigable. Hidden entries and ".pgd" files are excluded in both cases.
     */
    public FileFilter createFileFilter(final String pattern)
    {
        return new FileFilter()
        {

            @Override
            public boolean accept(File pathname)
            {
                if (TextUtils.isEmpty(pattern))
                {
                    return !pathname.isHidden() && !pathname.getAbsolutePath().endsWith(".pgd"); // shows all files other than hidden and deleted ones
                } else {
                    boolean matches = pathname.getAbsolutePath().toLowerCase() .matches(pattern);
                    return !pathname.isHidden() && (pathname.isDirectory() || matches) &&
                            !pathname.getAbsolutePath().endsWith(".pgd");
                }
            }
        };
    }

    @Override
    public void onUndo(Parcelable token)
    {
        // Undo reverses the delete by renaming the ".pgd" copy back to the name held in
        // selectedFile. The refresh runs on the UI thread because the callback may arrive from
        // another thread.
        File trash = new File(selectedFile.getAbsolutePath() + ".pgd");
        trash.renameTo(selectedFile);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshFileList();
            }
        });
    }

    /**
     * Open files from the list to either pass select back for PGN files or show directory
     * listing for Directories.
     * @param file: selected PGN file returned, directories are traversed to show files
     */
    protected void openFile(File file)
    {
        // Null, which getFileAt returns for the header row and which getParentFile returns at the
        // filesystem root, and unreadable entries are ignored.
        if (file != null && file.canRead())
        {
            if (file.isDirectory())
            {
                // A directory that cannot be listed leaves the current view as it was.
                File[] listed = file.listFiles(createFileFilter(fileType));
                if (listed != null)
                {
                    showRecent = false;
                    // The files array is swapped at once, but currentDir and the title change only
                    // when showDirectory runs 200 ms later.
                    files = listed;
                    Arrays.sort(files, new FileComparator());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDirectory(file);
                        }
                    }, 200);
                }
            } else {
                showRecent = false;
                Intent data = new Intent();
                // The caller receives the path under "KEY_FILE_PATH".
                data.putExtra("KEY_FILE_PATH", file.getPath());
                setResult(RESULT_OK, data);
                finish();
                // Runs after finish() because the transition override applies to the activity
                // being closed.
                applyExitAnimation();
            }
        }
    }

    /**
     * Records the new directory through the adapter, which also redraws, then shows its path as
     * the title and scrolls back to the first row.
     */
    public void showDirectory(File file)
    {
        adapter.setCurrentDir(file);
        setTitle(currentDir.getPath());
        listView.setSelectionFromTop(0, 0);
    }

    public boolean hasRecentFiles()
    {
        return recentFiles.length > 0;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        applyExitAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        setContentView(AppResources.LayoutRes.file_browser);

        listView = (ListView) findViewById(android.R.id.list);

        // A regular expression used by createFileFilter; without it every visible file is listed.
        fileType = getIntent().getStringExtra("file_type");

        Intent intent = getIntent();

        if (intent != null && intent.getStringExtra("recent_files") != null)
        {
            // The extra is one comma-separated string, the format addRecentFile stores.
            recentFiles = intent.getStringExtra("recent_files").split(",");
            recentFiles = filterExisting(recentFiles);
        }

        if (intent != null && intent.hasExtra("LAST_FILE_PATH"))
        {
            String lastFile = (String) intent.getExtras().get("LAST_FILE_PATH");
            File file = new File(lastFile);
            if (file.exists())
            {
                currentDir = new File(lastFile);
                showFirstRunTip();
            }
        } else {
            // Without a last path, the first "chess" or "pgn" folder under external storage
            // becomes the start directory, in listFiles order.
            File[] chessDir = currentDir.listFiles(getChessFolderFilter());
            if (chessDir != null && chessDir.length > 0)
            {
                currentDir = chessDir[0]; // starts in the chess or pgn folder
            }
        }

        // This activity is the undo listener, so the bar's undo action calls onUndo.
        undoBar = new UndoBar(findViewById(AppResources.IdRes.undobar), this);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(AppResources.StringRes.new_file_name);
                final EditText nameInput = new EditText(this);
                // The input starts as ".pgn", and the OK handler needs more than three characters.
                nameInput.setText(".pgn");

                builder.setPositiveButton(AppResources.StringRes.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton)
                        {
                            newFileDialog.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            Editable value = nameInput.getText();
                            if (value.length() > 3)
                            {
                                // ".pgn" is added when missing, so "game" becomes
                                // "<currentDir>/game.pgn".
                                pendingFilePath = currentDir + File.separator + value;
                                if (!pendingFilePath.endsWith(".pgn"))
                                    pendingFilePath += ".pgn";

                                File pendingFile = new File(pendingFilePath);
                                if (!pendingFile.exists())
                                {
                                    // Set before creation so the refreshed list draws the new row
                                    // in blue.
                                    newFileName = pendingFile.getName();
                                    boolean fileCreated = false;
                                    try
                                    {
                                        fileCreated = pendingFile.createNewFile();
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                    if (fileCreated)
                                    {
                                        refreshFileList();
                                        // The 700 ms delay keeps the highlighted new row visible
                                        // before the path is returned and the activity closes.
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run()
                                            {
                                                Intent data = new Intent();
                                                data.putExtra("KEY_FILE_PATH", pendingFilePath);
                                                setResult(RESULT_OK, data);
                                                finish();
                                                applyExitAnimation();
                                                newFileName = null;
                                            }
                                        }, 700);
                                    } else {
                                        Toast.makeText(FileBrowserActivity.this, AppResources.StringRes.error, Toast.LENGTH_LONG).show();
                                    }
                                    newFileDialog.dismiss();
                                } else {
                                    // An existing name is not overwritten; only a toast is shown.
                                    Toast.makeText(FileBrowserActivity.this, AppResources.StringRes.file_exists,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

                builder.setNegativeButton(AppResources.StringRes.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int whichButton)
                            {
                                newFileDialog.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                newFileDialog.dismiss();
                            }
                        });
                newFileDialog = builder.create();
                newFileDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                newFileDialog.setView(nameInput);
                newFileDialog.show();
                dialog = super.onCreateDialog(id);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(AppResources.MenuRes.menu_file_browser, menu);
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == AppResources.IdRes.menu_up)
        {
            if (adapter != null)
                adapter.navigateUp();
        } else if (item.getItemId() == AppResources.IdRes.menu_new_file)
        {
            // Id 1 is the new-file dialog built in onCreateDialog.
            showDialog(1);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Callers can pass "dontallownewfile" to hide the new-file action.
        if (getIntent() != null && getIntent().hasExtra("dontallownewfile"))
        {
            menu.removeItem(AppResources.IdRes.menu_new_file);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restored before onResume, which lists currentDir again.
        currentDir = new File(savedInstanceState.getString("current_dir"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        FileFilter fileFilter = createFileFilter(fileType);
        // The listing is rebuilt on each resume, so deletions or new files made elsewhere appear.
        files = currentDir.listFiles(fileFilter);

        // When the directory cannot be listed, the recent paths become the whole list.
        if (recentFiles != null && files == null)
        {
            files = new File[recentFiles.length];
            for (int i = 0; i < recentFiles.length; i++)
            {
                files[i] = new File(recentFiles[i]);
            }
            // The recents are the listing itself here, so they are not merged in a second time.
            showRecent = false;
        }

        if (files != null)
        {
            // A new adapter is made each resume. It reads the files array live, so the array given
            // to ArrayAdapter does not limit later listings.
            adapter = new FileRowAdapter(this, AppResources.IdRes.tvItem);
            Arrays.sort(files, new FileComparator());
            if (showRecent)
            {
                mergeRecentFiles();
            }
            listView.setAdapter(adapter);
            setTitle(currentDir.getPath());

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
                {
                    // The header row yields null here, which openFile ignores.
                    File file = (File) parent.getItemAtPosition(position);
                    openFile(file);
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                        int position, long id)
                {
                    boolean consumed = false;
                    // A second long press is ignored while a contextual bar is open.
                    if (actionMode == null)
                    {
                        selectedView = view;
                        File file = files[position];

                        // Only .pgn files, in any letter case, can be shared or deleted. The null
                        // header row and directories are not consumed, so the long press goes on
                        // to other handlers.
                        if (file != null && file.isFile() && file.getName().toLowerCase().endsWith(".pgn"))
                        {
                            actionMode = startSupportActionMode(actionModeCallback);

                            if (selectedFile != null)
                            {
                                // Selecting another file makes the previous delete permanent,
                                // because onUndo can only restore the current selectedFile.
                                File fileInTrash = new File(selectedFile.getAbsolutePath() + ".pgd");
                                fileInTrash.delete();
                            }
                            selectedFile = file;

                            TextView title = (TextView) view.findViewById(AppResources.IdRes.tvItem);
                            title.setTextColor(Color.BLUE);
                            consumed = true;
                        }
                    }
                    return consumed;
                }

            });
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("current_dir", currentDir.getPath());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (selectedFile != null)
        {
            // A file hidden by delete and not restored is removed for good when the activity
            // stops.
            File fileInTrash = new File(selectedFile.getAbsolutePath() + ".pgd");
            fileInTrash.delete();
        }
    }

    /** Row Adapter to display file list with recent list at top */
    private static class FileRowAdapter extends ArrayAdapter
    {
        private final LayoutInflater inflater;
        private final FileBrowserActivity browser;

        public FileRowAdapter(FileBrowserActivity activity, int itemResId)
        {
            super(activity, itemResId, activity.files);
            this.inflater = LayoutInflater.from(activity);
            browser = activity;
        }

        public File getFileAt(int location)
        {
            // Out-of-range positions give null instead of throwing.
            return (location >= 0 && location < browser.files.length) ? browser.files[location] :
                    null;
        }

        public void navigateUp()
        {
            // At the filesystem root getParentFile is null, so openFile does nothing.
            browser.openFile(browser.currentDir.getParentFile());
        }

        public void setCurrentDir(File file)
        {
            browser.currentDir = file;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return browser.files.length;
        }

        /**
         * @see android.widget.ArrayAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position)
        {
            return getFileAt(position);
        }

        /**
         * @see android.widget.ArrayAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getItemViewType(int position)
        {
            String[] recentFiles = browser.recentFiles;
            // The header sits right after the recents. For example, with 2 recents, position 2 is
            // the header and positions 0 and 1 are recent rows.
            boolean isHeader = browser.showRecent && recentFiles.length > 0 && position == recentFiles.length;
            return isHeader ?  1 : 0;
        }

        /**
         * @see android.widget.ArrayAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int itemViewType = getItemViewType(position);

            if (convertView == null)
            {
                if (itemViewType == 1)
                {
                    convertView = inflater.inflate(AppResources.LayoutRes.file_browser_row_header, parent, false);
                    ViewHolder holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    convertView = inflater.inflate(AppResources.LayoutRes.file_browser_row, parent, false);
                    ViewHolder holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();

            String[] recentFiles = browser.recentFiles;
            // The header row is left as its inflated layout; only file rows get a name, icon and
            // color.
            if (!browser.showRecent || recentFiles.length <= 0 || position != recentFiles.length)
            {
                if (position < browser.files.length)
                {
                    boolean recent = browser.showRecent && position < recentFiles.length;
                    TextView fileText = (TextView) convertView.findViewById(AppResources.IdRes.tvItem);

                    // The default color is taken from the first non-recent row before any color is
                    // changed, so later rows can be reset to it.
                    if (browser.defaultTextColors == null && !recent)
                    {
                        browser.defaultTextColors = fileText.getTextColors();
                    }
                    File file = browser.files[position];

                    fileText.setText(file.getName());
                    ImageView icPGNIcon = (ImageView) convertView.findViewById(AppResources.IdRes.icPGNIcon);
                    if (file.isFile())
                    {
                        if (recent)
                        {
                            icPGNIcon.setBackgroundResource(AppResources.DrawableIds.ic_pgn_recent);
                        } else if (FileUtils.isPgnFile(file.getName())) {
                            icPGNIcon.setBackgroundResource(AppResources.DrawableIds.ic_pgn_default);
                        } else {
                            icPGNIcon.setBackgroundResource(AppResources.DrawableIds.ic_file);
                        }
                        if (recent)
                        {
                            // Recent rows are gray, the file just created is blue, and other files
                            // use the saved default.
                            fileText.setTextColor(Color.GRAY);
                        } else if (!TextUtils.isEmpty(browser.newFileName) && browser.newFileName.equals(file.getName()))
                        {
                            fileText.setTextColor(Color.BLUE);
                        } else {
                            fileText.setTextColor(browser.defaultTextColors);
                        }
                    } else if (file.isDirectory()) {
                        @SuppressWarnings("deprecation")
                        Drawable icFolder = getContext().getResources().getDrawable(AppResources.DrawableIds.ic_folder);
                        icPGNIcon.setBackgroundDrawable(icFolder);
                        if (browser.defaultTextColors != null)
                        {
                            fileText.setTextColor(browser.defaultTextColors);
                        } else {
                            // Black is a fallback for directory rows drawn before a default color
                            // was captured.
                            fileText.setTextColor(Color.BLACK);
                        }
                    }

                }
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the types getItemViewType can return: 0 and 1 while recents are shown,
            // and only 0 otherwise.
            return browser.showRecent ? 2 : 1;
        }

        // Holds the row's title view
        class ViewHolder
        {
            TextView titleView = null;


            public ViewHolder(View view)
            {
                titleView = (TextView) view.findViewById(AppResources.IdRes.tvItem);
            }
        }
    }
}
