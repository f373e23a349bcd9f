package com.facebook.ads;

/**
 * Stand-in for the ad SDK's settings: addTestDevice names a test device, which a stand-in without
 * ads has no use for.
 */
public class AdSettings {
    public static void addTestDevice(String testDevice) {
    }
}
