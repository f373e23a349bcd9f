package com.b.a.b;

import com.b.a.b.a.e;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its ImageLoader singleton. */
public class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    /** init. */
    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** loadImage. */
    public void a(String uri, e size, c_2 options, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(uri, size, options.options, listener);
    }
}
