/*
 * Loads the signed-in user's subject and course plan prices for a video from the backend, shows
 * them with any percentage discount applied, and opens a Razorpay checkout for whichever plan the
 * user picks. onCreate reads stored course and user data and the incoming videoID in init, then
 * requests the plans. The response fills in the prices, the checkout key and the prefill contact
 * fields that startPayment later reads. After a successful checkout, the payment ID is posted to
 * the backend with the stored course ID, the videoID and the chosen package type, and the user is
 * sent back to MainActivity.
 */
package com.belratec.brainykids.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.developer.kalert.KAlertDialog;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;
import com.belratec.brainykids.Activities.MainActivity;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Receives checkout results through PaymentResultListener, because startPayment passes this
 * activity to co.open.
 */
public class PaymentActivity extends Activity implements PaymentResultListener {

    private static final String TAG = PaymentActivity.class.getSimpleName();
    private ProgressBar progressBar;
    private ScrollView sv_data;
    /**
     * Labels for each plan: the item title, the final price, the struck-through list price and the
     * saved percentage; the last two are set only when the discount is not "0".
     */
    TextView tv_pay_item_subject, tv_pay_item_course, tv_pay_amount_subject, tv_pay_amount_course,
            tv_amount_full_course, tv_amount_save_course, tv_amount_full_subject, tv_amount_save_subject;
    /**
     * String state filled by init, by the plans response and by the button handlers; pay_amount
     * holds the amount in paise as text, and package_type is "1" for subject and "0" for course.
     */
    String pay_amount, subject_amount, subject_name, course_amount, course_name, subject_discount,
            course_discount, razorpay_api_key, auth_token, package_type, userFirstName,
            userEmail, userPhone, mycName, typetext, videoID;
    /**
     * Final prices in whole rupees after discount, computed in plans_by_auth_token; mycID and
     * userId come from shared preferences and default to 0.
     */
    int pay_subject_amount, pay_course_amount, mycID, userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while payment
        // details are shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Lets the layout extend under the system bars; together with the next line, the content
        // is drawn full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Must run before plans_by_auth_token, which shows and hides this progress bar.
        initProgressBar();
        //Payment: preload
        Checkout.preload(getApplicationContext());

        // Reads videoID from the intent and hides the content; the plans request below sends that
        // videoID, so this call must come first.
        init();
        // The request is asynchronous, so prices, the Razorpay key and the prefill contact fields
        // stay unset until its callback runs.
        plans_by_auth_token();

        Button btn_pay_subject = findViewById(R.id.btn_pay_subject);
        btn_pay_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package type and label are read later by startPayment for the description
                // and by savePaymentInfo for the server call.
                package_type = "1";
                typetext = "Subject";
                // Appending "00" turns rupees into paise, the smallest currency unit checkout
                // expects; for example, 850 becomes "850" + "00" = "85000".
                pay_amount = pay_subject_amount + "00";
                startPayment();
            }
        });

        Button btn_pay_course = findViewById(R.id.btn_pay_course);
        btn_pay_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the subject button, but with package type "0" and the course price.
                package_type = "0";
                typetext = "Course";
                pay_amount = pay_course_amount + "00";
                startPayment();
            }
        });

        TextView txt_privacy_policy = findViewById(R.id.txt_privacy_policy);
        txt_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the policy page to any app that handles ACTION_VIEW for web URIs.
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse("https://razorpay.com/sample-application/"));
                startActivity(in);
            }
        });
    }

    /**
     * Loads stored course and user values and binds the views; runs once from onCreate before the
     * plans request.
     */
    public void init() {
        SharedPreferences mycourseSharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_mycourse, Context.MODE_PRIVATE);
        // Missing preferences fall back to ID 0 and to the app name as the course name.
        mycID = mycourseSharedPref.getInt("mycourseID", 0);
        mycName = mycourseSharedPref.getString("mycourseName", getApplicationContext().getResources().getString(R.string.app_name));

        SharedPreferences userSharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        userId = userSharedPref.getInt("userId", 0);
        userFirstName = userSharedPref.getString("userFirstName", "");
        // Defaults to an empty string; savePaymentInfo and plans_by_auth_token each read the token
        // again with "loggedOut" as the default.
        auth_token = userSharedPref.getString("userToken", "");

        tv_pay_item_subject = findViewById(R.id.tv_pay_item_subject);
        tv_pay_amount_subject = findViewById(R.id.tv_pay_amount_subject);
        tv_pay_item_course = findViewById(R.id.tv_pay_item_course);
        tv_pay_amount_course = findViewById(R.id.tv_pay_amount_course);
        tv_amount_full_course = findViewById(R.id.tv_amount_full_course);
        tv_amount_save_course = findViewById(R.id.tv_amount_save_course);
        tv_amount_full_subject = findViewById(R.id.tv_amount_full_subject);
        tv_amount_save_subject = findViewById(R.id.tv_amount_save_subject);

        YoYo.with(Techniques.FadeIn).duration(1800).playOn(findViewById(R.id.btn_pay_subject));
        YoYo.with(Techniques.FadeIn).duration(1800).playOn(findViewById(R.id.btn_pay_course));
        // videoID stays null when the extra is absent, and that null is then passed to both
        // backend calls.
        if (getIntent().hasExtra("videoID")) {
            videoID = getIntent().getStringExtra("videoID");
            Log.e("videoID-->", "@-->" + videoID);
        }
        sv_data = findViewById(R.id.sv_data);
        // Stays hidden until the plans response arrives; plans_by_auth_token makes it visible
        // after a successful HTTP response with a body.
        sv_data.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the checkout options from fields set by the button handler and by the plans response,
     * then opens the Razorpay checkout over this activity.
     */
    public void startPayment() {
        Checkout co = new Checkout();
        co.setImage(R.drawable.icon);
        // The key comes from the plans response, so it is still null if that response has not been
        // parsed yet.
        co.setKeyID(razorpay_api_key);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "" + getApplicationContext().getResources().getString(R.string.app_name));
            options.put("description", typetext + " Payment");
            options.put("currency", "INR");
            // Passes the paise string built in the click handler.
            options.put("amount", pay_amount);
            JSONObject preFill = new JSONObject();
            // Prefill lets checkout open with the user's email and phone taken from the plans
            // response.
            preFill.put("email", "" + userEmail);
            preFill.put("contact", userPhone);
            preFill.put("userFirstName", userFirstName);
            options.put("prefill", preFill);
            // Any JSON or checkout error is only printed; the user sees no message.
            co.open(this, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            Log.e(TAG, "razorpayPaymentID--> " + razorpayPaymentID);
            savePaymentInfo(razorpayPaymentID);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    @Override
    public void onPaymentError(int code, String response) {
        try {
            Log.e(TAG, "response--> " + response);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    /**
     * Posts the payment to the backend under a progress dialog; on success it shows a confirmation
     * and, after one second, starts MainActivity.
     */
    public void savePaymentInfo(String razorpay_payment_id) {

        final KAlertDialog pDialog = new KAlertDialog(PaymentActivity.this, KAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#6277FB"));
        pDialog.setTitleText("Please wait..");
        pDialog.setContentText("Don't press back button..");
        // Not cancellable, so back presses cannot dismiss it while the request is in flight; both
        // callbacks close it.
        pDialog.setCancelable(false);
        pDialog.show();

        SharedPreferences userSharedPref = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        String auth_token = userSharedPref.getString("userToken", "loggedOut");

        // The Scalars converter delivers the response body as a raw String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // mycID is sent as text, and package_type is whichever button was tapped last.
        Call<String> call = api.save_payment_info(auth_token, "" + mycID, videoID, package_type, razorpay_payment_id);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Closes the progress dialog first on every response, successful or not.
                if (pDialog.isShowing()) pDialog.cancel();

                Log.e("fn -->", "savePaymentInfo");
                Log.e("call.request-->", "" + call.request());
                Log.e("response.body()-->", "" + response.body());
                if (response.isSuccessful()) {

                    try {
                        KAlertDialog successDialog = new KAlertDialog(PaymentActivity.this, KAlertDialog.SUCCESS_TYPE);
                        successDialog.getProgressHelper().setBarColor(Color.parseColor("#6277FB"));
                        successDialog.setTitleText("Good job !");
                        successDialog.setContentText("Payment successful..");
                        successDialog.show();
                    } catch (Exception exc) {
                        Log.e("exc-->", "" + exc.toString());
                    }

                    // The one-second delay keeps the success dialog visible before the screen
                    // changes.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // CLEAR_TOP finishes the activities stacked above an existing
                            // MainActivity in the task, which removes this payment screen when it
                            // sits above one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("sign", "sign");
                            startActivity(intent);
                        }
                    }, 1000);
                } else {
                    // Non-2xx replies are only logged, after the progress dialog has closed.
                    Log.e("respisSuccessful-->", "failed");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("onFailure--> ", t.toString());
                if (pDialog.isShowing()) pDialog.cancel();
            }
        });
    }

    /**
     * Fetches the plans for videoID, reads the user's contact data and the Razorpay key, and
     * computes both displayed prices. On an unsuccessful or empty response, or a status other than
     * success, it shows a toast and finishes the activity.
     */
    public void plans_by_auth_token() {
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences userSharedPref = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        // Reads the token again, with "loggedOut" as the default, instead of using the field.
        String auth_token = userSharedPref.getString("userToken", "loggedOut");

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<String> call = api.plans_by_auth_token(videoID, auth_token);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("request-->", call.request().toString());
                        Log.e("Response body-->", response.body().toString());
                        try {
                            // A parse error or a missing key throws into the catch below, which
                            // keeps any fields already set and still reveals the content.
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getString("status").equals("success")) {
                                {
                                    userPhone = jsonObject.getString("phone");
                                    userEmail = jsonObject.getString("email");
                                    // An empty email is replaced with a fixed fallback address so
                                    // checkout prefill has a value.
                                    if (userEmail.equals("")) userEmail = "admin@learning-app.example";
                                    razorpay_api_key = jsonObject.getString("razorpay_api_key");
                                }
                                if (jsonObject.getJSONObject("course_price") != null) {
                                    JSONObject jsonObjectC = jsonObject.getJSONObject("course_price");
                                    course_amount = jsonObjectC.getString("amount");
                                    course_name = jsonObjectC.getString("title");
                                    course_discount = jsonObjectC.getString("discount");
                                    tv_pay_item_course.setText("" + course_name);
                                    // The discount is a whole-number percentage held as a string;
                                    // "0" charges the list price and leaves the strike-through
                                    // labels empty.
                                    if (course_discount.equals("0")) {
                                        //no discount
                                        pay_course_amount = Integer.parseInt(course_amount);
                                    } else {
                                        tv_amount_full_course.setText("₹ " + course_amount);
                                        tv_amount_full_course.setPaintFlags(tv_amount_full_course.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        tv_amount_save_course.setText("You save " + course_discount + "%");
                                        //extracting discount amount
                                        int temp = (Integer.parseInt(course_amount) * Integer.parseInt(course_discount)) / 100;
                                        // Integer division rounds the discount down; for example,
                                        // 999 at 15% gives 14985 / 100 = 149 off, leaving 850.
                                        pay_course_amount = Integer.parseInt(course_amount) - temp;
                                    }
                                    // Shown in whole rupees; the click handler appends "00" to
                                    // this same value for checkout.
                                    tv_pay_amount_course.setText("₹ " + pay_course_amount);
                                } else Log.e("--", "getJSONObject(\"course_price\")=null");

                                // The section price feeds the subject plan, using the same
                                // discount rules as the course price.
                                if (jsonObject.getJSONObject("section_price") != null) {
                                    JSONObject jsonObjectS = jsonObject.getJSONObject("section_price");
                                    subject_amount = jsonObjectS.getString("amount");
                                    subject_name = jsonObjectS.getString("title");
                                    subject_discount = jsonObjectS.getString("discount");
                                    tv_pay_item_subject.setText("" + subject_name);
                                    if (subject_discount.equals("0")) {
                                        //no discount
                                        pay_subject_amount = Integer.parseInt(subject_amount);
                                    } else {
                                        tv_amount_full_subject.setText("₹ " + subject_amount);
                                        tv_amount_full_subject.setPaintFlags(tv_amount_full_subject.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                        tv_amount_save_subject.setText("You save " + subject_discount + "%");
                                        //extracting discount amount
                                        int temp = (Integer.parseInt(subject_amount) * Integer.parseInt(subject_discount)) / 100;
                                        // For example, an amount of 500 with discount 10 gives
                                        // 5000 / 100 = 50 off, leaving 450.
                                        pay_subject_amount = Integer.parseInt(subject_amount) - temp;
                                    }
                                    tv_pay_amount_subject.setText("₹ " + pay_subject_amount);
                                } else Log.e("--", "getJSONObject(\"section_price\")=null");
                            } else {
                                Toast.makeText(getApplicationContext(), "No plans fetched..", Toast.LENGTH_SHORT).show();
                                // Closes the screen, since there is nothing to pay for without
                                // plans.
                                finish();
                            }
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                        // Runs even after a caught exception, so the content can appear with
                        // prices only partly filled.
                        sv_data.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("onEmptyResponse", "Returned empty body");
                        Toast.makeText(getApplicationContext(), "No plans fetched..", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Log.e("respisSuccessful-->", "failed");
                    Toast.makeText(getApplicationContext(), "No plans fetched..", Toast.LENGTH_SHORT).show();
                    finish();
                }
                // Hides the spinner on every onResponse path, including those that called finish.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure ends the screen the same way as an empty or unsuccessful
                // response.
                Toast.makeText(getApplicationContext(), "No plans fetched..", Toast.LENGTH_SHORT).show();
                Log.e("onFailure--> ", t.toString());
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Replaces the default indeterminate drawable with SpinKit's MultiplePulse animation; must run
     * after setContentView so findViewById can find the bar.
     */
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        Sprite multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }
}
