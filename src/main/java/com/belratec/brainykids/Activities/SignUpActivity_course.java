package com.belratec.brainykids.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Adapters.SubCategoryAdapter;
import com.belratec.brainykids.JSONSchemas.SubCatgeorySchema;
import com.belratec.brainykids.Models.Subcategory;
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

/**
 * Lists the classes (sub-categories) of the "category_id" category; a tap (SubCategoryAdapter)
 * loads that class's courses and opens CoursesActivity. "pn", when given, is kept under
 * "temp_reg_phone" so the sign-up form is filled with it.
 */
public class SignUpActivity_course extends AppCompatActivity {

    private RecyclerView recyclerViewForSubCategories;
    private ProgressBar progressBar;
    private ArrayList<Subcategory> mSubcategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_course);

        recyclerViewForSubCategories = findViewById(R.id.recyclerViewForSubCategories);
        initProgressBar();

        String pn = getIntent().getStringExtra("pn");
        if (pn != null && !pn.isEmpty()) {
            SharedPreferences.Editor editor = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE).edit();
            editor.putString("temp_reg_phone", pn);
            editor.apply();
        }

        String category_id = getIntent().getStringExtra("category_id");
        getSubCategories(category_id);
    }

    private void getSubCategories(String category_id) {
        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<List<SubCatgeorySchema>> call = api.category_wise_sub_category(category_id);
        call.enqueue(new Callback<List<SubCatgeorySchema>>() {
            @Override
            public void onResponse(Call<List<SubCatgeorySchema>> call, Response<List<SubCatgeorySchema>> response) {
                List<SubCatgeorySchema> schemaList = response.body();
                if (schemaList != null) {
                    for (SubCatgeorySchema schema : schemaList) {
                        mSubcategories.add(new Subcategory(schema.getId(), schema.getTitle(), schema.getThumbnail()));
                    }
                }
                progressBar.setVisibility(View.GONE);
                if (mSubcategories.size() >= 1) {
                    recyclerViewForSubCategories.setLayoutManager(new LinearLayoutManager(SignUpActivity_course.this));
                    recyclerViewForSubCategories.setAdapter(new SubCategoryAdapter(SignUpActivity_course.this, mSubcategories));
                } else {
                    Toast.makeText(SignUpActivity_course.this, "No classes..", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<List<SubCatgeorySchema>> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(SignUpActivity_course.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }
}
