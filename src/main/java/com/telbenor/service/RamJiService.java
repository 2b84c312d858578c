/*
 * Bound service that owns one MediaPlayer for a bundled raw audio resource and lends itself to
 * clients through LocalBinder. onStartCommand requests audio focus and registers a local receiver
 * that toggles looping. Clients then call createPlayer, play and pause, and register callbacks
 * through the setters. play puts the service in the foreground. stopPlayback, also run when a
 * track completes, releases the player, leaves the foreground and stops the service. Losing audio
 * focus goes through pause, so pauseCallback hears of it too.
 */
package com.telbenor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import listeners.LyricsPageListener;
import listeners.PlaybackListener;

import helpers.PrefsHelper;

import com.telbenor.R;
import com.telbenor.activities.MainMenuActivity;

import androidx.core.app.NotificationCompat;

public class RamJiService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Null until createPlayer and again after stopPlayback or onLowMemory release it; play and
     * pause do nothing while it is null.
     */
    private MediaPlayer mediaPlayer;
    public IBinder binder = new LocalBinder();
    private PlaybackListener playbackListener;
    private LyricsPageListener pauseCallback;
    /**
     * Set only in onStartCommand, so a service that is only bound never requests or abandons
     * focus.
     */
    private AudioManager audioManager;

    /**
     * Called each time playback starts, so the service is in the foreground whenever audio plays;
     * tapping the notification opens MainMenuActivity.
     */
    private void showNotification() {
        String notificationChannelName = getString(R.string.app_name);
        Intent switchIntent = new Intent(this, MainMenuActivity.class);
        switchIntent.putExtra("from_notification", true);

        Bitmap icon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The cast requires notification_icon to be a bitmap resource; any other drawable kind
            // throws ClassCastException.
            icon = ((BitmapDrawable) getDrawable(R.drawable.notification_icon)).getBitmap();
        } else {
            icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.notification_icon)).getBitmap();
        }

        // NEW_TASK is required to start an activity from a service, and CLEAR_TASK opens
        // MainMenuActivity in a fresh task with from_notification set.
        switchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent activityIntent = PendingIntent.getActivity(this, 0, switchIntent, 0);

        // Channels exist only from Android O; this one is silent and vibration-free, and later
        // calls reuse the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("hc_01", notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "hc_01")
                .setSmallIcon(getNotificationIcon()) // Small icon
                .setLargeIcon(icon)
                .setContentTitle("Jai Hanuman Chalisa is running")
                .setContentText("click to gain control...")
                .setAutoCancel(true)
                .setSound(null)
                .setContentIntent(activityIntent);

        Notification notification = builder.build();
        startForeground(7, notification);
    }

    private int getNotificationIcon() {
        // Lollipop and later get the white status-bar variant; older versions reuse the large-icon
        // drawable.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notification_icon_white : R.drawable.notification_icon;
    }

    /**
     * A broadcast without the looping extra turns looping off, and one that arrives while no
     * player exists is dropped.
     */
    private BroadcastReceiver loopingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null) {
                boolean looping = intent.getBooleanExtra("looping", false);
                mediaPlayer.setLooping(looping);
            }
        }
    };

    /**
     * Exceptions are swallowed, so stopPlayback, onDestroy and onLowMemory can all call this in
     * any order.
     */
    private void unregisterLoopingReceiver() {
        try {
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(loopingReceiver);
        } catch (Exception ignored) {
        }
    }

    private void registerLoopingReceiver() {
        IntentFilter filter = new IntentFilter("action.looping.mediaplayer");
        // Runs on every start command; the receiver then stays registered until one of the
        // unregister paths runs.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(loopingReceiver, filter);
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setPauseCallback(LyricsPageListener pauseCallback) {
        this.pauseCallback = pauseCallback;
    }

    public class LocalBinder extends Binder {
        public RamJiService getService() {
            return RamJiService.this;
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Builds the player only once, and later calls keep the existing one. It must run before play,
     * which does nothing without a player.
     */
    public void createPlayer() throws IOException {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.jaishreeram);
            // auto_repeat defaults to false when absent, so looping is off unless true was stored.
            boolean isLoop = PrefsHelper.getPreferences(getApplicationContext()).getBoolean("auto_repeat", false);
            if (isLoop) {
                mediaPlayer.setLooping(true);
            }
            // When a non-looping play ends, the listener hears first, then the player is released
            // and the service stops, so playing again needs a new createPlayer.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    if (playbackListener != null) {
                        playbackListener.onPlaybackStopped();
                    }
                    stopPlayback();
                }
            });
        }
    }

    /**
     * Calls back only when something was actually playing; if pausing throws, the callback still
     * fires so the caller treats playback as paused.
     */
    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if (pauseCallback != null) {
                    pauseCallback.onPlaybackPaused();
                }
            }
        } catch (Exception ignored) {
            if (pauseCallback != null) {
                pauseCallback.onPlaybackPaused();
            }
        }
    }

    public void clearPlaybackListener() {
        if (playbackListener != null) {
            playbackListener = null;
        }
    }

    public void clearPauseCallback() {
        if (pauseCallback != null) {
            pauseCallback = null;
        }
    }

    /**
     * Starting a paused player resumes it; any exception is dropped silently.
     */
    public void play() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                showNotification();
            }
        } catch (Exception ignored) {
        }
    }

    public void stopPlayback() {
        boolean haveExceptions = false;
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception exception) {
            haveExceptions = true;
        }

        // If stop or release threw, the service is still taken out of the foreground and stopped,
        // and the reference is cleared so no later call touches that player.
        if (haveExceptions) {
            try {
                stopForeground(true);
                stopSelf();
                if (mediaPlayer != null) {
                    mediaPlayer = null;
                }
            } catch (Exception ignored) {
            }
        }
        unregisterLoopingReceiver();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every loss kind (permanent, transient and can-duck) is negative, so each one pauses;
        // gains are positive and never resume playback.
        if (focusChange <= 0) {
            pause();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        unregisterLoopingReceiver();
    }

    @Override
    public void onLowMemory() {
        // Same teardown as stopPlayback but without telling playbackListener; it also gives up
        // audio focus.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopForeground(true);
        stopSelf();

        try {
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }
        } catch (Exception ignored) {
        }
        unregisterLoopingReceiver();
        super.onLowMemory();
    }

    /**
     * Focus is requested only on the first start because audioManager stays set afterwards;
     * START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        registerLoopingReceiver();
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Playback outlives its clients: the service stops here only when no player exists, and
        // returning true makes the system call onRebind for a later client.
        if (mediaPlayer == null) {
            stopForeground(true);
            stopSelf();
        }
        return true;
    }
}
