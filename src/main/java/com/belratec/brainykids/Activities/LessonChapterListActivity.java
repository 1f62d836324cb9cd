/*
 * Lists the chapters of one subject and offers a resume card for the last video watched in it.
 * onCreate reads the course ID from its own preference file, takes the subject ID, name and
 * thumbnail from the intent, binds the resume-card views while hiding them, and starts two
 * independent requests. getAllChapters loads the chapters through Retrofit with Gson, maps them to
 * Subject models and shows them with ChapterAdapter_Lesson. It finishes the activity on an empty
 * list or a non-200 reply. getLastVideo reads a raw string reply, parses it with org.json and
 * fills the card; tapping the card opens FullVideoPlayerActivity. onResume asks for the card again
 * so it reflects the latest progress.
 */
package com.belratec.brainykids.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Adapters.ChapterAdapter_Lesson;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LessonChapterListActivity extends AppCompatActivity {
    /**
     * Read from the Helpers.SHARED_mycourse preference file, defaulting to 0, and sent with both
     * requests and the player intent.
     */
    int mycourseID;
    LinearLayout llvdo;
    TextView tv_title;
    TextView tv_subchap;
    TextView tv_duration;
    TextView tv_type;
    TextView tv_vdo_url;
    TextView tv_chapter_id;
    TextView tv_lesson_id;
    TextView tv_resume;
    ProgressBar pb_last_vdo;

    /**
     * Replaced by a new list on every chapter response, so old results never mix with new ones.
     */
    private ArrayList<Subject> mChapters = new ArrayList<>();
    private RecyclerView recyclerViewForCategories = null;
    private ProgressBar progressBar;
    int subjectID;
    String subjectName = "";
    String subjectThumbnail = "";
    ImageView iv;
    Intent intent;
    TextView tv_subject;
    TextView tv_chapter_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_chapter_list);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        recyclerViewForCategories = findViewById(R.id.recyclerViewForCategories);
        tv_chapter_count = findViewById(R.id.tv_chapter_count);
        initProgressBar();
        // The spinner stays hidden until getAllChapters shows it at the start of the request.
        progressBar.setVisibility(View.INVISIBLE);

        mycourseID = getApplicationContext().getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE).getInt("mycourseID", 0);
        intent = getIntent();
        // Without a "subjectID" extra, subjectID stays 0, the label and thumbnail are left as laid
        // out, and both requests are still sent with ID 0.
        if (intent.hasExtra("subjectID")) {
            subjectID = intent.getIntExtra("subjectID", 0);
            subjectName = intent.getStringExtra("subjectName");
            tv_subject = findViewById(R.id.categoriesLabel);
            tv_subject.setText(subjectName);
            iv = findViewById(R.id.iv);
            subjectThumbnail = intent.getStringExtra("subjectThumbnail");
            try {
                // Glide loads the thumbnail asynchronously; the catch only covers exceptions
                // thrown while the request is being built, which are logged.
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .optionalCenterCrop()
                        .load(subjectThumbnail).into(iv);

            } catch (Exception e) {
                Log.e("Exception-->", e.toString());
            }
        }

        tv_title = findViewById(R.id.title);
        tv_subchap = findViewById(R.id.sub_chap);
        tv_duration = findViewById(R.id.duration);
        tv_type = findViewById(R.id.video_type);
        tv_vdo_url = findViewById(R.id.video_url);
        tv_lesson_id = findViewById(R.id.lesson_id);
        tv_chapter_id = findViewById(R.id.chapter_id);
        llvdo = findViewById(R.id.ll_lastvdo);
        // The resume card and its label stay hidden until getLastVideo parses a non-empty reply.
        llvdo.setVisibility(View.GONE);
        tv_resume = findViewById(R.id.resume_text);
        tv_resume.setVisibility(View.GONE);
        pb_last_vdo = findViewById(R.id.pb_last_vdo);
        // Both requests are enqueued independently, so either reply may arrive first; they touch
        // separate views.
        getAllChapters();
        getLastVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the resume card each time the screen comes back to the foreground, for example
        // after the player finishes.
        getLastVideo();
    }

    private void getAllChapters() {
        progressBar.setVisibility(View.VISIBLE);

        SharedPreferences prefs =  getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // A missing token is sent as the literal "loggedOut".
        String usetToken = prefs.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // The student endpoint is the default, and the branches below replace it only for a
        // teacher; for example, u_type 1 picks the teacher call, while a missing key reads as 2,
        // matches neither branch and keeps this student call.
        Call<List<SubjectSchema>> callToAllChapters = api.getAllChapterBySubject(usetToken, mycourseID, subjectID);

        // 0 = student, 1 = teacher
        int u_type = prefs.getInt("u_type", 2);
        Log.e("main u_type--t1-s0-->", "@-->" + u_type);
        if (u_type == 0) {
            callToAllChapters = api.getAllChapterBySubject(usetToken, mycourseID, subjectID);
        } else if (u_type == 1) {
            callToAllChapters = api.getAllChapterBySubject_teacher(usetToken, mycourseID, subjectID);

        }
        // Retrofit on Android delivers callbacks on the main thread, which is why the views are
        // updated directly inside them.
        callToAllChapters.enqueue(new Callback<List<SubjectSchema>>() {
            @Override
            public void onResponse(Call<List<SubjectSchema>> call, Response<List<SubjectSchema>> response) {
                mChapters = new ArrayList<>();
                if (response.code() == 200) {
                    List<SubjectSchema> mySubjects = response.body();
                    if (mySubjects != null) {
                        for (SubjectSchema subject : mySubjects) {
                            // Each schema is copied into a Subject, with the fourth constructor
                            // argument fixed at 0.
                            mChapters.add(new Subject(subject.getId(),
                                    subject.getTitle(),
                                    subject.getThumbnail(),
                                    0,
                                    subject.getVideoCount(),
                                    subject.getIcon(),
                                    subject.getFree(),
                                    subject.getSchedule_status(),
                                    subject.getSchedule_date(),
                                    subject.getCourse_title()));
                        }
                        // An empty list shows a toast and closes the screen; a null body skips
                        // both paths, leaving the list empty with the spinner hidden.
                        if (mChapters.size() >= 1) {
                            initChapterRecyclerView();
                        } else {
                            Toast.makeText(LessonChapterListActivity.this, "No Chapters..", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } else {
                    // Any code other than 200, including other 2xx codes, is treated as a failure
                    // that closes the screen.
                    Toast.makeText(LessonChapterListActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
                    finish();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<SubjectSchema>> call, Throwable t) {
                // A network failure only hides the spinner; the screen stays open with no
                // chapters.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initChapterRecyclerView() {
        // Built with the application context and the chapter list just filled in by the response.
        ChapterAdapter_Lesson chapterRecyclerAdapter = new ChapterAdapter_Lesson(getApplicationContext(), mChapters);

        // Checks the adapter's own item count before attaching, so a zero count closes the screen
        // just as an empty reply does.
        if (chapterRecyclerAdapter.getItemCount() == 0) {
            Toast.makeText(this, "No Chapters..", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            recyclerViewForCategories.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerViewForCategories.setAdapter(chapterRecyclerAdapter);
            // Picks singular or plural text, for example "1 chapter" but "4 chapters".
            if (chapterRecyclerAdapter.getItemCount() == 1) {
                tv_chapter_count.setText(chapterRecyclerAdapter.getItemCount() + " chapter");
            } else {
                tv_chapter_count.setText(chapterRecyclerAdapter.getItemCount() + " chapters");
            }
        }
    }

    public void getLastVideo() {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String userTokenForApi = prefs.getString("userToken", "loggedOut");

        // The scalars converter hands the body over as a raw String, which allows the "[]" check
        // before JSON parsing.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<String> callToLastVideo = api.get_last_video_by_subjectID(
                userTokenForApi, subjectID

        );
        callToLastVideo.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    if (response.isSuccessful()) {
                        // A body of "[]" means there is no last video, so the card stays hidden.
                        if (response.body() != null && !response.body().equals("[]")) {
                            try {
                                String jsonResp = response.body().toString();
                                // The body must be a JSON object; any getString key that is
                                // missing throws JSONException, which is caught below and leaves
                                // the card hidden.
                                JSONObject json = new JSONObject(jsonResp);
                                String title = json.getString("title");
                                // The value is discarded, but getString still requires the
                                // "subject" key to be present.
                                json.getString("subject");
                                String chapter = json.getString("chapter");
                                String duration = json.getString("duration");
                                String video_type = json.getString("video_type");
                                String video_url = json.getString("video_url");
                                String chapter_id = json.getString("chapter_id");
                                String lesson_id = json.getString("lesson_id");
                                // optInt returns 0 when "progress" is absent or not numeric, so
                                // the bar then shows empty.
                                int progress = json.optInt("progress");

                                tv_title.setText(title);
                                tv_subchap.setText(chapter);
                                tv_duration.setText(duration);
                                tv_type.setText(video_type);
                                tv_vdo_url.setText(video_url);
                                tv_chapter_id.setText(chapter_id);
                                tv_lesson_id.setText(lesson_id);
                                pb_last_vdo.setProgress(progress);

                                llvdo.setVisibility(View.VISIBLE);
                                tv_resume.setVisibility(View.VISIBLE);

                                // The listener captures this reply's values, and each refresh
                                // installs a new listener, so a tap always plays the most recently
                                // fetched video.
                                llvdo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The values are put under several key spellings;
                                        // FullVideoPlayerActivity reads "videoType" and "videoUrl"
                                        // from them, and chapterID is sent as an int while the
                                        // other IDs are sent as strings.
                                        Intent intent = new Intent(getApplicationContext(), FullVideoPlayerActivity.class);
                                        intent.putExtra("videoType", video_type);
                                        intent.putExtra("videoUrl", video_url);
                                        intent.putExtra("lessonID", lesson_id);
                                        intent.putExtra("chapterID", Integer.parseInt(chapter_id));
                                        intent.putExtra("title", title);
                                        intent.putExtra("courseID", mycourseID);
                                        intent.putExtra("courseId", mycourseID);
                                        intent.putExtra("chapterName", chapter);
                                        intent.putExtra("lessonId", lesson_id);
                                        intent.putExtra("video_url", video_url);
                                        intent.putExtra("video_type", video_type);
                                        intent.putExtra("resume", "resume");
                                        startActivity(intent);
                                    }
                                });


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Log.e("onEmptyResponse", "Returned empty body");
                        }
                    } else {
                        Log.e("respisSuccessful-->", "failed");
                    }
                } catch (Exception e) {
                    Log.e("Exception-->", e.toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
            }
        });
    }


    /**
     * Must run before progressBar is used, since onCreate hides it right after this call; the
     * SpinKit MultiplePulse drawable replaces the default indeterminate animation.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulseDrawable = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulseDrawable);
    }

    /**
     * Takes the default back behaviour, which finishes this activity; its signature suits an
     * android:onClick attribute.
     */
    public void handleBackButton(View view) {
        super.onBackPressed();
    }

}
