package com.dorvinex.pgnfetcher.tournament.model2;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for TournamentDetails.
 *
 * <p> Data model class that is parsed from the JSON of the tournament endpoint.
 * </p>
 *
 */
public final class TournamentDetails extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String info;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<RoundPairings> lstRoundPairings;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String pairings;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String schedule;

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getInfo() {
    // Each getter returns null when the field is missing from the response.
    return info;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getPairings() {
    // Here pairings is a single string, unlike the list in RoundPairings. The per-round lists sit
    // in lstRoundPairings, which has no getter and is read through get by name.
    return pairings;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public String getSchedule() {
    return schedule;
  }

  @Override
  public TournamentDetails set(String fieldName, Object value) {
    // Narrowed so chained set calls keep the TournamentDetails type.
    return (TournamentDetails) super.set(fieldName, value);
  }

  @Override
  public TournamentDetails clone() {
    return (TournamentDetails) super.clone();
  }

  static {
    // references the element type of the round pairings list
    Data.nullOf(RoundPairings.class);
  }

}
