/*
 * Holds one page of articles from the JSON response; the items array is parsed into Article
 * objects, and getItems returns null if the key was absent.
 */
package com.dorvinex.pgnfetcher.news.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class ArticleList extends GenericJson {

	@Key
	private List<Article> items;

	@Override
	public ArticleList set(String fieldName, Object value) {
		return (ArticleList) super.set(fieldName, value);
	}

	public List<Article> getItems() {
		return items;
	}

	@Override
	public ArticleList clone() {
		return (ArticleList) super.clone();
	}
}
