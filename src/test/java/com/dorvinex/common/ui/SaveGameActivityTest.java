package com.dorvinex.common.ui;

import static com.dorvinex.common.ui.ScreenTestSupport.game;
import static com.dorvinex.common.ui.ScreenTestSupport.waitUntil;
import static com.dorvinex.common.ui.ScreenTestSupport.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dorvinex.common.R;
import com.dorvinex.common.controller.GameListController;
import com.dorvinex.common.controller.PgnBoardController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SaveGameActivityTest {

    private static final String FIRST = game("Club", "Anna", "Bo", "1-0", "1. e4 e5");
    private static final String SECOND = game("Club", "Cy", "Di", "0-1", "1. d4 d5");
    private static final String MOVES = "1. e4 e5 2. Nf3 Nc6 3. Bb5";

    @Before
    public void setUp() throws Exception {
        GameListController.games.clear();
        PgnBoardController.loadPgn(game("Club", "Anna", "Bo", "*", MOVES));
    }

    private static Intent save(File file) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("White", "Anna");
        headers.put("Black", "Bo");
        headers.put("Event", "Club");
        headers.put("Result", "1-0");
        return new Intent(RuntimeEnvironment.getApplication(), SaveGameActivity.class)
                .putExtra("KEY_FILE_PATH", file.getPath()).putExtra("pgn_headers", headers)
                .putExtra("pgn_notation", MOVES);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void appendsTheGameWithItsOpeningToTheFile() throws Exception {
        File file = writeFile("save/a.pgn", FIRST);
        SaveGameActivity activity = Robolectric.buildActivity(SaveGameActivity.class, save(file)).setup().get();
        assertEquals("Save to a.pgn", activity.getTitle().toString());
        EditText eco = activity.findViewById(R.id.save_eco);
        waitUntil("the opening", () -> "C60".equals(eco.getText().toString()));

        ((Button) activity.findViewById(R.id.btnSaveReplace)).performClick();
        String text = read(file);
        assertTrue(text, text.startsWith(FIRST + "[Event \"Club\"]"));
        assertTrue(text, text.contains("[White \"Anna\"]\n[Black \"Bo\"]\n[Result \"1-0\"]\n[ECO \"C60\"]\n"));
        assertTrue(text, text.endsWith("\n" + MOVES + " 1-0\n\n"));
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("status", false));
        assertEquals(11, result.getIntExtra("KEY_CURRENT_GAME_START_LINE", -1));
        assertEquals(FIRST.length(), result.getLongExtra("KEY_CURRENT_GAME_MARK", -1));
    }

    @Test
    public void replacesTheLinesOfTheGameBeingEdited() throws Exception {
        File file = writeFile("save/r.pgn", FIRST + SECOND);
        Intent intent = save(file).putExtra("KEY_CURRENT_GAME_NO", 0).putExtra("KEY_CURRENT_GAME_START_LINE", 1)
                .putExtra("KEY_CURRENT_GAME_MARK", 0L);
        SaveGameActivity activity = Robolectric.buildActivity(SaveGameActivity.class, intent).setup().get();
        assertEquals("Replace in r.pgn", activity.getTitle().toString());
        ((EditText) activity.findViewById(R.id.save_white)).setText("Anna Berg");
        ((Button) activity.findViewById(R.id.btnSaveReplace)).performClick();

        String text = read(file);
        assertTrue(text, text.startsWith("[Event \"Club\"]\n[Site \"?\"]"));
        assertTrue(text, text.contains("[White \"Anna Berg\"]"));
        assertTrue(text, text.contains(MOVES + " 1-0\n"));
        assertTrue(text, text.endsWith(SECOND));
        assertEquals(2, text.split("\\[Event ").length - 1);
    }

    @Test
    public void aMissingFileSendsTheUserToPickOne() throws Exception {
        File missing = new File(writeFile("save/other.pgn", SECOND).getParentFile(), "missing.pgn");
        SaveGameActivity activity = Robolectric.buildActivity(SaveGameActivity.class, save(missing)).setup().get();
        ShadowActivity.IntentForResult browser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());

        File picked = new File(missing.getParentFile(), "other.pgn");
        shadowOf(activity).receiveResult(browser.intent, Activity.RESULT_OK,
                new Intent().putExtra("KEY_FILE_PATH", picked.getPath()));
        assertEquals("Save to other.pgn", activity.getTitle().toString());
        ((Button) activity.findViewById(R.id.btnSaveReplace)).performClick();
        assertTrue(read(picked).startsWith(SECOND + "[Event \"Club\"]"));
    }
}
