/*
 * Holds the tags and move text of one game and turns them into PGN text. formatPGN writes the tag
 * pairs, a blank line, the notation and then the result, and toString delegates to it. Parcelable
 * support packs sixteen strings into one array, followed by three ints and three more strings. The
 * constructor that takes a Parcel must read these in exactly the order writeToParcel writes them.
 */
package com.dorvinex.common.pgn;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvinex.common.CommonUtils;

public class PGN implements Parcelable, java.io.Serializable {

	public String notation = "";

	public String white = "?";

	public String black = "?";

	public String eco = "";

	/**
	 * Null by default; formatPGN replaces an empty value with "*" before writing it.
	 */
	public String result;

	public String event = "??";

	public String eloWhite;

	public String eloBlack;

	public String fen;

	public String date = "??";

	public String startMoveNum = "1";

	public String annotator;

	public String site;

	public String round;

	public int fcGameId;

	public int totalMoves;

	public String whiteFed;

	public String blackFed;

	public String whiteClock;

	public String blackClock;

	public String timeControl;

	public int gameNo;

	public PGN() {

	}

	/**
	 * Wraps the value in double quotes as PGN tag values need. A null value becomes "null" in
	 * quotes, because StringBuilder appends null as that text.
	 */
	private String toCommaString(String str) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"").append(str).append("\"");
		return sb.toString();
	}

	/**
	 * Formats the given object, not necessarily this one. Event, Date, White, Black and Result are
	 * always written. Every other tag is written only when CommonUtils.isEmpty reports its value
	 * as non-empty.
	 */
	public String formatPGN(PGN gameObj) {
		StringBuilder result = new StringBuilder();
		result.append("[Event ").append(toCommaString(gameObj.event)).append(
				"]").append('\n');
		if (!CommonUtils.isEmpty(gameObj.site)) {
			result.append("[Site ").append(toCommaString(gameObj.site)).append(
					"]").append('\n');
		}
		result.append("[Date ").append(toCommaString(gameObj.date)).append("]")
				.append('\n');
		result.append("[White ").append(toCommaString(gameObj.white)).append(
				"]").append('\n');
		result.append("[Black ").append(toCommaString(gameObj.black)).append(
				"]").append('\n');
		// Writes "*" back into gameObj, so formatting changes the object itself, and the same
		// value later closes the move text.
		if (CommonUtils.isEmpty(gameObj.result)) {
			gameObj.result = "*";
		}
		result.append("[Result ").append(toCommaString(gameObj.result))
				.append("]").append('\n');
		if (!CommonUtils.isEmpty(gameObj.eloWhite)) {
			result.append("[WhiteElo ").append(toCommaString(gameObj.eloWhite))
					.append("]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.eloBlack)) {
			result.append("[BlackElo ").append(toCommaString(gameObj.eloBlack))
					.append("]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.eco)) {
			result.append("[ECO ").append(toCommaString(gameObj.eco)).append(
					"]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.round)) {
			result.append("[Round ").append(toCommaString(gameObj.round))
					.append("]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.fen)) {
			result.append("[FEN ").append(toCommaString(gameObj.fen)).append(
					"]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.whiteFed)) {
			result.append("[WhiteFed ").append(toCommaString(gameObj.whiteFed))
					.append("]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.blackFed)) {
			result.append("[BlackFed ").append(toCommaString(gameObj.blackFed))
					.append("]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.whiteClock)) {
			result.append("[WhiteClock ").append(
					toCommaString(gameObj.whiteClock)).append("]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.blackClock)) {
			result.append("[BlackClock ").append(
					toCommaString(gameObj.blackClock)).append("]").append('\n');
		}
		// A zero id is treated as absent, so the tag is left out.
		if (gameObj.fcGameId != 0) {
			result.append("[FCGameId ").append(
					toCommaString(String.valueOf(gameObj.fcGameId))).append(
					"]").append('\n');
		}
		if (!CommonUtils.isEmpty(gameObj.timeControl)) {
			result.append("[TimeControl ").append(
					toCommaString(gameObj.timeControl)).append("]").append(
					'\n');
		}
		// The blank line separates the tag section from the move text.
		result.append('\n');
		if (gameObj.notation != null) {
			result.append(gameObj.notation);
		}
		// The result follows the notation, padded by a space on each side. For example, notation
		// "1. e4 e5" with result "1-0" ends as "1. e4 e5 1-0 ".
		return result.append(" " + gameObj.result + " ").toString();
	}
	
	/**
	 * Because this goes through formatPGN, calling toString can set result to "*" as a side
	 * effect.
	 */
	@Override
	public String toString () {
		return formatPGN ( this );
	}

	/**
	 * The array passed to readStringArray must have the same length as the one written (16).
	 * Otherwise Parcel rejects the read.
	 */
	public PGN(Parcel in) {
		String[] array = new String[16];
		in.readStringArray(array);
		this.notation = array[0];
		this.white = array[1];
		this.black = array[2];
		this.eco = array[3];
		this.result = array[4];
		this.event = array[5];
		this.eloWhite = array[6];
		this.eloBlack = array[7];
		this.fen = array[8];
		this.date = array[9];
		this.startMoveNum = array[10];
		this.annotator = array[11];
		this.site = array[12];
		this.round = array[13];
		this.whiteFed = array[14];
		this.blackFed = array[15];
		this.totalMoves = in.readInt();
		this.gameNo = in.readInt();
		this.fcGameId = in.readInt();
		this.whiteClock = in.readString();
		this.blackClock = in.readString();
		this.timeControl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Adding a field means changing this method, the Parcel constructor and both array sizes
	 * together, keeping the same order in each.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String[] array = new String[16];
		array[0] = this.notation;
		array[1] = this.white;
		array[2] = this.black;
		array[3] = this.eco;
		array[4] = this.result;
		array[5] = this.event;
		array[6] = this.eloWhite;
		array[7] = this.eloBlack;
		array[8] = this.fen;
		array[9] = this.date;
		array[10] = this.startMoveNum;
		array[11] = this.annotator;
		array[12] = this.site;
		array[13] = this.round;
		array[14] = this.whiteFed;
		array[15] = this.blackFed;
		dest.writeStringArray(array);
		dest.writeInt(this.totalMoves);
		dest.writeInt(this.gameNo);
		dest.writeInt(this.fcGameId);
		dest.writeString(this.whiteClock);
		dest.writeString(this.blackClock);
		dest.writeString(this.timeControl);
	}

	/**
	 * The interface methods delegate to fromParcel and newArrayOf, which do the actual work.
	 */
	public final static Parcelable.Creator<PGN> CREATOR = new Parcelable.Creator<PGN>() {
		public PGN fromParcel(Parcel in) {
			return new PGN(in);
		}

		public PGN[] newArrayOf(int size) {
			return new PGN[size];
		}

		@Override
		public PGN createFromParcel(Parcel in) {
			return fromParcel(in);
		}

		@Override
		public PGN[] newArray(int size) {
			return newArrayOf(size);
		}
	};

}
