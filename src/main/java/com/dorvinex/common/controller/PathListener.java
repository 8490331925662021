/*
 * Single-method callback that receives a selected path as a string.
 */
package com.dorvinex.common.controller;

public interface PathListener {
    void onPathSelected(String path);
}
