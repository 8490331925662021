/*
 * Describes one team-match board: a board number, the teams involved and the individual pairing
 * records played under it. It is built with setters only.
 */
package com.dorvinex.live.vo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TeamPairingRecord {
    private int boardNo;
    /**
     * The array length is not checked. toString prints the array with Arrays.toString.
     */
    private TeamInfo[] teams;

    /**
     * Starts as an empty list, so getPairings returns a non-null list until setPairings replaces
     * it.
     */
    private List<PairingRecord> pairings = new ArrayList<>();

    public int getBoardNo() {
        return boardNo;
    }

    public List<PairingRecord> getPairings() {
        return pairings;
    }

    public TeamInfo[] getTeams() {
        return teams;
    }

    public void setBoardNo(int boardNo) {
        this.boardNo = boardNo;
    }

    public void setPairings(List<PairingRecord> pairings) {
        this.pairings = pairings;
    }

    public void setTeams(TeamInfo[] teams) {
        this.teams = teams;
    }

    @Override
    public String toString() {
        return "TeamPairingRecord{" +
                "boardNo=" + boardNo +
                ", teams=" + Arrays.toString(teams) +
                ", pairings=" + pairings +
                '}';
    }
}
