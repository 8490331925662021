package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.json.h;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

/**
 * Model definition for LiveGame.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGame extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  private EntityKey id;

  /**
   * This is a Long wrapper, so it can be null even without the note the other fields carry.
   */
  @k
  @h
  private Long lastModified;

  /**
   * The value may be {@code null}.
   */
  @k
  private TextValue pgn;

  @k
  private String result;

  @k
  private String roundId;

  @k
  private Tournament tournament;

  /**
   * Returns the structured key. Its numeric id may be null.
   */
  public EntityKey getId() { return id; }

  public LiveGame setField(String fieldName, Object value) {
    return (LiveGame) super.b(fieldName, value);
  }

  @Override
  public b_2 b(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  @Override
  public GenericData e(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  public TextValue getPgn() {
    return pgn;
  }

  public String getRoundId() { return roundId; }

  /**
   * Calls super.d() because d() below loops back to this method.
   */
  public LiveGame copy() {
    return (LiveGame) super.d();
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
