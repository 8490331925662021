package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for LiveGameStatusItem.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameStatusItem extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  @JsonString
  private Long fcGameId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private LiveGameStatus liveGameStatus;

  @Override
  public LiveGameStatusItem set(String fieldName, Object value) {
    return (LiveGameStatusItem) super.set(fieldName, value);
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
   * Calls super.clone(), since a plain clone() calls back into this override.
   */
  @Override
  public LiveGameStatusItem clone() {
    return (LiveGameStatusItem) super.clone();
  }
}
