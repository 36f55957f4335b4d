@file:JvmName("URLServiceKt")

package com.obrato.app.services

/**
 * Returns a derived messenger url of the provided backend url
 */
fun findMessengerURL(baseURL: String): String? {
    val matchResult = Regex("https://app-?([a-z]{0,20}).([a-z-]{1,20}.[a-z]{2,63})").find(baseURL)
    return if (matchResult != null) {
        "messenger${if (matchResult.groupValues[1].isEmpty()) "" else "-" + matchResult.groupValues[1]}.${matchResult.groupValues[2]}"
    } else null
}
