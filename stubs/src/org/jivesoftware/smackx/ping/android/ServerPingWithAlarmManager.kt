// Stand-in for Smack's ServerPingWithAlarmManager (org.igniterealtime.smack:smack-android-extensions),
// which the package registry does not serve. Instead of an AlarmManager alarm it hands on to
// smack-extensions' own PingManager, which pings the server on a timer every half hour.
package org.jivesoftware.smackx.ping.android

import java.util.WeakHashMap
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smackx.ping.PingManager

class ServerPingWithAlarmManager private constructor(private val connection: XMPPConnection) {

    /**
     * Changes PingManager's own interval; the library class only flags whether its alarm pings
     * this connection.
     */
    fun setEnabled(enabled: Boolean) {
        // PingManager treats an interval of zero or less as "do not ping".
        PingManager.getInstanceFor(connection).pingInterval = if (enabled) PING_INTERVAL_SECONDS else -1
    }

    companion object {
        private const val PING_INTERVAL_SECONDS = 30 * 60
        private val instances = WeakHashMap<XMPPConnection, ServerPingWithAlarmManager>()

        @JvmStatic
        @Synchronized
        fun getInstanceFor(connection: XMPPConnection?): ServerPingWithAlarmManager {
            requireNotNull(connection) { "connection must not be null" }
            return instances.getOrPut(connection) { ServerPingWithAlarmManager(connection) }
        }
    }
}
