/*
 * Button that loads the Junicode.ttf asset font each time it is constructed and applies it as its
 * typeface.
 */
package com.telbenor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ManishButton extends Button {

    public ManishButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "Junicode.ttf");
        setTypeface(typeFace);
    }
}
