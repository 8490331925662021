/*
 * Describes one board of a round's pairings: the board number, white and black PlayerInfo, the
 * result string, a game id and an array of existing points. RoundPairings groups such records
 * under a round label. The classes carry data only and do no validation.
 */
package com.dorvinex.live.vo;

import java.util.Arrays;
import java.util.List;

public class PairingRecord {
  private int fcGameId;
  private int boardNo;
  private PlayerInfo whiteRecord;
  private PlayerInfo blackRecord;
  private String result;
  /**
   * Stored and returned by reference. toString prints it with Arrays.toString, which yields "null"
   * when it is unset.
   */
  private float existingPoints[];

  public int getFcGameId() {
    return fcGameId;
  }

  public void setFcGameId(int fcGameId) {
    this.fcGameId = fcGameId;
  }

  public float[] getExistingPoints() {
    return existingPoints;
  }

  public void setExistingPoints(float[] existingPoints) {
    this.existingPoints = existingPoints;
  }

  public int getBoardNo() {
    return boardNo;
  }

  public void setBoardNo(int boardNo) {
    this.boardNo = boardNo;
  }

  public PlayerInfo getWhiteRecord() {
    return whiteRecord;
  }

  public void setWhiteRecord(PlayerInfo whiteRecord) {
    this.whiteRecord = whiteRecord;
  }

  public PlayerInfo getBlackRecord() {
    return blackRecord;
  }

  public void setBlackRecord(PlayerInfo blackRecord) {
    this.blackRecord = blackRecord;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public PairingRecord() {
  }

  @Override
  public String toString() {
    return "PairingRecord{" +
            "boardNo=" + boardNo +
            ", whiteRecord=" + whiteRecord +
            ", blackRecord=" + blackRecord +
            ", result='" + result + '\'' +
            ", existingPoints=" + Arrays.toString(existingPoints) +
            ", fcGameId=" + fcGameId +
            '}';
  }

  /**
   * Leaves fcGameId at 0 and existingPoints null until their setters run.
   */
  public PairingRecord(int boardNo, PlayerInfo whiteRecord, PlayerInfo blackRecord, String result) {
    this.boardNo = boardNo;
    this.whiteRecord = whiteRecord;
    this.blackRecord = blackRecord;
    this.result = result;
  }

  /**
   * Fields are package-private, so code outside this package must use the accessors.
   */
  public static class RoundPairings {
    List<PairingRecord> pairings;
    String round;

    public List<PairingRecord> getPairings() {
      return pairings;
    }

    public String getRound() {
      return round;
    }

    public void setPairings(List<PairingRecord> pairings) {
      this.pairings = pairings;
    }

    public void setRound(String round) {
      this.round = round;
    }

    @Override
    public String toString() {
      return "RoundPairings{" +
              "pairings=" + pairings +
              ", round='" + round + '\'' +
              '}';
    }

    public RoundPairings() {
    }

    /**
     * Keeps the given list itself as pairings.
     */
    public RoundPairings(List<PairingRecord> pairings, String round) {
      this.pairings = pairings;
      this.round = round;
    }
  }
}
