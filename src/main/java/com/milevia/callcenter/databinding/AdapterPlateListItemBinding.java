/*
 * Binds the adapter_plate_list_item layout, a LinearLayout root with an ImageView iv_plate and a
 * TextView tv_plateno. The inflate overloads inflate the layout, attach it when asked, and pass
 * the root to bind, which finds both children or throws with the resource name of the first absent
 * one.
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

public final class AdapterPlateListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivPlate;

  @NonNull
  public final TextView tvPlateno;

  private AdapterPlateListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivPlate,
      @NonNull TextView tvPlateno) {
    this.rootView = rootView;
    this.ivPlate = ivPlate;
    this.tvPlateno = tvPlateno;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterPlateListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterPlateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the View returned is always the item root; when
    // attachToParent is true it is added afterward, and a null parent then throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.adapter_plate_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterPlateListItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.iv_plate;
      // Assignment to ImageView means a view of another type under iv_plate throws
      // ClassCastException.
      ImageView ivPlate = ViewBindings.findChildViewById(rootView, id);
      if (ivPlate == null) {
        break missingId;
      }

      id = R.id.tv_plateno;
      TextView tvPlateno = ViewBindings.findChildViewById(rootView, id);
      if (tvPlateno == null) {
        break missingId;
      }

      return new AdapterPlateListItemBinding((LinearLayout) rootView, ivPlate, tvPlateno);
    }
    // id is left at the failed lookup's ID when the block is exited by break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
