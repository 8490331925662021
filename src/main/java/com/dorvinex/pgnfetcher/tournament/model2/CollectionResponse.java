package com.dorvinex.pgnfetcher.tournament.model2;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for CollectionResponse.
 *
 * <p> Data model class that is parsed from the JSON of the tournament endpoint.
 * </p>
 *
 */
public final class CollectionResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<com.dorvinex.pgnfetcher.tournament.model2.Tournament> items;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String nextPageToken;

  /**
   * The value may be {@code null}.
   * @return value or {@code null} for none
   */
  public List<com.dorvinex.pgnfetcher.tournament.model2.Tournament> getItems() {
    // When the response lacks items this returns null, not an empty list. Callers must check
    // before iterating.
    return items;
  }

  @Override
  public CollectionResponse set(String fieldName, Object value) {
    // Narrowed so chained set calls keep the CollectionResponse type.
    return (CollectionResponse) super.set(fieldName, value);
  }

  @Override
  public CollectionResponse clone() {
    return (CollectionResponse) super.clone();
  }

}
