package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its SimpleImageLoadingListener, whose onLoadingComplete is a(). */
public class c extends SimpleImageLoadingListener {
    public void a(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        a(imageUri, view, loadedImage);
    }
}
