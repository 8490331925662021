package com.backend.endpoint.api.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for Record: an upcoming event's registered players and schedule, each as JSON
 * text.
 */
public final class Record extends GenericJson {

  @Key
  private String playersJson;

  @Key
  private String scheduleJson;

  /**
   * The players as a JSON array; the value may be {@code null}.
   */
  public String getPlayersJson() {
    return playersJson;
  }

  /**
   * The rounds as a JSON array; the value may be {@code null}.
   */
  public String getScheduleJson() {
    return scheduleJson;
  }

  @Override
  public Record set(String fieldName, Object value) {
    return (Record) super.set(fieldName, value);
  }

  @Override
  public Record clone() {
    return (Record) super.clone();
  }
}
