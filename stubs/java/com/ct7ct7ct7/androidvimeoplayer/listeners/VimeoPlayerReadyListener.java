// Stand-in for the Android Vimeo player library (com.ct7ct7ct7.androidvimeoplayer), written for this project
// from its callers: told when the player has loaded its video, or could not start.
package com.ct7ct7ct7.androidvimeoplayer.listeners;

import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;

public interface VimeoPlayerReadyListener {
    void onReady(String title, float duration, TextTrack[] textTracks);

    void onInitFailed();
}
