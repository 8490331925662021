package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.util.Data;
import com.dorvinex.pgnfetcher.tournament.model2.Key;

import java.util.List;

/**
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into
 * the JSON that is transmitted over HTTP.
 * </p>
 *
 */
public final class Round extends com.google.api.client.json.GenericJson {

	/**
	 * The list is stored and returned without copying. Each Game can point back to a Round and
	 * each Round to a Tournament, so recursive walks must guard against revisits.
	 */
	@com.google.api.client.util.Key private List<Game> games;
	@com.google.api.client.util.Key private Key roundId;
	@com.google.api.client.util.Key private Tournament tournament;

	public List<Game> getGames() {
		return games;
	}

	public Key getRoundId() {
		return roundId;
	}

	public Tournament getTournament() {
		return tournament;
	}

	public Round setGames(final List<Game> games) {
		this.games = games;
		return this;
	}

	public Round setRoundId(final Key roundId) {
		this.roundId = roundId;
		return this;
	}

	public Round setTournament(final Tournament tournament) {
		this.tournament = tournament;
		return this;
	}

	@Override
	public Round set(final String fieldName, final Object value) {
		return (Round) super.set(fieldName, value);
	}

	@Override
	public Round clone() {
		return (Round) super.clone();
	}

	static {
		// references Game from this model class
		Data.nullOf(Game.class);
	}

}
