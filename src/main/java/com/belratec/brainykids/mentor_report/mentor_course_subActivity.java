/*
 * Loads the subjects assigned to the logged-in mentor and lists them, with pull-down refresh.
 * onCreate starts the first load at once. fetchJSON reads the saved user token and calls the
 * subjects endpoint through Retrofit with a plain-string converter, then passes the body to
 * writeRecycler, which parses it into ModelRecycler_course_subject rows and installs a new
 * RetrofitAdapter_course_subject. The refresh spinner is switched on before each fetch and off in
 * both response callbacks. An empty list, an unsuccessful or empty response, or a network failure
 * shows a toast and closes the screen.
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

public class mentor_course_subActivity extends AppCompatActivity {
    private RetrofitAdapter_course_subject retrofitAdapter;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentor_course_sub);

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
        // A fling with non-zero horizontal velocity disables swipe-to-refresh, and a fling with
        // zero horizontal velocity enables it again. Returning false leaves the fling itself to
        // RecyclerView's default handling.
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
        // The first load skips the connectivity check, so a missing network shows up later in
        // onFailure, which closes the screen.
        try {
            swipeLayout.setRefreshing(true);
            fetchJSON();
        } catch (Exception e) {
        }


    }

    private void writeRecycler(String response) {
        Log.e("response--->", response);

        try {
            ArrayList<ModelRecycler_course_subject> modelArrayList = new ArrayList<>();
            JSONObject mJsonResponse = new JSONObject(response);
            // Items sit under numeric string keys "0", "1" and so on, and the loop stops one short
            // of the number of top-level keys. A response with 4 keys therefore yields rows from
            // "0", "1" and "2". A key that is missing or not an object throws JSONException, which
            // is caught below and leaves the previous list on screen.
            for (int i = 0; i < mJsonResponse.length() - 1; i++) {
                ModelRecycler_course_subject model = new ModelRecycler_course_subject();
                JSONObject dataobj = mJsonResponse.getJSONObject(String.valueOf(i));
                model.setId(dataobj.getString("section_id"));
                model.setSection(dataobj.getString("section"));
                model.setCourse(dataobj.getString("course"));


                modelArrayList.add(model);
            }
            // Every successful parse installs a new adapter and layout manager, replacing whatever
            // the last refresh showed.
            if (modelArrayList.size() >= 1) {
                retrofitAdapter = new RetrofitAdapter_course_subject(this, modelArrayList);
                retrofitAdapter.hasStableIds();
                recyclerView.setAdapter(retrofitAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            } else {
                // With no rows the screen is closed rather than shown empty.
                Toast.makeText(this, "No subjects..", Toast.LENGTH_SHORT).show();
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
          // If no token has been saved, the literal "loggedOut" is sent as the token.
          token = pref1.getString("userToken","loggedOut");

        // The client is rebuilt on each fetch. The scalars converter hands the body over as the
        // raw string that writeRecycler parses itself.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api apiService =
                retrofit.create(Api.class);





        Call<String> call = apiService.get_subjects_by_mentor_id(token);
        // Retrofit on Android delivers these callbacks on the main thread, so they can update
        // views and show toasts directly.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("onSuccess", response.body().toString());
                        String jsonresponse = response.body().toString();
                        writeRecycler(jsonresponse);

                    } else {
                        Toast.makeText(mentor_course_subActivity.this, "No data.. ", Toast.LENGTH_SHORT).show();
                        Log.e("onEmptyResponse", "Returned empty response");
                        finish();

                    }
                } else {
                    Toast.makeText(mentor_course_subActivity.this, "No data..", Toast.LENGTH_SHORT).show();
                    Log.e("respisSuccessful-->", "No data fetched..");
                    finish();

                }
                // This runs after finish() as well, so every onResponse branch stops the spinner.
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                swipeLayout.setRefreshing(false);
                Toast.makeText(mentor_course_subActivity.this, "No data fetched..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", "" + t);

                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's home button behaves like the system back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void handleBackButton(View view) {
        super.onBackPressed();
    }
}
