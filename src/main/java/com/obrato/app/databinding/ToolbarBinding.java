/*
 * Binds the toolbar layout, an AppBarLayout root holding a logo, a connection progress bar, the
 * inner Toolbar and an included avatar. The avatar is exposed not as a raw view but as a nested
 * UserAvatarBinding, built from the view found under its id. Binding this toolbar therefore also
 * binds the avatar's own children. Any required view that cannot be found, at either level,
 * surfaces as a NullPointerException naming its resource id.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.obrato.app.R;

/**
 * A view binding class for {@link View} resources in the "layout/toolbar.xml" 
 * layout file.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final ImageView gaLogo;

  @NonNull
  public final ContentLoadingProgressBar progressBarConnection;

  @NonNull
  public final Toolbar toolbarMainInner;

  /**
   * A nested binding whose root is the view found under R.id.userAvatar; its circle, image and
   * stars fields give typed access inside the avatar.
   */
  @NonNull
  public final UserAvatarBinding userAvatar;

  private ToolbarBinding(@NonNull AppBarLayout rootView, @NonNull ImageView gaLogo,
      @NonNull ContentLoadingProgressBar progressBarConnection, @NonNull Toolbar toolbarMainInner,
      @NonNull UserAvatarBinding userAvatar) {
    this.rootView = rootView;
    this.gaLogo = gaLogo;
    this.progressBarConnection = progressBarConnection;
    this.toolbarMainInner = toolbarMainInner;
    this.userAvatar = userAvatar;
  }

  @NonNull
  @Override
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the AppBarLayout root that bind casts, not
    // parent.
    View root = layoutInflater.inflate(R.layout.toolbar, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.gaLogo;
      ImageView gaLogo = ViewBindings.findChildViewById(rootView, id);
      if (gaLogo == null) {
        break missingId;
      }

      id = R.id.progressBarConnection;
      ContentLoadingProgressBar progressBarConnection = ViewBindings.findChildViewById(rootView, id);
      if (progressBarConnection == null) {
        break missingId;
      }

      // The lookup uses the id toolbar_main_inner; the field name toolbarMainInner does not take
      // part in it.
      id = R.id.toolbar_main_inner;
      Toolbar toolbarMainInner = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMainInner == null) {
        break missingId;
      }

      id = R.id.userAvatar;
      // Fetched as a plain View because this method only needs it to exist; typed access comes
      // from the nested binding built next.
      View userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }
      // UserAvatarBinding.bind requires circle, image and stars inside this view. If one is absent
      // it throws its own NullPointerException, which leaves this method directly instead of
      // reaching the throw below.
      UserAvatarBinding binding_userAvatar = UserAvatarBinding.bind(userAvatar);

      return new ToolbarBinding((AppBarLayout) rootView, gaLogo, progressBarConnection,
          toolbarMainInner, binding_userAvatar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names only lookups made in this method; failures inside the nested avatar bind
    // are reported by that call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
