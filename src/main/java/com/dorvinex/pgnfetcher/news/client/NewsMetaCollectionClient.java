package com.dorvinex.pgnfetcher.news.client;

import java.io.IOException;

import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;
import com.dorvinex.pgnfetcher.news.model.ArticleList;

public class NewsMetaCollectionClient extends
		com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient {

	// Check that we are using a compatible version of the Google API Client
	// Library.
	static {
		// checkState throws IllegalStateException, so class initialization fails for any major
		// version other than 1 and for 1.x below 1.15.
		Preconditions
				.checkState(
						GoogleUtils.MAJOR_VERSION.intValue() == 1
								&& GoogleUtils.MINOR_VERSION.intValue() >= 15,
						"You are currently running with version %s of google-api-client. "
								+ "You need at least version 1.15 of google-api-client to run version "
								+ "1.22.0 of the newsendpoint library.",
						GoogleUtils.VERSION);
	}

	/**
	 * Joined after DEFAULT_ROOT_URL. The trailing slash lets REST_PATH be appended without another
	 * separator.
	 */
	public static final String DEFAULT_SERVICE_PATH = "newsendpoint/v1/newsmetacollection/";

	/**
	 * The default encoded root URL of the service.
	 */
	public static final String DEFAULT_ROOT_URL = "https://newsapi.example/_ah/api/";

	/**
	 * @param builder
	 *            builder
	 */
	NewsMetaCollectionClient(Builder builder) {
		super(builder);
	}

	@Override
	protected void initialize(
			AbstractGoogleClientRequest<?> httpClientRequest)
			throws IOException {
		super.initialize(httpClientRequest);
	}

	/**
	 * Returns an initialized request for a page of news articles.
	 * 
	 */
	public PageRequest getPage(String pageId,
			Boolean isSinceId) throws IOException {
		// The constructor rejects null arguments before initialize applies the client's request
		// initializer, if any, to the new request.
		PageRequest result = new PageRequest(pageId, isSinceId);
		initialize(result);
		return result;
	}

	/**
	 * Request for a page of news articles.
	 */
	public class PageRequest extends NewsMetaRequest<ArticleList> {

		private static final String REST_PATH = "{pageId}/{isSinceId}";

		/**
		 * Creates the request; both parameters are required.
		 *
		 * @param pageId
		 *            The id of the page to be retrieved
		 * @param isSinceId
		 *            whether pageId is a "since" id
		 */
		protected PageRequest(String pageId,
				Boolean isSinceId) {
			super(NewsMetaCollectionClient.this, "GET", REST_PATH,
					null, ArticleList.class);
			// A null throws NullPointerException with this message, so a missing path value fails
			// before any HTTP call.
			this.pageId = Preconditions.checkNotNull(pageId,
					"Required parameter pageId must be specified.");
			this.isSinceId = Preconditions.checkNotNull(isSinceId,
					"Required parameter isSinceId must be specified.");
		}

		@Key
		private String pageId;

		@Key
		private Boolean isSinceId;

		@Override
		public PageRequest set(String name, Object value) {
			return (PageRequest) super.set(name, value);
		}
	}

	/**
	 * Builder for {@link NewsMetaCollectionClient}.
	 */
	public static final class Builder extends
			com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient.Builder {

		/**
		 * Returns an instance of a new builder.
		 *
		 * @param transport
		 *            HTTP transport
		 * @param jsonFactory json factory
		 * @param httpRequestInitializer
		 *            HTTP request initializer or {@code null} for none
		 */
		public Builder(HttpTransport transport,
				JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
			// The final false turns off the legacy data wrapper, so response JSON is parsed as is.
			super(
					transport,
					jsonFactory,
					DEFAULT_ROOT_URL,
					DEFAULT_SERVICE_PATH,
					httpRequestInitializer,
					false);
		}

		/** Builds a new instance of {@link NewsMetaCollectionClient}. */
		@Override
		public NewsMetaCollectionClient build() {
			return new NewsMetaCollectionClient(this);
		}

		@Override
		public Builder setGoogleClientRequestInitializer(
				com.google.api.client.googleapis.services.GoogleClientRequestInitializer httpRequestInitializer) {
			return (Builder) super.setGoogleClientRequestInitializer(httpRequestInitializer);
		}

		public Builder withRootUrl(String rootUrl) {
			return (Builder) super.setRootUrl(rootUrl);
		}

		public Builder withServicePath(String servicePath) {
			return (Builder) super.setServicePath(servicePath);
		}
	}

}
