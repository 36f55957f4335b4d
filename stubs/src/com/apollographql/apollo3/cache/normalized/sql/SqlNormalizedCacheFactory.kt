// Stand-in for Apollo Kotlin 3's SQLite normalized cache (apollo-normalized-cache-sqlite), whose
// Android artifact the package registry does not serve: a NormalizedCacheFactory whose cache keeps
// one row per record in an Android SQLite database (android.database.sqlite), keyed by cache key,
// with the fields stored as JSON through apollo-normalized-cache-api's RecordFieldJsonAdapter.
// Per-field receive dates are not kept (Record's constructor taking them is Apollo-internal), so
// date-based cache resolvers see no dates in records read back from here. RecordFieldJsonAdapter
// is deprecated in favour of JsonRecordSerializer, but the latter is marked Apollo-internal.
@file:Suppress("DEPRECATION")

package com.apollographql.apollo3.cache.normalized.sql

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.apollographql.apollo3.cache.normalized.api.ApolloCacheHeaders
import com.apollographql.apollo3.cache.normalized.api.CacheHeaders
import com.apollographql.apollo3.cache.normalized.api.CacheKey
import com.apollographql.apollo3.cache.normalized.api.NormalizedCache
import com.apollographql.apollo3.cache.normalized.api.NormalizedCacheFactory
import com.apollographql.apollo3.cache.normalized.api.Record
import com.apollographql.apollo3.cache.normalized.api.RecordFieldJsonAdapter
import kotlin.reflect.KClass

class SqlNormalizedCacheFactory(context: Context, name: String?) : NormalizedCacheFactory() {
    private val helper = RecordsHelper(context.applicationContext, name)

    override fun create(): NormalizedCache = SqlNormalizedCache(helper)
}

private class RecordsHelper(context: Context, name: String?) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS records (key TEXT NOT NULL PRIMARY KEY, fields TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS records")
        onCreate(db)
    }
}

private class SqlNormalizedCache(helper: RecordsHelper) : NormalizedCache() {
    // Opened on first use, on Apollo's own thread, not where the ApolloClient is built.
    private val db by lazy { helper.writableDatabase }

    override fun loadRecord(key: String, cacheHeaders: CacheHeaders): Record? =
        loadRecords(listOf(key), cacheHeaders).firstOrNull()

    override fun loadRecords(keys: Collection<String>, cacheHeaders: CacheHeaders): Collection<Record> {
        val found = keys.distinct().chunked(500).flatMap { select("key IN (${it.joinToString(",") { "?" }})", it) }
        if (cacheHeaders.hasHeader(ApolloCacheHeaders.EVICT_AFTER_READ)) found.forEach { delete(it.key) }
        val missing = keys - found.map { it.key }.toSet()
        val fromNext = if (missing.isEmpty()) emptyList() else nextCache?.loadRecords(missing, cacheHeaders).orEmpty()
        return found + fromNext
    }

    override fun merge(record: Record, cacheHeaders: CacheHeaders): Set<String> = merge(listOf(record), cacheHeaders)

    override fun merge(records: Collection<Record>, cacheHeaders: CacheHeaders): Set<String> {
        if (cacheHeaders.hasHeader(ApolloCacheHeaders.DO_NOT_STORE)) return emptySet()
        val changed = mutableSetOf<String>()
        db.beginTransaction()
        try {
            for (record in records) {
                val old = select("key = ?", listOf(record.key)).firstOrNull()
                if (old == null) {
                    write(record)
                    changed += record.fieldKeys()
                } else {
                    val (merged, keys) = old.mergeWith(record)
                    if (keys.isNotEmpty()) write(merged)
                    changed += keys
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return changed + nextCache?.merge(records, cacheHeaders).orEmpty()
    }

    override fun clearAll() {
        db.delete("records", null, null)
        nextCache?.clearAll()
    }

    override fun remove(cacheKey: CacheKey, cascade: Boolean): Boolean {
        val removed = removeHere(cacheKey, cascade)
        return (nextCache?.remove(cacheKey, cascade) ?: false) || removed
    }

    // Matches as SQLite's LIKE does: '%' any run, '_' one character, '\' escapes, ASCII case ignored.
    override fun remove(pattern: String): Int =
        db.delete("records", "key LIKE ? ESCAPE '\\'", arrayOf(pattern)) + (nextCache?.remove(pattern) ?: 0)

    override fun dump(): Map<KClass<*>, Map<String, Record>> =
        mapOf(this::class to select(null, emptyList()).associateBy { it.key }) + nextCache?.dump().orEmpty()

    private fun removeHere(cacheKey: CacheKey, cascade: Boolean): Boolean {
        val record = select("key = ?", listOf(cacheKey.key)).firstOrNull() ?: return false
        delete(record.key)
        // Deleting first means a reference cycle ends at the already-removed record.
        if (cascade) record.referencedFields().forEach { removeHere(it, true) }
        return true
    }

    private fun delete(key: String) {
        db.delete("records", "key = ?", arrayOf(key))
    }

    private fun write(record: Record) {
        val values = ContentValues()
        values.put("key", record.key)
        values.put("fields", RecordFieldJsonAdapter.toJson(record.fields))
        db.insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun select(where: String?, args: List<String>): List<Record> =
        db.query("records", arrayOf("key", "fields"), where, args.toTypedArray(), null, null, null).use { cursor ->
            val records = mutableListOf<Record>()
            while (cursor.moveToNext()) {
                val fields = RecordFieldJsonAdapter.fromJson(cursor.getString(1)) ?: emptyMap()
                records += Record(cursor.getString(0), fields)
            }
            records
        }
}
