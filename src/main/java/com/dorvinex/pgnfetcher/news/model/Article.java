/*
 * Holds one news article parsed from JSON by the Google HTTP client library; each @Key field is
 * filled from the JSON key of the same name, and getters read most of them back, with timestamp
 * kept as text, not a parsed date.
 */
package com.dorvinex.pgnfetcher.news.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class Article extends GenericJson {

	@Key
	private String author;

	/**
	 * No getter exposes this list, so callers reach it only through the inherited map access by
	 * its key.
	 */
	@Key
	private List<String> categoryList;

	@Key
	private String description;

	@Key
	private String id;

	@Key
	private String thumbnailUrl;

	@Key
	private String timestamp;

	@Key
	private String title;

	@Override
	public Article set(String fieldName, Object value) {
		return (Article) super.set(fieldName, value);
	}

	public String getAuthor() {
		return author;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public Article clone() {
		return (Article) super.clone();
	}
}
