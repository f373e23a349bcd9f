package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for the ad SDK's native ad. The ads are not rebuilt: loadAd() loads an empty ad at
 * once and tells the listener it loaded; its texts are empty and it has no icon.
 */
public class NativeAd implements Ad {
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /** The icon's address; an empty ad has none. */
    public String getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    /** Shows the icon in the view; there is no icon to show. */
    public static void downloadAndDisplayImage(String icon, ImageView view) {
    }

    /** Registers the views that open the ad; an empty ad opens nothing. */
    public void registerViewForInteraction(View container, List<View> clickableViews) {
    }
}
