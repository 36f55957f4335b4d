/*
 * Shows one conversation, chosen by the JID in the launching intent, and sends messages in it
 * through a bound XMPP connection service. onCreate checks the device and the chat, wires the
 * input controls, registers two in-app broadcast receivers and binds the service. setup() runs
 * only from onServiceConnected, once userJID is known, and builds the toolbar, the paged message
 * list fed by the view model, and the chat-state listener. The send path stores a PENDING message,
 * hands its stored id to the XMPP client and broadcasts "newMessage". Typing, resume, pause and
 * destroy are reported to the peer as composing/paused, active, inactive and gone.
 */
package com.obrato.app.ui.chats

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.obrato.app.R
import com.obrato.app.databinding.ActivityChatBinding
import com.obrato.app.main.CHAT_JID
import com.obrato.app.services.ChatDatabaseService
import com.obrato.app.services.ChatListItem
import com.obrato.app.services.ChatMessageItem
import com.obrato.app.services.ChatMessageStatus
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.isMUC
import com.obrato.app.services.jidToID
import com.obrato.app.services.xmpp.XMPPConnectionService
import com.obrato.app.ui.chats.messages.ChatMessagesViewModel
import com.obrato.app.ui.chats.messages.ChatMessagesViewModelFactory
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.lists.OffsetItemDecorator
import com.vanniktech.emoji.EmojiPopup
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.ChatStateListener

class ChatActivity : AppCompatActivity() {
    /**
     * Lazy because the factory needs chatJID, which is only assigned in onCreate; the first access
     * is in setup(), after binding.
     */
    private val model: ChatMessagesViewModel by lazy {
        ViewModelProvider(this, ChatMessagesViewModelFactory(applicationContext, chatJID)).get(ChatMessagesViewModel::class.java)
    }

    private lateinit var chat: ChatListItem
    lateinit var chatJID: String
    /**
     * Stays empty until the service connects; it is the sender of outgoing messages and lets
     * chatStateListener skip the user's own states.
     */
    var userJID: String = ""

    private var xmppService: XMPPConnectionService? = null
    /**
     * Holds the result of bindService; onDestroy unbinds and unregisters the receivers only when
     * it is true.
     */
    private var serviceBound = false

    lateinit var binding: ActivityChatBinding
    private val typingStoppedHandler = Handler(Looper.getMainLooper())
    /**
     * True only between onResume and onPause; it gates the unread reset and the cancelling of
     * ordered broadcasts.
     */
    private var isInForeground = false

    lateinit var firebaseAnalytics: FirebaseAnalytics

    var chatMessagesAdapter: ChatMessagesAdapter? = null

    /**
     * Broadcasts for other chats are ignored. In the foreground the unread count goes back to 0,
     * and an ordered broadcast gets RESULT_CANCELED, which later receivers in the chain can read.
     * The list refreshes either way.
     */
    private val newMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.extras?.getString("jid") != chatJID) return
            if (isInForeground) ChatDatabaseService.getInstance(applicationContext).setUnreadMessages(chatJID, 0)
            if (isInForeground && isOrderedBroadcast) {
                resultCode = Activity.RESULT_CANCELED
            }
            chatMessagesAdapter?.refresh()
        }
    }

    private val messageStatusUpdatedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Bundle.getLong yields 0 for a missing key, so the elvis only returns when extras
            // itself is null.
            val messageID = intent.extras?.getLong("messageID") ?: return
            // From API 33 the typed getSerializable is used; older versions cast the untyped
            // result. A null from either branch ends the handler.
            val newStatus = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.extras?.getSerializable("newStatus", ChatMessageStatus::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.extras?.getSerializable("newStatus") as? ChatMessageStatus
            } ?: return
            runOnUiThread {
                chatMessagesAdapter?.setMessageStatus(messageID, newStatus)
            }
        }
    }

    /**
     * In a group chat the sender is the resource of the from address, otherwise its bare JID.
     * Other chats, the user's own states and error messages are dropped. Composing shows the
     * sender's full name as typing; any other state restores the normal subtitle, on the UI
     * thread.
     */
    private val chatStateListener = ChatStateListener { chat, state, message ->
        val chatJID = chat.xmppAddressOfChatPartner.asEntityBareJidString()
        val userJID = if (isMUC(chatJID)) message.from.resourceOrEmpty.toString() else message.from.asEntityBareJidIfPossible().asEntityBareJidString()
        if (chatJID != this@ChatActivity.chatJID || userJID == this@ChatActivity.userJID || message.type == Message.Type.error) return@ChatStateListener
        Log.d("GACOM-CHAT", "ChatActivity: $userJID in $chatJID is now $state")
        runOnUiThread {
            if (state == ChatState.composing) {
                val user = xmppService?.xmppClient?.getFullName(userJID)
                setToolbarSubtitle(getString(R.string.chats_typing, user))
            } else {
                setupToolbar()
            }
        }
    }

    private val xmppServiceConnection = object : ServiceConnection {
        // The status callback is added before the first read, so later changes are tracked.
        // userJID must be set before setup(), which passes it to the adapter.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            xmppService = (service as XMPPConnectionService.LocalBinder).service
            xmppService?.xmppClient?.connectionStatus?.addOnPropertyChangedCallback(xmppConnectionStatusChanged)
            if (xmppService?.xmppClient?.connectionStatus?.get() == true) {
                binding.toolbar.progressBarConnection.hide()
                setChatState(ChatState.active)
            } else {
                binding.toolbar.progressBarConnection.show()
            }
            userJID = xmppService?.xmppClient?.currentUserJID ?: ""
            setup()
        }

        // Clearing the reference turns every later xmppService?. call in this class into a no-op
        // until a new connection arrives.
        override fun onServiceDisconnected(name: ComponentName) {
            xmppService?.xmppClient?.connectionStatus?.removeOnPropertyChangedCallback(xmppConnectionStatusChanged)
            xmppService = null
        }
    }

    private val xmppConnectionStatusChanged = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            // The value is read on the calling thread and only the view work is posted. Coming
            // back online re-announces the active state.
            val online = (sender as ObservableBoolean).get()
            runOnUiThread {
                if (online) {
                    binding.toolbar.progressBarConnection.hide()
                    setChatState(ChatState.active)
                } else {
                    binding.toolbar.progressBarConnection.show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(findViewById(R.id.toolbar_chat_inner))

        // Keep the chat out of screenshots and the recent-apps preview
        window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)

        binding.toolbar.back.setOnClickListener { onBackPressed() }

        val mdm = MainDeviceManagement(applicationContext)
        // A device that is not the main device leaves at once; onDestroy repeats this check before
        // cleaning up.
        if (!mdm.isMainDevice()) {
            finish()
            return
        }

        if (intent == null || intent.extras == null) finish()
        if (intent.extras?.getString(CHAT_JID) == null) {
            finish()
            return
        }

        // Cannot be null here because of the check just above.
        chatJID = intent.extras?.getString(CHAT_JID)!!

        val chat = ChatDatabaseService.getInstance(applicationContext).getChat(chatJID)
        if (chat == null) {
            finish()
            return
        }
        this.chat = chat

        // A disabled chat stays readable, but input and send are turned off and the hint explains
        // why.
        if (!chat.enabled) {
            binding.inputLayoutMessage.isEnabled = false
            binding.editTextMessage.hint = getString(R.string.chat_message_disabled)
            binding.buttonSend.isEnabled = false
        }

        // contentView is assumed non-null here; a null result throws.
        val emojiPopup = EmojiPopup(
            rootView = contentView!!,
            editText = binding.editTextMessage,
            onEmojiPopupShownListener = {
                binding.inputLayoutMessage.setStartIconDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_keyboard_black_24, null))
            },
            onEmojiPopupDismissListener = {
                binding.inputLayoutMessage.setStartIconDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_tag_faces_black_24dp, null))
            }
        )

        // The start icon toggles the emoji popup, whose listeners swap the icon between keyboard
        // and smiley; tapping the text field closes the popup.
        binding.inputLayoutMessage.setStartIconOnClickListener {
            emojiPopup.toggle()
        }
        binding.editTextMessage.setOnClickListener {
            emojiPopup.dismiss()
        }
        binding.toolbar.titleSubtitleContainer.setOnClickListener {
            // xmppService can still be null here if the service has not connected yet.
            DialogUserList.display(ArrayList(chat.users), xmppService, supportFragmentManager)
        }
        binding.editTextMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each change sends composing and restarts a 3000 ms timer. Typing at 0 s and again at
            // 2 s sends paused at 5 s. Clearing the field after sending also counts as a change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                setChatState(ChatState.composing)
                typingStoppedHandler.removeCallbacksAndMessages(null)
                typingStoppedHandler.postDelayed({ setChatState(ChatState.paused) }, 3000)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.buttonSend.setOnClickListener {
            val message = binding.editTextMessage.text.toString().trim()
            // Whitespace-only input is trimmed to empty and nothing is sent.
            if (message.isEmpty()) return@setOnClickListener
            CoroutineScope(Dispatchers.IO).launch {
                // The message is written as PENDING before sending, and send gets the id returned
                // by addChatMessage rather than the 0 passed in, matching the messageID that
                // messageStatusUpdated broadcasts carry.
                val dbItem =
                    ChatDatabaseService.getInstance(applicationContext).addChatMessage(chatJID, ChatMessageItem(0, userJID = userJID, message = message, time = Instant.now(), status = ChatMessageStatus.PENDING), false)
                xmppService?.xmppClient?.send(chatJID, message, dbItem.id)
                firebaseAnalytics.logEvent("messenger_send", null)
            }
            // Clearing and broadcasting happen at once, without waiting for the IO insert.
            // setPackage keeps the broadcast inside this app, and this activity's own receiver
            // refreshes the list.
            binding.editTextMessage.setText("")

            val newMessageIntent = Intent("newMessage").setPackage(packageName)
            sendBroadcast(newMessageIntent.putExtra("jid", chatJID))
        }

        val notificationManager = NotificationManagerCompat.from(this)
        // Removes this chat's notification, keyed by jidToID, and the one with id -1.
        notificationManager.cancel(jidToID(chatJID))
        notificationManager.cancel(-1)

        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later on
        // the main thread.
        serviceBound = bindService(Intent(this, XMPPConnectionService::class.java), xmppServiceConnection, BIND_AUTO_CREATE)

        // Not exported, so only broadcasts from this app reach these receivers.
        ContextCompat.registerReceiver(this, newMessageReceiver, IntentFilter("newMessage"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, messageStatusUpdatedReceiver, IntentFilter("messageStatusUpdated"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun setup() {
        // The avatar and name are fetched on IO and applied on Main; a null bitmap or name simply
        // leaves the views empty.
        CoroutineScope(Dispatchers.IO).launch {
            val avatar = xmppService?.xmppClient?.getAvatar(chatJID)
            val fullName = xmppService?.xmppClient?.getFullName(chatJID)
            withContext(Dispatchers.Main) {
                binding.toolbar.chatImage.setImageBitmap(avatar)
                binding.toolbar.chatTitle.text = fullName
            }
        }
        setupToolbar()

        // The third argument is true only for one-to-one chats.
        chatMessagesAdapter = ChatMessagesAdapter(xmppService, userJID, !isMUC(chatJID))
        lifecycleScope.launch {
            // collectLatest drops the handling of an older emission when a new one arrives. After
            // each submit, the list jumps to position 0, then smooth-scrolls there again 50 ms
            // later, after layout.
            model.messages.collectLatest {
                chatMessagesAdapter?.submitData(it)

                binding.chatMessageView.scrollToPosition(0)
                Handler(Looper.getMainLooper()).postDelayed({
                    binding.chatMessageView.smoothScrollToPosition(0)
                }, 50)
            }
        }

        binding.chatMessageView.addItemDecoration(OffsetItemDecorator(resources.getDimension(R.dimen.tiny_margin), resources.getDimension(R.dimen.tiny_margin), resources.getDimension(R.dimen.no_margin), resources.getDimension(R.dimen.tiny_margin)))

        val layoutManager = LinearLayoutManager(applicationContext)
        // With reverseLayout, item 0 is drawn at the bottom of the list.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = false
        binding.chatMessageView.layoutManager = layoutManager
        binding.chatMessageView.adapter = chatMessagesAdapter

        // Added last; onDestroy removes it along with the status callback.
        xmppService?.xmppClient?.addChatStateListener(chatStateListener)
    }

    private fun setupToolbar() {
        if (isMUC(chatJID)) {
            // Other members are named by full name, or by raw JID when that is null, then sorted
            // and joined. Users [me, b, a] give "a, b". With one member or none the "alone" text
            // is shown; one-to-one chats get no subtitle.
            if (chat.users.size > 1) {
                CoroutineScope(Dispatchers.IO).launch {
                    val userList = chat.users.filter { it != userJID }.map { xmppService?.xmppClient?.getFullName(it) ?: it }.sorted().joinToString(", ")
                    withContext(Dispatchers.Main) { setToolbarSubtitle(getString(R.string.chats_subtitle_you, userList)) }
                }
            } else {
                setToolbarSubtitle(getString(R.string.chats_subtitle_you_alone))
            }
        } else {
            setToolbarSubtitle(null)
        }
    }

    fun setToolbarSubtitle(subtitle: String?) {
        // Without a subtitle, the container fills the toolbar height and centres the title. With
        // one, it wraps its content, gravity is reset to 0 and the subtitle is shown.
        if (subtitle == null) {
            binding.toolbar.chatSubtitle.text = ""
            binding.toolbar.titleSubtitleContainer.layoutParams.height = LayoutParams.MATCH_PARENT
            binding.toolbar.titleSubtitleContainer.gravity = Gravity.CENTER_VERTICAL
            binding.toolbar.chatSubtitle.visibility = View.GONE
        } else {
            binding.toolbar.chatSubtitle.text = subtitle
            binding.toolbar.titleSubtitleContainer.layoutParams.height = LayoutParams.WRAP_CONTENT
            binding.toolbar.titleSubtitleContainer.gravity = 0
            binding.toolbar.chatSubtitle.visibility = View.VISIBLE
        }
    }

    fun setChatState(chatState: ChatState) {
        // Does nothing until the service is bound.
        xmppService?.xmppClient?.setChatState(chatState, chatJID)
    }

    override fun onResume() {
        super.onResume()

        // Reconnects only when the status is not true, and only once the service is bound.
        if (xmppService?.xmppClient?.connectionStatus?.get() != true) xmppService?.reconnect()
        setChatState(ChatState.active)

        ChatDatabaseService.getInstance(applicationContext).setUnreadMessages(chatJID, 0)

        isInForeground = true
    }

    override fun onPause() {
        super.onPause()

        // Drops a pending paused timer so inactive is not overtaken by a late paused.
        typingStoppedHandler.removeCallbacksAndMessages(null)
        setChatState(ChatState.inactive)

        isInForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()

        // The listener and callback are removed before unbinding, so no callbacks reach this
        // destroyed activity.
        setChatState(ChatState.gone)
        xmppService?.xmppClient?.removeChatStateListener(chatStateListener)
        xmppService?.xmppClient?.connectionStatus?.removeOnPropertyChangedCallback(xmppConnectionStatusChanged)

        val mdm = MainDeviceManagement(applicationContext)
        // The receivers and binding only exist when onCreate got past the main-device check and
        // bound the service, whether or not the connection came up or was lost since.
        if (mdm.isMainDevice()) {
            if (serviceBound) {
                unbindService(xmppServiceConnection)

                unregisterReceiver(newMessageReceiver)
                unregisterReceiver(messageStatusUpdatedReceiver)
            }
        }
    }
}
