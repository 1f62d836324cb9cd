/*
 * Fills a message box from the launching intent, loads a recipient list from the server into a
 * spinner, and posts the typed text to the chosen recipient. onCreate starts the list request. Its
 * callback fills the parallel userIds and userNames lists and the spinner adapter. The send button
 * reads those lists by spinner position, so both must stay index-aligned. A successful send closes
 * the screen, while any failure only shows a toast and leaves the screen open for another try.
 */
package com.belratec.brainykids.chatuser_doubt;

import android.content.SharedPreferences;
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
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Sends the doubt passed under "message" (editable) as a private message to a person picked from
 * the server's "users" list, a JSON array of {"id", "name"} objects.
 */
public class ChatUserDoubtActivity extends AppCompatActivity {

    private EditText et_message;
    private Spinner spn_users;
    private Button btn_send;
    private ProgressBar progressBar;
    /**
     * Parallel to userNames: entry i is the id of the person shown at spinner position i. Filled
     * by getUserList and read by the send button.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    private ArrayList<String> userNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_user_doubt);

        et_message = findViewById(R.id.et_message);
        spn_users = findViewById(R.id.spn_users);
        btn_send = findViewById(R.id.btn_send);
        initProgressBar();

        // Optional extra; when it is absent the box starts empty and the user types the doubt.
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            et_message.setText(message);
        }

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a message of only spaces counts as empty and is rejected here.
                String text = et_message.getText().toString().trim();
                if (text.isEmpty()) {
                    et_message.setError("Please enter your doubt");
                } else if (userIds.size() == 0) {
                    Toast.makeText(ChatUserDoubtActivity.this, "No one to send to..", Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner position indexes userIds directly, which works because the
                    // adapter is built over userNames in the same order.
                    sendMessage(text, userIds.get(spn_users.getSelectedItemPosition()));
                }
            }
        });

        getUserList();
    }

    private void getUserList() {
        progressBar.setVisibility(View.VISIBLE);
        // Falls back to the literal "loggedOut" when no token is stored, and the request is still
        // sent with that value.
        String token = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE).getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.getUserList(token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // An error code or null body skips parsing but still reaches the size check below,
                // so the user sees the "No one to send to" toast.
                if (response.isSuccessful() && response.body() != null) {
                    // A JSONException stops the loop but keeps the users added before it; for
                    // example, if the third object lacks "id", the first two are still listed.
                    try {
                        JSONArray array = new JSONArray(response.body());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject user = array.getJSONObject(i);
                            userIds.add(user.getString("id"));
                            userNames.add(user.getString("name"));
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException-->", e.toString());
                    }
                }
                // The adapter is set only when users exist; otherwise the spinner stays empty and
                // the send button's size check blocks sending.
                if (userIds.size() >= 1) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(ChatUserDoubtActivity.this,
                            android.R.layout.simple_spinner_item, userNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spn_users.setAdapter(adapter);
                } else {
                    Toast.makeText(ChatUserDoubtActivity.this, "No one to send to..", Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                Toast.makeText(ChatUserDoubtActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the text with the sender's stored id and the chosen receiver id, both as strings; a
     * user id missing from preferences is sent as "0".
     */
    private void sendMessage(String message, String receiverId) {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences preferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        int userId = preferences.getInt("userId", 0);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.getCompose(message, String.valueOf(userId), receiverId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                // Any 2xx code counts as sent, and the body is not inspected.
                if (response.isSuccessful()) {
                    Toast.makeText(ChatUserDoubtActivity.this, "Message sent..", Toast.LENGTH_SHORT).show();
                    // The screen closes only after a confirmed send, so the prefilled doubt stays
                    // in the box when sending fails.
                    finish();
                } else {
                    Toast.makeText(ChatUserDoubtActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                Toast.makeText(ChatUserDoubtActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Replaces the default indeterminate drawable with the MultiplePulse animation; it must run
     * after setContentView so the view can be found.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }
}
