/*
 * Wraps the fragment_next layout, whose root is a NextScrollView, and holds typed references to
 * ten views found beneath it so callers skip their own lookups. Both inflate overloads build the
 * view tree and pass its root to bind, which looks up each required view by id in a fixed order
 * and builds the binding only once every one is found. The first absent view stops the search and
 * raises a NullPointerException naming its id, so a layout edit that drops or renames one of these
 * ids fails at bind time rather than on later use.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.NextScrollView;

/**
 * A view binding for the fragment_next.xml layout file. Provides direct access to every view
 * hierarchy without the boilerplate of view lookups.
 *
 * @see View
 * @see LayoutInflater
 * @see ViewGroup
 */
public final class FragmentNextBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts whatever root it receives to NextScrollView, so a root of any
   * other type throws ClassCastException there.
   */
  @NonNull
  private final NextScrollView rootView;

  @NonNull
  public final ImageView ivPrevious;

  @NonNull
  public final ToggleButton toggleBtnOff;

  @NonNull
  public final ToggleButton toggleBtnOn;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvOff1;

  @NonNull
  public final TextView tvOpen;

  @NonNull
  public final TextView tvScreenShot;

  private FragmentNextBinding(@NonNull NextScrollView rootView, @NonNull ImageView ivPrevious,
      @NonNull ToggleButton toggleBtnOff, @NonNull ToggleButton toggleBtnOn, @NonNull TextView tv1,
      @NonNull TextView tv2, @NonNull TextView tv3, @NonNull TextView tvClose,
      @NonNull TextView tvOff1, @NonNull TextView tvOpen, @NonNull TextView tvScreenShot) {
    this.rootView = rootView;
    this.ivPrevious = ivPrevious;
    this.toggleBtnOff = toggleBtnOff;
    this.toggleBtnOn = toggleBtnOn;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tvClose = tvClose;
    this.tvOff1 = tvOff1;
    this.tvOpen = tvOpen;
    this.tvScreenShot = tvScreenShot;
  }

  @Override
  @NonNull
  public NextScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNextBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes get no parent to build layout params for,
    // and the view is attached to nothing; the caller must add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for it; attaching is done by
    // addView below so that inflate returns the layout root rather than the parent. A true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_next, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing id throws while the root already sits inside parent.
    return bind(root);
  }

  @NonNull
  public static FragmentNextBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error below can name the missing view.
    int id;
    // A break is the only way out of this block to the throw below; on a break, id still holds the
    // id whose lookup just returned null, and the views after it are never looked up. Example: if
    // tv2 is absent, the four lookups before it succeed, id is R.id.tv2, and tv3 through
    // tv_screen_shot are skipped.
    missingId: {
      id = R.id.iv_previous;
      ImageView ivPrevious = ViewBindings.findChildViewById(rootView, id);
      if (ivPrevious == null) {
        break missingId;
      }

      id = R.id.toggle_btn_off;
      ToggleButton toggleBtnOff = ViewBindings.findChildViewById(rootView, id);
      if (toggleBtnOff == null) {
        break missingId;
      }

      id = R.id.toggle_btn_on;
      ToggleButton toggleBtnOn = ViewBindings.findChildViewById(rootView, id);
      if (toggleBtnOn == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_off1;
      TextView tvOff1 = ViewBindings.findChildViewById(rootView, id);
      if (tvOff1 == null) {
        break missingId;
      }

      id = R.id.tv_open;
      TextView tvOpen = ViewBindings.findChildViewById(rootView, id);
      if (tvOpen == null) {
        break missingId;
      }

      id = R.id.tv_screen_shot;
      TextView tvScreenShot = ViewBindings.findChildViewById(rootView, id);
      if (tvScreenShot == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null.
      return new FragmentNextBinding((NextScrollView) rootView, ivPrevious, toggleBtnOff,
          toggleBtnOn, tv1, tv2, tv3, tvClose, tvOff1, tvOpen, tvScreenShot);
    }
    // Example message: "Missing required view with ID: com.milevia.callcenter:id/tv1".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
