/*
 * Plays one lesson video full screen, picking a player from the "videoType" and "videoUrl" intent
 * extras. onCreate finds the views, reads the extras and then routes them through
 * playLessonOnFullScreen to one of three players: a VideoView for HTML5 files, a WebView loading
 * Vimeo's embed player, or a YouTubePlayerView. An unrecognised type shows a placeholder image
 * instead. The session flags record which branch ran. Completion of an HTML5 video and the
 * on-screen back control both finish the activity.
 */
package com.belratec.brainykids.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.Utils.VideoConfig;

/**
 * Extends YouTubeBaseActivity because the YouTube Android Player API requires a YouTubePlayerView
 * to live inside an activity of that type.
 */
public class FullVideoPlayerActivity extends YouTubeBaseActivity {
    YouTubePlayerView myouTubePlayerView;
    /**
     * True only for the HTML5 branch; isVideoSessionV is true only for Vimeo, and both are false
     * for YouTube or an unknown type.
     */
    boolean isVideoSession = false;
    ImageView emptyVideoScreen;
    VideoView html5VideoPlayer;
    LinearLayout backButton;
    private String mVideoType;
    private String mVideoUrl;
    public static int SPLASH_DISPLAY_LENGTH = 1500;
    String videoUrlForSave = "";
    /**
     * Set to true only by the HTML5 completion listener.
     */
    boolean isComp = false;
    boolean isVideoSessionV = false;
    YouTubePlayer.OnInitializedListener mOnInitializedListener;
    private ProgressBar progressBarForVideoPlayer;
    SharedPreferences.Editor  editorV;
    SharedPreferences preferencesV;
    String videoUrlForSaveV = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_video_activity);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        preferencesV = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        editorV = preferencesV.edit();

        backButton=findViewById(R.id.backButton);

        // Order matters: init must find the player views and spinner before any play method
        // touches them, and getTheLessonDetails must fill mVideoType and mVideoUrl before they are
        // passed on.
        init();
        getTheLessonDetails();
        playLessonOnFullScreen(mVideoType, mVideoUrl);
    }

    private void init() {
        html5VideoPlayer = findViewById(R.id.html5Player);
        emptyVideoScreen = findViewById(R.id.emptyVideoScreen);
        initProgressBar();
    }

    private void initProgressBar() {
        progressBarForVideoPlayer = findViewById(R.id.loadingVideoPlayer);
        Wave wave = new Wave();
        progressBarForVideoPlayer.setIndeterminateDrawable(wave);
    }

    private void getTheLessonDetails() {
        // The extras are read as Serializable and cast to String, which matches the String values
        // LessonChapterListActivity puts under these keys.
        mVideoType = (String) getIntent().getSerializableExtra("videoType");
        mVideoUrl = (String) getIntent().getSerializableExtra("videoUrl");
        Log.e("videoType-->full-->", mVideoType);
        Log.e("videoUrl-->full-->", mVideoUrl);
    }

    private void playLessonOnFullScreen(String videoType, String videoUrl) {
        Log.e("videoTypeFull-->", videoType);
        // The short codes "h", "v" and "y" select a player even with an empty URL, while the long
        // names also need a non-empty URL; for example "Vimeo" with "" falls through to the
        // placeholder branch, but "v" with "" still opens the Vimeo player.
        if (videoType.equals("h") || (videoType.equals("html5") && !videoUrl.equals(""))) {
            isVideoSessionV = false;
            isVideoSession = true;
            playHTML5Video(videoUrl);
        } else if(videoType.equals("v")|| (videoType.equals("Vimeo") && !videoUrl.equals(""))) {
            isVideoSessionV = true;
            isVideoSession = false;
            playVimeoOnWebView(videoUrl);
        }else if(videoType.equals("y")|| (videoType.equals("YouTube") && !videoUrl.equals(""))){
            isVideoSessionV = false;
            isVideoSession = false;
            playYouTubeVideo(videoUrl);
        }else {
            // Fallback for any other type: it hides the HTML5 view and shows the empty-screen
            // image in its place.
            Toast.makeText(this, "Proper Video URL is Missing", Toast.LENGTH_SHORT).show();
            html5VideoPlayer.setVisibility(View.GONE);
            emptyVideoScreen.setVisibility(View.VISIBLE);
            isVideoSession = false;
        }
    }

    private void playHTML5Video(final String videoUrl) {
        // The spinner stays visible until the media is prepared; the info listener below then
        // toggles it during later buffering.
        progressBarForVideoPlayer.setVisibility(View.VISIBLE);
        emptyVideoScreen.setVisibility(View.GONE);
        html5VideoPlayer.setVisibility(View.VISIBLE);
        html5VideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBarForVideoPlayer.setVisibility(View.INVISIBLE);
            }
        });
        isVideoSession = true;
        videoUrlForSave = videoUrl;
        Log.e("HTML5videoUrl f-->", videoUrl);
        html5VideoPlayer.setVideoPath(videoUrl);
        MediaController mediaController = new MediaController(this);
        html5VideoPlayer.setMediaController(mediaController);
        mediaController.setAnchorView(html5VideoPlayer);
        html5VideoPlayer.seekTo(0);
        html5VideoPlayer.start();

        // On completion it rewinds to the start and leaves through onBackPressed, which finishes
        // the activity.
        html5VideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isComp = true;
                Log.e("VDOURLLcomple-", videoUrl);
                html5VideoPlayer.seekTo(0);
                onBackPressed();
            }
        });


        // Returning true marks buffering-start, rendering-start and buffering-end as handled; any
        // other info code returns false and changes nothing.
        MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        progressBarForVideoPlayer.setVisibility(View.VISIBLE);
                        return true;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        progressBarForVideoPlayer.setVisibility(View.GONE);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        progressBarForVideoPlayer.setVisibility(View.GONE);
                        return true;
                }
                return false;
            }
        };
        html5VideoPlayer.setOnInfoListener(infoListener);
        // Each tap shows the back button right away and posts a hide 3000 ms later, so after
        // several taps the earliest pending hide still fires 3 s after the first tap.
        html5VideoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setVisibility(View.GONE);
                    }
                },3000);
                backButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void playYouTubeVideo(String videoUrl) {
        // The ID comes from VideoConfig.extractYoutubeId; playback begins only in
        // onInitializationSuccess, where loadVideo loads and starts that ID.
        final String youtubeVideoId = VideoConfig.extractYoutubeId(videoUrl);
        myouTubePlayerView = findViewById(R.id.youtubePlayer);
        myouTubePlayerView.setVisibility(View.VISIBLE);
        mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.loadVideo(youtubeVideoId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        };
        // Initialization runs asynchronously and reports back through mOnInitializedListener; on
        // failure the empty callback leaves the view blank.
        myouTubePlayerView.initialize(VideoConfig.getApiKey(), mOnInitializedListener);
    }

    private void playVimeoOnWebView( String videoUrl) {
        String vimeoId = VideoConfig.extractVimeoId(videoUrl);
        WebView videoWebPlayer= findViewById(R.id.videoPlayerWebView);
        videoWebPlayer.setVisibility(View.VISIBLE);
        // The Vimeo embed page needs JavaScript and DOM storage; the app cache and the databases
        // are kept under the app's private files directory.
        videoWebPlayer.getSettings().setJavaScriptEnabled(true);
        videoWebPlayer.getSettings().setDomStorageEnabled(true);
        videoWebPlayer.getSettings().setAppCacheEnabled(true);
        videoWebPlayer.getSettings().setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath()+"/cache");
        videoWebPlayer.getSettings().setDatabaseEnabled(true);
        videoWebPlayer.getSettings().setDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath()+"/databases");
        videoWebPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Turning off the user-gesture requirement lets autoplay=1 in the URL start the video
        // without a tap.
        videoWebPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The query hides the title, byline and portrait overlays and asks the player to autoplay.
        videoWebPlayer.loadUrl("https://player.vimeo.com/video/"+vimeoId+"?player_id=player&title=0&byline=0&portrait=0&autoplay=1&api=1");
    }

    /**
     * Finishes immediately; the completion listener and handleBackButton both end the screen
     * through this method.
     */
    @Override
    public void onBackPressed() {
            finish();
    }

    /**
     * The public method with a single View parameter matches the signature that an android:onClick
     * attribute in a layout expects.
     */
    public void handleBackButton(View view){
        onBackPressed();
    }
}
