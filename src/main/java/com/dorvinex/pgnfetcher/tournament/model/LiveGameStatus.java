package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Model definition for LiveGameStatus.
 *
 * <p>This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameStatus extends GenericJson {

    /**
     * The value may be {@code null}.
     */
    @Key
    private Player2 bPlayer;

    /**
     * The value may be {@code null}.
     */
    @Key
    private String black;

    /**
     * The value may be {@code null}.
     */
    @Key
    private List<String> clocks;

    /**
     * The value may be {@code null}.
     */
    @Key
    @JsonString
    private Long lastModified;

    /**
     * The value may be {@code null}.
     */
    @Key
    private List<Move> lstMoveVo;

    /**
     * The value may be {@code null}.
     */
    @Key
    private String moves;

    /**
     * The value may be {@code null}.
     */
    @Key
    private Integer numOfPlies;

    /**
     * The value may be {@code null}.
     */
    @Key
    private String result;

    /**
     * The value may be {@code null}.
     */
    @Key
    private Integer status;

    /**
     * The value may be {@code null}.
     */
    @Key
    private Player2 wPlayer;

    /**
     * The value may be {@code null}.
     */
    @Key
    private String white;

    /**
     * Must call super.set, because this is the set override.
     */
    @Override
    public LiveGameStatus set(String fieldName, Object value) {
        return (LiveGameStatus) super.set(fieldName, value);
    }

    /**
     * Black and white are given as Player objects, and either may be null.
     */
    public Player2 getBPlayer() {
        return bPlayer;
    }

    public List<String> getClocks() {
        return clocks;
    }

    /**
     * This is a boxed Long, so compare against null before comparing values.
     */
    public Long getLastModified() {
        return lastModified;
    }

    /**
     * Backed by lstMoveVo. The getter name differs from the field name.
     */
    public List<Move> getMoveList() {
        return lstMoveVo;
    }

    /**
     * This is a boxed Integer. Code that unboxes numOfPlies, status or lastModified into a
     * primitive throws NullPointerException when the field is absent.
     */
    public Integer getNumOfPlies() {
        return numOfPlies;
    }

    public String getResult() {
        return result;
    }

    public Integer getStatus() {
        return status;
    }

    public Player2 getWPlayer() {
        return wPlayer;
    }

    /**
     * Relies on super.clone(), since clone() here is this override.
     */
    @Override
    public LiveGameStatus clone() {
        return (LiveGameStatus) super.clone();
    }

    static {
        // keeps Move referenced
        com.google.api.client.util.Data.nullOf(Move.class);
    }
}
