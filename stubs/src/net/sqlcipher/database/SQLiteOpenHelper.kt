// Stand-in for SQLCipher for Android (net.sqlcipher.database). The real library is served, but
// its native library cannot load on a desktop JVM, so this helper hands on to Android's own
// android.database.sqlite.SQLiteOpenHelper. Passwords are accepted and NOT used: the database
// is not encrypted. A database that cannot be opened raises SQLCipher's own SQLiteException, as
// the real library does.
package net.sqlcipher.database

import android.content.Context

abstract class SQLiteOpenHelper(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int
) {
    private val helper = object : android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) =
            this@SQLiteOpenHelper.onCreate(SQLiteDatabase(db))

        override fun onUpgrade(db: android.database.sqlite.SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(SQLiteDatabase(db), oldVersion, newVersion)
    }

    val databaseName: String?
        get() = helper.databaseName

    abstract fun onCreate(database: SQLiteDatabase)

    abstract fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    @Synchronized
    fun getReadableDatabase(password: String): SQLiteDatabase = open { helper.readableDatabase }

    @Synchronized
    fun getWritableDatabase(password: String): SQLiteDatabase = open { helper.writableDatabase }

    private fun open(database: () -> android.database.sqlite.SQLiteDatabase): SQLiteDatabase =
        try {
            SQLiteDatabase(database())
        } catch (e: android.database.sqlite.SQLiteException) {
            throw SQLiteException(e.message, e)
        }

    @Synchronized
    fun close() = helper.close()
}
