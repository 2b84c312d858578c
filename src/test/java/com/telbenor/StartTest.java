/*
 * Robolectric tests of the app's start path: the Application seeding default preferences, the
 * consent screen, the splash screen and the main menu. Each test builds an activity with
 * ActivityController and advances the main looper's clock through TestHost.idle. It then reads the
 * next started intent, so a delayed jump is checked both just before and exactly at its due time.
 * Preferences and the consent status are kept in SharedPreferences, and the consent test relies on
 * that: its first run stores consent and its second launch must skip the form.
 */
package com.telbenor;

import static com.telbenor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.telbenor.activities.AboutActivity;
import com.telbenor.activities.ConsentActivity;
import com.telbenor.activities.MainActivity;
import com.telbenor.activities.MainMenuActivity;
import com.telbenor.activities.SettingsActivity;
import com.telbenor.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Left before its jump after delayMs and opened again, the screen still opens the menu. */
    private static void movesOnAfterComingBack(Class<? extends Activity> screen, int delayMs) {
        ActivityController<? extends Activity> left = Robolectric.buildActivity(screen).setup();
        // Stops 300 ms short of the jump, so the pending start has not fired when the screen is
        // paused.
        idle(delayMs - 300);
        left.pause().stop();
        // Waiting twice the delay while stopped must start nothing. For 500 ms that is 200 ms
        // before stopping and 1000 ms while stopped.
        idle(2 * delayMs);
        assertNull(nextStarted(left.get()));
        // After coming back, one full delay is enough for the menu to open.
        left.restart().start().resume();
        idle(delayMs);
        assertEquals(MainMenuActivity.class.getName(), nextStarted(left.get()).getComponent().getClassName());
    }

    @Test
    public void applicationSeedsDefaultsAndKeepsUserValues() {
        // These values come from the Application's onCreate, which ran when the test application
        // was built.
        assertEquals("Hi", prefs().getString("language", null));
        assertEquals("Split", prefs().getString("style", null));
        assertEquals("#C0392B", prefs().getString("font_color", null));
        assertTrue(prefs().getBoolean("bold_selection_flag", false));
        // apply updates the in-memory values at once, so the repeated onCreate below already sees
        // these user choices, including auto_flip, which has no default checked here.
        prefs().edit().putString("language", "En").putString("style", "Full").putString("font_color", "#112233")
                .putBoolean("bold_selection_flag", false).putBoolean("auto_flip", true).apply();
        // A second onCreate must seed only missing keys; each value set above has to survive it.
        app().onCreate();
        assertEquals("En", prefs().getString("language", null));
        assertEquals("Full", prefs().getString("style", null));
        assertEquals("#112233", prefs().getString("font_color", null));
        assertFalse(prefs().getBoolean("bold_selection_flag", true));
        assertTrue(prefs().getBoolean("auto_flip", false));
    }

    @Test
    public void consentIsAskedOnceThenTheMenuOpens() {
        // With no consent stored yet, setup shows the consent form and starts nothing until a
        // button is pressed.
        ConsentActivity first = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertNull(nextStarted(first));
        // The negative button is the stub form's "Less relevant ads" choice, which reports
        // NON_PERSONALIZED.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the click posted to the main looper before the stored flag and the started
        // menu are checked.
        idle(0);
        assertTrue(prefs().getBoolean("consent_check", false));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        assertEquals(MainMenuActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The dialog count taken here lets the second launch prove that it showed no form.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ConsentActivity later = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        // Once consent is stored, the screen forwards after 500 ms: nothing has started at 450 ms,
        // and the menu has started at 500 ms.
        idle(450);
        assertNull(nextStarted(later));
        idle(50);
        assertEquals(MainMenuActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        movesOnAfterComingBack(ConsentActivity.class, 500);
    }

    @Test
    public void splashOpensTheMenuAndExplainsADeniedPermission() {
        // The splash forwards after 1500 ms: nothing has started at 1400 ms, and the menu has
        // started at 1500 ms.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1400);
        assertNull(nextStarted(splash));
        idle(100);
        assertEquals(MainMenuActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        movesOnAfterComingBack(SplashActivity.class, 1500);

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // A denial for request code 7 must bring up a rationale dialog. Its positive button asks
        // again, and the shadow records that request's code.
        splash.onRequestPermissionsResult(7, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().contains("requires this permission"));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(7, shadowOf(splash).getLastRequestedPermission().requestCode);

        // A grant opens the menu at once, with no idle before the check.
        splash.onRequestPermissionsResult(7, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainMenuActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void menuOpensEachScreenAndTheNotificationOpensThePlayer() {
        // A plain launch opens nothing by itself.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertNull(nextStarted(menu));
        int[] buttons = {R.id.lyricsBtn, R.id.settingsBtn, R.id.aboutBtn};
        Class<?>[] screens = {MainActivity.class, SettingsActivity.class, AboutActivity.class};
        // Buttons and screens are paired by index. nextStarted removes each intent it returns, so
        // every check sees only the latest click.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(menu).getComponent().getClassName());
        }
        // The from_notification extra makes the menu forward straight to the player screen during
        // setup.
        Intent fromNotification = new Intent(app(), MainMenuActivity.class).putExtra("from_notification", true);
        MainMenuActivity reopened = Robolectric.buildActivity(MainMenuActivity.class, fromNotification).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(reopened).getComponent().getClassName());
    }
}
