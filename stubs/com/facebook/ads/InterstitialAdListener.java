package com.facebook.ads;

/**
 * Stand-in for the ad SDK's interstitial listener: the ad listener's callbacks and the display
 * and dismiss callbacks.
 */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
