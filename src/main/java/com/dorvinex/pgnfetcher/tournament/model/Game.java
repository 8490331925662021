package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.json.h;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

/**
 * Model definition for Game.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class Game extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  private String black;

  /**
   * The value may be {@code null}.
   */
  @k
  private String blackElo;

  /**
   * The value may be {@code null}.
   */
  @k
  private String date;

  /**
   * The value may be {@code null}.
   */
  @k
  private String eco;

  /**
   * The value may be {@code null}.
   */
  @k
  private String event;

  /**
   * The value may be {@code null}.
   */
  @k
  private EntityKey id;

  /**
   * The value may be {@code null}.
   */
  @k
  private TextValue pgn;

  /**
   * The value may be {@code null}.
   */
  @k
  private String result;

  /**
   * The value may be {@code null}.
   */
  @k
  private Round round;

  /**
   * The value may be {@code null}.
   */
  @k
  private String roundId;

  /**
   * The value may be {@code null}.
   */
  @k
  @h
  private Long roundOrdinal;

  /**
   * The value may be {@code null}.
   */
  @k
  private String white;

  /**
   * The value may be {@code null}.
   */
  @k
  private String whiteElo;

  @k
  private Integer fcGameId;

  /**
   * Routes through super.b. b and e below both come back here, so each setter path returns a Game.
   */
  public Game setField(String fieldName, Object value) {
    return (Game) super.b(fieldName, value);
  }

  @Override
  public b_2 b(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  @Override
  public GenericData e(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  public String getBlack() {
    return black;
  }

  public String getBlackElo() {
    return blackElo;
  }

  public String getDate() {
    return date;
  }

  public String getEco() {
    return eco;
  }

  public String getEvent() {
    return event;
  }

  /**
   * Returns a structured key, not a plain number. Its numeric id comes from EntityKey.getId(),
   * which may also be null.
   */
  public EntityKey getId() {
    return id;
  }

  /**
   * pgn is wrapped in TextValue rather than held as a String.
   */
  public TextValue getPgn() {
    return pgn;
  }

  public String getResult() {
    return result;
  }

  public String getRoundId() {
    return roundId;
  }

  /**
   * This is a boxed Long, and unboxing a null value into a long throws NullPointerException.
   */
  public Long getRoundOrdinal() {
    return roundOrdinal;
  }

  public String getWhite() {
    return white;
  }

  public String getWhiteElo() {
    return whiteElo;
  }

  /**
   * super.d() is required because d() below calls copy(), so a plain d() would never return.
   */
  public Game copy() {
    return (Game) super.d();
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
