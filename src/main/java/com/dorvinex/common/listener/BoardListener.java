package com.dorvinex.common.listener;

/**
 * Receives the events of a board view (ParentBoardView.listener); nothing in the app sends any yet.
 */
public interface BoardListener {
}
