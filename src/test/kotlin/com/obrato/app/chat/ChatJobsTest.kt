package com.obrato.app.chat

import com.obrato.app.logIn
import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.stubs.backend.BackendServer
import com.obrato.app.awaitOnMain
import com.obrato.app.services.ChatDatabaseService
import com.obrato.app.services.ChatDatabaseService.Companion.AddMessageResult
import com.obrato.app.services.ChatMessageItem
import com.obrato.app.services.ChatMessageStatus
import com.obrato.app.services.EncryptedStorageService
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.isMUC
import com.obrato.app.services.xmpp.XMPPClient
import com.obrato.app.services.xmpp.XMPPConnectionService
import com.obrato.app.ui.chats.ChatActivity
import com.obrato.app.ui.chats.DialogUserList
import com.obrato.app.ui.overview.OverviewActivity
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import org.jivesoftware.smack.chat2.ChatManager
import org.json.JSONObject
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.delay.packet.DelayInformation
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.pubsub.EventElement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.jid.impl.JidCreate
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Chat over XMPP (job 20) against ejabberd: the app is logged in as Emil (chat account 5); the
 * other side is a plain Smack client with Anna's chat account from the seed (1). Both are members
 * of room 201, subscribed to its messages (MucSub).
 */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * A getter, not a stored value: the test instance is built before setUp clears the singleton,
     * so a stored value would keep the instance from an earlier test.
     */
    private val db get() = ChatDatabaseService.getInstance(app)
    private val annaJid = "1@messaging.example"
    private val emilJid = "5@messaging.example"
    private val formerRoom = "101@conference.messaging.example"  // Emil is only in room 201
    private val room = "201@conference.messaging.example"
    private var service: ServiceController<XMPPConnectionService>? = null
    private var anna: XMPPTCPConnection? = null
    // A server of its own: which device is Emil's main device must not depend on other tests.
    private val server = BackendServer()

    @Before
    fun setUp() {
        // A new process on a device: singletons left by an earlier test in this JVM are dropped.
        for (singleton in listOf(ChatDatabaseService::class.java, EncryptedStorageService::class.java)) {
            // The field is static, so set takes no receiver; the next getInstance call then builds
            // an instance for this test.
            singleton.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
        }
        TestServers.pointAppAtServers(app, backendUrl = server.url)
        // The device's own id, which every Android device has and Robolectric leaves unset.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f00c0ffee0001")
        // Without this permission no notification is posted, and every notified() check would
        // fail.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // Anna's client is closed first, then the chat service, and the backend last, since both
        // connections still talk to it while they close.
        anna?.disconnect()
        stopChatService()
        server.stop()
    }

    /** Destroys the chat service and waits until its connection has closed. */
    private fun stopChatService() {
        service?.let { controller ->
            val client = controller.get().xmppClient
            controller.destroy()
            // A null client or status also ends the wait.
            awaitOnMain { client?.connectionStatus?.get() != true }
        }
        // Cleared so tearDown's call does nothing when a test has already stopped the service.
        service = null
    }

    private fun login() = logIn(app, "emil.drk@example.org", "Retter#5")

    /** Logs in (a user's first device becomes the main device) and runs the chat service the app starts. */
    private fun loginAndStartChat() {
        login()
        // The chat service only connects on the main device; without this the wait for a
        // connection below would never end.
        assertTrue(MainDeviceManagement(app).hasMainDevice() && MainDeviceManagement(app).isMainDevice())
        // The system's part: create and start the service from the intent the app started.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == XMPPConnectionService::class.java.name }
        // Created and started as the system would, with flags 0 and start id 1.
        val controller = Robolectric.buildService(XMPPConnectionService::class.java, intent).create().startCommand(0, 1)
        service = controller
        awaitOnMain { controller.get().xmppClient?.connectionStatus?.get() == true }
        // From here on, a screen that binds to the chat service gets this instance's binder
        // instead of a second service.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, XMPPConnectionService::class.java), controller.get().onBind(intent)
        )
    }

    private fun connectAnna(): XMPPTCPConnection {
        val conf = XMPPTCPConnectionConfiguration.builder()
            .setUsernameAndPassword("1", "xmpp-anna-7Qk2")
            .setXmppDomain("messaging.example")
            .setHost("127.0.0.1")
            .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            .build()
        // Stored before connecting so tearDown disconnects it even when connect or login throws.
        return XMPPTCPConnection(conf).also { anna = it; it.connect().login() }
    }

    /**
     * Opens a new connection for Anna on each call, so a test calls it once.
     */
    private fun annaToEmil() = ChatManager.getInstanceFor(connectAnna()).chatWith(JidCreate.entityBareFrom(emilJid))

    private fun received(text: String) = ChatMessageItem(0, annaJid, text, Instant.now(), ChatMessageStatus.RECEIVED)

    /**
     * Only notifications still posted count: a cancelled one no longer matches, which the unread
     * checks rely on.
     */
    private fun notified(text: String) = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.any { it.extras.getCharSequence("android.text") == text }

    /**
     * Only the rows laid out on screen, not every item of the adapter.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    @Test
    fun messageFromAnotherAccountIsStoredListedAndNotified() {
        // Committed before login so the token the service registers is this one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fcmToken", "fcm-token-renewed").commit()
        loginAndStartChat()
        // Connecting registers the device's FCM token with the push service (stubs/ejabberd).
        val push = File(System.getProperty("obrato.chat"), "push")
        // The file maps a chat JID to a device id to that device's registration, and may not exist
        // yet.
        fun registration() = File(push, "registrations.json").takeIf { it.exists() }
            ?.let { JSONObject(it.readText()).optJSONObject(emilJid)?.optJSONObject("5e1f00c0ffee0001") }
        awaitOnMain { registration()?.getString("token") == "fcm-token-renewed" }
        val scenario = ActivityScenario.launch<OverviewActivity>(
            Intent(app, OverviewActivity::class.java).putExtra("openOverviewFragment", R.id.chat)
        )
        lateinit var list: RecyclerView
        scenario.onActivity { list = it.findViewById(R.id.chatView) }

        val toEmil = annaToEmil()
        toEmil.send("Hallo Emil")

        fun row() = list.rows().firstOrNull { it.findViewById<TextView>(R.id.chatMessage).text.toString() == "Hallo Emil" }
        // The row can appear before its sender's name is filled in, so the wait is on the name.
        awaitOnMain { row()?.findViewById<TextView>(R.id.chatName)?.text.toString() == "Anna Admin" }
        val badge = row()!!.findViewById<TextView>(R.id.chatBadge)
        assertEquals(View.VISIBLE, badge.visibility)
        // One unread message from Anna.
        assertEquals("1", badge.text.toString())
        assertTrue(notified("Hallo Emil"))
        scenario.close()

        // Offline, the device is reached through the push the app enabled with the service's node
        // and secret: the service accepts the server's push for that node and passes it to FCM.
        stopChatService()
        toEmil.send("Bist du da?")
        awaitOnMain {
            // One JSON object per line, one line per push passed on.
            File(push, "notifications.jsonl").takeIf { it.exists() }?.readLines()?.map(::JSONObject)?.any {
                it.getString("token") == "fcm-token-renewed" && it.getJSONObject("summary").getString("last-message-body") == "Bist du da?"
            } == true
        }
    }

    @Test
    fun outdatedChatPasswordIsRenewedAndTheConnectionUsesIt() {
        // A stored password the chat server no longer accepts.
        EncryptedStorageService.getInstance(app).setChatLoginCredentials("5", "outdated")
        loginAndStartChat()
        assertEquals("xmpp-emil-2Wv6", EncryptedStorageService.getInstance(app).getChatLoginCredentials()!!.password)
    }

    @Test
    fun onADeviceThatIsNotTheMainDeviceTheChatServiceStaysIdleAndBindsAtOnce() {
        // The device's id differs from the main device's id, so this is not the main device.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("deviceID", 7).putInt("mainDeviceID", 3).commit()
        val controller = Robolectric.buildService(XMPPConnectionService::class.java).create()
        // Bound on another thread with a time limit: a bind that waited for a connection would
        // time out here instead of hanging the test.
        val bound = Executors.newSingleThreadExecutor().submit<IBinder> { controller.get().onBind(Intent()) }
        assertNotNull(bound.get(10, TimeUnit.SECONDS))
        // No client is ever created on this device.
        assertNull(controller.get().xmppClient)
    }

    @Test
    fun pendingMessagesAreSentAfterLogin() {
        val arrived = LinkedBlockingQueue<Message>()
        // Listening before Emil logs in, so the message sent on login is not missed.
        ChatManager.getInstanceFor(connectAnna()).addIncomingListener { _, message, _ -> arrived.add(message) }
        // Written while offline: ChatActivity stores a message as pending before sending it.
        val written = Instant.now().minus(10, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS)
        val pending = db.addChatMessage(annaJid, ChatMessageItem(0, emilJid, "Bin unterwegs", written, ChatMessageStatus.PENDING), false)

        loginAndStartChat()

        val message = arrived.poll(20, TimeUnit.SECONDS)!!
        assertEquals("Bin unterwegs", message.body)
        // The message keeps the time it was written, not the time it went out.
        assertEquals(written, DelayInformation.from(message)!!.stamp.toInstant())
        awaitOnMain { db.getChatMessages(annaJid, 10, 0).single { it.id == pending.id }.status == ChatMessageStatus.SENT }
    }

    @Test
    fun openChatClearsUnreadSendsAReplyAndListsItsMembers() {
        loginAndStartChat()
        val toEmil = annaToEmil()
        val arrived = LinkedBlockingQueue<Message>()
        // Relies on annaToEmil having set anna on the line above.
        ChatManager.getInstanceFor(anna).addIncomingListener { _, message, _ -> arrived.add(message) }
        toEmil.send("Eins")
        awaitOnMain { notified("Eins") }
        // The notified message counts as unread until the chat is opened.
        assertEquals(1, db.getUnreadMessages(annaJid))

        // Opened as the list row and the notification open it.
        val scenario = ActivityScenario.launch<ChatActivity>(Intent(app, ChatActivity::class.java).putExtra("chatJID", annaJid))
        lateinit var messages: RecyclerView
        scenario.onActivity { messages = it.findViewById(R.id.chatMessageView) }
        assertEquals(0, db.getUnreadMessages(annaJid))
        assertFalse(notified("Eins"))

        toEmil.send("Zwei")
        awaitOnMain { messages.rows().any { it.findViewById<TextView>(R.id.chatMessageText).text.toString() == "Zwei" } }
        // Runs what the new message queued on the main thread before the unread count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, db.getUnreadMessages(annaJid))
        assertFalse(notified("Zwei"))

        // A reply typed and sent here goes out, from pending to sent.
        scenario.onActivity {
            it.findViewById<TextView>(R.id.editTextMessage).text = "Drei"
            it.findViewById<View>(R.id.buttonSend).performClick()
        }
        assertEquals("Drei", arrived.poll(20, TimeUnit.SECONDS)!!.body)
        awaitOnMain { db.getChatMessages(annaJid, 10, 0).any { it.message == "Drei" && it.status == ChatMessageStatus.SENT } }

        // The title opens the members dialog, with each member's name from the chat server.
        lateinit var screen: ChatActivity
        scenario.onActivity { screen = it; it.findViewById<View>(R.id.titleSubtitleContainer).performClick() }
        // The members dialog is the only fragment on this screen.
        fun member() = (screen.supportFragmentManager.fragments.single() as DialogUserList).view
            ?.findViewById<RecyclerView>(R.id.userListView)?.rows()?.singleOrNull()?.findViewById<TextView>(R.id.userName)?.text?.toString()
        // Waited for, since the names come from the chat server.
        awaitOnMain { member() == "Anna Admin" }
        scenario.close()
    }

    @Test
    fun roomMessagesArriveAsMucSubEventsAndARoomReplyReachesTheOtherMember() {
        loginAndStartChat()
        awaitOnMain { db.getChat(room) != null }  // the rooms the backend assigns, fetched on connecting
        val fromRoom = LinkedBlockingQueue<String>()
        // Only stanzas with a pubsub event, the form in which MucSub delivers room messages to a
        // subscriber.
        connectAnna().addAsyncStanzaListener({ fromRoom.add(it.toXML().toString()) }) { it.hasExtension("event", EventElement.NAMESPACE) }
        val scenario = ActivityScenario.launch<OverviewActivity>(
            Intent(app, OverviewActivity::class.java).putExtra("openOverviewFragment", R.id.chat)
        )
        lateinit var list: RecyclerView
        scenario.onActivity { list = it.findViewById(R.id.chatView) }

        // Anna writes to the room without joining it, as a subscribed member does.
        MultiUserChatManager.getInstanceFor(anna).getMultiUserChat(JidCreate.entityBareFrom(room)).sendMessage("Übung heute 19 Uhr")
        fun row() = list.rows().firstOrNull { it.findViewById<TextView>(R.id.chatMessage).text.toString() == "Übung heute 19 Uhr" }
        awaitOnMain { row()?.findViewById<TextView>(R.id.chatName)?.text.toString() == "DRK Beispielort" }
        assertEquals("1", row()!!.findViewById<TextView>(R.id.chatBadge).text.toString())
        assertTrue(notified("Übung heute 19 Uhr"))
        scenario.close()

        // A reply typed in the room's chat screen reaches Anna through the room, and is marked sent.
        val chat = ActivityScenario.launch<ChatActivity>(Intent(app, ChatActivity::class.java).putExtra("chatJID", room))
        chat.onActivity {
            it.findViewById<TextView>(R.id.editTextMessage).text = "Bin dabei"
            it.findViewById<View>(R.id.buttonSend).performClick()
        }
        // The reply reaches Anna with Emil's JID as the room resource.
        assertTrue(generateSequence { fromRoom.poll(20, TimeUnit.SECONDS) }.first { ">Bin dabei</body>" in it }.contains("$room/$emilJid"))
        awaitOnMain { db.getChatMessages(room, 10, 0).any { it.message == "Bin dabei" && it.status == ChatMessageStatus.SENT } }
        // The room's echo of the reply is not taken for a message from someone else.
        assertEquals(1, db.getChatMessages(room, 10, 0).count { it.message == "Bin dabei" })
        chat.close()
    }

    // Rules of the chat database and the room list.

    @Test
    fun incomingMessagesAreFiledByTheKindOfChat() {
        assertTrue(isMUC(formerRoom))
        assertFalse(isMUC(annaJid))

        // A one-to-one chat is created by its first message, which counts as unread; own messages do not count.
        assertEquals(AddMessageResult.SUCCESS, db.addChatMessage(annaJid, received("Hallo"), true).result)
        db.addChatMessage(annaJid, ChatMessageItem(0, emilJid, "Hallo zurück", Instant.now(), ChatMessageStatus.PENDING), false)
        // The chat's members are only the other side, not Emil himself.
        assertEquals(listOf(annaJid), db.getChat(annaJid)!!.users)
        assertEquals(1, db.getUnreadMessages(annaJid))

        // Rooms come only from the server's list: a message for an unknown room creates none.
        assertEquals(AddMessageResult.MISSING_CHAT, db.addChatMessage(formerRoom, received("Übung morgen"), true).result)
        assertNull(db.getChat(formerRoom))
    }

    @Test
    fun roomRefreshClosesOnlyRoomsNoLongerAssigned() {
        login()
        // A room stored by an earlier refresh that the backend no longer assigns to Emil.
        db.addChat(formerRoom, "Feuerwehr Musterstadt", null, listOf(emilJid))
        db.addChatMessage(annaJid, received("Hallo"), true)

        // What connecting and pull-to-refresh run.
        XMPPClient(app) {}.processMUCRooms()

        // The room the backend assigns is stored and open.
        assertTrue(db.getChat(room)!!.enabled)
        assertFalse(db.getChat(formerRoom)!!.enabled)
        assertTrue("a one-to-one chat stays open", db.getChat(annaJid)!!.enabled)
    }

    @Test
    fun archivedChatLeavesTheListUntilUnarchived() {
        // A closed room: the list lets only closed chats be swiped away.
        db.addChat(formerRoom, "Feuerwehr Musterstadt", null, listOf(annaJid, emilJid))
        db.addChatMessage(formerRoom, received("Übung morgen"), true)
        // Closed first, since only closed chats can be archived from the list.
        db.disableChat(formerRoom)

        db.archiveChat(formerRoom)
        assertTrue(db.getChats().none { it.jid == formerRoom })

        db.unarchiveChat(formerRoom)
        val chat = db.getChats().single { it.jid == formerRoom }
        // Unarchiving keeps the last message and the unread count.
        assertEquals("Übung morgen", chat.lastMessageText)
        assertEquals(1, chat.unreadMessagesCount)
    }
}
