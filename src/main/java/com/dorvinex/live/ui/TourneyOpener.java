package com.dorvinex.live.ui;

import com.dorvinex.live.vo.TourneyVO;

/**
 * A screen other than TabActivity that opens a tourney's games: GameFetchTask calls
 * showAllGames once the games are stored.
 */
public interface TourneyOpener {

    void openTourneyById(String title, String tid, String lastGames, int flag);

    /** round narrows the games to a player, as AllGamesFragment's name key does. */
    void showAllGames(TourneyVO vo, String round);
}
