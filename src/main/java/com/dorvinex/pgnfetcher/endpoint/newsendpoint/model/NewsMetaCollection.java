/*
 * Wraps the JSON array under the key "items" as a list of NewsMeta; when the key is absent the
 * list stays null rather than empty, so callers check for null before iterating.
 */
package com.dorvinex.pgnfetcher.endpoint.newsendpoint.model;

import com.google.api.client.util.Key;

import java.util.List;

public final class NewsMetaCollection extends com.google.api.client.json.GenericJson {

    @Key
    private List<NewsMeta> items;

    public List<NewsMeta> getItems() {
        return items;
    }

    public NewsMetaCollection setItems(final List<NewsMeta> items) {
        this.items = items;
        return this;
    }

    @Override
    public NewsMetaCollection set(final String fieldName, final Object value) {
        return (NewsMetaCollection) super.set(fieldName, value);
    }

    @Override
    public NewsMetaCollection clone() {
        return (NewsMetaCollection) super.clone();
    }
}
