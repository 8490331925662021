// Stand-in for the YouTube Android Player API's initialization result (the API ships with no served
// package): the stand-in player always starts.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
