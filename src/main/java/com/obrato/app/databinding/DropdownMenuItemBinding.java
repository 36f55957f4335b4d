/*
 * Binds the dropdown_menu_item layout, whose root is a single TextView. It exposes that view both
 * through getRoot and through the public textView field. Inflation always routes through bind,
 * which checks for null and casts.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obrato.app.R;

/**
 * A view binding class for {@link View} resources in the "layout/dropdown_menu_item.xml" 
 * layout file.
 */
public final class DropdownMenuItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private DropdownMenuItemBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @NonNull
  @Override
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DropdownMenuItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static DropdownMenuItemBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout params; with attach false the returned view is the
    // TextView root, which bind can cast.
    View root = layoutInflater.inflate(R.layout.dropdown_menu_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DropdownMenuItemBinding bind(@NonNull View rootView) {
    // Checked explicitly because @NonNull is not enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the text view itself, so textView and rootView hold the same object and no child
    // lookup is needed. A root of any other class throws ClassCastException here.
    TextView textView = (TextView) rootView;

    return new DropdownMenuItemBinding((TextView) rootView, textView);
  }
}
