// Stand-in for the Fuse cache library (com.github.kittinunf.fuse), which the package registry
// does not serve: the converter interface between cached values and the bytes kept on disk.
package com.github.kittinunf.fuse.core

object Fuse {
    interface DataConvertible<T : Any> {
        fun convertFromData(bytes: ByteArray): T
        fun convertToData(value: T): ByteArray
    }
}

/** Keeps strings on disk as UTF-8. */
class StringDataConvertible : Fuse.DataConvertible<String> {
    override fun convertFromData(bytes: ByteArray): String = String(bytes, Charsets.UTF_8)
    override fun convertToData(value: String): ByteArray = value.toByteArray(Charsets.UTF_8)
}

/** Where a cache hit came from; ORIGIN means neither layer had the key. */
enum class Source { MEM, DISK, ORIGIN }

/** Outcome of a look-up: the value, or the error that stood in its way (never both). */
data class CacheResult<T : Any>(val value: T?, val error: Exception?)

/** The memory layer a cache can be given (see com.github.kittinunf.fuse.android). */
interface MemCache {
    operator fun get(key: String): Any?
    operator fun set(key: String, value: Any)
    fun remove(key: String): Boolean
}
