package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

/**
 * Model definition for EntityKey.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class EntityKey extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @k
  private String appId;

  /**
   * The value may be {@code null}.
   */
  @k
  private Boolean complete;

  /**
   * The value may be {@code null}.
   */
  @k
  @com.google.api.client.json.h
  private Long id;

  /**
   * The value may be {@code null}.
   */
  @k
  private String kind;

  /**
   * The value may be {@code null}.
   */
  @k
  private String name;

  /**
   * The value may be {@code null}.
   */
  @k
  private String namespace;

  /**
   * The value may be {@code null}.
   */
  @k
  private EntityKey parent;

  /**
   * Uses super.b because the b override calls this method back.
   */
  public EntityKey setField(String fieldName, Object value) {
    return (EntityKey) super.b(fieldName, value);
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
   * This is a boxed Long and may be null. Unboxing null throws NullPointerException.
   */
  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Keys nest through parent, which is null at the top of the chain, so code walking parents must
   * stop on null.
   */
  public EntityKey getParent() {
    return parent;
  }

  /**
   * Calls super.d(), not d(), to avoid recursion, since d() is overridden to call copy().
   */
  public EntityKey copy() {
    return (EntityKey) super.d();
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
