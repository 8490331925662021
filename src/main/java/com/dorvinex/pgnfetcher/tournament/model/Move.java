package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

/**
 * Model definition for Move.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class Move extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  private String clock;

  /**
   * The value may be {@code null}.
   */
  @k
  private String move;

  /**
   * Calls super.b, not b, since b and e come back here.
   */
  public Move setField(String fieldName, Object value) {
    return (Move) super.b(fieldName, value);
  }

  @Override
  public b_2 b(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  @Override
  public GenericData e(String fieldName, Object value) {
    return setField(fieldName, value);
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
   * Calls super.d(). d(), e() and clone() here route back to copy(), so an unqualified d() would
   * loop.
   */
  public Move copy() {
    return (Move) super.d();
  }

  @Override
  public Object clone() {
    return copy();
  }

  @Override
  public b_2 d() {
    return copy();
  }

  @Override
  public GenericData e() {
    return copy();
  }
}
