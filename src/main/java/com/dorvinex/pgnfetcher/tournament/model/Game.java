package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

/**
 * Model definition for Game.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class Game extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String black;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String blackElo;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String date;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String eco;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String event;

  /**
   * The value may be {@code null}.
   */
  @Key
  private EntityKey id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private TextValue pgn;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String result;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Round round;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String roundId;

  /**
   * The value may be {@code null}.
   */
  @Key
  @JsonString
  private Long roundOrdinal;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String white;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String whiteElo;

  @Key
  private Integer fcGameId;

  /**
   * Routes through super.set and casts back, so set on a Game returns a Game.
   */
  @Override
  public Game set(String fieldName, Object value) {
    return (Game) super.set(fieldName, value);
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
   * super.clone() is required because a plain clone() would call this override and never return.
   */
  @Override
  public Game clone() {
    return (Game) super.clone();
  }
}
