/*
 * Shows the user's chat list and keeps it current from the XMPP connection service, which this
 * code binds to only on the main device. onCreate binds the service and registers two broadcast
 * receivers. Once the binding connects, onServiceConnected records the user's JID, watches the
 * connection status and calls setup. setup builds the adapter, swipe-to-archive, pull-to-refresh
 * and the collectors for the view model's pages and load state. Broadcasts, typing notifications
 * and resume all refresh that adapter, and the connection status shows or hides the activity's
 * progress bar until onDestroy undoes the registrations and the binding.
 */
package com.obrato.app.ui.overview

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Canvas
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.obrato.app.R
import com.obrato.app.databinding.FragmentChatsBinding
import com.obrato.app.services.ChatDatabaseService
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.handleNetworkError
import com.obrato.app.services.isMUC
import com.obrato.app.services.xmpp.XMPPConnectionService
import com.obrato.app.ui.chats.ChatListAdapter
import com.obrato.app.ui.chats.list.ChatListViewModel
import com.obrato.app.ui.chats.list.ChatListViewModelFactory
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.lists.OffsetItemDecorator

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jivesoftware.smack.chat2.Chat
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.ChatStateListener

class ChatsFragment : Fragment() {

    /**
     * Set only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentChatsBinding? = null

    private val binding get() = _binding!!

    /**
     * Taken from the activity's view model store, so it outlives this fragment's view and any
     * other user of that store with the same class gets the same instance.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            requireActivity().viewModelStore,
            ChatListViewModelFactory(requireContext().applicationContext)
        ).get(
            ChatListViewModel::class.java
        )
    }

    /**
     * Stays null on non-main devices and after a disconnect, which is why every use goes through
     * safe calls.
     */
    internal var xmppService: XMPPConnectionService? = null
    /**
     * True only when bindService reported success; onDestroy unbinds only in that case.
     */
    private var serviceBound = false
    /**
     * Empty until the service connects; chatStateListener compares the typing sender against it so
     * the user's own states are skipped.
     */
    private var userJID = ""
    /**
     * Created only in setup, so before the service connects, and on non-main devices always, the
     * receivers and onResume refresh nothing.
     */
    private var chatListAdapter: ChatListAdapter? = null

    /**
     * Both receivers only refresh the list, one for the "newMessage" action and one for
     * "chatsUpdated".
     */
    private val newMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            chatListAdapter?.refresh()
        }
    }

    private val chatsUpdatedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            chatListAdapter?.refresh()
        }
    }

    /**
     * In a group chat the typist is the resource part of the sender, otherwise the bare JID; for
     * example "room@host/nick" in a group gives "nick", while "user@host/phone" in a one-to-one
     * chat gives "user@host".
     */
    private val chatStateListener = ChatStateListener { chat: Chat, state: ChatState, message: Message ->
        val jid = chat.xmppAddressOfChatPartner.asEntityBareJidString()
        val typingUserJID = if (isMUC(jid)) message.from.resourceOrEmpty.toString() else
            message.from.asEntityBareJidIfPossible().asEntityBareJidString()
        // Error stanzas and the user's own states are ignored; the UI update is posted to the main
        // thread because the adapter is touched there.
        if (typingUserJID != userJID && message.type != Message.Type.error) {
            Log.d("GACOM-CHAT", "ChatsFragment: $typingUserJID in $jid is now $state")
            activity?.runOnUiThread {
                // Only composing shows a name; every other state clears the typing indicator for
                // that chat.
                if (state == ChatState.composing) {
                    chatListAdapter?.setTypingUser(jid, xmppService?.xmppClient?.getFullName(typingUserJID))
                } else {
                    chatListAdapter?.setTypingUser(jid, null)
                }
            }
        }
    }

    private val xmppServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            xmppService = (service as XMPPConnectionService.LocalBinder).service
            // Subscribing before reading the current value means a status change between the two
            // steps is still delivered.
            xmppService?.xmppClient?.connectionStatus?.addOnPropertyChangedCallback(xmppConnectionStatusChanged)
            if (xmppService?.xmppClient?.connectionStatus?.get() == true) {
                (activity as OverviewActivity?)?.connectionProgressBar?.hide()
            } else {
                (activity as OverviewActivity?)?.connectionProgressBar?.show()
            }

            userJID = xmppService?.xmppClient?.currentUserJID ?: ""
            // The only caller of setup, so the list UI is built only after the service connects.
            setup()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Drops the status callback and the reference so nothing is called on the lost
            // service.
            xmppService?.xmppClient?.connectionStatus?.removeOnPropertyChangedCallback(xmppConnectionStatusChanged)
            xmppService = null
        }
    }

    /**
     * Casts the sender to ObservableBoolean, matching the connectionStatus it is registered on,
     * and posts to the main thread.
     */
    private val xmppConnectionStatusChanged = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            activity?.runOnUiThread {
                updateConnectionStatus((sender as ObservableBoolean).get())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.applicationContext?.let {
            if (MainDeviceManagement(it).isMainDevice()) {
                // The comparison with true turns a missing activity into false, so serviceBound
                // never claims a binding that was not made.
                serviceBound = activity?.bindService(
                    Intent(
                        context?.applicationContext,
                        XMPPConnectionService::class.java
                    ), xmppServiceConnection, Context.BIND_AUTO_CREATE
                ) == true
            }
        }
        context?.let {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
            ContextCompat.registerReceiver(it, newMessageReceiver, IntentFilter("newMessage"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        context?.let {
            ContextCompat.registerReceiver(it, chatsUpdatedReceiver, IntentFilter("chatsUpdated"), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentChatsBinding.inflate(inflater, container, false)
        // Without an activity the device is treated as main, so the normal list layout is shown.
        val mainDevice = activity?.applicationContext?.let {
            MainDeviceManagement(it).isMainDevice()
        } ?: true
        // On a non-main device the disabled notice replaces the empty view and pull-to-refresh is
        // switched off.
        binding.chatViewEmpty.visibility = if (mainDevice) View.VISIBLE else View.GONE
        binding.chatViewDisabled.visibility = if (mainDevice) View.GONE else View.VISIBLE
        binding.swipeLayout.isEnabled = mainDevice
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setup() {
        // Skips the setup when the fragment is not attached by the time the service connects.
        if (context == null) {
            return
        }
        chatListAdapter = ChatListAdapter(requireContext(), xmppService, userJID)
        binding.chatView.addItemDecoration(
            OffsetItemDecorator(
                resources.getDimension(
                    R.dimen.default_margin
                )
            )
        )
        binding.chatView.layoutManager = LinearLayoutManager(view?.context)
        binding.chatView.adapter = chatListAdapter
        // Swipe right only; the drag directions value 0 turns off dragging.
        val callback: ItemTouchHelper.Callback =
            object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

                override fun onChildDraw(
                    c: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    // Paints a red background and delete icon under the row before the default
                    // draw moves the row with the finger.
                    RecyclerViewSwipeDecorator.Builder(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                        .addSwipeRightBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )
                        .addSwipeRightActionIcon(R.drawable.ic_baseline_delete_24)
                        .create()
                        .decorate()
                    super.onChildDraw(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                }

                override fun getSwipeDirs(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    val chatListItem =
                        chatListAdapter?.getChatAtPosition(viewHolder.layoutPosition)
                    // Rows whose item is enabled return 0 and cannot be swiped; other rows,
                    // including positions with no item, keep the right swipe.
                    return if (chatListItem != null && chatListItem.enabled) {
                        0
                    } else {
                        super.getSwipeDirs(recyclerView, viewHolder)
                    }
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    return false
                }

                // Archives the chat, refreshes, and offers an undo that unarchives the same JID
                // and refreshes again.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    chatListAdapter?.getChatAtPosition(viewHolder.layoutPosition)?.let {
                        context?.let { context ->
                            ChatDatabaseService.getInstance(context).archiveChat(it.jid)
                            chatListAdapter?.refresh()
                            activity?.let { activity -> activity.contentView }?.let { view ->
                                Snackbar.make(view, R.string.chats_archived, Snackbar.LENGTH_LONG)
                                    .setAction(R.string.undo) { _ ->
                                        ChatDatabaseService.getInstance(context)
                                            .unarchiveChat(it.jid)
                                        chatListAdapter?.refresh()
                                    }
                                    .show()
                            }
                        }
                    }
                }
            }
        ItemTouchHelper(callback).attachToRecyclerView(binding.chatView)
        binding.swipeLayout.setOnRefreshListener {
            // Group rooms are processed off the main thread; a failure is logged and reported, and
            // the list is still refreshed afterwards.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    xmppService?.xmppClient?.processMUCRooms()
                } catch (e: Exception) {
                    Log.w("GACOM-CHAT", "processMUCRooms: ${e.message}")
                    handleNetworkError(activity?.let { it.contentView }, context)
                }
                withContext(Dispatchers.Main) {
                    // Skips the refresh when the fragment was removed while the work ran.
                    if (isAdded) {
                        chatListAdapter?.refresh()
                    }
                }
            }
        }
        binding.swipeLayout.setColorSchemeResources(R.color.colorPrimary)
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest lets each new page stream replace the one before; the view lifecycle
            // stops collection when the view goes.
            viewModel.chats.collectLatest {
                chatListAdapter?.submitData(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            chatListAdapter?.loadStateFlow?.collectLatest {
                // The spinner follows the refresh load state, so it stops when loading ends with
                // success or error.
                binding.swipeLayout.isRefreshing = it.refresh is LoadState.Loading

                if (it.refresh is LoadState.Error) {
                    activity?.let { activity -> activity.contentView }?.let { view ->
                        Snackbar.make(
                            view,
                            R.string.network_error,
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }

                // Checked on every load state change, so the empty placeholder appears or
                // disappears as the item count moves to or from 0.
                if (chatListAdapter?.itemCount == 0) {
                    binding.chatView.visibility = View.GONE
                    binding.chatViewEmpty.visibility = View.VISIBLE
                } else {
                    binding.chatView.visibility = View.VISIBLE
                    binding.chatViewEmpty.visibility = View.GONE
                }
            }
        }
        // Registered after the adapter exists because the listener writes typing state into it.
        xmppService?.xmppClient?.addChatStateListener(chatStateListener)
    }

    override fun onPause() {
        super.onPause()
        (activity as OverviewActivity?)?.connectionProgressBar?.hide()
    }

    override fun onResume() {
        super.onResume()
        // Picks up changes made while paused, then clears every notification of the app.
        chatListAdapter?.refresh()
        activity?.let { activity ->
            NotificationManagerCompat.from(activity).cancelAll()
        }
        // Reconnects when the status is false or unknown; without a service both calls do nothing.
        if (xmppService?.xmppClient?.connectionStatus?.get() != true) {
            xmppService?.reconnect()
        }
        // Passing null leaves the progress bar as it is.
        updateConnectionStatus(xmppService?.xmppClient?.connectionStatus?.get())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener and callback so the service no longer calls into this fragment.
        xmppService?.xmppClient?.removeChatStateListener(chatStateListener)
        xmppService?.xmppClient?.connectionStatus?.removeOnPropertyChangedCallback(xmppConnectionStatusChanged)
        activity?.applicationContext?.let {
            // Unbinds only when onCreate bound the service, connected or not; unbinding a
            // connection that is not bound throws.
            if (MainDeviceManagement(it).isMainDevice() && serviceBound) {
                activity?.unbindService(xmppServiceConnection)
            }
        }
        // Unregisters the receivers registered in onCreate.
        activity?.unregisterReceiver(newMessageReceiver)
        activity?.unregisterReceiver(chatsUpdatedReceiver)
    }

    private fun updateConnectionStatus(newValue: Boolean?) {
        // Null means no status is known yet, so the bar is left untouched.
        if (newValue == null) {
            return
        }
        if (newValue) {
            (activity as OverviewActivity?)?.connectionProgressBar?.hide()
        } else {
            (activity as OverviewActivity?)?.connectionProgressBar?.show()
        }
    }
}
