/*
 * Binds the overview activity layout to typed fields. inflate loads the layout and hands its root
 * to bind, which finds the bottom navigation view, the fragment container and the included toolbar
 * by id. The toolbar view is bound again through ToolbarBinding.bind and exposed as that binding.
 * A missing view makes bind throw, naming the missing id's resource name.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obrato.app.R;

/**
 * A view binding class for {@link View} resources in the "layout/activity_overview.xml" 
 * layout file.
 */
public final class ActivityOverviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  /**
   * The fragments of the bottom navigation are placed in this container.
   */
  @NonNull
  public final FrameLayout overviewContainer;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Private, so every instance comes from bind with all three views already found.
   */
  private ActivityOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout overviewContainer,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.overviewContainer = overviewContainer;
    this.toolbar = toolbar;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOverviewBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static ActivityOverviewBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the view is attached by addView, and only when
    // attachToParent is true.
    View root = layoutInflater.inflate(R.layout.activity_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOverviewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds the id of the first view that was
    // not found.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.overviewContainer;
      FrameLayout overviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (overviewContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      // The cast requires the view given to bind to be a LinearLayout, as this layout's root is;
      // any other type throws ClassCastException.
      return new ActivityOverviewBinding((LinearLayout) rootView, bottomNavigation,
          overviewContainer, binding_toolbar);
    }
    // The numeric id becomes its package:type/name form, so the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
