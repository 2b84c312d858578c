/*
 * Static helpers the tests share: the application and its preferences, a clock step for the main
 * looper, and the next intent an activity started. playerService registers the raw track's length
 * with ShadowMediaPlayer, builds and starts RamJiService, and routes the app's bindService for
 * that component to the service's binder. Call it before the activity that binds.
 */
package com.telbenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.telbenor.activities.MainActivity;
import com.telbenor.service.RamJiService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import helpers.PrefsHelper;

/**
 * The host's part that Android plays for the app: the service behind bindService and
 * startService, how the raw track answers, the main looper's clock.
 */
public class TestHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PrefsHelper.getPreferences(app());
    }

    public static void idle(long millis) {
        // Runs every task posted to the main looper that falls due within the span, advancing its
        // clock. idle(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Intent nextStarted(Activity activity) {
        // Removes and returns the oldest recorded start; it gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A started service that the app's bindService reaches; the track lasts durationMs. */
    public static RamJiService playerService(int durationMs) {
        // ShadowMediaPlayer can only prepare data sources given media info. The second argument,
        // 0, is the preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.jaishreeram),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // Creates the service and delivers a start command with flags 0 and start id 1, so it runs
        // as a started service before anything binds.
        RamJiService service = Robolectric.buildService(RamJiService.class).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), RamJiService.class), service.onBind(null));
        return service;
    }

    public static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main looper before the test looks at the activity.
        idle(0);
        return activity;
    }
}
