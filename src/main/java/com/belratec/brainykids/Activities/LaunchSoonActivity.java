/*
 * Shows a holding screen with the app version and two labels that blink together. onCreate secures
 * the window, lays it out full screen and fills in the version from the package info. It then
 * starts blink, which keeps toggling the labels until the activity is destroyed.
 */
package com.belratec.brainykids.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belratec.brainykids.R;

public class LaunchSoonActivity extends AppCompatActivity {

        public static int SPLASH_DISPLAY_LENGTH = 1500;
        /**
         * Stays at "1.0" if the package lookup below fails.
         */
        String app_ver = "1.0";
        TextView tv_appversion;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_launch_soon);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, and
            // LAYOUT_FULLSCREEN lays content out behind the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // getPackageInfo can throw NameNotFoundException; the catch logs it so the screen
            // still shows, keeping the default version text.
            try {
                app_ver = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                Log.e("app_version-->", app_ver);
                tv_appversion = findViewById(R.id.tv_app_version);
                tv_appversion.setText("Version " + app_ver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            blink();
        }

        // Toggles the launch and date labels every 900 ms, rescheduling itself each time
        private void blink() {
            final Handler handler = new Handler();
            // A new thread sleeps each 900 ms cycle and then hands the toggle back to the handler;
            // the loop ends once the activity is destroyed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted sleep is swallowed, so that cycle simply toggles early.
                        Thread.sleep(900);
                    } catch (Exception e) {
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) {
                                return;
                            }
                            // Each label flips on its own current state, so two labels that start
                            // with the same visibility blink in step, and two that start out of
                            // step alternate.
                            TextView tv = findViewById(R.id.launch);
                            TextView tv2=findViewById(R.id.date);
                            if (tv.getVisibility() == View.VISIBLE) {
                                tv.setVisibility(View.INVISIBLE);
                            } else {
                                tv.setVisibility(View.VISIBLE);
                            }

                            if (tv2.getVisibility() == View.VISIBLE) {
                                tv2.setVisibility(View.INVISIBLE);
                            } else {
                                tv2.setVisibility(View.VISIBLE);
                            }
                            // Called on the main thread, so each cycle starts exactly one new
                            // sleeping thread and only one toggle is pending at a time.
                            blink();
                        }
                    });
                }
            }).start();
        }
    }
