package helpers;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad network's banner, which this build does not include: showAds puts one plain
 * placeholder banner into its container, saying whether the ads would be personalised.
 */
public class AdHelper {

    private static boolean personalized = true;

    public static void init(boolean personalizedAds) {
        personalized = personalizedAds;
    }

    public static void showAds(LinearLayout container) {
        if (container.getChildCount() == 0) {
            TextView banner = new TextView(container.getContext());
            banner.setText(personalized ? "Ad (personalised)" : "Ad (non-personalised)");
            banner.setGravity(Gravity.CENTER);
            banner.setPadding(0, 24, 0, 24);
            banner.setBackgroundColor(Color.LTGRAY);
            banner.setTextColor(Color.BLACK);
            container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static void pauseAds() {
        // A placeholder banner has no ad refresh to pause.
    }
}
