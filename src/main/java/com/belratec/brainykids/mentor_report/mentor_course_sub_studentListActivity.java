/*
 * Lists the students of one section for the logged-in mentor, with pull-down refresh. The section
 * id comes from the launching intent's "section_id" extra, defaulting to "0", and is sent with the
 * saved user token to the students endpoint. writeRecycler turns the returned JSON into rows and
 * hands them to RetrofitAdapter_course_subject_studentList, whose row taps carry the student and
 * section ids on to the analysis screen. The refresh spinner is set before each fetch and cleared
 * in both callbacks. An empty list, an unsuccessful or empty response, or a network failure shows
 * a toast and finishes the activity.
 */
package com.belratec.brainykids.mentor_report;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class mentor_course_sub_studentListActivity extends AppCompatActivity {
    private RetrofitAdapter_course_subject_studentList retrofitAdapter;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    /**
     * This value is sent as the section filter and copied into every row. It stays "0" if the
     * launching intent has no "section_id" extra.
     */
    String section_id="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentor_course_sub_studentlist);

        recyclerView = findViewById(R.id.recycler);

        swipeLayout = findViewById(R.id.srl);
        // A pull-down fetches only when a network is active or connecting; otherwise it just shows
        // a toast.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    final boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                    if (!connected) {
                        Toast.makeText(getApplicationContext(), "Please connect to Network", Toast.LENGTH_SHORT).show();
                    } else {
                        swipeLayout.setRefreshing(true);
                        fetchJSON();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A fling with non-zero horizontal velocity disables swipe-to-refresh, and one with zero
        // horizontal velocity enables it again. Returning false keeps RecyclerView's own fling
        // behaviour.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (velocityX == 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }
                return false;
            }
        });
        // The first load has no connectivity check, so a missing network is reported through
        // onFailure, which closes the screen.
        try {
            swipeLayout.setRefreshing(true);
            fetchJSON();
        } catch (Exception e) {
        }


    }

    private void writeRecycler(String response) {

        try {
            ArrayList<ModelRecycler_course_subject_studentList> modelArrayList = new ArrayList<>();
            JSONObject mJsonResponse = new JSONObject(response);
            // Students sit under numeric string keys, and the loop reads one fewer than the number
            // of top-level keys. A response with 3 keys gives rows from "0" and "1". A missing key
            // or a missing field throws JSONException, which is caught below, so no new list is
            // shown.
            for (int i = 0; i < mJsonResponse.length() - 1; i++) {
                ModelRecycler_course_subject_studentList model = new ModelRecycler_course_subject_studentList();
                JSONObject dataobj = mJsonResponse.getJSONObject(String.valueOf(i));
                model.setId(dataobj.getString("id"));
                // Every row gets the section id this screen was opened with, so the adapter can
                // pass it on when a student is tapped.
                model.setSection_id(""+section_id);
                // The display name joins first and last name with one space, so "first" and "last"
                // become "first last".
                model.setName(dataobj.getString("first_name")+" "+dataobj.getString("last_name"));
                model.setPhone(dataobj.getString("phone"));


                modelArrayList.add(model);
            }
            // Each successful parse replaces the adapter and layout manager, so a refresh fully
            // redraws the list.
            if (modelArrayList.size() >= 1) {
                retrofitAdapter = new RetrofitAdapter_course_subject_studentList(this, modelArrayList);
                retrofitAdapter.hasStableIds();
                recyclerView.setAdapter(retrofitAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            } else {
                // An empty student list closes the screen instead of showing a blank list.
                Toast.makeText(this, "No students..", Toast.LENGTH_SHORT).show();
                finish();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("JSONException-->", "" + e);
        }
    }
    private void fetchJSON() {
        Context ctx;
        SharedPreferences pref;
        ctx = getApplicationContext();
        pref = ctx.getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE);
        final int id = pref.getInt("mycourseID", 0); // Private

         SharedPreferences pref1;
         String token;
        pref1 = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
          // Without a saved token, the literal "loggedOut" is sent as the token.
          token = pref1.getString("userToken","loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api apiService =
                retrofit.create(Api.class);
        // The extra is read again on every fetch, so a refresh queries the same section as the
        // first load.
        if (getIntent().hasExtra("section_id")) {
            section_id =getIntent().getStringExtra("section_id");
        }




        Call<String> call = apiService.get_students_by_mentor_section_id(section_id,token);
        // Retrofit on Android delivers these callbacks on the main thread, so they may touch views
        // and show toasts directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("call.request()-->", "" + call.request().toString());
                        String jsonresponse = response.body().toString();
                        writeRecycler(jsonresponse);

                    } else {
                        Toast.makeText(mentor_course_sub_studentListActivity.this, "No data.. ", Toast.LENGTH_SHORT).show();
                        Log.e("onEmptyResponse", "Returned empty response");
                        finish();

                    }
                } else {
                    Toast.makeText(mentor_course_sub_studentListActivity.this, "No data..", Toast.LENGTH_SHORT).show();
                    Log.e("respisSuccessful-->", "No data fetched..");
                    finish();

                }
                // This runs after finish() as well, so the spinner stops in every onResponse
                // branch.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                swipeLayout.setRefreshing(false);
                Toast.makeText(mentor_course_sub_studentListActivity.this, "No data fetched..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", "" + t);

                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button acts like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void handleBackButton(View view) {
        super.onBackPressed();
    }
}
