package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for MoveVO.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class MoveVO extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String clock;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String comment;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long hash;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String move;

  /**
   * @return value or {@code null} for none
   */
  public String getClock() {
    // The clock is plain text. No format is checked here, and it may be null.
    return clock;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getComment() {
    // The comment is held as sent. Null and empty are both possible.
    return comment;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getHash() {
    // @JsonString sends the Long quoted. This keeps all 64 bits exact for JSON readers that store
    // numbers as doubles.
    return hash;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMove() {
    return move;
  }

  /**
   * @param clock clock or {@code null} for none
   */
  public MoveVO setClock(String clock) {
    this.clock = clock;
    return this;
  }

  /**
   * @param comment comment or {@code null} for none
   */
  public MoveVO setComment(String comment) {
    this.comment = comment;
    return this;
  }

  /**
   * @param hash hash or {@code null} for none
   */
  public MoveVO setHash(Long hash) {
    this.hash = hash;
    return this;
  }

  /**
   * @param move move or {@code null} for none
   */
  public MoveVO setMove(String move) {
    this.move = move;
    return this;
  }

  @Override
  public MoveVO set(String fieldName, Object value) {
    // The cast restores the MoveVO type. super.set returns this same object.
    return (MoveVO) super.set(fieldName, value);
  }

  @Override
  public MoveVO clone() {
    return (MoveVO) super.clone();
  }

}
