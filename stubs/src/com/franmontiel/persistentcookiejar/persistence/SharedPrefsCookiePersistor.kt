// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (com.franmontiel.persistentcookiejar),
// which the package registry does not serve: keeps each cookie as a JSON string in its own
// SharedPreferences file; expired cookies are dropped when loaded.
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import org.json.JSONException
import org.json.JSONObject

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    /**
     * Unlike the library, whose loadAll returns every cookie it can decode and leaves the
     * preferences untouched, this also deletes expired or undecodable entries from the preferences
     * as it loads.
     */
    fun loadAll(): List<Cookie> {
        val now = System.currentTimeMillis()
        val dropped = mutableListOf<String>()
        val cookies = prefs.all.mapNotNull { (key, value) ->
            val cookie = (value as? String)?.let(::decode)
            if (cookie == null || cookie.expiresAt < now) {
                dropped += key
                null
            } else {
                cookie
            }
        }
        if (dropped.isNotEmpty()) prefs.edit().apply { dropped.forEach { remove(it) } }.apply()
        return cookies
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.putString(key(it), encode(it)) }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(key(it)) }
        editor.apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    private fun key(cookie: Cookie) =
        (if (cookie.secure) "https" else "http") + "://" + cookie.domain + cookie.path + "|" + cookie.name

    /**
     * Cookies are stored as JSON here, unlike the library, which stores Java-serialized cookies as
     * hex strings; an entry in that form fails to decode and is removed by loadAll.
     */
    private fun encode(cookie: Cookie): String = JSONObject()
        .put("name", cookie.name)
        .put("value", cookie.value)
        .put("expiresAt", cookie.expiresAt)
        .put("domain", cookie.domain)
        .put("path", cookie.path)
        .put("secure", cookie.secure)
        .put("httpOnly", cookie.httpOnly)
        .put("hostOnly", cookie.hostOnly)
        .toString()

    private fun decode(text: String): Cookie? = try {
        val json = JSONObject(text)
        val builder = Cookie.Builder()
            .name(json.getString("name"))
            .value(json.getString("value"))
            .expiresAt(json.getLong("expiresAt"))
            .path(json.getString("path"))
        val domain = json.getString("domain")
        if (json.getBoolean("hostOnly")) builder.hostOnlyDomain(domain) else builder.domain(domain)
        if (json.getBoolean("secure")) builder.secure()
        if (json.getBoolean("httpOnly")) builder.httpOnly()
        builder.build()
    } catch (e: JSONException) {
        null
    } catch (e: IllegalArgumentException) {
        null
    }
}
