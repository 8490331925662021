/*
 * Maps one tournament JSON object onto typed fields, filling each @Key field from the JSON key
 * with the field's name and keeping other keys in the GenericJson map. Nested lists hold LiveGame,
 * Round and Standings objects, so a single parse builds the whole tree of a tournament. Setters
 * keep the given references and return this for chaining. When the class loads it calls
 * Data.nullOf on Standings, which creates and caches the library's null placeholder for that type,
 * so a Standings that cannot be instantiated fails at Tournament's first use.
 */
package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.json.JsonString;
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
public final class Tournament extends com.google.api.client.json.GenericJson {

	@com.google.api.client.util.Key @JsonString
	private Long lastModified;
	@com.google.api.client.util.Key @JsonString
	private Long lastModifiedStandings;
	/**
	 * The annotation is fully qualified because Key here names the imported model type used by
	 * trnCode.
	 */
	@com.google.api.client.util.Key private List<LiveGame> liveGames;
	@com.google.api.client.util.Key private List<Round> rounds;
	/**
	 * Kept as a Text wrapper; its value string is not parsed further here.
	 */
	@com.google.api.client.util.Key private Text scheduleJson;
	@com.google.api.client.util.Key private String slug;
	@com.google.api.client.util.Key private List<Standings> standings;
	/**
	 * The boxed Integer is null when the key is absent, so unboxing it without a check throws a
	 * NullPointerException.
	 */
	@com.google.api.client.util.Key private Integer status;
	@com.google.api.client.util.Key private Key trnCode;
	@com.google.api.client.util.Key private String trnName;

	public Long getLastModified() {
		return lastModified;
	}

	public Long getLastModifiedStandings() {
		return lastModifiedStandings;
	}

	public List<LiveGame> getLiveGames() {
		return liveGames;
	}

	public List<Round> getRounds() {
		return rounds;
	}

	public Text getScheduleJson() {
		return scheduleJson;
	}

	public String getSlug() {
		return slug;
	}

	public List<Standings> getStandings() {
		return standings;
	}

	public Integer getStatus() {
		return status;
	}

	public Key getTrnCode() {
		return trnCode;
	}

	public String getTrnName() {
		return trnName;
	}

	public Tournament setLastModified(final Long lastModified) {
		this.lastModified = lastModified;
		return this;
	}

	public Tournament setLastModifiedStandings(final Long lastModifiedStandings) {
		this.lastModifiedStandings = lastModifiedStandings;
		return this;
	}

	public Tournament setLiveGames(final List<LiveGame> liveGames) {
		this.liveGames = liveGames;
		return this;
	}

	public Tournament setRounds(final List<Round> rounds) {
		this.rounds = rounds;
		return this;
	}

	public Tournament setScheduleJson(final Text scheduleJson) {
		this.scheduleJson = scheduleJson;
		return this;
	}

	public Tournament setSlug(final String slug) {
		this.slug = slug;
		return this;
	}

	public Tournament setStandings(final List<Standings> standings) {
		this.standings = standings;
		return this;
	}

	public Tournament setStatus(final Integer status) {
		this.status = status;
		return this;
	}

	public Tournament setTrnCode(final Key trnCode) {
		this.trnCode = trnCode;
		return this;
	}

	public Tournament setTrnName(final String trnName) {
		this.trnName = trnName;
		return this;
	}

	/**
	 * Delegates to GenericJson.set: a known name such as "slug" assigns that field, and any other
	 * name is stored as an unknown key; the cast only narrows the return type.
	 */
	@Override
	public Tournament set(final String fieldName, final Object value) {
		return (Tournament) super.set(fieldName, value);
	}

	/**
	 * Narrows the library clone's return type so callers need no cast.
	 */
	@Override
	public Tournament clone() {
		return (Tournament) super.clone();
	}

	static {
		// references Standings from this model class
		Data.nullOf(Standings.class);
	}
}
