package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its ImageLoaderConfiguration and its Builder (e_2.a). */
public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a {
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** defaultDisplayImageOptions. */
        public a a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public a a(MemoryCache cache) {
            builder.memoryCache(cache);
            return this;
        }

        /** memoryCacheSizePercentage. */
        public a c(int percentage) {
            builder.memoryCacheSizePercentage(percentage);
            return this;
        }

        public a a(DiskCache cache) {
            builder.diskCache(cache);
            return this;
        }

        /** threadPoolSize. */
        public a b(int size) {
            builder.threadPoolSize(size);
            return this;
        }

        /** threadPriority. */
        public a a(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        /** diskCacheSize. */
        public a d(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        /** diskCacheExtraOptions. */
        public a a(int maxWidth, int maxHeight, BitmapProcessor processor) {
            builder.diskCacheExtraOptions(maxWidth, maxHeight, processor);
            return this;
        }

        /** diskCacheFileCount. */
        public a f(int count) {
            builder.diskCacheFileCount(count);
            return this;
        }

        public a a(FileNameGenerator generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        public a a(ImageDownloader downloader) {
            builder.imageDownloader(downloader);
            return this;
        }

        public a a(ImageDecoder decoder) {
            builder.imageDecoder(decoder);
            return this;
        }

        /** denyCacheImageMultipleSizesInMemory. */
        public a a() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** build(). */
        public e_2 b() {
            return new e_2(builder.build());
        }
    }
}
