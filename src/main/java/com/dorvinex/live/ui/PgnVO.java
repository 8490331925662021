package com.dorvinex.live.ui;

import com.dorvinex.common.pgn.PGN;

/**
 * One live game of a tournament: its parsed PGN, the tournament code and when it last changed.
 * Lists of these are kept with Gson (watch list) and sorted by LivePGNController.
 */
public class PgnVO {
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
