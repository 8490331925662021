/*
 * Holds one game record parsed from JSON together with the tournament it belongs to: players,
 * ratings, PGN text, result and round id, plus a nested Tournament object and a tournament code
 * string. Field names double as JSON keys, so the all-lower-case "blackelo" and "whiteelo" are the
 * exact wire names and differ from Game's "blackElo". The two long values travel as JSON strings.
 */
package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.json.JsonString;
import com.dorvinex.pgnfetcher.tournament.model2.Key;

/**
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into
 * the JSON that is transmitted over HTTP.
 * </p>
 *
 */
public final class LiveGame extends com.google.api.client.json.GenericJson {

	@com.google.api.client.util.Key private String black;
	/**
	 * Ratings here are Integers read from JSON numbers, whereas Game keeps its ratings as Strings,
	 * so code that copies between the two classes has to convert them.
	 */
	@com.google.api.client.util.Key private Integer blackelo;
	@com.google.api.client.util.Key private String event;
	@com.google.api.client.util.Key @JsonString private Long fcGameId;
	@com.google.api.client.util.Key private Key id;
	@com.google.api.client.util.Key @JsonString private Long lastModified;
	@com.google.api.client.util.Key private Text pgn;
	@com.google.api.client.util.Key private String result;
	@com.google.api.client.util.Key private String roundId;
	/**
	 * Tournament in turn holds a list of LiveGame, so the graph a caller builds must stay acyclic
	 * for serialization and clone to finish.
	 */
	@com.google.api.client.util.Key private Tournament tournament;
	/**
	 * A plain string here, while Tournament types its own trnCode with the imported model Key.
	 */
	@com.google.api.client.util.Key private String trnCode;
	@com.google.api.client.util.Key private String white;
	@com.google.api.client.util.Key private Integer whiteelo;

	public String getBlack() {
		return black;
	}

	public Integer getBlackelo() {
		return blackelo;
	}

	public String getEvent() {
		return event;
	}

	public Long getFcGameId() {
		return fcGameId;
	}

	public Key getId() {
		return id;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public Text getPgn() {
		return pgn;
	}

	public String getResult() {
		return result;
	}

	public String getRoundId() {
		return roundId;
	}

	public Tournament getTournament() {
		return tournament;
	}

	public String getTrnCode() {
		return trnCode;
	}

	public String getWhite() {
		return white;
	}

	public Integer getWhiteelo() {
		return whiteelo;
	}

	public LiveGame setBlack(final String black) {
		this.black = black;
		return this;
	}

	public LiveGame setBlackelo(final Integer blackelo) {
		this.blackelo = blackelo;
		return this;
	}

	public LiveGame setEvent(final String event) {
		this.event = event;
		return this;
	}

	public LiveGame setFcGameId(final Long fcGameId) {
		this.fcGameId = fcGameId;
		return this;
	}

	public LiveGame setId(final Key id) {
		this.id = id;
		return this;
	}

	public LiveGame setLastModified(final Long lastModified) {
		this.lastModified = lastModified;
		return this;
	}

	public LiveGame setPgn(final Text pgn) {
		this.pgn = pgn;
		return this;
	}

	public LiveGame setResult(final String result) {
		this.result = result;
		return this;
	}

	public LiveGame setRoundId(final String roundId) {
		this.roundId = roundId;
		return this;
	}

	public LiveGame setTournament(final Tournament tournament) {
		this.tournament = tournament;
		return this;
	}

	public LiveGame setTrnCode(final String trnCode) {
		this.trnCode = trnCode;
		return this;
	}

	public LiveGame setWhite(final String white) {
		this.white = white;
		return this;
	}

	public LiveGame setWhiteelo(final Integer whiteelo) {
		this.whiteelo = whiteelo;
		return this;
	}

	/**
	 * Narrows GenericJson.set for chaining; a name without a matching field is stored as an
	 * unknown key.
	 */
	@Override
	public LiveGame set(final String fieldName, final Object value) {
		return (LiveGame) super.set(fieldName, value);
	}

	@Override
	public LiveGame clone() {
		return (LiveGame) super.clone();
	}
}
