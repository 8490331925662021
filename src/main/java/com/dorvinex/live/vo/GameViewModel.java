/*
 * ViewModel holding four observable values: the selected game, the watch-list games, the
 * multi-board games and team results. Because it is a ViewModel, these values outlive
 * configuration changes of their owner. Each setter passes the value to l on its holder. The
 * selected game and watch list are exposed as read-only LiveData, while the multi-board games and
 * team results are handed out as their own holder type.
 */
package com.dorvinex.live.vo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.n;

import com.dorvinex.live.ui.PgnVO;

import game.model.ChessGame;
import shared.data.team.TeamResult;

import java.util.List;

public class GameViewModel extends ViewModel {

  private final n<ChessGame> selected = new n<>();
  private final n<List<PgnVO>> watchListGames = new n<>();
  private final n<List<PgnVO>> multiBoardGames = new n<>();
  private final n<List<TeamResult>> teamResults = new n<>();

  public n<List<PgnVO>> getMultiBoardGames() {
    return multiBoardGames;
  }

  public void select( ChessGame game) {
    selected.l(game);
  }

  public void setMultiBoardGames(List<PgnVO> games) {
    multiBoardGames.l(games);
  }

  public void setTeamResults(List<TeamResult> results) {
    teamResults.l(results);
  }

  public void setWatchListGames(List<PgnVO> games) {
    watchListGames.l(games);
  }

  public LiveData<ChessGame> getSelected() {
    return selected;
  }

  public n<List<TeamResult>> getTeamResults() {
    return teamResults;
  }

  public LiveData<List<PgnVO>> getWatchListGames() {
    return watchListGames;
  }
}
