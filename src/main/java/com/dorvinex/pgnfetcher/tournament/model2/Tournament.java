package com.dorvinex.pgnfetcher.tournament.model2;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Data;

import java.util.List;

/**
 * Model definition for Tournament.
 *
 * <p> Data model class that is parsed from the JSON of the tournament endpoint.
 * </p>
 *
 */
public final class Tournament extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @com.google.api.client.util.Key
  private Long lastModified;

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
  private List<Object> liveGames;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<Object> rounds;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private StringValue scheduleJson;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String slug;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<StandingsGroup> standings;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer status;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key trnCode;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String trnName;

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Long getLastModified() {
    // This travels as a JSON string and is parsed into Long. It is null when absent.
    return lastModified;
  }

  /**
   * The value may be {@code null}.
   * @param lastModified lastModified or {@code null} for none
   */
  public Tournament setLastModified(Long lastModified) {
    // The setters accept null and return this so calls can be chained.
    this.lastModified = lastModified;
    return this;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Long getLastModifiedStandings() {
    return lastModifiedStandings;
  }

  /**
   * The value may be {@code null}.
   * @param lastModifiedStandings lastModifiedStandings or {@code null} for none
   */
  public Tournament setLastModifiedStandings(Long lastModifiedStandings) {
    // This value is kept separately from lastModified. Setting one does not touch the other.
    this.lastModifiedStandings = lastModifiedStandings;
    return this;
  }

  /**
   * The value may be {@code null}.
   * @param scheduleJson scheduleJson
   */
  public Tournament setScheduleJson(StringValue scheduleJson) {
    // A null argument clears the schedule. Otherwise the text is read through
    // getScheduleJson().getValue().
    this.scheduleJson = scheduleJson;
    return this;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Integer getStatus() {
    // Null when absent. Unboxing it into an int throws NullPointerException.
    return status;
  }

  /**
   * The value may be {@code null}.
   * @param status status or {@code null} for none
   */
  public Tournament setStatus(Integer status) {
    this.status = status;
    return this;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public Key getTrnCode() {
    // This may be null, and so may each field inside the Key.
    return trnCode;
  }

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public StringValue getScheduleJson() {
    // Both this object and its value can be null.
    return scheduleJson;
  }

  @Override
  public Tournament set(String fieldName, Object value) {
    // Narrowed so chained set calls keep the Tournament type.
    return (Tournament) super.set(fieldName, value);
  }

  @Override
  public Tournament clone() {
    return (Tournament) super.clone();
  }

  static {
    // references the element type of the standings list
    Data.nullOf(StandingsGroup.class);
  }

}
