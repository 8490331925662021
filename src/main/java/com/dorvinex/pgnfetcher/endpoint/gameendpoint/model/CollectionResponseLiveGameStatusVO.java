package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponseLiveGameStatusVO.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class CollectionResponseLiveGameStatusVO extends GenericJson {

  static {
    // keeps a reference to the LiveGameStatusVO element type
    Data.nullOf(LiveGameStatusVO.class);
  }

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<LiveGameStatusVO> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * @return value or {@code null} for none
   */
  public List<LiveGameStatusVO> getItems() {
    // The list is returned as held, not copied. A caller that changes it also changes what this
    // object serialises.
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
  public CollectionResponseLiveGameStatusVO setItems(List<LiveGameStatusVO> items) {
    // The list is stored as given, so later changes by the caller show up here as well.
    this.items = items;
    return this;
  }

  /**
   * @param nextPageToken nextPageToken or {@code null} for none
   */
  public CollectionResponseLiveGameStatusVO setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
    return this;
  }

  @Override
  public CollectionResponseLiveGameStatusVO set(String fieldName, Object value) {
    // This keeps the concrete type when a field is set by name. The JSON key must match a field's
    // @Key name to land in that field.
    return (CollectionResponseLiveGameStatusVO) super.set(fieldName, value);
  }

  @Override
  public CollectionResponseLiveGameStatusVO clone() {
    // This returns the concrete type so the copy can be used without a cast.
    return (CollectionResponseLiveGameStatusVO) super.clone();
  }

}
