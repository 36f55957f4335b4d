/*
 * Binds the fragment_chats layout, whose SwipeRefreshLayout root holds a RecyclerView and two
 * TextViews. inflate builds the hierarchy and hands it to bind. bind looks up each child by id in
 * a fixed order and builds the binding only if all three are found; otherwise it throws, naming
 * the first absent id. The root is exposed twice, through getRoot and through swipeLayout.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrato.app.R;

/**
 * A view binding class for {@link View} resources in the "layout/fragment_chats.xml" 
 * layout file.
 */
public final class FragmentChatsBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView chatView;

  @NonNull
  public final TextView chatViewDisabled;

  @NonNull
  public final TextView chatViewEmpty;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  private FragmentChatsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView chatView, @NonNull TextView chatViewDisabled,
      @NonNull TextView chatViewEmpty, @NonNull SwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.chatView = chatView;
    this.chatViewDisabled = chatViewDisabled;
    this.chatViewEmpty = chatViewEmpty;
    this.swipeLayout = swipeLayout;
  }

  @NonNull
  @Override
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatsBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static FragmentChatsBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = layoutInflater.inflate(R.layout.fragment_chats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatsBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block, skipping the return and reaching the
    // throw below. At that point id still holds the id that was not found.
    missingId: {
      id = R.id.chatView;
      // findChildViewById searches below rootView and returns null when no view has that id. A
      // non-null result is cast to the declared type, so a wrong class throws ClassCastException
      // instead.
      RecyclerView chatView = ViewBindings.findChildViewById(rootView, id);
      if (chatView == null) {
        break missingId;
      }

      id = R.id.chatViewDisabled;
      TextView chatViewDisabled = ViewBindings.findChildViewById(rootView, id);
      if (chatViewDisabled == null) {
        break missingId;
      }

      id = R.id.chatViewEmpty;
      TextView chatViewEmpty = ViewBindings.findChildViewById(rootView, id);
      if (chatViewEmpty == null) {
        break missingId;
      }

      // swipeLayout is the root itself, so it needs no lookup and is the same object as rootView.
      SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView;

      return new FragmentChatsBinding((SwipeRefreshLayout) rootView, chatView, chatViewDisabled,
          chatViewEmpty, swipeLayout);
    }
    // getResourceName turns the int id back into its package:type/entry name, for example one
    // ending in id/chatViewEmpty when that view is absent, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
