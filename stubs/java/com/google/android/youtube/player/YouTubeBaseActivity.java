// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), written for this project
// from its callers: the base activity of screens that hold a YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
