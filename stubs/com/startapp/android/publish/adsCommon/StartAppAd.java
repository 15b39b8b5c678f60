/*
 * Stand-in for the StartApp ad SDK (no registry serves it; ads are not rebuilt): no interstitial
 * is ever shown.
 */
package com.startapp.android.publish.adsCommon;

public class StartAppAd {
    public static void enableAutoInterstitial() {
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }
}
