package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: the ImageScaleType of the same name. */
public enum d {
    NONE, EXACTLY;

    public ImageScaleType type() {
        return ImageScaleType.valueOf(name());
    }
}
