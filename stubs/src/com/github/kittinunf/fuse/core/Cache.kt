// Stand-in for the Fuse cache library (com.github.kittinunf.fuse), which the package registry
// does not serve: a cache of values by string key, with an optional memory layer in front of a
// disk layer (one file per key under dir/name), reporting which layer answered.
package com.github.kittinunf.fuse.core

import java.io.File
import java.io.IOException
import java.security.MessageDigest

class Config<T : Any> internal constructor(
    val cacheDir: String,
    val name: String,
    val convertible: Fuse.DataConvertible<T>
) {
    var memCache: MemCache? = null

    fun build(): Cache<T> = Cache(memCache, File(cacheDir, name), convertible)
}

object CacheBuilder {
    fun <T : Any> config(cacheDir: String, name: String, convertible: Fuse.DataConvertible<T>): Config<T> =
        Config(cacheDir, name, convertible)
}

fun <T : Any> build(config: Config<T>): Cache<T> = config.build()

fun <T : Any> Cache<T>.getWithSource(key: String): Pair<CacheResult<T>, Source> = lookup(key)

fun <T : Any> Cache<T>.put(key: String, value: T) = store(key, value)

class Cache<T : Any> internal constructor(
    private val memCache: MemCache?,
    private val dir: File,
    private val convertible: Fuse.DataConvertible<T>
) {
    fun get(key: String): CacheResult<T> = lookup(key).first

    /** Drops the key from one layer; true if that layer held it. */
    fun remove(key: String, from: Source = Source.MEM): Boolean = when (from) {
        Source.MEM -> memCache?.remove(memKey(key)) ?: false
        Source.DISK -> synchronized(this) { fileFor(key).delete() }
        Source.ORIGIN -> false
    }

    internal fun lookup(key: String): Pair<CacheResult<T>, Source> {
        @Suppress("UNCHECKED_CAST")
        val cached = memCache?.get(memKey(key)) as T?
        if (cached != null) return CacheResult<T>(cached, null) to Source.MEM

        val bytes = synchronized(this) {
            val file = fileFor(key)
            if (file.isFile) file.readBytes() else null
        } ?: return CacheResult<T>(null, NoSuchElementException("$key is not cached")) to Source.ORIGIN

        return try {
            val value = convertible.convertFromData(bytes)
            memCache?.set(memKey(key), value)
            CacheResult<T>(value, null) to Source.DISK
        } catch (e: Exception) {
            // Unreadable entry: drop it so the next look-up goes to the origin.
            remove(key, Source.DISK)
            CacheResult<T>(null, e) to Source.DISK
        }
    }

    internal fun store(key: String, value: T) {
        memCache?.set(memKey(key), value)
        val bytes = convertible.convertToData(value)
        synchronized(this) {
            try {
                dir.mkdirs()
                val file = fileFor(key)
                val temp = File(dir, file.name + ".tmp")
                temp.writeBytes(bytes)
                if (!temp.renameTo(file)) {
                    file.delete()
                    temp.renameTo(file)
                }
            } catch (e: IOException) {
                // A cache that cannot write to disk still answers from memory.
            }
        }
    }

    // The memory layer may be shared by several caches, so its keys carry the cache's name.
    private fun memKey(key: String) = "${dir.name}/$key"

    private fun fileFor(key: String): File {
        val digest = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        return File(dir, digest.joinToString("") { "%02x".format(it) })
    }
}
