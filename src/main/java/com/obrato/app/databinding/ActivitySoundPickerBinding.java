/*
 * Binds the sound picker layout to typed fields. bind finds an empty-list TextView, two
 * RecyclerViews for the default and the full organization lists, a ProgressBar and the included
 * toolbar by id, and stores them in final fields. The toolbar's view is handed to
 * ToolbarBinding.bind, so callers get a nested binding. inflate loads the layout and runs the same
 * bind. A lookup that finds nothing ends bind with an exception instead of a binding.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrato.app.R;

/**
 * A view binding class for {@link View} resources in the "layout/activity_sound_picker.xml" 
 * layout file.
 */
public final class ActivitySoundPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyOrganizationList;

  @NonNull
  public final RecyclerView organizationDefaultList;

  @NonNull
  public final RecyclerView organizationList;

  @NonNull
  public final ProgressBar progressBarOrganizationList;

  /**
   * This is a nested binding for the included toolbar layout, not a plain view, so its own children
   * are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so the only way to get an instance is through bind, after all five views have been
   * found.
   */
  private ActivitySoundPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyOrganizationList, @NonNull RecyclerView organizationDefaultList,
      @NonNull RecyclerView organizationList, @NonNull ProgressBar progressBarOrganizationList,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.emptyOrganizationList = emptyOrganizationList;
    this.organizationDefaultList = organizationDefaultList;
    this.organizationList = organizationList;
    this.progressBarOrganizationList = progressBarOrganizationList;
    this.toolbar = toolbar;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundPickerBinding inflate(@NonNull LayoutInflater layoutInflater) {
    // Without a parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ActivitySoundPickerBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at inflation; attaching is a separate addView,
    // done only when attachToParent is true.
    View root = layoutInflater.inflate(R.layout.activity_sound_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySoundPickerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and each stores its id first, so when a break leaves the block,
    // id holds the first missing view's id.
    missingId: {
      id = R.id.emptyOrganizationList;
      TextView emptyOrganizationList = ViewBindings.findChildViewById(rootView, id);
      if (emptyOrganizationList == null) {
        break missingId;
      }

      id = R.id.organizationDefaultList;
      RecyclerView organizationDefaultList = ViewBindings.findChildViewById(rootView, id);
      if (organizationDefaultList == null) {
        break missingId;
      }

      id = R.id.organizationList;
      RecyclerView organizationList = ViewBindings.findChildViewById(rootView, id);
      if (organizationList == null) {
        break missingId;
      }

      id = R.id.progressBarOrganizationList;
      ProgressBar progressBarOrganizationList = ViewBindings.findChildViewById(rootView, id);
      if (progressBarOrganizationList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The root is cast to LinearLayout, so bind must receive this layout's root; a view of
      // another type throws ClassCastException.
      return new ActivitySoundPickerBinding((LinearLayout) rootView, emptyOrganizationList,
          organizationDefaultList, organizationList, progressBarOrganizationList, binding_toolbar);
    }
    // getResourceName converts the numeric id into its package:type/name form, so the exception
    // names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
