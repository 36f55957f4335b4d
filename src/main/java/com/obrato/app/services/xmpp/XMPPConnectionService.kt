/*
 * Runs an XMPP chat connection inside an Android lifecycle service, but only on the device that
 * MainDeviceManagement reports as the main device. onCreate sets up analytics and the message
 * channel, then starts a looper thread that builds the XMPPClient with the messageReceived
 * callback and connects. reconnect and onDestroy post their work to that thread's handler. Each
 * incoming message that has a body is stored through ChatDatabaseService and announced with an
 * ordered "newMessage" broadcast. The broadcast's final receiver posts a notification only if no
 * earlier receiver changed the result code. Binding callers get the service itself once the client
 * exists.
 */
package com.obrato.app.services.xmpp

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.LifecycleService

import com.google.firebase.analytics.FirebaseAnalytics
import com.obrato.app.R
import com.obrato.app.main.CHAT_FLOW_JID
import com.obrato.app.services.ChatDatabaseService
import com.obrato.app.services.ChatMessageItem
import com.obrato.app.services.ChatMessageStatus
import com.obrato.app.services.isMUC
import com.obrato.app.services.jidToID
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.ui.chats.ChatActivity
import com.obrato.app.ui.overview.OverviewActivity

import java.time.Instant

import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.delay.packet.DelayInformation

class XMPPConnectionService : LifecycleService() {
    /**
     * Hands the bound caller the running service instance, so it can reach getXMPPClient directly.
     */
    inner class LocalBinder : Binder() {
        val service: XMPPConnectionService
            get() = this@XMPPConnectionService
    }

    // connection section
    private val binder: Binder = LocalBinder()
    /**
     * Assigned on the connection thread inside connect(), so it stays null until that thread runs,
     * and posts made before then are skipped by the safe call.
     */
    private var mHandler: Handler? = null
    private var mThread: Thread? = null
    /**
     * Callback handed to XMPPClient in connect(). Stanzas without a body are ignored, so only text
     * messages are stored, broadcast and notified.
     */
    private val messageReceived = messageReceived@{ msg: Message ->
        if(msg.body != null) {
            // Fallback timestamp, used when the stanza carries no delay stamp.
            val now = Instant.now()
            val from = msg.from
            val to = msg.to
            val body = msg.body
            Log.d("GACOM-CHAT", "message from $from to $to: $body")
            // save received chat-messages into the database
            val msgTime = DelayInformation.from(msg)?.stamp?.toInstant() ?: now
            // a message from the bare server domain has no chat to be filed under
            val senderJidBare = msg.from.asEntityBareJidIfPossible()?.asEntityBareJidString() ?: return@messageReceived
            // In a room the resource is taken as the sender. For example, room@conf/alice gives
            // alice, while room@conf or room@conf/admin gives CHAT_FLOW_JID. In a one-to-one chat
            // the bare JID is used, so bob@host/phone gives bob@host.
            val senderJid = if(isMUC(senderJidBare))
                msg.from.resourceOrEmpty.let {
                    val resource = it.toString()
                    if(resource.isEmpty() || resource == "admin")
                        CHAT_FLOW_JID
                    else
                        resource
                }
            else
                senderJidBare
            // In rooms this compares the resource-derived sender, not a full JID, so it only
            // matches when that value equals currentUserJID.
            if(senderJid == xmppClient?.currentUserJID) { // skip messages sent by the current user
                return@messageReceived
            }
            // The message is filed under the chat of the bare JID, while the sender field keeps
            // the per-occupant value computed above.
            val addMessageResult = ChatDatabaseService.getInstance(applicationContext).addChatMessage(
                senderJidBare,
                ChatMessageItem(
                    0,
                    senderJid,
                    msg.body,
                    msgTime,
                    ChatMessageStatus.RECEIVED
                ),
                true
            )
            // A failed rescan is only logged. Either way the broadcast and analytics event below
            // still follow.
            if(addMessageResult.result == ChatDatabaseService.Companion.AddMessageResult.MISSING_CHAT) {
                // the chat may be a MUC-room that is not known yet, so rescan the rooms
                try {
                    xmppClient?.processMUCRooms()
                } catch(e: java.lang.Exception) {
                    Log.w("GACOM-CHAT", "processMUCRooms: ${e.message}")
                }
            }
            // Ordered broadcast limited to this app's package, starting with RESULT_OK. Any
            // receiver that changes the result code suppresses the notification, because the
            // receiver passed here runs last and checks the code.
            sendOrderedBroadcast(
                Intent("newMessage")
                    .setPackage(packageName)
                    .putExtra("jid", senderJidBare),
                null,
                object : BroadcastReceiver() {
                    // Title and avatar come from senderJid. The room's own name is passed as
                    // chatName only for MUC chats.
                    override fun onReceive(context: Context, intent: Intent) {
                        // still the initial result code, so show a notification
                        if(resultCode == Activity.RESULT_OK) {
                            newMessageNotification(
                                senderJidBare,
                                this@XMPPConnectionService.xmppClient!!.getFullName(senderJid),
                                this@XMPPConnectionService.xmppClient!!.getAvatar(senderJid),
                                if(isMUC(senderJidBare)) this@XMPPConnectionService.xmppClient?.getFullName(
                                    senderJidBare
                                ) else null,
                                msg.body
                            )
                        }
                    }
                },
                null,
                Activity.RESULT_OK,
                null,
                null
            )
            // Logged for every message that got past the body check and the self-check, whatever
            // the database result was.
            firebaseAnalytics.logEvent("messenger_receive", null)
        }
    }

    // notification section
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The same channel id is used for the per-chat notifications and their group summary.
     */
    companion object {
        private const val NOTIFICATION_CHANNEL_MESSAGE = "chatMessageNotification"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("GACOM-CHAT", "onCreate")
        // On a non-main device this returns before firebaseAnalytics is set and before connect().
        // No thread or handler then exists, so reconnect and onDestroy do nothing.
        if(!MainDeviceManagement(applicationContext).isMainDevice()) {
            Log.w("GACOM-CHAT", "aborting onCreate as we are not the main-device")
            return
        }
        // Obtain the Firebase Analytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        // setup the new message notification
        setupNewMessageNotification()
        connect()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Log.d("GACOM-CHAT", "onStartCommand")
        // stopSelf together with START_NOT_STICKY ends the service and asks the system not to
        // recreate it.
        if(!MainDeviceManagement(applicationContext).isMainDevice()) {
            Log.w("GACOM-CHAT", "aborting onStartCommand as we are not the main-device")
            stopSelf()
            return START_NOT_STICKY
        }
        // Each start command triggers a reconnect. START_STICKY asks the system to recreate the
        // service after it is killed.
        reconnect()

        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("GACOM-CHAT", "onDestroy")
        // Disconnect runs on the connection thread's looper, the same thread that owns the client;
        // if connect() never ran, mHandler is null and nothing happens. The thread ends with it.
        mHandler?.post { xmppClient?.disconnect(); Looper.myLooper()?.quitSafely() }
    }

    /**
     * Runs the reconnect on the connection thread. Posts are only processed once Looper.loop
     * starts, which happens after xmppClient.connect() returns, so an early reconnect waits for
     * the first connect.
     */
    fun reconnect() {
        mHandler?.post { xmppClient?.reconnect() }
    }

    /**
     * The handler is created before the client, so the thread's queue exists by the time onBind
     * sees a non-null xmppClient.
     */
    private fun connect() {
        Log.d("GACOM-CHAT", "connect")
        mThread = Thread(Runnable {
            Looper.prepare()
            mHandler = Handler(Looper.myLooper()!!)
            xmppClient = XMPPClient(this@XMPPConnectionService, messageReceived)
            xmppClient!!.connect()
            Looper.loop()
        })
        mThread!!.start()
    }

    /**
     * Written on the connection thread and polled by onBind and other callers on other threads,
     * hence volatile.
     */
    @Volatile
    internal var xmppClient: XMPPClient? = null

    /**
     * Returns null on a non-main device or before the connection thread has built the client.
     */
    fun getXMPPClient(): XMPPClient? = xmppClient

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)

        // Blocks the binding call until the client has been built, which prepares it when chat
        // credentials are at hand; if connect() never ran (non-main device) there is no client to
        // wait for and xmppClient stays null.
        while(mThread?.isAlive == true && xmppClient == null) { // wait until the XMPPClient is built
            // Polls every 50 ms. The loop ends once the client is set or the thread has died.
            Thread.sleep(50)
        }

        return binder
    }

    /**
     * IMPORTANCE_HIGH lets messages appear as heads-up notifications. VISIBILITY_PRIVATE hides
     * their content on a secure lock screen.
     */
    private fun setupNewMessageNotification() {
        val notificationChannel =
            NotificationChannel(NOTIFICATION_CHANNEL_MESSAGE, getString(R.string.notification_channel_chat_message_name), NotificationManager.IMPORTANCE_HIGH)
        notificationChannel.description = getString(R.string.notification_channel_chat_message_description)
        notificationChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * userName, userAvatar and message describe the incoming message. chatName is non-null only
     * for rooms and becomes both the subtext and the conversation title.
     */
    internal fun newMessageNotification(
        chatJid: String,
        userName: String,
        userAvatar: Bitmap,
        chatName: String?,
        message: String
    ) {
        // Without the POST_NOTIFICATIONS runtime grant, nothing is posted. The message itself has
        // already been stored.
        if(
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("GACOM-CHAT", "notifications disabled")
            return
        }
        // The style's own user is the current account. When no JID is known, the name is looked up
        // for an empty string.
        val user = Person.Builder()
            .setName(xmppClient?.getFullName(xmppClient?.currentUserJID ?: ""))
            .build()
        val messagingStyle: NotificationCompat.MessagingStyle =
            NotificationCompat.MessagingStyle(user)
        // Only rooms get a conversation title and group styling. One-to-one chats show just the
        // messages.
        if(isMUC(chatJid)) {
            messagingStyle.conversationTitle = chatName
            messagingStyle.isGroupConversation = true
        }
        // add at most the last 3 unread messages to the notification
        val unreadChatMessages =
            ChatDatabaseService.getInstance(applicationContext).getUnreadMessages(chatJid)
        // The limit is capped at three: 5 unread fetches 3 messages, and 2 unread fetches 2. The
        // list is reversed before being added. With 0 unread, only the incoming text is shown,
        // with the sender name and avatar passed in.
        if(unreadChatMessages > 0) {
            ChatDatabaseService.getInstance(applicationContext).getChatMessages(chatJid, if(unreadChatMessages > 3) 3 else unreadChatMessages, 0)
                .reversed().forEach { chatMessageItem: ChatMessageItem ->
                    messagingStyle.addMessage(
                        chatMessageItem.message,
                        chatMessageItem.time.toEpochMilli(),
                        Person
                            .Builder()
                            .setName(xmppClient?.getFullName(chatMessageItem.userJID))
                            .setIcon(
                                xmppClient?.getAvatar(chatMessageItem.userJID)?.let { avatar ->
                                    IconCompat.createWithBitmap(
                                        avatar
                                    )
                                }
                            )
                            .build()
                    )
                }
        } else {
            messagingStyle.addMessage(
                message,
                Instant.now().toEpochMilli(),
                Person
                    .Builder()
                    .setName(userName)
                    .setIcon(IconCompat.createWithBitmap(userAvatar))
                    .build()
            )
        }

        // The shared group key lets the system bundle all chats under the summary posted below.
        val notificationBuilder =
            NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_MESSAGE)
                .setSmallIcon(R.drawable.ic_logo)
                .setLargeIcon(userAvatar)
                .setContentTitle(userName)
                .setContentText(message)
                .setSubText(chatName)
                .setStyle(messagingStyle)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setGroup("messenger_new_message")
                .setAutoCancel(true)
        // open ChatActivity on top of the chat overview
        val resultPendingIntent = PendingIntent.getActivities(
            applicationContext,
            jidToID(chatJid),
            arrayOf(
                Intent(applicationContext, OverviewActivity::class.java).putExtra(
                    "openOverviewFragment",
                    R.id.chat
                ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),
                Intent(this, ChatActivity::class.java)
                    .putExtra("chatJID", chatJid)
            ),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The request code jidToID(chatJid) gives each chat its own PendingIntent while ids
        // differ. FLAG_UPDATE_CURRENT refreshes the extras when the same chat is notified again.
        notificationBuilder.setContentIntent(resultPendingIntent)
        val notification = notificationBuilder.build()
        // summary
        val summaryNotification =
            NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_MESSAGE)
                .setSmallIcon(R.drawable.ic_logo)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setGroup("messenger_new_message")
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setContentIntent(
                    PendingIntent.getActivity(
                        applicationContext, 0, Intent(
                            this, OverviewActivity::class.java
                        ).putExtra("openOverviewFragment", R.id.chat),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .build()

        // The notification id is jidToID(chatJid), so a new message replaces the earlier
        // notification of the same chat. The summary always uses id -1, so only one summary exists
        // at a time.
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(jidToID(chatJid), notification)
        notificationManager.notify(-1, summaryNotification)
    }
}
