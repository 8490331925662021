package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into
 * the JSON that is transmitted over HTTP.
 * </p>
 *
 */
public final class RoundPairings extends com.google.api.client.json.GenericJson {

	/**
	 * Stored and returned as the same reference; a null list means none was set.
	 */
	@Key private List<PairingRecord> pairings;
	/**
	 * A String here, while Round keeps its roundId as a Key, so match them only after converting.
	 */
	@Key private String round;

	public List<PairingRecord> getPairings() {
		return pairings;
	}

	public String getRound() {
		return round;
	}

	public RoundPairings setPairings(final List<PairingRecord> pairings) {
		this.pairings = pairings;
		return this;
	}

	public RoundPairings setRound(final String round) {
		this.round = round;
		return this;
	}

	@Override
	public RoundPairings set(final String fieldName, final Object value) {
		return (RoundPairings) super.set(fieldName, value);
	}

	@Override
	public RoundPairings clone() {
		return (RoundPairings) super.clone();
	}
}
