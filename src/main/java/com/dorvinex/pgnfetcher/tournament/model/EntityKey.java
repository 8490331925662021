package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for EntityKey.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class EntityKey extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String appId;

  /**
   * The value may be {@code null}.
   */
  @Key
  private Boolean complete;

  /**
   * The value may be {@code null}.
   */
  @Key
  @com.google.api.client.json.JsonString
  private Long id;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String kind;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String name;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String namespace;

  /**
   * The value may be {@code null}.
   */
  @Key
  private EntityKey parent;

  /**
   * Uses super.set because an unqualified set would call this override back.
   */
  @Override
  public EntityKey set(String fieldName, Object value) {
    return (EntityKey) super.set(fieldName, value);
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
   * Calls super.clone(), not clone(), to avoid recursion, since clone() is this override.
   */
  @Override
  public EntityKey clone() {
    return (EntityKey) super.clone();
  }
}
