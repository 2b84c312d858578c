/*
 * Shows and edits the stored preferences read through PrefsHelper, and lets users in the EEA
 * reopen the ad consent form. setupViews first loads prefs, fills each checkbox and the auto-flip
 * label from stored values, and only then attaches listeners, so each later change is written back
 * immediately with apply. The auto-flip duration is edited in a number dialog that accepts 2 to 10
 * seconds. Consent choices made here are recorded with the consent SDK but not in the
 * consent_check preference used at startup.
 */
package com.telbenor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.telbenor.R;
import com.telbenor.utils.ManishTextView;

import helpers.PrefsHelper;
import base.ThemedActivity;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SettingsActivity extends ThemedActivity {

    // Auto flip
    private RelativeLayout autoFlipLayout;
    /**
     * Updated after a valid duration is saved, so the label matches the new value without
     * reloading the screen.
     */
    private ManishTextView autoFlipTextView;

    /**
     * One checkbox per boolean preference: auto_flip, auto_scroll, auto_repeat and keep_screen_on.
     */
    private AppCompatCheckBox autoFlipCheckBox;
    private AppCompatCheckBox autoScrollCheckBox;
    private AppCompatCheckBox autoRepeatCheckBox;
    private AppCompatCheckBox keepScreenOnCheckBox;

    /**
     * Rebuilt on every tap of the consent entry; onConsentFormLoaded shows whichever form was
     * built last.
     */
    private ConsentForm consentForm;

    /**
     * Set in setupViews before any listener can fire; every handler here reads and writes through
     * it.
     */
    private SharedPreferences prefs;

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbarSettings);
        setToolbar(toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        TextView titleTextView = toolbar.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode_bold.ttf"));

        toolbar.findViewById(R.id.settingsBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        prefs = PrefsHelper.getPreferences(this);

        autoFlipLayout = findViewById(R.id.autoFlipLayout);

        autoScrollCheckBox = findViewById(R.id.autoScrollCheckBox);
        autoRepeatCheckBox = findViewById(R.id.autoRepeatCheckBox);
        keepScreenOnCheckBox = findViewById(R.id.keepScreenOnCheckBox);
        autoFlipCheckBox = findViewById(R.id.autoFlipCheckBox);
        autoFlipTextView = findViewById(R.id.autoFlipTextView);

        autoFlipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the current duration prefilled, default 4; the isFinishing
                // check keeps a dialog from being shown on a closing activity.
                if (!isFinishing())
                    showInputDialog(autoFlipLayout, prefs.getInt("auto_flip_duration", 4) + "", "Enter seconds", true);
            }
        });

        // Defaults are auto flip on, every other option off, and a duration of 4 seconds. Checked
        // states are set before the listeners are attached, so restoring them neither rewrites
        // prefs nor sends the looping broadcast.
        autoScrollCheckBox.setChecked(prefs.getBoolean("auto_scroll", false));
        autoRepeatCheckBox.setChecked(prefs.getBoolean("auto_repeat", false));
        keepScreenOnCheckBox.setChecked(prefs.getBoolean("keep_screen_on", false));
        autoFlipCheckBox.setChecked(prefs.getBoolean("auto_flip", true));
        autoFlipTextView.setText("Auto Flip :" + "\n" + prefs.getInt("auto_flip_duration", 4) + " seconds ( Click to change )");

        autoScrollCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("auto_scroll", b).apply();
            }
        });

        autoRepeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Receivers registered with LocalBroadcastManager for this action get the new
                // looping flag at once, before the preference is saved for later reads.
                LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(new Intent("action.looping.mediaplayer").putExtra("looping", b));
                prefs.edit().putBoolean("auto_repeat", b).apply();
            }
        });

        keepScreenOnCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("keep_screen_on", b).apply();
            }
        });

        autoFlipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("auto_flip", b).apply();
            }
        });

        findViewById(R.id.adsConsentTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showConsentForm();
            }
        });

        // The consent entry is shown inside the EEA and also when the location is unknown, and
        // hidden otherwise.
        if (!ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) { // not in EEA
            findViewById(R.id.adsConsentTV).setVisibility(View.GONE);
        } else { // in EEA
            findViewById(R.id.adsConsentTV).setVisibility(View.VISIBLE);
        }

    }

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://apps.example/TelbeNor/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Unlike the startup flow, closing the form only records the chosen status: nothing moves
        // to another screen and consent_check is left as it is; choosing ad-free records nothing.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedConsent();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedConsent();
                                    break;
                                case UNKNOWN:
                                    setUnknownConsent();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormError(String s) {
                        // Errors only raise a toast and leave the previously recorded status in
                        // place.
                        Toast.makeText(SettingsActivity.this, "Something went wrong. Try again!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // Here showLoadedConsentForm returns false only when no form was built, so
                        // the toast means the form was missing.
                        if (!showLoadedConsentForm()) {
                            if (!isFinishing())
                                Toast.makeText(SettingsActivity.this, "Something went wrong. Try again!", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // The form appears only after load reports back through onConsentFormLoaded, or a toast
        // appears through onConsentFormError.
        consentForm.load();
    }

    private void setUnknownConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    private boolean showLoadedConsentForm() {
        if (consentForm == null)
            return false;
        if (!isFinishing()) {
            // show runs only while the activity is alive; a finishing screen still reports success
            // to the caller.
            consentForm.show();
        }
        return true;
    }

    private void setNonPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    private void setPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    /**
     * Builds a dialog from the shared popup layout with the cursor placed after the prefilled
     * text; with shouldRestrictInput the field takes digits only. The dialog stays open on invalid
     * input and shows the error on the field; it closes itself on a saved value or on cancel.
     */
    private void showInputDialog(RelativeLayout layout, String text, String hint, boolean shouldRestrictInput) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.common_popup, null);
        alertDialogBuilder.setView(view);
        final EditText input = view.findViewById(R.id.commonInput);
        input.setText(text);
        input.setSelection(input.getText().length());

        if (shouldRestrictInput)
            input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The dialog is created before the buttons' listeners are set so that both listeners can
        // dismiss it.
        final AlertDialog dialog = alertDialogBuilder.create();

        view.findViewById(R.id.commonSubmitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String digits = input.getText().toString();
                // Empty input is caught before parsing and keeps the dialog open with the focus on
                // the field.
                if (TextUtils.isEmpty(digits)) {
                    input.setError("Field is empty.");
                    input.requestFocus();
                } else {
                    // For example, 1 is rejected, 2 and 10 are saved, and 11 is rejected. Digits
                    // of any length are read, so a number past the int range is rejected as 11.
                    int seconds = new BigInteger(digits).min(BigInteger.valueOf(11)).intValue();
                    if (seconds < 2) {
                        input.setError("Minimum 2 seconds are allowed.");
                        input.requestFocus();
                    } else if (seconds > 10) {
                        input.setError("Max 10 seconds are allowed.");
                        input.requestFocus();
                    } else {
                        // The label shows the text as typed, so 05 appears as 05 while 5 is saved.
                        prefs.edit().putInt("auto_flip_duration", seconds).apply();
                        autoFlipTextView.setText("Auto Flip :" + "\n" + input.getText().toString() + " seconds ( Click to change )");
                        dialog.dismiss();
                    }
                }
            }
        });

        view.findViewById(R.id.commonCancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews needs the inflated layout to find its views, so setContentView must come
        // first.
        setContentView(R.layout.settings_layout);
        setupViews();
    }
}
