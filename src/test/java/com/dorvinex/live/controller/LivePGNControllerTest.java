package com.dorvinex.live.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvinex.live.ui.PgnVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePGNControllerTest {

    @Test
    public void parsesLiveGamesWithTheirTagsAndSortsFinishedOnesLast() {
        String rows = "[Event \"Open\"]\n[White \"Alpha\"]\n[Black \"Beta\"]\n[Result \"1-0\"]\n[ECO \"C65\"]\n"
                + "[FCGameId \"101\"]\n[WhiteElo \"2700\"]\n[BlackElo \"2650\"]\n\n1. e4 e5 2. Nf3 1-0\n\n"
                + "[Event \"Open\"]\n[White \"Gamma\"]\n[Black \"Delta\"]\n[Result \"*\"]\n[ECO \"D06\"]\n"
                + "[FCGameId \"102\"]\n\n1. d4 d5 2. c4 *\n";
        LivePGNController controller = new LivePGNController("NOR");
        List<PgnVO> games = controller.parseGames(rows, "open", 42L);

        assertEquals(2, games.size());
        assertEquals("C65", games.get(0).pgn.eco);
        assertEquals(101, games.get(0).pgn.fcGameId);
        assertEquals("Gamma", games.get(1).pgn.white);
        assertEquals(102, games.get(1).pgn.fcGameId);
        assertTrue(games.get(1).pgn.notation.contains("2. c4"));
        assertEquals("open", games.get(1).trnCode);
        assertTrue(LivePGNController.hasOngoingGame(games));
    }

    @Test
    public void movesFollowedDirectlyByTheNextEventLineKeepBothGames() {
        String rows = "[Event \"Open\"]\n[White \"Alpha\"]\n[Black \"Beta\"]\n\n1. e4 e5 1-0\n"
                + "[Event \"Rapid\"]\n[White \"Gamma\"]\n[Black \"Delta\"]\n\n1. d4 *\n";
        List<PgnVO> games = new LivePGNController("NOR").parseGames(rows, "open", 42L);

        assertEquals(2, games.size());
        assertEquals("Alpha", games.get(0).pgn.white);
        assertTrue(games.get(0).pgn.notation.contains("e4"));
        assertEquals("Rapid", games.get(1).pgn.event);
        assertEquals("Gamma", games.get(1).pgn.white);
    }
}
