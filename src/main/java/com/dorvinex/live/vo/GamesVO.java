/*
 * Holds one game's row data: tournament code, game id, PGN text, tournament name and slug, all
 * public and nullable. Two subclasses extend it, one adding nothing and one adding a favorite flag
 * and a labels string.
 */
package com.dorvinex.live.vo;

public class GamesVO {
    public String trnCode;
    public String fcGameId;
    public String pgn;
    public String trnName;
    public String slug;


    public GamesVO() {
    }

    public GamesVO(String trnCode, String fcGameId, String pgn, String trnName, String slug) {
        this.trnCode = trnCode;
        this.fcGameId = fcGameId;
        this.pgn = pgn;
        this.trnName = trnName;
        this.slug = slug;
    }

    @Override
    public String toString() {
        return "GamesVO{" +
                "trnCode='" + trnCode + '\'' +
                ", fcGameId='" + fcGameId + '\'' +
                ", pgn='" + pgn + '\'' +
                ", trnName='" + trnName + '\'' +
                ", slug='" + slug + '\'' +
                '}';
    }

    public static class BasicGamesVO extends GamesVO {

        public BasicGamesVO() {
        }

        public BasicGamesVO(String trnCode, String fcGameId, String pgn, String trnName, String slug) {
            super(trnCode, fcGameId, pgn, trnName, slug);
        }
    }

    public static class FavGamesVO extends GamesVO {
        /**
         * No constructor here sets this flag, so it stays false until code assigns it directly.
         */
        public boolean favorite;
        public String labels;

        public FavGamesVO() {
        }

        public FavGamesVO(String trnCode, String fcGameId, String pgn, String trnName, String slug, String labels) {
            super(trnCode, fcGameId, pgn, trnName, slug);
            // favorite is not a constructor argument and keeps its default of false.
            this.labels = labels;
        }


        @Override
        public String toString() {
            // Prints only labels and favorite. The five inherited fields are not part of this
            // string, unlike GamesVO.toString.
            return "FavGamesVO{" +
                    "labels='" + labels + '\'' +
                    ", isFavorite=" + favorite +
                    '}';
        }
    }

}
