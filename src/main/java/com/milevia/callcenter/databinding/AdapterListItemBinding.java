/*
 * Wraps the adapter_list_item layout, which is a single TextView; bind only casts the root, so
 * there are no child IDs to report.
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

public final class AdapterListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AdapterListItemBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached item view with no parent, so no container layout parameters are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterListItemBinding bind(@NonNull View rootView) {
    // The explicit check turns a null root into a NullPointerException naming rootView; a root
    // that is not a TextView throws ClassCastException on the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AdapterListItemBinding((TextView) rootView);
  }
}
