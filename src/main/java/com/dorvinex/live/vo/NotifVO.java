/*
 * Data types for tourney notification messages read from JSON by Gson. GameResult maps short JSON
 * keys onto named fields for one game's players, result, round, moves, opening, time control,
 * date, position, last move, federations and ratings. GameMessage wraps one GameResult together
 * with a type and a title. TourneyNotifMessageWrapper has no members, so it serves only as the
 * shared base type that GameMessage extends.
 */
package com.dorvinex.live.vo;

import com.google.gson.annotations.SerializedName;

public class NotifVO {

  public static class GameResult {
    /**
     * Public no-argument constructor, so instances can be created empty and then filled field by
     * field.
     */
    public GameResult() {

    }
    /**
     * tid and fcGameId have no SerializedName, so their JSON keys are the field names themselves.
     */
    private String tid;
    private int fcGameId;
    @SerializedName("w")
    private String white;
    @SerializedName("b")
    private String black;
    @SerializedName("r")
    private String result;
    @SerializedName("rd")
    private String roundId;
    @SerializedName("n")
    private String notation;
    @SerializedName("e")
    private String eco;
    @SerializedName("t")
    private String timeControl;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    @SerializedName("d")
    private String date;
    @SerializedName("f")
    private String fen;
    /**
     * An int field, so it reads 0 when the key is absent.
     */
    @SerializedName("lm")
    private int lastMove;
    @SerializedName("wf")
    private String whiteFed;
    @SerializedName("bf")
    private String blackFed;
    /**
     * Ratings are kept as strings, so missing or non-numeric ratings pass through unchanged.
     */
    @SerializedName("we")
    private String whiteElo;
    @SerializedName("be")
    private String blackElo;

    public String getBlack() {

      return black;
    }

    public void setBlack(String black) {
      this.black = black;
    }

    public String getBlackElo() {
      return blackElo;
    }

    public void setBlackElo(String blackElo) {
      this.blackElo = blackElo;
    }

    public String getBlackFed() {
      return blackFed;
    }

    public void setBlackFed(String blackFed) {
      this.blackFed = blackFed;
    }

    public String getDate() {
      return date;
    }

    public void setDate(String date) {
      this.date = date;
    }

    public String getEco() {
      return eco;
    }

    public void setEco(String eco) {
      this.eco = eco;
    }

    public int getFcGameId() {
      return fcGameId;
    }

    public void setFcGameId(int fcGameId) {
      this.fcGameId = fcGameId;
    }

    public String getFen() {
      return fen;
    }

    /**
     * The currentFen argument is stored in fen.
     */
    public void setFen(String currentFen) {
      this.fen = currentFen;
    }

    public int getLastMove() {
      return lastMove;
    }

    public void setLastMove(int lastMove) {
      this.lastMove = lastMove;
    }

    public String getNotation() {
      return notation;
    }

    public void setNotation(String notation) {
      this.notation = notation;
    }

    public String getResult() {
      return result;
    }

    public void setResult(String result) {
      this.result = result;
    }

    public String getRoundId() {
      return roundId;
    }

    public void setRoundId(String roundId) {
      this.roundId = roundId;
    }

    public String getTid() {
      return tid;
    }

    public void setTid(String tid) {
      this.tid = tid;
    }

    public String getTimeControl() {
      return timeControl;
    }

    public void setTimeControl(String timeControl) {
      this.timeControl = timeControl;
    }

    /**
     * getTrnCode and setTrnCode read and write the same tid field as getTid and setTid.
     */
    public String getTrnCode() {
      return tid;
    }

    public void setTrnCode(String trnCode) {
      this.tid = trnCode;
    }

    public String getWhite() {
      return white;
    }

    public void setWhite(String white) {
      this.white = white;
    }

    public String getWhiteElo() {
      return whiteElo;
    }

    public void setWhiteElo(String whiteElo) {
      this.whiteElo = whiteElo;
    }

    public String getWhiteFed() {
      return whiteFed;
    }

    public void setWhiteFed(String whiteFed) {
      this.whiteFed = whiteFed;
    }

    @Override
    public String toString() {
      return "GameResult{" +
              "tid='" + tid + '\'' +
              ", fcGameId=" + fcGameId +
              ", white='" + white + '\'' +
              ", black='" + black + '\'' +
              ", result='" + result + '\'' +
              ", roundId='" + roundId + '\'' +
              ", notation='" + notation + '\'' +
              ", eco='" + eco + '\'' +
              ", timeControl='" + timeControl + '\'' +
              ", date='" + date + '\'' +
              ", fen='" + fen + '\'' +
              ", lastMove=" + lastMove +
              ", whiteFed='" + whiteFed + '\'' +
              ", blackFed='" + blackFed + '\'' +
              ", whiteElo='" + whiteElo + '\'' +
              ", blackElo='" + blackElo + '\'' +
              '}';
    }
  }
  public static class TourneyNotifMessageWrapper {

  }
  /**
   * No field carries SerializedName, so the JSON keys are "type", "gameResult" and "title".
   */
  public static class GameMessage  extends TourneyNotifMessageWrapper {
    int type;
    public GameResult gameResult;
    String title;

    public GameResult getGameResult() {
      return gameResult;
    }
    public String getTitle() {
      return title;
    }
    public int getType() {
      return type;
    }
    public void setGameResult(GameResult gameResult) {
      this.gameResult = gameResult;
    }
    public void setTitle(String title) {
      this.title = title;
    }
    public void setType(int type) {
      this.type = type;
    }

    @Override
    public String toString() {
      return "GameMessage{" +
              "type=" + type +
              ", gameResult=" + gameResult +
              ", title='" + title + '\'' +
              '}';
    }
  }

}
