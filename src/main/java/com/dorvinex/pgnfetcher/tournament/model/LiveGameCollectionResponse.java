package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for LiveGameCollectionResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameCollectionResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<LiveGame> items;

  @Key
  private String nextPageToken;

  @Override
  public LiveGameCollectionResponse set(String fieldName, Object value) {
    return (LiveGameCollectionResponse) super.set(fieldName, value);
  }

  /**
   * Null when items was never filled in, so callers must guard before looping over it.
   */
  public List<LiveGame> getItems() {
    return items;
  }

  /**
   * Goes through super.clone() because clone() is overridden here to return this type.
   */
  @Override
  public LiveGameCollectionResponse clone() {
    return (LiveGameCollectionResponse) super.clone();
  }
}
