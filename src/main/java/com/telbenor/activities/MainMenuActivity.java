package com.telbenor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telbenor.R;

import base.ThemedActivity;

/**
 * The main menu: opens the lyrics and player screen, Settings and About. Opened from the playback
 * notification ("from_notification"), it goes straight on to the player screen.
 */
public class MainMenuActivity extends ThemedActivity {

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainMenuActivity.this, screen));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        open(R.id.lyricsBtn, MainActivity.class);
        open(R.id.settingsBtn, SettingsActivity.class);
        open(R.id.aboutBtn, AboutActivity.class);
        if (getIntent().getBooleanExtra("from_notification", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
