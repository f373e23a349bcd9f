package com.facebook.ads;

/**
 * Stand-in for the ad SDK's ad error (shortened name). The stand-in ads never fail, so none is
 * ever handed to a listener; b() is the message the app logs.
 */
public class c {
    public String b() {
        return "";
    }
}
