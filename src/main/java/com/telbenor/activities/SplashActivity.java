/*
 * Shows the splash layout for 1.5 seconds and then opens the main menu, finishing itself so Back
 * does not return to it. The delayed jump is cancelled in onPause and posted again in onRestart. A
 * separate permission path requests READ_PHONE_STATE on API 23 and later under request code 7. It
 * opens the main menu once the permission is granted or not needed, and explains the need in a
 * dialog after a denial.
 */
package com.telbenor.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.telbenor.R;

import base.ThemedActivity;

public class SplashActivity extends ThemedActivity {

    private Handler handler;
    private Runnable delayedRunnable;

    private void scheduleMainMenu() {
        handler = new Handler();
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                // The handler already runs on the main thread, so runOnUiThread executes this body
                // directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                        finish();
                    }
                });
            }
        };
        handler.postDelayed(delayedRunnable, 1500);
    }

    private void checkPhoneStatePermission(int reqCode) {
        // Before API 23 permissions are granted at install, so the main menu opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The result arrives in onRequestPermissionsResult, which acts only on code 7.
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, reqCode);
            } else {
                startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                finish();
            }
        } else {
            // pre-api 23
            startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
            finish();
        }
    }

    private void showPermissionRationale() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SplashActivity.this);

        alertDialogBuilder.setMessage(getString(R.string.app_name) + " requires this permission to stop playback if running on incoming and outgoing calls.");

        // The dialog can't be cancelled, so the user must pick: Show asks again with the same
        // code, and Dismiss closes the splash without opening the main menu.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Show", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkPhoneStatePermission(7);
            }
        });

        alertDialogBuilder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        scheduleMainMenu();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-posts the jump that onPause cancelled; each call makes a new handler and runnable.
        scheduleMainMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the pending jump while paused, so the main menu isn't launched behind another app;
        // onRestart schedules it again when the user comes back.
        if (handler != null && delayedRunnable != null) {
            handler.removeCallbacks(delayedRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 7) {
            // Any single denied entry counts as a denial and brings up the rationale dialog. An
            // empty result, as on a cancelled request, leaves the flag true and opens the main
            // menu.
            boolean allPermissionsGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                }
            }
            if (!allPermissionsGranted) {
                // show this precious permission explanation.
                showPermissionRationale();
            } else {
                startActivity(new Intent(SplashActivity.this, MainMenuActivity.class));
                finish();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
