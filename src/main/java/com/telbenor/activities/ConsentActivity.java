/*
 * Decides, on first launch, which ad-personalization consent status to record with the consent
 * SDK, then moves on to the main menu. onCreate checks the consent_check preference: when it is
 * unset, requestConsentInfo asks the SDK for the current status and either records it directly or,
 * for users in the EEA or at an unknown location, loads and shows the consent form; once set, the
 * screen just waits 500 ms. The flow ends in goToMainMenu, which runs AppSetup and finishes this
 * activity. consent_check is written only when a personalized or non-personalized outcome is
 * known, so unknown outcomes repeat the check on the next launch.
 */
package com.telbenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.telbenor.R;

import helpers.PrefsHelper;
import base.ThemedActivity;

import java.net.MalformedURLException;
import java.net.URL;

import setup.AppSetup;

public class ConsentActivity extends ThemedActivity {

    /**
     * Kept as a field so onConsentFormLoaded can show the form that showConsentForm built and
     * loaded.
     */
    private ConsentForm consentForm;
    /**
     * handler and pendingRunnable hold the delayed jump to the main menu so onStop can cancel it;
     * both are null when nothing is pending.
     */
    private Handler handler;
    private Runnable pendingRunnable;

    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // The listener below receives the result of the update for these publisher ids, or an
        // error description if it fails.
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        PrefsHelper.getPreferences(ConsentActivity.this).edit().putBoolean("consent_check", true).apply();
                        setPersonalizedConsent();
                        goToMainMenu();
                        break;
                    case NON_PERSONALIZED:
                        PrefsHelper.getPreferences(ConsentActivity.this).edit().putBoolean("consent_check", true).apply();
                        setNonPersonalizedConsent();
                        goToMainMenu();
                        break;
                    case UNKNOWN:
                        // UNKNOWN outside the EEA is treated as personalized and remembered;
                        // inside the EEA, or when the location is unknown, the user must choose in
                        // the form, and consent_check stays unset until they do.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            PrefsHelper.getPreferences(ConsentActivity.this).edit().putBoolean("consent_check", true).apply();
                            setPersonalizedConsent();
                            goToMainMenu();
                        }
                        break;
                    // Any other status is recorded as UNKNOWN without setting consent_check, as is
                    // a failed update below, so the next launch asks again.
                    default:
                        setUnknownConsent();
                        goToMainMenu();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                setUnknownConsent();
                goToMainMenu();
            }
        });
    }

    private void goToMainMenu() {
        // AppSetup runs before the main menu starts on every exit from this screen, and finish
        // removes this screen from the back stack so Back from the main menu does not return here.
        AppSetup.run(this);
        startActivity(new Intent(ConsentActivity.this, MainMenuActivity.class));
        finish();
    }

    private void scheduleMainMenu() {
        handler = new Handler();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                goToMainMenu();
            }
        };
        // The handler is created from onCreate or onRestart, so it is bound to the main thread's
        // looper and the jump runs on the UI thread after 500 ms.
        handler.postDelayed(pendingRunnable, 500);
    }

    private void showConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("http://apps.example/TelbeNor/privacy_policy.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Both the personalized and non-personalized options are offered. The listener decides
        // what to record and continues to the main menu once the form closes, even when the user
        // chose ad-free and nothing was recorded.
        consentForm = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (!userPrefersAdFree) {
                            switch (consentStatus) {
                                case PERSONALIZED:
                                    setPersonalizedConsent();
                                    PrefsHelper.getPreferences(ConsentActivity.this).edit().putBoolean("consent_check", true).apply();
                                    break;
                                case NON_PERSONALIZED:
                                    setNonPersonalizedConsent();
                                    PrefsHelper.getPreferences(ConsentActivity.this).edit().putBoolean("consent_check", true).apply();
                                    break;
                                case UNKNOWN:
                                    setUnknownConsent();
                                    break;
                            }
                        }
                        goToMainMenu();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormError(String s) {
                        setUnknownConsent();
                        goToMainMenu();
                    }

                    @Override
                    public void onConsentFormLoaded() {
                        // If the form can't be shown, the user proceeds with UNKNOWN consent.
                        if (!showLoadedConsentForm()) {
                            setUnknownConsent();
                            goToMainMenu();
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    private void setUnknownConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.UNKNOWN);
    }

    private boolean showLoadedConsentForm() {
        if (consentForm == null) {
            return false;
        }
        // The form is shown only while the activity is not finishing; otherwise false lets the
        // caller continue with UNKNOWN.
        if (!isFinishing()) {
            consentForm.show();
            return true;
        }
        return false;
    }

    private void setNonPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
    }

    private void setPersonalizedConsent() {
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout stays on screen while consent is being resolved or during the short
        // delay.
        setContentView(R.layout.splash_screen);
        if (!PrefsHelper.getPreferences(this).getBoolean("consent_check", false)) { // states user has not visited this activity before.
            requestConsentInfo();
        } else { // states user has visited this activity.
            scheduleMainMenu();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A returning user who left within the 500 ms gets the jump scheduled again.
        if (PrefsHelper.getPreferences(this).getBoolean("consent_check", false)) {
            scheduleMainMenu();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the delayed jump if the user leaves within the 500 ms, so the main menu is not
        // started from a stopped screen; onRestart schedules it again.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            handler = null;
            pendingRunnable = null;
        }
    }
}
