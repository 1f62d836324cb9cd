/*
 * Shows one live class's title and times from the intent and takes a meeting number and password
 * from the teacher. Start requires both fields and sends them with the class's meeting id and the
 * stored token. Only when the reply's status is "success" does it call ZoomActivity.openMeeting
 * with the same values and close. Any other reply, or a network failure, shows a toast and keeps
 * the input so the teacher can try again.
 */
package com.belratec.brainykids.initsdk;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Shows one live class (extras "liveMeetingID", "liveTitle", "liveFrom", "liveTo") and lets the
 * teacher enter the meeting number and password to host. Start saves them with update_live_class
 * (answer {"status": "success"}) and then opens the meeting as ZoomActivity does.
 */
public class ZoomMeetingStart extends AppCompatActivity {
    private ProgressBar progressBar;
    private EditText et_zoom_id, et_zoom_pwd;
    /**
     * Stays "" when the intent lacks the extra, and the update is then sent with an empty meeting
     * id.
     */
    private String liveMeetingID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_meeting_start);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setIndeterminateDrawable(new MultiplePulse());
        // Hidden at the start because nothing loads until Start is pressed.
        progressBar.setVisibility(View.GONE);

        TextView liveTitle = findViewById(R.id.liveTitle);
        TextView liveFrom = findViewById(R.id.liveFrom);
        TextView liveTo = findViewById(R.id.liveTo);
        et_zoom_id = findViewById(R.id.et_zoom_id);
        et_zoom_pwd = findViewById(R.id.et_zoom_pwd);

        if (getIntent().hasExtra("liveMeetingID")) {
            liveMeetingID = getIntent().getStringExtra("liveMeetingID");
        }
        // Concatenating with "" means a missing extra is shown as the text "null".
        liveTitle.setText("" + getIntent().getStringExtra("liveTitle"));
        liveFrom.setText("" + getIntent().getStringExtra("liveFrom"));
        liveTo.setText("" + getIntent().getStringExtra("liveTo"));

        Button btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are checked in order and focus moves to the first empty one; the
                // values are trimmed before they are sent.
                if (et_zoom_id.getText().toString().trim().isEmpty()) {
                    et_zoom_id.requestFocus();
                    et_zoom_id.setError("Please fill this field..");
                } else if (et_zoom_pwd.getText().toString().trim().isEmpty()) {
                    et_zoom_pwd.requestFocus();
                    et_zoom_pwd.setError("Please fill this field..");
                } else {
                    updateLiveClass(et_zoom_id.getText().toString().trim(), et_zoom_pwd.getText().toString().trim());
                }
            }
        });
    }

    /**
     * The parameters are final because the callback reuses them to open the meeting after the save
     * succeeds.
     */
    private void updateLiveClass(final String zoomId, final String password) {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences pref = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Falls back to "loggedOut" when no token is stored.
        String token = pref.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // Argument order follows the Api method: meeting number, password, class meeting id,
        // token.
        Call<String> call = api.update_live_class(zoomId, password, liveMeetingID, token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                String status = "";
                if (response.isSuccessful() && response.body() != null) {
                    Log.e("update_live_class-->", response.body());
                    try {
                        status = new JSONObject(response.body()).optString("status");
                    } catch (JSONException e) {
                        Log.e("JSONException-->", "" + e);
                    }
                }
                // The meeting opens only after the server confirms it stored the number and
                // password; an error code, a null body or a missing status all lead to the Failed
                // toast.
                if (status.equals("success")) {
                    // Reuses ZoomActivity's helper, which strips whitespace from the number and
                    // URL-encodes both values before opening the join link.
                    ZoomActivity.openMeeting(ZoomMeetingStart.this, zoomId, password);
                    // Closes this screen whether or not an app could open the link, because
                    // openMeeting reports that case with its own toast.
                    finish();
                } else {
                    Toast.makeText(ZoomMeetingStart.this, "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("onFailure--> ", "" + t);
                Toast.makeText(ZoomMeetingStart.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void handleBackButton(View view) {
        onBackPressed();
    }
}
