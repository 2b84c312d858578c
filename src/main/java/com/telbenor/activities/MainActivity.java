/*
 * Shows a fixed set of song lyrics from two string arrays. They appear either page by page in a
 * flip view that advances on a timer, or as one joined text that scrolls itself, and the screen
 * also controls audio playback held by a bound service. Language, style, bold, size and colour
 * choices live in shared preferences: setupViews reads them at creation, and each control writes
 * its value back before restyling the full text view and, through the registered LyricsStyler, the
 * flip pages. onCreate starts the service and builds the views, onResume binds the service and
 * restarts the timer for the current style, and onPause stops all three handler loops, detaches
 * the listeners and unbinds. Service callbacks and a once-a-second progress loop switch the play,
 * pause and stop buttons and drive the seek bar and timing text.
 */
package com.telbenor.activities;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;

import com.telbenor.R;
import com.telbenor.service.RamJiService;
import com.telbenor.utils.ManishScrollView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import helpers.AdHelper;
import helpers.PrefKeys;
import helpers.PrefsHelper;
import base.ThemedActivity;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;

import se.emilsjolander.flipview.FlipView;

public class MainActivity extends ThemedActivity implements ColorPickerDialogFragment.ColorPickerDialogListener,
        listeners.PlaybackListener, listeners.LyricsPageListener {
    /**
     * Formats a colour int as hex for saving and for Color.parseColor. An opaque colour keeps its
     * alpha byte, so opaque red 0xFFFF0000 becomes "#FFFF0000", which parseColor reads as
     * #AARRGGBB.
     */
    private static String toHexColor(int color) {
        return String.format("#%06X", color);
    }

    private FlipView lyricsFlipView;
    private ManishScrollView fullLyricsScrollView;
    private TextView fullLyricsTextView, languageTextView;
    /**
     * True while the flip pages are shown and false while the full scrolling text is shown. It
     * decides which timer runs and whether style changes also go to lyricsStyler.
     */
    private boolean splitStyle = true;
    /**
     * Read once in setupViews. The auto-flip loop uses the English array's length to find the last
     * page.
     */
    private String[] englishLyrics, hindiLyrics;
    /**
     * Kept after the popup is built so onColorSelected can repaint the colour swatch inside it.
     */
    private PopupWindow fontPopup;
    /**
     * Kept so the rating bar's touch handler can dismiss the dialog it sits in.
     */
    private AlertDialog ratingDialog;
    private adapters.LyricsPagerAdapter lyricsAdapter;
    /**
     * Supplied from outside through setLyricsStyler and may still be null, so every use is
     * guarded.
     */
    private listeners.LyricsStyler lyricsStyler;
    /**
     * All three handlers are created on the main thread in setupViews. Each is paired with a
     * runnable below that re-posts itself until removed.
     */
    private Handler autoFlipHandler, autoScrollHandler, progressHandler;
    private Runnable autoFlipRunnable, autoScrollRunnable, progressRunnable;
    /**
     * autoFlipDelay is in milliseconds. scrollPosition is the next Y offset for auto-scroll: it
     * starts at 2, grows by 2 on each tick and is reset to the user's position whenever a manual
     * scroll stops.
     */
    private int autoFlipDelay, scrollPosition = 2;
    private ImageButton playButton, pauseButton, stopButton;
    private SeekBar seekBar;
    private TextView timingsTextView;
    private LinearLayout adsContainer;
    /**
     * playerService stays null until the first service connection. serviceBound is set true on
     * connect and false only in onServiceDisconnected.
     */
    private RamJiService playerService;
    private boolean serviceBound = false;
    private SharedPreferences preferences;
    /**
     * Total duration text, formatted on the first formatTimings call and reused after that, so
     * later duration arguments are ignored.
     */
    private String cachedTotalTime = "";

    /**
     * Needs preferences to be assigned first, which onCreate does. Wires the toolbar, player
     * buttons, language and style toggles, restores saved styling and counts launches for the
     * rating prompt.
     */
    private void setupViews() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setToolbar(toolbar);

        // Zero insets let the custom title and back button sit at the toolbar's edges.
        toolbar.setContentInsetsAbsolute(0,0);

        TextView titleTextView = toolbar.findViewById(R.id.titleTextView);

        titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode_bold.ttf"));

        View backBtn = toolbar.findViewById(R.id.mainBackBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        englishLyrics = getResources().getStringArray(R.array.english_lyrics);
        hindiLyrics = getResources().getStringArray(R.array.hindi_lyrics);
        autoFlipHandler = new Handler();
        autoScrollHandler = new Handler();
        progressHandler = new Handler();
        playButton = findViewById(R.id.mediaPlayerPlayBtn);
        pauseButton = findViewById(R.id.mediaPlayerPauseBtn);
        stopButton = findViewById(R.id.mediaPlayerStopBtn);
        seekBar = findViewById(R.id.currentSeekBar);

        // The seek bar stays disabled until a progress tick sees the player actually playing and
        // enables it.
        seekBar.setEnabled(false);

        timingsTextView = findViewById(R.id.currentTimingsTextView);
        adsContainer = findViewById(R.id.adsLayout);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeks only when the finger lifts, so dragging does not seek on every step. Progress
            // is in milliseconds because max is set to the player's duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (playerService != null && playerService.getMediaPlayer() != null)
                    playerService.getMediaPlayer().seekTo(seekBar.getProgress());

            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no player yet, one is created and then played. If creation throws, the
                // buttons stay as they were. On success both branches start the progress loop and
                // show pause and stop.
                if (playerService != null) {
                    if (playerService.getMediaPlayer() == null) {
                        try {
                            playerService.createPlayer();
                            playerService.play();
                            startProgressUpdates();
                            playButton.setVisibility(View.GONE);
                            pauseButton.setVisibility(View.VISIBLE);
                            stopButton.setVisibility(View.VISIBLE);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    } else {
                        playerService.play();
                        startProgressUpdates();
                        playButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.VISIBLE);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no player, pause only creates one and leaves the buttons unchanged.
                if (playerService != null) {
                    if (playerService.getMediaPlayer() == null) {
                        try {
                            playerService.createPlayer();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    } else {
                        playerService.pause();
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the bar to zero, disables it and shows play only. The progress loop ends
                // by itself because it re-posts only while the player is playing.
                if (playerService != null) {
                    playerService.stopPlayback();
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                    playButton.setVisibility(View.VISIBLE);
                    pauseButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.GONE);
                    timingsTextView.setText("00:00:00 / 00:00:00");
                }
            }
        });

        final ImageView fontIconView = findViewById(R.id.fontIconActionBar);
        fontIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing())
                    showFontPopup(fontIconView);
            }
        });

        languageTextView = findViewById(R.id.languageTextView);
        languageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label names the language the tap switches to. A label of "En" means Hindi is
                // shown, so the tap saves En and relabels "Hi". English text uses the Junicode
                // asset faces, while Hindi uses the default face in bold or normal style.
                if (languageTextView.getText().toString().equals("En")) {
                    preferences.edit().putString("language", "En").apply();
                    languageTextView.setText("Hi");
                    if (preferences.getBoolean("bold_selection_flag", false)) {
                        fullLyricsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode_bold.ttf"));
                    } else {
                        fullLyricsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode.ttf"));
                    }

                    // In split mode the flip pages are rebuilt so they show the newly saved
                    // language.
                    if (splitStyle)
                        lyricsAdapter.notifyDataSetChanged();

                } else {

                    preferences.edit().putString("language", "Hi").apply();
                    languageTextView.setText("En");

                    if (preferences.getBoolean("bold_selection_flag", false)) {
                        fullLyricsTextView.setTypeface(null, Typeface.BOLD);
                    } else {
                        fullLyricsTextView.setTypeface(null, Typeface.NORMAL);
                    }

                    if (splitStyle)
                        lyricsAdapter.notifyDataSetChanged();
                }
                // Rebuilt in either style so the full text is already current when the user
                // switches to it.
                fullLyricsTextView.setText(buildFullLyricsText());
            }
        });

        final ImageView switchStyleView = findViewById(R.id.switchStyleImageView);
        switchStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the flip pages and the scrolling text, saves the choice and
                // swaps which timer runs so only one is active.
                if (!splitStyle) {
                    splitStyle = true;
                    preferences.edit().putString("style", "Split").apply();
                    fullLyricsScrollView.setVisibility(View.GONE);
                    lyricsFlipView.setVisibility(View.VISIBLE);
                    // Size, bold and colour changes made in full mode touched only the text view,
                    // so the saved values are pushed to the pages on return to split.
                    if (lyricsStyler != null) {
                        if(preferences.getBoolean("bold_selection_flag",false))
                            lyricsStyler.setTextStyle(listeners.LyricsStyler.TextStyle.BOLD);
                        else
                            lyricsStyler.setTextStyle(listeners.LyricsStyler.TextStyle.NORMAL);

                        lyricsStyler.setTextSize(preferences.getInt("font_size", 28));
                        lyricsStyler.setTextColor(preferences.getString("font_color", "#000000"));
                    }
                    stopAutoScroll();
                    startAutoFlip();
                    switchStyleView.setBackgroundResource(R.mipmap.ic_action_format_align_justify);
                } else {
                    splitStyle = false;
                    preferences.edit().putString("style", "Full").apply();
                    fullLyricsScrollView.setVisibility(View.VISIBLE);

                    fullLyricsTextView.setText(buildFullLyricsText());

                    lyricsFlipView.setVisibility(View.GONE);
                    stopAutoFlip();
                    startAutoScroll();
                    switchStyleView.setBackgroundResource(R.mipmap.ic_action_tune);
                }
            }
        });
        // Sets the toggle label to the language not being shown, defaulting to English shown.
        if (preferences.getString("language", "En").equals("En")) {
            languageTextView.setText("Hi");
        } else {
            languageTextView.setText("En");
        }

        lyricsFlipView = findViewById(R.id.lyricsViewPager);
        lyricsAdapter = new adapters.LyricsPagerAdapter(this, englishLyrics, hindiLyrics);
        lyricsFlipView.setAdapter(lyricsAdapter);

        fullLyricsScrollView = findViewById(R.id.fullLyricsScrollView);
        // Pressing down stops auto-scroll so the finger and the timer do not fight. Lifting starts
        // the scroll view's check, which calls the listener below once motion ends. Returning
        // false leaves normal scrolling intact.
        fullLyricsScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    stopAutoScroll();
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    fullLyricsScrollView.startScrollCheck();
                }
                return false;
            }
        });
        fullLyricsScrollView.setOnScrollStoppedListener(new ManishScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // Auto-scroll resumes from wherever the user left the text.
                scrollPosition = fullLyricsScrollView.getScrollY();
                startAutoScroll();
            }
        });

        // Assigned here, after the listeners that use it, which is fine because those only run on
        // later taps.
        fullLyricsTextView = findViewById(R.id.fullLyricsTextView);

        //set text colour as saved preference
        fullLyricsTextView.setTextColor(Color.parseColor(preferences.getString("font_color", "#000000")));


        //Set text size as saved preference
        fullLyricsTextView.setTextSize(preferences.getInt("font_size", 28));

        // Same typeface rule as the language toggle: English gets the Junicode asset faces, and
        // any other language gets the default face in bold or normal.
        if (preferences.getBoolean("bold_selection_flag", false)) {
            if (preferences.getString("language", "Hi").equals("En")) {
                fullLyricsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode_bold.ttf"));
            } else {
                fullLyricsTextView.setTypeface(null, Typeface.BOLD);
            }
        } else {
            if (preferences.getString("language", "Hi").equals("En")) {
                fullLyricsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode.ttf"));
            } else {
                fullLyricsTextView.setTypeface(null, Typeface.NORMAL);
            }
        }


        //set the style as saved preference
        if (preferences.getString("style", "Split").equals("Split")) {
            // Only the view visibility is restored here. The matching timer is started in
            // onResume.
            splitStyle = true;
            fullLyricsScrollView.setVisibility(View.GONE);
            lyricsFlipView.setVisibility(View.VISIBLE);

            if (lyricsStyler != null)
                lyricsStyler.setTextSize(preferences.getInt("font_size", 28));

            //set switch view icon as format align justify
            switchStyleView.setBackgroundResource(R.mipmap.ic_action_format_align_justify);
        } else {
            splitStyle = false;
            fullLyricsScrollView.setVisibility(View.VISIBLE);

            fullLyricsTextView.setText(buildFullLyricsText());
            lyricsFlipView.setVisibility(View.GONE);

            //set switch view icon as tune
            switchStyleView.setBackgroundResource(R.mipmap.ic_action_tune);
        }
        // Counts launches (each setupViews run) up to 3, then shows the prompt on every later
        // launch until rated. Trace: stored 0→1, 1→2, 2→3, and the fourth run sees 3 > 2 and shows
        // the dialog. "Later" resets the count to 0, giving three more quiet launches.
        int noOfAccesses = PrefsHelper.getPreferences(this).getInt(PrefKeys.LAUNCH_COUNT, 0);
        if (noOfAccesses > 2) {
            if (!PrefsHelper.getPreferences(this).getBoolean(PrefKeys.RATED, false))
                showRatingDialog();
        } else {
            PrefsHelper.getPreferences(this).edit().putInt(PrefKeys.LAUNCH_COUNT, noOfAccesses + 1).apply();
        }
    }

    /**
     * Joins the chosen language's lines with three newlines between them and none after the last.
     * For example ["a","b"] gives "a\n\n\nb", and an empty array gives "". Language defaults to
     * English.
     */
    private String buildFullLyricsText() {
        String[] lyrics;
        if (preferences.getString("language", "En").equals("En")) {
            lyrics = englishLyrics;
        } else {
            lyrics = hindiLyrics;
        }
        String fullText = "";
        for (int i = 0; i < lyrics.length; i++) {
            if (i == lyrics.length - 1) {
                fullText += lyrics[i];
            } else {
                fullText += lyrics[i] + "\n\n\n";
            }
        }
        return fullText;
    }

    /**
     * Tries the store app's market scheme first. If no activity handles it, opens the web listing
     * instead.
     */
    private void openPlayStoreListing() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Removing the pending tick ends the loop, since only a running tick posts the next one.
     */
    private void stopProgressUpdates() {
        if (progressRunnable != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    private void showColorPicker() {
        // Dialog id 1, preset to the saved colour. The chosen colour comes back through
        // onColorSelected.
        DialogFragment colorPicker = ColorPickerDialogFragment.newInstance(1, "Color Picker", null, Color.parseColor(preferences.getString("font_color", "#000000")), false);
        colorPicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
        colorPicker.show(getFragmentManager(), "pre_dialog");
    }

    /**
     * Builds a fresh popup on each call with bold and normal buttons, a size seek bar and a colour
     * swatch. It pauses the active timer while open and restarts it on dismiss.
     */
    private void showFontPopup(View anchor) {
        fontPopup = new PopupWindow();
        // Outside-touchable and focusable, together with a background drawable, let a tap outside
        // dismiss the popup.
        fontPopup.setOutsideTouchable(true);
        fontPopup.setFocusable(true);
        fontPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        fontPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(this, R.layout.change_font_popup_layout, null);
        fontPopup.setContentView(view);

        final Button boldBtn = view.findViewById(R.id.boldBtn);
        final Button normalBtn = view.findViewById(R.id.normalBtn);
        boldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the highlight to bold, saves the flag and restyles the full text by the
                // language rule. The pages change only in split mode, and full mode picks the flag
                // up when switching back.
                boldBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_button));
                normalBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_button));
                boldBtn.setTextColor(Color.WHITE);
                normalBtn.setTextColor(Color.parseColor("#C0392B"));
                preferences.edit().putBoolean("bold_selection_flag", true).apply();

                if (preferences.getString("language", "Hi").equals("En")) {
                    fullLyricsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode_bold.ttf"));
                } else {
                    fullLyricsTextView.setTypeface(null, Typeface.BOLD);
                }

                if (splitStyle && lyricsStyler != null)
                    lyricsStyler.setTextStyle(listeners.LyricsStyler.TextStyle.BOLD);
            }
        });
        normalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the bold handler: highlights normal, clears the saved flag and
                // restyles the text by the same language rule.
                normalBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_button));
                boldBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_button));
                normalBtn.setTextColor(Color.WHITE);
                boldBtn.setTextColor(Color.parseColor("#C0392B"));
                preferences.edit().putBoolean("bold_selection_flag", false).apply();

                if (preferences.getString("language", "Hi").equals("En")) {
                    fullLyricsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "Junicode.ttf"));
                } else {
                    fullLyricsTextView.setTypeface(null, Typeface.NORMAL);
                }

                if (splitStyle && lyricsStyler != null)
                    lyricsStyler.setTextStyle(listeners.LyricsStyler.TextStyle.NORMAL);
            }
        });

        AppCompatSeekBar fontSizeSeekBar = view.findViewById(R.id.fontSizeSeekBar);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Fires on every change, including programmatic ones. It saves the value and applies
            // it as the text size in scaled pixels to the full text and, in split mode, to the
            // pages.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                //save font size in SharedPreferences
                preferences.edit().putInt("font_size", progress).apply();

                //Set size in fullLyricsTextView
                fullLyricsTextView.setTextSize(progress);

                if (splitStyle && lyricsStyler != null)
                    lyricsStyler.setTextSize(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is already attached, so setting the saved size here fires it. That re-saves
        // the size and reapplies it unchanged.
        fontSizeSeekBar.setProgress(preferences.getInt("font_size", 28));

        fontPopup.showAsDropDown(anchor);


        // Only the normal state is painted here. When bold is saved, the buttons keep the look
        // their layout gives them.
        if (!preferences.getBoolean("bold_selection_flag", false)) {
            normalBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_button));
            boldBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected_button));
            normalBtn.setTextColor(Color.WHITE);
            boldBtn.setTextColor(Color.parseColor("#C0392B"));
        }
        // The swatch starts with the saved colour, defaulting to black.
        view.findViewById(R.id.fontColorView).setBackgroundColor(Color.parseColor(preferences.getString("font_color", "#000000")));
        TextView fontColorTextView = view.findViewById(R.id.fontColorTextView);
        fontColorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing())
                    showColorPicker();
            }
        });

        // Pauses whichever timer matches the current style while the popup is open.
        if (splitStyle) {
            stopAutoFlip();
        } else {
            stopAutoScroll();
        }

        // Restarts the timer for the current style when the popup closes. Style cannot change
        // while it is open.
        fontPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (splitStyle) {
                    startAutoFlip();
                } else {
                    startAutoScroll();
                }
            }
        });
        fontPopup.showAtLocation(anchor, Gravity.CENTER, 10, 10);
    }

    private void showRatingDialog() {
        // Not cancelable, so back or an outside tap cannot close the prompt. Only the buttons or
        // the rating bar can.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = View.inflate(this, R.layout.rate_view, null);
        builder.setTitle("Rate " + getString(R.string.app_name));
        builder.setView(view);
        final TextView rateTextView = view.findViewById(R.id.rateTextView);
        rateTextView.setText("Please rate us on Google Play if you liked Jai Hanuman Chalisa. Your little support will make us much motivated to keep Jai Hanuman Chalisa running well.");
        view.findViewById(R.id.ratingBar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the rating bar, once lifted, counts as rating, closes the dialog and
                // opens the store. Returning true consumes the touch, so the bar itself never
                // changes.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    PrefsHelper.getPreferences(MainActivity.this).edit().putBoolean(PrefKeys.RATED, true).apply();
                    ratingDialog.dismiss();
                    openPlayStoreListing();
                }
                return true;
            }
        });
        // Marks the app rated so the launch check stops prompting, then opens the store listing.
        builder.setPositiveButton("5 Stars", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PrefsHelper.getPreferences(MainActivity.this).edit().putBoolean(PrefKeys.RATED, true).apply();
                openPlayStoreListing();
            }
        });
        builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Resetting the count delays the next prompt by three launches.
                PrefsHelper.getPreferences(MainActivity.this).edit().putInt(PrefKeys.LAUNCH_COUNT, 0).apply();
            }
        });
        // show() returns the dialog, kept so the rating bar handler can dismiss it.
        ratingDialog = builder.show();
    }

    /**
     * Runs only if auto-flip is enabled, which it is by default. The saved delay is in seconds, so
     * the default 4 becomes 4000 ms. Any earlier loop is removed first so two loops never run
     * together.
     */
    private void startAutoFlip() {
        if (preferences.getBoolean("auto_flip", true)) {
            autoFlipDelay = preferences.getInt("auto_flip_duration", 4);
            autoFlipDelay = autoFlipDelay * 1000;
            if (autoFlipRunnable != null && autoFlipHandler != null) {
                autoFlipHandler.removeCallbacks(autoFlipRunnable);
            }
            autoFlipRunnable = new Runnable() {
                public void run() {
                    // The handler runs on the main thread, so runOnUiThread executes this block
                    // straight away.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            int curPage = lyricsFlipView.getCurrentPage();
                            // Flips forward one page unless it is on the last page. The next tick
                            // is posted either way, so the loop keeps idling at the end until
                            // stopped.
                            if (curPage != englishLyrics.length - 1) {
                                lyricsFlipView.flipTo(curPage + 1);
                            }
                            autoFlipHandler.postDelayed(autoFlipRunnable, autoFlipDelay);
                        }
                    });
                }
            };
            autoFlipHandler.postDelayed(autoFlipRunnable, autoFlipDelay);
        }
    }

    /**
     * Runs only if auto-scroll is enabled, which it is by default. It moves 2 px every 20 ms,
     * about 100 px per second, starting from scrollPosition. Any earlier loop is removed first.
     */
    private void startAutoScroll() {
        if (preferences.getBoolean("auto_scroll", true)) {
            if (autoScrollRunnable != null && autoScrollHandler != null)
                autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            fullLyricsScrollView.scrollTo(0, scrollPosition);
                            scrollPosition += 2;


                            autoScrollHandler.postDelayed(autoScrollRunnable, 20);

                        }
                    });
                }
            };
            autoScrollHandler.postDelayed(autoScrollRunnable, 20);
        }

    }

    /**
     * Dereferences the player without a check, so it is called only after a player exists. It sets
     * the bar's range to the duration in milliseconds, then ticks once per second.
     */
    private void startProgressUpdates() {
        seekBar.setMax(playerService.getMediaPlayer().getDuration());
        seekBar.setProgress(playerService.getMediaPlayer().getCurrentPosition());
        if (progressRunnable != null && progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
        progressRunnable = new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A tick re-posts only while the player is playing, so a pause or stop
                        // ends the loop and play starts it again. A player exception is swallowed
                        // and also ends it.
                        if (playerService != null && playerService.getMediaPlayer() != null) {
                            try {
                                if (playerService.getMediaPlayer().isPlaying()) {
                                    seekBar.setProgress(playerService.getMediaPlayer().getCurrentPosition());
                                    timingsTextView.setText(formatTimings(playerService.getMediaPlayer()
                                            .getCurrentPosition(), playerService.getMediaPlayer().getDuration()));
                                    progressHandler.postDelayed(progressRunnable, 1000);
                                    seekBar.setEnabled(true);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                });
            }
        };
        progressHandler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Removes the pending flip tick, if a loop was ever started.
     */
    private void stopAutoFlip() {
        if (autoFlipRunnable != null) {
            autoFlipHandler.removeCallbacks(autoFlipRunnable);
        }
    }

    /**
     * Removes the pending scroll tick, if a loop was ever started.
     */
    private void stopAutoScroll() {
        if (autoScrollRunnable != null)
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example 3725000 ms gives 1 h, 62 %
     * 60 = 2 min and 3725 % 60 = 5 s, so "01:02:05". The total part is computed once and cached.
     */
    private String formatTimings(long currentPosition, long totalDuration) {
        String currentTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(currentPosition),
                TimeUnit.MILLISECONDS.toMinutes(currentPosition) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(currentPosition) % TimeUnit.MINUTES.toSeconds(1));
        if (TextUtils.isEmpty(cachedTotalTime)) {
            cachedTotalTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(totalDuration),
                    TimeUnit.MILLISECONDS.toMinutes(totalDuration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(totalDuration) % TimeUnit.MINUTES.toSeconds(1));
        }
        return currentTime + " / " + cachedTotalTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned before setupViews, which reads it throughout.
        preferences = PrefsHelper.getPreferences(this);
        // Keep-screen-on is off unless the preference is set.
        if (preferences.getBoolean("keep_screen_on", false)) {
            try {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {

            }
        }
        // Starting the service, as well as binding in onResume, keeps it running after onPause
        // unbinds.
        startService(new Intent(this, RamJiService.class));
        setupViews();
    }

    /**
     * Registers the object that restyles the flip pages. Until it is set, page styling calls are
     * skipped.
     */
    public void setLyricsStyler(listeners.LyricsStyler lyricsStyler) {
        this.lyricsStyler = lyricsStyler;
    }

    @Override
    public void onPlaybackPaused() {
        // Posted through runOnUiThread so the button changes run on the UI thread whichever thread
        // the service calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPlaybackStopped() {
        // Resets the bar and the timing text, and shows play only.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                seekBar.setProgress(0);
                timingsTextView.setText("00:00:00 / 00:00:00");
            }
        });
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int selectedColor) {
        // Applies the chosen colour to the popup swatch, the saved preference, the full text and,
        // in split mode, the flip pages. A picker restored after the screen was recreated has no
        // popup behind it, so the swatch is skipped then.
        String hexColor = toHexColor(selectedColor);
        if (fontPopup != null)
            fontPopup.getContentView().findViewById(R.id.fontColorView).setBackgroundColor(Color.parseColor(hexColor));
        // Saved as hex text, the same form the other readers pass to Color.parseColor.
        preferences.edit().putString("font_color", hexColor).apply();

        fullLyricsTextView.setTextColor(Color.parseColor(hexColor));

        if (splitStyle && lyricsStyler != null) {
            lyricsStyler.setTextColor(hexColor);
        }
    }

    /**
     * Stops all three loops and detaches the listeners so the service stops calling into a paused
     * screen, then unbinds.
     */
    @Override
    protected void onPause() {
        stopAutoFlip();
        stopAutoScroll();
        stopProgressUpdates();
        if (serviceBound) {
            if (playerService != null) {
                playerService.clearPlaybackListener();
                playerService.clearPauseCallback();
            }
            unbindService(serviceConnection);
        }
        super.onPause();
        AdHelper.pauseAds();
    }

    @Override
    protected void onResume() {
        // Binds again on each resume. onServiceConnected then resyncs the controls with the
        // player.
        super.onResume();
        AdHelper.showAds(adsContainer);
        bindService(new Intent(this, RamJiService.class), serviceConnection, BIND_AUTO_CREATE);
        // Restarts the timer that matches the saved or current style.
        if (splitStyle) {
            startAutoFlip();
        } else {
            startAutoScroll();
        }
    }

    /**
     * On connect it takes the service from its local binder and syncs the controls to the player
     * state, creating a player if none exists. Only then does it register this activity for
     * playback and pause callbacks.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBound = true;
            RamJiService.LocalBinder binder = (RamJiService.LocalBinder) service;
            playerService = binder.getService();

            // Playing: the progress loop resumes. Paused at the end: reset to zero with play only.
            // Paused at 0: play only. Paused midway: show the position with play and stop.
            if (playerService.getMediaPlayer() != null) {
                if (playerService.getMediaPlayer().isPlaying()) {

                    seekBar.setMax(playerService.getMediaPlayer().getDuration());
                    seekBar.setProgress(playerService.getMediaPlayer().getCurrentPosition());
                    timingsTextView.setText(formatTimings(playerService.getMediaPlayer().getCurrentPosition(), playerService.getMediaPlayer().getDuration()));

                    playButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                    startProgressUpdates();
                } else {
                    seekBar.setMax(playerService.getMediaPlayer().getDuration());
                    // A player that ran to the end reports position equal to duration, for example
                    // 180000 of 180000 ms, which is treated as finished.
                    if (playerService.getMediaPlayer().getCurrentPosition() == playerService.getMediaPlayer().getDuration()) {
                        seekBar.setProgress(0);
                        timingsTextView.setText(formatTimings(0, playerService.getMediaPlayer().getDuration()));
                        stopButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    } else if (playerService.getMediaPlayer().getCurrentPosition() == 0) {
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                        stopButton.setVisibility(View.GONE);
                    } else {
                        seekBar.setProgress(playerService.getMediaPlayer().getCurrentPosition());
                        timingsTextView.setText(formatTimings(playerService.getMediaPlayer().getCurrentPosition(), playerService.getMediaPlayer().getDuration()));
                        stopButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        pauseButton.setVisibility(View.GONE);
                    }
                }
            } else {
                try {
                    // Creates the player ahead of the first play tap. If that fails, a toast asks
                    // the user to restart.
                    playerService.createPlayer();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "Error while setting Player. Please restart app.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            playerService.setPlaybackListener(MainActivity.this);
            playerService.setPauseCallback(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called by the system only when the service's process is lost, not on a normal
            // unbind.
            serviceBound = false;
        }
    };

    @Override
    protected void onStop() {
        // Removes any pending flip and scroll ticks once the screen is no longer visible.
        if (autoFlipHandler != null && autoFlipRunnable != null)
            autoFlipHandler.removeCallbacks(autoFlipRunnable);
        if (autoScrollHandler != null && autoScrollRunnable != null)
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
        super.onStop();
    }
}
