package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for GameCollectionResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class GameCollectionResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Game> items;

  @Key
  private String nextPageToken;

  @Override
  public GameCollectionResponse set(String fieldName, Object value) {
    return (GameCollectionResponse) super.set(fieldName, value);
  }

  /**
   * Returns null, not an empty list, if items was never set, so check before iterating.
   */
  public List<Game> getItems() {
    return items;
  }

  /**
   * Uses super.clone() because a plain clone() would recurse into this override.
   */
  @Override
  public GameCollectionResponse clone() {
    return (GameCollectionResponse) super.clone();
  }
}
