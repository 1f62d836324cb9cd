/*
 * Phone-number sign-in screen. login_with_phone sends the typed number, a country flag and the
 * picker's dialing code to the server. An unknown number gets a welcome dialog and, after a delay,
 * the registration screen; a known number has its user data stored and goes to OTP entry.
 * forgotPassword takes the same route for password reset and marks the OTP screen with an extra.
 * Shared preferences under SHARED_PREF carry state between screens: temp_reg_phone holds a number
 * waiting for registration, and saveUserDataOnSharedPreference writes the token, ids and u_type
 * that later screens such as QuizSubListActivity read.
 */
package com.belratec.brainykids.Activities;

import static com.belratec.brainykids.Utils.Helpers.SHARED_PREF;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.developer.kalert.KAlertDialog;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.hbb20.CountryCodePicker;
import com.belratec.brainykids.JSONSchemas.UserSchema;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignInActivity extends AppCompatActivity {

    private static final String TAG = "SignInActivity";
    EditText phoneNumberForLogin, passwordForLogin;
    private ProgressBar progressBar;
    CountryCodePicker ccp1;
    /**
     * ccp1_code follows the picker's current dialing code. country is recomputed from it on each
     * login attempt: "0" for code 91, "1" for any other code.
     */
    String ccp1_code = "", country = "0";

    /**
     * elapsedRealtime of the last accepted tap in gotoAvailableCourses, used to drop repeated
     * taps.
     */
    long mLastClickTime = 0;

    /** Runs the delayed jump to registration; what it still holds is dropped in onDestroy. */
    private final Handler handler = new Handler();


    //___onCreateMethod_______________________________________
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        // FLAG_SECURE keeps the login fields out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Lets the layout extend under the status bar and paints that bar with the app colour.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.status_color_abc));
        View applicationLogo = findViewById(R.id.applicationLogo);
        YoYo.with(Techniques.FadeInDown).duration(1200).playOn(applicationLogo);


        // Views and listeners are wired first and the spinner second; the spinner is only used
        // later from click handlers.
        init();
        initProgressBar();

    } //___end of OnCreate____________________________________


    public void gotoAvailableCourses(View view) {
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // isConnectedOrConnecting also counts a network that is still being set up as
            // connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if (!isConnected) {
                Toast.makeText(getApplicationContext(), "Please connect to Network", Toast.LENGTH_SHORT).show();
            } else {
                // A tap within 1000 ms of the last accepted one is ignored: after a tap at 5.0 s,
                // another at 5.3 s does nothing, while one at 6.1 s opens the course screen again.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(getApplicationContext(), SignUpActivity_course.class);
                intent.putExtra("category_id", "1");
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from the connectivity lookup or from starting the activity is only
            // printed, and the tap then has no visible effect.
            e.printStackTrace();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing on every resume means a number stored for registration lasts only until this
        // screen comes back to the foreground.
        editor.putString("temp_reg_phone", "");
        editor.apply();

    }


    /**
     * Returns true only when "isdont" is stored as 1; a missing key reads as 0 and gives false.
     */
    private boolean isdont_alert() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(SHARED_PREF,
                Context.MODE_PRIVATE);
        int iss = sp.getInt("isdont", 0);
        if (iss == 1)
            return true;
        else
            return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed jump to registration if it has not run yet, so it cannot start an
        // activity after this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("signback", "signback");
        // CLEAR_TOP removes activities above an existing MainActivity in the task, and "signback"
        // is passed as an extra on the way back.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();

    }


    //init___________________________________________
    private void init() {
        phoneNumberForLogin = findViewById(R.id.phoneNumberForLogin);
        passwordForLogin = findViewById(R.id.passwordForLogin);

        ccp1 = findViewById(R.id.ccp1);
        // Read once here because the listener below fires only when the user changes the country,
        // not for the initial selection.
        ccp1_code = ccp1.getSelectedCountryCode();   // to set ccp1_code

        ccp1.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                ccp1_code = ccp1.getSelectedCountryCode();
                Log.e("ccp1_code---> ", "-->" + ccp1_code);

            }
        });

        YoYo.with(Techniques.FadeIn).duration(1800).playOn(findViewById(R.id.signInButton));

    } //___end of init_______________________________


    //___for initialising Progress Bar__________________
    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);

    }

    public void signUp(View view) {

        Intent intent = new Intent(getApplicationContext(), SignUpActivity_course.class);
        intent.putExtra("category_id", "1");
        startActivity(intent);

    }

    public void login_with_phone(View view) {

        // Only the length is checked: "1234" is rejected while "12345" is accepted, with no check
        // that the characters are digits.
        if (phoneNumberForLogin.length() > 4) {   //number is valid or not

            progressBar.setVisibility(View.VISIBLE);
            // For code "91" country becomes "0"; for code "44" the second branch runs and country
            // becomes "1".
            if (ccp1_code.equals("91"))
                country = "0";
            else if (!ccp1_code.equals("91"))
                country = "1";

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Api.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Api api = retrofit.create(Api.class);
            Call<UserSchema> call = api.login_with_phone(phoneNumberForLogin.getText(), country, ccp1_code);

            call.enqueue(new Callback<UserSchema>() {
                @Override
                public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {


                    UserSchema userSchema = response.body();

                    // A null body (non-success response) shows no dialog and no toast; only the
                    // spinner is hidden below.
                    if (userSchema != null) {

                        // Validity 0 means the server did not recognise the number, so the user is
                        // sent toward registration instead of OTP entry.
                        if ((userSchema.getValidity()) == 0) {
                            // unknown number: prompt registration
                            try {
                                KAlertDialog pDialog = new KAlertDialog(SignInActivity.this, KAlertDialog.SUCCESS_TYPE);
                                pDialog.getProgressHelper().setBarColor(Color.parseColor("#6277FB"));
                                pDialog.setTitleText("Welcome..!!");
                                pDialog.setContentText("Please Register..");

                                pDialog.show();

                                SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREF,
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // The number is kept under temp_reg_phone until onResume or a
                                // later successful lookup clears it.
                                editor.putString("temp_reg_phone", "" + phoneNumberForLogin.getText().toString());
                                editor.apply();

                                // The 2000 ms delay lets the welcome dialog show first. The phone
                                // text is read when the runnable runs, so an edit made during the
                                // delay is what gets passed on.
                                handler.postDelayed(() -> {

                                    Intent intent = new Intent(getApplicationContext(), SignUpActivity_course.class);
                                    intent.putExtra("category_id", "1");
                                    intent.putExtra("code", ccp1_code);
                                    intent.putExtra("pn", phoneNumberForLogin.getText().toString());
                                    startActivity(intent);

                                }, 2000);
                            } catch (Exception e) {
                                Log.e("exc-->", "" + e.toString());
                            }


                        } else {
                            // Any validity other than 0 counts as a known user, so a pending
                            // registration number is discarded.
                            SharedPreferences preferences = getApplicationContext().getSharedPreferences(SHARED_PREF,
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("temp_reg_phone", "");
                            editor.apply();

                            // Stored before OTPActivity starts, so that screen finds the token and
                            // userId already saved.
                            saveUserDataOnSharedPreference(userSchema);
                            Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                            intent.putExtra("code", ccp1_code);
                            intent.putExtra("pn", phoneNumberForLogin.getText().toString());

                            startActivity(intent);
                        }
                    }
                    progressBar.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onFailure(Call<UserSchema> call, Throwable t) {
                    Toast.makeText(SignInActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);

                }
            });

        } else {
            Toast.makeText(this, "Enter a valid number", Toast.LENGTH_SHORT).show();
        }
    }

    /** "Forgot password?": sends an OTP to a known number and opens OTP entry in reset mode. */
    public void forgotPassword(View view) {

        if (phoneNumberForLogin.length() > 4) {

            progressBar.setVisibility(View.VISIBLE);
            // ANDROID_ID, the per-device identifier from system settings, is sent with the reset
            // request.
            String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Api.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            Api api = retrofit.create(Api.class);
            Call<UserSchema> call = api.getForgotPassword(phoneNumberForLogin.getText().toString(), device_id);

            call.enqueue(new Callback<UserSchema>() {
                @Override
                public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                    UserSchema userSchema = response.body();

                    // Only validity 1 proceeds; a null body from a failed response also shows the
                    // "not registered" toast.
                    if (userSchema != null && userSchema.getValidity() == 1) {
                        // OTPActivity's reset call sends the stored userId.
                        saveUserDataOnSharedPreference(userSchema);
                        Intent intent = new Intent(getApplicationContext(), OTPActivity.class);
                        intent.putExtra("fgt", "fgt");
                        intent.putExtra("code", ccp1_code);
                        intent.putExtra("pn", phoneNumberForLogin.getText().toString());
                        startActivity(intent);
                    } else {
                        Toast.makeText(SignInActivity.this, "This number is not registered", Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailure(Call<UserSchema> call, Throwable t) {
                    Toast.makeText(SignInActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            });

        } else {
            Toast.makeText(this, "Enter a valid number", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the next activity already reads the new values.
     */
    private void saveUserDataOnSharedPreference(UserSchema userSchema) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(SHARED_PREF,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userToken", userSchema.getToken());
        editor.putInt("userId", userSchema.getUserId());
        editor.putInt("userValidity", userSchema.getValidity());
        editor.putString("userFirstName", userSchema.getFirstName());
        editor.putString("userLastName", userSchema.getLastName());
        editor.putString("userRole", userSchema.getRole());
        editor.putString("status", userSchema.getStatus());
        editor.putString("device_id", userSchema.getDevice_id());

        // A failure while storing u_type is only logged; the other fields are still applied by the
        // apply() below, and u_type keeps whatever was saved before.
        try {
            editor.putInt("u_type", userSchema.getInstructor());// student=0, teacher=1
            Log.e("sign u_type--t1-s0", "@-->" + userSchema.getInstructor());
        } catch (Exception e) {
            Log.e("sign u_type--t1-s0 ee", "@-->" + e.toString());
        }


        editor.apply();
    }

}
