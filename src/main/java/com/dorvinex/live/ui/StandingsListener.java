/*
 * Callbacks a host implements to open a tournament's standings, with comma-separated round ids and
 * names, or a player's details.
 */
package com.dorvinex.live.ui;

public interface StandingsListener {

	public void openTournamentStandings(String tournamentId, String tournamentName, int generation, String standingsJSON, String groupName, String roundCSVs, String roundNamesCSVs);

	public void openPlayerDetails(String chessEvent, String playerId, String details, int generation);

}
