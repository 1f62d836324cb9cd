package com.belratec.brainykids.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belratec.brainykids.Network.Api;
import com.belratec.brainykids.R;

/**
 * Web page of the general quiz "quiz_id" for the registered user "user_id".
 */
public class QuizActivity_GenQuiz extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_gen_quiz);

        String quiz_id = getIntent().getStringExtra("quiz_id");
        String user_id = getIntent().getStringExtra("user_id");

        WebView quizWebView = findViewById(R.id.quizWebView);
        quizWebView.getSettings().setJavaScriptEnabled(true);
        quizWebView.setWebViewClient(new WebViewClient());
        String url = Api.GENERAL_QUIZ_BASE_URL + quiz_id + "/" + user_id;
        Log.e("gen quiz url-->", url);
        quizWebView.loadUrl(url);
    }
}
