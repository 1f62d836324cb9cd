/*
 * Loads the signed-in teacher's quizzes into a plain list of titles and, on a tap, fetches that
 * quiz's report and shows it in a dialog. Both requests send the token read from shared
 * preferences in onCreate, and each runs asynchronously with the progress bar shown until its
 * answer or failure arrives. mQuizzes is the shared state: getQuizzes fills it in server order,
 * the titles adapter is built from it in that same order, and the item listener maps a tapped
 * position back into it. An empty quiz list closes the screen; an empty or unreadable report only
 * shows a toast.
 */
package com.belratec.brainykids.quizReport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.JSONSchemas.QuizSchema;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Lists the teacher's quizzes; a tap loads that quiz's report (a JSON array of {"name", "mark"})
 * and shows one line per student in a dialog.
 */
public class QuizReportListActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private ListView listView;
    /**
     * Same order as the rows of listView, so a row position indexes this list directly; it is
     * cleared and refilled on each load.
     */
    private final ArrayList<QuizSchema> mQuizzes = new ArrayList<>();
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_report_list);

        listView = findViewById(R.id.quizList);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new MultiplePulse());

        SharedPreferences pref = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // With no stored token, the literal "loggedOut" is sent as the token.
        token = pref.getString("userToken", "loggedOut");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid here because the adapter holds one title per entry of
                // mQuizzes, built in the same loop.
                QuizSchema quiz = mQuizzes.get(position);
                getQuizReport(quiz.getId(), quiz.getTitle());
            }
        });
        getQuizzes();
    }

    private void getQuizzes() {
        progressBar.setVisibility(View.VISIBLE);
        // The Gson converter hands the body over already mapped to QuizSchema objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<QuizSchema>> call = api.quiz_by_teacher(token);
        call.enqueue(new Callback<List<QuizSchema>>() {
            @Override
            public void onResponse(Call<List<QuizSchema>> call, Response<List<QuizSchema>> response) {
                progressBar.setVisibility(View.GONE);
                // Cleared before the status check, so a failed or empty answer leaves no stale
                // quizzes behind.
                mQuizzes.clear();
                // Any status other than 200, or a missing body, counts as no quizzes.
                if (response.code() == 200 && response.body() != null) {
                    mQuizzes.addAll(response.body());
                }
                if (mQuizzes.isEmpty()) {
                    Toast.makeText(QuizReportListActivity.this, "No quizzes..", Toast.LENGTH_SHORT).show();
                    // With nothing to pick, the screen closes itself, and return skips building an
                    // empty adapter.
                    finish();
                    return;
                }
                ArrayList<String> titles = new ArrayList<>();
                for (QuizSchema q : mQuizzes) {
                    titles.add(q.getTitle());
                }
                listView.setAdapter(new ArrayAdapter<>(QuizReportListActivity.this,
                        android.R.layout.simple_list_item_1, titles));
            }

            @Override
            public void onFailure(Call<List<QuizSchema>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("onFailure--> ", "" + t);
                Toast.makeText(QuizReportListActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getQuizReport(int quizId, final String quizTitle) {
        progressBar.setVisibility(View.VISIBLE);
        // The scalars converter returns the report as the raw String, which is then parsed by hand
        // with org.json.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<String> call = api.quiz_report(quizId, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                StringBuilder rows = new StringBuilder();
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("quiz_report-->", response.body());
                    try {
                        JSONArray report = new JSONArray(response.body());
                        for (int i = 0; i < report.length(); i++) {
                            JSONObject row = report.getJSONObject(i);
                            // A newline goes only between rows, so the text has no trailing line
                            // break.
                            if (rows.length() > 0) {
                                rows.append("\n");
                            }
                            // optString gives an empty string for a missing key, so
                            // {"name":"Student 1","mark":7} prints "Student 1 : 7" and a row
                            // without mark prints "Student 1 : ".
                            rows.append(row.optString("name")).append(" : ").append(row.optString("mark"));
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException-->", "" + e);
                    }
                }
                // Reached on a non-2xx answer, a null body, an empty array, or a parse error
                // before the first row; none of these opens the dialog.
                if (rows.length() == 0) {
                    Toast.makeText(QuizReportListActivity.this, "No reports..", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(QuizReportListActivity.this)
                        .setTitle(quizTitle)
                        .setMessage(rows.toString())
                        .setPositiveButton("OK", null)
                        .show();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("onFailure--> ", "" + t);
                Toast.makeText(QuizReportListActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does the default back press, taking a View so it matches a click handler's signature.
     */
    public void handleBackButton(View view) {
        super.onBackPressed();
    }
}
