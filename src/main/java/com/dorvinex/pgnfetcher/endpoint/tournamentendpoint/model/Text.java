package com.dorvinex.pgnfetcher.endpoint.tournamentendpoint.model;

import com.google.api.client.util.Key;

/**
 * <p>
 * This is the Java data model class that specifies how to parse/serialize into
 * the JSON that is transmitted over HTTP.
 * </p>
 *
 */
public final class Text extends com.google.api.client.json.GenericJson {

	/**
	 * A single wrapped String. Both the Text holder and its value may be null, so check each
	 * before use.
	 */
	@Key private String value;

	public String getValue() {
		return value;
	}

	public Text setValue(final String value) {
		this.value = value;
		return this;
	}

	@Override
	public Text set(final String fieldName, final Object value) {
		return (Text) super.set(fieldName, value);
	}

	@Override
	public Text clone() {
		return (Text) super.clone();
	}

}
