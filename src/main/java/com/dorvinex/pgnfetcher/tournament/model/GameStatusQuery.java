package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for GameStatusQuery.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class GameStatusQuery extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private List<Long> fcGameIds;

  /**
   * The value may be {@code null}.
   */
  @JsonString
  @Key
  private List<Long> lastModifiedFromClient;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<Integer> pliesFromClient;

  /**
   * The value may be {@code null}.
   */
  @Key
  private List<String> trnCodes;

  /**
   * Calls super.clone() to avoid recursing into this override.
   */
  @Override
  public GameStatusQuery clone() {
    return (GameStatusQuery) super.clone();
  }

  /**
   * This is the set override, so it must call super.set.
   */
  @Override
  public GameStatusQuery set(String fieldName, Object value) {
    return (GameStatusQuery) super.set(fieldName, value);
  }

  /**
   * Stores the caller's list itself, not a copy, so later changes to that list show up in this
   * query. Returns this so the setters chain.
   */
  public GameStatusQuery setFcGameIds(List<Long> fcGameIds) {
    this.fcGameIds = fcGameIds;
    return this;
  }

  /**
   * The same rule applies here: the list is held by reference and stays null until set.
   */
  public GameStatusQuery setLastModifiedFromClient(List<Long> lastModifiedFromClient) {
    this.lastModifiedFromClient = lastModifiedFromClient;
    return this;
  }

  public GameStatusQuery setPliesFromClient(List<Integer> pliesFromClient) {
    this.pliesFromClient = pliesFromClient;
    return this;
  }

  public GameStatusQuery setTrnCodes(List<String> trnCodes) {
    this.trnCodes = trnCodes;
    return this;
  }
}
