// Stand-in for the Android Vimeo player library (com.ct7ct7ct7.androidvimeoplayer), written for this project
// from its callers: a plain view that plays nothing but keeps the loaded video id, the play/pause state
// and the position, and calls the ready listeners after initialize(...).
package com.ct7ct7ct7.androidvimeoplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

import java.util.ArrayList;
import java.util.List;

public class VimeoPlayerView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<VimeoPlayerReadyListener> readyListeners = new ArrayList<>();
    private final List<VimeoPlayerErrorListener> errorListeners = new ArrayList<>();
    private int videoId;
    private boolean playing;
    /** Position in seconds at the last play/pause/seek. */
    private float positionSeconds;
    /** Uptime at which playing last started. */
    private long playingSinceMillis;

    public VimeoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Sets the player up for a video; the ready (or failure) callbacks follow on the main thread. */
    public void initialize(boolean hideControls, int videoId, String hashKey) {
        // hideControls and hashKey are ignored here, unlike the real view.
        load(videoId);
        mainHandler.post(() -> {
            for (VimeoPlayerReadyListener listener : new ArrayList<>(readyListeners)) {
                if (this.videoId > 0) {
                    // Title and duration are made up here; the real player reports the video's
                    // own.
                    listener.onReady("Vimeo video " + this.videoId, 0f, new TextTrack[0]);
                } else {
                    listener.onInitFailed();
                }
            }
            if (this.videoId <= 0) {
                for (VimeoPlayerErrorListener listener : new ArrayList<>(errorListeners)) {
                    listener.onError("invalid video id " + this.videoId, "initialize", "VimeoPlayerView");
                }
            }
        });
    }

    public void loadVideo(int videoId) {
        load(videoId);
    }

    private void load(int videoId) {
        this.videoId = videoId;
        playing = false;
        positionSeconds = 0f;
    }

    /** The id of the video last loaded (0 if none). */
    public int getVideoId() {
        return videoId;
    }

    public void addReadyListener(VimeoPlayerReadyListener listener) {
        readyListeners.add(listener);
    }

    public void addErrorListener(VimeoPlayerErrorListener listener) {
        errorListeners.add(listener);
    }

    public void play() {
        if (!playing) {
            playing = true;
            playingSinceMillis = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        positionSeconds = getCurrentTimeSeconds();
        playing = false;
    }

    public void seekTo(float seconds) {
        positionSeconds = Math.max(0f, seconds);
        playingSinceMillis = SystemClock.uptimeMillis();
    }

    public float getCurrentTimeSeconds() {
        if (!playing) return positionSeconds;
        return positionSeconds + (SystemClock.uptimeMillis() - playingSinceMillis) / 1000f;
    }

    /**
     * Ignored here, unlike the real player.
     */
    public void setVolume(float volume) {
    }

    public void setFullscreenVisibility(boolean visible) {
    }
}
