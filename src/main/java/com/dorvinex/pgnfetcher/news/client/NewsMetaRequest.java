package com.dorvinex.pgnfetcher.news.client;

import com.google.api.client.util.Key;

public abstract class NewsMetaRequest<T> extends
		com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest<T> {

	@Key
	private String alt;

	@Key
	private String fields;

	@Key
	private String key;

	/**
	 * The Java name differs from the wire name; the query parameter is named oauth_token.
	 */
	@Key("oauth_token")
	private String oauthToken;

	@Key
	private Boolean prettyPrint;

	@Key
	private String quotaUser;

	@Key
	private String userIp;

	/**
	 * @param client
	 *            client that issues the request
	 * @param httpMethod
	 *            HTTP Method
	 * @param uriTemplate
	 *            URI template for the path relative to the base URL
	 * @param content
	 *            A POJO that can be serialized into JSON or {@code null} for
	 *            none
	 * @param responseClass
	 *            response class to parse into
	 */
	public NewsMetaRequest(NewsMetaCollectionClient client,
			String httpMethod, String uriTemplate, Object content,
			Class<T> responseClass) {
		super(client, httpMethod, uriTemplate, content, responseClass);
	}

	@Override
	public final NewsMetaCollectionClient getAbstractGoogleClient() {
		// The constructor only accepts a NewsMetaCollectionClient, so this cast always matches the
		// client passed in.
		return (NewsMetaCollectionClient) super.getAbstractGoogleClient();
	}

	@Override
	public NewsMetaRequest<T> setDisableGZipContent(boolean disableGZipContent) {
		return (NewsMetaRequest<T>) super.setDisableGZipContent(disableGZipContent);
	}

	@Override
	public NewsMetaRequest<T> set(String name, Object value) {
		return (NewsMetaRequest<T>) super.set(name, value);
	}

}
