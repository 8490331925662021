package com.dorvinex.pgnfetcher.tournament.model2;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;

/**
 * Model definition for Key.
 *
 * <p> Data model class that is parsed from the JSON of the tournament endpoint.
 * </p>
 *
 */
public final class Key extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String appId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Boolean complete;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @com.google.api.client.util.Key
  private Long id;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String kind;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String name;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String namespace;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key parent;

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getName() {
    // Only name has a getter. The other fields, such as parent or id, are read through the generic
    // get by field name.
    return name;
  }

  @Override
  public Key set(String fieldName, Object value) {
    // Known field names set the declared field. id travels as a JSON string and is converted to
    // Long.
    return (Key) super.set(fieldName, value);
  }

  @Override
  public Key clone() {
    return (Key) super.clone();
  }

}
