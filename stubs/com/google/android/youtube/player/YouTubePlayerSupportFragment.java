// Stand-in for the YouTube Android Player API's support fragment (the API ships with no served package): a
// plain black view whose player keeps the video id, playing state and position in the process.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private LocalPlayer player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** Hands the listener this fragment's player on the main looper, unless the fragment is destroyed first. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player == null) {
            player = new LocalPlayer();
        }
        final YouTubePlayer initialized = player;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (player != initialized) {
                    return;
                }
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, initialized, false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private static final class LocalPlayer implements YouTubePlayer {
        private String videoId;
        private boolean playing;
        private boolean released;
        /** The position when play last started or stopped, and the clock time then. */
        private int positionMillis;
        private long sinceUptime;

        private void checkReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(String videoId, int startTimeMillis) {
            checkReleased();
            this.videoId = videoId;
            positionMillis = startTimeMillis;
            sinceUptime = SystemClock.uptimeMillis();
            playing = true;
        }

        @Override
        public void play() {
            checkReleased();
            if (videoId != null && !playing) {
                sinceUptime = SystemClock.uptimeMillis();
                playing = true;
            }
        }

        @Override
        public void pause() {
            checkReleased();
            if (playing) {
                positionMillis = getCurrentTimeMillis();
                playing = false;
            }
        }

        @Override
        public boolean isPlaying() {
            checkReleased();
            return playing;
        }

        @Override
        public int getCurrentTimeMillis() {
            checkReleased();
            return playing ? positionMillis + (int) (SystemClock.uptimeMillis() - sinceUptime) : positionMillis;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkReleased();
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            checkReleased();
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }
    }
}
