package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

import java.util.List;

/**
 * Model definition for GameCollectionResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class GameCollectionResponse extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  private List<Game> items;

  @k
  private String nextPageToken;

  public GameCollectionResponse setField(String fieldName, Object value) {
    return (GameCollectionResponse) super.b(fieldName, value);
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
   * Returns null, not an empty list, if items was never set, so check before iterating.
   */
  public List<Game> getItems() {
    return items;
  }

  /**
   * Uses super.d() because d() below calls copy(), so a plain d() would recurse. clone(), d() and
   * e() all return this copy.
   */
  public GameCollectionResponse copy() {
    return (GameCollectionResponse) super.d();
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
}
