package com.a.a;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Stand-in (shortened name) for the image-loading request chain; each call hands on to Glide
 * 3.7.0: a(activity) is with, a(url) load, a() centerCrop, a(resId) placeholder, c() crossFade
 * and a(view) into.
 */
public class e_2 {
    private final RequestManager manager;
    private DrawableRequestBuilder<String> request;

    private e_2(RequestManager manager) {
        this.manager = manager;
    }

    public static e_2 a(Activity activity) {
        return new e_2(Glide.with(activity));
    }

    public e_2 a(String url) {
        request = manager.load(url);
        return this;
    }

    public e_2 a() {
        request = request.centerCrop();
        return this;
    }

    public e_2 a(int placeholderId) {
        request = request.placeholder(placeholderId);
        return this;
    }

    public e_2 c() {
        request = request.crossFade();
        return this;
    }

    public void a(ImageView view) {
        request.into(view);
    }
}
