/*
 * Registers a new account from a form of names, phone and password plus two spinners, one for
 * district and one for class. onCreate sets the window flags and wires the views and listeners,
 * then starts an asynchronous course fetch that fills the class spinner. The spinner listeners
 * store their selections in the shared fields district and sel_class, which signUp reads when the
 * button's field checks pass. signUp posts the form with Retrofit and, on a "success" status,
 * clears the form and opens SignInActivity.
 */
package com.belratec.brainykids.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.material.textfield.TextInputEditText;
import com.belratec.brainykids.JSONSchemas.CourseSchema;
import com.belratec.brainykids.JSONSchemas.StatusSchema;
import com.belratec.brainykids.Models.Course;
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

public class SignUpActivity extends AppCompatActivity {

    /**
     * Bound to the same spn_class view as spn_class, but only once courses have loaded, in
     * initializeClassSpinner.
     */
    private Spinner classSpinner;
    private String selectedClass;
    private TextInputEditText tv_f_name;
    private TextInputEditText tv_l_name;
    private TextInputEditText tv_email;
    private TextInputEditText tv_phone;
    private TextInputEditText tv_email_user;
    private TextInputEditText tv_password;
    private TextInputEditText tv_school;
    private TextInputEditText tv_place;
    private ProgressBar progressBar;

    Spinner spn_class;

    Button signUpBtn;

    Spinner spn_district;
    ArrayAdapter<Course> classAdapter;

    /**
     * Replaced by a new list in AllCourse and filled later by its callback, so it stays empty
     * until the course response arrives.
     */
    private ArrayList<Course> mCourses = new ArrayList<>();

    /**
     * Text of the chosen district item; it stays "" until the district listener runs, and signUp
     * sends whatever it holds at tap time.
     */
    String district  = "";
    /**
     * Decimal course id written by setSelectedClass; it stays "" if courses never loaded or none
     * was selected, and is sent that way.
     */
    String sel_class  = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // FLAG_SECURE keeps this window's contents out of screenshots and out of the recent-apps
        // preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The next two calls let the layout extend under the status and navigation bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The progress bar must be bound before init wires the button, because signUp shows and
        // hides it.
        initProgressBar();
        init();
        // Runs last; the fetch is asynchronous, so the form is usable before the class spinner has
        // any items.
        AllCourse();
    }

    private void init() {
        tv_f_name = findViewById(R.id.tv_f_name);
        tv_l_name = findViewById(R.id.tv_l_name);
        tv_email = findViewById(R.id.tv_email);
        tv_phone = findViewById(R.id.tv_phone);
        tv_email_user = findViewById(R.id.tv_email_user);
        tv_password = findViewById(R.id.tv_password);
        tv_school = findViewById(R.id.tv_school);
        tv_place = findViewById(R.id.tv_place);
        spn_class = findViewById(R.id.spn_class);

        spn_district = findViewById(R.id.spn_district);

        spn_district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the item through the spinner rather than the position, storing its
                // toString() text.
                district  = spn_district.getSelectedItem().toString();
                Log.e( "district-->",district);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        signUpBtn = findViewById(R.id.signUpBtn);

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks first name, last name, phone and password in that order. The first empty
                // field gets focus and an error, so signUp runs only when all four are non-empty.
                // Text made only of spaces passes because nothing is trimmed.
                if (!tv_f_name.getText().toString().equals("")) {
                    if (!tv_l_name.getText().toString().equals("")) {

                        if (!tv_phone.getText().toString().equals("")) {
                            if (!tv_password.getText().toString().equals("")) {
                                signUp();
                            } else {
                                tv_password.requestFocus();
                                tv_password.setError("Please fill this field..");
                            }
                        } else {
                            tv_phone.requestFocus();
                            tv_phone.setError("Please fill this field..");
                        }
                    } else {
                        tv_l_name.requestFocus();
                        tv_l_name.setError("Please fill this field..");
                    }
                } else {
                    tv_f_name.requestFocus();
                    tv_f_name.setError("Please fill this field..");
                }
            }
        });
    }

    private void signUp() {

        SharedPreferences mSharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // The "loggedOut" default is returned when no token has been stored under "userToken".
        String userToken = mSharedPreferences.getString("userToken", "loggedOut");

        // Shown for the length of the request; each callback hides it again.
        progressBar.setVisibility(View.VISIBLE);
        // A new Retrofit instance is built on every sign-up tap; AllCourse builds its own the same
        // way.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // All arguments are read from the views at the moment of the call, together with the
        // current sel_class and district values.
        Call<StatusSchema> registerMobile = api.signUpMobile("" + tv_f_name.getText().toString(), "" + tv_l_name.getText().toString(),
                "" + tv_phone.getText().toString(),   "" + tv_phone.getText().toString(),
                "" + tv_phone.getText().toString(),
                "" + tv_phone.getText().toString(),
                sel_class, district,
                tv_phone.getText().toString(), tv_password.getText().toString());
        // enqueue runs the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can touch views.
        registerMobile.enqueue(new Callback<StatusSchema>() {
            @Override
            public void onResponse(Call<StatusSchema> call, Response<StatusSchema> response) {
                progressBar.setVisibility(View.INVISIBLE);
                // body() is null for non-2xx responses, which are shown as an error.
                StatusSchema stateSchema = response.body();
                if (stateSchema == null) {
                    Toast.makeText(SignUpActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();
                } else if (stateSchema.getStatus().equals("success")) {
                    Toast.makeText(SignUpActivity.this, "Sign Up Successful..Please Login..", Toast.LENGTH_SHORT).show();

                    tv_f_name.setText("");
                    tv_l_name.setText("");
                    tv_email.setText("");
                    tv_phone.setText("");
                    tv_school.setText("");
                    tv_place.setText("");
                    tv_password.setText("");

                    Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                    // CLEAR_TOP finishes any activities stacked above an existing SignInActivity,
                    // so the user cannot go back into the completed form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (stateSchema.getStatus().equals("fail")) {
                    Toast.makeText(SignUpActivity.this, "This phone number is already registered..", Toast.LENGTH_LONG).show();

                }
            }
            @Override
            public void onFailure(Call<StatusSchema> call, Throwable t) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SignUpActivity.this, "Please try again..", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Opens SignInActivity without flags, so this screen stays on the back stack beneath it.
     */
    public void signIn(View view) {
        startActivity(new Intent(getApplicationContext(), SignInActivity.class));
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        // Replaces the default indeterminate animation with SpinKit's Circle drawable.
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    private boolean isLoggedIn() {
        SharedPreferences mSharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        int userValidity = mSharedPreferences.getInt("userValidity", 0);
        // True only for a stored value of exactly 1; a missing key reads as 0 and gives false.
        if (userValidity == 1) {
            return true;
        } else {
            return false;
        }
    }


    // Function to handle back button press from the toolbar
    public void handleBackButton(View view) {
        // Calls the inherited back handling directly.
        super.onBackPressed();
    }

    private void AllCourse() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // Starting from a fresh list means a repeated call does not append duplicates to earlier
        // results.
        mCourses = new ArrayList<>();

        // Every filter is "all" and the last argument is empty, asking the server for the
        // unfiltered course list.
        Call<List<CourseSchema>> getAllCourses = api.getFilteredCourses("all", "all", "all", "all", "all", "");

        getAllCourses.enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(retrofit2.Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {
                List<CourseSchema> res = response.body();
                // A null body, for example from an HTTP error, adds nothing, so control falls
                // through to the "No Course fetched" toast.
                if (res != null) {
                    for (CourseSchema courseSchema : res) {
                        mCourses.add(new Course(courseSchema.getId(),
                                courseSchema.getTitle(),
                                courseSchema.getThumbnail(),
                                courseSchema.getPrice(),
                                courseSchema.getInstructorName(),
                                courseSchema.getRating(),
                                courseSchema.getNumberOfRatings(),
                                courseSchema.getTotalEnrollment(),
                                courseSchema.getShareableLink(),
                                courseSchema.getCourseOverviewProvider(),
                                courseSchema.getCourseOverviewUrl(),
                                courseSchema.getExternal(),
                                courseSchema.getExternal_link()));
                    }                }

                // The spinner is built only when at least one course arrived; otherwise it keeps
                // no adapter and sel_class stays "".
                if (mCourses.size() >= 1) {
                    initializeClassSpinner(mCourses);
                } else {
                    Toast.makeText(SignUpActivity.this, "No Course fetched", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                Toast.makeText(SignUpActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initializeClassSpinner(ArrayList<Course> mCourses) {
        classSpinner = findViewById(R.id.spn_class);

        // ArrayAdapter shows each Course through its toString().
        classAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mCourses);

        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);


        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list that backs the adapter, so the position
                // always maps to the course shown at that row.
                setSelectedClass(mCourses.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public void setSelectedClass(Course course) {
        // Both fields get the same decimal text. For a course id of 7, selectedClass and sel_class
        // both become "7".
        selectedClass = Integer.toString(course.getId());
        sel_class =	course.getId()+"" ;
        Log.e("sel_course--->","@" +course.getId() );

    }


}
