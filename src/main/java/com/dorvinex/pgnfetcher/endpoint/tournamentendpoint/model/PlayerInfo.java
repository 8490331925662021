/*
 * Holds one player's entry within a pairing, parsed from JSON, with each field filled from the key
 * of the same name. rating is free text, while points and seedNo are parsed from JSON numbers into
 * boxed types that stay null when absent.
 */
package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.util.Key;

public final class PlayerInfo extends com.google.api.client.json.GenericJson {

	@Key private String fed;
	/**
	 * The wire key is exactly "fideid" in lower case; renaming the field changes the key it maps
	 * to.
	 */
	@Key private String fideid;
	@Key private String name;
	/**
	 * A Float holds half points such as 2.5 exactly; because it is boxed, it is null rather than 0
	 * when the key is absent.
	 */
	@Key private Float points;
	@Key private String rating;
	@Key private Integer seedNo;
	@Key private String team;

	public String getFed() {
		return fed;
	}

	public String getFideid() {
		return fideid;
	}

	public String getName() {
		return name;
	}

	public Float getPoints() {
		return points;
	}

	public String getRating() {
		return rating;
	}

	public Integer getSeedNo() {
		return seedNo;
	}

	public String getTeam() {
		return team;
	}

	public PlayerInfo setFed(final String fed) {
		this.fed = fed;
		return this;
	}

	public PlayerInfo setFideid(final String fideid) {
		this.fideid = fideid;
		return this;
	}

	public PlayerInfo setName(final String name) {
		this.name = name;
		return this;
	}

	public PlayerInfo setPoints(final Float points) {
		this.points = points;
		return this;
	}

	public PlayerInfo setRating(final String rating) {
		this.rating = rating;
		return this;
	}

	public PlayerInfo setSeedNo(final Integer seedNo) {
		this.seedNo = seedNo;
		return this;
	}

	public PlayerInfo setTeam(final String team) {
		this.team = team;
		return this;
	}

	@Override
	public PlayerInfo set(final String fieldName, final Object value) {
		return (PlayerInfo) super.set(fieldName, value);
	}

	@Override
	public PlayerInfo clone() {
		return (PlayerInfo) super.clone();
	}
}
