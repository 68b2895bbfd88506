/*
 * Stand-in for the HTTP library's disk cache: it holds its folder under the app's cache dir. The
 * ping is never cached, so nothing is stored there.
 */
package com.android.volley.toolbox;

import android.content.Context;

import java.io.File;

public class DiskBasedCache {
    public final File directory;

    public DiskBasedCache(FileSupplier cacheDirSupplier) {
        directory = new File(cacheDirSupplier.context.getCacheDir(), "http");
    }

    /** Where the cache's folder lies: under the context's cache dir. */
    public static class FileSupplier {
        public File cacheDir;
        public Context context;
    }
}
