package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its ImageSize. */
public class e extends ImageSize {
    public e(int width, int height) {
        super(width, height);
    }
}
