package com.b.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its BaseImageDownloader. */
public class a extends BaseImageDownloader {
    public a(Context context) {
        super(context);
    }
}
