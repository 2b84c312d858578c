/*
 * Builds an about screen whose toolbar and buttons each hand off to another app or screen through
 * an intent: a store page to rate the app, a share sheet, an email composer, a web page for the
 * privacy policy, and the in-app license viewer. onCreate inflates the layout before setupViews,
 * which looks up views by id and attaches all the click listeners. The helper methods are called
 * only from those listeners. Where no app can take an intent, most paths catch the failure and
 * show a short toast instead of letting the screen crash.
 */
package com.telbenor.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.telbenor.R;

import base.ThemedActivity;

public class AboutActivity extends ThemedActivity {

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbarAbout);
        setToolbar(toolbar);
        // Zero insets let the custom title and back button sit flush with the toolbar edges; the
        // title font is loaded from the bundled asset each time the screen is built.
        toolbar.setContentInsetsAbsolute(0, 0);
        TextView titleTextView = toolbar.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode_bold.ttf"));

        toolbar.findViewById(R.id.aboutBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.rateAppBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
            }
        });
        findViewById(R.id.shareAppBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // shareApp calls startActivity directly, so this catch turns any failure, such as
                // no app accepting plain-text sends, into a toast.
                try {
                    shareApp();
                } catch (Exception e) {
                    Toast.makeText(AboutActivity.this, "No app found to share", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.feedBackAndSuggestionsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The empty body still adds an empty body parameter.
                    sendEmail("feedback@mail.example", "Jai Hanuman Chalisa", "");
                } catch (Exception e) {
                    Toast.makeText(AboutActivity.this, "No app found for email", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // This view and the licenses view below both open the same license screen.
        findViewById(R.id.colorPickerViewTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, LicenseWebViewActivity.class));
            }
        });

        findViewById(R.id.licensesTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, LicenseWebViewActivity.class));
            }
        });

        findViewById(R.id.privacyPolicyTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPrivacyPolicy();
            }
        });
    }

    /**
     * Tries the store app's market: scheme first; if no activity handles it, the
     * ActivityNotFoundException branch opens the store's https page for the same package id
     * instead.
     */
    private void rateApp() {
        final String appPackageName = getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            startActivity(intent);
        }
    }

    private void openPrivacyPolicy() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/TelbeNor/privacy_policy.html"));
            startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, "Couldn't find any app that can open this link.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the share text with the package's store link appended through ACTION_SEND without a
     * chooser; the text/plain type decides which apps can receive it.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Here is the Best Hanuman Chalisa app with number of features. Jai Hunuman Ji : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * The subject is appended without encoding while the body is encoded twice. A null subject
     * drops both subject and body.
     */
    public void sendEmail(String recipient, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI limits the targets to email apps; a failure to start it
        // propagates to the caller's catch, which shows the toast.
        StringBuilder uri = new StringBuilder();
        uri.append("mailto:").append(Uri.encode(recipient));
        if (subject != null) {
            uri.append("?subject=").append(subject);
            if (body != null)
                uri.append("&body=").append(Uri.encode(Uri.encode(body)));
        }
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(uri.toString())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupViews();
    }
}
