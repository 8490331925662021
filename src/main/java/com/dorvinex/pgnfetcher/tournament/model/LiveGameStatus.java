package com.dorvinex.pgnfetcher.tournament.model;

import com.google.api.client.json.b_2;
import com.google.api.client.json.h;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.k;

import java.util.List;

/**
 * Model definition for LiveGameStatus.
 *
 * <p>This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the gameendpoint.
 * </p>
 *
 */
public final class LiveGameStatus extends b_2 {

    /**
     * The value may be {@code null}.
     */
    @k
    private Player bPlayer;

    /**
     * The value may be {@code null}.
     */
    @k
    private String black;

    /**
     * The value may be {@code null}.
     */
    @k
    private List<String> clocks;

    /**
     * The value may be {@code null}.
     */
    @k
    @h
    private Long lastModified;

    /**
     * The value may be {@code null}.
     */
    @k
    private List<Move> lstMoveVo;

    /**
     * The value may be {@code null}.
     */
    @k
    private String moves;

    /**
     * The value may be {@code null}.
     */
    @k
    private Integer numOfPlies;

    /**
     * The value may be {@code null}.
     */
    @k
    private String result;

    /**
     * The value may be {@code null}.
     */
    @k
    private Integer status;

    /**
     * The value may be {@code null}.
     */
    @k
    private Player wPlayer;

    /**
     * The value may be {@code null}.
     */
    @k
    private String white;

    /**
     * Must call super.b, because the b and e overrides below both call setField.
     */
    public LiveGameStatus setField(String fieldName, Object value) {
        return (LiveGameStatus) super.b(fieldName, value);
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
     * Black and white are given as Player objects, and either may be null.
     */
    public Player getBPlayer() {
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

    public Player getWPlayer() {
        return wPlayer;
    }

    /**
     * Relies on super.d(), since d(), e() and clone() here all route to copy().
     */
    public LiveGameStatus copy() {
        return (LiveGameStatus) super.d();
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

    static {
        // keeps Move referenced
        com.google.api.client.util.g.a(Move.class);
    }
}
