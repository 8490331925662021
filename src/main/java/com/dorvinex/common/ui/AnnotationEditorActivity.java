/*
 * Lets the user edit the annotations of the move at the current point in
 * PgnBoardController.currentGame: a comment after the move, a comment before it, and symbols from
 * two spinners. Spinner choices go through applySymbol and reach the game at once. The two text
 * fields reach the game only through applyChanges, which runs from the button handler and on back.
 * After each change the controller rebuilds the main-line text and the notation view shows it
 * again. refreshFields reloads every field from the game.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import chesspresso.position.i;

import com.dorvinex.common.AppResources;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.controller.LoadCallback;
import com.dorvinex.common.controller.PgnBoardController;

import java.util.Collections;

public class AnnotationEditorActivity extends AppCompatActivity
		implements AdapterView.OnItemSelectedListener, LoadCallback {
	private EditText postMoveComment, preMoveComment;
	private TextView notationView;
	private int lastNode;
	private int symbolsSelectionCount, positionSelectionCount;
	private Spinner symbolsSpinner, positionSpinner;

	/**
	 * Returns the index of the entry in the string-array resource whose text before its first '(',
	 * trimmed, equals symbol, or -1 if no entry matches. For example, an entry "x (y)" compares as
	 * "x". Every entry must contain '(', because indexOf would give -1 and substring would then
	 * throw.
	 */
	public static int findSymbolIndex(String symbol, Context context, int resId) {
		String[] array = context.getResources().getStringArray(resId);
		for (int k = 0; k < array.length; k++) {
			String symb = array[k].substring(0, array[k].indexOf('(')).trim();
			if (symb.equals(symbol)) return k;
		}
		return -1;
	}

	private boolean isNonEmpty(String text) { return !CommonUtils.isEmpty(text); }

	/**
	 * Sets the selected symbol on the current move, removing existing symbols of the same type.
	 */
	public void applySymbol(AdapterView<?> parent, View view, int pos, long id, int resId) {
		chesspresso.a.a game = PgnBoardController.currentGame;
		String textValue = (String) parent.getItemAtPosition(pos);
		// Everything before '(' is the symbol. An item without '(' leaves chessVal empty, so old
		// symbols of this group are removed and nothing is added.
		int leftBracket = textValue.indexOf('(');
		String chessVal = "";
		if (leftBracket > -1) {
			chessVal = textValue.substring(0, leftBracket).trim();
		}
		// Removes each value in nags whose text matches an entry of this spinner's resource.
		// Values matching only the other spinner's resource stay, so the two groups are replaced
		// independently.
		short[] nags = game.s();
		if (nags != null) {
			for (int k = 0; k < nags.length; k++) {
				String nag = i.a(nags[k]);
				int elem = findSymbolIndex(nag, this, resId);
				if (elem != -1) game.b(nags[k]);
			}
		}
		if (!TextUtils.isEmpty(chessVal)) {
			game.a(i.a(chessVal));
		}
		// The main-line text is rebuilt after the game changes so the notation view shows the new
		// symbol.
		PgnBoardController.buildMainLineText(this, false);
		notationView.setText(PgnBoardController.currentText());
	}

	@Override
	public void onLoadingChanged(boolean finished) {
		notationView.setText(PgnBoardController.currentText());
		refreshFields();
	}

	/**
	 * Writes both text fields into the game. A non-empty post-move text goes to game.b(String),
	 * and an empty one calls game.w() instead. An empty pre-move text is written as "".
	 */
	public void applyChanges() {
		Editable postMove = postMoveComment.getText();
		chesspresso.a.a game = PgnBoardController.currentGame;
		if (!TextUtils.isEmpty(postMove)) {
			game.b(postMove.toString());
		} else {
			game.w();
		}
		Editable preMove = preMoveComment.getText();
		if (!TextUtils.isEmpty(preMove)) {
			game.c(preMove.toString());
		} else {
			game.c("");
		}
		game.a().b().a(System.out);
	}

	/**
	 * Button handler: hides the soft keyboard using the clicked view's window token, saves the
	 * fields, then redraws the notation.
	 */
	public void applyChanges(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		applyChanges();
		PgnBoardController.buildMainLineText(this, false);
		notationView.setText(PgnBoardController.currentText());
	}

	@Override
	public void onLoadComplete() {
	}

	public void refreshFields() {
		chesspresso.a.a game = PgnBoardController.currentGame;
		chesspresso.move.a pgnMove = game.C();
		String postComment = game.v();
		if (postComment != null) {
			postMoveComment.setText(postComment);
			// Places the cursor at the end of the loaded comment.
			postMoveComment.setSelection(postComment.length());
		} else {
			postMoveComment.setText("");
		}
		String preComment = game.u();
		int node = game.c();
		preMoveComment.setText(preComment);
		if (pgnMove != null) {
			postMoveComment.setHint(getString(AppResources.StringRes.post_move_comment) + " " + pgnMove);
			preMoveComment.setHint(getString(AppResources.StringRes.pre_move_comment) + " " + pgnMove);
		}
		// The pre-move field is shown only when node is found in variationStarts or a pre-move
		// comment already exists. binarySearch gives a correct answer only if that list is sorted
		// in ascending order.
		if (Collections.binarySearch(PgnBoardController.variationStarts, node) < 0 && !isNonEmpty(preComment)) {
			preMoveComment.setVisibility(View.GONE);
		} else {
			preMoveComment.setVisibility(View.VISIBLE);
		}

		// Both spinners go back to entry 0 first. Each value in nags then moves whichever spinner
		// has a matching entry, and if several values match, the last one wins.
		symbolsSpinner.setSelection(0);
		positionSpinner.setSelection(0);
		short[] nags = game.s();
		if (nags != null && nags.length > 0) {
			for (int k = 0; k < nags.length; k++) {
				String nag = i.a(nags[k]);
				int elem = findSymbolIndex(nag, this, AppResources.ArrayRes.annotation_symbols);
				if (elem != -1) symbolsSpinner.setSelection(elem);
				elem = findSymbolIndex(nag, this, AppResources.ArrayRes.annotation_symbols_position);
				if (elem != -1) positionSpinner.setSelection(elem);
			}
		}
	}

	/**
	 * Resets only the widgets; the game itself is not changed here.
	 */
	void clearFields() {
		postMoveComment.setText("");
		preMoveComment.setText("");
		positionSpinner.setSelection(0);
		symbolsSpinner.setSelection(0);
	}

	@Override
	public void onBackPressed() {
		applyChanges();
		Intent data = new Intent();
		data.putExtra("last_node", lastNode);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 21 this flag lets the window draw its own system bar backgrounds.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		setContentView(AppResources.LayoutRes.annotation_editor);
		lastNode = getIntent().getIntExtra("last_node", -1);
		notationView = (TextView) findViewById(AppResources.IdRes.tvNotation);
		PgnBoardController.buildMainLineText(this, false);
		notationView.setText(PgnBoardController.currentText());
		notationView.setText(PgnBoardController.moveText);
		notationView.setFocusable(false);
		notationView.setMovementMethod(LinkMovementMethod.getInstance());

		symbolsSpinner = (Spinner) findViewById(AppResources.IdRes.spinner_symbols);
		symbolsSpinner.setOnItemSelectedListener(this);
		positionSpinner = (Spinner) findViewById(AppResources.IdRes.spinner_symbols_position);
		positionSpinner.setOnItemSelectedListener(this);
		postMoveComment = (EditText) findViewById(AppResources.IdRes.editPostMoveComment);
		preMoveComment = (EditText) findViewById(AppResources.IdRes.editPreMoveComment);
		// Without a game there is nothing to edit, so the activity closes and shows an error
		// toast.
		if (PgnBoardController.currentGame != null) {
			refreshFields();
		} else {
			finish();
			Toast.makeText(this, AppResources.StringRes.error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(AppResources.MenuRes.menu_annotation_editor, menu);
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The first selection event of each spinner is ignored
		if (parent.getId() == AppResources.IdRes.spinner_symbols) {
			symbolsSelectionCount++;
			if (symbolsSelectionCount > 1) {
				applySymbol(parent, view, pos, id, AppResources.ArrayRes.annotation_symbols);
			}
		} else {
			positionSelectionCount++;
			if (positionSelectionCount > 1) {
				applySymbol(parent, view, pos, id, AppResources.ArrayRes.annotation_symbols_position);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Clears the widgets, passes the game to PgnBoardController.resetAnnotations and shows the
		// rebuilt text.
		if (itemId == AppResources.IdRes.menu_remove_annotations) {
			clearFields();
			chesspresso.a.a game = PgnBoardController.currentGame;
			PgnBoardController.resetAnnotations(this, game);
			notationView.setText(PgnBoardController.currentText());

			game.a().b().a(System.out);
		}
		return super.onOptionsItemSelected(item);
	}
}
