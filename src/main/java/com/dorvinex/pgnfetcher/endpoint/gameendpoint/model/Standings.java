package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.dorvinex.pgnfetcher.tournament.model2.Key;

/**
 * Model definition for Standings.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Standings extends GenericJson {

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
  private Text standings;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Tournament tournament;

  /**
   * @return value or {@code null} for none
   */
  public String getGroupName() {
    return groupName;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getLastModifiedStandings() {
    // This is a Long sent as a quoted string. A null value means the field was absent.
    return lastModifiedStandings;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLinkedGroupNames() {
    // This is one string, not a list. Nothing here splits it into separate names.
    return linkedGroupNames;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getLinkedTrns() {
    // This is also a single string. Any list structure inside it is left to the caller.
    return linkedTrns;
  }

  /**
   * @return value or {@code null} for none
   */
  public Key getRoundId() {
    // This is the model2 Key type, not the annotation, which is why the annotation is fully
    // qualified.
    return roundId;
  }

  /**
   * @return value or {@code null} for none
   */
  public Text getStandings() {
    // The standings text is wrapped in Text. Both the wrapper and its value may be null.
    return standings;
  }

  /**
   * @return value or {@code null} for none
   */
  public Tournament getTournament() {
    // tournament is independent of linkedTrns. Nothing keeps them consistent.
    return tournament;
  }

  /**
   * @param groupName groupName or {@code null} for none
   */
  public Standings setGroupName(String groupName) {
    this.groupName = groupName;
    return this;
  }

  /**
   * @param lastModifiedStandings lastModifiedStandings or {@code null} for none
   */
  public Standings setLastModifiedStandings(Long lastModifiedStandings) {
    this.lastModifiedStandings = lastModifiedStandings;
    return this;
  }

  /**
   * @param linkedGroupNames linkedGroupNames or {@code null} for none
   */
  public Standings setLinkedGroupNames(String linkedGroupNames) {
    this.linkedGroupNames = linkedGroupNames;
    return this;
  }

  /**
   * @param linkedTrns linkedTrns or {@code null} for none
   */
  public Standings setLinkedTrns(String linkedTrns) {
    this.linkedTrns = linkedTrns;
    return this;
  }

  /**
   * @param roundId roundId or {@code null} for none
   */
  public Standings setRoundId(Key roundId) {
    this.roundId = roundId;
    return this;
  }

  /**
   * @param standings standings or {@code null} for none
   */
  public Standings setStandings(Text standings) {
    this.standings = standings;
    return this;
  }

  /**
   * @param tournament tournament or {@code null} for none
   */
  public Standings setTournament(Tournament tournament) {
    this.tournament = tournament;
    return this;
  }

  @Override
  public Standings set(String fieldName, Object value) {
    // The cast keeps the Standings type for chaining.
    return (Standings) super.set(fieldName, value);
  }

  @Override
  public Standings clone() {
    return (Standings) super.clone();
  }

}
