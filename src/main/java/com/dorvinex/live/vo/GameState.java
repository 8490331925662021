/*
 * Plain mutable holder for two Integer values, r and lp. Its two-argument constructor takes r
 * before lp, and both fields start null when the no-argument constructor is used.
 */
package com.dorvinex.live.vo;

public class GameState {
  public GameState() {
  }

  public Integer getLp() {
    return lp;
  }

  public Integer getR() {
    return r;
  }

  public void setLp(Integer lp) {
    this.lp = lp;
  }

  public void setR(Integer r) {
    this.r = r;
  }

  private Integer lp;
  private Integer r;



  public GameState(Integer r, Integer lp) {
    this.r = r;
    this.lp = lp;
  }

  @Override
  public String toString() {
    return "GameState{" +
            "r=" + r +
            ", lp=" + lp +
            '}';
  }
}
