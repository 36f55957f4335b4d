/*
 * Binds the item_chat_user layout, a MaterialCardView root with an avatar image and a name label.
 * bind fetches the two children by id in order and stops at the first absent one, throwing with
 * its resource name. Otherwise it wraps both children together with the cast root.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.obrato.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A view binding class for {@link View} resources in the "layout/item_chat_user.xml" 
 * layout file.
 */
public final class ItemChatUserBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CircleImageView userAvatar;

  @NonNull
  public final TextView userName;

  private ItemChatUserBinding(@NonNull MaterialCardView rootView,
      @NonNull CircleImageView userAvatar, @NonNull TextView userName) {
    this.rootView = rootView;
    this.userAvatar = userAvatar;
    this.userName = userName;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatUserBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ItemChatUserBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, the returned view is the inflated card, not parent; any attaching
    // is done by addView below.
    View root = layoutInflater.inflate(R.layout.item_chat_user, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatUserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked before userName, so if both are absent the message names userAvatar.
      id = R.id.userAvatar;
      CircleImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView throws ClassCastException here, after both children
      // were found.
      return new ItemChatUserBinding((MaterialCardView) rootView, userAvatar, userName);
    }
    // id still holds the value set before the failing lookup; getResourceName converts it to a
    // readable package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
