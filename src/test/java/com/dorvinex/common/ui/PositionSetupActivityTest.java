package com.dorvinex.common.ui;

import static com.dorvinex.common.ui.ScreenTestSupport.tapSquare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.dorvinex.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PositionSetupActivityTest {

    private static PositionSetupActivity open(String fen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PositionSetupActivity.class)
                .putExtra("KEY_FEN", fen);
        return Robolectric.buildActivity(PositionSetupActivity.class, intent).setup().get();
    }

    private static String chosenFen(Activity activity) {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("KEY_FEN");
    }

    @Test
    public void setsUpPiecesSideCastlingAndMoveNumberAndReturnsTheFen() {
        PositionSetupActivity activity = open("4k3/8/8/8/8/8/8/4K2R w K - 0 12");
        assertTrue(((CheckBox) activity.findViewById(R.id.whitecastleShort)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.blackcastleLong)).isChecked());

        activity.findViewById(R.id.blackPieceLayout).findViewWithTag("25").performClick();
        tapSquare(activity, 3, 3); // a black queen on d5
        activity.findViewById(R.id.whitePieceLayout).findViewWithTag("11").performClick();
        tapSquare(activity, 0, 6); // a white pawn on a2
        tapSquare(activity, 0, 6); // and off again
        activity.findViewById(R.id.radio_black).performClick();
        activity.findViewById(R.id.plusbtn).performClick();
        activity.findViewById(R.id.blackcastleLong).performClick();
        activity.findViewById(R.id.btnPositionDone).performClick();

        assertEquals("4k3/8/8/3q4/8/8/8/4K2R b Kq - 0 13", chosenFen(activity));
    }

    @Test
    public void withoutAFenTheStartingPositionIsSetUp() {
        PositionSetupActivity activity = open(null);
        activity.findViewById(R.id.btnPositionDone).performClick();
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", chosenFen(activity));
    }

    @Test
    public void aBoardWithoutKingsIsRefused() {
        PositionSetupActivity activity = open("4k3/8/8/8/8/8/8/4K3 b - - 0 30");
        shadowOf(activity).clickMenuItem(R.id.menu_clear_board);
        activity.findViewById(R.id.btnPositionDone).performClick();
        assertFalse(activity.isFinishing());
        String[] refusals = {"Both kings must be on the board", "A king is missing", "Place a white and a black king",
                "No position without two kings"};
        assertTrue(Arrays.asList(refusals).contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingAChangedBoardAsksAndAppliesTheInvertedNewBoard() {
        PositionSetupActivity activity = open("4k3/8/8/8/8/8/8/4K3 w - - 0 1");
        shadowOf(activity).clickMenuItem(R.id.menu_new_board);
        shadowOf(activity).clickMenuItem(R.id.menu_invert_pieces);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apply the changes to the position?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RNBQKBNR/PPPPPPPP/8/8/8/8/pppppppp/rnbqkbnr w KQkq - 0 1", chosenFen(activity));
    }
}
