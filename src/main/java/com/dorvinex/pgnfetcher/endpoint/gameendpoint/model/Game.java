package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.dorvinex.pgnfetcher.tournament.model2.Key;

/**
 * Model definition for Game.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Game extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String black;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String blackElo;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String date;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String eco;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String event;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer fcGameId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key id;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Text pgn;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String result;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Round round;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String roundId;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @com.google.api.client.util.Key
  private Long roundInt;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @com.google.api.client.util.Key
  private Long roundOrdinal;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String white;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String whiteElo;

  /**
   * @return value or {@code null} for none
   */
  public String getBlack() {
    return black;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getBlackElo() {
    // Elo values are plain strings here, unlike the Integer Elo fields in LiveGame. No numeric
    // check is made, so empty or non-numeric text passes through.
    return blackElo;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getDate() {
    return date;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEco() {
    return eco;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getEvent() {
    return event;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getFcGameId() {
    // fcGameId is an Integer here. LiveGame and LiveGameStatusVO hold it as a Long sent as a
    // quoted string. Converting a Long id to this field loses values above Integer.MAX_VALUE.
    return fcGameId;
  }

  /**
   * @return value or {@code null} for none
   */
  public Key getId() {
    // Key here is the model type imported from model2, not the annotation
    // com.google.api.client.util.Key. That is why the annotation is always written fully qualified
    // in this file. Importing the annotation would make the type name ambiguous.
    return id;
  }

  /**
   * @return value or {@code null} for none
   */
  public Text getPgn() {
    // The PGN is wrapped in Text. Reading the moves needs getPgn().getValue(), and either level
    // can be null.
    return pgn;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getResult() {
    return result;
  }

  /**
   * @return value or {@code null} for none
   */
  public Round getRound() {
    // round and roundId are separate fields. Setting one never updates the other, so they can
    // disagree.
    return round;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRoundId() {
    return roundId;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getRoundInt() {
    // With @JsonString this Long travels in JSON as a quoted string, for example "5" rather than
    // 5.
    return roundInt;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getRoundOrdinal() {
    // Like roundInt, this is sent quoted. Nothing here relates its value to roundInt or roundId.
    return roundOrdinal;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWhite() {
    return white;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWhiteElo() {
    return whiteElo;
  }

  /**
   * @param black black or {@code null} for none
   */
  public Game setBlack(String black) {
    this.black = black;
    return this;
  }

  /**
   * @param blackElo blackElo or {@code null} for none
   */
  public Game setBlackElo(String blackElo) {
    this.blackElo = blackElo;
    return this;
  }

  /**
   * @param date date or {@code null} for none
   */
  public Game setDate(String date) {
    this.date = date;
    return this;
  }

  /**
   * @param eco eco or {@code null} for none
   */
  public Game setEco(String eco) {
    this.eco = eco;
    return this;
  }

  /**
   * @param event event or {@code null} for none
   */
  public Game setEvent(String event) {
    this.event = event;
    return this;
  }

  /**
   * @param fcGameId fcGameId or {@code null} for none
   */
  public Game setFcGameId(Integer fcGameId) {
    this.fcGameId = fcGameId;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public Game setId(Key id) {
    this.id = id;
    return this;
  }

  /**
   * @param pgn pgn or {@code null} for none
   */
  public Game setPgn(Text pgn) {
    this.pgn = pgn;
    return this;
  }

  /**
   * @param result result or {@code null} for none
   */
  public Game setResult(String result) {
    this.result = result;
    return this;
  }

  /**
   * @param round round or {@code null} for none
   */
  public Game setRound(Round round) {
    this.round = round;
    return this;
  }

  /**
   * @param roundId roundId or {@code null} for none
   */
  public Game setRoundId(String roundId) {
    this.roundId = roundId;
    return this;
  }

  /**
   * @param roundInt roundInt or {@code null} for none
   */
  public Game setRoundInt(Long roundInt) {
    this.roundInt = roundInt;
    return this;
  }

  /**
   * @param roundOrdinal roundOrdinal or {@code null} for none
   */
  public Game setRoundOrdinal(Long roundOrdinal) {
    this.roundOrdinal = roundOrdinal;
    return this;
  }

  /**
   * @param white white or {@code null} for none
   */
  public Game setWhite(String white) {
    this.white = white;
    return this;
  }

  /**
   * @param whiteElo whiteElo or {@code null} for none
   */
  public Game setWhiteElo(String whiteElo) {
    this.whiteElo = whiteElo;
    return this;
  }

  @Override
  public Game set(String fieldName, Object value) {
    return (Game) super.set(fieldName, value);
  }

  /**
   * This returns the concrete type. Nested Round and Text values come along with whatever copy
   * depth GenericJson.clone gives.
   */
  @Override
  public Game clone() {
    return (Game) super.clone();
  }

}
