package ch.abacus.docscan.util

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache {
    companion object {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

        // Maximum number of cached entries.
        val cacheSize = 10

        /**
         * With no sizeOf override each bitmap counts as one entry, so the cache holds at most 10
         * bitmaps, whatever their size.
         */
        val memoryCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(cacheSize) {}
    }
}
