/*
 * ScrollView that reports when scrolling has stopped. startScrollCheck polls getScrollY every
 * checkDelay (100 ms) using postDelayed, and calls the OnScrollStoppedListener once two readings
 * match. Only a listener set through the setter is notified.
 */
package com.telbenor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ManishScrollView extends ScrollView {

    private OnScrollStoppedListener scrollStoppedListener;
    private int checkDelay = 100;
    private int lastScrollY;
    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            int newScrollY = getScrollY();
            // For example, readings of 540 then 540 fire the listener, while 540 then 600 store
            // 600 and poll again.
            if ((lastScrollY - newScrollY) == 0) {
                if (scrollStoppedListener != null) {
                    scrollStoppedListener.onScrollStopped();
                }
            } else {
                lastScrollY = getScrollY();
                postDelayed(scrollChecker, checkDelay);
            }
        }
    };

    public ManishScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startScrollCheck() {
        // A check still pending is dropped, so one polling chain runs and reports once.
        removeCallbacks(scrollChecker);
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, checkDelay);
    }

    public void setOnScrollStoppedListener(ManishScrollView.OnScrollStoppedListener listener) {
        this.scrollStoppedListener = listener;
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }
}
