/*
 * Wraps a single string under the JSON key "value", so fields such as group standings and the
 * tournament schedule arrive as a nested object rather than a bare string.
 */
package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class TextValue extends GenericJson {

	@Key
	private String value;

	@Override
	public TextValue set(String fieldName, Object value) {
		return (TextValue) super.set(fieldName, value);
	}

	public String getValue() {
		return value;
	}

	@Override
	public TextValue clone() {
		return (TextValue) super.clone();
	}
}
