/*
 * Resolves an organization ID to its name and caches names, keyed by the ID as a string, in memory
 * and on disk under the app's cache directory. A cache hit is returned at once, and a hit from
 * disk also starts a background refresh from the server. A miss blocks the caller on a server
 * fetch and stores the result, and one instance is shared through getInstance.
 */
package com.obrato.app.services

import android.content.Context

import com.github.kittinunf.fuse.android.defaultAndroidMemoryCache
import com.github.kittinunf.fuse.core.Cache
import com.github.kittinunf.fuse.core.CacheBuilder
import com.github.kittinunf.fuse.core.Source
import com.github.kittinunf.fuse.core.StringDataConvertible
import com.github.kittinunf.fuse.core.build
import com.github.kittinunf.fuse.core.getWithSource
import com.github.kittinunf.fuse.core.put

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class OrganizationsCache(context: Context){
    companion object {
        private var mInstance: OrganizationsCache? = null

        /**
         * Builds the shared instance on the first call and gives it the application context, so no
         * shorter-lived context is held.
         */
        fun getInstance(context: Context): OrganizationsCache {
            if (mInstance == null) {
                mInstance = OrganizationsCache(context.applicationContext)
            }
            return mInstance!!
        }
    }
    internal val cacheOrganization: Cache<String>
    init {
        val config = CacheBuilder.config(
            context.cacheDir.absolutePath,
            "organizations",
            StringDataConvertible()
        )
        // The memory layer sits in front of the disk store, so the Source from a lookup tells
        // memory hits from disk hits.
        config.memCache = defaultAndroidMemoryCache()
        cacheOrganization = build(config)
    }

    private val organizationService: OrganizationService = getRetrofit(context).create(
        OrganizationService::class.java)
    fun getOrganizationName(organizationID: Int): String {
        try {
        // An IllegalArgumentException thrown during the lookup is swallowed and handled as a miss.
        val (cachedOrganizationName, source) = cacheOrganization.getWithSource(
            organizationID.toString()
        )
            // A hit counts only when the result holds a value and no error; anything else falls
            // through to the blocking fetch below.
            if (cachedOrganizationName?.component1() != null && cachedOrganizationName.component2() == null) {
                if (source == Source.DISK) {
                    // refresh the disk-cached name in the background
                    CoroutineScope(Dispatchers.IO).launch {
                        val organizationName = fetchOrganizationName(organizationID)
                        if (organizationName != null) {
                            cacheOrganization.put(organizationID.toString(), organizationName)
                        }
                    }
                }
                return cachedOrganizationName.component1()!!
            }
        } catch (_: IllegalArgumentException) {}

        // Stays empty when the server call yields no name, and nothing is cached in that case.
        var name = ""
        runBlocking {
            val organizationName = fetchOrganizationName(organizationID)
            if (organizationName != null) {
                name = organizationName

                cacheOrganization.put(organizationID.toString(), organizationName)
            }
        }
        return name
    }

    /**
     * Returns null on an unsuccessful response or an IOException, while other exceptions
     * propagate.
     */
    private suspend fun fetchOrganizationName(organizationID: Int): String? {
        // get actual organization name from server
        try {
           val response = organizationService.getOrganization(organizationID)
            if (response.isSuccessful) {
                return response.body()!!.name
            }
        } catch (_: IOException) {}
        return null
    }
}
