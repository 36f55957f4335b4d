// Stand-in for SQLCipher for Android (net.sqlcipher.database): the error SQLCipher raises, its own
// type and not Android's android.database.sqlite.SQLiteException.
package net.sqlcipher.database

class SQLiteException(error: String?, cause: Throwable?) : RuntimeException(error, cause)
