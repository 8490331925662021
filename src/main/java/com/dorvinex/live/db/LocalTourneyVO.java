/*
 * Holds one row of the tourney table t; LocalTourneyDao fills each field from its column or writes
 * it back, and toString lists every field.
 */
package com.dorvinex.live.db;

public class LocalTourneyVO {
	public String id;
	/**
	 * A boxed Long, so an unset timestamp stays null and is stored as NULL.
	 */
	public Long lastModified;
	public String standings;
	public Long lastModifiedStandings;
	public int notifMask;
	public int gameResultNotifIdx;
	public String linkedTrns;
	public String groupName;
	public String linkedGroupNames;
	
	@Override
	public String toString() {
		return "LocalTourneyVO{" +
				"id='" + id + '\'' +
				", lastModified=" + lastModified +

				", standings='" + standings + '\'' +
				", lastModifiedStandings=" + lastModifiedStandings +

				", notifMask=" + notifMask +
				", gameResultNotifIdx=" + gameResultNotifIdx +

				", linkedTrns='" + linkedTrns + '\'' +
				", groupName='" + groupName + '\'' +
				", linkedGroupNames='" + linkedGroupNames + '\'' +
				'}';
	}
};
