package com.obrato.app.services.xmpp.smack

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArraySet

import org.jivesoftware.smack.Manager
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.chat2.Chat
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.StanzaExtensionFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.StanzaBuilder
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.ChatStateListener
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jxmpp.jid.EntityBareJid

/**
 * Chat states (XEP-0085) for one-to-one chats and for rooms, which Smack's own ChatStateManager
 * leaves out. A state is only sent when it differs from the last one sent to that chat. Incoming
 * states reach the listeners with the chat of the sender's bare JID, which for a room is the room
 * itself, so the sender is then the resource of the message's from address.
 */
class ChatStateManager private constructor(connection: XMPPConnection) : Manager(connection) {
    companion object {
        /**
         * The same namespace selects incoming extensions and is advertised as a feature.
         */
        const val NAMESPACE = "http://jabber.org/protocol/chatstates"

        /**
         * Weak keys let a dropped connection be collected along with its manager. The map is only
         * accessed in the synchronized getInstance.
         */
        private val INSTANCES = WeakHashMap<XMPPConnection, ChatStateManager>()

        /**
         * Groupchat messages do not pass this filter; from the connection, only normal and chat
         * messages with a chat state extension arrive.
         */
        private val INCOMING_CHAT_STATE_FILTER =
            AndFilter(MessageTypeFilter.NORMAL_OR_CHAT, StanzaExtensionFilter(NAMESPACE))

        /**
         * Returns the manager of the connection, creating it on first use; creating it starts
         * listening for incoming chat states.
         */
        @Synchronized
        fun getInstance(connection: XMPPConnection): ChatStateManager =
            INSTANCES.getOrPut(connection) { ChatStateManager(connection) }
    }

    /**
     * Copy-on-write lets listeners be added or removed while the async stanza listener iterates
     * over them.
     */
    private val chatStateListeners = CopyOnWriteArraySet<ChatStateListener>()

    // last state sent per chat partner or room
    private val chatStates = Collections.synchronizedMap(WeakHashMap<EntityBareJid, ChatState>())

    init {
        // The filter passes only messages, so the cast to Message holds.
        connection.addAsyncStanzaListener(
            { stanza -> processIncomingStanza(stanza as Message) },
            INCOMING_CHAT_STATE_FILTER
        )
        // Advertising the feature through service discovery tells peers that this client handles
        // chat states.
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature(NAMESPACE)
    }

    fun addChatStateListener(listener: ChatStateListener): Boolean = chatStateListeners.add(listener)

    fun removeChatStateListener(listener: ChatStateListener): Boolean =
        chatStateListeners.remove(listener)

    /**
     * Sends the state to a one-to-one chat, unless it was the last one sent there.
     */
    @Throws(SmackException.NotConnectedException::class, InterruptedException::class)
    fun setCurrentState(newState: ChatState, chat: Chat?) {
        // A null chat throws IllegalArgumentException.
        requireNotNull(chat) { "Arguments cannot be null." }
        // The state is recorded before sending, so after a failed send the same state counts as
        // already sent.
        if (!updateChatState(chat.xmppAddressOfChatPartner, newState)) {
            return
        }

        chat.send(
            StanzaBuilder.buildMessage()
                .ofType(Message.Type.chat)
                .addExtension(ChatStateExtension(newState))
                .build()
        )
    }

    /**
     * Sends the state to a room, unless it was the last one sent there.
     */
    @Throws(SmackException.NotConnectedException::class, InterruptedException::class)
    fun setCurrentState(newState: ChatState, multiUserChat: MultiUserChat?) {
        requireNotNull(multiUserChat) { "Arguments cannot be null." }
        // Keyed by the room's JID, so rooms and one-to-one partners share one map without
        // clashing.
        if (!updateChatState(multiUserChat.room, newState)) {
            return
        }

        // buildMessage() gives a groupchat message addressed to the room.
        multiUserChat.sendMessage(
            multiUserChat.buildMessage().addExtension(ChatStateExtension(newState))
        )
    }

    /**
     * Hands the chat state of a message to the listeners: messages the connection receives
     * directly come here, as do messages that arrive wrapped in other stanzas once unwrapped.
     */
    fun processIncomingStanza(message: Message) {
        // A sender without a local part, such as a server JID, gives null and is ignored.
        val bareFrom = message.from?.asEntityBareJidIfPossible() ?: return
        val extension = message.getExtension(NAMESPACE) ?: return

        val state = try {
            // The extension's element name is the state's lowercase name, e.g. "composing", which
            // matches the ChatState constants. An unknown name is dropped.
            ChatState.valueOf(extension.elementName)
        } catch (e: IllegalArgumentException) {
            return
        }

        // For a room, this is the Chat of the room's bare JID, not of the occupant.
        val chat = ChatManager.getInstanceFor(connection()).chatWith(bareFrom)
        for (listener in chatStateListeners) {
            listener.stateChanged(chat, state, message)
        }
    }

    /**
     * put returns the previous state, so this is true when the state changed, including the first
     * state for a JID (previous null).
     */
    private fun updateChatState(jid: EntityBareJid, newState: ChatState): Boolean =
        chatStates.put(jid, newState) != newState
}
