package com.dorvinex.pgnfetcher.tournament.model2;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for RoundPairings.
 *
 * <p> Data model class that is parsed from the JSON of the tournament endpoint.
 * </p>
 *
 */
public final class RoundPairings extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Object> pairings;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String round;

  /**
   * pairings is a List<Object>, so callers must check element types. round is a string, not a
   * number.
   */
  @Override
  public RoundPairings set(String fieldName, Object value) {
    return (RoundPairings) super.set(fieldName, value);
  }

  @Override
  public RoundPairings clone() {
    return (RoundPairings) super.clone();
  }

}
