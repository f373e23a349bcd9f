package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad. The ads are not rebuilt: loadAd() loads an empty ad
 * at once and tells the listener it loaded; show() puts nothing on screen and uses it up.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
