/*
 * Full-screen dialog listing the avatars and full names of a given set of users. display() stores
 * the user IDs and connection service in companion fields and shows a new instance. onCreateView
 * sets up the toolbar and list, then builds the rows in the background through buildList and swaps
 * the progress bar for the filled list on the main thread. The binding exists only between
 * onCreateView and onDestroyView.
 */
package com.obrato.app.ui.chats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrato.app.R
import com.obrato.app.databinding.DialogChatUsersBinding
import com.obrato.app.services.ChatUserListItem
import com.obrato.app.services.xmpp.XMPPConnectionService
import com.obrato.app.ui.lists.OffsetItemDecorator
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class DialogUserList : DialogFragment()
{
    private var _binding: DialogChatUsersBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }

    override fun onStart()
    {
        super.onStart()

        if(dialog == null)
            return

        // Stretches the window to the full screen in both directions and sets its enter and exit
        // animation.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.window?.setWindowAnimations(R.style.AppTheme_Slide)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = DialogChatUsersBinding.inflate(inflater, container, false)

        binding.toolbar.inflateMenu(R.menu.menu_chat_users)

        // Only the close item dismisses; returning true marks every menu click as handled.
        binding.toolbar.setOnMenuItemClickListener { item ->
            when(item.itemId) {
                R.id.action_close -> {
                    dismiss()
                }
            }
            true
        }

        binding.userListView.addItemDecoration(
            OffsetItemDecorator(
                resources.getDimension(R.dimen.default_margin)
            ))

        binding.userListView.layoutManager = LinearLayoutManager(view?.context)

        // The user lookups run off the main thread; only the view updates are switched back to
        // Main.
        CoroutineScope(Dispatchers.IO).launch {
            val list = buildList()

            withContext(Dispatchers.Main)
            {
                // If the fragment is no longer added, its view may already be destroyed and
                // binding would throw, so the loaded list is dropped.
                if(!isAdded)
                    return@withContext

                binding.userListView.adapter = ChatUserListAdapter(list)
                binding.progressBar.isVisible = false
                binding.userListView.isVisible = true
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    private fun buildList(): List<ChatUserListItem>
    {
        // Synchronized because each user's lookup adds from its own coroutine on the IO pool,
        // possibly at the same time.
        val list = Collections.synchronizedList(mutableListOf<ChatUserListItem>())

        // runBlocking returns only after every launched child finishes, so the list is complete
        // below; users whose avatar or name comes back null, or any user when the service or
        // client is null, are left out.
        runBlocking(Dispatchers.Default)
        {
            users?.forEach { user ->
                launch(Dispatchers.IO) {
                    val avatar = xmppService?.xmppClient?.getAvatar(user)
                    val username = xmppService?.xmppClient?.getFullName(user)

                    if(username != null && avatar != null)
                        list.add(ChatUserListItem(avatar, username))
                }
            }
        }

        // Insertion order depends on which lookup finishes first, so sorting by username fixes the
        // order; e.g. finishing "Zoe" then "Ann" ends as "Ann", "Zoe".
        if(list.size > 1)
        {
            list.sortBy { it.username }
        }

        return list
    }

    companion object
    {
        // Handed over to the dialog instance by display()
        private var users: ArrayList<String>? = null
        // Read by buildList through the instance; set by display before the dialog is shown.
        private var xmppService: XMPPConnectionService? = null

        fun display(
            users: ArrayList<String>,
            xmppService: XMPPConnectionService?,
            fragmentManager: FragmentManager
        ): DialogUserList
        {
            // These companion fields are shared by all instances, so a later display() call
            // replaces what an earlier open dialog would read.
            this.users = users
            this.xmppService = xmppService

            val dialog = DialogUserList()
            dialog.show(fragmentManager, "userList")
            return dialog
        }
    }
}
