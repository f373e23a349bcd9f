package com.b.a.b;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its DisplayImageOptions and their Builder (c_2.a). */
public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    /** createSimple(). */
    public static c_2 t() {
        return new c_2(DisplayImageOptions.createSimple());
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** resetViewBeforeLoading. */
        public a a(boolean reset) {
            builder.resetViewBeforeLoading(reset);
            return this;
        }

        /** cacheInMemory. */
        public a b(boolean cache) {
            builder.cacheInMemory(cache);
            return this;
        }

        /** cacheOnDisk. */
        public a c(boolean cache) {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** considerExifParams. */
        public a d(boolean consider) {
            builder.considerExifParams(consider);
            return this;
        }

        /** delayBeforeLoading. */
        public a a(int delayMillis) {
            builder.delayBeforeLoading(delayMillis);
            return this;
        }

        public a a(com.b.a.b.a.d scaleType) {
            builder.imageScaleType(scaleType.type());
            return this;
        }

        public a a(Bitmap.Config config) {
            builder.bitmapConfig(config);
            return this;
        }

        public a a(BitmapDisplayer displayer) {
            builder.displayer(displayer);
            return this;
        }

        public a a(Handler handler) {
            builder.handler(handler);
            return this;
        }

        /** build(). */
        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
