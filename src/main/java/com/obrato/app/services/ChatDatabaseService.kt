package com.obrato.app.services

import android.content.ContentValues
import android.content.Context
import android.util.Log
import java.time.Instant
import java.util.Locale
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import net.sqlcipher.database.SQLiteOpenHelper

class ChatDatabaseService(
        private val context: Context,
        factory: SQLiteDatabase.CursorFactory?
) : SQLiteOpenHelper(context, DATABASE_NAME, factory, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "chat.db"
        private const val DATABASE_VERSION = 5
        private var mInstance: ChatDatabaseService? = null

        /**
         * The context passed on the first call is the one kept for every later call.
         */
        fun getInstance(context: Context): ChatDatabaseService {
            if (mInstance == null) {
                mInstance = ChatDatabaseService(context, null)
            }
            return mInstance!!
        }

        private const val TABLE_CHATS = "chats"
        private const val TABLE_CHATS_ROW_ARCHIVED = "archived"
        private const val TABLE_CHATS_ROW_AVATAR_URL = "avatar_url"
        private const val TABLE_CHATS_ROW_ENABLED = "enabled"
        private const val TABLE_CHATS_ROW_JID = "jid"
        private const val TABLE_CHATS_ROW_NAME = "name"
        private const val TABLE_CHATS_ROW_UNREAD = "unread"
        private const val TABLE_CHATS_ROW_USERS = "users"
        private const val TABLE_MESSAGES = "messages"
        private const val TABLE_MESSAGES_ROW_ID = "id"
        private const val TABLE_MESSAGES_ROW_CHAT_JID = "chat_jid"
        private const val TABLE_MESSAGES_ROW_USER_JID = "user_jid"
        private const val TABLE_MESSAGES_ROW_MESSAGE = "message"
        private const val TABLE_MESSAGES_ROW_TIMESTAMP = "timestamp"
        private const val TABLE_MESSAGES_ROW_STATUS = "status"

        enum class AddMessageResult {
            SUCCESS,
            MISSING_CHAT
        }

        data class InsertResult(
            val id: Long,
            val result: AddMessageResult
        )
    }

    private val encryptedStorageService = EncryptedStorageService.getInstance(context)

    init {
        // load the SQLCipher native libraries
        SQLiteDatabase.loadLibs(context)
    }

    override fun onCreate(database: SQLiteDatabase) {
        // Sets the key of the newly created file to the stored chat password before any table
        // exists, so later opens with that password can read it.
        database.changePassword(encryptedStorageService.getChatDatabasePassword())
        database
                .compileStatement(
                        "CREATE TABLE $TABLE_CHATS (" +
                                "$TABLE_CHATS_ROW_JID TEXT NOT NULL PRIMARY KEY," +
                                "$TABLE_CHATS_ROW_NAME TEXT NOT NULL," +
                                "$TABLE_CHATS_ROW_AVATAR_URL TEXT, " +
                                "$TABLE_CHATS_ROW_USERS TEXT NOT NULL," +
                                "$TABLE_CHATS_ROW_UNREAD INTEGER NOT NULL DEFAULT 0," +
                                "$TABLE_CHATS_ROW_ENABLED BOOLEAN NOT NULL DEFAULT TRUE," +
                                "$TABLE_CHATS_ROW_ARCHIVED BOOLEAN NOT NULL DEFAULT FALSE" +
                                ");"
                )
                .execute()
        database
                .compileStatement(
                        "CREATE TABLE $TABLE_MESSAGES (" +
                                "$TABLE_MESSAGES_ROW_ID INTEGER NOT NULL PRIMARY KEY," +
                                "$TABLE_MESSAGES_ROW_CHAT_JID TEXT NOT NULL," +
                                "$TABLE_MESSAGES_ROW_USER_JID TEXT NOT NULL," +
                                "$TABLE_MESSAGES_ROW_MESSAGE TEXT NOT NULL," +
                                "$TABLE_MESSAGES_ROW_TIMESTAMP DATETIME NOT NULL," +
                                "$TABLE_MESSAGES_ROW_STATUS TEXT NOT NULL" +
                                ");"
                )
                .execute()
        // Every message lookup filters by chat_jid, and this index serves those queries.
        database.compileStatement("CREATE INDEX index_chat ON $TABLE_MESSAGES" +
                " ($TABLE_MESSAGES_ROW_CHAT_JID);").execute()
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        Log.d("GACOM-CHAT", "upgrading database from $oldVersion to $newVersion")
        // Steps run in order and are cumulative, so a version 1 file gets all three columns.
        // Version 3 has no step. Each added NOT NULL column needs a DEFAULT so existing rows get a
        // value. onCreate already includes these columns, so the steps only apply to existing
        // files.
        if (oldVersion < 2) {
            // Added chat messages status
            database
                .compileStatement("ALTER TABLE $TABLE_MESSAGES" +
                    " ADD COLUMN $TABLE_MESSAGES_ROW_STATUS TEXT" +
                    " NOT NULL DEFAULT ${ChatMessageStatus.MIGRATED};")
                .execute()
        }
        if (oldVersion < 4) {
            // Added chat enabled status
            database
                .compileStatement("ALTER TABLE $TABLE_CHATS" +
                    " ADD COLUMN $TABLE_CHATS_ROW_ENABLED BOOLEAN" +
                    " NOT NULL DEFAULT TRUE;")
                .execute()
        }
        if (oldVersion < 5) {
            // Added chat archived status
            database
                .compileStatement("ALTER TABLE $TABLE_CHATS" +
                    " ADD COLUMN $TABLE_CHATS_ROW_ARCHIVED BOOLEAN" +
                    " NOT NULL DEFAULT FALSE;")
                .execute()
        }
    }

    /**
     * If the file cannot be opened, for example because the key does not match, it is deleted and
     * opened again. This loses every stored chat and message. If the delete fails, the original
     * exception is thrown to the caller.
     */
    private fun getDecryptedReadableDatabase(): SQLiteDatabase {
        return try {
            getReadableDatabase(encryptedStorageService.getChatDatabasePassword())
        } catch (e: SQLiteException) {
            Log.e("GACOM", "could not open readable database $databaseName: ${e.message}")
            if (context.deleteDatabase(DATABASE_NAME)) {
                Log.w("GACOM", "removed database so we can re-create it")
                getDecryptedReadableDatabase()
            } else {
                // removing database failed, signalling this upstream
                throw e
            }
        }
    }

    /**
     * Same recovery as the readable open: delete the file and retry, or rethrow if the delete
     * fails.
     */
    private fun getDecryptedWriteableDatabase(): SQLiteDatabase {
        return try {
            getWritableDatabase(encryptedStorageService.getChatDatabasePassword())
        } catch (e: SQLiteException) {
            Log.e("GACOM", "could not open writeable database $databaseName: ${e.message}")
            if (context.deleteDatabase(DATABASE_NAME)) {
                Log.w("GACOM", "removed database so we can re-create it")
                getDecryptedWriteableDatabase()
            } else {
                // removing database failed, signalling this upstream
                throw e
            }
        }
    }

    fun addChat(jid: String, name: String, avatarURL: String?, users: List<String>) {
        val values = ContentValues()
        values.put(TABLE_CHATS_ROW_JID, jid)
        values.put(TABLE_CHATS_ROW_NAME, name)
        values.put(TABLE_CHATS_ROW_AVATAR_URL, avatarURL)
        // Users are read back with split(","), so a JID must not contain a comma. An empty list
        // does not come back as an empty list.
        values.put(TABLE_CHATS_ROW_USERS, users.joinToString(","))
        // jid is the primary key, so adding an existing jid makes the insert fail and leaves the
        // stored row as it was.
        getDecryptedWriteableDatabase().insert(TABLE_CHATS, null, values)
    }

    fun updateChat(
        jid: String,
        name: String,
        avatarURL: String?,
        users: List<String>,
        enabled: Boolean,
        archived: Boolean
    ) {
        val values = ContentValues()
        values.put(TABLE_CHATS_ROW_NAME, name)
        values.put(TABLE_CHATS_ROW_AVATAR_URL, avatarURL)
        values.put(TABLE_CHATS_ROW_USERS, users.joinToString(","))
        values.put(TABLE_CHATS_ROW_ENABLED, enabled)
        values.put(TABLE_CHATS_ROW_ARCHIVED, archived)
        // Only changes an existing row. An unknown jid updates nothing and creates no chat.
        getDecryptedWriteableDatabase().update(
            TABLE_CHATS,
            values,
            "$TABLE_CHATS_ROW_JID = ?",
            arrayOf(jid)
        )
    }

    fun addChatMessage(
            chatJID: String,
            chatMessage: ChatMessageItem,
            updateUnreadCounter: Boolean
    ): InsertResult {
        val values = ContentValues()
        values.put(TABLE_MESSAGES_ROW_CHAT_JID, chatJID)
        values.put(TABLE_MESSAGES_ROW_USER_JID, chatMessage.userJID)
        values.put(TABLE_MESSAGES_ROW_MESSAGE, chatMessage.message)
        // Stored as text that Instant.parse must be able to read back. Ordering by this column
        // compares the text, not a parsed time.
        values.put(TABLE_MESSAGES_ROW_TIMESTAMP, "${chatMessage.time}")
        values.put(TABLE_MESSAGES_ROW_STATUS, "${chatMessage.status}")
        // The message row is inserted before the chat check, so it stays stored even when
        // MISSING_CHAT is returned. The id is the new rowid, or -1 if the insert failed.
        val id = getDecryptedWriteableDatabase().insert(TABLE_MESSAGES, null, values)
        // add chat when missing
        if (getChat(chatJID) == null) {
            if (isMUC(chatJID)) {
                // guard against adding MUC JIDs
                return InsertResult(id, AddMessageResult.MISSING_CHAT)
            }
            // A chat created here uses its JID as both the name and the only user, and has no
            // avatar.
            addChat(chatJID, chatJID, null, listOf(chatJID))
        }
        // counted once the chat row exists, so the first message of a new chat counts too
        if (updateUnreadCounter) {
            // Stored value plus one, e.g. 3 becomes 4. The chat row exists at this point, so the
            // read does not fall back to 0.
            setUnreadMessages(chatJID, getUnreadMessages(chatJID) + 1)
        }
        return InsertResult(id, AddMessageResult.SUCCESS)
    }

    fun getChats(): List<ChatListItem> {
        val database = getDecryptedReadableDatabase()
        // Archived chats are left out; only rows with archived false are listed.
        val cursor = database.rawQuery("SELECT " +
                "$TABLE_CHATS_ROW_JID, " +
                "$TABLE_CHATS_ROW_NAME, " +
                "$TABLE_CHATS_ROW_AVATAR_URL, " +
                "$TABLE_CHATS_ROW_USERS, " +
                "$TABLE_CHATS_ROW_UNREAD, " +
                "$TABLE_CHATS_ROW_ENABLED " +
                "FROM $TABLE_CHATS " +
                "WHERE $TABLE_CHATS_ROW_ARCHIVED = ?;", arrayOf(false))
        if (null == cursor) {
            return emptyList()
        }
        val chats = mutableListOf<ChatListItem>()
        while (cursor.moveToNext()) {
            val jid = cursor.getString(0)
            // Runs one extra query per chat to fetch its latest message.
            val lastMessage = getLastMessage(jid)
            chats.add(
                ChatListItem(
                    jid,
                    cursor.getString(1),
                    if (cursor.isNull(2)) null else cursor.getString(2),
                    cursor.getString(3).split(","),
                    lastMessage?.userJID,
                    lastMessage?.message,
                    lastMessage?.timestamp,
                    lastMessage?.status,
                    cursor.getInt(4),
                    cursor.getInt(5).toBoolean()
                )
            )
        }
        cursor.close()
        // Chats with the newest last message come first. Chats with no messages have a null time
        // and sort last. Ties are ordered by lowercased name.
        return chats.sortedWith(
            compareByDescending<ChatListItem> { it.lastMessageTime }
                .thenBy { it.name.lowercase(Locale.getDefault())  }
        )
    }

    fun getAllChats(): List<String> {
        val database = getDecryptedReadableDatabase()
        val cursor = database.rawQuery("SELECT $TABLE_CHATS_ROW_JID FROM $TABLE_CHATS;", arrayOf<String>())
        if (null == cursor) {
            return emptyList()
        }
        val chats = mutableListOf<String>()
        while (cursor.moveToNext()) {
            val jid = cursor.getString(0)
            chats.add(jid)
        }
        cursor.close()
        return chats
    }

    fun getChat(jid: String): ChatListItem? {
        val database = getDecryptedReadableDatabase()
        val cursor =
            database.rawQuery(
                "SELECT " +
                        "$TABLE_CHATS_ROW_JID, " +
                        "$TABLE_CHATS_ROW_NAME, " +
                        "$TABLE_CHATS_ROW_AVATAR_URL, " +
                        "$TABLE_CHATS_ROW_USERS, " +
                        "$TABLE_CHATS_ROW_UNREAD, " +
                        "$TABLE_CHATS_ROW_ENABLED " +
                        "FROM $TABLE_CHATS " +
                        "WHERE $TABLE_CHATS_ROW_JID = ?;",
                arrayOf(jid)
            )
        if (null == cursor) {
            return null
        }
        // jid is the primary key, so any count other than 1 means the chat does not exist.
        if (cursor.count != 1) {
            cursor.close()
            return null
        }
        cursor.moveToFirst()
        val lastMessage = getLastMessage(jid)
        val chat =
            ChatListItem(
                cursor.getString(0),
                cursor.getString(1),
                if (cursor.isNull(2)) null else cursor.getString(2),
                cursor.getString(3).split(","),
                lastMessage?.userJID,
                lastMessage?.message,
                lastMessage?.timestamp,
                lastMessage?.status,
                cursor.getInt(4),
                cursor.getInt(5).toBoolean()
            )
        cursor.close()
        return chat
    }

    private fun getLastMessage(chatJID: String): ChatLastMessage? {
        val database = getDecryptedReadableDatabase()
        val cursor =
            database.rawQuery(
                "SELECT $TABLE_MESSAGES_ROW_USER_JID, $TABLE_MESSAGES_ROW_MESSAGE, $TABLE_MESSAGES_ROW_TIMESTAMP, $TABLE_MESSAGES_ROW_STATUS FROM $TABLE_MESSAGES " +
                        "WHERE $TABLE_MESSAGES_ROW_CHAT_JID = ? ORDER BY $TABLE_MESSAGES_ROW_TIMESTAMP DESC LIMIT 1;",
                arrayOf(chatJID)
            )
        if (null == cursor) {
            return null
        }
        // With LIMIT 1 the count is 0 or 1; 0 means the chat has no messages.
        if (cursor.count != 1) {
            cursor.close()
            return null
        }
        cursor.moveToFirst()
        val message =
                ChatLastMessage(
                        cursor.getString(0),
                        cursor.getString(1),
                        Instant.parse(cursor.getString(2)),
                        ChatMessageStatus.valueOf(cursor.getString(3))
                )
        cursor.close()
        return message
    }

    fun getUnreadMessages(jid: String): Int {
        val database = getDecryptedReadableDatabase()
        val cursor =
            database.rawQuery(
                "SELECT $TABLE_CHATS_ROW_UNREAD FROM $TABLE_CHATS WHERE $TABLE_CHATS_ROW_JID = ?;",
                arrayOf(jid)
            )
        if (null == cursor) {
            return 0
        }
        // An unknown chat reads as 0 unread.
        if (cursor.count != 1) {
            cursor.close()
            return 0
        }
        cursor.moveToFirst()
        val unreadMessages = cursor.getInt(0)
        cursor.close()
        return unreadMessages
    }

    fun setUnreadMessages(jid: String, unreadMessages: Int) {
        val values = ContentValues()
        values.put(TABLE_CHATS_ROW_UNREAD, unreadMessages)
        getDecryptedWriteableDatabase().update(
            TABLE_CHATS,
            values,
            "$TABLE_CHATS_ROW_JID = ?",
            arrayOf(jid)
        )
    }

    /**
     * Pages run from newest to oldest. For example, limit 20 with offset 20 returns the 21st to
     * 40th newest messages.
     */
    fun getChatMessages(chatJID: String, limit: Int, offset: Int): List<ChatMessageItem> {
        val database = getDecryptedReadableDatabase()
        val cursor =
            database.rawQuery(
                "SELECT $TABLE_MESSAGES_ROW_ID, $TABLE_MESSAGES_ROW_USER_JID, $TABLE_MESSAGES_ROW_MESSAGE, $TABLE_MESSAGES_ROW_TIMESTAMP, $TABLE_MESSAGES_ROW_STATUS FROM $TABLE_MESSAGES " +
                        "WHERE $TABLE_MESSAGES_ROW_CHAT_JID = ? ORDER BY $TABLE_MESSAGES_ROW_TIMESTAMP DESC LIMIT ? OFFSET ?;",
                arrayOf(chatJID, limit.toString(), offset.toString())
            )
        if (null == cursor) {
            return emptyList()
        }
        val messages = mutableListOf<ChatMessageItem>()
        while (cursor.moveToNext()) {
            val message =
                ChatMessageItem(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    Instant.parse(cursor.getString(3)),
                    ChatMessageStatus.valueOf(cursor.getString(4))
                )
            messages.add(message)
        }
        cursor.close()
        return messages
    }

    fun getTotalChatMessages(chatJID: String): Int {
        val database = getDecryptedReadableDatabase()
        val cursor =
            database.rawQuery(
                "SELECT COUNT(1) FROM $TABLE_MESSAGES WHERE $TABLE_MESSAGES_ROW_CHAT_JID = ?;",
                arrayOf(chatJID)
            )
        if (null == cursor) {
            return 0
        }
        // COUNT returns one row even when there are no matches, giving 0.
        if (cursor.count != 1) {
            cursor.close()
            return 0
        }
        cursor.moveToFirst()
        val totalMessages = cursor.getInt(0)
        cursor.close()
        return totalMessages
    }

    fun disableChat(chatJID: String) {
        val values = ContentValues()
        values.put(TABLE_CHATS_ROW_ENABLED, false)
        getDecryptedWriteableDatabase().update(
            TABLE_CHATS,
            values,
            "$TABLE_CHATS_ROW_JID = ?",
            arrayOf(chatJID)
        )
    }

    fun archiveChat(jid: String) {
        val values = ContentValues()
        values.put(TABLE_CHATS_ROW_ARCHIVED, true)
        getDecryptedWriteableDatabase().update(
            TABLE_CHATS,
            values,
            "$TABLE_CHATS_ROW_JID = ?",
            arrayOf(jid)
        )
    }

    fun unarchiveChat(jid: String) {
        val values = ContentValues()
        values.put(TABLE_CHATS_ROW_ARCHIVED, false)
        getDecryptedWriteableDatabase().update(
            TABLE_CHATS,
            values,
            "$TABLE_CHATS_ROW_JID = ?",
            arrayOf(jid)
        )
    }

    /**
     * id is the value InsertResult returned from addChatMessage. An unknown id updates nothing.
     */
    fun setMessageStatus(id: Long, status: ChatMessageStatus) {
        val values = ContentValues()
        values.put(TABLE_MESSAGES_ROW_STATUS, "$status")
        getDecryptedWriteableDatabase().update(
            TABLE_MESSAGES,
            values,
            "$TABLE_MESSAGES_ROW_ID = ?",
            arrayOf("$id")
        )
    }

    /**
     * Returns only PENDING messages across all chats, newest first.
     */
    fun getUnprocessedChatMessages(): List<ChatPendingMessage> {
        val database = getDecryptedReadableDatabase()
        val cursor =
            database.rawQuery(
                "SELECT $TABLE_MESSAGES_ROW_ID, $TABLE_MESSAGES_ROW_CHAT_JID, $TABLE_MESSAGES_ROW_MESSAGE, $TABLE_MESSAGES_ROW_TIMESTAMP FROM $TABLE_MESSAGES " +
                        "WHERE $TABLE_MESSAGES_ROW_STATUS = ? ORDER BY $TABLE_MESSAGES_ROW_TIMESTAMP DESC;",
                arrayOf(ChatMessageStatus.PENDING.toString())
            )
        if (null == cursor) {
            return emptyList()
        }
        val messages = mutableListOf<ChatPendingMessage>()
        while (cursor.moveToNext()) {
            val message =
                ChatPendingMessage(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    Instant.parse(cursor.getString(3))
                )
            messages.add(message)
        }
        cursor.close()
        return messages
    }
}
