package com.obrato.app.services

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.obrato.app.main.SP_JWT
import java.io.IOException
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 by refreshing the JWT once, with the refresh cookie, and retrying the request
 * with the new token. When the server refuses the refresh the session is marked for
 * reauthorization and the 401 is handed to the caller.
 */
class JWTRefreshTokenAuthenticator(private val context: Context) : Authenticator {

    /**
     * Returning null makes OkHttp stop and deliver the 401 response to the caller.
     */
    @Throws(IOException::class)
    override fun authenticate(route: Route?, response: Response): Request? {
        // The login call's own 401 means "MFA required" or wrong credentials, which LoginService
        // reads from the body; a refresh would hide it.
        if (response.request.url.encodedPath.endsWith(PATH_LOGIN)) {
            // Only the path is compared, so the check holds for any host the client talks to.
            return null
        }
        // A request that already went through one refresh gets no second one, so a token the
        // server keeps rejecting cannot loop.
        if (response.priorResponse != null) {
            return null
        }
        val loginService = LoginService(context)
        // After a failed refresh the cookies are gone, so asking again would fail too; the user
        // has to log in first.
        if (!loginService.isLoggedIn() || loginService.needsReauthorization()) {
            return null
        }

        // With no header sent, sentToken is null, so any stored token counts as newer and is used.
        val sentToken = response.request.header(JWTInterceptor.HEADER_AUTHORIZATION)
            ?.removePrefix("Bearer ")

        // The REST and GraphQL clients share this lock, so parallel 401s cause one refresh; the
        // others find the new token stored and retry with it.
        synchronized(getJwtRefreshLock()) {
            // The token is read inside the lock, so a thread that waited sees a token another
            // thread stored meanwhile.
            val storedToken = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SP_JWT, "")
            // A stored token that differs from the sent one means another thread already
            // refreshed, so the request is retried without a second refresh.
            if (!storedToken.isNullOrEmpty() && storedToken != sentToken) {
                return withToken(response.request, storedToken)
            }

            // The refresh blocks this OkHttp thread while the lock is held, so other 401s wait for
            // it.
            val newToken = refreshToken()
            if (newToken == null) {
                // Marking reauthorization makes later 401s return early at the check above,
                // without asking the server again.
                loginService.forceReauthorization()
                return null
            }
            return withToken(response.request, newToken)
        }
    }

    /**
     * Returns the new JWT, already stored, or null when the server refused the refresh. A network
     * failure is thrown on, so the call fails as offline and the session stays as it is.
     */
    @Throws(IOException::class)
    private fun refreshToken(): String? {
        val userService = getRetrofitForJWTRefresh(context).create(UserService::class.java)
        // execute() is synchronous; an IOException propagates out of authenticate.
        val response = userService.refresh().execute()
        val token = response.body()?.token
        // A success without a token is treated like a refusal.
        if (!response.isSuccessful || token.isNullOrEmpty()) {
            Log.w("GACOM", "JWT refresh refused: ${response.code()}")
            return null
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // read already sees the token.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putString(SP_JWT, token)
            .apply()

        // The refresh sets a new refresh cookie; the confirmation sends it back so the server can
        // drop the old one. The new JWT is kept even when the confirmation fails.
        try {
            val confirmation = userService.confirmRefreshToken().execute()
            if (!confirmation.isSuccessful) {
                Log.w("GACOM", "refresh token not confirmed: ${confirmation.code()}")
            }
        } catch (e: IOException) {
            Log.w("GACOM", "refresh token not confirmed: $e")
        }
        return token
    }

    /**
     * header() replaces the old Authorization value instead of adding a second one.
     */
    private fun withToken(request: Request, token: String): Request =
        request.newBuilder()
            .header(JWTInterceptor.HEADER_AUTHORIZATION, "Bearer $token")
            .build()

    companion object {
        // This is compared against the end of the request's encoded path.
        private const val PATH_LOGIN = "/api/v1/auth/login"
    }
}
