package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for LiveGame.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGame extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private EntityKey id;

  /**
   * This is a Long wrapper, so it can be null even without the note the other fields carry.
   */
  @Key
  @JsonString
  private Long lastModified;

  /**
   * The value may be {@code null}.
   */
  @Key
  private TextValue pgn;

  @Key
  private String result;

  @Key
  private String roundId;

  @Key
  private Tournament tournament;

  /**
   * Returns the structured key. Its numeric id may be null.
   */
  public EntityKey getId() { return id; }

  @Override
  public LiveGame set(String fieldName, Object value) {
    return (LiveGame) super.set(fieldName, value);
  }

  public TextValue getPgn() {
    return pgn;
  }

  public String getRoundId() { return roundId; }

  /**
   * Calls super.clone() because a plain clone() loops back to this method.
   */
  @Override
  public LiveGame clone() {
    return (LiveGame) super.clone();
  }
}
