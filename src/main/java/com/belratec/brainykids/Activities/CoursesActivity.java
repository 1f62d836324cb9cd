package com.belratec.brainykids.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belratec.brainykids.Models.Course;
import com.belratec.brainykids.R;

import java.util.ArrayList;

/**
 * Lists the titles of the courses passed under "Course"; a tap opens sign-up with that course.
 */
public class CoursesActivity extends AppCompatActivity {

    private ArrayList<Course> mCourses = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses);

        Object extra = getIntent().getSerializableExtra("Course");
        if (extra != null) {
            mCourses = (ArrayList<Course>) extra;
        }
        if (mCourses.size() == 0) {
            Toast.makeText(this, "No courses..", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ListView listViewForCourses = findViewById(R.id.listViewForCourses);
        // Course.toString() is its title.
        listViewForCourses.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mCourses));
        listViewForCourses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Course course = mCourses.get(position);
                Log.e("course_id-->", course.getId() + "");
                Intent intent = new Intent(CoursesActivity.this, SignUpActivity_Board.class);
                intent.putExtra("course_id", course.getId() + "");
                startActivity(intent);
            }
        });
    }
}
