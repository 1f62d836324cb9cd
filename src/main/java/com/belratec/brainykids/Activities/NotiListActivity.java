/*
 * Fetches the notifications for the course id saved in the SHARED_mycourse preferences and lists
 * them in a one-column grid. onCreate reads the course id and then calls get_notification, which
 * sends the saved user token and that id in an asynchronous Retrofit request. When the reply has
 * at least one entry, the list is shown and "new_noti" is set to "new_noti_no" in SHARED_PREF.
 * When the reply is an empty list, a toast is shown and the screen closes. The progress bar stays
 * up for the whole request and is hidden on every reply and on failure.
 */
package com.belratec.brainykids.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Adapters.NotiAdapter;
import com.belratec.brainykids.JSONSchemas.NotiSchema;
import com.belratec.brainykids.Models.Noti;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotiListActivity extends AppCompatActivity {
    /**
     * Holds the notifications for the current request; get_notification replaces it with a fresh
     * list each time, and that list is the one passed to the adapter.
     */
    private ArrayList<Noti> mNoti = new ArrayList<>();
    private RecyclerView recyclerViewForNotifications = null;
    private ProgressBar progressBar;
    /**
     * Stays 0 when no "mycourseID" has been saved, and that 0 is then sent with the request.
     */
    int mycourseID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_list);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        recyclerViewForNotifications = findViewById(R.id.recyclerViewForNotifications);
        // Must run before the next line, because progressBar is only assigned inside
        // initProgressBar.
        initProgressBar();
        progressBar.setVisibility(View.INVISIBLE);
        SharedPreferences mycourseSharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_mycourse, MODE_PRIVATE);
        mycourseID = (mycourseSharedPref.getInt("mycourseID", 0));
        // Runs after mycourseID is read, because the request sends that value.
        get_notification();
    }

    private void get_notification() {
        progressBar.setVisibility(View.VISIBLE);
        mNoti = new ArrayList<>();
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // When no token is saved, the literal "loggedOut" is sent in its place.
        String token = sharedPrefs.getString("userToken", "loggedOut");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<NotiSchema>> call = api.get_notification(token, mycourseID);
        call.enqueue(new Callback<List<NotiSchema>>() {
            @Override
            public void onResponse(Call<List<NotiSchema>> call, Response<List<NotiSchema>> response) {
                // The body is null for non-2xx replies; the method then only hides the progress
                // bar, and the screen stays open and empty.
                List<NotiSchema> responseNotifications = response.body();
                if (responseNotifications != null) {
                    for (NotiSchema notification : responseNotifications) {
                        mNoti.add(new Noti(notification.getId(), notification.getTitle(), notification.getDescription()));
                    }
                    // A reply of [] skips to the else branch, which toasts and finishes; for
                    // example, 3 entries build the list and clear the new-notification flag.
                    if (mNoti.size() >= 1) {
                        initNotificationRecyclerView();
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
                        SharedPreferences.Editor writer = sharedPreferences.edit();
                        writer.putString("new_noti", "new_noti_no");
                        Log.e("new_noti_set","--->new_noti_no");
                        writer.apply();

                    } else {
                        Toast.makeText(NotiListActivity.this, "No notifications..", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
                // Runs for both a null body and a parsed body, but not after finish has been
                // called on an empty list.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<NotiSchema>> call, Throwable t) {
                Toast.makeText(NotiListActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called only when mNoti has at least one entry. finish() does not return early, so the layout
     * manager and adapter are still set after the zero-count toast.
     */
    private void initNotificationRecyclerView() {
        NotiAdapter adapter = new NotiAdapter(getApplicationContext(), mNoti);
        if (adapter.getItemCount() == 0) {
            Toast.makeText(this, "No Notifications..", Toast.LENGTH_SHORT).show();
            finish();
        }
        recyclerViewForNotifications.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerViewForNotifications.setAdapter(adapter);
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }

    /**
     * Takes a View so it matches the click-handler signature, and it goes straight to the
     * superclass back handling.
     */
    public void handleBackButton(View view) {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
