package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.dorvinex.pgnfetcher.tournament.model2.Key;

import java.util.List;

/**
 * Model definition for Round.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Round extends GenericJson {

  static {
    // keeps a reference to the Game element type
    com.google.api.client.util.Data.nullOf(Game.class);
  }

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<Game> games;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key roundId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Tournament tournament;

  /**
   * @return value or {@code null} for none
   */
  public List<Game> getGames() {
    // The list is returned as held. Game also holds a Round, so these types nest both ways, and
    // code that follows both links should not assume a tree.
    return games;
  }

  /**
   * @return value or {@code null} for none
   */
  public Key getRoundId() {
    // roundId is the model2 Key type here, while Game.roundId is a String. The two are not
    // converted into each other anywhere in this class.
    return roundId;
  }

  /**
   * @return value or {@code null} for none
   */
  public Tournament getTournament() {
    return tournament;
  }

  /**
   * @param games games or {@code null} for none
   */
  public Round setGames(List<Game> games) {
    this.games = games;
    return this;
  }

  /**
   * @param roundId roundId or {@code null} for none
   */
  public Round setRoundId(Key roundId) {
    this.roundId = roundId;
    return this;
  }

  /**
   * @param tournament tournament or {@code null} for none
   */
  public Round setTournament(Tournament tournament) {
    this.tournament = tournament;
    return this;
  }

  @Override
  public Round set(String fieldName, Object value) {
    // This only narrows the return type of GenericJson.set.
    return (Round) super.set(fieldName, value);
  }

  @Override
  public Round clone() {
    return (Round) super.clone();
  }

}
