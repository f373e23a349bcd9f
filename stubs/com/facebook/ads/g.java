package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial ad (shortened name). The ads are not rebuilt: a() loads
 * an empty ad at once and tells the listener it loaded; b() says whether one is loaded; c()
 * "shows" it, which puts nothing on screen and uses it up.
 */
public class g implements a_2 {
    private i listener;
    private boolean loaded;

    public g(Context context, String placementId) {
    }

    public void a(i listener) {
        this.listener = listener;
    }

    public void a() {
        loaded = true;
        if (listener != null) {
            listener.a(this);
        }
    }

    public boolean b() {
        return loaded;
    }

    public boolean c() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
