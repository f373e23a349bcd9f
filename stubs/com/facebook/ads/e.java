package com.facebook.ads;

/**
 * Stand-in for the ad SDK's settings (shortened name): a(id) names a test device, which a
 * stand-in without ads has no use for.
 */
public class e {
    public static void a(String testDevice) {
    }
}
