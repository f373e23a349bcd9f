package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's ad-choices view (shortened name): an empty view.
 */
public class b extends View {
    public b(Context context, l ad, boolean expandable) {
        super(context);
    }
}
