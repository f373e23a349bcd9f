package com.b.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its WeakMemoryCache. */
public class c extends WeakMemoryCache {
}
