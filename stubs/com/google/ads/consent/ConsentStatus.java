/*
 * Stand-in for Google's Consent SDK (an ad service this build does not include): the consent
 * statuses.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
