package com.obrato.app.services

import android.content.Context
import androidx.preference.PreferenceManager
import com.obrato.app.main.SP_JWT
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the stored JWT as a bearer token on every request. A request that already carries an
 * Authorization header, like createDevice at first login, is sent unchanged.
 */
class JWTInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The token is read on every request, so one stored by a login or a refresh is used by
        // the next call without rebuilding the client.
        val jwt = PreferenceManager.getDefaultSharedPreferences(context).getString(SP_JWT, "")
        // With no stored token, the request goes out without the header rather than with a bare
        // "Bearer ".
        if (request.header(HEADER_AUTHORIZATION) != null || jwt.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        // header() sets the single Authorization value; an existing one was already ruled out
        // above.
        return chain.proceed(
            request.newBuilder().header(HEADER_AUTHORIZATION, "Bearer $jwt").build()
        )
    }

    companion object {
        /**
         * The refresh authenticator reads the token that was sent from this same header.
         */
        const val HEADER_AUTHORIZATION = "Authorization"
    }
}
