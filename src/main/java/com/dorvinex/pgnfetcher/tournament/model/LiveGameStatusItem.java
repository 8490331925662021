package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.json.h;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

/**
 * Model definition for LiveGameStatusItem.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameStatusItem extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  @h
  private Long fcGameId;

  /**
   * The value may be {@code null}.
   */
  @k
  private LiveGameStatus liveGameStatus;

  public LiveGameStatusItem setField(String fieldName, Object value) {
    return (LiveGameStatusItem) super.b(fieldName, value);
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
   * Links this status to a game id. It is null if the id was absent, so guard before unboxing.
   */
  public Long getFcGameId() {
    return fcGameId;
  }

  /**
   * May be null even when fcGameId is set, since the two fields are independent.
   */
  public LiveGameStatus getLiveGameStatus() {
    return liveGameStatus;
  }

  /**
   * Calls super.d(), since d() below calls back into copy().
   */
  public LiveGameStatusItem copy() {
    return (LiveGameStatusItem) super.d();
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
