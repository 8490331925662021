package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Move.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class Move extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String clock;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String move;

  /**
   * Calls super.set, not set, since set comes back here.
   */
  @Override
  public Move set(String fieldName, Object value) {
    return (Move) super.set(fieldName, value);
  }

  /**
   * clock and move are plain strings and may be null. Nothing here checks their format.
   */
  public String getClock() {
    return clock;
  }

  public String getMove() {
    return move;
  }

  /**
   * Calls super.clone(). clone() here is this override, so an unqualified clone() would
   * loop.
   */
  @Override
  public Move clone() {
    return (Move) super.clone();
  }
}
