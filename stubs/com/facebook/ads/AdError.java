package com.facebook.ads;

/**
 * Stand-in for the ad SDK's ad error. The stand-in ads never fail, so none is ever handed to a
 * listener; getErrorMessage() is the message the app logs.
 */
public class AdError {
    public String getErrorMessage() {
        return "";
    }
}
