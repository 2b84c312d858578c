/*
 * Tests the lyrics screen: switching between the verse pager and the full text, swapping the
 * language, the text-style popup and colour picker, auto flip and auto scroll timing, the rating
 * prompt, and the keep-screen-on flag. Each test opens the screen through the TestHost helpers,
 * drives it by clicks, touches and elapsed time, and then checks both the views and the preference
 * keys the screen writes. A second launchMain within one test shows which choices are read back
 * from preferences.
 */
package com.telbenor;

import static com.telbenor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbenor.activities.MainActivity;
import com.telbenor.utils.ManishScrollView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import helpers.PrefKeys;
import se.emilsjolander.flipview.FlipView;

@RunWith(RobolectricTestRunner.class)
public class LyricsScreenTest {

    /**
     * The expected verses, read from the same string-array resources the screen uses.
     */
    private String[] english, hindi;

    @Before
    public void setUp() {
        // Runs before every test. PlaybackTest's timings show that the argument is the track
        // length in milliseconds.
        playerService(10000);
        english = app().getResources().getStringArray(R.array.english_lyrics);
        hindi = app().getResources().getStringArray(R.array.hindi_lyrics);
    }

    /**
     * The first child of the flip view is taken as the page on show; the auto flip test relies on
     * that after a flip.
     */
    private static TextView page(MainActivity activity) {
        return (TextView) ((FlipView) activity.findViewById(R.id.lyricsViewPager)).getChildAt(0);
    }

    private static TextView fullText(MainActivity activity) {
        return activity.findViewById(R.id.fullLyricsTextView);
    }

    /**
     * A view with no typeface counts as not bold. Any style that has the BOLD bit set, bold italic
     * included, counts as bold.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Collects the root and all its descendants of the given type in depth-first pre-order, so the
     * list follows the view tree's order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void styleSwitchShowsTheOtherViewAndIsRemembered() {
        // The default is the verse pager showing the first Hindi verse, with the full-text view
        // hidden.
        MainActivity activity = launchMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyricsViewPager).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fullLyricsScrollView).getVisibility());
        assertEquals(hindi[0], page(activity).getText().toString());

        activity.findViewById(R.id.switchStyleImageView).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lyricsViewPager).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fullLyricsScrollView).getVisibility());
        // The full text joins the verses with two blank lines and nothing after the last.
        assertEquals(String.join("\n\n\n", hindi), fullText(activity).getText().toString());
        assertEquals("Full", prefs().getString("style", null));

        // A fresh launch reads "Full" back and opens straight into the full text.
        MainActivity again = launchMain();
        assertEquals(View.VISIBLE, again.findViewById(R.id.fullLyricsScrollView).getVisibility());
        assertEquals(String.join("\n\n\n", hindi), fullText(again).getText().toString());
    }

    @Test
    public void languageSwitchSwapsTheLabelAndTheText() {
        MainActivity activity = launchMain();
        TextView label = activity.findViewById(R.id.languageTextView);
        // The label names the language a click switches to, not the one shown, so Hindi text comes
        // with "En".
        assertEquals("En", label.getText().toString());
        label.performClick();
        assertEquals("Hi", label.getText().toString());
        assertEquals("En", prefs().getString("language", null));
        assertEquals(english[0], page(activity).getText().toString());
        // The full text is rebuilt in the new language too, still with verses separated by two
        // blank lines.
        assertTrue(fullText(activity).getText().toString().startsWith(english[0] + "\n\n\n"));

        label.performClick();
        assertEquals("En", label.getText().toString());
        assertEquals(hindi[0], page(activity).getText().toString());
    }

    @Test
    public void textStylePopupStylesTheTextAndThePages() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.fontIconActionBar).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View content = popup.getContentView();

        content.findViewById(R.id.normalBtn).performClick();
        assertFalse(prefs().getBoolean("bold_selection_flag", true));
        assertFalse(bold(fullText(activity)));
        assertFalse(bold(page(activity)));
        content.findViewById(R.id.boldBtn).performClick();
        assertTrue(bold(fullText(activity)));
        assertTrue(bold(page(activity)));

        ((SeekBar) content.findViewById(R.id.fontSizeSeekBar)).setProgress(40);
        assertEquals(40, prefs().getInt("font_size", 0));
        assertEquals(fullText(activity).getTextSize(), page(activity).getTextSize(), 0.01);
        assertEquals(40 * activity.getResources().getDisplayMetrics().scaledDensity, page(activity).getTextSize(), 0.01);

        content.findViewById(R.id.fontColorTextView).performClick();
        idle(0);
        // The picker is found as a dialog fragment under the tag "pre_dialog". Its three seek bars
        // are taken in tree order as red, green and blue and set to 0x1E, 0x90 and 0xFF.
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("pre_dialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        List<SeekBar> rgb = views(dialog.getWindow().getDecorView(), SeekBar.class, new ArrayList<>());
        rgb.get(0).setProgress(0x1E);
        rgb.get(1).setProgress(0x90);
        rgb.get(2).setProgress(0xFF);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The colour is saved as hex that Color.parseColor reads back.
        assertEquals("#FF1E90FF", prefs().getString("font_color", null));
        // Color.parseColor gives a six-digit colour full alpha, so this equals the saved
        // "#FF1E90FF".
        assertEquals(Color.parseColor("#1E90FF"), fullText(activity).getCurrentTextColor());
        assertEquals(Color.parseColor("#1E90FF"), page(activity).getCurrentTextColor());
        // A new launch applies the saved colour from the start.
        assertEquals(Color.parseColor("#1E90FF"), fullText(launchMain()).getCurrentTextColor());
    }

    @Test
    public void colourChosenAfterTheScreenIsRecreatedIsApplied() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        screen.get().findViewById(R.id.fontIconActionBar).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.fontColorTextView).performClick();
        idle(0);
        MainActivity activity = screen.recreate().get();
        idle(0);
        DialogFragment picker = (DialogFragment) activity.getFragmentManager().findFragmentByTag("pre_dialog");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // An opaque colour is a negative int, and %X formats it as unsigned hex, so %06X still
        // prints all eight digits, for example "FF1E90FF", in the same form as the saved value.
        assertEquals(prefs().getString("font_color", null), String.format("#%06X", fullText(activity).getCurrentTextColor()));
    }

    @Test
    public void autoFlipTurnsPagesUpToTheLast() {
        // A flip every two seconds: nothing changes by 1900 ms, and the first flip lands at 2000
        // ms.
        prefs().edit().putBoolean("auto_flip", true).putInt("auto_flip_duration", 2).apply();
        MainActivity activity = launchMain();
        FlipView pages = activity.findViewById(R.id.lyricsViewPager);
        idle(1900);
        assertEquals(0, pages.getCurrentPage());
        idle(100);
        assertEquals(1, pages.getCurrentPage());
        assertEquals(hindi[1], page(activity).getText().toString());
        pages.flipTo(hindi.length - 1);
        // Two more intervals pass on the last page and it stays there, so flipping stops at the
        // end instead of wrapping.
        idle(4000);
        assertEquals(hindi.length - 1, pages.getCurrentPage());
    }

    @Test
    public void autoScrollMovesAndResumesWhereTheUserStopped() {
        // Auto scroll is tested in the full-text style, where the scroll view is the one on show.
        prefs().edit().putBoolean("auto_scroll", true).putString("style", "Full").apply();
        MainActivity activity = launchMain();
        ManishScrollView scroll = activity.findViewById(R.id.fullLyricsScrollView);
        idle(200);
        int moved = scroll.getScrollY();
        assertTrue(moved > 0);

        long now = SystemClock.uptimeMillis();
        // While a finger is down, scrolling holds: the position is unchanged 200 ms later.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(200);
        assertEquals(moved, scroll.getScrollY());
        // Moving to 1000 before lifting the finger checks that scrolling resumes from where the
        // user left it, not from the earlier automatic position.
        scroll.scrollTo(0, 1000);
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(150);
        assertTrue(scroll.getScrollY() > 1000);
    }

    @Test
    public void ratingPromptComesOnTheFourthLaunchAndLaterStartsAgain() {
        // Three launches show no prompt; the fourth one does.
        for (int i = 0; i < 3; i++) {
            launchMain();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launchMain();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Jai Hanuman Chalisa", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        // The neutral button resets the launch count to zero, so the count starts again.
        assertEquals(0, prefs().getInt(PrefKeys.LAUNCH_COUNT, -1));

        // Seeding the count with 3 makes the next launch the fourth, which brings the prompt back.
        prefs().edit().putInt(PrefKeys.LAUNCH_COUNT, 3).apply();
        MainActivity activity = launchMain();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(prefs().getBoolean(PrefKeys.RATED, false));
        // The positive button records that the app was rated and opens the store's details page
        // through a market link.
        assertEquals("market://details?id=com.telbenor", nextStarted(activity).getDataString());
    }

    @Test
    public void keepScreenOnSetsTheWindowFlag() {
        // The flag is off by default and is set only when keep_screen_on is true at launch.
        assertEquals(0, launchMain().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefs().edit().putBoolean("keep_screen_on", true).apply();
        assertNotEquals(0, launchMain().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
