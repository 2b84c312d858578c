/*
 * Stand-in for Google's Consent SDK (an ad service this build does not include): the answer to a
 * consent status request.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
