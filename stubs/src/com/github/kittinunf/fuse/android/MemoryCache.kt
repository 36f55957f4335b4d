// Stand-in for the Fuse cache library's Android part (com.github.kittinunf.fuse.android), which
// the package registry does not serve: a memory layer on android.util.LruCache, sized to an
// eighth of the heap and weighing bitmaps by their bytes.
package com.github.kittinunf.fuse.android

import android.graphics.Bitmap
import android.util.LruCache
import com.github.kittinunf.fuse.core.MemCache

fun defaultAndroidMemoryCache(): MemCache = LruMemCache((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt())

private class LruMemCache(maxKiloBytes: Int) : MemCache {
    private val lru = object : LruCache<String, Any>(maxKiloBytes) {
        override fun sizeOf(key: String, value: Any): Int = when (value) {
            is Bitmap -> value.allocationByteCount / 1024 + 1
            is CharSequence -> (key.length + value.length) * 2 / 1024 + 1
            else -> 1
        }
    }

    override fun get(key: String): Any? = lru.get(key)

    override fun set(key: String, value: Any) {
        lru.put(key, value)
    }

    override fun remove(key: String): Boolean = lru.remove(key) != null
}
