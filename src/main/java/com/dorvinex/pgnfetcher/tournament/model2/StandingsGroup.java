package com.dorvinex.pgnfetcher.tournament.model2;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;

/**
 * Model definition for StandingsGroup.
 *
 * <p> Data model class that is parsed from the JSON of the tournament endpoint.
 * </p>
 *
 */
public final class StandingsGroup extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String groupName;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @com.google.api.client.util.Key
  private Long lastModifiedStandings;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String linkedGroupNames;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String linkedTrns;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key roundId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private StringValue standings;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Tournament tournament;

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getGroupName() {
    // Each getter returns null when the field is missing from the response.
    return groupName;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Long getLastModifiedStandings() {
    // This travels as a JSON string and is parsed into Long. Unboxing a missing value into long
    // throws NullPointerException.
    return lastModifiedStandings;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getLinkedGroupNames() {
    // This is a single string, not a list. Any separators are whatever the service sends.
    return linkedGroupNames;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getLinkedTrns() {
    // Also a single string, not a list of trn values.
    return linkedTrns;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public StringValue getStandings() {
    // The text sits inside a StringValue, so both getStandings() and getValue() can be null.
    return standings;
  }

  @Override
  public StandingsGroup set(String fieldName, Object value) {
    return (StandingsGroup) super.set(fieldName, value);
  }

  @Override
  public StandingsGroup clone() {
    return (StandingsGroup) super.clone();
  }

}
