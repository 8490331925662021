/*
 * Mutable holder for a team's name, federation, rating and points. It is built through the
 * implicit no-argument constructor and setters, and has no validation.
 */
package com.dorvinex.live.vo;

public class TeamInfo {
    private String name;
    private String fed;
    /**
     * Rating is a string, while points is a float that stays 0.0 until set.
     */
    private String rating;
    private float points;

    @Override
    public String toString() {
        return "TeamInfo{" +
                "name='" + name + '\'' +
                ", fed='" + fed + '\'' +
                ", rating='" + rating + '\'' +
                ", points=" + points +
                '}';
    }

    public String getFed() {
        return fed;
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

    public void setFed(String fed) {
        this.fed = fed;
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
}
