package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for LiveGameStatusCollectionResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameStatusCollectionResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<LiveGameStatusItem> items;

  @Key
  private String nextPageToken;

  /**
   * Calls super.set, not set, because this is the set override and dropping super would
   * recurse.
   */
  @Override
  public LiveGameStatusCollectionResponse set(String fieldName, Object value) {
    return (LiveGameStatusCollectionResponse) super.set(fieldName, value);
  }

  /**
   * Null when no items were set. Each entry pairs a game id with its status.
   */
  public List<LiveGameStatusItem> getItems() {
    return items;
  }

  /**
   * This clone() override must call super.clone() to avoid looping.
   */
  @Override
  public LiveGameStatusCollectionResponse clone() {
    return (LiveGameStatusCollectionResponse) super.clone();
  }

  static {
    // keeps LiveGameStatusItem referenced
    com.google.api.client.util.Data.nullOf(LiveGameStatusItem.class);
  }
}
