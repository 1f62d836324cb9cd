/*
 * Shows the chapters of one subject so a lesson file can be added to one of them. On create it
 * reads the course id saved in shared preferences and the subject id and name passed in the
 * launching intent. It then asks the server for that subject's chapters, sending the stored user
 * token. A 200 reply with chapters fills mChapters and hands the list to ChapterAdapter_LessonFile
 * in a vertical list; an empty list or any other status shows a toast and closes the screen.
 */
package com.belratec.brainykids.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Adapters.ChapterAdapter_LessonFile;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
import com.belratec.brainykids.JSONSchemas.SystemSettings;
import com.belratec.brainykids.Models.Subject;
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

public class AddLessonFileChapterListActivity extends AppCompatActivity  {

	private ProgressBar progressBar;
	private ArrayList<Subject> mChapters = new ArrayList<>();
	private RecyclerView recyclerViewForCategories = null;
	/**
	 * subjectID comes from the intent and mycourseID from preferences; both stay 0 when absent and
	 * are still sent to the server as they are.
	 */
	int subjectID, mycourseID;
	TextView tv_subject;
	Intent intent;
	String subjectName = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_chapter_list);

		// FLAG_SECURE keeps the window content out of screenshots and the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		recyclerViewForCategories = findViewById(R.id.recyclerViewForCategories);
		initProgressBar();
		// Hidden at start; getAllChapters shows it again as soon as it begins a request.
		progressBar.setVisibility(View.INVISIBLE);

		SharedPreferences mycourseSharedPref;

		mycourseSharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE);
		// Defaults to 0 when no course has been stored.
		mycourseID = mycourseSharedPref.getInt("mycourseID", 0);

		intent = getIntent();
		// Without the "subjectID" extra, the label keeps its layout text and subjectID stays 0,
		// yet the request below still runs.
		if (intent.hasExtra("subjectID")) {
			subjectID = intent.getIntExtra("subjectID",0);
			subjectName = intent.getStringExtra("subjectName");
			tv_subject = findViewById(R.id.categoriesLabel);
			tv_subject.setText(subjectName);
		}
		// Called last so both ids are already set when the request is built.
		getAllChapters();
	}

	private void getAllChapters() {
		progressBar.setVisibility(View.VISIBLE);
		// A fresh list for each call, so a repeated load does not append to the old rows.
		mChapters = new ArrayList<>();
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
		// When no user token is stored, the literal "loggedOut" is sent instead.
		final String token = sharedPref.getString("userToken","loggedOut");
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Api.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create()).build();
		Api api = retrofit.create(Api.class);
		// enqueue runs the request off the main thread, and Retrofit on Android delivers the
		// callbacks on the main thread, so the views can be changed inside them.
		Call<List<SubjectSchema>> call = api.getAllChapterBySubject_teacher(token, mycourseID, subjectID);
		call.enqueue(new Callback<List<SubjectSchema>>() {
			@Override
			public void onResponse(Call<List<SubjectSchema>> call, Response<List<SubjectSchema>> response) {
				List<SubjectSchema> t_s_chapters = null;
				if (response.code() == 200) {
					t_s_chapters = response.body();
					// A 200 reply with a null body does nothing beyond hiding the progress bar,
					// leaving the screen open and empty.
					if (t_s_chapters != null) {
						for (SubjectSchema s : t_s_chapters) {
							// Chapters carry no progress data here, so the completed count, video
							// count and schedule status are filled with 0 and "0".
							mChapters.add(new Subject(s.getId(), s.getTitle(), s.getThumbnail(), 0, "0", s.getIcon(), s.getFree(), 0, s.getSchedule_date(), s.getCourse_title()));
						}
						if (mChapters.size() >= 1) {
							initChapterRecyclerView();
						} else {
							Toast.makeText(AddLessonFileChapterListActivity.this, "No Chapters..", Toast.LENGTH_SHORT).show();
							// finish does not return, so the progress bar is still hidden below
							// before the activity goes away.
							finish();
						}
					}
				} else {
					Toast.makeText(AddLessonFileChapterListActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
					finish();
				}
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(Call<List<SubjectSchema>> call, Throwable t) {
				// A network or parsing failure only hides the bar; no message is shown and the
				// list stays empty.
				progressBar.setVisibility(View.GONE);
			}
		});

	}

	private void initChapterRecyclerView() {
		ChapterAdapter_LessonFile adapter = new ChapterAdapter_LessonFile(getApplicationContext(), mChapters);
		// setHasStableIds must be set before the adapter is attached; RecyclerView then matches
		// rows by the ids the adapter's getItemId returns.
		adapter.setHasStableIds(true);
		// This method is only reached when mChapters holds at least one entry, so this check
		// repeats the caller's size test.
		if (adapter.getItemCount() == 0) {
			Toast.makeText(AddLessonFileChapterListActivity.this, "No Chapters..", Toast.LENGTH_SHORT).show();
			finish();
		}
		RecyclerView.LayoutManager maganer = new LinearLayoutManager(getApplicationContext());
		recyclerViewForCategories.setLayoutManager(maganer);
		recyclerViewForCategories.setAdapter(adapter);
	}

	private void initProgressBar() {
		progressBar = findViewById(R.id.progressBar);
		// The SpinKit MultiplePulse drawable replaces the default spinner while the bar is
		// indeterminate.
		Sprite multiplePulse = new MultiplePulse();
		progressBar.setIndeterminateDrawable(multiplePulse);
	}

	private void getSystemSettings() {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Api.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create()).build();
		Api api = retrofit.create(Api.class);
		Call<SystemSettings> call = api.getSystemSettings();
		call.enqueue(new Callback<SystemSettings>() {
			@Override
			public void onResponse(Call<SystemSettings> call, Response<SystemSettings> response) {
				ImageView iv_logo = findViewById(R.id.applicationLogo);
				SystemSettings s_s = response.body();
				Glide.with(getApplicationContext()).asBitmap().load(s_s.getThumbnail()).into(iv_logo);

			}

			@Override
			public void onFailure(Call<SystemSettings> call, Throwable t) {

			}
		});
	}


	//for back button
	public void handleBackButton(View v) {
		// Calls onBackPressed directly, so a back control in the layout acts like the system back
		// key.
		super.onBackPressed();
	}
}
