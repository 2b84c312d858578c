/*
 * Stand-in for ColorPickerView's ColorPickerDialogFragment, which no registry here serves: a dialog
 * with red, green and blue sliders over a swatch, starting from the initial colour. Its OK button
 * hands the colour to the activity's onColorSelected; its dismissal calls onDialogDismissed.
 */
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    private ColorPickerDialogListener listener;
    private final SeekBar[] sliders = new SeekBar[3];
    private View swatch;

    /**
     * showAlphaSlider is ignored here, and colours are built with Color.rgb, so no alpha slider
     * appears and every colour comes out opaque. The library adds an alpha slider when asked.
     */
    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
                                                        int initialColor, boolean showAlphaSlider) {
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("ok", okButtonText);
        args.putInt("color", initialColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ColorPickerDialogListener) activity;
    }

    private int color() {
        return Color.rgb(sliders[0].getProgress(), sliders[1].getProgress(), sliders[2].getProgress());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int dialogId = getArguments().getInt("id");
        int initial = getArguments().getInt("color");
        int[] channels = {Color.red(initial), Color.green(initial), Color.blue(initial)};
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(48, 24, 48, 0);
        swatch = new View(getActivity());
        swatch.setBackgroundColor(initial);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        for (int i = 0; i < 3; i++) {
            sliders[i] = new SeekBar(getActivity());
            sliders[i].setMax(255);
            sliders[i].setProgress(channels[i]);
            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    swatch.setBackgroundColor(color());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(sliders[i]);
        }
        String ok = getArguments().getString("ok");
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(getArguments().getString("title"))
                .setView(layout)
                .setPositiveButton(ok != null ? ok : "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onColorSelected(dialogId, color());
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDialogDismissed(getArguments().getInt("id"));
    }
}
