/*
 * Holds one player's name, federation, rating, FIDE id, seed number, points and team. There is a
 * no-argument constructor for setter-based building, and two constructors that fill the identity
 * fields with or without a team. seedNo and points start at zero unless their setters run.
 */
package com.dorvinex.live.vo;

public class PlayerInfo {
  private String name;
  private String fed;
  /**
   * Rating is a string, while points is a float that defaults to 0.0.
   */
  private String rating;
  private String fideid;
  private int seedNo;
  private float points;
  private String team;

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

  @Override
  public String toString() {
    // Begins with a newline, so each player starts on its own line when nested inside
    // PairingRecord's toString.
    return "\n" +
            "name='" + name + '\'' +
            ", fed='" + fed + '\'' +
            ", rating='" + rating + '\'' +
            ", fideid='" + fideid + '\'' +
            ", seedNo=" + seedNo +
            ", points=" + points +
            ", team='" + team;
  }

  public void setTeam(String team) {
    this.team = team;
  }

  /**
   * Leaves team null.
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

  public PlayerInfo() {
  }
}
