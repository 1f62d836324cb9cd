package com.belratec.brainykids.initsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hands a meeting (extras "meetingNo", "meetingPassword") to the meeting app through an
 * ACTION_VIEW on its join link, then finishes. Without a number it only shows a toast.
 */
public class ZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String meetingNo = getIntent().getStringExtra("meetingNo");
        String meetingPassword = getIntent().getStringExtra("meetingPassword");
        if (meetingNo == null || meetingNo.trim().isEmpty()) {
            Toast.makeText(this, "No meeting number..", Toast.LENGTH_SHORT).show();
        } else {
            openMeeting(this, meetingNo, meetingPassword);
        }
        // Runs in both branches: this screen has no layout and only hands the meeting off.
        finish();
    }

    /**
     * Opens https://zoom.us/j/&lt;meetingNo&gt;?pwd=&lt;meetingPassword&gt; in whatever app handles it.
     */
    static void openMeeting(Context context, String meetingNo, String meetingPassword) {
        // All whitespace is stripped from the number, so "123 456 789" becomes "123456789". A null
        // password gives an empty pwd= value. Both parts are URL-encoded.
        String url = "https://zoom.us/j/" + Uri.encode(meetingNo.replaceAll("\\s", ""))
                + "?pwd=" + Uri.encode(meetingPassword == null ? "" : meetingPassword.trim());
        Log.e("meeting url-->", url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because callers may pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app can open the meeting", Toast.LENGTH_SHORT).show();
        }
    }
}
