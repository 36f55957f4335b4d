// Stand-in for PersistentCookieJar's SetCookieCache (com.franmontiel.persistentcookiejar), which
// the package registry does not serve: an in-memory set of cookies in which a cookie replaces an
// earlier one with the same name, domain, path, secure and host-only flags.
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache : Iterable<Cookie> {
    private val cookies = LinkedHashMap<String, Cookie>()

    @Synchronized
    fun addAll(newCookies: Collection<Cookie>) {
        newCookies.forEach { cookies[identity(it)] = it }
    }

    @Synchronized
    fun removeAll(old: Collection<Cookie>) {
        old.forEach { cookies.remove(identity(it)) }
    }

    @Synchronized
    fun clear() = cookies.clear()

    @Synchronized
    override fun iterator(): Iterator<Cookie> = cookies.values.toList().iterator()

    private fun identity(cookie: Cookie) =
        "${cookie.name}|${cookie.domain}|${cookie.path}|${cookie.secure}|${cookie.hostOnly}"
}
