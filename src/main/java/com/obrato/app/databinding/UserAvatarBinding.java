/*
 * Binds the user_avatar layout, a ConstraintLayout root with three image views: circle, image and
 * stars. Callers use it standalone through inflate and bind. ToolbarBinding also calls bind
 * directly on the avatar view it finds inside the toolbar. bind requires all three children and
 * otherwise throws, naming the first absent id.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrato.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A view binding class for {@link View} resources in the "layout/user_avatar.xml" 
 * layout file.
 */
public final class UserAvatarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView circle;

  @NonNull
  public final CircleImageView image;

  @NonNull
  public final ImageView stars;

  private UserAvatarBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView circle,
      @NonNull CircleImageView image, @NonNull ImageView stars) {
    this.rootView = rootView;
    this.circle = circle;
    this.image = image;
    this.stars = stars;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserAvatarBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static UserAvatarBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the ConstraintLayout itself, which bind then casts.
    View root = layoutInflater.inflate(R.layout.user_avatar, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserAvatarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // circle is checked first, so a root lacking all three children reports circle.
      id = R.id.circle;
      ImageView circle = ViewBindings.findChildViewById(rootView, id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.image;
      CircleImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.stars;
      ImageView stars = ViewBindings.findChildViewById(rootView, id);
      if (stars == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; when called from ToolbarBinding this is the view
      // found under R.id.userAvatar.
      return new UserAvatarBinding((ConstraintLayout) rootView, circle, image, stars);
    }
    // Only reachable through a break; id names the absent child, and the exception propagates to
    // any enclosing bind that called this one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
