// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this project
// from its callers: why a player could not be initialised (initialisation always succeeds here).
package com.google.android.youtube.player;

/**
 * No constants here; the real enum lists failure reasons.
 */
public enum YouTubeInitializationResult {
}
