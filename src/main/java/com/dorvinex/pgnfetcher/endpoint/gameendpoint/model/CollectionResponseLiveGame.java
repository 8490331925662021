package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;

import java.util.List;

/**
 * Model definition for CollectionResponseLiveGame.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponseLiveGame extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private List<LiveGame> items;

  /**
   * The value may be {@code null}.
   */
  @com.google.api.client.util.Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public List<LiveGame> getItems() {
    // The list is handed out as held, not copied. Adding to or removing from it changes this
    // response.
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
  public CollectionResponseLiveGame setItems(List<LiveGame> items) {
    // This returns the same instance, so a page can be built in one chained expression.
    this.items = items;
    return this;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseLiveGame setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  /**
   * The cast is needed only to keep the subclass type for chaining, because super.set returns this
   * object.
   */
  @Override
  public CollectionResponseLiveGame set(String fieldName, Object value) {
    return (CollectionResponseLiveGame) super.set(fieldName, value);
  }

  /**
   * This overrides clone with the concrete return type, so callers need no cast.
   */
  @Override
  public CollectionResponseLiveGame clone() {
    return (CollectionResponseLiveGame) super.clone();
  }

}
