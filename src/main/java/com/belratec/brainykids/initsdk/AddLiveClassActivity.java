/*
 * Collects a live class's title, meeting id and password, dates and times, and posts them with the
 * stored course id and a chosen subject id. onCreate reads the token and course id once into
 * fields, wires the add button, and starts loading the teacher's subjects. That callback fills
 * subjectIds and a spinner of titles in the same order, so a spinner position maps to a subject
 * id. A reply whose status is "success" clears the form for another entry; any other outcome shows
 * a toast and keeps the input.
 */
package com.belratec.brainykids.initsdk;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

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
 * Lets a teacher add a live class to the stored course, for a subject picked from the teacher's
 * subjects. The add_live_class answer is read as {"status": "success"}.
 */
public class AddLiveClassActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private EditText et_title, et_zoom_id, et_zoom_pwd, et_from_date, et_to_date, et_from_time, et_to_time;
    private Spinner spn_subject;
    /**
     * Index-aligned with the spinner's titles, and cleared before each refill so positions from an
     * earlier load cannot carry over.
     */
    private final ArrayList<Integer> subjectIds = new ArrayList<>();
    private String token;
    /**
     * 0 when no course was stored, and then sent as "0".
     */
    private int mycourseID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_live_class);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new MultiplePulse());
        et_title = findViewById(R.id.et_title);
        et_zoom_id = findViewById(R.id.et_zoom_id);
        et_zoom_pwd = findViewById(R.id.et_zoom_pwd);
        et_from_date = findViewById(R.id.et_from_date);
        et_to_date = findViewById(R.id.et_to_date);
        et_from_time = findViewById(R.id.et_from_time);
        et_to_time = findViewById(R.id.et_to_time);
        spn_subject = findViewById(R.id.spn_subject);

        token = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE).getString("userToken", "loggedOut");
        // Both values are read once here, so a course changed in preferences while this screen is
        // open is not picked up.
        mycourseID = getSharedPreferences(Helpers.SHARED_mycourse, MODE_PRIVATE).getInt("mycourseID", 0);

        Button btn_add = findViewById(R.id.btn_add_live_class);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is checked; empty dates, times or meeting fields are sent as
                // empty strings.
                if (et_title.getText().toString().trim().isEmpty()) {
                    et_title.requestFocus();
                    et_title.setError("Please fill this field..");
                } else {
                    addLiveClass();
                }
            }
        });

        getAllSubjects_teacher();
    }

    private void getAllSubjects_teacher() {
        progressBar.setVisibility(View.VISIBLE);
        // Uses the Gson converter, unlike the add request below, because this call is declared to
        // return a typed list of SubjectSchema.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<SubjectSchema>> call = api.getAllSubjects_teacher(token);
        call.enqueue(new Callback<List<SubjectSchema>>() {
            @Override
            public void onResponse(Call<List<SubjectSchema>> call, Response<List<SubjectSchema>> response) {
                progressBar.setVisibility(View.GONE);
                subjectIds.clear();
                ArrayList<String> titles = new ArrayList<>();
                // A null body leaves both lists empty, yet the adapter below is still set, so the
                // spinner is reset to empty rather than keeping old titles.
                if (response.body() != null) {
                    for (SubjectSchema s : response.body()) {
                        subjectIds.add(s.getId());
                        titles.add(s.getTitle());
                    }
                }
                if (titles.isEmpty()) {
                    Toast.makeText(AddLiveClassActivity.this, "No subjects..", Toast.LENGTH_SHORT).show();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(AddLiveClassActivity.this,
                        android.R.layout.simple_spinner_item, titles);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spn_subject.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<List<SubjectSchema>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("onFailure--> ", "" + t);
            }
        });
    }

    private void addLiveClass() {
        // Returns AdapterView.INVALID_POSITION (-1) when the spinner has no items, and the range
        // check below maps that to "0".
        int position = spn_subject.getSelectedItemPosition();
        // "0" when no subject could be loaded or picked.
        String subjectId = position >= 0 && position < subjectIds.size() ? String.valueOf(subjectIds.get(position)) : "0";

        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // Argument order must match the Api method's parameters: title, meeting id, password, from
        // and to date, from and to time, course id, subject id, token. Every text field is
        // trimmed.
        Call<String> call = api.add_live_class(
                et_title.getText().toString().trim(),
                et_zoom_id.getText().toString().trim(),
                et_zoom_pwd.getText().toString().trim(),
                et_from_date.getText().toString().trim(),
                et_to_date.getText().toString().trim(),
                et_from_time.getText().toString().trim(),
                et_to_time.getText().toString().trim(),
                String.valueOf(mycourseID),
                subjectId,
                token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                String status = "";
                // status stays "" for an error code, a null body or a non-JSON body, and optString
                // also gives "" when the key is absent, so each of these cases shows the Failed
                // toast.
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("add_live_class-->", response.body());
                    try {
                        status = new JSONObject(response.body()).optString("status");
                    } catch (JSONException e) {
                        Log.e("JSONException-->", "" + e);
                    }
                }
                if (status.equals("success")) {
                    // The fields are cleared so another class can be added, while the chosen
                    // subject and the course stay as they are.
                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                    et_title.setText("");
                    et_zoom_id.setText("");
                    et_zoom_pwd.setText("");
                    et_from_date.setText("");
                    et_to_date.setText("");
                    et_from_time.setText("");
                    et_to_time.setText("");
                } else {
                    Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("onFailure--> ", "" + t);
                Toast.makeText(getApplicationContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Public with a View parameter so it can act as a click handler; it performs back navigation.
     */
    public void handleBackButton(View view) {
        onBackPressed();
    }
}
