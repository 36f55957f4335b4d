/*
 * Binds the item_organization_sound layout, a MaterialCardView root holding two TextViews,
 * organization and sound. Inflation always ends in bind, which requires both children by id. If
 * either is absent it fails fast with a NullPointerException naming the first one not found.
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

/**
 * A view binding class for {@link View} resources in the "layout/item_organization_sound.xml" 
 * layout file.
 */
public final class ItemOrganizationSoundBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView organization;

  @NonNull
  public final TextView sound;

  private ItemOrganizationSoundBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView organization, @NonNull TextView sound) {
    this.rootView = rootView;
    this.organization = organization;
    this.sound = sound;
  }

  @NonNull
  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrganizationSoundBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ItemOrganizationSoundBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the call returns the card itself, so bind receives the layout root rather
    // than parent.
    View root = layoutInflater.inflate(R.layout.item_organization_sound, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since addView is called on it without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrganizationSoundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // organization is looked up first, so when both children are absent the error names
      // organization.
      id = R.id.organization;
      TextView organization = ViewBindings.findChildViewById(rootView, id);
      if (organization == null) {
        break missingId;
      }

      id = R.id.sound;
      TextView sound = ViewBindings.findChildViewById(rootView, id);
      if (sound == null) {
        break missingId;
      }

      // The root is cast last, so an absent child is reported before a wrong root type would
      // surface as ClassCastException.
      return new ItemOrganizationSoundBinding((MaterialCardView) rootView, organization, sound);
    }
    // Only reachable by a break; id identifies the child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
