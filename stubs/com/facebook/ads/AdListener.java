package com.facebook.ads;

/**
 * Stand-in for the ad SDK's ad listener, which the native ad reports to.
 */
public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
