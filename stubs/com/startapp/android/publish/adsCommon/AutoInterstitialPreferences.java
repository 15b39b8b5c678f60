/*
 * Stand-in for the StartApp ad SDK (no registry serves it; ads are not rebuilt): the preferences
 * of interstitials that are never shown.
 */
package com.startapp.android.publish.adsCommon;

public class AutoInterstitialPreferences {
    public AutoInterstitialPreferences setActivitiesBetweenAds(int activitiesBetweenAds) {
        return this;
    }
}
