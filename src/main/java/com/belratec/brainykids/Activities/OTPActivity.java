/*
 * Verifies an SMS one-time code, either to log in or, when the "fgt" extra equals "fgt", to set a
 * new password. Both verify calls send the typed code together with the user id saved in
 * SHARED_PREF. On a valid reply they save the returned user fields and, for status "1", open
 * MainActivity as a fresh task. The resend button picks the forgot-password or login resend
 * request based on whether an "fgt" extra is present. An SMS User Consent receiver launches the
 * consent screen, and onActivityResult then copies the first four digits of the received SMS into
 * the code field. Pressing back wipes the stored login data and the course id before returning to
 * MainActivity.
 */
package com.belratec.brainykids.Activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.belratec.brainykids.JSONSchemas.UserSchema;
import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class OTPActivity extends AppCompatActivity {

    EditText et_otp, et_pw;
    ImageView applicationLogo;
    TextView loginTitle;
    /**
     * Filled from intent extras; pn is used by both resend requests and code only by the login
     * resend, and each stays null when its extra is absent.
     */
    String fgt, pn, pw, code;
    TextView label_pw;
    Button resentButton;
    /**
     * Assigned in registerBroadcastReceiver; onStop and onDestroy unregister it, and onRestart
     * creates and registers a new one.
     */
    SmsBroadcastReceiver smsBroadcastReceiverConsent;
    private ProgressBar progressBar;
    /**
     * Request code that links the consent screen started from the receiver listener to the check
     * in onActivityResult.
     */
    private static final int REQ_USER_CONSENT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // FLAG_SECURE keeps the code and password out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // init hides the password label and field, so this must run before the fgt branch, which
        // may show them again.
        init();
        initProgressBar();
        // Only an "fgt" extra of exactly "fgt" shows the password field and rewires the OTP button
        // to the reset call; otherwise the button keeps its layout-defined click, logIn.
        if (getIntent().hasExtra("fgt")) {
            fgt = getIntent().getStringExtra("fgt");
            pn = getIntent().getStringExtra("pn");
            Log.e("fgt intent-->", fgt + "");
            Log.e("fgt pn-->", pn + "");
            if (fgt.equals("fgt")) {
                label_pw.setVisibility(View.VISIBLE);
                et_pw.setVisibility(View.VISIBLE);
                Button reset_pw = findViewById(R.id.OTPButton);
                reset_pw.setText("Reset Password");
                reset_pw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in order: password not empty, password at least 4
                        // characters, code not empty. For example, the password "abc" gives the
                        // length toast and no request is sent.
                        if (!et_pw.getText().toString().equals("")) {
                            if (et_pw.getText().toString().length() >= 4) {
                                if (!et_otp.getText().toString().equals("")) {
                                    logIn_forgot_pw();
                                } else {
                                    et_otp.setError("Enter OTP");
                                    et_otp.requestFocus();
                                }
                            } else {
                                Toast.makeText(OTPActivity.this, "Password must have at least 4 characters", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            et_pw.setError("Enter Password");
                            et_pw.requestFocus();
                        }

                    }
                });
            }
        }
        // In the reset flow pn is read a second time from the same extra, so its value is
        // unchanged.
        if (getIntent().hasExtra("pn")) {
            pn = getIntent().getStringExtra("pn");
            Log.e("pn intent-->", pn + "@");
            pw = getIntent().getStringExtra("pw");
        }
        if (getIntent().hasExtra("code")) {
            code = getIntent().getStringExtra("code");
            Log.e("code intent-->", code + "@");
        }
        resentButton = findViewById(R.id.resentButton);
        resentButton.setOnClickListener(view -> {
            // Checks only that the extra is present, not its value. Any "fgt" extra therefore
            // picks the forgot-password resend, even when onCreate kept the login button.
            if (getIntent().hasExtra("fgt")) {
                forgot_pw_resend_otp();
                Log.e("forgot_pw_resend_otp", "forgot_pw_resend_otp");

            } else {
                resend_logIn();
                Log.e("resend_logIn", "resend_logIn");
            }

        });
        // The receiver is registered before the consent request starts, so a matching SMS
        // broadcast has a listener.
        registerBroadcastReceiver();
        startSmsUserConsent();
    }

    private void init() {
        et_otp = findViewById(R.id.et_otp);
        applicationLogo = findViewById(R.id.applicationLogo);
        loginTitle = findViewById(R.id.loginTitle);
        label_pw = findViewById(R.id.label_pw);
        et_pw = findViewById(R.id.et_pw);
        label_pw.setVisibility(View.GONE);
        et_pw.setVisibility(View.GONE);

    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.progressBar);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);
    }

    public void signUp(View view) {
        Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
        startActivity(intent);
    }

    public void logIn(View view) {
        progressBar.setVisibility(View.VISIBLE);
        // The device's ANDROID_ID is sent as the device id together with the typed code.
        String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("device_id-->", device_id);

        SharedPreferences DATAsharedPrefs = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Reads the user id saved by an earlier step; it is 0 when none is stored and is sent as a
        // string, so 0 is sent as "0".
        int userId = DATAsharedPrefs.getInt("userId", 0);
        Log.e("userId-->", userId + "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<UserSchema> call = api.getOTPverify(et_otp.getText().toString(), device_id, userId + "");
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                UserSchema otp_response = response.body();
                // response.body() is null on non-2xx responses, which count as an error.
                if (otp_response == null) {
                    Toast.makeText(OTPActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                } else if (otp_response.getValidity() == 0) {
                    Toast.makeText(OTPActivity.this, "Wrong OTP Credentials..", Toast.LENGTH_SHORT).show();
                } else {
                    // The data is saved before the status check. A status of "0", or any value
                    // other than "1", therefore keeps the returned token and user fields while
                    // staying on this screen.
                    saveUserDataOnSharedPreference(otp_response);
                    if (otp_response.getStatus().equals("0")) {
                    } else if (otp_response.getStatus().equals("1")) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP together with NEW_TASK starts MainActivity as a fresh task,
                        // and the "sign" extra is passed along with it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("sign", "sign");
                        startActivity(intent);
                    }
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                Toast.makeText(OTPActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void logIn_forgot_pw() {
        progressBar.setVisibility(View.VISIBLE);
        String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e("device_id-->", device_id);
        SharedPreferences DATAsharedPrefs = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        int userId = DATAsharedPrefs.getInt("userId", 0);
        Log.e("userId-->", userId + "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // The reset verify sends the code, the new password and the user id; unlike the login
        // verify, it sends no device id.
        Call<UserSchema> call = api.getOTPverify_forgot_pw(et_otp.getText().toString(), et_pw.getText().toString(), userId + "");
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                UserSchema otp_response = response.body();
                if (otp_response == null) {
                    Toast.makeText(OTPActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                } else if (otp_response.getValidity() == 0) {
                    Toast.makeText(OTPActivity.this, "Wrong OTP Credentials..", Toast.LENGTH_SHORT).show();
                } else {
                    // Overwrites the same SHARED_PREF keys that clearAllTheSharedPreferencesValues
                    // removes, so a later back press wipes this reply again.
                    saveUserDataOnSharedPreference(otp_response);
                    if (otp_response.getStatus().equals("0")) {
                    } else if (otp_response.getStatus().equals("1")) {
                        Toast.makeText(OTPActivity.this, "Password Reset Successfully...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("sign", "sign");
                        startActivity(intent);
                    }
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                Toast.makeText(OTPActivity.this, "An Error Occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Writes every field of the reply into SHARED_PREF. apply() saves in the background, so the
     * values are in memory at once but may not yet be on disk.
     */
    private void saveUserDataOnSharedPreference(UserSchema otp_response) {
        SharedPreferences DATAsharedPrefs = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor DATAsharedPrefsWriter = DATAsharedPrefs.edit();
        DATAsharedPrefsWriter.putString("userToken", otp_response.getToken());
        DATAsharedPrefsWriter.putInt("userId", otp_response.getUserId());
        DATAsharedPrefsWriter.putInt("userValidity", otp_response.getValidity());
        DATAsharedPrefsWriter.putString("userFirstName", otp_response.getFirstName());
        DATAsharedPrefsWriter.putString("userLastName", otp_response.getLastName());
        DATAsharedPrefsWriter.putString("userRole", otp_response.getRole());
        DATAsharedPrefsWriter.putString("status", otp_response.getStatus());
        DATAsharedPrefsWriter.putString("device_id", otp_response.getDevice_id());
        DATAsharedPrefsWriter.apply();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // Runs before MainActivity starts, so the new screen finds no stored token, user id or
        // course id.
        clearAllTheSharedPreferencesValues();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    private void clearAllTheSharedPreferencesValues() {
        SharedPreferences DATAsharedPrefs = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE);
        // Each key is removed in its own commit, which writes synchronously, so every removal is
        // stored before the method returns.
        DATAsharedPrefs.edit().remove("userId").commit();
        DATAsharedPrefs.edit().remove("userValidity").commit();
        DATAsharedPrefs.edit().remove("userFirstName").commit();
        DATAsharedPrefs.edit().remove("userLastName").commit();
        DATAsharedPrefs.edit().remove("userRole").commit();
        DATAsharedPrefs.edit().remove("userToken").commit();
        DATAsharedPrefs.edit().remove("status").commit();
        DATAsharedPrefs.edit().remove("device_id").commit();
        SharedPreferences mycourseSharedPref = getApplicationContext().getSharedPreferences(Helpers.SHARED_mycourse, MODE_PRIVATE);
        // The course id lives in a separate preferences file and is removed there as well.
        mycourseSharedPref.edit().remove("mycourseID").commit();
    }

    public void resend_logIn() {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        // A new code is sent silently; a refused or failed resend shows a toast.
        Call<UserSchema> call = api.otp_resend(pn, code);
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                // A null body and a validity of 0 both give the same error toast; a successful
                // resend shows nothing.
                if (response.body() == null || response.body().getValidity() == 0) {
                    Toast.makeText(getApplicationContext(), "An Error Occured", Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "An Error Occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

    }

    public void forgot_pw_resend_otp() {
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Api.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        Api api = retrofit.create(Api.class);
        String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.e("fgtresenddevice_id-->", device_id);
        Log.e("fgtresendpn-->", pn);

        // The forgot-password resend sends the same forgot-password request again, with pn and
        // this device's ANDROID_ID.
        Call<UserSchema> call = api.getForgotPassword(pn, device_id);
        call.enqueue(new Callback<UserSchema>() {
            @Override
            public void onResponse(Call<UserSchema> call, Response<UserSchema> response) {
                if (response.body() == null || response.body().getValidity() == 0) {
                    Toast.makeText(getApplicationContext(), "An Error Occured", Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<UserSchema> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "An Error Occured", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void startSmsUserConsent() {
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // Passing null as the sender means an SMS from any number can trigger the consent prompt;
        // success and failure of the start call are both ignored.
        client.startSmsUserConsent(null)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent screen's result is handled. A cancel, or a missing result intent,
        // leaves the code field as the user typed it.
        if (requestCode == REQ_USER_CONSENT) {
            if ((resultCode == RESULT_OK) && (data != null)) {
                // The full SMS text; the code is taken out of it with a regex
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                Log.e("revcd msg--> ", getString(R.string.received_message));
                getOtpFromMessage(message);
            }
        }
    }

    private void getOtpFromMessage(String message) {
        // The empty alternative matches at every position, so this finds the first run of four
        // digits anywhere. For example, "Code 98765 expires" gives "9876".
        Pattern otpPattern = Pattern.compile("(|^)\\d{4}");
        Matcher matcher = otpPattern.matcher(message);
        // When no match is found, the field keeps its current text.
        if (matcher.find()) {
            et_otp.setText(matcher.group(0));
        }
    }

    private void registerBroadcastReceiver() {
        smsBroadcastReceiverConsent = new SmsBroadcastReceiver();
        smsBroadcastReceiverConsent.smsBroadcastReceiverListener = new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
            @Override
            public void onSuccess(Intent intent) {
                try {
                    if (getCallingActivity().getPackageName().equals("com.belratec.brainykids")) {
                    }
                } catch (Exception e) {
                    Log.e("-->", "e------------>" + e.toString());
                }

                try {
                    // Resolves this activity's own launch intent to its component; a null
                    // component, or a consent intent with no package, throws and is caught below.
                    ComponentName componentName = getIntent().resolveActivity(getPackageManager());
                    String packageName = componentName.getPackageName();
                    String className = componentName.getClassName();

                    // Only launch the consent screen when it comes from Play services for this activity
                    if (packageName.equals("com.belratec.brainykids") &&
                            className.equals("com.belratec.brainykids.Activities.OTPActivity")
                            && intent.getPackage().equals("com.google.android.gms")) {
                        startActivityForResult(intent, REQ_USER_CONSENT);
                    }
                } catch (Exception e) {
                    Log.e("-->", "e------------>" + e.toString());
                }
            }

            @Override
            public void onFailure() {
            }
        };
        // Listens for the SMS Retriever broadcast, which carries the consent intent to the
        // listener above.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsBroadcastReceiverConsent, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unregistered the receiver, so it is registered again when the screen comes back.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // here that is caught and printed.
        try{
            // Registered again in onRestart.
            unregisterReceiver(smsBroadcastReceiverConsent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop normally runs first and has already unregistered the receiver; the exception
        // thrown in that case is caught and printed.
        if (smsBroadcastReceiverConsent != null) {
            try {
                unregisterReceiver(smsBroadcastReceiverConsent);
                Log.e("onDestroy-->", "DestroyedA");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
