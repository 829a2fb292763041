/*
 * Binds the adapter_keyboard_layout layout, whose root is a single TextView with no children to
 * look up; the binding exposes only that TextView through getRoot.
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

public final class AdapterKeyboardLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private AdapterKeyboardLayoutBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind always receives the TextView root rather than the parent.
    View root = inflater.inflate(R.layout.adapter_keyboard_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterKeyboardLayoutBinding bind(@NonNull View rootView) {
    // This runtime guard is needed because @NonNull is not enforced; a root of any other type
    // fails on the TextView cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AdapterKeyboardLayoutBinding((TextView) rootView);
  }
}
