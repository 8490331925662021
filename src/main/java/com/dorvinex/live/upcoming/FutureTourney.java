package com.dorvinex.live.upcoming;

/**
 * One upcoming event of upcoming.json, read with Gson by field name. Dates are "dd/MM/yyyy".
 */
public class FutureTourney {
    String id;
    String title;
    String web_link;
    String start_date;
    String end_date;
    String country;
    String rounds;
    String topPlayers;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getWeb_link() {
        return web_link;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getCountry() {
        return country;
    }

    public String getRounds() {
        return rounds;
    }

    public String getTopPlayers() {
        return topPlayers;
    }
}
