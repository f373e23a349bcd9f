package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's ad-choices view (shortened name): an empty view that takes no room
 * (measures 0x0), since an empty ad has no choices icon.
 */
public class b extends View {
    public b(Context context, l ad, boolean expandable) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
