/*
 * Models one group's standings within a tournament as JSON-mapped fields with no getters, so
 * values are read through the inherited map access by key.
 */
package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class GroupStandings extends GenericJson {

	@Key
	private String groupName;

	@JsonString
	@Key
	private Long lastModifiedStandings;

	@Key
	private String linkedGroupNames;

	@Key
	private String linkedTrns;

	@Key
	private EntityKey roundId;

	@Key
	private TextValue standings;

	@Key
	private Tournament tournament;

	@Override
	public GroupStandings clone() {
		return (GroupStandings) super.clone();
	}

	@Override
	public GroupStandings set(String fieldName, Object value) {
		return (GroupStandings) super.set(fieldName, value);
	}
}
