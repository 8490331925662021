package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.json.h_2;
import com.google.api.client.util.g_2;
import com.google.api.client.util.k_2;

import java.util.List;

/**
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into
 * the JSON that is transmitted over HTTP.
 * </p>
 *
 */
public final class Tournament extends com.google.api.client.json.b {

	/**
	 * lastModified and lastModifiedStandings are separate stamps; setting one leaves the other
	 * unchanged.
	 */
	@k_2 @h_2
	private Long lastModified;
	@k_2 @h_2
	private Long lastModifiedStandings;
	/**
	 * Lists are stored and returned by reference, so edits through a getter, or to a list passed
	 * in, change this object.
	 */
	@k_2 private List<LiveGame> liveGames;
	@k_2 private List<Round> rounds;
	@k_2 private Text scheduleJson;
	@k_2 private String slug;
	@k_2 private List<Standings> standings;
	@k_2 private Integer status;
	/**
	 * A Key here but a String on LiveGame, so the two cannot be compared directly.
	 */
	@k_2 private Key trnCode;
	@k_2 private String trnName;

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

	@Override
	public Tournament set(final String fieldName, final Object value) {
		// The cast narrows the return type for chaining. It throws ClassCastException if the
		// inherited set returns another type.
		return (Tournament) super.set(fieldName, value);
	}

	@Override
	public Tournament clone() {
		return (Tournament) super.clone();
	}

	static {
		// references Standings from this model class
		g_2.i(Standings.class);
	}
}
