// Stand-in for SQLCipher for Android (net.sqlcipher.database). The real library is served, but
// its native library cannot load on a desktop JVM, so this hands every call on to Android's own
// android.database.sqlite. Passwords are accepted and NOT used: the database is not encrypted.
package net.sqlcipher.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteStatement

class SQLiteDatabase internal constructor(private val db: android.database.sqlite.SQLiteDatabase) {

    /** Cursor factory handed on unchanged to Android's SQLite. */
    interface CursorFactory : android.database.sqlite.SQLiteDatabase.CursorFactory

    /** Would re-key the encrypted file; nothing to do without encryption. */
    fun changePassword(password: String) {}

    fun compileStatement(sql: String): SQLiteStatement = db.compileStatement(sql)

    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long =
        db.insert(table, nullColumnHack, values)

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int =
        db.update(table, values, whereClause, whereArgs)

    fun rawQuery(sql: String, selectionArgs: Array<String>?): Cursor = db.rawQuery(sql, selectionArgs)

    /** SQLCipher's form with Object arguments: a Boolean is bound as SQLite stores it (1 or 0). */
    fun rawQuery(sql: String, args: Array<out Any>?): Cursor =
        db.rawQuery(sql, args?.map { if (it is Boolean) (if (it) "1" else "0") else it.toString() }?.toTypedArray())

    companion object {
        /** SQLCipher loads its native libraries here; Android's SQLite needs nothing loaded. */
        @JvmStatic
        fun loadLibs(context: Context) {}
    }
}
