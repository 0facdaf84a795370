/*
 * Shows an HTML page bundled in the app's assets inside a WebView, with JavaScript and built-in
 * zoom enabled.
 */
package com.lorsaria.magnifier.flash.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.lorsaria.magnifier.flash.R;

public class PrivacyPolicy extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        webView = findViewById(R.id.wbPrivacy);
        // Clearing the cache, disk files included, makes each opening reload the page instead of
        // reusing a stored copy.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // An initial scale of 1, together with overview mode and a wide viewport, opens the page
        // zoomed out to fit the screen width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl("file:///android_asset/gonextappsdeveolpers.html");
    }
}
