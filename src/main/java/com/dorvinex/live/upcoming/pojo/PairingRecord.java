/*
 * Holds an event's pairings as plain data. Each PairingRecord is one board with a white and a
 * black PlayerInfo and a result string, and RoundPairings groups a round's records under its round
 * label. The types carry no logic beyond getters, setters and toString, and lists and nested
 * objects are stored by reference as given. No-argument constructors leave every field at its Java
 * default, so numbers start at 0 and references at null.
 */
package com.dorvinex.live.upcoming.pojo;

import java.util.ArrayList;

public class PairingRecord {

    /**
     * Board number; 0 when the no-argument constructor is used.
     */
    private int boardNo;
    private PlayerInfo whiteRecord;
    private PlayerInfo blackRecord;
    /**
     * The result is kept as free text, and nothing here checks its form.
     */
    private String result;

    public PairingRecord() {
    }

    /**
     * Sets all four fields; either player may be null, which toString prints as null.
     */
    public PairingRecord(int boardNo, PlayerInfo whiteRecord, PlayerInfo blackRecord, String result) {
        this.boardNo = boardNo;
        this.whiteRecord = whiteRecord;
        this.blackRecord = blackRecord;
        this.result = result;
    }

    public PlayerInfo getBlackRecord() {
        return blackRecord;
    }

    public int getBoardNo() {
        return boardNo;
    }

    public String getResult() {
        return result;
    }

    public PlayerInfo getWhiteRecord() {
        return whiteRecord;
    }

    public void setBlackRecord(PlayerInfo blackRecord) {
        this.blackRecord = blackRecord;
    }

    public void setBoardNo(int boardNo) {
        this.boardNo = boardNo;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setWhiteRecord(PlayerInfo whiteRecord) {
        this.whiteRecord = whiteRecord;
    }

    @Override
    public String toString() {
        return "PairingRecord{" +
                "boardNo=" + boardNo +
                ", whiteRecord=" + whiteRecord +
                ", blackRecord=" + blackRecord +
                ", result='" + result + '\'' +
                '}';
    }

    public static class PlayerInfo {
        private String name;
        private String fed;
        /**
         * Stored as text, not a number; nothing here parses it.
         */
        private String rating;
        /**
         * A float can hold fractional scores such as 2.5; neither constructor sets it, so it stays
         * 0 until setPoints.
         */
        private float points;
        private String fideid;
        /**
         * Neither constructor sets the seed number, so it stays 0 until setSeedNo is called.
         */
        private int seedNo;
        private String team;

        public PlayerInfo() { }

        /**
         * Leaves team null, along with the numeric fields at 0.
         */
        public PlayerInfo(String name, String fed, String rating, String fideid) {
            this.name = name;
            this.fed = fed;
            this.rating = rating;
            this.fideid = fideid;
        }

        public PlayerInfo(String name, String fed, String rating, String fideid, String team) {
            this.name = name;
            this.fed = fed;
            this.rating = rating;
            this.fideid = fideid;
            this.team = team;
        }

        public String getFed() {
            return fed;
        }

        public String getFideid() {
            return fideid;
        }

        public String getName() {
            return name;
        }

        public float getPoints() {
            return points;
        }

        public String getRating() {
            return rating;
        }

        public int getSeedNo() {
            return seedNo;
        }

        public String getTeam() {
            return team;
        }

        public void setFed(String fed) {
            this.fed = fed;
        }

        public void setFideid(String fideid) {
            this.fideid = fideid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPoints(float points) {
            this.points = points;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public void setSeedNo(int seedNo) {
            this.seedNo = seedNo;
        }

        public void setTeam(String team) {
            this.team = team;
        }

        @Override
        public String toString() {
            // Prints only the identity, rating and team fields; points and seedNo do not appear in
            // the output.
            return "PlayerInfo{" +
                    "name='" + name + '\'' +
                    ", fed='" + fed + '\'' +
                    ", rating='" + rating + '\'' +
                    ", fideid='" + fideid + '\'' +
                    ", team='" + team + '\'' +
                    '}';
        }
    }

    public static class RoundPairings {

        /**
         * The list given to the constructor or setter is kept itself, not copied, so later changes
         * to it show here.
         */
        ArrayList<PairingRecord> pairings;
        String round;

        public RoundPairings() {
        }

        public RoundPairings(ArrayList<PairingRecord> pairings, String round) {
            this.pairings = pairings;
            this.round = round;
        }

        public ArrayList<PairingRecord> getPairings() {
            return pairings;
        }

        public String getRound() {
            return round;
        }

        public void setPairings(ArrayList<PairingRecord> pairings) {
            this.pairings = pairings;
        }

        public void setRound(String round) {
            this.round = round;
        }

        @Override
        public String toString() {
            // Nests each PairingRecord's own toString, which in turn nests both PlayerInfo
            // strings.
            return "RoundPairings{" +
                    "pairings=" + pairings +
                    ", round='" + round + '\'' +
                    '}';
        }
    }
}
