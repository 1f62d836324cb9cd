// Stand-in for the Android Vimeo player library (com.ct7ct7ct7.androidvimeoplayer), written for this project
// from its callers: told about player errors.
package com.ct7ct7ct7.androidvimeoplayer.listeners;

public interface VimeoPlayerErrorListener {
    void onError(String message, String method, String name);
}
