/*
 * Shows a fixed list of users as rows, each with an avatar bitmap and a name, reading straight
 * from the list given at construction.
 */
package com.obrato.app.ui.chats

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrato.app.R
import com.obrato.app.services.ChatUserListItem
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The list is read by position on every bind and for the count, so its size must not change
 * without the adapter being notified.
 */
class ChatUserListAdapter(private val list: List<ChatUserListItem>) :
    RecyclerView.Adapter<ChatUserListAdapter.UserHolder>()
{
    class UserHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val userAvatar: CircleImageView = itemView.findViewById(R.id.userAvatar)
        val userName: TextView = itemView.findViewById(R.id.userName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_chat_user,
            parent,
            false
        )

        return UserHolder(view)
    }

    override fun onBindViewHolder(holder: UserHolder, position: Int) {
        // Both views are filled from the entry at the same position.
        holder.userAvatar.setImageBitmap(list[position].avatar)
        holder.userName.text = list[position].username
    }

    override fun getItemCount() = list.size
}
