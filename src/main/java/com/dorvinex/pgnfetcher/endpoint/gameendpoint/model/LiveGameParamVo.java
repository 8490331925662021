package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for LiveGameParamVo.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class LiveGameParamVo extends GenericJson {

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
   * @return value or {@code null} for none
   */
  public List<Long> getFcGameIds() {
    // @JsonString on a List<Long> quotes each element, so ids are sent as ["12","34"] rather than
    // [12,34].
    return fcGameIds;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<Long> getLastModifiedFromClient() {
    // These values are also quoted element by element, like fcGameIds.
    return lastModifiedFromClient;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<Integer> getPliesFromClient() {
    // There is no @JsonString here, so plies are sent as plain JSON numbers.
    return pliesFromClient;
  }

  /**
   * @return value or {@code null} for none
   */
  public List<String> getTrnCodes() {
    return trnCodes;
  }

  /**
   * @param fcGameIds fcGameIds or {@code null} for none
   */
  public LiveGameParamVo setFcGameIds(List<Long> fcGameIds) {
    // The list is stored as given. Nothing in this class checks that the four lists have the same
    // length.
    this.fcGameIds = fcGameIds;
    return this;
  }

  /**
   * @param lastModifiedFromClient lastModifiedFromClient or {@code null} for none
   */
  public LiveGameParamVo setLastModifiedFromClient(List<Long> lastModifiedFromClient) {
    this.lastModifiedFromClient = lastModifiedFromClient;
    return this;
  }

  /**
   * @param pliesFromClient pliesFromClient or {@code null} for none
   */
  public LiveGameParamVo setPliesFromClient(List<Integer> pliesFromClient) {
    this.pliesFromClient = pliesFromClient;
    return this;
  }

  /**
   * @param trnCodes trnCodes or {@code null} for none
   */
  public LiveGameParamVo setTrnCodes(List<String> trnCodes) {
    this.trnCodes = trnCodes;
    return this;
  }

  @Override
  public LiveGameParamVo set(String fieldName, Object value) {
    return (LiveGameParamVo) super.set(fieldName, value);
  }

  @Override
  public LiveGameParamVo clone() {
    return (LiveGameParamVo) super.clone();
  }

}
