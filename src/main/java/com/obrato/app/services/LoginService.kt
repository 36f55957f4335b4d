/*
 * Logs a user in with a password or Google access token, registers this device with the server and
 * keeps the session in the default shared preferences. Both login methods pass the HTTP response
 * to processLoginResponse, which checks for a stored FCM token and handles a pending
 * reauthorization before creating the device. The methods share the keys "userID", "jwt",
 * "deviceID", "fcmToken" and the reauthorization flag: a nonzero "userID" means logged in. The
 * logout methods clear these keys, while forceReauthorization only sets the flag.
 */
package com.obrato.app.services

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.preference.PreferenceManager
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.obrato.app.services.xmpp.XMPPConnectionService
import java.io.IOException
import org.json.JSONObject
import retrofit2.Response

class LoginService(private val context: Context) {

    /**
     * Both clients are created once per instance; they are vars so refreshRetrofit can replace
     * them.
     */
    private var deviceService: DeviceService = getRetrofit(context).create(DeviceService::class.java)
    private var userService: UserService = getRetrofit(context).create(UserService::class.java)

    suspend fun login(email: String, password: String, mfa: String): LoginResult {
        val response: Response<User>
        try {
            response = userService.login(email, password, mfa)
        } catch (e: IOException) {
            return LoginResult.ERROR_NETWORK
        }

        return processLoginResponse(response)
    }

    suspend fun loginWithGoogle(accessToken: String, mfa: String) : LoginResult {
        val response: Response<User>
        try {
            response = userService.loginWithGoogle(accessToken, mfa)
        } catch (e: IOException) {
            return LoginResult.ERROR_NETWORK
        }

        return processLoginResponse(response)
    }

    /**
     * HTTP 200 leads to reauthorization or device registration, 401 is read for an MFA message,
     * and every other status gives ERROR_LOGIN.
     */
    private suspend fun processLoginResponse(response: Response<User>): LoginResult {
        when (response.code()) {
            200 -> {
                // A 200 with an empty body throws a NullPointerException here.
                val user = response.body()!!

                // A missing or empty token both give ERROR_FCM, because the device record sent to
                // the server carries it.
                val fcmToken = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("fcmToken", "") ?: return LoginResult.ERROR_FCM

                if (fcmToken == "") {
                    return LoginResult.ERROR_FCM
                }

                // With reauthorization pending, the stored user must match, e.g. stored 42 and
                // incoming 7 returns here and stored data stays unchanged.
                if (needsReauthorization() && user.id != PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getInt("userID", 0)
                ) {
                    // Another user is already logged in
                    return LoginResult.ERROR_ALREADY_LOGGED_IN
                }
                // The same user only refreshes the JWT and clears the flag, keeping the earlier
                // "deviceID" without creating a new device.
                if (needsReauthorization()) {
                    // The same user logs in again, the device is already registered
                    PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putInt("userID", user.id)
                        .putString("jwt", user.token)
                        .putBoolean(SP_NEEDS_REAUTHORIZATION, false)
                        .apply()
                    return LoginResult.LOGIN_OK
                }

                // The JWT is not stored yet, so the header is built from the login response.
                val bearer = "Bearer ${user.token}"
                val model = Build.MODEL
                val system = "Android ${Build.VERSION.RELEASE}"
                val userId = user.id

                // Id 0 and isMainDevice false are sent; the server's returned device supplies the
                // real id and main-device state.
                val device = Device(
                    0,
                    model,
                    true,
                    system,
                    userId,
                    fcmToken,
                    pushTokenDevelopment = false,
                    isMainDevice = false
                )

                val deviceRes: Response<Device>
                try {
                    deviceRes = deviceService.createDevice(bearer, device)
                } catch (e: IOException) {
                    return LoginResult.ERROR_NETWORK
                }

                // A failed registration writes no "userID", so this call leaves isLoggedIn
                // unchanged.
                if (deviceRes.isSuccessful) {
                    val responseDevice = deviceRes.body()!!
                    val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                    // Written before setMainDevice, since isMainDevice compares the main device ID
                    // with "deviceID".
                    editor.putInt("deviceID", responseDevice.id).apply()

                    if (responseDevice.isMainDevice) {
                        MainDeviceManagement(context).setMainDevice(responseDevice.id)
                    }
                    // "userID" is written only after registration succeeds.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt("userID", user.id)
                        .putString("jwt", user.token)
                        .putBoolean(SP_NEEDS_REAUTHORIZATION, false)
                        .apply()

                    return LoginResult.LOGIN_OK
                } else {
                    return LoginResult.ERROR_DEVICE
                }
            }

            401 -> {
                // Expects a JSON error body with an "error" string; a missing body or field
                // throws. Messages are matched exactly, so any other text gives LOGIN_NOT_OK.
                val errMsg = JSONObject(response.errorBody()!!.string()).getString("error")
                return if (errMsg == "MFA required") {
                    LoginResult.LOGIN_MFA_REQUIRED
                } else if (errMsg == "Invalid MFA code") {
                    LoginResult.LOGIN_MFA_INVALID
                } else {
                    LoginResult.LOGIN_NOT_OK
                }
            }

            else -> {
                return LoginResult.ERROR_LOGIN
            }
        }
    }

    /**
     * The default 0 doubles as the logged-out marker.
     */
    fun isLoggedIn(): Boolean {
        val userID = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt("userID", 0)
        return userID != 0
    }

    fun needsReauthorization(): Boolean {
        return PreferenceManager
            .getDefaultSharedPreferences(context)
            .getBoolean(SP_NEEDS_REAUTHORIZATION, false)
    }

    /**
     * Uses the stored device ID, 0 if none. A failed delete returns before anything local is
     * cleared, so the user stays logged in; the logout request after it is best effort.
     */
    suspend fun logoutAndDeleteApp() : LogoutResult {
        val deviceID = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getInt("deviceID", 0)

        val deviceResponse: Response<Void>
        try {
            deviceResponse = deviceService.deleteDevice(deviceID)
        } catch (e: IOException) {
            return LogoutResult.ERROR_NETWORK
        }

        if (!deviceResponse.isSuccessful) {
            return LogoutResult.ERROR_DEVICE
        }

        try {
            userService.logout()
        } catch (e: IOException) {
            // For a logout it is okay when the request fails
            // Anyway we delete all app data and program data
        }
        cleanSharedPreferences()

        return LogoutResult.LOGOUT_OK
    }

    /**
     * Deletes no device record, and returns LOGOUT_OK even when nobody is logged in.
     */
    suspend fun logoutViaPush() : LogoutResult {
        if (!isLoggedIn()) {
            // User is already logged out
            return LogoutResult.LOGOUT_OK
        }

        try {
            userService.logout()
        } catch (e: IOException) {
            // For a logout it is okay when the request fails
            // Anyway we delete all app data and program data
        }
        cleanSharedPreferences()

        return LogoutResult.LOGOUT_OK
    }

    /**
     * Clears every default preference except the FCM token, including "userID", "jwt", "deviceID"
     * and the reauthorization flag, then removes cookies, chat data and notification channels.
     */
    fun cleanSharedPreferences() {
        // Keep the fcm token, it is still needed when the user logs in again
        val fcmToken = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString("fcmToken", "")
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .clear()
            .putString("fcmToken", fcmToken)
            .apply()

        // Delete all saved cookies
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(context)
        ).clear()

        // Stop background service
        context.stopService(Intent(context, XMPPConnectionService::class.java))

        // Delete xmpp data
        context.deleteSharedPreferences("chat_database")
        context.deleteSharedPreferences("chat_credentials")
        EncryptedStorageService.getInstance(context).resetCaches()

        // Delete chat database
        ChatDatabaseService.getInstance(context).close()
        // The database is closed first so no open handle remains on the file being deleted.
        context.deleteDatabase("chat.db")

        // Delete all notification channels
        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (channel in mNotificationManager.notificationChannels) {
            mNotificationManager.deleteNotificationChannel(channel.id)
        }
    }

    /**
     * Keeps "userID", "jwt" and "deviceID", so a later login by the same user takes the short path
     * in processLoginResponse and other users are refused.
     */
    fun forceReauthorization() {
        // Mark that the user has to log in again
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(SP_NEEDS_REAUTHORIZATION, true)
            .apply()

        // Delete all saved cookies
        PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(context)
        ).clear()

        // Stop background service
        context.stopService(Intent(context, XMPPConnectionService::class.java))
    }

    /**
     * Later calls use the new clients from getRetrofit.
     */
    fun refreshRetrofit() {
        deviceService = getRetrofit(context).create(DeviceService::class.java)
        userService = getRetrofit(context).create(UserService::class.java)
    }

    companion object {
        private const val SP_NEEDS_REAUTHORIZATION = "needsReauthorization"
    }
}
