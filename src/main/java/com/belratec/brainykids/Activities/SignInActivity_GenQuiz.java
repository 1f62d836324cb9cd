/*
 * Signs a player into the general quiz by phone number and opens QuizActivity_GenQuiz with a user
 * id and a quiz id. On start it fetches courses and branches into two spinners while the phone row
 * is shown. The check button sends the number. A known number goes straight to the quiz, and an
 * unknown one reveals the registration form. Sign-up sends the OTP, the stored phone, the form
 * fields and the selected course and branch ids, then opens the quiz on a non-"0" user status.
 * Every request runs asynchronously through Retrofit, and its callback updates the views and the
 * shared progress bar.
 */
package com.belratec.brainykids.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.JSONSchemas.BranchSchema;
import com.belratec.brainykids.JSONSchemas.CourseSchema;
import com.belratec.brainykids.Models.Branch;
import com.belratec.brainykids.Models.Course;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Screen state is held in fields filled by the network callbacks. The phone field is set by the
 * check step and read again by sign-up. The two selection ids are set by the spinner listeners and
 * checked before registering.
 */
public class SignInActivity_GenQuiz extends AppCompatActivity {

    EditText et_phone, et_name, et_otp,et_school,et_phone_parent,et_address;
    Spinner spn_class, spn_branch;
    Button btn_check, btn_signUp;
    RelativeLayout rel_phone;
    LinearLayout ll_name_course;
    private ProgressBar progressBar;
    /**
     * Course id as text, set by setSelectedClass. It stays null until the class spinner reports a
     * selection, for example when the course list failed to load.
     */
    private String selectedClass;
    /**
     * Branch id as text, null until the branch spinner reports a selection. It is set in the same
     * way as selectedClass.
     */
    private String selectedBranch;
    private static final String TAG = "SignInActivityQuiz";
    ArrayAdapter<Course> classAdapter;
    private ArrayList<Course> mCourses = new ArrayList<>();
    ArrayAdapter<Branch> branchAdapter;
    private ArrayList<Branch> mBranch = new ArrayList<>();
    private Spinner classSpinner;
    private Spinner branchSpinner;
    /**
     * Filled only when the check button sees non-empty text. Since the registration form appears
     * only after a check returns status "0", sign-up reuses the number that was checked.
     */
    String phone= "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_genquiz);
        initProgressBar();

        // FLAG_SECURE stops screenshots of this window and stops it showing on non-secure
        // displays, so the phone and OTP fields stay off captures.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // These flags let the layout extend under the system bars. The logo and form can then draw
        // behind the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // init runs after the progress bar exists, because init starts both list fetches and they
        // show that bar at once.
        init();
    }

    private void init() {
        YoYo.with(Techniques.BounceInDown).duration(1500).playOn(findViewById(R.id.applicationLogo));

        et_phone = findViewById(R.id.et_phone);
        YoYo.with(Techniques.FadeIn).duration(2000).playOn(et_phone);
        et_name = findViewById(R.id.et_name);
        et_otp = findViewById(R.id.et_otp);
        et_school = findViewById(R.id.et_school);
        et_phone_parent = findViewById(R.id.et_phone_parent);
        et_address = findViewById(R.id.et_address);
        spn_class = findViewById(R.id.spn_class);
        rel_phone = findViewById(R.id.rel_phone);
        // The screen starts in its first step: the phone row is visible and the registration block
        // is hidden until a check reports an unknown number.
        rel_phone.setVisibility(View.VISIBLE);
        ll_name_course = findViewById(R.id.ll_name_course);
        ll_name_course.setVisibility(View.GONE);
        btn_check = findViewById(R.id.btn_check);
        YoYo.with(Techniques.BounceInLeft).duration(2500).playOn(btn_check);
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YoYo.with(Techniques.Bounce).duration(500).playOn(btn_check);

                // Only an empty string is rejected, so text made of spaces still passes and is
                // sent as the phone number.
                if (et_phone.getText() != null) {
                    if (!et_phone.getText().toString().equals("")) {
                        phone = et_phone.getText().toString();
                        general_check_phone();
                    } else {
                        Toast.makeText(SignInActivity_GenQuiz.this, "Enter a valid number", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(SignInActivity_GenQuiz.this, "Enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_signUp = findViewById(R.id.btn_signUp);
        btn_signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.Bounce).duration(500).playOn(btn_signUp);

                if (et_name.getText() != null) {
                    if (!et_name.getText().toString().equals("")) {
                        // A course or branch id of "0" is refused like a missing one. For example,
                        // a course with id 0 never allows registration.
                        if (selectedClass != null && !selectedClass.equals("0")) {
                            if (selectedBranch != null && !selectedBranch.equals("0")) {
                                general_register();
                            } else {
                                Toast.makeText(SignInActivity_GenQuiz.this, "Choose a Branch", Toast.LENGTH_SHORT).show();

                            }

                        } else {
                            Toast.makeText(SignInActivity_GenQuiz.this, "Choose a Course", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(SignInActivity_GenQuiz.this, "Enter a valid name", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    Toast.makeText(SignInActivity_GenQuiz.this, "Enter a valid name", Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Only views inside the registration block get the keyboard-hiding touch listener. Touches
        // elsewhere leave the keyboard open.
        setupUI(ll_name_course);
        // The two fetches run in parallel, and both show the same progress bar. Whichever callback
        // finishes first hides it, even while the other is still loading.
        general_courses();
        get_branches();
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse pulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(pulse);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void general_check_phone() {
        progressBar.setVisibility(View.VISIBLE);
        // The scalars converter returns the raw body as a String, which is parsed by hand with
        // JSONObject below.
        Retrofit retro = new Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(ScalarsConverterFactory.create()).build();
        Api api = retro.create(Api.class);
        Call<String> call = api.general_check_phone(phone);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Every failure path below, whether an error code, an empty body, bad JSON or a
                // network failure, resets the view to the phone row so the user can check again.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("onSuccess", "-->" + response.body().toString());

                        String resp = response.body().toString();

                        try {
                            JSONObject js = new JSONObject(resp);

                            String status = js.getString("status");

                            // Status "0" from the phone check means the number has no account yet,
                            // so the registration form is shown in place of the phone row. Any
                            // other value is treated as a known user and needs "quiz_id" and
                            // "user" in the same object. If either key is missing, the screen
                            // goes back to the phone row, as for an empty reply.
                            if (status.equals("0")) {
                                ll_name_course.setVisibility(View.VISIBLE);
                                rel_phone.setVisibility(View.GONE);

                            } else {

                                ll_name_course.setVisibility(View.GONE);
                                rel_phone.setVisibility(View.GONE);

                                String quiz_id = js.getString("quiz_id");

                                JSONObject user = js.getJSONObject("user");

                                Intent i = new Intent(getApplicationContext(), QuizActivity_GenQuiz.class);
                                // The user id and quiz id are passed as string extras. finish()
                                // then removes this screen, so Back from the quiz does not return
                                // here.
                                i.putExtra("user_id", "" + user.getString("id"));
                                i.putExtra("quiz_id", "" + quiz_id);
                                startActivity(i);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignInActivity_GenQuiz.this, "Try Again..", Toast.LENGTH_SHORT).show();
                            ll_name_course.setVisibility(View.GONE);
                            rel_phone.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(SignInActivity_GenQuiz.this, "Try Again.. ", Toast.LENGTH_SHORT).show();
                        Log.e("onEmptyResponse", "-->Returned empty response");
                        ll_name_course.setVisibility(View.GONE);
                        rel_phone.setVisibility(View.VISIBLE);
                    }
                } else {

                    Toast.makeText(SignInActivity_GenQuiz.this, "Try Again..", Toast.LENGTH_SHORT).show();
                    Log.e("respisSuccessful-->", "-->No data fetched..");
                    ll_name_course.setVisibility(View.GONE);
                    rel_phone.setVisibility(View.VISIBLE);
                }

                // This runs after all branches of onResponse, including the JSON error branch, so
                // the progress bar is hidden in each outcome.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                Toast.makeText(SignInActivity_GenQuiz.this, "Try Again..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", "-->" + t.toString());
                ll_name_course.setVisibility(View.GONE);
                rel_phone.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Registers a new user with the current form values. It also reaches the quiz on success.
     */
    private void general_register() {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retro = new Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(ScalarsConverterFactory.create()).build();
        Api api = retro.create(Api.class);
        // Argument order follows the Api method: OTP, the checked phone, name, school, parent
        // phone, address, course id, branch id. Optional fields left blank are sent as empty
        // strings.
        Call<String> call = api.general_register(et_otp.getText().toString(),phone, et_name.getText().toString(),et_school.getText().toString(),et_phone_parent.getText().toString(), et_address.getText().toString(),selectedClass,selectedBranch);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("onSuccess", "-->" + response.body().toString());
                        Log.e("call", "-->" + call.request().toString());
                        String resp = response.body().toString();

                        try {
                            JSONObject jsonobj = new JSONObject(resp);

                            String quiz_id = jsonobj.getString("quiz_id");

                            JSONObject user = jsonobj.getJSONObject("user");

                            String status = user.getString("status");

                            // Here "status" is read from inside the "user" object, not the top
                            // level as in the phone check. "quiz_id" and "user" are read before
                            // it, so a reply without them gets the "Try Again.." toast instead.
                            if (status.equals("0")) {
                                // On a wrong OTP the form stays as it is, so the user can correct
                                // the code and press sign-up again.
                                Toast.makeText(SignInActivity_GenQuiz.this, "Wrong OTP Credentials..", Toast.LENGTH_LONG).show();
                            } else {

                                Intent i = new Intent(getApplicationContext(), QuizActivity_GenQuiz.class);
                                i.putExtra("user_id", "" + user.getString("id"));
                                i.putExtra("quiz_id", "" +  quiz_id);
                                startActivity(i);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SignInActivity_GenQuiz.this, "Try Again..", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SignInActivity_GenQuiz.this, "Try Again.. ", Toast.LENGTH_SHORT).show();
                        Log.e("onEmptyResponse", "-->Returned empty response");
                        ll_name_course.setVisibility(View.GONE);
                        rel_phone.setVisibility(View.VISIBLE);
                    }
                } else {

                    Toast.makeText(SignInActivity_GenQuiz.this, "Try Again..", Toast.LENGTH_SHORT).show();
                    Log.e("respisSuccessful-->", "-->No data fetched..");
                    ll_name_course.setVisibility(View.GONE);
                    rel_phone.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(SignInActivity_GenQuiz.this, "Try Again..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", "-->" + t.toString());

                ll_name_course.setVisibility(View.GONE);
                rel_phone.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });

    }

    private void general_courses() {

        progressBar.setVisibility(View.VISIBLE);
        // The Gson converter maps the JSON array straight into CourseSchema objects, unlike the
        // string-based calls above.
        Retrofit retro = new Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retro.create(Api.class);
        Call<List<CourseSchema>> call = api.general_courses();
        // A fresh list replaces the field before the call. The callback then appends to this same
        // object, which is also the one handed to the spinner.
        mCourses = new ArrayList<>();

        call.enqueue(new Callback<List<CourseSchema>>() {
            @Override
            public void onResponse(Call<List<CourseSchema>> call, Response<List<CourseSchema>> response) {



                // A null body, which can come from an error response, is handled like an empty
                // list and leads to the "No Course fetched" toast.
                List<CourseSchema> courses = response.body();

                if(courses != null) {
                    for (CourseSchema course : courses) {

                        // Only id and title come from the schema. The remaining constructor
                        // arguments are empty strings and zeros.
                        Course course1 = new Course(course.getId(), course.getTitle(),"","","",0,0,0,"","","","","");
                        mCourses.add(course1);
                    }
                }

                // With no courses, the spinner gets no adapter and selectedClass stays null, so
                // sign-up stops at "Choose a Course".
                if (mCourses.size() >= 1) {
                    initializeClassSpinner(mCourses);
                } else {
                    Toast.makeText(SignInActivity_GenQuiz.this, "No Course fetched", Toast.LENGTH_SHORT).show();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<CourseSchema>> call, Throwable t) {
                // A network failure only hides the bar. No toast is shown, and the course
                // selection stays null.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    private void initializeClassSpinner(ArrayList<Course> mCourses) {

        classSpinner = findViewById(R.id.spn_class);

        // ArrayAdapter labels each row with the item's toString(), so the text the user sees
        // depends on Course.
        classAdapter = new ArrayAdapter<Course>(this, android.R.layout.simple_spinner_item, mCourses);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes the same list given to the adapter, so the chosen row maps to
                // its Course. A spinner reports its first item after the adapter is set, which
                // gives a default selection without user input.
                setSelectedClass(mCourses.get(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    public void setSelectedClass(Course course) {
        // The id is turned into text by concatenation. For example, a course id of 12 gives "12",
        // which is then compared with "0" in the sign-up check.
        selectedClass = course.getId() + "";

        Log.e("sel_course--->", "-->" + selectedClass);


    }
    private void get_branches() {

        progressBar.setVisibility(View.VISIBLE);
        Retrofit retro = new Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        Api  api = retro.create(Api.class);
        Call<List<BranchSchema>> call = api.get_branches();
        // As with courses, the list is replaced before the call and filled in the callback.
        mBranch = new ArrayList<Branch>();

        call.enqueue(new Callback<List<BranchSchema>>() {
            @Override
            public void onResponse(Call<List<BranchSchema>> call, Response<List<BranchSchema>> response) {
                List<BranchSchema> branches = response.body();

                if(branches!=null) {
                    for (BranchSchema branch : branches) {
                        // Only id and branch name are copied from each schema object.
                        Branch branch1 = new Branch(branch.getId(), branch.getBranch_name());
                        mBranch.add(branch1);

                    }
                }
                // An empty or missing branch list leaves selectedBranch null, so sign-up reports
                // "Choose a Branch".
                if (mBranch.size() >= 1) {
                    initializeBranchSpinner(mBranch);
                } else {
                    Toast.makeText(SignInActivity_GenQuiz.this, "No Branch fetched", Toast.LENGTH_SHORT).show();
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<BranchSchema>> call, Throwable t) {
                // On failure only the progress bar is hidden, and the branch spinner keeps no
                // adapter.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
    private void initializeBranchSpinner(ArrayList<Branch> mBranch) {

        branchSpinner = findViewById(R.id.spn_branch);

        // Row labels come from each Branch's toString().
        branchAdapter = new ArrayAdapter<Branch>(this, android.R.layout.simple_spinner_item, mBranch);
        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        branchSpinner.setAdapter(branchAdapter);

        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The index maps directly into mBranch, since the adapter was built from that list
                // in the same order.
                setSelectedBranch(mBranch.get(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    public void setSelectedBranch(Branch branch) {
        // The id is stored as text in the same way as the course id. For example, branch id 3
        // becomes "3".
        selectedBranch = branch.getId() + "";

        Log.e("sel_branch--->", "-->" + selectedBranch);

    }
    /**
     * Walks the view tree depth first. It puts a keyboard-hiding touch listener on every view that
     * is not an EditText, so tapping blank space or a label closes the keyboard while tapping a
     * field keeps it.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(SignInActivity_GenQuiz.this);
                    // Returning false leaves the touch unconsumed, so buttons and spinners under
                    // the finger still receive their normal clicks.
                    return false;
                }

            });
        }

        // Recurse into the children of layouts.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                // Nested layouts are handled by recursion. A child ViewGroup gets a listener
                // itself and then passes it on to its own children.
                setupUI(innerView);
            }
        }
    }
    /**
     * Hides the soft keyboard for whatever view currently has focus in the given activity.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {

            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus() returns null. The exception is caught
            // below and logged, so the touch goes on as normal.
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            Log.e("ecx", e.toString());
        }

    }
}
