package com.dorvinex.pgnfetcher.tournament.model2;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for StringValue.
 *
 * <p> Data model class that is parsed from the JSON of the tournament endpoint.
 * </p>
 *
 */
public final class StringValue extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String value;

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getValue() {
    // Null when the value field is absent.
    return value;
  }

  /**
   * The value may be {@code null}.
   * @param value value or {@code null} for none
   */
  public StringValue setValue(String value) {
    // Null is accepted. Returning this allows chained calls.
    this.value = value;
    return this;
  }

  @Override
  public StringValue set(String fieldName, Object value) {
    return (StringValue) super.set(fieldName, value);
  }

  @Override
  public StringValue clone() {
    return (StringValue) super.clone();
  }

}
