/*
 * Binds the adapter_inpark_correct layout, whose root is a CardView that also serves as the
 * cardview field, with one ImageView and six TextViews inside it. The inflate overloads inflate
 * without attaching, add the root to the parent when asked, and pass it to bind. bind checks the
 * image and the six text views in a fixed order and throws, naming the first absent ID. Otherwise
 * rootView and cardview end up as the same object.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class AdapterInparkCorrectBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Refers to the same CardView as rootView, which getRoot also returns.
   */
  @NonNull
  public final CardView cardview;

  @NonNull
  public final ImageView ivCar;

  @NonNull
  public final TextView tvInTime;

  @NonNull
  public final TextView tvOffline;

  @NonNull
  public final TextView tvOfflineCar;

  @NonNull
  public final TextView tvOnline;

  @NonNull
  public final TextView tvOnlineCar;

  @NonNull
  public final TextView tvParkName;

  private AdapterInparkCorrectBinding(@NonNull CardView rootView, @NonNull CardView cardview,
      @NonNull ImageView ivCar, @NonNull TextView tvInTime, @NonNull TextView tvOffline,
      @NonNull TextView tvOfflineCar, @NonNull TextView tvOnline, @NonNull TextView tvOnlineCar,
      @NonNull TextView tvParkName) {
    this.rootView = rootView;
    this.cardview = cardview;
    this.ivCar = ivCar;
    this.tvInTime = tvInTime;
    this.tvOffline = tvOffline;
    this.tvOfflineCar = tvOfflineCar;
    this.tvOnline = tvOnline;
    this.tvOnlineCar = tvOnlineCar;
    this.tvParkName = tvParkName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterInparkCorrectBinding inflate(@NonNull LayoutInflater inflater) {
    // A binding made this way is detached; its root has no parent until a caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterInparkCorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_inpark_correct, parent, false);
    // With attachToParent true and a null parent, this addView call throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterInparkCorrectBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      // The root card is also exposed as cardview. This cast runs before any lookup, so a root
      // that is not a CardView fails with ClassCastException rather than a missing-ID error.
      CardView cardview = (CardView) rootView;

      id = R.id.iv_car;
      // Lookups start at iv_car; the cardview entry needs none because it is the root.
      ImageView ivCar = ViewBindings.findChildViewById(rootView, id);
      if (ivCar == null) {
        break missingId;
      }

      id = R.id.tv_in_time;
      TextView tvInTime = ViewBindings.findChildViewById(rootView, id);
      if (tvInTime == null) {
        break missingId;
      }

      id = R.id.tv_offline;
      TextView tvOffline = ViewBindings.findChildViewById(rootView, id);
      if (tvOffline == null) {
        break missingId;
      }

      id = R.id.tv_offline_car;
      TextView tvOfflineCar = ViewBindings.findChildViewById(rootView, id);
      if (tvOfflineCar == null) {
        break missingId;
      }

      id = R.id.tv_online;
      TextView tvOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      id = R.id.tv_online_car;
      TextView tvOnlineCar = ViewBindings.findChildViewById(rootView, id);
      if (tvOnlineCar == null) {
        break missingId;
      }

      id = R.id.tv_park_name;
      TextView tvParkName = ViewBindings.findChildViewById(rootView, id);
      if (tvParkName == null) {
        break missingId;
      }

      // This second cast repeats the earlier one and cannot fail here, since a root that is not a
      // CardView already failed at the first cast.
      return new AdapterInparkCorrectBinding((CardView) rootView, cardview, ivCar, tvInTime,
          tvOffline, tvOfflineCar, tvOnline, tvOnlineCar, tvParkName);
    }
    // id names the lookup that failed; if that ID had no resource name, getResourceName would
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
