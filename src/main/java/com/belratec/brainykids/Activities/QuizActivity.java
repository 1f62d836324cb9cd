package com.belratec.brainykids.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;
import com.belratec.brainykids.Utils.Helpers;

/**
 * Full-screen web page of the quiz of the lesson "lessonId", for the signed-in user.
 */
public class QuizActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_quiz);

        int lessonId = getIntent().getIntExtra("lessonId", 0);
        String userToken = getSharedPreferences(Helpers.SHARED_PREF, MODE_PRIVATE).getString("userToken", "loggedOut");

        WebView quizWebView = findViewById(R.id.quizWebView);
        quizWebView.getSettings().setJavaScriptEnabled(true);
        quizWebView.setWebViewClient(new WebViewClient());
        String url = Api.QUIZ_BASE_URL + lessonId + "/" + userToken;
        Log.e("quiz url-->", url);
        quizWebView.loadUrl(url);
    }
}
