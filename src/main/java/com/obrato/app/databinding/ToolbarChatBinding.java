/*
 * Binds the toolbar_chat layout, an AppBarLayout root holding a back button, a chat image, a title
 * and subtitle in a container, a connection progress bar and the inner Toolbar. bind looks up the
 * seven children by id in a fixed order and stops at the first absent one. The shared id variable
 * then carries that id to a single throw, which reports it by resource name. The root is cast and
 * the binding built only when every lookup succeeds, so each public field is non-null once
 * construction finishes.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.obrato.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A view binding class for {@link View} resources in the "layout/toolbar_chat.xml" 
 * layout file.
 */
public final class ToolbarChatBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  /**
   * Like every field here, final and set once in the constructor to the view that bind found.
   */
  @NonNull
  public final AppCompatImageButton back;

  @NonNull
  public final CircleImageView chatImage;

  @NonNull
  public final AppCompatTextView chatSubtitle;

  @NonNull
  public final AppCompatTextView chatTitle;

  @NonNull
  public final ContentLoadingProgressBar progressBarConnection;

  @NonNull
  public final LinearLayoutCompat titleSubtitleContainer;

  @NonNull
  public final Toolbar toolbarChatInner;

  private ToolbarChatBinding(@NonNull AppBarLayout rootView, @NonNull AppCompatImageButton back,
      @NonNull CircleImageView chatImage, @NonNull AppCompatTextView chatSubtitle,
      @NonNull AppCompatTextView chatTitle,
      @NonNull ContentLoadingProgressBar progressBarConnection,
      @NonNull LinearLayoutCompat titleSubtitleContainer, @NonNull Toolbar toolbarChatInner) {
    this.rootView = rootView;
    this.back = back;
    this.chatImage = chatImage;
    this.chatSubtitle = chatSubtitle;
    this.chatTitle = chatTitle;
    this.progressBarConnection = progressBarConnection;
    this.titleSubtitleContainer = titleSubtitleContainer;
    this.toolbarChatInner = toolbarChatInner;
  }

  @NonNull
  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarChatBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ToolbarChatBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflated AppBarLayout is returned, which is what bind casts.
    View root = layoutInflater.inflate(R.layout.toolbar_chat, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarChatBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup; after a break it is the id reported.
    int id;
    missingId: {
      id = R.id.back;
      AppCompatImageButton back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.chatImage;
      CircleImageView chatImage = ViewBindings.findChildViewById(rootView, id);
      if (chatImage == null) {
        break missingId;
      }

      id = R.id.chatSubtitle;
      AppCompatTextView chatSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (chatSubtitle == null) {
        break missingId;
      }

      id = R.id.chatTitle;
      AppCompatTextView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      // This id also appears in ToolbarBinding, but each binding resolves it only below its own
      // root.
      id = R.id.progressBarConnection;
      ContentLoadingProgressBar progressBarConnection = ViewBindings.findChildViewById(rootView, id);
      if (progressBarConnection == null) {
        break missingId;
      }

      id = R.id.titleSubtitleContainer;
      LinearLayoutCompat titleSubtitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleSubtitleContainer == null) {
        break missingId;
      }

      // The lookup uses the id toolbar_chat_inner, which maps to the field toolbarChatInner.
      id = R.id.toolbar_chat_inner;
      Toolbar toolbarChatInner = ViewBindings.findChildViewById(rootView, id);
      if (toolbarChatInner == null) {
        break missingId;
      }

      // The root is cast after all lookups, so a root that is not an AppBarLayout throws
      // ClassCastException rather than the missing-view exception.
      return new ToolbarChatBinding((AppBarLayout) rootView, back, chatImage, chatSubtitle,
          chatTitle, progressBarConnection, titleSubtitleContainer, toolbarChatInner);
    }
    // Reached only after a break; the message names the first child, in lookup order, that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
