/*
 * Models one tournament round as a JSON-mapped list of games plus its round key and parent
 * tournament, with no getters, so values are read through the inherited map access.
 */
package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class Round extends GenericJson {

	@Key
	private List<Game> games;

	@Key
	private EntityKey roundId;

	@Key
	private Tournament tournament;

	@Override
	public Round clone() {
		return (Round) super.clone();
	}

	// Loads the null placeholder for the list element type Game.
	static {
		Data.nullOf(Game.class);
	}

	@Override
	public Round set(String fieldName, Object value) {
		return (Round) super.set(fieldName, value);
	}

}
