/*
 * Fetches per-chapter progress for the student and section named in the intent and lists one line
 * of text per chapter. onCreate reads the two ids, then fetchJSON sends them with the stored
 * token. A successful body goes to writeList, which formats the lines and sets a plain list
 * adapter. Every path that ends with no lines shows a toast and closes the screen: an error code,
 * a null body, a network failure, bad JSON or an empty array.
 */
package com.belratec.brainykids.mentor_report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
 * Shows one student's progress in one section, one line per chapter: its title and the lessons
 * completed out of the total. Expects a JSON array of {"title", "completed", "total"}.
 */
public class MentorAnalysisActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Package-private and defaulting to "0", which is sent when the intent lacks the matching
     * extra.
     */
    String student_id = "0", section_id = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mentor_analysis);

        listView = findViewById(R.id.analysisList);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new MultiplePulse());

        if (getIntent().hasExtra("student_id")) {
            student_id = getIntent().getStringExtra("student_id");
        }
        if (getIntent().hasExtra("section_id")) {
            section_id = getIntent().getStringExtra("section_id");
        }
        fetchJSON();
    }

    private void fetchJSON() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences pref = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // Falls back to "loggedOut" when no token is stored.
        String token = pref.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api apiService = retrofit.create(Api.class);
        Call<String> call = apiService.get_student_analysis(student_id, section_id, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                // Only a 2xx code with a body reaches writeList; anything else closes the screen
                // at once.
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("response.body()-->", "" + response.body());
                    writeList(response.body());
                } else {
                    Toast.makeText(MentorAnalysisActivity.this, "No data..", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MentorAnalysisActivity.this, "No data fetched..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", "" + t);
                finish();
            }
        });
    }

    /**
     * Builds one line per array element; for example,
     * {"title":"Fractions","completed":3,"total":8} becomes "Fractions : 3 / 8 lessons".
     */
    private void writeList(String response) {
        ArrayList<String> lines = new ArrayList<>();
        try {
            JSONArray chapters = new JSONArray(response);
            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.getJSONObject(i);
                // optInt gives 0 for a missing or non-numeric count and optString gives "" for a
                // missing title, so a sparse object still produces a line such as " : 0 / 0
                // lessons".
                lines.add(chapter.optString("title") + " : " + chapter.optInt("completed")
                        + " / " + chapter.optInt("total") + " lessons");
            }
        } catch (JSONException e) {
            // A parse error keeps the lines built before it; the screen closes only when no line
            // was built at all.
            Log.e("JSONException-->", "" + e);
        }
        if (lines.isEmpty()) {
            Toast.makeText(this, "No data..", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // simple_list_item_1 shows each line as a single text row, and the list is set once and
        // not refreshed afterwards.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    public void handleBackButton(View view) {
        super.onBackPressed();
    }
}
