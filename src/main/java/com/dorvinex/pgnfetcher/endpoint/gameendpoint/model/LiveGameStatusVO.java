package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for LiveGameStatusVO.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LiveGameStatusVO extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long fcGameId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private LiveGameStatus liveGameStatus;

  /**
   * @return value or {@code null} for none
   */
  public Long getFcGameId() {
    // This is a Long sent as a quoted string, matching LiveGame.fcGameId.
    return fcGameId;
  }

  /**
   * @return value or {@code null} for none
   */
  public LiveGameStatus getLiveGameStatus() {
    // This can be null even when fcGameId is set, so check it before reading the nested fields.
    return liveGameStatus;
  }

  /**
   * @param fcGameId fcGameId or {@code null} for none
   */
  public LiveGameStatusVO setFcGameId(Long fcGameId) {
    this.fcGameId = fcGameId;
    return this;
  }

  /**
   * @param liveGameStatus liveGameStatus or {@code null} for none
   */
  public LiveGameStatusVO setLiveGameStatus(LiveGameStatus liveGameStatus) {
    this.liveGameStatus = liveGameStatus;
    return this;
  }

  @Override
  public LiveGameStatusVO set(String fieldName, Object value) {
    // This only narrows the return type of GenericJson.set for chaining.
    return (LiveGameStatusVO) super.set(fieldName, value);
  }

  @Override
  public LiveGameStatusVO clone() {
    return (LiveGameStatusVO) super.clone();
  }

}
