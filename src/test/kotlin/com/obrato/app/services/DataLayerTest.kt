/*
 * Runs the app's REST login, the token refresh and the Apollo GraphQL client against the test
 * backend set up by TestServers.pointAppAtServers. It also checks the pure findMessengerURL rule.
 * The shared state is default shared preferences (fcmToken, urlBase, jwt, deviceID) and the stored
 * cookies. Tests edit these between calls to steer the next request into the case under test.
 */
package com.obrato.app.services

import com.obrato.app.logIn
import android.content.Context
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.apollographql.apollo3.api.Optional
import com.obrato.app.TestServers
import com.obrato.app.graphql.AlarmListQuery
import com.obrato.app.graphql.AlarmNotificationQuery
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.AppointmentListQuery
import com.obrato.app.graphql.AppointmentNotificationQuery
import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.graphql.type.AlarmType
import com.obrato.app.graphql.type.AppointmentType
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

/** The REST and GraphQL clients as the app builds them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(context)

    @Before
    fun setUp() {
        TestServers.pointAppAtServers(context)
    }

    @Test
    fun loginAnswersEachServerCase() = runBlocking {
        val login = LoginService(context)
        assertEquals(LoginResult.LOGIN_NOT_OK, login.login("anna.admin@example.org", "wrong", ""))
        assertEquals(LoginResult.LOGIN_MFA_REQUIRED, login.login("ben.mfa@example.org", "Secure#55", ""))
        assertEquals(LoginResult.LOGIN_MFA_INVALID, login.login("ben.mfa@example.org", "Secure#55", "000000"))
        assertFalse(login.isLoggedIn())
        assertEquals(LoginResult.LOGIN_OK, login.login("ben.mfa@example.org", "Secure#55", "246810"))
        assertTrue(login.isLoggedIn())
        assertTrue(prefs.getInt("deviceID", 0) > 0)
    }

    @Test
    fun requestsGoOutFromADeviceWithNonAsciiNames() = runBlocking {
        // Login must still succeed when the manufacturer and model contain non-ASCII letters.
        ShadowBuild.setManufacturer("Gerätebau")
        ShadowBuild.setModel("Tablet Ü8")
        assertEquals(LoginResult.LOGIN_OK, LoginService(context).login("anna.admin@example.org", "Alarm!2024", ""))
    }

    @Test
    fun loginWithoutFcmTokenOrNetworkFails() = runBlocking {
        // An empty fcmToken gives ERROR_FCM. After that, a base URL with no server behind it gives
        // ERROR_NETWORK.
        prefs.edit().putString("fcmToken", "").commit()
        assertEquals(LoginResult.ERROR_FCM, LoginService(context).login("anna.admin@example.org", "Alarm!2024", ""))
        prefs.edit().putString("urlBase", "http://127.0.0.1:1").commit()
        assertEquals(LoginResult.ERROR_NETWORK, LoginService(context).login("anna.admin@example.org", "Alarm!2024", ""))
    }

    @Test
    fun expiredTokenIsRefreshedAndFailedRefreshForcesReauthorization() = runBlocking {
        val login = LoginService(context)
        assertEquals(LoginResult.LOGIN_OK, login.login("anna.admin@example.org", "Alarm!2024", ""))
        val users = getRetrofit(context).create(UserService::class.java)

        // A forged expired jwt still leads to a 200 reply, and the stored jwt is replaced. So the
        // client renewed the token with the refresh cookie.
        prefs.edit().putString("jwt", "expired.token.value").commit()
        assertEquals(200, users.getCurrentUser().code())
        assertTrue(prefs.getString("jwt", "") != "expired.token.value")
        assertFalse(login.needsReauthorization())

        // Without the refresh cookie the refresh fails: the session is marked for a new login.
        SharedPrefsCookiePersistor(context).clear()
        prefs.edit().putString("jwt", "expired.token.value").commit()
        // With a fresh Retrofit instance, the failed refresh ends in 401 and needsReauthorization
        // turns true.
        assertEquals(401, getRetrofit(context).create(UserService::class.java).getCurrentUser().code())
        assertTrue(login.needsReauthorization())
    }

    @Test
    fun eachGraphQLQueryIsReadIntoItsDataClasses() = runBlocking {
        logIn(context, "anna.admin@example.org", "Alarm!2024")
        val apollo = getApolloClient(context)
        // dataAssertNoErrors throws on GraphQL errors or missing data. The first alarm and the
        // first appointment from the lists feed the detail queries.
        val alarms = apollo.query(AlarmListQuery(AlarmType.ALL, Optional.present(10), Optional.present(0))).execute()
        val alarm = alarms.dataAssertNoErrors.alarmsForUser!!.alarms!!.first()!!
        assertNotNull(apollo.query(AlarmQuery(alarm.id, Optional.present(false))).execute().dataAssertNoErrors.alarm)
        assertNotNull(apollo.query(AlarmNotificationQuery(alarm.id, Optional.present(false))).execute().dataAssertNoErrors.alarm)
        val appointments = apollo.query(AppointmentListQuery(AppointmentType.UPCOMING, Optional.present(10), Optional.present(0))).execute()
        val appointment = appointments.dataAssertNoErrors.appointmentsForUser!!.appointments!!.first()!!
        assertNotNull(apollo.query(AppointmentQuery(appointment.id, Optional.Absent)).execute().dataAssertNoErrors.appointment)
        assertNotNull(apollo.query(AppointmentNotificationQuery(appointment.id, Optional.Absent)).execute().dataAssertNoErrors.appointment)
    }

    @Test
    fun messengerUrlIsDerivedFromTheServerUrl() {
        // A leading app label on an https host becomes messenger, and a suffix such as -test is
        // kept. Plain http or an unrelated host gives null.
        assertEquals("messenger.alertnet.example", findMessengerURL("https://app.alertnet.example"))
        assertEquals("messenger-test.alertnet.example", findMessengerURL("https://app-test.alertnet.example"))
        assertNull(findMessengerURL("http://app.alertnet.example"))
        assertNull(findMessengerURL("https://portal.example.org"))
    }
}
