/*
 * Fixed set of constant names for failed or empty-result cases across the app, covering standings,
 * game links, favourites, video playback, watch limits and game import. No values or behaviour are
 * attached beyond the constants themselves.
 */
package com.dorvinex.live.util;

public enum AnalyticsConstants$DISAPPOINTMENT_REASON {
  no_standings,
  err_standings,
  cant_open_website,
  open_pgn_no_app,
  err_pgn_save,
  err_onpaste,
  err_no_game_link,
  err_share_pos_invalid,
  err_save_fav,
  err_remove_fav,
  err_game_update,
  err_no_pairings,
  err_no_team_results,
  err_country_save,
  err_no_games,
  err_video_unsupported,
  err_video_unknown,
  err_video_youtube_app,
  err_video_not_started,
  game_no_autorefresh,
  search_no_event,
  err_tourney_list_load,
  watch_max_8,
  watch_max_3,
  import_game_net_err,
  import_game_no_game,
  import_game_no_event,
  no_game_via_pairings
}
