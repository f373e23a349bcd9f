package com.facebook.ads;

/**
 * Stand-in for the ad SDK's ad type: the ads are not rebuilt, this is only what the app's
 * listeners receive.
 */
public interface Ad {
}
