package com.obrato.app.ui.chats

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obrato.app.R
import com.obrato.app.databinding.ItemChatBinding
import com.obrato.app.main.CHAT_JID
import com.obrato.app.services.ChatListItem
import com.obrato.app.services.ChatMessageStatus
import com.obrato.app.services.readableTimestamp
import com.obrato.app.services.xmpp.XMPPConnectionService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chat list rows: avatar, name, time and text of the last message, unread badge and a closed
 * badge for disabled chats. While someone types in a chat, the typing notice replaces its last
 * message. A tap opens the chat.
 */
class ChatListAdapter(
    private val context: Context,
    private val xmppService: XMPPConnectionService?,
    private val userJID: String
) : PagingDataAdapter<ChatListItem, ChatListAdapter.ChatHolder>(DiffCallbackChatListItem()) {

    /**
     * Rows are reused for other chats, so every bind sets each view, including hidden ones.
     */
    class ChatHolder(val binding: ItemChatBinding) : RecyclerView.ViewHolder(binding.root) {
        // the chat the row shows, so names and avatars loaded late land on the right row
        var jid: String? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        return ChatHolder(ItemChatBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        // Paging placeholders have no item yet, so those rows are left unbound.
        val item = getItem(position) ?: return
        val binding = holder.binding
        // This is set before the background load starts, so the check after loading can tell
        // whether the row now shows another chat.
        holder.jid = item.jid

        binding.chatName.text = item.name
        // A missing time gives an empty string, which also clears the text a reused row still
        // holds.
        binding.chatTime.text = item.lastMessageTime?.let { readableTimestamp(context, it) } ?: ""

        val typingUser = item.typingUser
        if (typingUser != null) {
            binding.chatMessage.text = context.getString(R.string.chats_typing, typingUser)
            binding.chatMessageStatus.visibility = View.GONE
        } else {
            binding.chatMessage.text = item.lastMessageText ?: ""
            // The delivery status is only shown for the user's own last message.
            if (item.lastMessageUser == userJID && item.lastMessageStatus != null) {
                // PENDING shows a clock, and every other status shows a tick.
                binding.chatMessageStatus.setImageResource(
                    if (item.lastMessageStatus == ChatMessageStatus.PENDING) R.drawable.ic_baseline_schedule_light_24
                    else R.drawable.ic_baseline_done_light_24
                )
                binding.chatMessageStatus.visibility = View.VISIBLE
            } else {
                binding.chatMessageStatus.visibility = View.GONE
            }
        }

        binding.chatBadge.text = item.unreadMessagesCount.toString()
        // The count text is set even when it is zero, and the badge is then only hidden.
        binding.chatBadge.visibility = if (item.unreadMessagesCount > 0) View.VISIBLE else View.GONE
        binding.chatDisabledBadge.visibility = if (item.enabled) View.GONE else View.VISIBLE

        // Names and avatars may need the server, so they are fetched off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            // With no service or client both results are null, and the row keeps item.name.
            val fullName = xmppService?.xmppClient?.getFullName(item.jid)
            val avatar = xmppService?.xmppClient?.getAvatar(item.jid)
            withContext(Dispatchers.Main) {
                // If the holder was rebound to another chat while loading, these results are
                // dropped.
                if (holder.jid != item.jid) return@withContext
                fullName?.let { binding.chatName.text = it }
                avatar?.let { binding.chatImage.setImageBitmap(it) }
            }
        }

        binding.chatCard.setOnClickListener {
            // The chat is identified to ChatActivity by its jid under CHAT_JID.
            context.startActivity(Intent(context, ChatActivity::class.java).putExtra(CHAT_JID, item.jid))
        }
    }

    /**
     * This returns null while the position is still a paging placeholder.
     */
    fun getChatAtPosition(position: Int): ChatListItem? = getItem(position)

    /**
     * Shows or, with null, clears the typing notice of a chat; the item is changed in place, so
     * the row is rebound here.
     */
    fun setTypingUser(jid: String, typingUser: String?) {
        // Every loaded row with this jid is updated, not only the first one.
        for (i in 0 until itemCount) {
            // Unlike getItem, peek reads without making the pager load more pages.
            val item = peek(i)
            if (item != null && item.jid == jid) {
                item.typingUser = typingUser
                notifyItemChanged(i)
            }
        }
    }
}
