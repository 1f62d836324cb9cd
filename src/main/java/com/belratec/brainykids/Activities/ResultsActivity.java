/*
 * Looks up an exam result by registration number. The check button rejects an empty entry, stores
 * the text in reg_no and calls get_exam_results, which sends it through Retrofit with the scalars
 * converter and parses the raw reply by hand with org.json. The entry panel rel_regno and the
 * result panel ll_results are switched as a pair. A shown result hides the entry panel, while an
 * error, empty reply or server refusal brings the entry panel back. setupUI makes a touch on the
 * result panel close the soft keyboard through hideSoftKeyboard.
 */
package com.belratec.brainykids.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ResultsActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    EditText et_reg_no;
    private static final String TAG = "SignInActivityQuiz";
    /**
     * Holds the last submitted registration number, which get_exam_results reads when it builds
     * its request.
     */
    String reg_no = "";
    RelativeLayout rel_regno;
    LinearLayout ll_results;
    Button btn_check;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);
        initProgressBar();

        // FLAG_LAYOUT_NO_LIMITS together with the fullscreen layout flag lets the content draw
        // behind the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        init();
    }

    private void init() {
        View applicationLogo = findViewById(R.id.applicationLogo);
        YoYo.with(Techniques.BounceInDown).duration(1500).playOn(applicationLogo);

        et_reg_no = findViewById(R.id.et_reg_no);
        YoYo.with(Techniques.FadeIn).duration(2000).playOn(et_reg_no);
        rel_regno = findViewById(R.id.rel_regno);
        rel_regno.setVisibility(View.VISIBLE);

        ll_results = findViewById(R.id.ll_results);
        ll_results.setVisibility(View.GONE);

        btn_check = findViewById(R.id.btn_check);
        YoYo.with(Techniques.BounceInLeft).duration(2500).playOn(btn_check);
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoYo.with(Techniques.Bounce).duration(500).playOn(btn_check);
                // An empty field shows the same toast as a null text, so only non-empty input
                // reaches the network call; the text itself is not checked further.
                if (et_reg_no.getText() != null) {
                    if (!et_reg_no.getText().toString().equals("")) {
                        reg_no = et_reg_no.getText().toString();
                        get_exam_results();
                    } else {
                        Toast.makeText(ResultsActivity.this, "Enter a valid number", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ResultsActivity.this, "Enter a valid number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only the result panel and its descendants get the keyboard-hiding touch listener; the
        // entry panel does not.
        setupUI(ll_results);

    }  // end of Init method

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }

    /**
     * Back closes this screen directly with finish() rather than through the superclass handler.
     */
    public void onBackPressed() {
        finish();
    }

    private void get_exam_results() {
        progressBar.setVisibility(View.VISIBLE);
        // The scalars converter hands the body over as a plain String, which is why the reply is
        // parsed manually below rather than mapped onto a schema class.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        Api api = retrofit.create(Api.class);
        Call<String> call = api.get_result_by_register_no(reg_no);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("onSuccess", "-->" + response.body().toString());

                        String jsonResponse = response.body().toString();
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(jsonResponse);
                            // status is compared as text. "0" shows the server's message and keeps
                            // the entry form; "1" shows the result; any other value leaves both
                            // panels as they were, and only the spinner is hidden.
                            if (jsonObject.getString("status").equals("0")) {
                                ll_results.setVisibility(View.GONE);
                                rel_regno.setVisibility(View.VISIBLE);
                                Toast.makeText(ResultsActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            } else if (jsonObject.getString("status").equals("1")) {

                                // Each getString throws JSONException when its key is missing,
                                // which lands in the catch below. total_mark is read only after
                                // the name, number and rank are set, so a missing total_mark
                                // leaves those texts filled while the panel stays hidden.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String reg_number = data.getString("reg_number");
                                String name = data.getString("name");
                                String mark = data.getString("mark");
                                String rank = data.getString("rank");

                                TextView tv_name = findViewById(R.id.tv_name);
                                TextView tv_reg_number = findViewById(R.id.tv_reg_number);
                                TextView tv_rank = findViewById(R.id.tv_rank);
                                TextView tv_mark = findViewById(R.id.tv_mark);

                                tv_name.setText(name);
                                tv_reg_number.setText("Reg. No : " + reg_number);
                                tv_rank.setText(rank);

                                // With mark "45" and total_mark "50" this shows "Marks Obtained :
                                // 45/50"; with an empty total_mark it shows "Marks Obtained : 45".
                                if (!data.getString("total_mark").equals("")) {
                                    tv_mark.setText("Marks Obtained : " + mark + "/" + data.getString("total_mark"));
                                } else {
                                    tv_mark.setText("Marks Obtained : " + mark);
                                }

                                ll_results.setVisibility(View.VISIBLE);

                                // hideSoftKeyboard already catches its own exceptions, so this
                                // outer catch only guards the call itself.
                                try {
                                    hideSoftKeyboard(ResultsActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The result panel slides in while the entry panel is removed at
                                // once, leaving the result as the only visible panel.
                                YoYo.with(Techniques.SlideInUp).duration(1500).playOn(ll_results);
                                rel_regno.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A parse failure is only printed; the panels stay as they were, and
                            // the spinner is still hidden by the line after the branches.
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(ResultsActivity.this, "Try Again.. ", Toast.LENGTH_SHORT).show();
                        Log.e("onEmptyResponse", "-->" + "Returned empty response");
                        ll_results.setVisibility(View.GONE);
                        rel_regno.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(ResultsActivity.this, "Try Again..", Toast.LENGTH_SHORT).show();
                    Log.e("respisSuccessful-->", "-->" + "No data fetched..");
                    ll_results.setVisibility(View.GONE);
                    rel_regno.setVisibility(View.VISIBLE);
                }
                // Placed after every branch of a received response, so the spinner is cleared
                // whether the reply was shown, refused or unreadable.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(ResultsActivity.this, "Try Again..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", "-->" + t.toString());
                ll_results.setVisibility(View.GONE);
                rel_regno.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Walks the view tree depth-first from the given root, attaching a listener to every view that
     * is not an EditText. Each listener returns false, so the touch still reaches the view's own
     * handling after the keyboard is hidden.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    ResultsActivity.hideSoftKeyboard(ResultsActivity.this);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }

    }


    /**
     * When no view has focus, getCurrentFocus returns null and the resulting exception is caught
     * and logged, so callers need not check focus first.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("ecx", e.toString());

        }
    }


}
