package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for the ad SDK's native ad (shortened name). The ads are not rebuilt: b() loads an
 * empty ad at once and tells the listener it loaded; its texts are empty and it has no icon.
 */
public class l implements a_2 {
    private d listener;

    public l(Context context, String placementId) {
    }

    public void a(d listener) {
        this.listener = listener;
    }

    public void b() {
        if (listener != null) {
            listener.a(this);
        }
    }

    /** The icon's address; an empty ad has none. */
    public String d() {
        return null;
    }

    /** Title. */
    public String f() {
        return "";
    }

    /** Body. */
    public String g() {
        return "";
    }

    /** Call to action. */
    public String h() {
        return "";
    }

    /** Social context. */
    public String i() {
        return "";
    }

    /** Shows the icon in the view; there is no icon to show. */
    public static void a(String icon, ImageView view) {
    }

    /** Registers the views that open the ad; an empty ad opens nothing. */
    public void a(View container, List<View> clickableViews) {
    }
}
