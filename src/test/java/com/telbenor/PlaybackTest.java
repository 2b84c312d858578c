/*
 * Tests the player controls on MainActivity against RamJiService. It checks which of play, pause
 * and stop are shown, the elapsed and total time text, and the foreground notification. It also
 * checks how pause, audio-focus loss, auto repeat from Settings, completion and stop each leave
 * the player and the screen. playerService supplies the service with a track of the given length
 * in milliseconds, and idle lets that many milliseconds pass, so progress updates and completion
 * can run.
 */
package com.telbenor;

import static com.telbenor.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.telbenor.activities.MainActivity;
import com.telbenor.activities.MainMenuActivity;
import com.telbenor.activities.SettingsActivity;
import com.telbenor.service.RamJiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Lists the visible buttons in the fixed order play, pause, stop, separated by spaces with the
     * trailing space trimmed. For example, a visible pause and stop give "pause stop". If no
     * button is visible, the result is an empty string.
     */
    private static String controls(MainActivity activity) {
        String shown = "";
        int[] buttons = {R.id.mediaPlayerPlayBtn, R.id.mediaPlayerPauseBtn, R.id.mediaPlayerStopBtn};
        String[] names = {"play ", "pause ", "stop "};
        for (int i = 0; i < buttons.length; i++) {
            shown += activity.findViewById(buttons[i]).getVisibility() == View.VISIBLE ? names[i] : "";
        }
        return shown.trim();
    }

    private static String timings(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.currentTimingsTextView)).getText().toString();
    }

    @Test
    public void playPauseStopCompletionRepeatAndFocusLoss() {
        RamJiService service = playerService(10000);
        // The controller is kept so the test can drive the screen's lifecycle later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle(0);
        assertEquals("play", controls(activity));

        activity.findViewById(R.id.mediaPlayerPlayBtn).performClick();
        assertTrue(service.getMediaPlayer().isPlaying());
        assertEquals("pause stop", controls(activity));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Jai Hanuman Chalisa is running", shadowOf(notification).getContentTitle());
        // The notification opens the main menu with from_notification set, which MainMenuActivity
        // uses to go straight on to the player screen.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("from_notification", false));
        idle(1000);
        // One second into a 10000 ms track, the text reads one second of ten.
        assertEquals("00:00:01 / 00:00:10", timings(activity));

        activity.findViewById(R.id.mediaPlayerPauseBtn).performClick();
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals("play stop", controls(activity));
        activity.findViewById(R.id.mediaPlayerPlayBtn).performClick();

        // Leaving the screen and coming back restores the controls from the playing track.
        controller.pause().stop();
        controller.restart().resume();
        idle(0);
        assertEquals("pause stop", controls(activity));

        // A transient focus loss pauses playback the same way the pause button does, leaving play
        // and stop shown.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(0);
        assertFalse(service.getMediaPlayer().isPlaying());
        assertEquals("play stop", controls(activity));

        // Ticking auto repeat in Settings switches looping on the running player straight away,
        // and unticking switches it off.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.autoRepeatCheckBox).performClick();
        idle(0);
        assertTrue(service.getMediaPlayer().isLooping());
        settings.findViewById(R.id.autoRepeatCheckBox).performClick();
        idle(0);
        assertFalse(service.getMediaPlayer().isLooping());

        activity.findViewById(R.id.mediaPlayerPlayBtn).performClick();
        // Idling for the whole track length lets it play to completion. The player is then gone,
        // and the screen is back to play with zeroed times.
        idle(10000);
        assertNull(service.getMediaPlayer());
        assertEquals("play", controls(activity));
        assertEquals("00:00:00 / 00:00:00", timings(activity));
    }

    @Test
    public void stopResetsAndTheTotalIsFormattedOnce() {
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so the total shows as 01:02:05.
        RamJiService service = playerService(3725000);
        MainActivity activity = launchMain();
        activity.findViewById(R.id.mediaPlayerPlayBtn).performClick();
        idle(5000);
        // After about five seconds, elapsed matches any single seconds digit, which allows for
        // timing slack.
        assertTrue(timings(activity).matches("00:00:0\\d / 01:02:05"));

        // Stop releases the player, zeroes both times and disables the seek bar.
        activity.findViewById(R.id.mediaPlayerStopBtn).performClick();
        assertNull(service.getMediaPlayer());
        assertEquals("play", controls(activity));
        assertEquals("00:00:00 / 00:00:00", timings(activity));
        assertFalse(activity.findViewById(R.id.currentSeekBar).isEnabled());

        // Playing again after a stop shows the same total, so nothing from the earlier run is left
        // in the text.
        activity.findViewById(R.id.mediaPlayerPlayBtn).performClick();
        idle(5000);
        assertTrue(timings(activity).matches("00:00:0\\d / 01:02:05"));
    }
}
