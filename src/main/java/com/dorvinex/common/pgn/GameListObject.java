/*
 * Holds the header data of one game as public, mutable fields so a list of games can be built and
 * serialized without getters or setters. Both constructors only store values, and toString lists
 * each field for logging.
 */
package com.dorvinex.common.pgn;

import java.io.Serializable;

public class GameListObject implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = -3780928982164479704L;
	public String white;
	public String black;
	public String eco;
	public String result;
	public String event;
	public String eloWhite;
	public String eloBlack;
	public String date;
	public String annotator;
	public int gameNo;
	public int startLineNumber;
	public long mark;

	public GameListObject() {

	}

	public GameListObject(String white, String black, String eco,
			String result, String event, String eloWhite, String eloBlack,
			String date, String annotator, int gameNo, int startLineNumber,
			long mark) {
		super();
		this.white = white;
		this.black = black;
		this.eco = eco;
		this.result = result;
		this.event = event;
		this.eloWhite = eloWhite;
		this.eloBlack = eloBlack;
		this.date = date;
		this.annotator = annotator;
		this.gameNo = gameNo;
		this.startLineNumber = startLineNumber;
		this.mark = mark;
	}

	@Override
	public String toString() {
		// Null string fields print as "null", because Java string concatenation renders null that
		// way.
		return "GameListObject [white=" + white + ", black=" + black
				+ ", eco=" + eco + ", result=" + result + ", event=" + event
				+ ", eloWhite=" + eloWhite + ", eloBlack=" + eloBlack
				+ ", date=" + date + ", annotator=" + annotator + ", gameNo="
				+ gameNo + ", startLineNumber=" + startLineNumber + ", mark="
				+ mark + "]";
	}

}
