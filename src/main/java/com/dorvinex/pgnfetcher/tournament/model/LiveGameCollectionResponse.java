package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

import java.util.List;

/**
 * Model definition for LiveGameCollectionResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameCollectionResponse extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  private List<LiveGame> items;

  @k
  private String nextPageToken;

  public LiveGameCollectionResponse setField(String fieldName, Object value) {
    return (LiveGameCollectionResponse) super.b(fieldName, value);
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
   * Null when items was never filled in, so callers must guard before looping over it.
   */
  public List<LiveGame> getItems() {
    return items;
  }

  /**
   * Goes through super.d() because d() is overridden to call copy(). clone(), d() and e() all end
   * here and return this type.
   */
  public LiveGameCollectionResponse copy() {
    return (LiveGameCollectionResponse) super.d();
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
