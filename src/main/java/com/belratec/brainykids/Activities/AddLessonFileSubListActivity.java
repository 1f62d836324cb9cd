/*
 * Lists the subjects a teacher can add lesson files to. On create it requests all of the teacher's
 * subjects with the stored user token. When the reply arrives, it builds Subject rows for
 * SubjectAdapterLessonFile in a vertical list. The progress bar is shown only while the request is
 * in flight.
 */
package com.belratec.brainykids.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Adapters.SubjectAdapterLessonFile;
import com.belratec.brainykids.JSONSchemas.SubjectSchema;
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

public class AddLessonFileSubListActivity extends AppCompatActivity  {

	private ProgressBar progressBar;
	private ArrayList<Subject> mSubjects = new ArrayList<>();
	private RecyclerView recyclerViewForCategories = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lesson_file_sub_list);
		// FLAG_SECURE keeps the content out of screenshots and the recent-apps preview.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		recyclerViewForCategories = findViewById(R.id.recyclerViewForCategories);
		initProgressBar();
		// Hidden at start; getAllSubjects_teacher shows it again as soon as it begins.
		progressBar.setVisibility(View.INVISIBLE);


		getAllSubjects_teacher();
	}

	private void getAllSubjects_teacher() {
		progressBar.setVisibility(View.VISIBLE);
		// Reset so that each load rebuilds the list rather than extending it.
		mSubjects = new ArrayList<>();
		SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
		// When no token is stored, the literal "loggedOut" is sent instead.
		final String token = sharedPref.getString("userToken","loggedOut");
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(Api.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create()).build();
		Api api = retrofit.create(Api.class);
		Call<List<SubjectSchema>> call = api.getAllSubjects_teacher(token);
		call.enqueue(new Callback<List<SubjectSchema>>() {
			@Override
			public void onResponse(Call<List<SubjectSchema>> call, Response<List<SubjectSchema>> response) {
				// The status code is not checked: any reply whose body parsed as a list is shown,
				// while a null body leaves the list unbuilt.
				List<SubjectSchema> t_s_subjects = response.body();
				if (t_s_subjects != null) {
					for (SubjectSchema s : t_s_subjects) {
						// Unlike the chapter screen, subject rows take the completed-lesson count,
						// video count and schedule status from the server.
						mSubjects.add(new Subject(s.getId(), s.getTitle(),s.getThumbnail(), s.getCompletedLessonNumber(), s.getVideoCount(), s.getIcon(), s.getFree(), s.getSchedule_status(), s.getSchedule_date(), s.getCourse_title()));
					}
					// Called even for an empty list, so the adapter's item count below can report
					// it.
					initSubjectRecyclerView();
				}
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onFailure(Call<List<SubjectSchema>> call, Throwable t) {
				// A failure only stops the spinner; nothing is shown to the user.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void initSubjectRecyclerView() {
		SubjectAdapterLessonFile adapter = new SubjectAdapterLessonFile(getApplicationContext(), mSubjects);
		// An empty reply shows "No subjects.." and closes the screen; finish does not return, so
		// the empty adapter is still attached below.
		if (adapter.getItemCount() == 0) {
			Toast.makeText(AddLessonFileSubListActivity.this, "No subjects..", Toast.LENGTH_SHORT).show();
			finish();
		}
		recyclerViewForCategories.setAdapter(adapter);
		// A LinearLayoutManager with its default vertical orientation stacks the rows one under
		// another.
		RecyclerView.LayoutManager maganer = new LinearLayoutManager(getApplicationContext());
		recyclerViewForCategories.setLayoutManager(maganer);

	}

	private void initProgressBar() {
		progressBar = findViewById(R.id.progressBar);
		Sprite multiplePulse = new MultiplePulse();
		progressBar.setIndeterminateDrawable(multiplePulse);
	}

}
