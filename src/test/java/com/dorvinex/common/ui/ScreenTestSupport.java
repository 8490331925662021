package com.dorvinex.common.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.dorvinex.common.R;
import com.dorvinex.common.views.BaseBoardView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** PGN files for the screens under test, and waiting for their background work. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** One game: the seven standard tags and the moves. */
    static String game(String event, String white, String black, String result, String moves) {
        return "[Event \"" + event + "\"]\n[Site \"Town\"]\n[Date \"2026.01.01\"]\n[Round \"1\"]\n[White \"" + white
                + "\"]\n[Black \"" + black + "\"]\n[Result \"" + result + "\"]\n\n" + moves + " " + result + "\n\n";
    }

    static File writeFile(String name, String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** Touches a square of the screen's board view (column and row as drawn, from the top left). */
    static void tapSquare(Activity activity, int column, int row) {
        BaseBoardView board = activity.findViewById(R.id.boardView);
        float x = (column + 0.5f) * board.squareSize;
        float y = (row + 0.5f) * board.squareSize;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        board.performClick();
    }

    /** Runs the main looper until the condition holds, letting background threads go on. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
