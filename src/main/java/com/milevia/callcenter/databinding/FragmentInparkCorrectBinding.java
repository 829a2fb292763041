/*
 * Binds the children of the fragment_inpark_correct layout, whose root is a LinearLayout, to typed
 * final fields. Either inflate overload inflates that layout and then delegates to bind, so both
 * paths apply the same checks. bind looks up seven children by id in a fixed order and constructs
 * the binding only if all of them exist.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.EditPlateNoLayout;

public final class FragmentInparkCorrectBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final ImageView ivCarImg;

  /**
   * A child LinearLayout found by id. It is distinct from the root, which is reachable only
   * through getRoot().
   */
  @NonNull public final LinearLayout llCorrect;

  @NonNull public final TextView tvCorrect;

  @NonNull public final TextView tvInTime;

  @NonNull public final TextView tvOfflineCar;

  @NonNull public final TextView tvOnlineCar;

  /**
   * Typed as EditPlateNoLayout, so the view under tv_plateno must be that class or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull public final EditPlateNoLayout tvPlateno;

  /**
   * Called only from bind, once all seven lookups have returned non-null views.
   */
  private FragmentInparkCorrectBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCarImg, @NonNull LinearLayout llCorrect, @NonNull TextView tvCorrect,
      @NonNull TextView tvInTime, @NonNull TextView tvOfflineCar, @NonNull TextView tvOnlineCar,
      @NonNull EditPlateNoLayout tvPlateno) {
    this.rootView = rootView;
    this.ivCarImg = ivCarImg;
    this.llCorrect = llCorrect;
    this.tvCorrect = tvCorrect;
    this.tvInTime = tvInTime;
    this.tvOfflineCar = tvOfflineCar;
    this.tvOnlineCar = tvOnlineCar;
    this.tvPlateno = tvPlateno;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInparkCorrectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInparkCorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root rather than the parent,
    // which is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_inpark_correct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout. Only its descendants are searched, so an id on the root
   * itself would not satisfy a lookup.
   */
  @NonNull
  public static FragmentInparkCorrectBinding bind(@NonNull View rootView) {
    // Look up each required child view; break out on the first missing one.
    int id;
    missingId: {
      id = R.id.iv_car_img;
      ImageView ivCarImg = ViewBindings.findChildViewById(rootView, id);
      if (ivCarImg == null) {
        break missingId;
      }

      id = R.id.ll_correct;
      LinearLayout llCorrect = ViewBindings.findChildViewById(rootView, id);
      if (llCorrect == null) {
        break missingId;
      }

      id = R.id.tv_correct;
      TextView tvCorrect = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrect == null) {
        break missingId;
      }

      id = R.id.tv_in_time;
      TextView tvInTime = ViewBindings.findChildViewById(rootView, id);
      if (tvInTime == null) {
        break missingId;
      }

      id = R.id.tv_offline_car;
      TextView tvOfflineCar = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineCar == null) {
        break missingId;
      }

      id = R.id.tv_online_car;
      TextView tvOnlineCar = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineCar == null) {
        break missingId;
      }

      id = R.id.tv_plateno;
      EditPlateNoLayout tvPlateno = ViewBindings.findChildViewById(rootView, id);
      if (tvPlateno == null) {
        break missingId;
      }

      return new FragmentInparkCorrectBinding((LinearLayout) rootView, ivCarImg, llCorrect,
          tvCorrect, tvInTime, tvOfflineCar, tvOnlineCar, tvPlateno);
    }
    // Example: if tv_online_car is missing, five lookups succeed, id is R.id.tv_online_car at the
    // break, and the message carries that id's resource name; tv_plateno is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
