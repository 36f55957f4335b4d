/*
 * Keeps a chat database password and chat login credentials in two encrypted SharedPreferences
 * files, and caches them in memory after the first read. getInstance returns one shared instance
 * built from the application context, and its init loads both values up front. If a read throws
 * SecurityException, the affected file is deleted and the read is retried. The stored values are
 * lost that way, and for the password a fresh random UUID replaces the old one.
 */
package com.obrato.app.services

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.UUID

class EncryptedStorageService private constructor(
    private val context: Context
) {
    companion object {
        private var mInstance: EncryptedStorageService? = null

        const val SP_FILE_CHAT_DATABASE = "chat_database"
        const val SP_FILE_CHAT_LOGIN = "chat_credentials"

        fun getInstance(context: Context): EncryptedStorageService {
            if (mInstance == null) {
                mInstance = EncryptedStorageService(context.applicationContext)
            }
            return mInstance!!
        }
    }

    /**
     * Cached copies of the stored values. The getters skip storage while these are non-empty, and
     * resetCaches empties them so the next get reads the files again.
     */
    private var chatDatabasePassword: String = ""
    private var chatLoginUsername: String = ""
    private var chatLoginPassword: String = ""

    /**
     * Loading both values at construction creates and stores the database password if it is
     * absent.
     */
    init {
        getChatDatabasePassword()
        getChatLoginCredentials()
    }

    fun getChatDatabasePassword(): String {
        if (chatDatabasePassword != "") {
            return chatDatabasePassword
        }

        try {
            val sp = openSharedPreferences(SP_FILE_CHAT_DATABASE)

            // Get the database password from the SharedPrefs, generate and store a new one if it doesn't exist
            val pass = if (sp.contains("chatDatabasePassword")) {
                sp.getString("chatDatabasePassword", "")!!
            } else {
                // A random UUID string becomes the password. apply() writes asynchronously, but
                // the value is cached right away, so later calls in this process get the same one.
                val uuid = UUID.randomUUID().toString()
                sp.edit().putString("chatDatabasePassword", uuid).apply()
                uuid
            }
            chatDatabasePassword = pass

            return pass
        } catch (sec: SecurityException) {
            Log.e("GACOM", "could not decrypt chat database password: ${sec.message}")

            // Delete shared preference and re-try
            if (context.deleteSharedPreferences(SP_FILE_CHAT_DATABASE)) {
                Log.w("GACOM", "removed SharedPreferences so we can re-create it")
                return getChatDatabasePassword()
            } else {
                throw sec
            }
        }
    }

    /**
     * Returns null when either key is missing. The username may already have been cached before a
     * missing password causes that null.
     */
    fun getChatLoginCredentials(): ChatCredentials? {
        if (chatLoginUsername != "" && chatLoginPassword != "") {
            return ChatCredentials(chatLoginUsername, chatLoginPassword)
        }

        try {
            val sp = openSharedPreferences(SP_FILE_CHAT_LOGIN)

            chatLoginUsername = if (sp.contains("chatCredentialsUsername")) {
                sp.getString("chatCredentialsUsername", "")!!
            } else {
                return null
            }
            chatLoginPassword = if (sp.contains("chatCredentialsPassword")) {
                sp.getString("chatCredentialsPassword", "")!!
            } else {
                return null
            }

            return ChatCredentials(chatLoginUsername, chatLoginPassword)
        } catch (sec: SecurityException) {
            Log.e("GACOM", "could not decrypt chat credentials: ${sec.message}")

            // Delete shared preference and re-try
            if (context.deleteSharedPreferences(SP_FILE_CHAT_LOGIN)) {
                Log.w("GACOM", "removed SharedPreferences so we can re-create it")
                return getChatLoginCredentials()
            } else {
                throw sec
            }
        }
    }

    /**
     * Updates the cache before persisting both keys with apply(), so the getter returns the new
     * pair at once, even before the disk write finishes.
     */
    fun setChatLoginCredentials(username: String, password: String) {
        this.chatLoginUsername = username
        this.chatLoginPassword = password

        val sp = openSharedPreferences(SP_FILE_CHAT_LOGIN)
        sp.edit()
            .putString("chatCredentialsUsername", this.chatLoginUsername)
            .putString("chatCredentialsPassword", this.chatLoginPassword)
            .apply()
    }

    /**
     * Clears only the in-memory copies and leaves the files untouched, so the next getter call
     * reads them from storage again.
     */
    fun resetCaches() {
        chatDatabasePassword = ""
        chatLoginUsername = ""
        chatLoginPassword = ""
    }

    /**
     * Builds a master key under the default alias for AES-GCM encryption without padding, then
     * opens the named file with AES256-SIV for keys and AES256-GCM for values. It runs on every
     * read and write, and nothing here is cached.
     */
    private fun openSharedPreferences(name: String): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyGenParameterSpec(
                KeyGenParameterSpec.Builder(
                    MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
                ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(MasterKey.DEFAULT_AES_GCM_MASTER_KEY_SIZE)
                    .build()
            ).build()
        return EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

}
