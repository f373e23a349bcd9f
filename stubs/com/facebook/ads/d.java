package com.facebook.ads;

/**
 * Stand-in for the ad SDK's native-ad listener (shortened name): a(ad) is "loaded", a(ad, error)
 * is "failed"; b and c are the click and impression callbacks.
 */
public interface d {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);
}
