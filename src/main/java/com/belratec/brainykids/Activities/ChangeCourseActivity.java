/*
 * Lets a logged-in user switch to another course. It fetches the courses the user is enrolled in,
 * shows them in a spinner, and sends an enrol request for the chosen one when the update button is
 * pressed. The spinner listener writes the chosen course id into selectedCourse, which send_enroll
 * reads, so the request uses whatever was last selected. The button sends only when the stored
 * userValidity flag is 1 and an active network is present. A reply with success "1" opens
 * MainActivity; "0" or a non-200 status asks the user to try again.
 */
package com.belratec.brainykids.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.JSONSchemas.IDTITLESchema;
import com.belratec.brainykids.Models.ID_TITLE;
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

public class ChangeCourseActivity extends AppCompatActivity {

    private static final String TAG = "AccFragment";
    private ProgressBar progressBar;
    Button updateButton;
    LinearLayout ll_course;
    /**
     * The course id sent by send_enroll; it stays 0 until the spinner reports a selection.
     */
    private int selectedCourse;
    ArrayAdapter<ID_TITLE> courseArrayAdapter;
    /**
     * The spinner's adapter is built over this same list, so a spinner position maps straight to
     * an entry here.
     */
    private ArrayList<ID_TITLE> mCourses;
    private Spinner courseSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_course);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // init must run before the fetch, because the response handler changes the visibility of
        // ll_course and updateButton.
        init();
        // progressBar must exist before get_enroled_courses makes it visible.
        initProgressBar();
        get_enroled_courses();
    }

    private void init() {
        ll_course = findViewById(R.id.ll_course);
        updateButton = findViewById(R.id.updateButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoggedIn()) {
                    try {
                        // getActiveNetworkInfo returns null when no network is active, so a null
                        // manager and null info both count as offline.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = null;
                        if (connectivityManager != null) {
                            networkInfo = connectivityManager.getActiveNetworkInfo();
                        }
                        // isConnectedOrConnecting also accepts a network that is still being set
                        // up.
                        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                        if (!isConnected) {
                            Toast.makeText(getApplicationContext(), "Please connect to Network", Toast.LENGTH_SHORT).show();
                        } else {
                            send_enroll();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Login is judged by the userValidity flag, not by the token.
                    Toast.makeText(ChangeCourseActivity.this, "Log In First", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void get_enroled_courses() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        final String token = sharedPref.getString("userToken", "loggedOut");
        Retrofit retro = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();

        Api api = retro.create(Api.class);
        mCourses = new ArrayList<>();
        Call<List<IDTITLESchema>> call = api.get_enroled_courses(token);
        call.enqueue(new Callback<List<IDTITLESchema>>() {
            @Override
            public void onResponse(Call<List<IDTITLESchema>> call, Response<List<IDTITLESchema>> response) {
                // A null body, as Retrofit gives for a non-200 reply, leaves mCourses empty and
                // falls through to the "No course.." branch.
                List<IDTITLESchema> idtitleSchemaList = response.body();
                if (idtitleSchemaList != null) {
                    for (IDTITLESchema i : idtitleSchemaList) {
                        mCourses.add(new ID_TITLE(i.getId(), i.getTitle()));
                    }
                }
                // With at least one course, the picker and button are shown; otherwise both are
                // hidden, so no enrol request can be sent.
                if (mCourses.size() >= 1) {
                    ll_course.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    Spinner courseSpinner = findViewById(R.id.spn_course);
                    // ArrayAdapter shows each ID_TITLE through its toString.
                    courseArrayAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, mCourses);
                    courseArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    courseSpinner.setAdapter(courseArrayAdapter);
                    courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Positions match mCourses because the adapter wraps that same list.
                            setSelectedCourse(mCourses.get(position));
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    Toast.makeText(ChangeCourseActivity.this, "No course..", Toast.LENGTH_SHORT).show();
                    ll_course.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);
                }
                progressBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onFailure(Call<List<IDTITLESchema>> call, Throwable t) {

                Toast.makeText(getApplicationContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                Log.e("t--> ", "@" + t.toString());
            }
        });
    }

    public void setSelectedCourse(ID_TITLE courseTitle) {
        // Only the id is kept, because the enrol call needs nothing else.
        selectedCourse = courseTitle.getId();
        Log.e("selectedCourse--> ", "@" + selectedCourse);
    }

    private void send_enroll() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        final String token = sharedPref.getString("userToken", "loggedOut");

        Retrofit retro = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create()).build();

        Api api = retro.create(Api.class);
        // selectedCourse is read at call time, so the id sent is whatever the spinner last
        // reported, or 0 if it reported none.
        Call<String> call = api.enrol(selectedCourse, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Please Try again..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", t.toString());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 200) {
                    String responseBody = response.body();
                    try {
                        // A body that is not a JSON object, or has no "success" key, throws
                        // JSONException, which is only printed; the bar is still hidden
                        // afterwards.
                        JSONObject jsonObject = new JSONObject(responseBody);
                        Log.e("success", jsonObject.getString("success"));
                        // "success" is compared as a string: "0" means refused, "1" means
                        // enrolled, and any other value shows nothing.
                        if (jsonObject.getString("success").equals("0")) {
                            Toast.makeText(ChangeCourseActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
                        } else if (jsonObject.getString("success").equals("1")) {
                            Toast.makeText(getApplicationContext(), "Successfully enrolled..", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // With CLEAR_TOP, when a MainActivity is already below this screen in
                            // the task, the activities above it, this one included, are closed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("sign", "sign");
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any status other than 200 gets a long retry toast, and the body is not read.
                    Toast.makeText(getApplicationContext(), "Failed..Try again..", Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        Sprite multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }
    private boolean isLoggedIn() {
        int userValidity = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).getInt("userValidity", 0);
        // The flag defaults to 0 when it was never stored, so a missing value counts as logged
        // out.
        return userValidity == 1;
    }

    public void handleBackButton(View v) {
        // Calls onBackPressed directly, so a back control in the layout acts like the system back
        // key.
        super.onBackPressed();
    }
}
