/*
 * Holds a player's federation, name and rating as parsed from JSON, with read-only getters; the
 * rating is kept as a string, so no numeric conversion happens here.
 */
package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class Player2 extends GenericJson {

	@Key
	private String fed;

	@Key
	private String name;

	@Key
	private String rating;

	@Override
	public Player2 set(String fieldName, Object value) {
		return (Player2) super.set(fieldName, value);
	}

	public String getFed() {
		return fed;
	}

	public String getName() {
		return name;
	}

	public String getRating() {
		return rating;
	}

	@Override
	public Player2 clone() {
		return (Player2) super.clone();
	}
}
