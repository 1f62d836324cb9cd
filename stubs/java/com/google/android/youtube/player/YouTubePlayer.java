// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this project
// from its callers: the player handed out by YouTubePlayerView.initialize(...).
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Flag for setFullscreenControlFlags: the app lays out fullscreen itself. */
    int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 8;

    /** What initialises players (YouTubePlayerView). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    /** Loads the video with this id and starts playing it. */
    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    void setFullscreenControlFlags(int flags);

    void setOnFullscreenListener(OnFullscreenListener listener);
}
