/*
 * Shows one chapter's lessons as a list of sections and presents whichever lesson that list hands
 * back: an HTML5, Vimeo or YouTube video, a document in an embedded web viewer, or a button that
 * opens a quiz. Sections are fetched with Retrofit on creation and again when the adapter calls
 * refresh_list, and the adapter calls back through PassLesson and ToggleLessonCompletionStatus.
 * The flags isVideoSession and isVideoSessionV, with videoUrlForSave, videoUrlForSaveV and
 * less_ID, record the active video lesson so that pausing, going back, going full screen or
 * switching lessons can store where it stopped. Positions are kept in shared preferences keyed by
 * the video URL, each save also calls saveLastVideo for the lesson in less_ID, and onResume seeks
 * back to the stored value.
 */
package com.belratec.brainykids.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerErrorListener;
import com.ct7ct7ct7.androidvimeoplayer.listeners.VimeoPlayerReadyListener;
import com.ct7ct7ct7.androidvimeoplayer.model.TextTrack;
import com.ct7ct7ct7.androidvimeoplayer.view.VimeoPlayerView;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.material.card.MaterialCardView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.belratec.brainykids.Adapters.LessonAdapter_video;
import com.belratec.brainykids.Adapters.SectionAdapter_video;
import com.belratec.brainykids.JSONSchemas.LessonCompletionSchema;
import com.belratec.brainykids.JSONSchemas.LessonSchema;
import com.belratec.brainykids.JSONSchemas.SectionSchema;
import com.belratec.brainykids.Models.CourseDetails;
import com.belratec.brainykids.Models.Section;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;
import com.belratec.brainykids.Utils.VideoConfig;
import com.belratec.brainykids.chatuser_doubt.ChatUserDoubtActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Extends YouTubeBaseActivity so the YouTubePlayerView in the layout can be initialised here, and
 * implements the section adapter's callback interface so a tapped lesson or a completion toggle
 * comes back to this activity.
 */
public class LessonActivity extends YouTubeBaseActivity implements SectionAdapter_video.PassLessonToActivity {

    private static final String TAG = "LessonAct";

    private TextView courseTitle, courseCompletionNumberOutOfTotal;
    RecyclerView sectionRecyclerView;
    WebView vimeoWebViewPlayer, pdfWebview;
    VideoView html5VideoPlayer;
    YouTubePlayerView youTubePlayerView;
    /**
     * Assigned only by the initialisation listener in onCreate; it stays null if YouTube
     * initialisation fails, and playYouTubeVideo checks for that.
     */
    YouTubePlayer youTubePlayer;
    YouTubePlayer.OnInitializedListener mOnInitializedListener;
    /**
     * Replaced with a new list on each sections response and handed to the adapter by
     * initSectionRecyclerView.
     */
    private ArrayList<Section> mSections = new ArrayList<>();
    private ArrayList<CourseDetails> mEachCourseDetail = new ArrayList<>();
    private ProgressBar progressBar, progressBarForVideoPlayer, courseCompletionProgressBar;
    ProgressBar pdfProgressBar;
    ImageView  emptyVideoScreen;
    LinearLayout pdfViewLayout;
    RelativeLayout quizStuffs, pdfProgressBarLayout;
    Button startQuiz, pdfFullscreenButton;
    TextView quizTitle, attachmentTitle;
    Spinner moreButton;
    FrameLayout pdfViewArea;
    ImageButton fullScreenLessonBtn;
    VimeoPlayerView vimeoPlayerLib;


    /**
     * Both counts are overwritten for every section in the response loop, so after the loop they
     * hold the values of the last section in the list.
     */
    int completedLessonCount;
    int totalLessonCount;
    /**
     * courseId and chapterID stay 0 unless the intent carries a courseID extra; both go into the
     * sections request, and courseId also goes into the full-screen intent.
     */
    int courseId = 0;
    int chapterID = 0;
    String chapterName;
    /**
     * Id of the lesson picked last, kept as a string; saveLastVideo and the flag report send it,
     * and it is empty until PassLesson first runs.
     */
    String less_ID = "";
    /**
     * isVideoSession with videoUrlForSave describes an active HTML5 lesson, and the V pair
     * describes an active Vimeo lesson; each play method sets its own flag and clears the other,
     * and playYouTubeVideo clears both.
     */
    boolean isVideoSession = false;
    String videoUrlForSave = "";
    boolean isVideoSessionV = false;
    String videoUrlForSaveV = "";

    /**
     * Lesson last passed in by the adapter, null until then; the full-screen button checks it, and
     * the document branch reads its attachment URL when a listener fires.
     */
    LessonSchema mLesson;
    MaterialCardView mcv_wa, mcv_share, mcv_flag;
    /**
     * msg is built in PassLesson for video lessons and is handed to the doubt chat screen; it is
     * null until a video lesson has been picked.
     */
    String lessonName, userFirstName, msg;
    /**
     * Both preference objects open the same file; HTML5 positions are stored as int milliseconds
     * and Vimeo positions as float seconds, each under the video URL as key.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    SharedPreferences preferencesV;
    SharedPreferences.Editor editorV;
    /**
     * Handed to the section adapter so it can call refresh(), which fetches the sections again.
     */
    refresh_list refresh_list = new refresh_list();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);


        //Prevent screenshot and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // setStatusBarColor exists only from API 21, hence the version check; onResume applies the
        // same colour again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        // init must run before getAllSections, because the request shows progressBar, which
        // initProgressBar assigns inside init.
        init();
        getAllSections();
        // Code for Responsive Screen
        DisplayMetrics dm = new DisplayMetrics();
        // The window is then sized to the full display in pixels and centred.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        getWindow().setLayout(width, height);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity =  Gravity.CENTER;
        getWindow().setAttributes(params);
        //////////////////////////////////////////

        mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                // Kept in the field so each later YouTube lesson is loaded into this same player
                // instance.
                LessonActivity.this.youTubePlayer = youTubePlayer;
            }

            // A failure is not recorded, so youTubePlayer stays null and later YouTube picks show
            // the not-ready toast.
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        };


        // The player is only kept once initialisation succeeds; until then youTubePlayer is null
        // and playYouTubeVideo says the player is not ready.
        youTubePlayerView.initialize(VideoConfig.getApiKey(), mOnInitializedListener);
        fullScreenLessonBtn.setVisibility(View.VISIBLE);
        fullScreenLessonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to show before a lesson is picked
                if (mLesson != null) {
                    fullScreenTheLesson(mLesson);
                }
            }
        });

        // The editors are created again before each write in the save methods, so these first ones
        // serve only as initial values.
        preferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // Opens the same preferences file as the line above; the V pair is used for Vimeo
        // positions.
        preferencesV = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        editorV = preferencesV.edit();

    }

    // Start with the initialization of ui elements.
    private void init() {
        courseTitle = findViewById(R.id.courseTitle);
        courseCompletionNumberOutOfTotal = findViewById(R.id.courseCompletionNumberOutOfTotal);
        courseCompletionProgressBar = findViewById(R.id.courseCompletionProgressBar);
        sectionRecyclerView = findViewById(R.id.sectionRecyclerView);
        html5VideoPlayer = findViewById(R.id.html5Player);
        youTubePlayerView = findViewById(R.id.youtubePlayer);
        vimeoWebViewPlayer = findViewById(R.id.videoPlayerWebView);
        fullScreenLessonBtn = findViewById(R.id.fullScreenLesson);
        emptyVideoScreen = findViewById(R.id.emptyVideoScreen);
        attachmentTitle = findViewById(R.id.attachmentTitle);
        moreButton = findViewById(R.id.moreButton);
        quizTitle = findViewById(R.id.quizTitle);
        startQuiz = findViewById(R.id.startQuiz);
        quizStuffs = findViewById(R.id.quizStuffs);
        pdfViewArea = findViewById(R.id.pdfViewArea);
        pdfViewLayout = findViewById(R.id.pdfViewLayout);
        pdfWebview = findViewById(R.id.pdfWebview);
        pdfProgressBarLayout = findViewById(R.id.pdfProgressBarLayout);
        pdfFullscreenButton = findViewById(R.id.pdfFullscreenButton);
        vimeoPlayerLib = findViewById(R.id.vimeoPlayerLib);

        // Assigns the three progress bars before any code toggles them.
        initProgressBar();

        mcv_share = findViewById(R.id.mcv_share);
        mcv_flag = findViewById(R.id.mcv_flag);
        mcv_wa = findViewById(R.id.mcv_wa);

        // Opens the doubt chat with msg as the message extra; before any video lesson is picked
        // that extra is null.
        mcv_wa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ChatUserDoubtActivity.class);
                intent.putExtra("message", msg);
                startActivity(intent);
            }
        });

        mcv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationName(LessonActivity.this));
                // The message starts with the label that getApplicationName returns for this app.
                String shareMessage = ""+ " "+getApplicationName(LessonActivity.this)+
                        " - the App that offers explicit guidance on how to better help students learn and develop.";
                // The stored link id, or "default" when none is stored, is appended after the
                // fixed share address; if an exception occurs, the message is sent without the
                // link.
                try {
                    SharedPreferences preferencesShare = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
                    String deepLink = preferencesShare.getString("com.belratec.brainykidslink", "default");
                    deepLink = "https://sharelink.example/"+deepLink;
                    shareMessage += "\n\n"+deepLink+"\n\n";
                } catch (Exception e) {
                    Log.e("Exception-->",e.toString());
                }
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share Via"));
            }
        });
    }

    /**
     * Uses the label resource when the manifest gives one (labelRes is non-zero); otherwise it
     * falls back to the literal nonLocalizedLabel.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Fetches the chapter's sections asynchronously; on Android, Retrofit runs the callbacks on
     * the main thread, so they can update views directly.
     */
    private void getAllSections() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences preferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // A missing token falls back to "loggedOut", and that value is still sent with the
        // request.
        String authToken = preferences.getString("userToken", "loggedOut");

        // A new Retrofit instance is built for each call, with Gson parsing the JSON section list.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        if(getIntent().hasExtra("courseID"))
        {
            courseId = getIntent().getIntExtra("courseID", 0);
            chapterID = getIntent().getIntExtra("chapterID", 0);
            chapterName = getIntent().getStringExtra("chapterName");
            Log.e("courseId intent-->", "" + courseId);
            Log.e("chapterID intent-->", "" + chapterID);
            Log.e("chapterName intent-->", "" +  chapterName);
        }
        // Default request; it is replaced below only for u_type 0 (the same student call) or 1
        // (the teacher call), so any other value, including the default 2, keeps the student call.
        Call<List<SectionSchema>> call = api.getAllSections_lesson(authToken, courseId, chapterID);

        int u_type = preferences.getInt("u_type",2);
        Log.e("main u_type--t1-s0-->", "@-->"+ u_type);
        if (u_type==0) {
            call = api.getAllSections_lesson(authToken, courseId, chapterID);
        } else if (u_type==1) {
            call = api.getAllSections_lesson_teacher(authToken, courseId, chapterID);
        }

        call.enqueue(new Callback<List<SectionSchema>>() {
            @Override
            public void onResponse(Call<List<SectionSchema>> call, Response<List<SectionSchema>> response) {

                // Putting all the data of each Section in an arraylist
                // including their written, quiz, video lessons
                mSections = new ArrayList<>();
                // A null body, as Retrofit gives for a non-2xx response, leaves mSections empty
                // and leads to the empty-state branch below.
                List<SectionSchema> sectionSchemaList = response.body();
                if (sectionSchemaList != null) {
                    for (SectionSchema section : sectionSchemaList) {
                        mSections.add(new Section(section.getId(),
                                section.getTitle(), section.getLessons(), section.getCompletedLessonNumber(),
                                section.getTotalDuration(),section.getLessonCounterStarts(),section.getLessonCounterEnds()));
                        // Value of no. of completed lesson count...
                        completedLessonCount = section.getCompletedLessonNumber();
                        Log.e("completedLessonCount-->", completedLessonCount+"");

                        // When counting starts at 1 the total is ends minus 0, so lessons 1 to 8
                        // give 8; otherwise it is ends minus starts, so 9 to 16 gives 7.
                        if(section.getLessonCounterStarts()==1){
                            totalLessonCount = section.getLessonCounterEnds() - (section.getLessonCounterStarts()-1);
                        }else{
                            totalLessonCount = section.getLessonCounterEnds() - section.getLessonCounterStarts();
                        }
                        Log.e("totalLessonCount-->", totalLessonCount+"");
                    }
                }


                // With at least one section the adapter is built; otherwise the quiz panel is
                // reused to show a no-videos message on its button.
                if (mSections.size() >= 1) {
                    initSectionRecyclerView();
                } else {
                    progressBarForVideoPlayer.setVisibility(View.GONE);
                    emptyVideoScreen.setVisibility(View.GONE);
                    html5VideoPlayer.setVisibility(View.GONE);
                    quizStuffs.setVisibility(View.VISIBLE);
                    startQuiz.setText("No Videos at the moment");
                }
                // The spinner is hidden on both paths of a completed response.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<List<SectionSchema>> call, Throwable t) {
                // On failure the spinner is hidden and the error logged; the list already shown
                // stays as it was.
                progressBar.setVisibility(View.GONE);
                Log.e("t -->", t.toString() + "@");
            }

        });
    }

    private void initProgressBar() {

        progressBar = findViewById(R.id.progressBar);
        // One MultiplePulse drawable instance serves both progressBar and pdfProgressBar, while
        // the video loader gets a Wave.
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);

        progressBarForVideoPlayer = findViewById(R.id.loadingVideoPlayer);
        Wave wave = new Wave();
        progressBarForVideoPlayer.setIndeterminateDrawable(wave);
        pdfProgressBar = findViewById(R.id.pdfProgressBar);
        pdfProgressBar.setIndeterminateDrawable(multiplePulse);


    }

    // Showing the different slides/sections in a recyclerview
    private void initSectionRecyclerView() {
        // Passes this activity as the lesson callback, true as the fourth argument and
        // refresh_list for re-fetching; a new adapter is set on every successful response.
        SectionAdapter_video sectionAdapter = new SectionAdapter_video(getApplicationContext(), mSections, this,
                true,refresh_list);
        sectionRecyclerView.setAdapter(sectionAdapter);
        sectionRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    }

    /**
     * Same steps as onBackPressed below: pause Vimeo, save the Vimeo position for a Vimeo lesson,
     * then hand over to the base class back handling directly.
     */
    public void handleBackButton(View view) {
        try
        {vimeoPlayerLib.pause();
            Log.e("vimeoPlayerLib--onBac>","pausereset"); }
        catch (Exception e){
            Log.e("Exception--onBac>",""+e.toString()); }
        // The position is read outside the try, so this line runs even when pause threw.
        Log.e("CurrentPosition--onBac>",""+vimeoPlayerLib.getCurrentTimeSeconds());
        // only a Vimeo lesson has a Vimeo position to keep
        if (isVideoSessionV) {
            saveVideoProgressVimeo(videoUrlForSaveV,vimeoPlayerLib.getCurrentTimeSeconds());
        }
        // Base back handling finishes the activity, and onPause then runs and saves positions once
        // more.
        super.onBackPressed();
    }

    /**
     * Pausing is wrapped because it can throw when the player was never set up; the position of a
     * Vimeo lesson is still saved afterwards.
     */
    @Override
    public void onBackPressed() {
        try
        {vimeoPlayerLib.pause();
            Log.e("vimeoPlayerLib--onBac>","pausereset"); }
        catch (Exception e){
            Log.e("Exception--onBac>",""+e.toString()); }
        // Read after the try, so it runs whether or not pausing failed.
        Log.e("CurrentPosition--onBac>",""+vimeoPlayerLib.getCurrentTimeSeconds());
        // only a Vimeo lesson has a Vimeo position to keep
        if (isVideoSessionV) {
            saveVideoProgressVimeo(videoUrlForSaveV,vimeoPlayerLib.getCurrentTimeSeconds());
        }
        super.onBackPressed();
    }

    /**
     * Called by the section adapter when a lesson is tapped; it routes on lesson type "video",
     * "other" or "quiz", and any other type only updates the title, mLesson and less_ID.
     */
    @Override
    public void PassLesson(LessonSchema eachLesson, LessonAdapter_video.ViewHolder holder) {
        // sending the data of the clicked video


        mLesson = eachLesson;
        courseTitle.setText(eachLesson.getTitle());

        // Stores where the previous Vimeo lesson stopped before the shared player is reused for
        // the newly picked lesson, keyed by the old URL still held in videoUrlForSaveV and sent
        // for the old lesson still held in less_ID.
        if(isVideoSessionV){
            Log.e("CurrentPosition--paVV>",""+vimeoPlayerLib.getCurrentTimeSeconds());
            saveVideoProgressVimeo(videoUrlForSaveV,vimeoPlayerLib.getCurrentTimeSeconds());
        }
        less_ID = ""+eachLesson.getId();

        // getLessonType must not be null, since equals is called on it.
        if (eachLesson.getLessonType().equals("video")) {
            // Pausing first stops a Vimeo lesson from playing under the newly picked one; errors
            // from pause are only logged.
            try
            {vimeoPlayerLib.pause();
                Log.e("vimeoPlayerLib-->","pause()"); }
            catch (Exception e){
                Log.e("vimeoPlayerLib-->","pause()"+e.toString()); }

            Log.e("less_ID-->","@"+less_ID);
            Log.e("vdo-url-->",eachLesson.getVideoUrl());

            fullScreenLessonBtn.setVisibility(View.VISIBLE);
            // HTML5 is chosen for type "h" even with an empty URL, or for "html5" with a non-empty
            // one; "v" and "y" need a non-empty URL. For example, type "v" with URL "" falls to
            // the empty-screen branch.
            if ((eachLesson.getVideoType().equals("h") || (eachLesson.getVideoType().equals("html5") && !eachLesson.getVideoUrl().equals("")))) {
                playHTML5Video(eachLesson.getVideoUrl());
                // Stores 1 under this URL, so a resume before any later save seeks to 1 ms, and
                // reports 1 for this lesson through saveLastVideo.
                saveVideoProgress(eachLesson.getVideoUrl(),1);


            } else if (eachLesson.getVideoType().equals("v") && !eachLesson.getVideoUrl().equals("")) {
                // No save here; the Vimeo player restores its stored seconds itself once it
                // reports ready.
                playVimeoOnLib(eachLesson.getVideoUrl());

            } else if (eachLesson.getVideoType().equals("y") && !eachLesson.getVideoUrl().equals("")) {
                playYouTubeVideo(eachLesson.getVideoUrl());
                // Stores and reports 1 for this URL; after that the YouTube position is not
                // tracked, because playYouTubeVideo clears both session flags.
                saveVideoProgress(eachLesson.getVideoUrl(),1);
            } else {
                fullScreenLessonBtn.setVisibility(View.GONE);
                Log.e("else error-->", "Proper Video URL is Missing");
                html5VideoPlayer.setVisibility(View.GONE);
                youTubePlayerView.setVisibility(View.GONE);
                quizStuffs.setVisibility(View.GONE);
                vimeoWebViewPlayer.setVisibility(View.GONE);
                emptyVideoScreen.setVisibility(View.VISIBLE);
                vimeoPlayerLib.setVisibility(View.GONE);
            }

            userFirstName = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).getString("userFirstName", "student");
            lessonName = eachLesson.getTitle();
            // chapterName comes from the intent and can be null, in which case string
            // concatenation writes the text "null".
            msg = "Hi..\nI've a doubt in :\nChapter : " + chapterName + "\nVideo : " + lessonName;

            // The flag button gets its listener only when a video lesson is picked, and the report
            // reads less_ID when Submit is pressed.
            mcv_flag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater li = LayoutInflater.from(LessonActivity.this);
                    View flag_error_prompt = li.inflate(R.layout.flag_error_prompt, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LessonActivity.this);
                    alertDialogBuilder.setView(flag_error_prompt);
                    EditText txt_et_new_msg = flag_error_prompt.findViewById(R.id.et_new_msg);

                    // set dialog message
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        SharedPreferences preferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
                                        // The fallback token here is "token", not the "loggedOut"
                                        // used by the other requests.
                                        String authToken = preferences.getString("userToken","token");

                                        // Two newlines are appended to the typed text before it is
                                        // sent.
                                        String flagMessage = txt_et_new_msg.getText().toString()+"\n\n";

                                        send_flag_lesson_error(authToken, flagMessage);

                                    } catch (Exception e) {
                                        Log.e("error-->",e.toString());
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });

        } else if (eachLesson.getLessonType().equals("other")) {

            html5VideoPlayer.setVisibility(View.GONE);
            emptyVideoScreen.setVisibility(View.GONE);
            youTubePlayerView.setVisibility(View.GONE);
            vimeoWebViewPlayer.setVisibility(View.GONE);
            quizStuffs.setVisibility(View.GONE);
            pdfViewArea.setVisibility(View.VISIBLE);
            vimeoPlayerLib.setVisibility(View.GONE);
            vimeoPlayerLib.pause();
            pdfWebview.getSettings().setJavaScriptEnabled(true);

            // Local client: its constructor hides the document and the full-screen button, shows
            // the spinner and records the start time, and onPageFinished decides whether to show
            // the document or load it again.
            class PdfWebviewClient extends WebViewClient {
                long startTime;

                public PdfWebviewClient(){
                    fullScreenLessonBtn.setVisibility(View.GONE);
                    pdfViewLayout.setVisibility(View.GONE);
                    pdfProgressBarLayout.setVisibility(View.VISIBLE);
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // reload the viewer if the page finished too quickly to have rendered the document
                    long endTime = System.currentTimeMillis();
                    // Integer division truncates, so a finish after 3.9 s gives 3 and reloads,
                    // while 4.0 s or more shows the layout. startTime is not reset on reload, so a
                    // second finish at 5 s after construction is shown.
                    long pageLoadTimeInSeconds = (endTime - startTime) / 1000;
                    if(pageLoadTimeInSeconds < 4){
                        pdfWebview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(mLesson.getAttachmentUrl()));
                    }else {
                        pdfProgressBarLayout.setVisibility(View.GONE);
                        pdfViewLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

            // The client is set before loadUrl so that the first page finish reaches
            // onPageFinished.
            pdfWebview.setWebViewClient(new PdfWebviewClient());

            // The attachment URL is encoded into the viewer's url parameter.
            pdfWebview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(mLesson.getAttachmentUrl()));
            // Opens the same viewer address in FullScreenPdfActivity; mLesson is read at click
            // time, so it is the lesson picked last.
            pdfFullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LessonActivity.this, FullScreenPdfActivity.class)
                            .putExtra("url", "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(mLesson.getAttachmentUrl())));
                }
            });


        } else if (eachLesson.getLessonType().equals("quiz")) {
            // load quiz according to lesson id
            progressBarForVideoPlayer.setVisibility(View.VISIBLE);
            fullScreenLessonBtn.setVisibility(View.GONE);
            emptyVideoScreen.setVisibility(View.GONE);
            html5VideoPlayer.setVisibility(View.GONE);
            pdfViewArea.setVisibility(View.GONE);
            // a Vimeo or YouTube lesson stops playing beside the quiz
            youTubePlayerView.setVisibility(View.GONE);
            vimeoPlayerLib.setVisibility(View.GONE);
            vimeoPlayerLib.pause();
            quizStuffs.setVisibility(View.VISIBLE);
            quizTitle.setText(eachLesson.getTitle());
            // The listener keeps eachLesson, so the quiz opened is this lesson's id even after
            // other picks.
            startQuiz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LessonActivity.this, QuizActivity.class);
                    intent.putExtra("lessonId", eachLesson.getId());
                    startActivity(intent);
                }
            });
            progressBarForVideoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Sends 1 for complete or 0 for incomplete to saveCourseProgress and returns 12 at once,
     * before the request finishes; the outcome only drives a toast and a log line.
     */
    @Override
    public int ToggleLessonCompletionStatus(LessonSchema eachLesson, boolean lessonCompletionStatus) {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences preferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String authToken = preferences.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Log.e("eachLesson.getId()", eachLesson.getId() + "@");
        Log.e("courseProgress-->", (lessonCompletionStatus ? 1 : 0) + "@");
        Call<LessonCompletionSchema> saveCourseProgressResult =
                api.saveCourseProgress(authToken, eachLesson.getId(), (lessonCompletionStatus ? 1 : 0));

        saveCourseProgressResult.enqueue(new Callback<LessonCompletionSchema>() {
            @Override
            public void onResponse(Call<LessonCompletionSchema> call, Response<LessonCompletionSchema> response) {
                LessonCompletionSchema completionSchema = response.body();
                progressBar.setVisibility(View.GONE);
                // A null body shows the retry toast but still falls through to the status log
                // below.
                if (completionSchema == null) {
                    Toast.makeText(LessonActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
                }

                if (lessonCompletionStatus) {
                    Log.e("lessonComplStatus-->", "Marked as Completed");
                }
                else
                {
                    Log.e("lessonComplStatus-->", "Marked as Incomplete");
                }
            }

            @Override
            public void onFailure(Call<LessonCompletionSchema> call, Throwable t) {
                Toast.makeText(LessonActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                return;
            }
        });

        return 12;
    }

    /**
     * Shows the VideoView and the loader, marks an HTML5 session for this URL and starts playback;
     * the listeners then hide the loader and reset the video to the start when it completes.
     */
    private void playHTML5Video(String videoUrl) {

        fullScreenLessonBtn.setVisibility(View.VISIBLE);
        pdfViewArea.setVisibility(View.GONE);
        emptyVideoScreen.setVisibility(View.GONE);
        progressBarForVideoPlayer.setVisibility(View.VISIBLE);
        html5VideoPlayer.setVisibility(View.VISIBLE);
        quizStuffs.setVisibility(View.GONE);

        // These fields let onPause, onResume and full screen save and restore this video's
        // position.
        isVideoSession = true;
        videoUrlForSave = videoUrl;
        vimeoPlayerLib.setVisibility(View.GONE);
        isVideoSessionV = false;

        html5VideoPlayer.setOnPreparedListener (new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A fresh MediaController is attached once the video reports its size, and the
                // loader is hidden at that point too.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        MediaController mediaController= new MediaController(LessonActivity.this);
                        html5VideoPlayer.setMediaController(mediaController);
                        mediaController.setAnchorView(html5VideoPlayer);
                        progressBarForVideoPlayer.setVisibility(View.GONE);
                    }
                });
            }
        });
        html5VideoPlayer.setVideoPath(videoUrl);

        MediaController mediaController= new MediaController(this);
        html5VideoPlayer.setMediaController(mediaController);
        mediaController.setAnchorView(html5VideoPlayer);
        // VideoView accepts start before the media is prepared and begins playing once preparation
        // finishes.
        html5VideoPlayer.start();
        html5VideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Log.e("VDOURLLLL-", videoUrl);
                // On completion the stored position becomes 0 and 0 is reported, so the next
                // resume starts from the beginning.
                html5VideoPlayer.seekTo(0);
                saveVideoProgress(videoUrl,0);
            }
        });

        MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                // the loading indicator follows the buffering state of the player
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        //   video started
                        progressBarForVideoPlayer.setVisibility(View.GONE);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        //   buffering started
                        progressBarForVideoPlayer.setVisibility(View.VISIBLE);
                        return true;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        //    buffering finished
                        progressBarForVideoPlayer.setVisibility(View.GONE);
                        return true;
                }
                // Returning false leaves all other info codes unhandled.
                return false;
            }
        };
        html5VideoPlayer.setOnInfoListener(infoListener);

    }

    /**
     * Hides the other views, shows the YouTube view and loads the id extracted from the URL into
     * the player that onCreate initialised.
     */
    private void playYouTubeVideo(final String videoUrl) {

        isVideoSession = false;
        isVideoSessionV = false;
        vimeoPlayerLib.setVisibility(View.GONE);
        fullScreenLessonBtn.setVisibility(View.GONE);
        progressBarForVideoPlayer.setVisibility(View.GONE);
        html5VideoPlayer.setVisibility(View.GONE);
        quizStuffs.setVisibility(View.GONE);
        pdfViewArea.setVisibility(View.GONE);
        emptyVideoScreen.setVisibility(View.GONE);
        vimeoWebViewPlayer.setVisibility(View.GONE);
        final String videoId = VideoConfig.extractYoutubeId(videoUrl);
        youTubePlayerView.setVisibility(View.VISIBLE);

        if (youTubePlayer == null) {
            Toast.makeText(this, "Video player is not ready..", Toast.LENGTH_SHORT).show();
            return;
        }
        youTubePlayer.loadVideo(videoId);
        youTubePlayer.setFullscreen(false);
        youTubePlayer.setShowFullscreenButton(true);
        // With FULLSCREEN_FLAG_CUSTOM_LAYOUT the app handles full screen itself; here that means
        // opening FullVideoPlayerActivity with type "YouTube" and the original URL.
        youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean isFullScreen) {
                Intent intent = new Intent(LessonActivity.this, FullVideoPlayerActivity.class);
                intent.putExtra("videoType", "YouTube");
                intent.putExtra("videoUrl", videoUrl);
                startActivity(intent);
            }
        });
    }

    /**
     * Marks a Vimeo session for this URL and loads its numeric id into the VimeoPlayerView; once
     * the player is ready it seeks to the saved seconds.
     */
    private void playVimeoOnLib(String videoUrl) {

        isVideoSession = false;
        isVideoSessionV = true;
        videoUrlForSaveV = videoUrl;
        progressBarForVideoPlayer.setVisibility(View.GONE);
        html5VideoPlayer.setVisibility(View.GONE);
        youTubePlayerView.setVisibility(View.GONE);
        quizStuffs.setVisibility(View.GONE);
        pdfViewArea.setVisibility(View.GONE);
        emptyVideoScreen.setVisibility(View.GONE);

        // The extracted id must parse as an int; a non-numeric id makes parseInt throw, the outer
        // catch logs it, and the view stays visible but empty.
        final String videoId = VideoConfig.extractVimeoId(videoUrl);
        Log.e("videoUrl-->", ""+videoUrl);
        Log.e("vimeoVideoId-->", "" + videoId);
        vimeoPlayerLib.setVisibility(View.VISIBLE);
        try {
            vimeoPlayerLib.initialize(true, Integer.parseInt(videoId), "");
            vimeoPlayerLib.loadVideo(Integer.parseInt(videoId));
            vimeoPlayerLib.addErrorListener(new VimeoPlayerErrorListener() {
                @Override
                public void onError(String message,String method, String name) {
                    Log.e("message-->", ""+message);
                    Log.e("method-->", ""+method);
                    Log.e("name-->", ""+name);
                }
            });
            vimeoPlayerLib.addReadyListener(new VimeoPlayerReadyListener() {
                @Override
                public void onReady(String title, float duration, TextTrack[] textTracks) {
                    Log.e("title-->", ""+title);
                    Log.e("duration-->", ""+duration);
                    try {
                        // resume from the saved position, playing only while the activity is shown
                        vimeoPlayerLib.seekTo(checkVideoProgressV(videoUrlForSaveV));
                        if(getWindow().getDecorView().getRootView().isShown()){
                            vimeoPlayerLib.play();
                            Log.e("isShown-->", "isShownYESYESYESYESYESYESYESYESYESYESYESYESYES");
                        } else {
                            Log.e("isShown-->", "isShownNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOTNOT");
                            // When the window is not shown, the player is paused, muted and
                            // redrawn rather than started.
                            vimeoPlayerLib.pause();
                            vimeoPlayerLib.setVolume(0);
                            vimeoPlayerLib.invalidate();
                        }
                        Log.e("CVPro-->",""+checkVideoProgressV(videoUrlForSaveV));
                    } catch (Exception e) {
                        // If seeking or reading the stored value throws, playback starts from 0.
                        vimeoPlayerLib.seekTo(0);
                        Log.e("Exception-->",""+e.toString());
                    }
                }

                @Override
                public void onInitFailed() {
                    Log.e("onInitFailed-->","");
                }
            });
            vimeoPlayerLib.setFullscreenVisibility(false);
        } catch (Exception e) {
            Log.e("Exception-->",""+e.toString());
        }
        fullScreenLessonBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Plays Vimeo in a WebView by loading the public player page with autoplay and display options
     * in the query; it sets no session flags, so no position is saved for this path.
     */
    private void playVimeoOnWebView(String videoUrl) {
        progressBarForVideoPlayer.setVisibility(View.GONE);
        html5VideoPlayer.setVisibility(View.GONE);
        youTubePlayerView.setVisibility(View.GONE);
        quizStuffs.setVisibility(View.GONE);
        pdfViewArea.setVisibility(View.GONE);
        emptyVideoScreen.setVisibility(View.GONE);

        final String videoId = VideoConfig.extractVimeoId(videoUrl);
        Log.e("vimeoVideoId-->", videoId);
        vimeoWebViewPlayer.setVisibility(View.VISIBLE);
        vimeoWebViewPlayer.getSettings().setJavaScriptEnabled(true);
        vimeoWebViewPlayer.getSettings().setDomStorageEnabled(true);
        vimeoWebViewPlayer.getSettings().setAppCacheEnabled(true);
        // Cache and database storage for the page go under the app's files directory.
        vimeoWebViewPlayer.getSettings().setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");
        vimeoWebViewPlayer.getSettings().setDatabaseEnabled(true);
        vimeoWebViewPlayer.getSettings().setDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");
        vimeoWebViewPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets the page start media without a tap, which the autoplay option in the query relies
        // on.
        vimeoWebViewPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        vimeoWebViewPlayer.loadUrl("https://player.vimeo.com/video/" + videoId + "?player_id=player&title=0&byline=0&portrait=0&autoplay=1&api=1&transparent=0");
        fullScreenLessonBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Passes the type, URL, lesson id as a string and courseId to FullVideoPlayerActivity, adds
     * the current seconds as "progress" for a Vimeo lesson, and saves positions before leaving.
     */
    public void fullScreenTheLesson(LessonSchema lessonSchema) {


        Intent intent = new Intent(this, FullVideoPlayerActivity.class);
        intent.putExtra("videoType", lessonSchema.getVideoType());
        intent.putExtra("videoUrl", lessonSchema.getVideoUrl());
        intent.putExtra("lessonID", ""+lessonSchema.getId());
        intent.putExtra("courseId", courseId);
        Log.e("videoType-->", lessonSchema.getVideoType());
        Log.e("videoUrl-->", lessonSchema.getVideoUrl());
        Log.e("lessonID-->", ""+"@" + lessonSchema.getId());
        Log.e("courseId-->", ""+"@" + courseId);

        if (isVideoSessionV){
            intent.putExtra("progress", vimeoPlayerLib.getCurrentTimeSeconds());
            Log.e("taime-->", ""+vimeoPlayerLib.getCurrentTimeSeconds());
            // New Save Video Position Vimeo Use
            Log.e("CurrentPosition--fulls>",""+vimeoPlayerLib.getCurrentTimeSeconds());
            saveVideoProgressVimeo(videoUrlForSaveV,vimeoPlayerLib.getCurrentTimeSeconds());
        }

        if ((isVideoSession)) {
            // The HTML5 position is saved here only while the video is playing; onPause saves it
            // again as the activity leaves the screen.
            if(html5VideoPlayer.isPlaying()) {
                Log.e("CurrentPosition--full>",""+html5VideoPlayer.getCurrentPosition());

                // New Save Video Position Use
                saveVideoProgress(videoUrlForSave,html5VideoPlayer.getCurrentPosition());

            }
        }

        vimeoPlayerLib.pause();
        startActivity(intent);

    }

    // Save the position of the video

    public void saveVideoProgressVimeo(String key, float value_progress) {

        Log.e("sVideoProgVimeoLib-->",""+value_progress);
        Log.e("savingVimeoLib-->",""+value_progress);
        // Stores float seconds under the URL key, then reports 1 to the server for less_ID rather
        // than the position.
        editorV = preferencesV.edit();
        editorV.putFloat(key, value_progress);
        editorV.apply();
        saveLastVideo(1);
    }

    // Check the position of the video
    public float checkVideoProgressV(String key) {
        // Returns 0 when nothing is stored for the URL.
        float progress = preferencesV.getFloat(key, 0);
        Log.e("checkVideoProgressV-->",""+progress);
        return progress;
    }

    // Save the position of the video
    public void saveVideoProgress(String key, int value_progress) {

        // Stores milliseconds under the URL key; positions above 5000 are moved back 5 seconds
        // first, so a resume starts a little earlier.
        Log.e("savevideourl-->",""+key);
        Log.e("saveVideoProgress-->",""+value_progress);

        // Example: 12000 is stored as 7000, while 5000 or less, including the 0 and 1 markers, is
        // stored unchanged.
        if (value_progress>5000) {
            value_progress = value_progress - 5000;
            Log.e("saving-->",""+value_progress);
        }

        editor = preferences.edit();
        editor.putInt(key, value_progress);
        editor.apply();

        // The server receives the adjusted value as well.
        saveLastVideo(value_progress);
    }

    /**
     * Reports a progress value for the lesson in less_ID; the Scalars converter reads the reply as
     * a plain string, which is only logged, and nothing is retried.
     */
    public  void saveLastVideo(int progress)
    {
        SharedPreferences preferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String authToken = preferences.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);

        // less_ID is empty if no lesson has been picked yet.
        Call<String> call = api.save_last_video(authToken,less_ID,progress);

        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                Log.e("onResponse-->","entereon response save");

                if(response.isSuccessful())
                {
                    if (response.body() != null)
                    {
                        Log.e("Response body-->", response.body().toString());
                    }
                    else {   // Response body is empty
                        Log.e("onEmptyResponse", "Returned empty body");
                    }
                }
                else
                {Log.e("respisSuccessful-->","failed");}

            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                Log.e("onFailure--> ", t.toString());
            }
        });

    }

    /**
     * Pauses Vimeo, then saves positions for whichever session flag is set, so leaving the screen
     * by any route stores the current video position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try
        {vimeoPlayerLib.pause();
            Log.e("vimeoPlayerLib-->","pause()in onPause"); }
        catch (Exception e){
            Log.e("vimeoPlayerLib-->","pause()"+e.toString()); }

        if ((isVideoSession)) {

            if(html5VideoPlayer.isPlaying()) {
                saveVideoProgress(videoUrlForSave,html5VideoPlayer.getCurrentPosition());
                Log.e("CurrentPosition-->",""+html5VideoPlayer.getCurrentPosition());
            }else {
                // The HTML5 position is saved whether or not the video is playing.
                saveVideoProgress(videoUrlForSave,html5VideoPlayer.getCurrentPosition());
                Log.e("CurrentPosition-else-->",""+html5VideoPlayer.getCurrentPosition());
            }

        }

        if (isVideoSessionV){
            // Wrapped in a try because reading the Vimeo position can fail if the player was never
            // set up.
            try
            {
                Log.e("CurrentPosition--fulls>",""+vimeoPlayerLib.getCurrentTimeSeconds());
                saveVideoProgressVimeo(videoUrlForSaveV,vimeoPlayerLib.getCurrentTimeSeconds());
            }
            catch(Exception e){ Log.e("Exception-->",""+e.toString()); }
        }


    }

    /**
     * Applies the status bar colour again and seeks back to stored positions; the HTML5 video is
     * also restarted, while Vimeo is only seeked, not resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        // This also runs after onCreate, when both flags are still false, so nothing is restored
        // on the first start.
        if (isVideoSession) {
            html5VideoPlayer.seekTo(checkVideoProgress(videoUrlForSave));
            html5VideoPlayer.start();
        }

        if (isVideoSessionV) {
            vimeoPlayerLib.seekTo(checkVideoProgressV(videoUrlForSaveV));
        }

    }

    // Check the position of the video
    public int checkVideoProgress(String key) {
        // Returns 0 ms when nothing is stored, and onResume seeks there.
        int progress = preferences.getInt(key, 0);
        Log.e("checkVideoProgress-->",""+progress);
        return progress;
    }

    /**
     * Sends the typed message with the lesson in less_ID; the thank-you toast shows only on
     * success, and the spinner is hidden in every outcome.
     */
    private void send_flag_lesson_error(String tok,String mes) {
        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.send_flag_lesson_error(tok,mes,less_ID);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    Log.e("onResponse-->","send flag success");
                    Toast.makeText(LessonActivity.this, "Thank you for your feedback..", Toast.LENGTH_SHORT).show();
                }
                else {Log.e("onResponse-->","send flag fail"); }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Given to the section adapter: it fetches the sections again when a network is connected or
     * connecting, and otherwise shows a toast and closes the activity.
     */
    public class refresh_list {
        public void refresh() {
            try {
                Context context = LessonActivity.this;
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, and null counts as
                // disconnected here.
                Boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (!isConnected) {
                    Toast.makeText(getApplicationContext(), "Please connect to Network", Toast.LENGTH_SHORT).show();
                    finish();
                }
                else {
                    // Rebuilds the list through the same request that onCreate made.
                    getAllSections();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
