/*
 * Callback interface receiving two boolean flags when flags change.
 */
package com.dorvinex.common.controller;

public interface FlagListener {
    void onFlagsChanged(boolean unregistered, boolean newlyCollected);
}
