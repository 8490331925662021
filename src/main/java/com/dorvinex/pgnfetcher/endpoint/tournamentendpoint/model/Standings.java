/*
 * Carries one standings snapshot parsed from JSON: the table itself in a Text wrapper, its group
 * name, a round key, a change stamp sent as a JSON string, and a back link to its Tournament.
 * Linked group names and linked tournaments each arrive as a single string, and nothing here
 * splits or resolves them. Setters store values as given and return this.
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
public final class Standings extends com.google.api.client.json.GenericJson {

	@com.google.api.client.util.Key private String groupName;
	@com.google.api.client.util.Key @JsonString private Long lastModifiedStandings;
	@com.google.api.client.util.Key private String linkedGroupNames;
	@com.google.api.client.util.Key private String linkedTrns;
	@com.google.api.client.util.Key private Key roundId;
	@com.google.api.client.util.Key private Text standings;
	/**
	 * Tournament holds a list of Standings, so a standings object that points back to the
	 * tournament containing it forms a cycle that serialization and clone cannot finish.
	 */
	@com.google.api.client.util.Key private Tournament tournament;

	public String getGroupName() {
		return groupName;
	}

	public Long getLastModifiedStandings() {
		return lastModifiedStandings;
	}

	public String getLinkedGroupNames() {
		return linkedGroupNames;
	}

	public String getLinkedTrns() {
		return linkedTrns;
	}

	public Key getRoundId() {
		return roundId;
	}

	/**
	 * Returns the wrapper; the table text is getStandings().getValue(), and both steps can yield
	 * null.
	 */
	public Text getStandings() {
		return standings;
	}

	public Tournament getTournament() {
		return tournament;
	}

	public Standings setGroupName(final String groupName) {
		this.groupName = groupName;
		return this;
	}

	public Standings setLastModifiedStandings(final Long lastModifiedStandings) {
		this.lastModifiedStandings = lastModifiedStandings;
		return this;
	}

	public Standings setLinkedGroupNames(final String linkedGroupNames) {
		this.linkedGroupNames = linkedGroupNames;
		return this;
	}

	public Standings setLinkedTrns(final String linkedTrns) {
		this.linkedTrns = linkedTrns;
		return this;
	}

	public Standings setRoundId(final Key roundId) {
		this.roundId = roundId;
		return this;
	}

	public Standings setStandings(final Text standings) {
		this.standings = standings;
		return this;
	}

	public Standings setTournament(final Tournament tournament) {
		this.tournament = tournament;
		return this;
	}

	@Override
	public Standings set(final String fieldName, final Object value) {
		return (Standings) super.set(fieldName, value);
	}

	@Override
	public Standings clone() {
		return (Standings) super.clone();
	}

}
