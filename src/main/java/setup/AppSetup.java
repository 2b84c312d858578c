package setup;

import android.content.Context;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import helpers.AdHelper;

/**
 * Setup that waits for the ad consent: starts the ads for the consent just recorded.
 */
public class AppSetup {

    public static void run(Context context) {
        ConsentStatus status = ConsentInformation.getInstance(context).getConsentStatus();
        AdHelper.init(status != ConsentStatus.NON_PERSONALIZED);
    }
}
