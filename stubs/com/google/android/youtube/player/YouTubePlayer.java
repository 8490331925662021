// Stand-in for the YouTube Android Player API's YouTubePlayer (the API ships with no served package): a
// player that holds a video id and its playing state and position, without fetching the video.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /** Loads the video and plays it from the start. */
    void loadVideo(String videoId);

    void loadVideo(String videoId, int startTimeMillis);

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    /** After this every call throws IllegalStateException. */
    void release();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
