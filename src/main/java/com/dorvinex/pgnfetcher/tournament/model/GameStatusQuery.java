package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.json.h;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

import java.util.List;

/**
 * Model definition for GameStatusQuery.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class GameStatusQuery extends b_2 {

  /**
   * The value may be {@code null}.
   */
  @h
  @k
  private List<Long> fcGameIds;

  /**
   * The value may be {@code null}.
   */
  @h
  @k
  private List<Long> lastModifiedFromClient;

  /**
   * The value may be {@code null}.
   */
  @k
  private List<Integer> pliesFromClient;

  /**
   * The value may be {@code null}.
   */
  @k
  private List<String> trnCodes;

  /**
   * Calls super.d() to avoid recursing into the d() override below.
   */
  public GameStatusQuery copy() {
    return (GameStatusQuery) super.d();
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

  /**
   * b and e both come back here, so setField must call super.b.
   */
  public GameStatusQuery setField(String fieldName, Object value) {
    return (GameStatusQuery) super.b(fieldName, value);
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
