package com.dorvinex.pgnfetcher.gameendpoint;

import com.google.api.client.http.q;
import com.google.api.client.http.u;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;
import com.google.api.client.util.s;
import com.dorvinex.pgnfetcher.tournament.model.GameCollectionResponse;
import com.dorvinex.pgnfetcher.tournament.model.GameStatusQuery;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameCollectionResponse;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatus;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatusCollectionResponse;

/**
 * Client for the game endpoint. Each public method builds one request, passes it through
 * a(request), and returns it unsent, so callers can chain further settings before running it.
 */
public class GameEndpoint extends com.google.api.client.googleapis.a.a.a {

    // Checks the version of the bundled google-api-client.
    static {
        // Runs once when the class loads, before any client is built. The message names the
        // minimum library version needed.
        s.b(com.google.api.client.googleapis.a_2.a == 1 && com.google.api.client.googleapis.a_2.b >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.22.0 of the gameendpoint library.", com.google.api.client.googleapis.a_2.d);
    }

    /**
     * @param builder builder
     */
    GameEndpoint(Builder builder) {
        super(builder);
    }

    /**
     * Fetches a LiveGameCollectionResponse. hash is the only path value.
     */
    public LiveGamesRequest liveGames(String hash) {
        LiveGamesRequest result = new LiveGamesRequest(hash);
        a(result);
        return result;
    }

    public class LiveGamesRequest extends AbstractGameEndpointRequest<LiveGameCollectionResponse> {

        /**
         * The {hash} placeholder has a field of the same name below, so rename both together.
         */
        private static final String REST_PATH = "collectionresponse_livegame/{hash}";

        protected LiveGamesRequest(String hash) {
            super(GameEndpoint.this, "GET", REST_PATH, null, LiveGameCollectionResponse.class);
            this.hash = s.a(hash,
                    "Required parameter hash must be specified.");
        }

        public LiveGamesRequest set(String parameterName, Object value) {
            // Calls super.setParameter, not setParameter. The override below returns to set, so an
            // unqualified call would recurse forever.
            return (LiveGamesRequest) super.setParameter(parameterName, value);
        }

        /**
         * setParameter, c, d and e all forward to set, so every inherited way of adding a
         * parameter returns this request type.
         */
        @Override
        public AbstractGameEndpointRequest setParameter(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.a.b c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.b d(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public GenericData e(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @k
        private String hash;

        @k
        private Integer limit;
    }

    /**
     * Takes trn before hash, the same order as the segments in REST_PATH.
     */
    public GamesRequest games(String trn, String hash) {
        GamesRequest result = new GamesRequest(trn, hash);
        a(result);
        return result;
    }

    public class GamesRequest extends AbstractGameEndpointRequest<GameCollectionResponse> {

        /**
         * Two placeholders, {trn} then {hash}, each backed by a field of the same name.
         */
        private static final String REST_PATH = "collectionresponse_game/{trn}/{hash}";

        protected GamesRequest(String trn, String hash) {
            super(GameEndpoint.this, "GET", REST_PATH, null, GameCollectionResponse.class);
            this.trn = s.a(trn,
                    "Required parameter trn must be specified.");
            this.hash = s.a(hash,
                    "Required parameter hash must be specified.");
        }

        public GamesRequest set(String parameterName, Object value) {
            // super.setParameter avoids the loop through the overrides below.
            return (GamesRequest) super.setParameter(parameterName, value);
        }

        @Override
        public AbstractGameEndpointRequest setParameter(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.a.b c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.b d(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public GenericData e(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @k
        private String hash;

        @k
        private String trn;

        @k
        private Integer limit;
    }

    /**
     * All five arguments fill path segments, and the argument order matches REST_PATH.
     */
    public LiveGameStatusRequest liveGameStatus(String trn, Long fcGameId, Long lastMod, Integer plies, String hash) {
        LiveGameStatusRequest result = new LiveGameStatusRequest(trn, fcGameId, lastMod, plies, hash);
        a(result);
        return result;
    }

    public class LiveGameStatusRequest extends AbstractGameEndpointRequest<LiveGameStatus> {

        /**
         * Every segment is part of the path, so all five values are needed for one lookup.
         */
        private static final String REST_PATH = "livegamestatus/{trn}/{fcGameId}/{lastMod}/{plies}/{hash}";

        protected LiveGameStatusRequest(String trn, Long fcGameId, Long lastMod, Integer plies, String hash) {
            super(GameEndpoint.this, "GET", REST_PATH, null, LiveGameStatus.class);
            this.trn = s.a(trn,
                    "Required parameter trn must be specified.");
            this.fcGameId = s.a(fcGameId,
                    "Required parameter fcGameId must be specified.");
            this.lastMod = s.a(lastMod,
                    "Required parameter lastMod must be specified.");
            this.plies = s.a(plies,
                    "Required parameter plies must be specified.");
            this.hash = s.a(hash,
                    "Required parameter hash must be specified.");
        }

        public LiveGameStatusRequest set(String parameterName, Object value) {
            // As in the other requests, calling super is needed to avoid recursing through
            // setParameter.
            return (LiveGameStatusRequest) super.setParameter(parameterName, value);
        }

        @Override
        public AbstractGameEndpointRequest setParameter(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.a.b c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.b d(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public GenericData e(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @k
        private String hash;

        @k
        private String trn;

        @k
        private Long fcGameId;

        @k
        private Long lastMod;

        @k
        private Integer plies;
    }

    /**
     * The batched form: one POST carries a GameStatusQuery whose lists cover many games, instead
     * of one path per game.
     */
    public LiveGameStatusesRequest liveGameStatuses(String hash, GameStatusQuery content) {
        LiveGameStatusesRequest result = new LiveGameStatusesRequest(hash, content);
        a(result);
        return result;
    }

    public class LiveGameStatusesRequest extends AbstractGameEndpointRequest<LiveGameStatusCollectionResponse> {

        private static final String REST_PATH = "collectionresponse_livegamestatusvo/{hash}";

        protected LiveGameStatusesRequest(String hash, GameStatusQuery content) {
            // This is the only request here with a body. content is passed as the request body,
            // while hash stays in the path.
            super(GameEndpoint.this, "POST", REST_PATH, content, LiveGameStatusCollectionResponse.class);
            this.hash = s.a(hash,
                    "Required parameter hash must be specified.");
        }

        public LiveGameStatusesRequest set(String parameterName, Object value) {
            return (LiveGameStatusesRequest) super.setParameter(parameterName, value);
        }

        @Override
        public AbstractGameEndpointRequest setParameter(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.a.b c(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public com.google.api.client.googleapis.a.b d(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @Override
        public GenericData e(String parameterName, Object value) {
            return set(parameterName, value);
        }

        @k
        private String hash;
    }

    /**
     * Only forwards to the superclass. Every request method above calls it before returning.
     */
    @Override
    protected void a(com.google.api.client.googleapis.a.b<?> request) {
        super.a(request);
    }

    /**
     * Builder for {@link GameEndpoint}.
     */
    public static final class Builder extends com.google.api.client.googleapis.a.a.a.a_2 {

        /**
         * Creates a builder for the game endpoint.
         *
         * @param transport               HTTP transport
         * @param jsonFactory             JSON factory
         * @param httpRequestInitializer  HTTP request initializer
         */
        public Builder(u transport, com.google.api.client.json.c jsonFactory,
                       q httpRequestInitializer) {
            // Default root URL and service path. setRootUrl and setServicePath replace them before
            // build().
            super(
                    transport,
                    jsonFactory,
                    "https://live-games.example/_ah/api/",
                    "gameendpoint/v1/",
                    httpRequestInitializer,
                    false);
        }

        /**
         * Builds a new instance of {@link GameEndpoint}.
         */
        public GameEndpoint build() {
            return new GameEndpoint(this);
        }

        public Builder setRootUrl(String rootUrl) {
            // Calls super.d, not d, because d(String) below calls back here and an unqualified
            // call would loop.
            return (Builder) super.d(rootUrl);
        }

        public Builder setServicePath(String servicePath) {
            return (Builder) super.c(servicePath);
        }

        public Builder setGoogleClientRequestInitializer(com.google.api.client.googleapis.a.c iGoogleClientRequestInitializer) {
            return (Builder) super.b(iGoogleClientRequestInitializer);
        }

        /**
         * Inherited overloads forward to the named setters so chained calls keep the Builder type.
         */
        @Override
        public com.google.api.client.googleapis.a.a.a.a_2 b(com.google.api.client.googleapis.a.c iGoogleClientRequestInitializer) {
            return setGoogleClientRequestInitializer(iGoogleClientRequestInitializer);
        }

        @Override
        public com.google.api.client.googleapis.a.a_2.a c(com.google.api.client.googleapis.a.c iGoogleClientRequestInitializer) {
            return setGoogleClientRequestInitializer(iGoogleClientRequestInitializer);
        }

        @Override
        public com.google.api.client.googleapis.a.a.a.a_2 c(String servicePath) {
            return setServicePath(servicePath);
        }

        @Override
        public com.google.api.client.googleapis.a.a.a.a_2 d(String rootUrl) {
            return setRootUrl(rootUrl);
        }

        /**
         * e and f repeat the service path and root URL routes for the other inherited signatures.
         */
        @Override
        public com.google.api.client.googleapis.a.a_2.a e(String servicePath) {
            return setServicePath(servicePath);
        }

        @Override
        public com.google.api.client.googleapis.a.a_2.a f(String rootUrl) {
            return setRootUrl(rootUrl);
        }
    }
}
