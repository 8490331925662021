package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for LiveGameStatus.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LiveGameStatus extends GenericJson {

  static {
    // keeps a reference to the MoveVO element type
    com.google.api.client.util.Data.nullOf(MoveVO.class);
  }

  /**
   * The value may be {@code null}.
   */
  @Key
  private Player bPlayer;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String black;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> clocks;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String fen;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private Long lastModified;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<MoveVO> lstMoveVo;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String moves;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer numOfPlies;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String result;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Integer status;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Player wPlayer;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String white;

  /**
   * @return value or {@code null} for none
   */
  public Player getBPlayer() {
    // The field name bPlayer is the JSON key. The getter is spelled getBPlayer, so renaming either
    // one needs care to keep the key unchanged.
    return bPlayer;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getBlack() {
    // black and bPlayer are separate fields. Neither one is derived from the other, and either can
    // be null alone.
    return black;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<String> getClocks() {
    // These are clock values as plain strings. No format or count is enforced here.
    return clocks;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getFen() {
    return fen;
  }

  /**
   * @return value or {@code null} for none
   */
  public Long getLastModified() {
    // This is a Long sent as a quoted string. A null value means the field was absent, not that
    // the time is zero.
    return lastModified;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<MoveVO> getLstMoveVo() {
    // The list is returned as held, not copied. Callers that change it also change this status.
    return lstMoveVo;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getMoves() {
    return moves;
  }

  /**
   * @return value or {@code null} for none
   */
  public Integer getNumOfPlies() {
    // Nothing here ties numOfPlies to the size of lstMoveVo or to the moves string, so they can
    // disagree.
    return numOfPlies;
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
  public Integer getStatus() {
    // status is a bare Integer with no range check. It is null when the field is absent.
    return status;
  }

  /**
   * @return value or {@code null} for none
   */
  public Player getWPlayer() {
    // The field name wPlayer is the JSON key, mirroring bPlayer.
    return wPlayer;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getWhite() {
    return white;
  }

  /**
   * @param bPlayer bPlayer or {@code null} for none
   */
  public LiveGameStatus setBPlayer(Player bPlayer) {
    this.bPlayer = bPlayer;
    return this;
  }

  /**
   * @param black black or {@code null} for none
   */
  public LiveGameStatus setBlack(String black) {
    this.black = black;
    return this;
  }

  /**
   * @param clocks clocks or {@code null} for none
   */
  public LiveGameStatus setClocks(List<String> clocks) {
    this.clocks = clocks;
    return this;
  }

  /**
   * @param fen fen or {@code null} for none
   */
  public LiveGameStatus setFen(String fen) {
    this.fen = fen;
    return this;
  }

  /**
   * @param lastModified lastModified or {@code null} for none
   */
  public LiveGameStatus setLastModified(Long lastModified) {
    this.lastModified = lastModified;
    return this;
  }

  /**
   * @param lstMoveVo lstMoveVo or {@code null} for none
   */
  public LiveGameStatus setLstMoveVo(List<MoveVO> lstMoveVo) {
    this.lstMoveVo = lstMoveVo;
    return this;
  }

  /**
   * @param moves moves or {@code null} for none
   */
  public LiveGameStatus setMoves(String moves) {
    this.moves = moves;
    return this;
  }

  /**
   * @param numOfPlies numOfPlies or {@code null} for none
   */
  public LiveGameStatus setNumOfPlies(Integer numOfPlies) {
    this.numOfPlies = numOfPlies;
    return this;
  }

  /**
   * @param result result or {@code null} for none
   */
  public LiveGameStatus setResult(String result) {
    this.result = result;
    return this;
  }

  /**
   * @param status status or {@code null} for none
   */
  public LiveGameStatus setStatus(Integer status) {
    this.status = status;
    return this;
  }

  /**
   * @param wPlayer wPlayer or {@code null} for none
   */
  public LiveGameStatus setWPlayer(Player wPlayer) {
    this.wPlayer = wPlayer;
    return this;
  }

  /**
   * @param white white or {@code null} for none
   */
  public LiveGameStatus setWhite(String white) {
    this.white = white;
    return this;
  }

  @Override
  public LiveGameStatus set(String fieldName, Object value) {
    // The cast keeps the concrete type when setting by name. Unknown names become extra keys.
    return (LiveGameStatus) super.set(fieldName, value);
  }

  @Override
  public LiveGameStatus clone() {
    return (LiveGameStatus) super.clone();
  }

}
