package com.b.a.b.b;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its BaseImageDecoder. */
public class a extends BaseImageDecoder {
    public a(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
