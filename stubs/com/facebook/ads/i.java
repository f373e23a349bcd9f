package com.facebook.ads;

/**
 * Stand-in for the ad SDK's interstitial listener (shortened name): a(ad) is "loaded", a(ad, error)
 * is "failed"; b to e are the display, dismiss, click and impression callbacks.
 */
public interface i {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
