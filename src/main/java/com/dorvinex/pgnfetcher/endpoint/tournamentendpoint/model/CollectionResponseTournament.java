/*
 * Carries one page of tournaments parsed from JSON, with the list under "items" and the paging
 * string under "nextPageToken". Either field stays null when its key is missing, so a missing list
 * and an empty list are not the same here.
 */
package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.util.Key;

import java.util.List;

public final class CollectionResponseTournament extends com.google.api.client.json.GenericJson {

	/** The actual data. */
	@Key private List<Tournament> items;

	/** The next page token (may be null) **/
	@Key private String nextPageToken;

	public List<Tournament> getItems() {
		return items;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public CollectionResponseTournament setItems(final List<Tournament> items) {
		this.items = items;
		return this;
	}

	public CollectionResponseTournament setNextPageToken(final String nextPageToken) {
		this.nextPageToken = nextPageToken;
		return this;
	}

	@Override
	public CollectionResponseTournament set(final String fieldName, final Object value) {
		return (CollectionResponseTournament) super.set(fieldName, value);
	}

	/**
	 * Narrows the library clone's return type so callers need no cast.
	 */
	@Override
	public CollectionResponseTournament clone() {
		return (CollectionResponseTournament) super.clone();
	}
}
