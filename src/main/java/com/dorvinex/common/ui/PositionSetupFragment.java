/*
 * Shows an editable chess board where the user picks a piece from two palettes and taps squares to
 * place or remove it, then sets side to move, move number and castling rights. The starting FEN
 * comes in through the arguments bundle, is read in onCreate, and is drawn by loadFen once
 * onActivityCreated runs after onCreateView has bound the views. A board tap is handled by two
 * listeners: the touch listener stores where the finger lifted and the click listener turns that
 * point into a square. The Done button or a positive dialog answer runs submitPosition, which
 * checks for both kings and hands a FEN to the PositionSetupListener host. The modified flag makes
 * canExit ask before edits are discarded.
 */
package com.dorvinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import chesspresso.position.Position;

import com.google.android.flexbox.FlexboxLayout;
import com.dorvinex.common.AppConstants;
import com.dorvinex.common.CommonUtils;
import com.dorvinex.common.R;
import com.dorvinex.common.accessibility.BoardAccessHelper;
import com.dorvinex.common.chess.BoardUtil;
import com.dorvinex.common.chess.MoveDescriber;
import com.dorvinex.common.controller.PgnBoardController;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.common.views.FontLoader;
import com.dorvinex.common.views.PieceTextView;

/**
 * Lets the user set up any chess position on a board.
 */
public class PositionSetupFragment extends Fragment implements OnClickListener, DialogResultListener {

	private static final String TAG = PositionSetupFragment.class.getSimpleName();
	/**
	 * the key holding the position as a string in Fen notation
	 */
	public static final String				KEY_FEN							= "KEY_FEN";
	/**
	 * The activity reads these same keys from its intent and passes the values to newInstance.
	 */
	public static final String				EXTRA_BOARD_COLOR		= "extra_board_color";
	public static final String				KEY_FLIPPED						= "flipped";
	public static final String EXTRA_FONT= "fnt";

	private BaseBoardView	boardView;
	private Toolbar toolbar;
	/**
	 * The palette entry currently chosen; its string tag is parsed as the byte written onto tapped
	 * squares. bindViews sets it before any board click can happen.
	 */
	public View				selectedPiece;
	private EditText	moveNumberField;
	private RadioGroup sideToMoveGroup;
	private String	fen										= "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
	/**
	 * The text watcher and updateMoveNumberText keep this in step with moveNumberField;
	 * submitPosition reads the field, not this value.
	 */
	private int				moveNumber						= 1;


	// castling checkboxes
	public CheckBox		whiteShortCastle;
	public CheckBox		whiteLongCastle;
	public CheckBox		blackShortCastle;
	public CheckBox		blackLongCastle;

	private int				boardColor;
	private boolean		flipped;
	private PositionSetupListener	listener;

	/**
	 * Every board edit and menu action sets this, and canExit reads it to decide whether leaving
	 * needs confirmation.
	 */
	public boolean modified;

	/**
	 * validateKings throws this and only submitPosition catches it, showing an invalid-position
	 * toast.
	 */
	private static class NoKingException extends Exception {
		public NoKingException() {}
	}

	/**
	 * The values go into the arguments bundle so that onCreate can read them back, including after
	 * the fragment is recreated.
	 */
	public static PositionSetupFragment newInstance(String fen,
																									int boardColor,
																									boolean flipped,
																									int fnt) {
		Bundle args = new Bundle();

		// An empty fen is not stored, so onCreate keeps its default for KEY_FEN.
		if (!TextUtils.isEmpty(fen))
			args.putString(KEY_FEN, fen);
		args.putInt(EXTRA_BOARD_COLOR, boardColor);
		args.putBoolean(KEY_FLIPPED, flipped);
		args.putInt(EXTRA_FONT, fnt);

		PositionSetupFragment fragment = new PositionSetupFragment();
		fragment.setArguments(args);
		return fragment;
	}
/**
 * The point where the last touch on the board lifted, in view pixels; the touch listener writes it
 * and the board click listener reads it.
 */
protected float touchX;
	protected float touchY;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			final Bundle args = getArguments();
			if (args != null) {
				// A missing key keeps the starting-position default.
				fen = args.getString(KEY_FEN, fen);
				// Missing keys leave boardColor and fontStyle at 0 and flipped at false.
				boardColor = args.getInt(EXTRA_BOARD_COLOR);
				flipped = args.getBoolean(KEY_FLIPPED);
				fontStyle = args.getInt(EXTRA_FONT);
				// The toast says which side is at the top: a flipped board gets the white-up text
				// on a white background, otherwise black-up on black. Accessibility mode uses the
				// acc_ strings instead.
				if (flipped)
					showCustomToast(getString(isAccessibilityEnabled() ? R.string.acc_position_setup_white_up : R.string.position_setup_white_up), getActivity(), R.drawable.curved_bg_white);
				else
					showCustomToast(getString(isAccessibilityEnabled() ? R.string.acc_position_setup_black_up : R.string.position_setup_black_up), getActivity(), R.drawable.curved_bg_black);
			}
			setHasOptionsMenu(true);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement PositionSetupListener; any other host fails here with a
		// ClassCastException.
		this.listener = (PositionSetupListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreateView, so boardView, boardLayout and toolbar are bound. It also
		// runs after onCreate, so fen, flipped and boardColor hold the argument values that
		// loadFen needs.
		boardView.setFlipped(flipped);

		boardView.setDrawCoordinates(true);

		loadFen(fen);

		// color the borders
		boardLayout.setBackgroundColor(Color.parseColor(boardView.getBorderColor()));

		// Only a PositionSetupActivity host gets the toolbar as its action bar.
		if(getActivity() instanceof PositionSetupActivity){
			PositionSetupActivity mActivity = (PositionSetupActivity) getActivity();
			mActivity.setSupportActionBar(toolbar);
			mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

	}

	/**
	 * Loads the given fen into the BoardView.
	 *
	 * @param fen
	 *          the fen to be set
	 */
	private void loadFen(String fen) {
		byte[] boardBytes = PgnBoardController.parseBoardFen(fen);

		boardView.setColor(boardColor);

		// The bytes come out of the FEN in normal orientation and are flipped here only for
		// display.
		if (flipped)
			boardBytes = BoardUtil.flipBoard(boardBytes);

		boardView.setPieces(boardBytes);

		// Side to move and move number are reset to white and 1 first. A FEN with white to move,
		// or one whose move info fails to parse, then leaves those defaults showing.
		resetSideToMove();

		Position position = new Position(fen);

		applyMoveInfo(position);

		applyCastling(position);
	}

	private void applyCastling(Position position) {
		// castling bits: 2 white short, 1 white long, 8 black short, 4 black long
		int castling = position.getCastles();
		if ((castling & 2) != 0)
			whiteShortCastle.setChecked(true);

		if ((castling & 1) != 0)
			whiteLongCastle.setChecked(true);

		if ((castling & 8) != 0)
			blackShortCastle.setChecked(true);

		if ((castling & 4) != 0)
			blackLongCastle.setChecked(true);
	}

	private void applyMoveInfo(Position position) {
		// extract the move number and side-to-move
		try {
			// Example: ply number 0 gives ply 1 and round(0.5) = 1, so move 1; ply number 2 gives
			// 3 and round(1.5) = 2.
			int ply = position.getPlyNumber() + 1;
			moveNumber = (int) Math.round((double) ply / 2.0);

			moveNumberField.setText(String.valueOf(moveNumber));

			// A to-play value of 1 selects black; any other value keeps the white choice made by
			// resetSideToMove.
			if (position.getToPlay() == 1) {
				sideToMoveGroup.check(R.id.radio_black);
			}
		}
		catch (IllegalArgumentException iae) {
			// On a parse failure the field still shows the 1 written by resetSideToMove.
			moveNumber = 1;
		}
	}

	private void resetSideToMove() {
		sideToMoveGroup.check(R.id.radio_white);
		moveNumberField.setText("1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_position_setup, container, false);

		bindViews(view);

		return view;
	}

	private void bindViews(View view) {

		boardView = (BaseBoardView) view.findViewById(R.id.boardView);

		// The click handler has no coordinates of its own and depends on the touchX and touchY
		// that this touch listener records.
		setupBoardTouch();

		setupBoardClick();

		// The board gets an accessibility delegate so its squares can be explored by hover.
		boardView.hoverHelper= new BoardAccessHelper(getContext(),boardView);
		ViewCompat.setAccessibilityDelegate(boardView,boardView.hoverHelper);
		boardLayout = (FrameLayout) view.findViewById(R.id.boardLayout);

		FlexboxLayout whitePieceLayout = (FlexboxLayout) view.findViewById(R.id.whitePieceLayout);
		FlexboxLayout blackPieceLayout = (FlexboxLayout) view.findViewById(R.id.blackPieceLayout);

		setupPieceLayout(whitePieceLayout);
		setupPieceLayout(blackPieceLayout);

		// set the white pawn as default
		selectedPiece = whitePieceLayout.findViewWithTag(String.valueOf(11));

		// highlight the selected textView
		((TextView) selectedPiece).setTextColor(getResources().getColor(R.color.piece_selection));

		bindSideToMoveViews(view);

		bindMoveNumberControls(view);

		bindCastlingCheckboxes(view);

		toolbar = (Toolbar) view.findViewById(R.id.toolbar);

		Button btnDone = (Button) view.findViewById(R.id.btnPositionDone);
		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPosition();
			}
		});
	}

	private void bindSideToMoveViews(View view) {
		sideToMoveGroup = (RadioGroup) view.findViewById(R.id.radioGroupSideToMove);
		RadioButton radioWhite = (RadioButton) view.findViewById(R.id.radio_white);
		RadioButton radioBlack = (RadioButton) view.findViewById(R.id.radio_black);
		radioWhite.setContentDescription(getString(R.string.acc_white_piece, getString(R.string.acc_side_to_move)));
		radioBlack.setContentDescription(getString(R.string.acc_black_piece, getString(R.string.acc_side_to_move)));
		// Both side-to-move buttons use the first font in AppConstants.fontFiles.
		Typeface font = FontLoader.load(getContext(),AppConstants.fontFiles[0]);
		radioWhite.setTypeface(font);
		radioBlack.setTypeface(font);
	}

	private void bindCastlingCheckboxes(View view) {
		whiteShortCastle = (CheckBox) view.findViewById(R.id.whitecastleShort);
		whiteShortCastle.setContentDescription(getString(R.string.acc_white_piece, getString(R.string.acc_short_castle)));
		whiteLongCastle = (CheckBox) view.findViewById(R.id.whitecastleLong);
		whiteLongCastle.setContentDescription(getString(R.string.acc_white_piece, getString(R.string.acc_long_castle)));
		blackShortCastle = (CheckBox) view.findViewById(R.id.blackcastleShort);
		blackShortCastle.setContentDescription(getString(R.string.acc_black_piece, getString(R.string.acc_short_castle)));
		blackLongCastle = (CheckBox) view.findViewById(R.id.blackcastleLong);
		blackLongCastle.setContentDescription(getString(R.string.acc_black_piece, getString(R.string.acc_long_castle)));
	}

	private void bindMoveNumberControls(View view) {
		Button plus = (Button) view.findViewById(R.id.plusbtn);
		plus.setOnClickListener(this);
		Button minus = (Button) view.findViewById(R.id.minusbtn);
		minus.setOnClickListener(this);

		moveNumberField = (EditText) view.findViewById(R.id.etMoveNum);
		moveNumberField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text, for example while the user clears the field, leaves moveNumber
				// unchanged.
				if (!TextUtils.isEmpty(s.toString())) {
					moveNumber = Integer.parseInt(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void setupPieceLayout(FlexboxLayout parent) {
		int count = parent.getChildCount();

		for (int i = 0; i < count; i++) {
			View piece = parent.getChildAt(i);

			// Only PieceTextView children are palette entries. Each tag is a numeric piece id that
			// gives its spoken description and, once selected, becomes the byte placed on the
			// board.
			if (piece instanceof PieceTextView) {
				piece.setOnClickListener(this);
				int pieceId = Integer.parseInt(piece.getTag()
					.toString());
				piece.setContentDescription(MoveDescriber.describePiece(getContext(), pieceId));
			}
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so the host's items are replaced rather than added to.
		menu.clear();
		inflater.inflate(R.menu.menu_position_setup, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == R.id.menu_new_board) {
			// loadFen also resets side to move, move number and castling boxes from this FEN.
			this.loadFen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
			modified = true;
		}
		else if (itemId == R.id.menu_clear_board) {
			// The castling field is still KQkq, so applyCastling checks all four boxes even on an
			// empty board.
			this.loadFen("8/8/8/8/8/8/8/8 w KQkq - 0 1");
			modified = true;

		}
		else if (itemId == R.id.menu_invert_pieces) {
			// Inversion runs on the bytes in normal order: they are unflipped first, inverted,
			// then flipped back for display.
			byte[] board = boardView.pieces;
			if (flipped)
				board = BoardUtil.flipBoard(board);
			board = BoardUtil.invertPieces(board);

			boardView.setColor(boardColor);

			if (flipped)
				board = BoardUtil.flipBoard(board);

			boardView.setPieces(board);

			modified = true;
		}
		else if (itemId == R.id.menu_invert_coordinates) {
			// Only the orientation flag changes; the view gets the same byte array back and
			// redraws it with the new flag.
			flipped = !flipped;
			boardView.setFlipped(flipped);

			boardView.setColor(boardColor);
			boardView.setPieces(boardView.pieces);
			modified = true;
		}
		return super.onOptionsItemSelected(item);
	}
	private void setupBoardTouch() {
		boardView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

					// Only the lift point is stored. Returning false lets the view go on to fire
					// its click listener, which reads these coordinates.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						touchX = event.getX();
						touchY = event.getY();

					}
				return false;
			}
		});
	}
	private void setupBoardClick() {
		boardView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with squareSize 100, a lift at (250, 730) gives file 2 and rank 7,
				// which is square index 7*8+2 = 58.
				int file = (int) Math.floor((touchX / boardView.squareSize));
				int rank = (int) Math.floor((touchY /  boardView.squareSize));

				// Points outside the 8x8 grid give a file or rank outside 0..7 and are ignored.
				if (file >= 8 || rank >= 8 || file < 0 || rank < 0)
					return;

				String clickedPiece = (String) selectedPiece.getTag();

				// act on the board
				BaseBoardView board = boardView;
				byte[] boardBytes = boardView.pieces;

				if (!TextUtils.isEmpty(clickedPiece)) {
					byte piece = Byte.parseByte(clickedPiece);

					int squareIndex = (rank * 8) + file;

					// Placing the selected piece on a square that already holds it clears the
					// square, so a second tap toggles the piece off.
					if (piece == boardBytes[squareIndex]) {
						if (isAccessibilityEnabled())
							MoveDescriber.announce(getContext(), getString(R.string.acc_piece_cleared));
						// the square was previously of this piece so clear it.
						piece = 0;
					}

					if (isAccessibilityEnabled()) {
						MoveDescriber.announce(getContext(), getString(R.string.acc_piece_placed, MoveDescriber.describePiece(getContext(), piece)));
					}

					// The write goes straight into the array held by boardView.pieces, and then
					// the view is asked to redraw.
					boardBytes[squareIndex] = piece;

					board.invalidate();

					board.redraw();
					modified = true;
				}
			}
		});
	}

	private boolean isAccessibilityEnabled() {
		return MoveDescriber.isAccessibilityEnabled(getContext());
	}

	@Override
	public void onClick(View v) {
		if (v instanceof PieceTextView) {
			// uncolor the already selected piece and display the selected piece in
			// color
			if (selectedPiece != null) {
				// The old selection gets back its normal color: tags up to 16 are drawn white,
				// higher tags black.
				int tag = Integer.parseInt((String) selectedPiece.getTag());
				if (tag <= 16)
					((TextView) selectedPiece).setTextColor(Color.WHITE);
				else
					((TextView) selectedPiece).setTextColor(Color.BLACK);
			}

			PieceTextView text = (PieceTextView) v;
			int selectedId = Integer.parseInt(text.getTag()
				.toString());

			text.setTextColor(getResources().getColor(R.color.piece_selection));
			selectedPiece = v;

			if (isAccessibilityEnabled()) {
				MoveDescriber.announce(getContext(), getString(R.string.acc_piece_selected,
					MoveDescriber.describePiece(getContext(), selectedId)));
			}
		}
		else if (v.getId() == R.id.plusbtn) {
			// Plus and minus change moveNumber, and updateMoveNumberText then keeps it in range.
			moveNumber++;
			updateMoveNumberText();
		}
		else if (v.getId() == R.id.minusbtn) {
			moveNumber--;
			updateMoveNumberText();
		}
	}

	private void updateMoveNumberText() {
		// Values outside 1..200 wrap back to 1. For example, minus at 1 gives 0, which becomes 1;
		// plus at 200 gives 201, which also becomes 1.
		if (moveNumber <= 0 || moveNumber > 200)
			moveNumber = 1;

		moveNumberField.setText(String.valueOf(moveNumber));
	}

	/**
	 * This shall form the fen string and load it into the
	 * {@link PositionSetupListener#onFenChosen(String)} method of the
	 * {@link PositionSetupListener}
	 */
	private void submitPosition() {
		try {
			// The king check runs first, so a position without kings never reaches BoardUtil.toFen
			// or the listener.
			validateKings(boardView.pieces);

			// extract the castling range from the user selection
			byte castle = buildCastlingFlags();
			boolean whiteToMove = sideToMoveGroup.getCheckedRadioButtonId() == R.id.radio_white;
			String stringSide = whiteToMove ? "White" : "Black";
			final String moveNumberValue = moveNumberField.getText().toString();
			// An empty move number field is submitted as move 1.
			int number = Integer.parseInt(TextUtils.isEmpty(moveNumberValue) ? "1" : moveNumberValue);

			// build the fen and return the result
			String fen = BoardUtil.toFen(stringSide, boardView.pieces, number, castle, flipped);

			listener.onFenChosen(fen);
		}
		catch (NoKingException e) {
			// One of the four INVALID_POSITION_MSGS entries is picked with
			// CommonUtils.randomInt(0, 3).
			int choice = CommonUtils.randomInt(0, 3);
			Toast.makeText(getContext(), INVALID_POSITION_MSGS[choice], Toast.LENGTH_LONG)
				.show();
		}
	}

	/**
	 * Checks that both kings are on the board.
	 *
	 * @throws com.dorvinex.common.ui.PositionSetupFragment.NoKingException
	 */
	private void validateKings(byte[] boardBytes) throws NoKingException {
		boolean whiteKingExist = false;
		boolean blackKingExist = false;

		for (byte b : boardBytes) {
			// Bytes 16 and 26 are the values this check accepts as the white and black king. Any
			// count of each passes; only a missing king fails.
			if (b == 16)
				whiteKingExist = true;

			if (b == 26)
				blackKingExist = true;
		}

		if (!whiteKingExist || !blackKingExist) {
			throw new NoKingException();
		}
	}

	/**
	 * build the castlings
	 * 
	 * @return flags for castling
	 */
	private byte buildCastlingFlags() {
		// Each checked box merges its own bit through CommonUtils.mergeBits: 8 for white short, 4
		// for white long, 2 for black short and 1 for black long.
		byte castle = 0;
		if (whiteShortCastle.isChecked())
			castle = CommonUtils.mergeBits((byte) 8,castle);

		if (whiteLongCastle.isChecked())
			castle = CommonUtils.mergeBits((byte) 4,castle);

		if (blackShortCastle.isChecked())
			castle = CommonUtils.mergeBits((byte) 2,castle);

		if (blackLongCastle.isChecked())
			castle = CommonUtils.mergeBits((byte) 1,castle);
		return castle;
	}

	/**
	 * submitPosition picks one of these four messages at random.
	 */
	private static final int[] INVALID_POSITION_MSGS = { R.string.invalid_position_msg_1, R.string.invalid_position_msg_2,
		R.string.invalid_position_msg_3,
		R.string.invalid_position_msg_4 };
	private FrameLayout boardLayout;
	private int fontStyle;

	/**
	 * An interface to interact with the activity to set the fen into this
	 * Activity
	 */
	public interface PositionSetupListener {
		/**
		 * this shall be called when a position has been set
		 * 
		 * @param fen
		 *          : since the Fen string is a good way of recording the position
		 */
		void onFenChosen(String fen);

		/**
		 * The fragment calls this when the user picks discard in the leave-confirmation dialog.
		 */
		void onCancelled();
	}

	@Override
	public void onPositiveClick(int position) {
		// The dialog's apply button submits the position. If a king is missing, the toast is shown
		// and the screen stays open.
		submitPosition();
	}

	@Override
	public void onNegativeClick(int position) {
		// The dialog's discard button lets the host close with a cancelled result.
		listener.onCancelled();
	}

	public boolean canExit() {
		if (modified) {
			// Returning false stops the activity's back handling; the dialog answer then decides
			// through onPositiveClick or onNegativeClick.
			ConfirmDialogFragment.newInstance(this, -1, getString(R.string.position_setup_discard),
					R.string.apply, R.string.discard, 1).show(getFragmentManager(), "dlgdis");
			return false;
		}
		else
			return true;
	}



	/**
	 * Shows a toast with a custom layout and background at the top of the screen.
	 */
	public static void showCustomToast(final String msg, Activity context, int resId) {
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		// The toast is placed at the top center of the screen instead of the default position.
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent because the toast hosts it through setView.
		View layout = inflater.inflate(R.layout.position_setup_custom_toast, null);
		TextView text = (TextView) layout.findViewById(R.id.ps_text_msg);
		text.setText(msg);
		toast.setView(layout);
		// set background color
		layout.setBackgroundResource(resId);
		toast.show();
	}
}
