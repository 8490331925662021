/*
 * Represents one game record parsed from JSON, with player names, ratings, opening code, event,
 * date and result kept as strings and the PGN held in a Text wrapper. Each field maps to the JSON
 * key spelled like it, so camel-case names such as "blackElo" are the exact wire names. Several
 * separate fields refer to the game's round, and setters store what they are given and return this
 * for chaining.
 */
package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.json.JsonString;
import com.dorvinex.pgnfetcher.tournament.model2.Key;

public final class Game extends com.google.api.client.json.GenericJson {
	/**
	 * Fully qualified to avoid a clash with the imported model Key, which is the type of the id
	 * field.
	 */
	@com.google.api.client.util.Key private String black;
	@com.google.api.client.util.Key private String blackElo;
	@com.google.api.client.util.Key private String date;
	@com.google.api.client.util.Key private String eco;
	@com.google.api.client.util.Key private String event;
	@com.google.api.client.util.Key private Integer fcGameId;
	@com.google.api.client.util.Key private Key id;
	@com.google.api.client.util.Key private Text pgn;
	@com.google.api.client.util.Key private String result;
	/**
	 * round holds a nested Round object, while roundId, roundInt and roundOrdinal carry round
	 * references as separate scalars; nothing here links them, so setting one leaves the others
	 * unchanged.
	 */
	@com.google.api.client.util.Key private Round round;
	@com.google.api.client.util.Key private String roundId;
	@com.google.api.client.util.Key @JsonString private Long roundInt;
	@com.google.api.client.util.Key @JsonString private Long roundOrdinal;
	@com.google.api.client.util.Key private String white;
	@com.google.api.client.util.Key private String whiteElo;

	public String getBlack() {
		return black;
	}

	public String getBlackElo() {
		return blackElo;
	}

	public String getDate() {
		return date;
	}

	public String getEco() {
		return eco;
	}

	public String getEvent() {
		return event;
	}

	public Integer getFcGameId() {
		return fcGameId;
	}

	public Key getId() {
		return id;
	}

	public Text getPgn() {
		return pgn;
	}

	public String getResult() {
		return result;
	}

	public Round getRound() {
		return round;
	}

	public String getRoundId() {
		return roundId;
	}

	public Long getRoundInt() {
		return roundInt;
	}

	public Long getRoundOrdinal() {
		return roundOrdinal;
	}

	public String getWhite() {
		return white;
	}

	public String getWhiteElo() {
		return whiteElo;
	}

	public Game setBlack(final String black) {
		this.black = black;
		return this;
	}

	public Game setBlackElo(final String blackElo) {
		this.blackElo = blackElo;
		return this;
	}

	public Game setDate(final String date) {
		this.date = date;
		return this;
	}

	public Game setEco(final String eco) {
		this.eco = eco;
		return this;
	}

	public Game setEvent(final String event) {
		this.event = event;
		return this;
	}

	public Game setFcGameId(final Integer fcGameId) {
		this.fcGameId = fcGameId;
		return this;
	}

	public Game setId(final Key id) {
		this.id = id;
		return this;
	}

	/**
	 * Stores the wrapper itself; the PGN string is reached via getPgn().getValue(), which needs a
	 * null check because an absent pgn key leaves this field null.
	 */
	public Game setPgn(final Text pgn) {
		this.pgn = pgn;
		return this;
	}

	public Game setResult(final String result) {
		this.result = result;
		return this;
	}

	public Game setRound(final Round round) {
		this.round = round;
		return this;
	}

	public Game setRoundId(final String roundId) {
		this.roundId = roundId;
		return this;
	}

	public Game setRoundInt(final Long roundInt) {
		this.roundInt = roundInt;
		return this;
	}

	public Game setRoundOrdinal(final Long roundOrdinal) {
		this.roundOrdinal = roundOrdinal;
		return this;
	}

	public Game setWhite(final String white) {
		this.white = white;
		return this;
	}

	public Game setWhiteElo(final String whiteElo) {
		this.whiteElo = whiteElo;
		return this;
	}

	@Override
	public Game set(final String fieldName, final Object value) {
		return (Game) super.set(fieldName, value);
	}

	@Override
	public Game clone() {
		return (Game) super.clone();
	}

}
