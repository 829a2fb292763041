/*
 * Binds the adapter_search_item layout, whose root is itself a TextView; the binding holds only
 * that root and looks up no children.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.milevia.callcenter.R;

public final class AdapterSearchItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AdapterSearchItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterSearchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The returned View is always the TextView root, since any attaching is done by addView rather
    // than by the inflater.
    View root = inflater.inflate(R.layout.adapter_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterSearchItemBinding bind(@NonNull View rootView) {
    // @NonNull is not checked at run time, so null is rejected here; a root of another type fails
    // on the TextView cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AdapterSearchItemBinding((TextView) rootView);
  }
}
