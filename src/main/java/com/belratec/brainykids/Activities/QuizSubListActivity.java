/*
 * Lists quiz subjects for the signed-in user. onCreate reads the saved user type and course id
 * from shared preferences, then asks the server for either the student list (filtered by course
 * id) or the teacher list. Both fetch methods build a Retrofit client with Gson and send the saved
 * token. They turn each returned schema into a Subject in mSubjects and hand that list to the
 * RecyclerView through SubjectAdapter. The spinner shows while a request is in flight and hides
 * when it answers or fails, and the window is marked secure so its content is kept out of
 * screenshots.
 */
package com.belratec.brainykids.Activities;

import static com.belratec.brainykids.Utils.Helpers.SHARED_PREF;
import static com.belratec.brainykids.Utils.Helpers.SHARED_mycourse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Adapters.SubjectAdapter;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
import com.belratec.brainykids.Models.Subject;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuizSubListActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Each fetch replaces this with a fresh list before the request, so a repeated fetch starts
     * empty instead of appending to earlier results; the adapter is then built over this same list
     * instance.
     */
    private ArrayList<Subject> mSubjects = new ArrayList<>();
    private RecyclerView recyclerViewForCategories = null;
    /**
     * Course id saved under "mycourseID", or 0 when nothing was saved; only the student request
     * sends it.
     */
    int mycourseID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_sub_list);
        // FLAG_SECURE blocks screenshots and display on non-secure screens for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        recyclerViewForCategories = findViewById(R.id.recyclerViewForCategories);
        initProgressBar();
        // initProgressBar must run before this line, because progressBar is only assigned there;
        // the spinner stays hidden until a fetch starts.
        progressBar.setVisibility(View.INVISIBLE);

        SharedPreferences mycourseSharedPref = getApplicationContext().getSharedPreferences(SHARED_mycourse,
                Context.MODE_PRIVATE);
        mycourseID = mycourseSharedPref.getInt("mycourseID", 0);

        SharedPreferences userSharedPref = getSharedPreferences(SHARED_PREF,
                Context.MODE_PRIVATE);
        // The default 2 matches neither branch below, so when u_type was never saved no request is
        // made and the list stays empty; SignInActivity stores this value from the login response.
        int u_type = userSharedPref.getInt("u_type", 2);
        Log.e("main u_type--t1-s0-->", "@-->" + u_type);

        if (u_type == 0) {
            getAllSubjects();
        } else if (u_type == 1) {
            getAllSubjects_teacher();
        }

    } // end of OnCreate method

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        // Replaces the bar's default indeterminate animation with the SpinKit pulse drawable.
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }

    //Fetching Subjects for Teachers
    private void getAllSubjects_teacher() {
        progressBar.setVisibility(View.VISIBLE);
        mSubjects = new ArrayList<>();

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREF,
                Context.MODE_PRIVATE);
        // When no token is saved, the literal "loggedOut" is sent as the token and the server
        // decides what to return.
        String userToken = preferences.getString("userToken", "loggedOut");


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<List<SubjectSchema>> call = api.getAllSubjects_teacher(userToken);

        // enqueue returns at once, and Retrofit on Android delivers the callbacks on the main
        // thread, so they can touch views directly.
        call.enqueue(new Callback<List<SubjectSchema>>() {
            @Override
            public void onResponse(Call<List<SubjectSchema>> call, Response<List<SubjectSchema>> response) {

                // The body is null for a non-success response; then no list is built and only the
                // spinner is hidden, with no message to the user.
                List<SubjectSchema> subjectSchemaList = response.body();
                if (subjectSchemaList != null) {
                    for (SubjectSchema subjectSchema : subjectSchemaList) {
                        mSubjects.add(new Subject(
                                subjectSchema.getId(),
                                subjectSchema.getTitle(),
                                subjectSchema.getThumbnail(),
                                subjectSchema.getCompletedLessonNumber(),
                                subjectSchema.getVideoCount(),
                                subjectSchema.getIcon(),
                                subjectSchema.getFree(),
                                subjectSchema.getSchedule_status(),
                                subjectSchema.getSchedule_date(),
                                subjectSchema.getCourse_title()
                        ));

                    }
                    // The adapter is attached only after every item has been added, so it never
                    // sees a partly filled list.
                    initSubjectRecyclerView_t();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<SubjectSchema>> call, Throwable t) {
                Toast.makeText(QuizSubListActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initSubjectRecyclerView_t() {
        SubjectAdapter subjectAdapterMaterial = new SubjectAdapter(getApplicationContext(), mSubjects);
        recyclerViewForCategories.setAdapter(subjectAdapterMaterial);
        // A grid with span count 1 lays the subjects out in a single column.
        recyclerViewForCategories.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
    }

    //Fetching Subjects for Students
    private void getAllSubjects() {
        progressBar.setVisibility(View.VISIBLE);
        mSubjects = new ArrayList<>();

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREF,
                Context.MODE_PRIVATE);
        String userToken = preferences.getString("userToken", "loggedOut");


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        // Unlike the teacher request, this one narrows the subjects to the saved course id.
        Call<List<SubjectSchema>> call = api.getAllSubjects(userToken, mycourseID);

        call.enqueue(new Callback<List<SubjectSchema>>() {
            @Override
            public void onResponse(Call<List<SubjectSchema>> call, Response<List<SubjectSchema>> response) {

                List<SubjectSchema> subjectSchemaList = response.body();
                if (subjectSchemaList != null) {
                    for (SubjectSchema subjectSchema : subjectSchemaList) {
                        mSubjects.add(new Subject(
                                subjectSchema.getId(),
                                subjectSchema.getTitle(),
                                subjectSchema.getThumbnail(),
                                subjectSchema.getCompletedLessonNumber(),
                                subjectSchema.getVideoCount(),
                                subjectSchema.getIcon(),
                                subjectSchema.getFree(),
                                subjectSchema.getSchedule_status(),
                                subjectSchema.getSchedule_date(),
                                subjectSchema.getCourse_title()
                        ));

                    }
                    initSubjectRecyclerView_s();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<SubjectSchema>> call, Throwable t) {
                Toast.makeText(QuizSubListActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void initSubjectRecyclerView_s() {
        SubjectAdapter subjectAdapterMaterial = new SubjectAdapter(getApplicationContext(), mSubjects);
        // For an empty adapter the user is told and finish() is called, but finish() only
        // schedules the close, so the adapter is still attached below before the activity goes
        // away.
        if (subjectAdapterMaterial.getItemCount() == 0) {
            Toast.makeText(this, "No subjects..", Toast.LENGTH_SHORT).show();
            finish();
        }

        recyclerViewForCategories.setAdapter(subjectAdapterMaterial);
        // Students get a plain vertical list, while teachers get the one-column grid.
        recyclerViewForCategories.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Takes a View so it matches the shape of a click handler, and runs the same back navigation
     * as the system back button.
     */
    public void handleBackButton(View view) {
        super.onBackPressed();
    }
}
