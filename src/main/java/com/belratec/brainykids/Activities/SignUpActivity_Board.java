/*
 * Collects a name and a phone number with a country dial code, registers them with
 * signUpMobileNew, and on success looks the phone up again through login_with_phone to pick the
 * next screen. A lookup validity of 0 leads after 1.5 s to SignUpActivity_course; any other
 * validity saves the user to shared preferences and opens OTPActivity. The shared fields connect
 * these steps: code holds the dial code, taken from the "code" extra and then from the picker;
 * country is derived from it; course_id comes from the launching intent; board is set by the three
 * cards. The board panel is hidden at start, so the form opens straight on the name and phone
 * fields.
 */
package com.belratec.brainykids.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.kalert.KAlertDialog;
import com.github.ybq.android.spinkit.style.MultiplePulse;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.belratec.brainykids.JSONSchemas.StatusSchema;
import com.belratec.brainykids.JSONSchemas.UserSchema;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SignUpActivity_Board extends AppCompatActivity {

    private TextInputEditText tv_name;
    private TextInputEditText tv_phone;
    private TextInputEditText tv_pw;
    private ProgressBar progressBar;

    /**
     * Country picker whose selected dial code is copied into code and ccp1_code.
     */
    CountryCodePicker ccp1;

    Button signUpBtn;

    MaterialCardView mcv1;
    MaterialCardView mcv2;
    MaterialCardView mcv3;

    /**
     * From the "course_id" extra; getStringExtra gives null when the extra is absent, and signUp
     * forwards the value unchanged.
     */
    String course_id = "";
    /**
     * Set to "1", "2" or "3" by the three board cards.
     */
    String board = "";

    LinearLayout ll_board;
    LinearLayout ll_name_ph;

    /**
     * Dial code as digits without a plus sign, for example "91". It is seeded from the intent,
     * then overwritten in init by the picker's actual selection.
     */
    String code="";
    /**
     * "0" when the dial code is 91, otherwise "1"; recomputed in signUp and login_with_phone from
     * the current dial code.
     */
    String country="0";

    /**
     * Mirrors code; both are updated together by the country listener.
     */
    String ccp1_code="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_board);

        // Colours the status bar before the layout flags below make the content draw underneath
        // it.
        change_status();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // FLAG_SECURE keeps this window's contents out of screenshots and out of the recent-apps
        // preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);



        initProgressBar();

         // Must run before init, which uses code to preselect the picker's country.
         if(getIntent().hasExtra("code")) {
             code = getIntent().getStringExtra("code");
             Log.e( "code intent-->",code+"@");
         }

        init();
    }

    private void init() {

        // Logged with "@" appended so a null or empty id still shows in the log.
        course_id =  getIntent().getStringExtra("course_id");
        Log.e( "course_id",course_id+"@");

        mcv1 = findViewById(R.id.mcv1);
        mcv2 = findViewById(R.id.mcv2);
        mcv3 = findViewById(R.id.mcv3);

        ll_board = findViewById(R.id.ll_board);
        ll_name_ph = findViewById(R.id.ll_name_ph);
        ll_name_ph.setVisibility(View.GONE);


        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_pw = findViewById(R.id.tv_pw);
        signUpBtn = findViewById(R.id.signUpBtn);



        // The board cards panel is hidden and the name and phone panel is shown, so the form
        // starts directly on data entry.
        ll_board.setVisibility(View.GONE);
        ll_name_ph.setVisibility(View.VISIBLE);



        ccp1 = findViewById(R.id.ccp1);


        // A non-numeric "code" extra makes parseInt throw. The exception is logged and the picker
        // keeps its default country.
        try {
            if(!code.equals("")){
                ccp1.setCountryForPhoneCode(Integer.parseInt(code));
            }

        } catch (Exception e) {
            Log.e("eeeeeeeee","---->" + e.toString());
        }

        // The picker becomes the source of truth. With an extra of "44", the picker selects that
        // dial code and code becomes "44"; a value it cannot apply leaves code as the default
        // country's code.
        code = ccp1.getSelectedCountryCode();
        ccp1_code = ccp1.getSelectedCountryCode();

        // Keeps code equal to the picker after every user change, so signUp and login_with_phone
        // send the dial code that is on screen.
        ccp1.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {

                ccp1_code= ccp1.getSelectedCountryCode();
                code = ccp1_code;
                Log.e("ccp1_code---> ","-->" + ccp1_code);

            }
        });


        mcv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card stores its board value and switches from the board panel to the name
                // and phone panel.
                board = "1";

                ll_board.setVisibility(View.GONE);
                ll_name_ph.setVisibility(View.VISIBLE);
            }
        });

        mcv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                board = "2";

                ll_board.setVisibility(View.GONE);
                ll_name_ph.setVisibility(View.VISIBLE);
            }
        });

        mcv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                board = "3";
                ll_board.setVisibility(View.GONE);
                ll_name_ph.setVisibility(View.VISIBLE);
            }
        });


        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name is checked before phone; only the first empty one gets a toast. Nothing is
                // trimmed, so spaces count as input.
                if (!tv_name.getText().toString().isEmpty()) {
                    if (!tv_phone.getText().toString().isEmpty()) {
                        signUp();
                    }
                    else{
                        Toast.makeText(SignUpActivity_Board.this, "Please enter a valid number", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(SignUpActivity_Board.this, "Please enter your name", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Prefills the phone from "temp_reg_phone", or leaves it empty when the key is missing;
        // login_with_phone clears that key after a successful lookup.
        SharedPreferences settings = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        String reset_pn = settings.getString("temp_reg_phone", "");
        tv_phone.setText(reset_pn);

    }

private void  change_status(){
    Window window = getWindow();

    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // Sets the status bar to status_color_abc. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added
    // first or the colour is not drawn.
    window.setStatusBarColor(getResources().getColor(R.color.status_color_abc));

}

    private void  change_status_white(){
        Window window = getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.white));

    }

    private void signUp() {

        // Shown for the registration request; onResponse hides it after handling the body.
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // country follows the dial code, as in login_with_phone.
        country = code.equals("91") ? "0" : "1";
        // Argument order is name, dial code, country flag, phone and course id. For example, code
        // "91" sends country "0" and any other code sends "1".
        Call<StatusSchema> registerMobile = api.signUpMobileNew(tv_name.getText().toString(),code ,country,  tv_phone.getText().toString(),   course_id);
        registerMobile.enqueue(new Callback<StatusSchema>() {
            @Override
            public void onResponse(Call<StatusSchema> call, Response<StatusSchema> response) {

                // Logs the request line so the exact URL and method sent can be checked.
                Log.e("call","=-->"+ call.request().toString());

                StatusSchema stateSchema = response.body();
                if ( stateSchema != null) {
                    if (stateSchema.getStatus().equals("success")) {

                        // Starts the follow-up lookup before the success dialog is shown; that
                        // request runs on its own and does not wait for the dialog.
                        SignUpActivity_Board.this.login_with_phone();

                        // Dialog creation is wrapped so that a failure, for example when the
                        // window is gone, is logged instead of crashing the callback.
                        try{

                            KAlertDialog pDialog = new KAlertDialog(SignUpActivity_Board.this, KAlertDialog.SUCCESS_TYPE);
                            pDialog.getProgressHelper().setBarColor(Color.parseColor("#6277FB"));
                            pDialog.setTitleText("Success");
                            pDialog.setContentText("Please wait..");
                            pDialog.show();
                        }
                        catch (Exception ex){
                            Log.e("exc-->",""+ex.toString());
                        }



                    } else if (stateSchema.getStatus().equals("fail")) {
                        // A status other than "success" or "fail" shows nothing.
                        Toast.makeText(SignUpActivity_Board.this, "This phone number is already registered..", Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(SignUpActivity_Board.this, "Please try again..", Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onFailure(Call<StatusSchema> call, Throwable t) {
                Log.e("call","=-->"+ call.request().toString());
                Log.e("t","=-->"+ t.toString());

                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(SignUpActivity_Board.this, "Please try again...", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        MultiplePulse multiplePulse = new MultiplePulse();
        progressBar.setIndeterminateDrawable(multiplePulse);
    }

    private boolean isLoggedIn() {
        SharedPreferences mSharedPreferences = getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        int userValidity = mSharedPreferences.getInt("userValidity", 0);
        if (userValidity == 1) {
            return true;
        } else {
            return false;
        }
    }

    public void handleBackButton(View view) {
        // Closes this screen instead of returning to a previous panel.
        finish();
    }


    @Override
    public void onBackPressed() {
        // Back closes the activity, overriding the default handling.
        finish();

    }

    public void login_with_phone() {

        // Repeats the country mapping from code, so this method also works when called on its own.
        if (code.equals("91")) {
            country = "0";
        } else {
            country = "1";
        }

        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api service = retrofit.create(Api.class);
        // Sends the phone field's current text together with the recomputed country flag and dial
        // code.
        Call<UserSchema> user = service.login_with_phone(tv_phone.getText(), country, code);
        user.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                // A null body, for example on an HTTP error, is shown as an error.
                UserSchema myUser = response.body();


                if (myUser == null) {
                    Toast.makeText(SignUpActivity_Board.this,"An Error Occured",Toast.LENGTH_SHORT).show();
                } else if (myUser.getValidity() == 0) {

                    try{

                        KAlertDialog pDialog = new KAlertDialog(SignUpActivity_Board.this, KAlertDialog.SUCCESS_TYPE);
                        pDialog.getProgressHelper().setBarColor(Color.parseColor("#6277FB"));
                        pDialog.setTitleText("Alert");
                        pDialog.setContentText("Please register..");
                        pDialog.show();

                        // The Handler is bound to the main looper because this callback runs on
                        // the main thread. The Runnable fires 1500 ms later and reads the phone
                        // field at that time.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), SignUpActivity_course.class);
                                intent.putExtra("category_id", "1");
                                intent.putExtra("pn", tv_phone.getText().toString());
                                startActivity(intent);
                            }
                        }, 1500);


                    }
                    catch (Exception ex){
                        Log.e("exc-->",""+ex.toString());
                    }





                }
                else {

                    // Saves the user before opening OTPActivity.
                    saveUserDataOnSharedPreference(myUser);

                    SharedPreferences.Editor mEditor = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE).edit();

                    // Clears the saved phone so that the next visit to this screen starts with an
                    // empty field.
                    mEditor.putString("temp_reg_phone", "");
                    mEditor.apply();



                    Intent intent = new Intent(getApplicationContext(), OTPActivity.class);

                    intent.putExtra("pn", tv_phone.getText().toString());
                    startActivity(intent);
                }


                progressBar.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                Toast.makeText(SignUpActivity_Board.this,"An Error Occured",Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void saveUserDataOnSharedPreference(UserSchema userSchema) {
        // Every field goes into one editor, and apply() below writes them together in the
        // background.
        SharedPreferences.Editor mEditor = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE).edit();
        mEditor.putString("userToken", userSchema.getToken());
        mEditor.putInt("userId", userSchema.getUserId());
        mEditor.putInt("userValidity", userSchema.getValidity());
        mEditor.putString("userFirstName", userSchema.getFirstName());
        mEditor.putString("userLastName", userSchema.getLastName());
        mEditor.putString("userRole", userSchema.getRole());
        mEditor.putString("status", userSchema.getStatus());
        mEditor.putString("device_id", userSchema.getDevice_id());

        // The instructor value is written inside its own try. An exception there is logged, and
        // the other fields are still written by apply().
        try{
            mEditor.putInt("u_type", userSchema.getInstructor());
            Log.e("sign u_type--t1-s0","@-->"+ userSchema.getInstructor());

        }
        catch (Exception ex){
            Log.e("sign u_type--t1-s0 ee","@-->"+ ex.toString());
        }



        mEditor.apply();
    }

}
