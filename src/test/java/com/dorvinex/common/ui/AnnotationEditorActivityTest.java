package com.dorvinex.common.ui;

import static com.dorvinex.common.ui.ScreenTestSupport.game;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvinex.common.R;
import com.dorvinex.common.controller.PgnBoardController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnotationEditorActivityTest {

    private static ActivityController<AnnotationEditorActivity> openAtSecondMove() throws Exception {
        PgnBoardController.loadPgn(game("Club", "Anna", "Bo", "*", "1. e4 {centre} e5 $2 2. Nf3"));
        PgnBoardController.currentGame.H();
        PgnBoardController.currentGame.H();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnotationEditorActivity.class)
                .putExtra("last_node", 2);
        return Robolectric.buildActivity(AnnotationEditorActivity.class, intent).setup();
    }

    @Test
    public void writesCommentsAndSymbolsOnTheCurrentMove() throws Exception {
        ActivityController<AnnotationEditorActivity> controller = openAtSecondMove();
        AnnotationEditorActivity activity = controller.get();
        Spinner symbols = activity.findViewById(R.id.spinner_symbols);
        assertEquals(2, symbols.getSelectedItemPosition()); // the "?" the move has
        ((EditText) activity.findViewById(R.id.editPostMoveComment)).setText("too early");
        ((EditText) activity.findViewById(R.id.editPreMoveComment)).setText("now");
        symbols.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) activity.findViewById(R.id.spinner_symbols_position)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        TextView notation = activity.findViewById(R.id.tvNotation);
        activity.applyChanges(notation);
        String text = notation.getText().toString();
        assertTrue(text, text.contains("1. e4 centre now e5!? =  too early 2. Nf3"));

        activity.onBackPressed();
        chesspresso.a.a game = PgnBoardController.currentGame;
        assertEquals("too early", game.v());
        assertEquals("now", game.u());
        assertArrayEquals(new short[] {5, 10}, game.s()); // !? and =
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("last_node", -1));
    }

    @Test
    public void removesEveryAnnotationOfTheGame() throws Exception {
        AnnotationEditorActivity activity = openAtSecondMove().get();
        shadowOf(activity).clickMenuItem(R.id.menu_remove_annotations);
        activity.onBackPressed();
        chesspresso.a.a game = PgnBoardController.currentGame;
        assertNull(game.s());
        game.G();
        assertNull(game.v());
        String text = ((TextView) activity.findViewById(R.id.tvNotation)).getText().toString();
        assertTrue(text, text.startsWith("1. e4 e5 2. Nf3"));
    }

    @Test
    public void closesWhenThereIsNoGame() {
        PgnBoardController.currentGame = null;
        AnnotationEditorActivity activity = Robolectric.buildActivity(AnnotationEditorActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
