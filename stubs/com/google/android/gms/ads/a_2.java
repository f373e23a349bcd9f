package com.google.android.gms.ads;

/**
 * Stand-in for the mobile-ads SDK's ad listener (shortened name): a() is "closed", c() is
 * "loaded"; b() is "opened".
 */
public abstract class a_2 {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
