/*
 * Stand-in for android-FlipView's FlipView, which no registry here serves: it shows the adapter's
 * view for the current page, without the flip animation. A vertical swipe turns to the next (up)
 * or previous (down) page, and a change of the adapter's data redraws the page.
 */
package se.emilsjolander.flipview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {

    private ListAdapter adapter;
    private int currentPage;
    private float downY;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }
    };

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        currentPage = 0;
        showPage();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void flipTo(int page) {
        currentPage = page;
        showPage();
    }

    private void showPage() {
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        removeAllViews();
        if (adapter != null && adapter.getCount() > 0) {
            currentPage = Math.min(currentPage, adapter.getCount() - 1);
            addView(adapter.getView(currentPage, old, this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && adapter != null) {
            float dy = event.getY() - downY;
            int minSwipe = getHeight() / 8;
            if (dy < -minSwipe && currentPage < adapter.getCount() - 1) {
                flipTo(currentPage + 1);
            } else if (dy > minSwipe && currentPage > 0) {
                flipTo(currentPage - 1);
            }
        }
        return true;
    }
}
