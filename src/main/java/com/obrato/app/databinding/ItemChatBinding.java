/*
 * Binds the item_chat row layout, holding typed references to its card, image, name, message,
 * time, status icon and two badges under a LinearLayoutCompat root. bind resolves the eight child
 * ids one at a time in declaration order. The first lookup that returns null ends the sequence and
 * is reported by resource name in a NullPointerException, so a partial binding is never built.
 * Callers either go through the inflate overloads or pass an already inflated row view to bind.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.obrato.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A view binding class for {@link View} resources in the "layout/item_chat.xml" 
 * layout file.
 */
public final class ItemChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView chatBadge;

  @NonNull
  public final MaterialCardView chatCard;

  @NonNull
  public final AppCompatImageView chatDisabledBadge;

  @NonNull
  public final CircleImageView chatImage;

  @NonNull
  public final TextView chatMessage;

  @NonNull
  public final AppCompatImageView chatMessageStatus;

  @NonNull
  public final TextView chatName;

  @NonNull
  public final TextView chatTime;

  private ItemChatBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView chatBadge,
      @NonNull MaterialCardView chatCard, @NonNull AppCompatImageView chatDisabledBadge,
      @NonNull CircleImageView chatImage, @NonNull TextView chatMessage,
      @NonNull AppCompatImageView chatMessageStatus, @NonNull TextView chatName,
      @NonNull TextView chatTime) {
    this.rootView = rootView;
    this.chatBadge = chatBadge;
    this.chatCard = chatCard;
    this.chatDisabledBadge = chatDisabledBadge;
    this.chatImage = chatImage;
    this.chatMessage = chatMessage;
    this.chatMessageStatus = chatMessageStatus;
    this.chatName = chatName;
    this.chatTime = chatTime;
  }

  @NonNull
  @Override
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ItemChatBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout params; keeping attach false makes the returned view the
    // row root, so bind can cast it.
    View root = layoutInflater.inflate(R.layout.item_chat, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so that after a break it names the view that failed.
    int id;
    missingId: {
      // Order matters only for the error message: if both chatBadge and chatTime are absent, the
      // exception names chatBadge because it is checked first.
      id = R.id.chatBadge;
      TextView chatBadge = ViewBindings.findChildViewById(rootView, id);
      if (chatBadge == null) {
        break missingId;
      }

      id = R.id.chatCard;
      MaterialCardView chatCard = ViewBindings.findChildViewById(rootView, id);
      if (chatCard == null) {
        break missingId;
      }

      id = R.id.chatDisabledBadge;
      // The type comes from the assignment, so a view with this id but a different class fails
      // with ClassCastException, not with the missing-view exception.
      AppCompatImageView chatDisabledBadge = ViewBindings.findChildViewById(rootView, id);
      if (chatDisabledBadge == null) {
        break missingId;
      }

      id = R.id.chatImage;
      CircleImageView chatImage = ViewBindings.findChildViewById(rootView, id);
      if (chatImage == null) {
        break missingId;
      }

      id = R.id.chatMessage;
      TextView chatMessage = ViewBindings.findChildViewById(rootView, id);
      if (chatMessage == null) {
        break missingId;
      }

      id = R.id.chatMessageStatus;
      AppCompatImageView chatMessageStatus = ViewBindings.findChildViewById(rootView, id);
      if (chatMessageStatus == null) {
        break missingId;
      }

      id = R.id.chatName;
      TextView chatName = ViewBindings.findChildViewById(rootView, id);
      if (chatName == null) {
        break missingId;
      }

      id = R.id.chatTime;
      TextView chatTime = ViewBindings.findChildViewById(rootView, id);
      if (chatTime == null) {
        break missingId;
      }

      // The root is cast only after every child was found; a root of any other class throws
      // ClassCastException here.
      return new ItemChatBinding((LinearLayoutCompat) rootView, chatBadge, chatCard,
          chatDisabledBadge, chatImage, chatMessage, chatMessageStatus, chatName, chatTime);
    }
    // Reached only through a break, because the return above exits in every other case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
