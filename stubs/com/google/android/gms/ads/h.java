package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile-ads SDK's interstitial ad (shortened name). The ads are not rebuilt:
 * a(request) loads an empty ad at once and tells the listener it loaded; a() says whether one is
 * loaded; b() "shows" it, which puts nothing on screen, uses it up and tells the listener it
 * closed, as a shown ad would.
 */
public class h {
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        loaded = true;
        if (listener != null) {
            listener.c();
        }
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        if (loaded) {
            loaded = false;
            if (listener != null) {
                listener.a();
            }
        }
    }
}
