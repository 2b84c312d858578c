/*
 * Tests the Settings, About and licence screens and ManishScrollView. The checks cover each
 * Settings checkbox's preference key, validation in the auto flip duration dialog, re-asking for
 * ad consent, the intent behind each About row, the bundled licence page and the scroll view's
 * stop report. Each test builds its activity with Robolectric, clicks views and reads the
 * preferences or the next started intent through TestHost.
 */
package com.telbenor;

import static com.telbenor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.telbenor.activities.AboutActivity;
import com.telbenor.activities.LicenseWebViewActivity;
import com.telbenor.activities.SettingsActivity;
import com.telbenor.utils.ManishScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void settingsTogglesWriteTheirPreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[] boxes = {R.id.autoScrollCheckBox, R.id.autoRepeatCheckBox, R.id.keepScreenOnCheckBox, R.id.autoFlipCheckBox};
        String[] keys = {"auto_scroll", "auto_repeat", "keep_screen_on", "auto_flip"};
        // Each box is clicked twice, turning its key true and then false. The key name is the
        // failure message, so a failing assert names the box.
        for (int i = 0; i < boxes.length; i++) {
            settings.findViewById(boxes[i]).performClick();
            assertTrue(keys[i], prefs().getBoolean(keys[i], false));
            settings.findViewById(boxes[i]).performClick();
            assertFalse(keys[i], prefs().getBoolean(keys[i], true));
        }
    }

    @Test
    public void autoFlipDurationAcceptsTwoToTen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.autoFlipLayout).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.commonInput);
        // With nothing saved, the dialog opens showing 4 seconds.
        assertEquals("4", input.getText().toString());
        // The refused inputs are empty, below 2, above 10, and a value past the int maximum of
        // 2147483647, which still gets the "max" message. After each one the dialog stays open and
        // nothing is saved.
        String[][] refused = {{"", "Field is empty."}, {"1", "Minimum 2 seconds are allowed."}, {"11", "Max 10 seconds are allowed."},
                {"99999999999", "Max 10 seconds are allowed."}};
        for (String[] entry : refused) {
            input.setText(entry[0]);
            dialog.findViewById(R.id.commonSubmitBtn).performClick();
            assertEquals(entry[1], input.getError().toString());
            assertTrue(dialog.isShowing());
        }
        assertFalse(prefs().contains("auto_flip_duration"));
        // 5 is accepted: it is saved, the dialog closes and the Settings label shows the new
        // value.
        input.setText("5");
        dialog.findViewById(R.id.commonSubmitBtn).performClick();
        assertEquals(5, prefs().getInt("auto_flip_duration", 0));
        assertFalse(dialog.isShowing());
        assertEquals("Auto Flip :\n5 seconds ( Click to change )",
                ((TextView) settings.findViewById(R.id.autoFlipTextView)).getText().toString());
    }

    @Test
    public void consentRowReopensTheForm() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View row = settings.findViewById(R.id.adsConsentTV);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the form records personalised consent and leaves the consent_check key
        // unwritten.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        assertFalse(prefs().contains("consent_check"));
    }

    @Test
    public void aboutRowsStartTheirIntents() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.rateAppBtn).performClick();
        assertEquals("market://details?id=com.telbenor", nextStarted(about).getDataString());
        about.findViewById(R.id.shareAppBtn).performClick();
        Intent share = nextStarted(about);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.telbenor"));
        about.findViewById(R.id.feedBackAndSuggestionsBtn).performClick();
        Intent mail = nextStarted(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback%40mail.example?subject=Jai Hanuman Chalisa&body=", mail.getDataString());
        // The licences row and the colour picker row both open the licence web page.
        for (int row : new int[]{R.id.licensesTV, R.id.colorPickerViewTextView}) {
            about.findViewById(row).performClick();
            assertEquals(LicenseWebViewActivity.class.getName(), nextStarted(about).getComponent().getClassName());
        }
        about.findViewById(R.id.privacyPolicyTV).performClick();
        assertEquals("http://apps.example/TelbeNor/privacy_policy.html", nextStarted(about).getDataString());

        // Without a store app, rating opens the store's web page.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telbenor"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        about.findViewById(R.id.rateAppBtn).performClick();
        assertEquals(web.getData(), nextStarted(about).getData());

        about.findViewById(R.id.aboutBackBtn).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void licencePageLoadsTheBundledPage() throws Exception {
        Activity licences = Robolectric.buildActivity(LicenseWebViewActivity.class).setup().get();
        WebView page = licences.findViewById(R.id.licenseWebView);
        // The page is loaded from the bundled asset, which is checked to hold Apache licence text.
        assertEquals("file:///android_asset/license.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(app().getAssets().open("license.html").readAllBytes()).contains("Apache License"));
        licences.findViewById(R.id.licenseBackBtn).performClick();
        assertTrue(licences.isFinishing());
    }

    @Test
    public void scrollViewReportsOnceScrollingStops() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ManishScrollView scroll = new ManishScrollView(host, null);
        TextView tall = new TextView(host);
        tall.setHeight(5000);
        scroll.addView(tall);
        host.setContentView(scroll);
        idle(0);
        // A one-element array serves as a counter the lambda can change.
        int[] stops = {0};
        scroll.setOnScrollStoppedListener(() -> stops[0]++);
        scroll.startScrollCheck();
        scroll.scrollTo(0, 50);
        // No stop is reported 100 ms after the scroll. One is reported by 200 ms, and no more come
        // in the following 500 ms, so each check reports its stop once.
        idle(100);
        assertEquals(0, stops[0]);
        idle(100);
        assertEquals(1, stops[0]);
        idle(500);
        assertEquals(1, stops[0]);
    }
}
