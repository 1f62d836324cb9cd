package com.belratec.brainykids.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.belratec.brainykids.Fragments.DashFragment_t;
import com.belratec.brainykids.JSONSchemas.CourseSchema;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hosts the dashboard fragment. "signback" (Back on sign-in) and "cancel" (either button of the
 * update prompt) close it at once, so the app is left. Any other start ("sign" after sign-in,
 * course change or payment, "idcheck", none) shows the dashboard and, when signed in, stores the
 * first of the user's courses in Helpers.SHARED_mycourse.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("signback") || getIntent().hasExtra("cancel")) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new DashFragment_t())
                    .commit();
        }

        if (isLoggedIn()) {
            getMyCourses();
        }
    }

    private boolean isLoggedIn() {
        SharedPreferences preferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        return preferences.getInt("userValidity", 0) == 1;
    }

    private void getMyCourses() {
        SharedPreferences preferences = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        String token = preferences.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<List<CourseSchema>> call = api.getMyCourses(token);
        call.enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {
                List<CourseSchema> courses = response.body();
                // the dashboard may have cleared the session (other device) meanwhile
                if (courses != null && courses.size() >= 1 && isLoggedIn()) {
                    CourseSchema course = courses.get(0);
                    SharedPreferences.Editor editor = getSharedPreferences(Helpers.SHARED_mycourse, MODE_PRIVATE).edit();
                    editor.putInt("mycourseID", course.getId());
                    editor.putString("mycourseName", course.getTitle());
                    editor.apply();
                    Log.e("mycourseID-->", course.getId() + "");
                } else {
                    Log.e("getMyCourses-->", "no course");
                }
            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
            }
        });
    }
}
