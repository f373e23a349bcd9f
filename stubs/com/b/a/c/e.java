package com.b.a.c;

import android.content.Context;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its StorageUtils. */
public class e {
    public static File a(Context context) {
        return StorageUtils.getCacheDirectory(context);
    }
}
