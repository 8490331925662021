/*
 * Lets the user fill in PGN header fields for the current game and write the game to a .pgn file.
 * The game is either appended to a file chosen through FileBrowserActivity or replaces the game's
 * own line range in the file it came from. onCreate builds the views, and readIntent fills them
 * from the launching intent's headers, notation and position extras, starting an ECO lookup when
 * the ECO header is empty. gameIndex, startLine and gameMark carry the game's place in the file,
 * and a gameMark of -1 selects append mode. On save, buildPgnText turns the views back into
 * headers and text, and the result intent returns the updated position fields and headers to the
 * caller.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.chess.EcoOpenings;
import com.dorvinex.common.chess.FileUtils;
import com.dorvinex.common.controller.GameListController;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.eco.ECOVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A activity that handles save game functionality.
 */
public class SaveGameActivity extends Activity {

	protected static final String logTag = SaveGameActivity.class
			.getSimpleName();
	/**
	 * The Seven Tag Roster, which buildPgnText always writes first and in this order, even when
	 * the headers hold no value for a tag.
	 */
	public static final String[] standardTagNames = { "Event", "Site", "Date",
			"Round", "White", "Black", "Result" };
	private static final List<String> standardTagList = Arrays
			.asList(standardTagNames);

	/**
	 * Written after the standard tags, but only when the value is present and not "?"; all other
	 * header keys follow them.
	 */
	private static final String[] extraTagNames = { "ECO", "WhiteElo",
			"BlackElo" };
	private static final List<String> extraTagList = Arrays
			.asList(extraTagNames);

	private HashMap<String, String> headers;
	private String notation;
	private RelativeLayout headerLayout;
	private String filePath;
	/**
	 * Zero-based index of the game in its file, or -1 when the game has no place in a file yet.
	 */
	int gameIndex = -1;
	/**
	 * First line of the game in filePath, used as the start of the range to replace.
	 */
	private int startLine = -1;
	/**
	 * Byte offset of the game in the file; -1 means the next save appends instead of replacing
	 * (see isNewFile).
	 */
	private long gameMark = -1;
	private Button chooseButton;
	private Button saveButton;
	private Spinner resultSpinner;
	private EditText whiteEditText;
	private EditText ecoEditText;
	private SharedPreferences prefs;

	/**
	 * Initializes views.
	 */
	private void initViews() {
		whiteEditText = (EditText) findViewById(AppResources.id.save_white);
		ecoEditText = (EditText) findViewById(AppResources.id.save_eco);

		resultSpinner = (Spinner) findViewById(AppResources.id.save_result);

		saveButton = (Button) findViewById(AppResources.id.btnSaveReplace);
		setSaveListener();

		chooseButton = (Button) findViewById(AppResources.id.btnChoose);
		setChooseListener();
		readIntent();
	}

	/**
	 * Sets formatted title.If title is a long string truncates to 10 chars.
	 */
	private void setTitleFormatted(int id, String title) {
		// On a phone, a title with no space and more than 10 characters is cut, so
		// "openings_collection.pgn" shows as "openings_c..."; titles with spaces are kept whole.
		setTitle(getString(
				id,
				CommonUtils.isPhone(this) && title.indexOf(' ') == -1
						&& title.length() > 10 ? title.substring(0, 10) + "..."
						: title));
	}

	/**
	 * Appends pgn tags to string builder.
	 */
	private void appendTag(StringBuilder builder, String header, String value) {
		final char COLON = '"';
		// Produces one header line such as [Result "1-0"] followed by a newline.
		builder.append('[').append(header).append(' ').append(COLON)
				.append(value).append(COLON).append(']').append('\n');
	}

	/**
	 * Counts number of lines in a string.
	 * 
	 * @param text
	 */
	protected static int countLines(String text) {
		// Counts what BufferedReader.readLine yields, so "a\nb\n" and "a\nb" both give 2 and an
		// empty string gives 0.
		int noOfLines = 0;
		BufferedReader br = new BufferedReader(new StringReader(text));
		try {
			while (br.readLine() != null) {
				noOfLines++;
			}

		} catch (IOException e) {
			// the lines counted so far are returned
		} finally {
			try {
				br.close();
			} catch (IOException e) {
			}
		}
		return noOfLines;
	}

	/**
	 * Reads intent parameter's.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			String fileName = "";
			String path = "";
			if (intent.hasExtra("KEY_FILE_PATH")) {
				path = intent.getStringExtra("KEY_FILE_PATH");
				filePath = path;
				// Without a usable path the file browser opens at once, so the user must pick a
				// target before anything can be saved.
				if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
					fileName = path.substring(path
							.lastIndexOf(File.separator) + 1);
					setTitleFormatted(AppResources.string.replace_in, fileName);
				} else {
					openFileBrowser();
				}
			}
			// Position extras are only expected for a game loaded from a file; without them
			// gameMark stays -1 and the screen switches to save-as-new mode below.
			if (intent.hasExtra("KEY_CURRENT_GAME_NO")) {
				gameIndex = intent.getIntExtra(
						"KEY_CURRENT_GAME_NO", -1);
				startLine = intent.getIntExtra(
						"KEY_CURRENT_GAME_START_LINE", -1);
				gameMark = intent.getLongExtra(
						"KEY_CURRENT_GAME_MARK", -1);
			}
				if (isNewFile()) {
					setTitleFormatted(AppResources.string.save_to, fileName);
					saveButton.setText(AppResources.string.save);
					whiteEditText.requestFocus();
				}

			// The pgn_headers extra is expected here: each tagged TextView is filled from it,
			// keeping the layout's own text when the value is null or "?".
			headers = (HashMap<String, String>) intent
					.getSerializableExtra("pgn_headers");
			notation = intent.getStringExtra("pgn_notation");

			headerLayout = (RelativeLayout) findViewById(AppResources.id.gameHeader);
			for (int index = 0; index < headerLayout.getChildCount(); ++index) {
				if (headerLayout.getChildAt(index) instanceof TextView) {
					TextView tView = (TextView) headerLayout.getChildAt(index);

					String tag = (String) tView.getTag();
					String text = headers.get(tag);
					if (hasValue(text)) {
						tView.setText(text);
					}
				}
			}

			String result = headers.get("Result");

			// Spinner positions follow the order 1-0, 0-1, draw, then a fourth entry chosen only
			// for a game from a file with no decided result; a new game keeps the spinner's
			// default.
			if (("1-0").equals(result)) {
				resultSpinner.setSelection(0);
			} else if (("0-1").equals(result)) {
				resultSpinner.setSelection(1);
			} else if (("1/2-1/2").equals(result) || "\u00BD-\u00BD".equals(result)) {
				resultSpinner.setSelection(2);
			} else if (gameIndex != -1) {
				resultSpinner.setSelection(3);
			}

			if (TextUtils.isEmpty((headers.get("ECO")))) {
				EcoLookupTask task = new EcoLookupTask(this);
				// executeOnExecutor exists from API 11, where plain execute is serial, so the
				// thread pool keeps the lookup from waiting behind other tasks; the empty String
				// array matches the cast in doInBackground.
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					task.execute(new String[0]);
				}
			}
		}
	}

	/**
	 * Sets listener for filebrowser.
	 */
	private void setChooseListener() {
		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFileBrowser();
			}
		});

	}

	/**
	 * Helper method to check whether given textview view has a valid value.
	 */
	private boolean hasValue(String value) {
		return value != null && !("?".equals(value));
	}

	/**
	 * A listener set for save button.
	 */
	private void setSaveListener() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pgnText = buildPgnText();
				boolean status = false;
				// Size and line count are read before appending, so they become the new game's
				// byte offset and, plus one, its first line: a 40-line file of 1200 bytes gives
				// startLine 41 and gameMark 1200.
				if (isNewFile()) {
					long length = (new File(filePath)).length();
					int lineNumber = FileUtils.countLines(filePath);
					status = FileUtils.appendText(filePath, pgnText);
					if (status) {
						startLine = lineNumber + 1;
						gameMark = length;
					}
				} else {

					// The replaced range ends where game gameIndex + 1 starts, as reported by the
					// browser's shared controller or a fresh one; -1 is passed when there is no
					// game index.
					GameListController gameController = GamesBrowserActivity.gameController;
					GameListController localGameController = gameController == null ? new GameListController()
							: gameController;
					int endLine = gameIndex == -1 ? -1 : localGameController
							.getStartLine(gameIndex + 1, filePath, startLine,
									gameMark);
					long replaceLength = FileUtils.replaceLineRange(pgnText,
							startLine, endLine, filePath);

					// Long.MAX_VALUE from replaceLineRange is taken as failure; otherwise the
					// following games in the list are shifted by the changed line count and the
					// returned length, unless computeLineOffset found no following game.
					if (replaceLength != Long.MAX_VALUE) {
						status = true;
						int linesAdjusted = computeLineOffset(pgnText);
						if (linesAdjusted != Integer.MAX_VALUE) {
							GameListController.adjustGameList(gameIndex + 1,
									linesAdjusted, replaceLength, false);
						}
					} else {
						status = false;
					}
				}
				// The caller gets the outcome together with the current path, position fields and
				// headers, whether or not the write succeeded.
				Intent intent = new Intent();
				intent.putExtra("status", status);
				intent.putExtra("KEY_FILE_PATH", filePath);
				intent.putExtra("KEY_CURRENT_GAME_NO", gameIndex);
				intent.putExtra("KEY_CURRENT_GAME_START_LINE",
						startLine);
				intent.putExtra("KEY_CURRENT_GAME_MARK", gameMark);
				intent.putExtra("pgn_headers", headers);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Opens filebrowser activity to choose existing or a new pgn file.
	 */
	private void openFileBrowser() {
		Intent intent = new Intent(this, FileBrowserActivity.class);
		intent.putExtra("file_type", ".*\\.pgn");
		intent.putExtra("recent_files",
				PreferenceManager.getDefaultSharedPreferences(this).getString(
						"recent_files", null));
		// Request code 1 is the one onActivityResult checks for the chosen path.
		startActivityForResult(intent, 1);
		overridePendingTransition(AppResources.anim.right_slide_in, AppResources.anim.fade_out);
	}

	/**
	 * Animates activity transition.
	 */
	private void applyExitTransition() {
		overridePendingTransition(AppResources.anim.fade_in, AppResources.anim.right_slide_out);
	}

	/**
	 * Builds formatted pgn text (with headers and notation).
	 */
	private String buildPgnText() {
		// Result stays "*" unless a tagged Spinner is found; its selection then becomes both the
		// Result header and the closing result token, with ½-½ written as 1/2-1/2.
		String result = "*";
		for (int i = 0; i < headerLayout.getChildCount(); ++i) {
			if (headerLayout.getChildAt(i) instanceof TextView) {
				TextView tView = ((TextView) headerLayout.getChildAt(i));
				String key = (String) tView.getTag();
				if (key != null) {
					String value = tView.getText().toString();
					// Empty fields are stored as "?", the PGN placeholder for an unknown value,
					// which hasValue also ignores when filling views.
					if (TextUtils.isEmpty(value)) {
						value = "?";
					}
					headers.put(key, value);
				}
			} else if (headerLayout.getChildAt(i) instanceof Spinner) {
				Spinner tView = ((Spinner) headerLayout.getChildAt(i));
				if ((String) tView.getTag() != null) {
					result = (String) (tView.getSelectedItem());
					if (result.equals("\u00BD-\u00BD")) {
						result = "1/2-1/2";
					}
					headers.put((String) tView.getTag(), result);
				}
			}
		}
		// A missing Source header is filled with the application's label.
		if (TextUtils.isEmpty(headers.get("Source"))) {
			String label = getAppLabel(getApplicationContext());
			if (label != null) {
				headers.put("Source", label);
			}
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < standardTagList.size(); ++i) {
			appendTag(builder, standardTagList.get(i),
					headers.get(standardTagList.get(i)));
		}
		for (int i = 0; i < extraTagList.size(); ++i) {
			String value = headers.get(extraTagList.get(i));
			if (!TextUtils.isEmpty(value) && !"?".equals(value)) {
				appendTag(builder, extraTagList.get(i), value);
			}
		}
		// Remaining keys come from HashMap iteration, so their order is not fixed; null keys, null
		// values and the literal "null" are skipped.
		Set<String> keySet = headers.keySet();
		for (String key : keySet) {
			String value = headers.get(key);
			if (key == null || standardTagList.contains(key)
					|| extraTagList.contains(key) || value == null
					|| "null".equals(value)) {
				continue;
			}
			appendTag(builder, key, value);
		}
		// The movetext comes after a blank line and ends with the result token and a blank line,
		// e.g. "1. e4 e5 1-0".
		builder.append('\n').append(notation).append(' ').append(result)
				.append('\n').append('\n');
		return builder.toString();
	}

	/**
	 * Helper method to check whether the game is appended to a newly chosen
	 * file rather than replacing an existing game.
	 */
	private boolean isNewFile() {
		return gameMark == -1;
	}

	/**
	 * Compute offset of number of lines between original and edited data.
	 */
	public int computeLineOffset(String newData) {
		int linesAdjusted = Integer.MAX_VALUE;
		if (gameIndex + 1 < GameListController.games.size()) {
			int currentItemStartLine = GameListController.games
					.get(gameIndex + 1).startLineNumber;
			int replaceItemsOffset = currentItemStartLine - startLine;
			linesAdjusted = countLines(newData) - replaceItemsOffset;
		}
		return linesAdjusted;
	}

	/**
	 * Gets app label.Helper method for creating pgn metadata.
	 */
	public String getAppLabel(Context context) {
		// Resolves the application's label resource; a null context yields null, and then no
		// Source header is added.
		return context != null ? context.getString(context.getApplicationInfo().labelRes)
				: null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A chosen file resets the position fields to -1 so the next save appends; on cancel the
		// activity closes only when it still has no file to save to.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("KEY_FILE_PATH");
			gameIndex = -1;
			startLine = -1;
			gameMark = -1;
			String fileName = path
					.substring(path.lastIndexOf(File.separator) + 1);
			File file = new File(fileName);
			setTitleFormatted(AppResources.string.save_to, file.getPath());
			filePath = path;
			saveButton.setText(AppResources.string.save);
			FileBrowserActivity.addRecentFile(path, prefs);
		} else {
			if (TextUtils.isEmpty(filePath)) {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		applyExitTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.layout.layout_save);
		initViews();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

	}

	/**
	 * An asynctask that looks up the eco of the current game and
	 * updates the ui with it.
	 */
	public static class EcoLookupTask extends AsyncTask {
		private final SaveGameActivity saveGameActivity;

		public EcoLookupTask(SaveGameActivity saveGameActivity) {
			this.saveGameActivity = saveGameActivity;
		}

		/**
		 * Runs on the background thread and returns null when the openings data or
		 * PgnBoardController.currentGame is missing, so showEco then leaves the field untouched.
		 */
		protected ECOVO lookupEco(String... params) {
			EcoOpenings ecoOpenings = EcoOpenings.getInstance(saveGameActivity
					.getApplicationContext());
			return ecoOpenings !=null && PgnBoardController.currentGame!=null?
			ecoOpenings.findOpening(PgnBoardController.currentGame):null;
		}

		protected void showEco(ECOVO eco) {
			super.onPostExecute(eco);
			// The ECO field is only written while the activity is not finishing.
			if (eco != null && saveGameActivity != null
					&& !saveGameActivity.isFinishing()) {
				saveGameActivity.ecoEditText.setText(eco.eco);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return lookupEco((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showEco((ECOVO) result);
		}
	}
}
