// Stand-in for Dailymotion's DMWebVideoView (the Dailymotion web SDK is not served): a plain view that
// holds a video id and whether it plays, without loading the player page.
package com.dailymotion.websdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DMWebVideoView extends FrameLayout {
    private String videoId;
    private boolean autoPlay;
    private boolean paused;

    public DMWebVideoView(Context context) {
        super(context);
    }

    public DMWebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /** With auto play on, the video plays as soon as it is set, unless the view is paused. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPlaying() {
        return videoId != null && autoPlay && !paused;
    }
}
