/*
 * Splash screen that shows for a fixed time before sending the user on. It animates a progress
 * bar, shows the app version and warns with a toast when no network is active. After
 * SPLASH_DISPLAY_LENGTH it opens MainActivity if the stored login flag is set, otherwise
 * SignInActivity, and finishes itself. onDestroy clears the pending jump so leaving early starts
 * neither screen.
 */
package com.belratec.brainykids.Activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

public class LauncherActivity extends AppCompatActivity {

    /**
     * 1800 ms is longer than the 1500 ms bar animation, so the bar reaches 100 before the next
     * screen opens.
     */
    public static int SPLASH_DISPLAY_LENGTH = 1800;
    String app_ver = "1.0";
    TextView tv_appversion;
    /** Runs the delayed jump; Back during the delay drops it in onDestroy. */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        try {
            ProgressBar pb = findViewById(R.id.pb_splash);
            // Animates the bar's progress property through setProgress from its current value up
            // to 100 over 1500 ms.
            ObjectAnimator.ofInt(pb, "progress", 100).setDuration(1500).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            app_ver = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            Log.e("app_version-->", app_ver);
            tv_appversion = findViewById(R.id.tv_app_version);
            tv_appversion.setText("Version " + app_ver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network;
            // isConnectedOrConnecting also counts a connection that is still being set up.
            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            boolean isNetworkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (!isNetworkAvailable) {
                // The toast only warns; the timed navigation below still runs while offline.
                Toast.makeText(getApplicationContext(), "Please connect to Network", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches finish after startActivity, so Back from the next screen does not return
        // to the splash.
        handler.postDelayed(() -> {
            if (isLoggedIn()) {
                Intent i = new Intent(LauncherActivity.this, MainActivity.class);
                startActivity(i);

                finish();
            } else {
                Intent i = new Intent(LauncherActivity.this, SignInActivity.class);
                startActivity(i);

                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message posted to this handler, including the
        // delayed navigation.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Logged in only when the int "userValidity" equals exactly 1; a missing key reads as 0 and
     * leads to sign-in.
     */
    private boolean isLoggedIn() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(Helpers.SHARED_PREF, Context.MODE_PRIVATE);
        int logged = pref.getInt("userValidity", 0);
        return (logged == 1);
    }
}
