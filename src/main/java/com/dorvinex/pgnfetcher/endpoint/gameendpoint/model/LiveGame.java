package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.dorvinex.pgnfetcher.tournament.model2.Key;

/**
 * Model definition for LiveGame.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LiveGame extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String black;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer blackelo;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String event;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @com.google.api.client.util.Key
  private Long fcGameId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Key id;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @com.google.api.client.util.Key
  private Long lastModified;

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
  private String roundId;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Tournament tournament;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String trnCode;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String white;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private Integer whiteelo;

  /**
   * @return value or {@code null} for none
   */
  public String getBlack() {
    return black;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getBlackelo() {
    // The lowercase "elo" spelling is the JSON key, since @Key without a value uses the field
    // name. Renaming the field changes the key and stops this value from being parsed.
    return blackelo;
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
  public Long getFcGameId() {
    // This is a Long sent as a quoted string because of @JsonString. It is wider than
    // Game.fcGameId, which is an Integer.
    return fcGameId;
  }

  /**
   * @return value or {@code null} for none
   */
  public Key getId() {
    // Key is the model type imported from model2, not the annotation. The annotation is spelled out
    // in full for that reason.
    return id;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getLastModified() {
    // lastModified is sent quoted as well. A missing value reads as null, so unboxing it to long
    // without a check throws.
    return lastModified;
  }

  /**
   * @return value or {@code null} for none
   */
  public Text getPgn() {
    // The PGN text sits inside a Text wrapper, and both the wrapper and its value may be null.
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
  public String getRoundId() {
    return roundId;
  }

  /**
   * @return value or {@code null} for none
   */
  public Tournament getTournament() {
    // tournament and trnCode are set independently. Nothing here keeps the code in step with the
    // nested Tournament.
    return tournament;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getTrnCode() {
    return trnCode;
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
  public Integer getWhiteelo() {
    // This is an Integer, unlike Game's String Elo. A missing rating is null, not zero.
    return whiteelo;
  }

  /**
   * @param black black or {@code null} for none
   */
  public LiveGame setBlack(String black) {
    this.black = black;
    return this;
  }

  /**
   * @param blackelo blackelo or {@code null} for none
   */
  public LiveGame setBlackelo(Integer blackelo) {
    this.blackelo = blackelo;
    return this;
  }

  /**
   * @param event event or {@code null} for none
   */
  public LiveGame setEvent(String event) {
    this.event = event;
    return this;
  }

  /**
   * @param fcGameId fcGameId or {@code null} for none
   */
  public LiveGame setFcGameId(Long fcGameId) {
    this.fcGameId = fcGameId;
    return this;
  }

  /**
   * @param id id or {@code null} for none
   */
  public LiveGame setId(Key id) {
    this.id = id;
    return this;
  }

  /**
   * @param lastModified lastModified or {@code null} for none
   */
  public LiveGame setLastModified(Long lastModified) {
    this.lastModified = lastModified;
    return this;
  }

  /**
   * @param pgn pgn or {@code null} for none
   */
  public LiveGame setPgn(Text pgn) {
    this.pgn = pgn;
    return this;
  }

  /**
   * @param result result or {@code null} for none
   */
  public LiveGame setResult(String result) {
    this.result = result;
    return this;
  }

  /**
   * @param roundId roundId or {@code null} for none
   */
  public LiveGame setRoundId(String roundId) {
    this.roundId = roundId;
    return this;
  }

  /**
   * @param tournament tournament or {@code null} for none
   */
  public LiveGame setTournament(Tournament tournament) {
    this.tournament = tournament;
    return this;
  }

  /**
   * @param trnCode trnCode or {@code null} for none
   */
  public LiveGame setTrnCode(String trnCode) {
    this.trnCode = trnCode;
    return this;
  }

  /**
   * @param white white or {@code null} for none
   */
  public LiveGame setWhite(String white) {
    this.white = white;
    return this;
  }

  /**
   * @param whiteelo whiteelo or {@code null} for none
   */
  public LiveGame setWhiteelo(Integer whiteelo) {
    this.whiteelo = whiteelo;
    return this;
  }

  @Override
  public LiveGame set(String fieldName, Object value) {
    // The cast only restores the subclass type for chaining. Unknown field names are stored as
    // extra keys.
    return (LiveGame) super.set(fieldName, value);
  }

  @Override
  public LiveGame clone() {
    return (LiveGame) super.clone();
  }

}
