/*
 * Callback pair: load completion and changes of the loading state.
 */
package com.dorvinex.common.controller;

public interface LoadCallback {
    void onLoadComplete();

    void onLoadingChanged(boolean loading);
}
