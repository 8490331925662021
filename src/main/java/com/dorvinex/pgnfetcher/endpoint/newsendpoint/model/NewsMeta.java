/*
 * Holds the metadata of one news entry parsed from JSON, each field read from and written to the
 * key spelled like the field, so renaming a field changes its wire name. Values are stored exactly
 * as given, with no checks or conversion.
 */
package com.dorvinex.pgnfetcher.endpoint.newsendpoint.model;

import com.google.api.client.util.Key;

import java.util.List;

public final class NewsMeta extends com.google.api.client.json.GenericJson {

    @Key
    private String author;
    @Key
    private List<String> categoryList;
    @Key
    private String description;
    @Key
    private String id;
    @Key
    private String thumbnailUrl;
    /**
     * The timestamp stays the raw string from the JSON; nothing here parses it into a time value.
     */
    @Key
    private String timestamp;
    @Key
    private String title;

    public String getAuthor() {
        return author;
    }

    public List<String> getCategoryList() {
        return categoryList;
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

    public NewsMeta setAuthor(final String author) {
        this.author = author;
        return this;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through this object and in its serialized form.
     */
    public NewsMeta setCategoryList(final List<String> categoryList) {
        this.categoryList = categoryList;
        return this;
    }

    public NewsMeta setDescription(final String description) {
        this.description = description;
        return this;
    }

    public NewsMeta setId(final String id) {
        this.id = id;
        return this;
    }

    public NewsMeta setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
    }

    public NewsMeta setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public NewsMeta setTitle(final String title) {
        this.title = title;
        return this;
    }

    /**
     * Narrows GenericJson.set for chaining; a name without a matching field is kept in the
     * unknown-key map instead.
     */
    @Override
    public NewsMeta set(final String fieldName, final Object value) {
        return (NewsMeta) super.set(fieldName, value);
    }

    @Override
    public NewsMeta clone() {
        return (NewsMeta) super.clone();
    }
}
