package com.telbenor.application;

import android.content.SharedPreferences;

import helpers.PrefsHelper;

import base.BaseApplication;

/**
 * Custom Application entry point.
 * Initializes SharedPreferences with default keys to avoid invalid default values in prefs.
 */
public class TelbeNorApplication extends BaseApplication {

    /**
     * Each key is written only when missing or already equal to its default, so a value the user
     * changed is never overwritten.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Checking auto_scroll mode (Defult: False)
        SharedPreferences prefs = PrefsHelper.getPreferences(this);
        if (!prefs.getBoolean("auto_scroll", false)) {
            prefs.edit().putBoolean("auto_scroll", false).apply();
        }
        // Checking auto_flip mode (Defult: False)
        if (!prefs.getBoolean("auto_flip", false)) {
            prefs.edit().putBoolean("auto_flip", false).apply();
        }
        // Checking Default Language (Defult: Hindi)
        if (prefs.getString("language", "Hi").equals("Hi")) {
            prefs.edit().putString("language", "Hi").apply();
        }
        // Checking Style (Default: Split)
        if (prefs.getString("style", "Split").equals("Split")) {
            prefs.edit().putString("style", "Split").apply();
        }
        // Checking Font Color (Default: #C0392B)
        if (prefs.getString("font_color", "#C0392B").equals("#C0392B")) {
            prefs.edit().putString("font_color", "#C0392B").apply();
        }
        // Checking Bold Selection (Default: True)
        if (prefs.getBoolean("bold_selection_flag", true)) {
            prefs.edit().putBoolean("bold_selection_flag", true).apply();
        }
    }
}
