package com.google.android.gms.ads;

/**
 * Stand-in for the mobile-ads SDK's ad request (shortened name) and its builder c_2.a, whose a()
 * builds it.
 */
public class c_2 {
    public static class a {
        public c_2 a() {
            return new c_2();
        }
    }
}
