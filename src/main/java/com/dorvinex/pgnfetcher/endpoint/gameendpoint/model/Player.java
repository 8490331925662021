package com.dorvinex.pgnfetcher.endpoint.gameendpoint.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Player.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted across HTTP. </p>
 *
 */
@SuppressWarnings("javadoc")
public final class Player extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String fed;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String name;

  /**
   * The value may be {@code null}.
   */
  @Key
  private String rating;

  /**
   * @return value or {@code null} for none
   */
  public String getFed() {
    // This is held as sent, with no check on length or case.
    return fed;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getName() {
    return name;
  }

  /**
   * @return value or {@code null} for none
   */
  public String getRating() {
    // The rating is a String. No numeric parse is done, so empty or non-numeric values pass
    // through unchanged.
    return rating;
  }

  /**
   * @param fed fed or {@code null} for none
   */
  public Player setFed(String fed) {
    this.fed = fed;
    return this;
  }

  /**
   * @param name name or {@code null} for none
   */
  public Player setName(String name) {
    this.name = name;
    return this;
  }

  /**
   * @param rating rating or {@code null} for none
   */
  public Player setRating(String rating) {
    this.rating = rating;
    return this;
  }

  @Override
  public Player set(String fieldName, Object value) {
    // This only narrows the return type for chaining. Unknown field names are kept as extra keys.
    return (Player) super.set(fieldName, value);
  }

  @Override
  public Player clone() {
    return (Player) super.clone();
  }

}
