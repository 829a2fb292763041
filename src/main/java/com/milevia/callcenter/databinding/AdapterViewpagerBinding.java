/*
 * Binds the adapter_viewpager layout: a LinearLayout root containing a GestureImageView and two
 * TextViews, tv_plateno and tv_sure. The inflate overloads inflate the layout without attaching,
 * add it to the parent when asked, and pass the root to bind. bind fetches the three children in a
 * fixed order and throws a NullPointerException naming the first one absent. It builds the binding
 * only when all three are found.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.milevia.callcenter.R;

public final class AdapterViewpagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GestureImageView gestureimageview;

  @NonNull
  public final TextView tvPlateno;

  @NonNull
  public final TextView tvSure;

  private AdapterViewpagerBinding(@NonNull LinearLayout rootView,
      @NonNull GestureImageView gestureimageview, @NonNull TextView tvPlateno,
      @NonNull TextView tvSure) {
    this.rootView = rootView;
    this.gestureimageview = gestureimageview;
    this.tvPlateno = tvPlateno;
    this.tvSure = tvSure;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterViewpagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root: with no parent, no container layout parameters are resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterViewpagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_viewpager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterViewpagerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    // Lookup order is gestureimageview, tv_plateno, tv_sure; with tv_plateno and tv_sure both
    // missing, the message names tv_plateno.
    missingId: {
      id = R.id.gestureimageview;
      GestureImageView gestureimageview = ViewBindings.findChildViewById(rootView, id);
      if (gestureimageview == null) {
        break missingId;
      }

      id = R.id.tv_plateno;
      TextView tvPlateno = ViewBindings.findChildViewById(rootView, id);
      if (tvPlateno == null) {
        break missingId;
      }

      id = R.id.tv_sure;
      TextView tvSure = ViewBindings.findChildViewById(rootView, id);
      if (tvSure == null) {
        break missingId;
      }

      // The LinearLayout cast comes after all three lookups, so a wrong root type throws
      // ClassCastException rather than the missing-view error.
      return new AdapterViewpagerBinding((LinearLayout) rootView, gestureimageview, tvPlateno,
          tvSure);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
