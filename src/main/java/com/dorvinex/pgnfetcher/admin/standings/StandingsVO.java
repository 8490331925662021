package com.dorvinex.pgnfetcher.admin.standings;

import java.util.List;

/**
 * A tournament's standings after a round: the JSON text inside StandingsGroup.standings.value,
 * read with Gson. Every column is text, and a column the tournament does not have stays empty.
 */
public class StandingsVO {
    public String roundId;
    public List<StandingsFields> lstStandingFields;

    /** One row of the table. */
    public static class StandingsFields {
        public String sNo;
        public String rank;
        public String name;
        public String fed;
        public String rating;
        public String points;
        public String tb1;
        public String tb2;
    }
}
