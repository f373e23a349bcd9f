package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** Stand-in (shortened name) that hands on to Universal Image Loader 1.9.5: its Md5FileNameGenerator. */
public class b extends Md5FileNameGenerator {
}
