/*
 * Fetches the live classes of the course saved in preferences and shows them as a vertical list.
 * onCreate reads the course id and token, then starts a single request. Its callback turns each
 * JSON object into a ModelRecycler and hands the rows to RetrofitAdapterStarter. When the reply
 * gives no rows, whether from an error code, an empty array or bad JSON, the screen closes with a
 * toast instead of showing an empty list. A network failure only shows a toast and leaves the
 * screen open.
 */
package com.belratec.brainykids.initsdk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Lists the teacher's live classes of the stored course; a tap (RetrofitAdapterStarter) opens
 * ZoomMeetingStart. Expects a JSON array of objects with the keys of the "zoom" answer: id,
 * zoom_id, password, title, subject, fromTime, toTime, status.
 */
public class ZoomLogin extends AppCompatActivity {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_login);

        recyclerView = findViewById(R.id.recyclerViewForLiveclasses);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new MultiplePulse());

        // Defaults to 0 when no course was stored, which is sent as "0".
        int mycourseID = getSharedPreferences(Helpers.SHARED_mycourse, MODE_PRIVATE).getInt("mycourseID", 0);
        // Falls back to "loggedOut" when no token is stored, and the request still goes out with
        // it.
        String token = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE).getString("userToken", "loggedOut");
        getLiveClasses(String.valueOf(mycourseID), token);
    }

    private void getLiveClasses(String courseId, String token) {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<String> call = api.zoom_teacher(courseId, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The progress bar is hidden first so that every branch below, including the early
                // finish, leaves no spinner showing.
                progressBar.setVisibility(View.GONE);
                ArrayList<ModelRecycler> rows = new ArrayList<>();
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("zoom_teacher-->", response.body());
                    try {
                        // A JSONException stops the loop but keeps the rows parsed before it; for
                        // example, an array whose third element is not an object still lists the
                        // first two.
                        JSONArray classes = new JSONArray(response.body());
                        for (int i = 0; i < classes.length(); i++) {
                            JSONObject c = classes.getJSONObject(i);
                            ModelRecycler model = new ModelRecycler();
                            // optString returns "" for a missing key, so absent fields show as
                            // empty instead of making the row fail.
                            model.setMeeting_id(c.optString("meeting_id"));
                            model.setZoom_id(c.optString("zoom_id"));
                            model.setPassword(c.optString("password"));
                            model.setTitle(c.optString("title"));
                            model.setSubject(c.optString("subject"));
                            model.setFromTime(c.optString("fromTime"));
                            model.setToTime(c.optString("toTime"));
                            model.setStatus(c.optString("status"));
                            rows.add(model);
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException-->", "" + e);
                    }
                }
                // Catches error codes, null bodies, empty arrays and unparsable bodies alike.
                if (rows.isEmpty()) {
                    Toast.makeText(ZoomLogin.this, "No live classes now..", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The adapter and layout manager are set together only after data arrives, so the
                // list stays blank until then.
                recyclerView.setAdapter(new RetrofitAdapterStarter(ZoomLogin.this, rows));
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("onFailure--> ", "" + t);
                Toast.makeText(ZoomLogin.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void handleBackButton(View view) {
        onBackPressed();
    }
}
