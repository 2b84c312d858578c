/*
 * Shows the bundled license page in a WebView under a toolbar whose back button behaves like the
 * system Back button.
 */
package com.telbenor.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telbenor.R;

import base.ThemedActivity;

public class LicenseWebViewActivity extends ThemedActivity {

    private WebView webView;

    private void setupWebView() {
        Toolbar toolbar = findViewById(R.id.toolbarLicense);
        setToolbar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        TextView titleTextView = toolbar.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode_bold.ttf"));

        toolbar.findViewById(R.id.licenseBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.licenseWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/license.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_webview);
        setupWebView();
    }
}
