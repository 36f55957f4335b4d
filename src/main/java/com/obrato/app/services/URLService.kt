package com.obrato.app.services

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Manages the urls to the backend, websocket-broker, etc
 */
class URLService(private val context: Context) {

    /**
     * Gets the base url.
     *
     * @return The url as a string
     */
    fun getBaseURL(): String = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString(SP_URL_BASE, DEFAULT_URL_BASE) ?: DEFAULT_URL_BASE

    /**
     * Gets the messenger url.
     *
     * @return The url as a string
     */
    fun getMessengerURL(): String = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString(SP_URL_MESSENGER, DEFAULT_URL_MESSENGER) ?: DEFAULT_URL_MESSENGER

    /**
     * Does this device have a custom base url.
     */
    fun hasCustomBaseURL() = getBaseURL() != DEFAULT_URL_BASE

    /**
     * Sets the urls to the provided baseurl.
     *
     * @param baseURL The url to save
     */
    fun setURLs(baseURL: String) {
        // The messenger url is derived from the base url, not entered separately. For a base url
        // that does not match the expected pattern it is null.
        val messengerURL = findMessengerURL(baseURL)
        // Both keys are written in one edit, so the base and messenger urls are applied together.
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putString(SP_URL_BASE, baseURL)
            .putString(SP_URL_MESSENGER, messengerURL)
            .apply()
    }

    /**
     * Resets the urls to the production ones.
     */
    fun resetURLs() {
        // With both keys removed, the getters fall back to the defaults and hasCustomBaseURL()
        // returns false.
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .remove(SP_URL_BASE)
            .remove(SP_URL_MESSENGER)
            .apply()
    }

    /**
     * The default messenger url has no scheme, unlike the base url.
     */
    companion object {
        /**
         * The production url of the base
         */
        private const val DEFAULT_URL_BASE = "https://app.alertnet.example"

        /**
         * The production url of the messenger
         */
        private const val DEFAULT_URL_MESSENGER = "messenger.alertnet.example"

        /**
         * The string key of the base url in shared preferences
         */
        private const val SP_URL_BASE = "urlBase"

        /**
         * The string key of the messenger url in shared preferences
         */
        private const val SP_URL_MESSENGER = "urlMessenger"
    }
}

/**
 * Returns a derived messenger url of the provided backend url
 */
fun findMessengerURL(baseURL: String): String? {
    val matchResult = Regex("https://app-?([a-z]{0,20}).([a-z-]{1,20}.[a-z]{2,63})").find(baseURL)
    return if (matchResult != null) {
        "messenger${if (matchResult.groupValues[1].isEmpty()) "" else "-" + matchResult.groupValues[1]}.${matchResult.groupValues[2]}"
    } else null
}
