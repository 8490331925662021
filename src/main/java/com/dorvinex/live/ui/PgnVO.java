package com.dorvinex.live.ui;

import com.dorvinex.common.pgn.PGN;

/**
 * One live game of a tournament: its parsed PGN, the tournament code and when it last changed.
 * Lists of these are kept with Gson (watch list), sorted by LivePGNController and passed back
 * from LiveGamesListActivity as a serialized extra.
 */
public class PgnVO implements java.io.Serializable {
    public PGN pgn;
    public String trnCode;
    public long lastModified;
    public int isSelected;
    public String parentRound;
    public int order;

    public PgnVO(PGN pgn, String trnCode, long lastModified, int isSelected, String parentRound, int order) {
        this.pgn = pgn;
        this.trnCode = trnCode;
        this.lastModified = lastModified;
        this.isSelected = isSelected;
        this.parentRound = parentRound;
        this.order = order;
    }
}
