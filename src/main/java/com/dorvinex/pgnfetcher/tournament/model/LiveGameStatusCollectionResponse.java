package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

import java.util.List;

/**
 * Model definition for LiveGameStatusCollectionResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameStatusCollectionResponse extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  private List<LiveGameStatusItem> items;

  @k
  private String nextPageToken;

  /**
   * Calls super.b, not b, because the b override below calls setField and dropping super would
   * recurse.
   */
  public LiveGameStatusCollectionResponse setField(String fieldName, Object value) {
    return (LiveGameStatusCollectionResponse) super.b(fieldName, value);
  }

  @Override
  public b_2 b(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  @Override
  public GenericData e(String fieldName, Object value) {
    return setField(fieldName, value);
  }

  /**
   * Null when no items were set. Each entry pairs a game id with its status.
   */
  public List<LiveGameStatusItem> getItems() {
    return items;
  }

  /**
   * clone(), d() and e() all route to copy(), which must call super.d() to avoid looping.
   */
  public LiveGameStatusCollectionResponse copy() {
    return (LiveGameStatusCollectionResponse) super.d();
  }

  @Override
  public Object clone() {
    return copy();
  }

  @Override
  public b_2 d() {
    return copy();
  }

  @Override
  public GenericData e() {
    return copy();
  }

  static {
    // keeps LiveGameStatusItem referenced
    com.google.api.client.util.g.a(LiveGameStatusItem.class);
  }
}
