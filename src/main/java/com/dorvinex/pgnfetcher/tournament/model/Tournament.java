/*
 * Models a tournament parsed from JSON, nesting its rounds, live games, group standings and
 * schedule text; Round and GroupStandings each hold a Tournament field of their own, and no
 * getters are declared here.
 */
package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class Tournament extends GenericJson {

	@JsonString
	@Key
	private Long lastModified;

	@JsonString
	@Key
	private Long lastModifiedStandings;

	@Key
	private List<LiveGame> liveGames;

	@Key
	private List<Round> rounds;

	@Key
	private TextValue scheduleJson;

	@Key
	private String slug;

	@Key
	private List<GroupStandings> standings;

	@Key
	private Integer status;

	@Key
	private EntityKey trnCode;

	@Key
	private String trnName;

	@Override
	public Tournament clone() {
		return (Tournament) super.clone();
	}

	// Loads the null placeholder for the list element type GroupStandings.
	static {
		Data.nullOf(GroupStandings.class);
	}

	@Override
	public Tournament set(String fieldName, Object value) {
		return (Tournament) super.set(fieldName, value);
	}

}
