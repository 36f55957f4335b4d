/*
 * Maintains one XMPP connection for the chat feature, built from credentials read from encrypted
 * storage or fetched from the backend API. Incoming one-to-one messages and room messages wrapped
 * in pubsub events are passed to the callback given at construction. The constructor only builds
 * the connection and its managers through prepare(). connect() then logs in, starts background
 * jobs for push registration, room sync and cache refresh, and registers a network callback that
 * calls reconnect(). connectionStatus, maintained by the connection listener, gates sending,
 * reconnection and the refresh loop, while display names and avatars come from memory-plus-disk
 * caches that refresh disk hits in the background.
 */
package com.obrato.app.services.xmpp

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log

import androidx.core.graphics.drawable.toBitmap
import androidx.databinding.ObservableBoolean
import androidx.preference.PreferenceManager

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.github.kittinunf.fuse.android.defaultAndroidMemoryCache
import com.github.kittinunf.fuse.core.Cache
import com.github.kittinunf.fuse.core.CacheBuilder
import com.github.kittinunf.fuse.core.Source
import com.github.kittinunf.fuse.core.StringDataConvertible
import com.github.kittinunf.fuse.core.build
import com.github.kittinunf.fuse.core.getWithSource
import com.github.kittinunf.fuse.core.put
import com.obrato.app.main.CHAT_CONFERENCE
import com.obrato.app.main.CHAT_HOST
import com.obrato.app.main.CHAT_PUSH_SERVER
import com.obrato.app.main.ObraTo
import com.obrato.app.services.ChatCredentials
import com.obrato.app.services.ChatDatabaseService
import com.obrato.app.services.ChatMessageStatus
import com.obrato.app.services.ChatService
import com.obrato.app.services.EncryptedStorageService
import com.obrato.app.services.URLService
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.initials
import com.obrato.app.services.isMUC
import com.obrato.app.services.xmpp.cache.BitmapConvertible
import com.obrato.app.services.xmpp.iq.IQEnablePush
import com.obrato.app.services.xmpp.smack.ChatStateManager
import com.squareup.picasso.Picasso

import java.io.IOException
import java.time.Instant
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue
import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.packet.id.StandardStanzaIdSource
import org.jivesoftware.smack.sm.StreamManagementException
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smack.util.PacketParserUtils
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.ChatStateListener
import org.jivesoftware.smackx.commands.AdHocCommandManager
import org.jivesoftware.smackx.delay.packet.DelayInformation
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager
import org.jivesoftware.smackx.pubsub.EventElement
import org.jivesoftware.smackx.pubsub.ItemsExtension
import org.jivesoftware.smackx.pubsub.PayloadItem
import org.jivesoftware.smackx.pubsub.SimplePayload
import org.jivesoftware.smackx.vcardtemp.VCardManager
import org.jivesoftware.smackx.xdata.FormField
import org.jivesoftware.smackx.xdata.form.FillableForm
import org.jivesoftware.smackx.xdata.packet.DataForm
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate

/**
 * Construction may make a synchronous API request through fetchCredentials when nothing is stored.
 * If no credentials are obtained, conn and every manager stay null, and the safe calls throughout
 * turn the connection work into no-ops.
 */
class XMPPClient(
    private var context: Context,
    private var newMessageCallback: (Message) -> Unit
) {

    // MARK: declarations
    private val encryptedStorageService: EncryptedStorageService

    /**
     * Replaced by prepare() when connect() obtains new credentials after a failed login.
     */
    private var conn: XMPPTCPConnection? = null
    /**
     * Recreated by prepare() for the current conn, and null until prepare() has run.
     */
    private var multiUserChatManager: MultiUserChatManager? = null
    private var chatManager: ChatManager? = null
    private var chatStateManager: ChatStateManager? = null
    private var commandManager: AdHocCommandManager? = null
    private var vCardManager: VCardManager? = null

    /**
     * Keyed by the bare JID string, and holds both room names and vCard nicknames.
     */
    private val cacheFullName: Cache<String>
    /**
     * Holds vCard avatars, downloaded room images and generated initials images alike, so a
     * generated placeholder is also served from the cache on later lookups.
     */
    private val cacheAvatar: Cache<Bitmap>

    /**
     * JIDs whose cached value was served from disk and should be refetched by
     * processQueuedUpdates.
     */
    private val queuedNameUpdates: ConcurrentLinkedQueue<EntityBareJid>
    private val queuedAvatarUpdates: ConcurrentLinkedQueue<EntityBareJid>

    private var reconnectionManager: ReconnectionManager? = null
    /**
     * Kept so disconnect() can cancel the refresh loop.
     */
    private var queuedUpdatesJob: Job? = null

    /**
     * Registered in connect() for cellular or Wi-Fi networks. Each newly available network calls
     * reconnect(), which does nothing while connectionStatus is true.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Log.d("GACOM-CHAT", "network changed")
            reconnect()
        }
    }

    /**
     * Set in prepare() to username@CHAT_HOST, and stays empty when no credentials were found.
     */
    var currentUserJID: String = ""
        private set
    /**
     * True from authentication until the connection closes, and observable so bound UI can follow
     * it.
     */
    val connectionStatus: ObservableBoolean

    init {
        encryptedStorageService = EncryptedStorageService.getInstance(context)

        cacheFullName = CacheBuilder
            .config(
                context.cacheDir.absolutePath,
                "xmpp_fullname",
                StringDataConvertible()
            ).apply {
                // The memory tier sits in front of the disk directory under cacheDir.
                // getWithSource reports which tier answered, and that choice decides whether a
                // refresh is queued.
                memCache = defaultAndroidMemoryCache()
            }
            .build()

        cacheAvatar = CacheBuilder
            .config(
                context.cacheDir.absolutePath,
                "xmpp_avatar",
                BitmapConvertible()
            ).apply {
                memCache = defaultAndroidMemoryCache()
            }
            .build()

        queuedNameUpdates = ConcurrentLinkedQueue()
        queuedAvatarUpdates = ConcurrentLinkedQueue()

        currentUserJID = ""
        connectionStatus = ObservableBoolean(false)

        // With forceUpdate false, stored credentials are used without contacting the API; a null
        // result skips prepare() entirely.
        fetchCredentials(false)?.let { prepare(it) }
    }

    /**
     * Builds a fresh connection and rebinds every manager to it. connect() disconnects the
     * previous connection before calling this a second time.
     */
    private fun prepare(credentials: ChatCredentials) {

        // setup connection
        val conf = XMPPTCPConnectionConfiguration.builder()
            .setUsernameAndPassword(credentials.username, credentials.password)
            .setResource("Android-" + ObraTo.getDeviceID(context).substring(0, 6))
            .setXmppDomain(CHAT_HOST)
            .setHost(URLService(context).getMessengerURL())
            .setHostnameVerifier { host, session ->
                host == CHAT_HOST &&
                        HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
            }
            .setSendPresence(true)
            .build()

        // The configuration above connects to the host from URLService, but accepts the TLS
        // session only if the host name equals CHAT_HOST and the platform's default verifier also
        // accepts it. The resource takes the first six characters of the device ID, and substring
        // throws if that ID is shorter.
        conn = XMPPTCPConnection(conf)
        // Stream management supplies the per-stanza acknowledgements that send() listens for.
        // Resumption lets a reconnect continue the same session.
        conn?.setUseStreamManagement(true)
        conn?.setUseStreamManagementResumption(true)

        conn?.addConnectionListener(object : ConnectionListener {
            override fun connected(connection: XMPPConnection?) {
                Log.d("GACOM-CHAT", "Connected")
            }

            override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
                Log.d("GACOM-CHAT", "Authenticated")
                // Set before pending messages are resent, because send() skips everything while
                // this flag is false.
                connectionStatus.set(true)

                // The resumed flag is not consulted, so unprocessed database messages are resent
                // after every authentication, whether fresh or resumed.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        processPendingMessages()
                    } catch (e: Exception) {
                        Log.w("GACOM-CHAT", "processPendingMessages: " + e.message)
                    }
                }
            }

            override fun connectionClosed() {
                Log.d("GACOM-CHAT", "ConnectionClosed")
                connectionStatus.set(false)
            }

            override fun connectionClosedOnError(e: Exception?) {
                Log.e("GACOM-CHAT", "ConnectionClosedOnError: " + e)
                connectionStatus.set(false)

                // Only error closes start a manual reconnect. A close caused by disconnect() goes
                // to connectionClosed and leaves the client offline.
                reconnect()
            }
        })

        // Delivers every stanza that carries a pubsub event element on a separate thread. The
        // filter does not check the stanza type, so the cast requires such events to arrive as
        // messages.
        conn?.addAsyncStanzaListener({ stanza ->
            processIncomingMucSubMessage(stanza as Message)
        }) { stanza ->
            stanza.hasExtension("event", EventElement.NAMESPACE)
        }

        // setup managers
        currentUserJID = credentials.username + "@" + CHAT_HOST
        chatManager = ChatManager.getInstanceFor(conn)
        // Only one-to-one messages arrive here; room messages reach the same callback through the
        // pubsub listener above.
        chatManager?.addIncomingListener { _, message, _ ->
            newMessageCallback(message)
        }
        // ChatStateManager is the class imported from this app's smack package, and conn!! holds
        // because conn was assigned a few lines above.
        chatStateManager = ChatStateManager.getInstance(conn!!)
        commandManager = AdHocCommandManager.getAddHocCommandsManager(conn)
        multiUserChatManager = MultiUserChatManager.getInstanceFor(conn)
        // Set globally before getInstanceFor, so the manager for this connection starts enabled.
        // Its attempts then wait a fixed 3 seconds.
        ReconnectionManager.setEnabledPerDefault(true)
        reconnectionManager = ReconnectionManager.getInstanceFor(conn)
        reconnectionManager?.enableAutomaticReconnection()
        reconnectionManager?.setFixedDelay(3)
        vCardManager = VCardManager.getInstanceFor(conn)
        // Enables Smack's alarm-driven server pings for this connection.
        ServerPingWithAlarmManager.getInstanceFor(conn).setEnabled(true)
    }

    /**
     * Blocking: connects and logs in on the calling thread. On any failure it forces a credential
     * fetch from the API. If that yields credentials, the connection is torn down, rebuilt and
     * tried once more through reconnect(); otherwise the client stays offline.
     */
    fun connect() {
        try {
            conn?.connect()?.login()
        } catch (e: Exception) {
            Log.e("GACOM-CHAT", "Connect: " + e)
            // new credentials need a connection built with them
            fetchCredentials(true)?.let {
                disconnect()
                prepare(it)
                // Succeeds in logging in only because connectionStatus is still false after the
                // failed attempt.
                reconnect()
            }
        }

        // This job and the next run on every connect() call whether or not login succeeded, and
        // their failures are only logged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                enablePush()
            } catch (e: Exception) {
                Log.w("GACOM-CHAT", "enablePush: " + e.message)
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                processMUCRooms()
            } catch (e: Exception) {
                Log.w("GACOM-CHAT", "processMUCRooms: " + e.message)
            }
        }

        // The loop checks for cancellation only at the top of each pass.
        queuedUpdatesJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                processQueuedUpdates()
            } catch (e: Exception) {
                Log.w("GACOM-CHAT", "processQueuedUpdates: " + e.message)
            }
        }

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Listing two transport types in one request matches a network that offers either of them.
        val networkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * Connects and logs in only while connectionStatus is false. Failures are logged but not
     * retried here; later attempts come from the network callback, the error-close handler and
     * ReconnectionManager.
     */
    fun reconnect() {
        Log.d("GACOM-CHAT", "reconnect")
        if (!connectionStatus.get()) {
            Log.d("GACOM-CHAT", "reconnecting")

            try {
                conn?.connect()?.login()
            } catch (e: Exception) {
                Log.e("GACOM-CHAT", "reconnecting: " + e)
            }
        }
    }

    /**
     * Stops the network callback and the refresh loop before closing the connection, so neither
     * acts on the closed client. The clean close is reported through connectionClosed, which
     * clears connectionStatus without reconnecting.
     */
    fun disconnect() {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        connectivityManager.unregisterNetworkCallback(networkCallback)
        queuedUpdatesJob?.cancel()

        conn?.disconnect()
        Log.d("GACOM-CHAT", "Disconnected")
    }

    /**
     * Sends text to a room or one-to-one chat, and marks database row dbMessageID as SENT once the
     * server acknowledges the stanza. While offline it returns without sending and leaves the
     * row's status unchanged.
     */
    fun send(chatJid: String, text: String, dbMessageID: Long, timestamp: Instant? = null) {
        if (!connectionStatus.get()) {
            Log.w("GACOM-CHAT", "skipping send() because of missing connection")
            return
        }

        // The id is fixed here, so the acknowledgement listener below can be added before sending.
        val builder = StanzaBuilder.buildMessage(StandardStanzaIdSource.DEFAULT.newStanzaId)
            .setBody(text)

        // A resent message carries its original time; for example, one queued at 10:00 and resent
        // at 10:05 gets a delay stamp of 10:00.
        timestamp?.let {
            builder.addExtension(DelayInformation(Date.from(it)))
        }

        // Listening before sending: the server's acknowledgement can come back before send returns.
        try {
            // Fires on the stream-management acknowledgement for this stanza id. An error stanza
            // leaves the database status as it was.
            conn?.addStanzaIdAcknowledgedListener(builder.stanzaId) { packet ->
                if (packet.error != null) {
                    return@addStanzaIdAcknowledgedListener
                }

                ChatDatabaseService.getInstance(context)
                    .setMessageStatus(dbMessageID, ChatMessageStatus.SENT)

                // Pauses 100 ms after the database write and before broadcasting, blocking the
                // thread that delivers the acknowledgement.
                Thread.sleep(100)

                // Receivers in this package get the messageStatusUpdated action with the row id
                // and the SENT status.
                context.sendBroadcast(
                    Intent("messageStatusUpdated")
                        .setPackage(context.packageName)
                        .putExtra("messageID", dbMessageID)
                        .putExtra("newStatus", ChatMessageStatus.SENT)
                )
            }
        } catch (e: StreamManagementException.StreamManagementNotEnabledException) {
            // Without stream management no acknowledgement arrives, so the message is still sent
            // but its status is never set to SENT here.
            Log.e("GACOM-CHAT", "adding stanza listener: " + e.message)
        }

        try {
            // Room messages go through MultiUserChat, which addresses the stanza and sets the
            // groupchat type itself. One-to-one messages need the chat type set before building.
            when {
                isMUC(chatJid) -> multiUserChatManager?.getMultiUserChat(JidCreate.entityBareFrom(chatJid))
                    ?.sendMessage(builder)

                else -> {
                    builder.ofType(Message.Type.chat)

                    chatManager?.chatWith(JidCreate.entityBareFrom(chatJid))?.send(builder.build())
                }
            }
        } catch (e: SmackException) {
            // Only SmackException is caught here; a chatJid that JidCreate cannot parse throws to
            // the caller.
            Log.e("GACOM-CHAT", "sending: " + e.message)
            return
        }
    }

    /**
     * Returns false only when Smack throws. If the managers were never created, the safe calls do
     * nothing and true is returned.
     */
    fun setChatState(state: ChatState, chatJid: String): Boolean {
        try {
            when {
                isMUC(chatJid) -> chatStateManager?.setCurrentState(
                    state,
                    multiUserChatManager?.getMultiUserChat(
                        JidCreate.entityBareFrom(chatJid)
                    )
                )

                else -> chatStateManager?.setCurrentState(
                    state,
                    chatManager?.chatWith(JidCreate.entityBareFrom(chatJid))
                )
            }
        } catch (e: SmackException) {
            return false
        }

        return true
    }

    fun addChatStateListener(listener: ChatStateListener) {
        chatStateManager?.addChatStateListener(listener)
    }

    fun removeChatStateListener(listener: ChatStateListener) {
        chatStateManager?.removeChatStateListener(listener)
    }

    // unwraps messages delivered as pubsub event items and forwards them
    private fun processIncomingMucSubMessage(stanza: Message) {
        // The listener filter guarantees the event element exists. The casts require an items
        // event whose items carry simple XML payloads; any other shape throws ClassCastException
        // on Smack's listener thread.
        val eventElement = stanza.getExtension(EventElement::class.java)
        val mucSubItems = eventElement.event as ItemsExtension
        for (item in mucSubItems.items ?: emptyList()) {
            val payloadItem = item as PayloadItem<*>
            val mucSubEmbeddedStanza =
                payloadItem.payload as SimplePayload

            // Each payload is serialized back to XML and parsed as a full Message, which recovers
            // the room stanza carried inside the pubsub item.
            val parsedMessage = PacketParserUtils.parseMessage(
                PacketParserUtils.getParserFor(
                    mucSubEmbeddedStanza.toXML(XmlEnvironment.EMPTY).toString()
                )
            )

            // Chat-state notifications reach the state manager even when they carry no body.
            if (parsedMessage.hasExtension("http://jabber.org/protocol/chatstates")) {
                chatStateManager?.processIncomingStanza(parsedMessage)
            }

            // The test is a substring match on the whole sender JID, and a body is required, so
            // typing-only notifications stop after the state handling above. A delay stamp on the
            // outer pubsub stanza is copied onto the message passed on.
            if (parsedMessage.from.contains(CHAT_HOST) && !parsedMessage.body.isNullOrEmpty()) {
                val delay = DelayInformation.from(stanza)
                if (delay != null) {
                    parsedMessage.addExtension(delay)
                }

                newMessageCallback(parsedMessage)
            }
        }
    }

    // fetches credentials from api if not stored or if an update is forced
    private fun fetchCredentials(forceUpdate: Boolean): ChatCredentials? {
        Log.d("GACOM-CHAT", "fetchCredentials [forceUpdate = $forceUpdate]")

        if (!forceUpdate) {
            val storedCredentials = encryptedStorageService.getChatLoginCredentials()

            if (storedCredentials != null) {
                return storedCredentials
            }
        }

        Log.d("GACOM-CHAT", "fetch credentials from api")

        // Returns null on an unsuccessful HTTP status, an I/O failure or an empty body. Only a
        // non-null body is written to storage, so a failed refresh keeps the previously stored
        // credentials.
        val credentials: ChatCredentials?
        try {
            // A synchronous Retrofit call that blocks the calling thread, including the
            // constructor's when nothing is stored.
            val response =
                getRetrofit(context).create(ChatService::class.java).getCredentials().execute()

            if (!response.isSuccessful) {
                Log.e("GACOM-CHAT", "fetching xmpp credentials was unsuccessful")
                return null
            }

            credentials = response.body()
        } catch (e: IOException) {
            Log.e("GACOM-CHAT", "fetching xmpp credentials: $e")
            return null
        }

        if (credentials == null) {
            return null
        }

        encryptedStorageService.setChatLoginCredentials(credentials.username, credentials.password)

        return credentials
    }

    /**
     * Registers the device for push in two steps. First it runs the remote command
     * register-push-fcm on CHAT_PUSH_SERVER with the FCM token and device ID. Then it sends
     * IQEnablePush with the node, secret and jid from the command's result. An unfinished command
     * or any missing or empty value stops after logging.
     */
    private fun enablePush() {

        val dataForm = DataForm.builder(DataForm.Type.form)
            .addField(FormField.builder("token").build())
            .addField(FormField.builder("device-id").build())
            .build()

        val form = FillableForm(dataForm)
        // A token that was never stored is sent as an empty string.
        form.setAnswer(
            "token",
            PreferenceManager.getDefaultSharedPreferences(context).getString("fcmToken", "")
        )
        form.setAnswer("device-id", ObraTo.getDeviceID(context))

        val command =
            commandManager?.getRemoteCommand(
                JidCreate.domainBareFrom(CHAT_PUSH_SERVER),
                "register-push-fcm"
            )
        // execute waits for the server's answer, after which command.form holds the result form
        // that the three fields below are read from.
        command?.execute(form)

        val node = command?.form?.getField("node")?.firstValue
        val secret = command?.form?.getField("secret")?.firstValue
        val jid = command?.form?.getField("jid")?.firstValue

        if (command?.isCompleted != true || node == null || node == "" || secret == null || secret == "" || jid == null || jid == "") {
            Log.e("GACOM-CHAT", "invalid response [completed: " +
                    command?.isCompleted + ", node: " +
                    node + ", secret: " + (if (secret.isNullOrEmpty()) secret else "<hidden>") +
                    ", jid: " + jid + "]")
            return
        }

        // The outcome is only logged, and a failure is not retried.
        conn?.sendIqRequestAsync(IQEnablePush(jid, node, secret))
            ?.onSuccess {
                Log.i("GACOM-CHAT", "push enabled")
            }
            ?.onError { error ->
                Log.e("GACOM-CHAT", "error enabling push: $error")
            }
    }

    /**
     * Resends every unprocessed database message through send(). It is called after
     * authentication, when connectionStatus is already true, so send() does not skip them.
     */
    internal fun processPendingMessages() {
        Log.d("GACOM-CHAT", "processPendingMessages")
        val messages = ChatDatabaseService.getInstance(context).getUnprocessedChatMessages()
        for (message in messages) {
            Log.d("GACOM-CHAT", "re-sending message " + message.id)
            send(message.chatJID, message.message, message.id, message.timestamp)
        }
    }

    /**
     * Syncs the rooms the backend assigns into the chat database. Listed rooms are updated or
     * added, stored rooms no longer listed are disabled, and a chatsUpdated broadcast ends the
     * run. A failed HTTP status or a null body returns before any change, and I/O errors propagate
     * to the caller.
     */
    fun processMUCRooms() {
        val response = getRetrofit(context).create(ChatService::class.java)
            .getAssignedChatrooms().execute()

        if (!response.isSuccessful) {
            Log.e("GACOM-CHAT", "fetching assigned chatrooms: " + response.code())
            return
        }

        if (response.body() == null) {
            return
        }

        val databaseService = ChatDatabaseService.getInstance(context)

        for (room in response.body() ?: listOf()) {
            // For example, room id 42 becomes 42@CHAT_CONFERENCE, and assigned user 7 becomes
            // 7@CHAT_HOST.
            val jid = room.id.toString() + "@" + CHAT_CONFERENCE

            // An empty URL is stored as null, which getAvatarFromSource treats as no image, so
            // getAvatar falls back to a generated avatar.
            val roomImageURL = when (room.avatarURL) {
                "" -> null
                else -> room.avatarURL
            }

            if (databaseService.getChat(jid) != null) {
                databaseService.updateChat(
                    jid,
                    room.name,
                    roomImageURL,
                    room.assignedUsers.map { it.toString() + "@" + CHAT_HOST },
                    true,
                    false
                )

                // For an existing room the cached name is replaced at once and both avatar tiers
                // are cleared, so the next getAvatar loads the image again. Newly added rooms
                // leave the caches untouched.
                cacheFullName.put(jid, room.name)
                cacheAvatar.remove(jid, Source.MEM)
                cacheAvatar.remove(jid, Source.DISK)

                continue
            }

            databaseService.addChat(
                jid,
                room.name,
                roomImageURL,
                room.assignedUsers.map { it.toString() + "@" + CHAT_HOST }
            )
        }

        // Used below to find rooms that disappeared; an empty list from the server disables every
        // stored room.
        val chats = response.body()?.map { it.id.toString() + "@" + CHAT_CONFERENCE }

        // Only rooms are closed when the server no longer lists them; one-to-one chats are not
        // in that list.
        databaseService.getAllChats().forEach {
            if (isMUC(it) && !chats!!.contains(it))
                databaseService.disableChat(it)
        }

        context.sendBroadcast(
            Intent("chatsUpdated")
                .setPackage(context.packageName)
        )
    }

    // MARK: Cache
    fun getFullName(jid: String): String {
        // A JID that cannot be parsed, or one with no cached or fetchable name, is returned
        // unchanged as the display name. For example, an unknown 7@host is shown as 7@host.
        val fullName = try {
            getFullName(JidCreate.entityBareFrom(jid))
        } catch (e: Exception) {
            return jid
        }

        return fullName ?: jid
    }

    /**
     * In the Fuse result, component1 is the value and component2 the error. A disk hit is returned
     * at once and queued for refresh, while a memory hit is not. A miss fetches synchronously and
     * may block on a vCard request.
     */
    private fun getFullName(bareJid: EntityBareJid): String? {
        val (result, source) = cacheFullName.getWithSource(bareJid.asEntityBareJidString())

        return if (result.component1() != null && result.component2() == null) {
            if (source == Source.DISK) {
                queueFullNameUpdate(bareJid)
            }

            result.component1()
        } else {
            getFullNameFromSource(bareJid)
        }
    }

    /**
     * Rooms take their name from the chat database and users from their vCard nickname. A null
     * result or any of the caught errors returns null without caching, so the next lookup asks the
     * source again.
     */
    private fun getFullNameFromSource(bareJid: EntityBareJid): String? {
        val fullName = if (isMUC(bareJid.asEntityBareJidString())) {
            ChatDatabaseService.getInstance(context).getChat(bareJid.asEntityBareJidString())?.name
        } else {
            try {
                vCardManager?.loadVCard(bareJid)?.nickName
            } catch (e: XMPPException.XMPPErrorException) {
                return null
            } catch (e: SmackException) {
                return null
            } catch (e: IllegalArgumentException) {
                return null
            }
        } ?: return null

        // Writes both tiers, so later lookups in this process are memory hits and are not queued
        // again.
        cacheFullName.put(bareJid.asEntityBareJidString(), fullName)

        return fullName
    }

    private fun queueFullNameUpdate(bareJid: EntityBareJid) {
        // Keeps a JID from waiting in the queue twice.
        if (!queuedNameUpdates.contains(bareJid)) {
            queuedNameUpdates.add(bareJid)
        }
    }

    /**
     * Returns a cached or fetched avatar, or else a generated initials image. Unlike getFullName,
     * a JID that cannot be parsed throws here.
     */
    fun getAvatar(jid: String): Bitmap {
        val entityBareFrom = JidCreate.entityBareFrom(jid)

        return getAvatar(entityBareFrom) ?: generateAvatar(JidCreate.entityBareFrom(jid))
    }

    /**
     * Same cache policy as the name lookup: disk hits are returned and queued for refresh, and
     * misses go to the source.
     */
    private fun getAvatar(bareJid: EntityBareJid): Bitmap? {
        val (result, source) = cacheAvatar.getWithSource(bareJid.asEntityBareJidString())

        return if (result.component1() != null && result.component2() == null) {
            if (source == Source.DISK) {
                queueAvatarUpdate(bareJid)
            }

            result.component1()
        } else {
            getAvatarFromSource(bareJid)
        }
    }

    /**
     * Room images are loaded with Picasso's blocking get, which does not work on the main thread.
     * User avatars are decoded from vCard bytes.
     */
    private fun getAvatarFromSource(bareJid: EntityBareJid): Bitmap? {
        val avatar = if (isMUC(bareJid.asEntityBareJidString())) {
            val chat =
                ChatDatabaseService.getInstance(context).getChat(bareJid.asEntityBareJidString())
                    ?: return null

            val avatarURL = chat.avatarURL ?: return null

            try {
                Picasso.get().load(avatarURL).get()
            } catch (e: IOException) {
                return null
            }
        } else {
            try {
                val avatar = vCardManager?.loadVCard(bareJid)?.avatar ?: return null
                if (avatar.isEmpty()) {
                    return null
                }

                BitmapFactory.decodeByteArray(avatar, 0, avatar.size)
            } catch (e: XMPPException.XMPPErrorException) {
                return null
            } catch (e: SmackException) {
                return null
            } catch (e: IllegalArgumentException) {
                return null
            }
        }

        // Failures caught above return before anything is cached.
        cacheAvatar.put(bareJid.asEntityBareJidString(), avatar)

        return avatar
    }

    private fun queueAvatarUpdate(bareJid: EntityBareJid) {
        if (!queuedAvatarUpdates.contains(bareJid)) {
            queuedAvatarUpdates.add(bareJid)
        }
    }

    /**
     * Draws the display name's initials on a 512 by 512 square, with a colour ColorGenerator
     * derives from the JID, so a given JID maps to the same colour. The image is cached like a
     * real avatar, so a vCard image replaces it only after a disk-hit refresh or an eviction.
     */
    private fun generateAvatar(bareJid: EntityBareJid): Bitmap {
        val avatar = TextDrawable.builder()
            .beginConfig()
            .width(512)
            .height(512)
            .endConfig()
            .buildRect(
                initials(
                    getFullName(bareJid.asEntityBareJidString())
                ),
                ColorGenerator.MATERIAL.getColor(bareJid)
            )
            .toBitmap(512, 512)

        cacheAvatar.put(bareJid.asEntityBareJidString(), avatar)

        return avatar
    }

    /**
     * Runs until its job is cancelled. While offline it waits 3 s per check. When online it drains
     * the name queue, then the avatar queue, pausing 500 ms between fetches and 1 s between
     * passes. For example, three queued names make one pass take at least 1.5 s plus the 1 s
     * pause. Thread.sleep blocks the IO thread rather than suspending.
     */
    private suspend fun processQueuedUpdates() {
        while (currentCoroutineContext().isActive) {
            if (!connectionStatus.get()) {
                Thread.sleep(3000)
                continue
            }

            while (queuedNameUpdates.isNotEmpty()) {
                // A successful refetch overwrites the cache. A failure drops the JID until another
                // disk hit queues it again.
                getFullNameFromSource(queuedNameUpdates.remove())
                Thread.sleep(500)
            }

            while (queuedAvatarUpdates.isNotEmpty()) {
                getAvatarFromSource(queuedAvatarUpdates.remove())
                Thread.sleep(500)
            }

            Thread.sleep(1000)
        }
    }
}
