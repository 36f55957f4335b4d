/*
 * Binds the views of the chat activity layout to typed fields. inflate loads the layout and hands
 * its root to bind, which looks up the send button, the message RecyclerView, the EmojiEditText,
 * its TextInputLayout and the included toolbar by id. The toolbar's view is passed to
 * ToolbarChatBinding.bind, and that binding is kept in place of the view. When any lookup finds
 * nothing, bind throws rather than return a partly filled binding.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.obrato.app.R;
import com.vanniktech.emoji.EmojiEditText;

/**
 * A view binding class for {@link View} resources in the "layout/activity_chat.xml" 
 * layout file.
 */
public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton buttonSend;

  @NonNull
  public final RecyclerView chatMessageView;

  @NonNull
  public final EmojiEditText editTextMessage;

  @NonNull
  public final TextInputLayout inputLayoutMessage;

  /**
   * The binding of the included toolbar_chat layout; its own views are reached through it.
   */
  @NonNull
  public final ToolbarChatBinding toolbar;

  /**
   * Private, so an instance comes only from bind, after every view has been found.
   */
  private ActivityChatBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton buttonSend, @NonNull RecyclerView chatMessageView,
      @NonNull EmojiEditText editTextMessage, @NonNull TextInputLayout inputLayoutMessage,
      @NonNull ToolbarChatBinding toolbar) {
    this.rootView = rootView;
    this.buttonSend = buttonSend;
    this.chatMessageView = chatMessageView;
    this.editTextMessage = editTextMessage;
    this.inputLayoutMessage = inputLayoutMessage;
    this.toolbar = toolbar;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so it only supplies layout params; attaching,
    // when asked for, is done by addView.
    View root = layoutInflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so when a break leaves the block, id names the
    // first view that was not found.
    missingId: {
      id = R.id.buttonSend;
      AppCompatImageButton buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.chatMessageView;
      RecyclerView chatMessageView = ViewBindings.findChildViewById(rootView, id);
      if (chatMessageView == null) {
        break missingId;
      }

      id = R.id.editTextMessage;
      EmojiEditText editTextMessage = ViewBindings.findChildViewById(rootView, id);
      if (editTextMessage == null) {
        break missingId;
      }

      id = R.id.inputLayoutMessage;
      TextInputLayout inputLayoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutMessage == null) {
        break missingId;
      }

      // The included toolbar is found as a plain View and bound by ToolbarChatBinding, which
      // checks its own children.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarChatBinding binding_toolbar = ToolbarChatBinding.bind(toolbar);

      // The root is cast to LinearLayout, so bind must be given this layout's root; a view of
      // another type throws ClassCastException.
      return new ActivityChatBinding((LinearLayout) rootView, buttonSend, chatMessageView,
          editTextMessage, inputLayoutMessage, binding_toolbar);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
