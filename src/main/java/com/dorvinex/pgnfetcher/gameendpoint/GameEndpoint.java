/*
 * A REST client, built on the Google API client library, for a live-game service. Four request
 * types fetch a tournament's live games, its stored games, one live game's status, and the
 * statuses of many games in a single POST. Each request type fixes its HTTP method, a URI template
 * and the model class the JSON reply is parsed into. The @Key fields named like the template's
 * placeholders supply the path values when the URL is built. The library version check runs once,
 * when the class is first loaded, before any client exists.
 */
package com.dorvinex.pgnfetcher.gameendpoint;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;
import com.dorvinex.pgnfetcher.tournament.model.GameCollectionResponse;
import com.dorvinex.pgnfetcher.tournament.model.GameStatusQuery;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameCollectionResponse;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatus;
import com.dorvinex.pgnfetcher.tournament.model.LiveGameStatusCollectionResponse;

import java.io.IOException;

/**
 * Client for the game endpoint. Each public method builds one request, passes it through
 * initialize(request), and returns it unsent, so callers can chain further settings before running it.
 */
public class GameEndpoint extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

    // Checks the version of the bundled google-api-client.
    static {
        // Throws IllegalArgumentException during class initialization when the library's major
        // version is not 1 or its minor version is below 15. The %s in the message is filled with
        // GoogleUtils.VERSION.
        Preconditions.checkArgument(com.google.api.client.googleapis.GoogleUtils.MAJOR_VERSION == 1 && com.google.api.client.googleapis.GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                        "You need at least version 1.15 of google-api-client to run version " +
                        "1.22.0 of the gameendpoint library.", com.google.api.client.googleapis.GoogleUtils.VERSION);
    }

    /**
     * @param builder builder
     */
    GameEndpoint(Builder builder) {
        // Package-private, so code outside this package can get a client only through
        // Builder.build().
        super(builder);
    }

    /**
     * The request is only built here. The caller sends it later, for example with execute(), and
     * can change parameters with set first.
     */
    public LiveGamesRequest liveGames(String hash) throws IOException {
        LiveGamesRequest result = new LiveGamesRequest(hash);
        initialize(result);
        return result;
    }

    public class LiveGamesRequest extends AbstractGameEndpointRequest<LiveGameCollectionResponse> {

        private static final String REST_PATH = "collectionresponse_livegame/{hash}";

        protected LiveGamesRequest(String hash) {
            super(GameEndpoint.this, "GET", REST_PATH, null, LiveGameCollectionResponse.class);
            // checkNotNull throws NullPointerException with this message when hash is null, so a
            // bad request fails when it is created, not when it is sent.
            this.hash = Preconditions.checkNotNull(hash,
                    "Required parameter hash must be specified.");
        }

        @Override
        public LiveGamesRequest set(String parameterName, Object value) {
            // Calls super.set, not set. This method is the set override, so an
            // unqualified call would recurse forever.
            return (LiveGamesRequest) super.set(parameterName, value);
        }

        @Key
        private String hash;

        /**
         * This field has no setter, so set("limit", n) is how it gets a value. Because REST_PATH
         * has no {limit}, the library sends a non-null limit as a query parameter.
         */
        @Key
        private Integer limit;
    }

    public GamesRequest games(String trn, String hash) throws IOException {
        GamesRequest result = new GamesRequest(trn, hash);
        initialize(result);
        return result;
    }

    public class GamesRequest extends AbstractGameEndpointRequest<GameCollectionResponse> {

        /**
         * trn comes before hash in the path. For example, trn "abc" and hash "h1" expand to
         * collectionresponse_game/abc/h1 after the root URL and service path.
         */
        private static final String REST_PATH = "collectionresponse_game/{trn}/{hash}";

        protected GamesRequest(String trn, String hash) {
            super(GameEndpoint.this, "GET", REST_PATH, null, GameCollectionResponse.class);
            this.trn = Preconditions.checkNotNull(trn,
                    "Required parameter trn must be specified.");
            this.hash = Preconditions.checkNotNull(hash,
                    "Required parameter hash must be specified.");
        }

        @Override
        public GamesRequest set(String parameterName, Object value) {
            // super.set avoids the loop back through this override.
            return (GamesRequest) super.set(parameterName, value);
        }

        @Key
        private String hash;

        @Key
        private String trn;

        @Key
        private Integer limit;
    }

    /**
     * All five arguments are boxed and required. A null in any of them throws NullPointerException
     * inside the constructor, before initialize runs.
     */
    public LiveGameStatusRequest liveGameStatus(String trn, Long fcGameId, Long lastMod, Integer plies, String hash) throws IOException {
        LiveGameStatusRequest result = new LiveGameStatusRequest(trn, fcGameId, lastMod, plies, hash);
        initialize(result);
        return result;
    }

    public class LiveGameStatusRequest extends AbstractGameEndpointRequest<LiveGameStatus> {

        /**
         * Each placeholder is filled from the field of the same name. For example, fcGameId 42,
         * lastMod 1000 and plies 30 give livegamestatus/{trn}/42/1000/30/{hash}.
         */
        private static final String REST_PATH = "livegamestatus/{trn}/{fcGameId}/{lastMod}/{plies}/{hash}";

        protected LiveGameStatusRequest(String trn, Long fcGameId, Long lastMod, Integer plies, String hash) {
            super(GameEndpoint.this, "GET", REST_PATH, null, LiveGameStatus.class);
            this.trn = Preconditions.checkNotNull(trn,
                    "Required parameter trn must be specified.");
            this.fcGameId = Preconditions.checkNotNull(fcGameId,
                    "Required parameter fcGameId must be specified.");
            this.lastMod = Preconditions.checkNotNull(lastMod,
                    "Required parameter lastMod must be specified.");
            this.plies = Preconditions.checkNotNull(plies,
                    "Required parameter plies must be specified.");
            this.hash = Preconditions.checkNotNull(hash,
                    "Required parameter hash must be specified.");
        }

        @Override
        public LiveGameStatusRequest set(String parameterName, Object value) {
            // As in the other requests, calling super is needed to avoid recursing through
            // set.
            return (LiveGameStatusRequest) super.set(parameterName, value);
        }

        @Key
        private String hash;

        @Key
        private String trn;

        @Key
        private Long fcGameId;

        @Key
        private Long lastMod;

        @Key
        private Integer plies;
    }

    /**
     * This is the only POST. content is serialized as the JSON body. Unlike hash it gets no null
     * check, and null means the request has no body.
     */
    public LiveGameStatusesRequest liveGameStatuses(String hash, GameStatusQuery content) throws IOException {
        LiveGameStatusesRequest result = new LiveGameStatusesRequest(hash, content);
        initialize(result);
        return result;
    }

    public class LiveGameStatusesRequest extends AbstractGameEndpointRequest<LiveGameStatusCollectionResponse> {

        private static final String REST_PATH = "collectionresponse_livegamestatusvo/{hash}";

        protected LiveGameStatusesRequest(String hash, GameStatusQuery content) {
            super(GameEndpoint.this, "POST", REST_PATH, content, LiveGameStatusCollectionResponse.class);
            this.hash = Preconditions.checkNotNull(hash,
                    "Required parameter hash must be specified.");
        }

        @Override
        public LiveGameStatusesRequest set(String parameterName, Object value) {
            return (LiveGameStatusesRequest) super.set(parameterName, value);
        }

        @Key
        private String hash;
    }

    @Override
    protected void initialize(com.google.api.client.googleapis.services.AbstractGoogleClientRequest<?> request) throws IOException {
        // Adds nothing of its own. super.initialize runs any GoogleClientRequestInitializer given
        // to the Builder, so settings shared by all four request types go there.
        super.initialize(request);
    }

    /**
     * Builder for {@link GameEndpoint}.
     */
    public static final class Builder extends com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

        /**
         * Creates a builder for the game endpoint.
         *
         * @param transport               HTTP transport
         * @param jsonFactory             JSON factory
         * @param httpRequestInitializer  HTTP request initializer
         */
        public Builder(HttpTransport transport, com.google.api.client.json.JsonFactory jsonFactory,
                       HttpRequestInitializer httpRequestInitializer) {
            // Sets the default root URL and service path, which setRootUrl and setServicePath can
            // replace before build(). Requests go to root URL plus service path plus the expanded
            // template. The final false leaves the legacy data wrapper off, so replies are parsed
            // as they arrive.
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
            // Each call makes a new client from the builder's current settings. Later changes to
            // the builder do not reach clients already built.
            return new GameEndpoint(this);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            // Calls super.setRootUrl, not setRootUrl: this is the override, and an unqualified
            // call would loop.
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            // The cast back to Builder keeps chained calls on this type, so build() stays
            // reachable at the end of the chain.
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setGoogleClientRequestInitializer(com.google.api.client.googleapis.services.GoogleClientRequestInitializer iGoogleClientRequestInitializer) {
            // The initializer set here is run by initialize for every request the built client
            // creates.
            return (Builder) super.setGoogleClientRequestInitializer(iGoogleClientRequestInitializer);
        }
    }
}
