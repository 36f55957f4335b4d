/*
 * Wraps the root LinearLayout of the dialog_progress layout so callers reach it through getRoot.
 * The layout exposes no child views, so binding is only a null check and a cast. Both inflate
 * overloads end in bind, which also accepts a view inflated elsewhere.
 */
package com.obrato.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obrato.app.R;

/**
 * A view binding class for {@link View} resources in the "layout/dialog_progress.xml" 
 * layout file.
 */
public final class DialogProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogProgressBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater layoutInflater) {
    return inflate(layoutInflater, null, false);
  }

  @NonNull
  public static DialogProgressBinding inflate(@NonNull LayoutInflater layoutInflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so inflate returns the new view itself rather than parent, while parent
    // still supplies layout params; attaching is done separately below.
    View root = layoutInflater.inflate(R.layout.dialog_progress, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProgressBinding bind(@NonNull View rootView) {
    // The @NonNull annotation does not stop a null argument at run time, so this check throws a
    // named exception before the cast is reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new DialogProgressBinding((LinearLayout) rootView);
  }
}
