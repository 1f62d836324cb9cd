/*
 * Shows the user's live classes. On creation it marks the window secure, reads the saved token
 * from shared preferences, asks for camera permission if needed, and starts an asynchronous fetch
 * with that token. The fetch callback turns each returned LiveclassSchema into a Liveclass, hands
 * the list to LiveclassAdapter, and stores a marker in shared preferences. When the reply holds no
 * classes, the activity shows a short message and closes itself.
 */
package com.belratec.brainykids.initsdk;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class LiveclassActivity extends AppCompatActivity {
    TextView LiveclassTitle;
    RecyclerView recyclerViewForLiveclasses;

    ProgressBar progressBar;
    /**
     * Rebuilt from scratch on every response, and passed to the adapter as this same list object.
     */
    ArrayList<Liveclass> mLiveclass;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveclass);

        progressBar = findViewById(R.id.progressBar);
        LiveclassTitle = findViewById(R.id.LiveclassTitle);
        recyclerViewForLiveclasses = findViewById(R.id.recyclerViewForLiveclasses);

        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        SharedPreferences preferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // If no token was ever saved, the literal "loggedOut" is what gets sent to the server
        // below.
        String userToken = preferences.getString("userToken", "loggedOut");


        // The permission is requested but not awaited: the fetch below starts right away whatever
        // the user answers, and 50 is only the request code that comes back with the result.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 50);

        }


        LiveclassTitle.setText("Live Classes");

        int user_type = preferences.getInt("u_type",0);

        if(user_type == 0){
            LiveclassTitle.setText("Live Classes");
        }else if(user_type == 1){
            LiveclassTitle.setText("Live Classes");
        }
        // Called last because the callback writes into progressBar and recyclerViewForLiveclasses,
        // which must already be looked up.
        getLiveClasses(userToken);
    }

    private void getLiveClasses(String token) {
        // Builds a new client on every call; Gson turns the JSON array reply into a list of
        // LiveclassSchema.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<List<LiveclassSchema>> call = api.zoom(token);

        // enqueue runs the request off the main thread; on Android, Retrofit delivers both
        // callbacks on the main thread, so they can touch views.
        call.enqueue(new Callback<List<LiveclassSchema>>() {
            @Override
            public void onResponse(Call<List<LiveclassSchema>> call, Response<List<LiveclassSchema>> response) {
                // Starting empty means any non-200 code or null body falls through to the empty
                // branch below.
                mLiveclass = new ArrayList<>();
                if (response.code() == 200) {
                    List<LiveclassSchema> liveclassSchemas = response.body();
                    if(liveclassSchemas!=null){
                        for (LiveclassSchema liveclassSchema : liveclassSchemas) {
                            mLiveclass.add(new Liveclass(liveclassSchema.getId(),liveclassSchema.getCourse_id()
                                    , liveclassSchema.getZoom_id(),liveclassSchema.getPassword(),
                                    liveclassSchema.getTitle(),liveclassSchema.getSubject(),
                                    liveclassSchema.getFromTime(),
                                    liveclassSchema.getToTime(),
                                    liveclassSchema.getStatus()));

                            Log.e("----------------","---------------------"   );
                            Log.e("getZoom_id-->"   ,"@" + liveclassSchema.getZoom_id());
                            Log.e("getTitle-->"     ,"@" + liveclassSchema.getTitle());
                            Log.e("getSubject-->"   ,"@" + liveclassSchema.getSubject());
                            Log.e("getFromTime-->"  ,"@" + liveclassSchema.getFromTime());
                            Log.e("getToTime-->"    ,"@" + liveclassSchema.getToTime());
                            Log.e("getStatus-->"    ,"@" + liveclassSchema.getStatus());
                            Log.e("----------------","---------------------"   );

                        }
                    }

                }

                // Example: a 200 reply with two entries shows two rows, while a 404 or a 200 with
                // an empty array shows the toast and closes the screen.
                if(mLiveclass.size()>=1){

                    LiveclassAdapter adapter = new LiveclassAdapter(getApplicationContext(), mLiveclass);
                    recyclerViewForLiveclasses.setAdapter(adapter);
                    recyclerViewForLiveclasses.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

                    // "new_live" is set to "new_live_no" only when at least one class came back.
                    SharedPreferences.Editor editor  = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE).edit();
                    editor.putString("new_live", "new_live_no");
                    Log.e("liveclassact", "-new_live-->" + "new_live_no");
                    editor.apply();

                }else{
                    Toast.makeText(LiveclassActivity.this, "No live classes now..", Toast.LENGTH_SHORT).show();
                    finish();
                }

                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<List<LiveclassSchema>> call, Throwable t) {
                    // On a network or parsing failure, only a toast appears; the progress bar
                    // stays visible and the activity stays open.
                    Toast.makeText(getApplicationContext(), "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Delegates to the default back handling, which closes this activity.
     */
    public void handleBackButton(View view) {
        onBackPressed();
    }


}
