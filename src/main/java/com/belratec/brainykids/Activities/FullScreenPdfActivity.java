package com.belratec.brainykids.Activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.belratec.brainykids.R;

/**
 * Shows the attachment viewer page passed under "url" on the whole screen.
 */
public class FullScreenPdfActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_pdf);

        WebView pdfWebView = findViewById(R.id.pdfWebView);
        pdfWebView.getSettings().setJavaScriptEnabled(true);
        pdfWebView.setWebViewClient(new WebViewClient());
        pdfWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
