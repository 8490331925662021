package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;

import java.util.List;

/**
 * Model definition for CollectionResponseGame.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponseGame extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<Game> items;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public List<Game> getItems() {
    // The list is returned as held, not copied, so a caller's changes show up in this response.
    return items;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getNextPageToken() {
    return nextPageToken;
  }

  /**
   * @param items items or {@code null} for none
   */
  public CollectionResponseGame setItems(List<Game> items) {
    // Setters return this so that calls can be chained.
    this.items = items;
    return this;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseGame setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * This narrows the return type of GenericJson.set so that chained calls keep this type. The cast
   * holds because the superclass returns the same instance.
   */
  @Override
  public CollectionResponseGame set(String fieldName, Object value) {
    return (CollectionResponseGame) super.set(fieldName, value);
  }

  /**
   * This narrows the return type of GenericJson.clone so callers need no cast.
   */
  @Override
  public CollectionResponseGame clone() {
    return (CollectionResponseGame) super.clone();
  }

}
