/*
 * Describes one board pairing parsed from JSON: a board number, a result string, a PlayerInfo for
 * each colour and a list of point values. Each field reads the JSON key spelled like it, and
 * absent keys leave the field null.
 */
package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for PairingRecord.
 */

public final class PairingRecord extends com.google.api.client.json.GenericJson {

	@Key private PlayerInfo blackRecord;
	@Key private Integer boardNo;
	/**
	 * Each element is parsed into a Float, so a JSON array such as [1.5, 2.0] becomes a list of
	 * two Floats; an absent key leaves null, not an empty list.
	 */
	@Key private List<Float> existingPoints;
	@Key private String result;
	@Key private PlayerInfo whiteRecord;

	public PlayerInfo getBlackRecord() {
		return blackRecord;
	}

	public Integer getBoardNo() {
		return boardNo;
	}

	public List<Float> getExistingPoints() {
		return existingPoints;
	}

	public String getResult() {
		return result;
	}

	public PlayerInfo getWhiteRecord() {
		return whiteRecord;
	}

	public PairingRecord setBlackRecord(final PlayerInfo blackRecord) {
		this.blackRecord = blackRecord;
		return this;
	}

	public PairingRecord setBoardNo(final Integer boardNo) {
		this.boardNo = boardNo;
		return this;
	}

	public PairingRecord setExistingPoints(final List<Float> existingPoints) {
		this.existingPoints = existingPoints;
		return this;
	}

	public PairingRecord setResult(final String result) {
		this.result = result;
		return this;
	}

	public PairingRecord setWhiteRecord(final PlayerInfo whiteRecord) {
		this.whiteRecord = whiteRecord;
		return this;
	}

	/**
	 * Narrows GenericJson.set for chaining; unknown names go to the extra-key map instead of a
	 * field.
	 */
	@Override
	public PairingRecord set(final String fieldName, final Object value) {
		return (PairingRecord) super.set(fieldName, value);
	}

	@Override
	public PairingRecord clone() {
		return (PairingRecord) super.clone();
	}
}
