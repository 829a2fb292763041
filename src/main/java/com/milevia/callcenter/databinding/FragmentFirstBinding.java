/*
 * Gives typed, final references to the children of the fragment_first layout, whose root is a
 * FirstScrollView. The inflate overloads inflate that layout and pass the result to bind, and bind
 * can also wrap a tree inflated elsewhere. bind fetches fourteen children by id in a fixed order.
 * It builds the binding only when all of them are present, and otherwise throws naming the first
 * missing id.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.FirstScrollView;

/**
 * A binding is fixed to one view tree for its whole life, since every field is final; a new tree
 * needs a new bind call.
 */
public final class FragmentFirstBinding implements ViewBinding {
  @NonNull private final FirstScrollView rootView;

  /**
   * Typed as plain View, so whatever widget class the layout puts under this id is accepted;
   * divider1 behaves the same.
   */
  @NonNull public final View divider;

  @NonNull public final View divider1;

  @NonNull public final ImageView ivNext;

  @NonNull public final ImageView ivSearch;

  @NonNull public final TextView textview1;

  @NonNull public final TextView textview2;

  @NonNull public final TextView textview3;

  @NonNull public final TextView textview4;

  @NonNull public final TextView tvCorrect;

  @NonNull public final TextView tvInTime;

  @NonNull public final TextView tvNoPaid;

  @NonNull public final TextView tvOldPlateno;

  @NonNull public final TextView tvPaid;

  @NonNull public final TextView tvTempPlateNo;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private FragmentFirstBinding(@NonNull FirstScrollView rootView, @NonNull View divider,
      @NonNull View divider1, @NonNull ImageView ivNext, @NonNull ImageView ivSearch,
      @NonNull TextView textview1, @NonNull TextView textview2, @NonNull TextView textview3,
      @NonNull TextView textview4, @NonNull TextView tvCorrect, @NonNull TextView tvInTime,
      @NonNull TextView tvNoPaid, @NonNull TextView tvOldPlateno, @NonNull TextView tvPaid,
      @NonNull TextView tvTempPlateNo) {
    this.rootView = rootView;
    this.divider = divider;
    this.divider1 = divider1;
    this.ivNext = ivNext;
    this.ivSearch = ivSearch;
    this.textview1 = textview1;
    this.textview2 = textview2;
    this.textview3 = textview3;
    this.textview4 = textview4;
    this.tvCorrect = tvCorrect;
    this.tvInTime = tvInTime;
    this.tvNoPaid = tvNoPaid;
    this.tvOldPlateno = tvOldPlateno;
    this.tvPaid = tvPaid;
    this.tvTempPlateNo = tvTempPlateNo;
  }

  @Override
  @NonNull
  public FirstScrollView getRoot() {
    // Returns the same FirstScrollView that was passed to bind, typed more narrowly than the View
    // that ViewBinding promises.
    return rootView;
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent only supplies LayoutParams for the root, and
    // adding the root is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_first, parent, false);
    // A true flag with a null parent fails at addView, so callers must pass a parent whenever they
    // ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a FirstScrollView, or the cast at the end throws ClassCastException; that
   * cast happens only after every child was found.
   */
  @NonNull
  public static FragmentFirstBinding bind(@NonNull View rootView) {
    // Look up each required child view; break out on the first missing one.
    int id;
    // A break anywhere in this block skips the return and lands on the throw, with id still set to
    // the lookup that failed.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.iv_next;
      ImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.textview1;
      // As with every lookup here, a view of the wrong class under this id raises
      // ClassCastException at the assignment rather than the missing-view exception.
      TextView textview1 = ViewBindings.findChildViewById(rootView, id);
      if (textview1 == null) {
        break missingId;
      }

      id = R.id.textview2;
      TextView textview2 = ViewBindings.findChildViewById(rootView, id);
      if (textview2 == null) {
        break missingId;
      }

      id = R.id.textview3;
      TextView textview3 = ViewBindings.findChildViewById(rootView, id);
      if (textview3 == null) {
        break missingId;
      }

      id = R.id.textview4;
      TextView textview4 = ViewBindings.findChildViewById(rootView, id);
      if (textview4 == null) {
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

      id = R.id.tv_no_paid;
      TextView tvNoPaid = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPaid == null) {
        break missingId;
      }

      id = R.id.tv_old_plateno;
      TextView tvOldPlateno = ViewBindings.findChildViewById(rootView, id);
      if (tvOldPlateno == null) {
        break missingId;
      }

      id = R.id.tv_paid;
      TextView tvPaid = ViewBindings.findChildViewById(rootView, id);
      if (tvPaid == null) {
        break missingId;
      }

      id = R.id.tv_temp_plateNo;
      TextView tvTempPlateNo = ViewBindings.findChildViewById(rootView, id);
      if (tvTempPlateNo == null) {
        break missingId;
      }

      return new FragmentFirstBinding((FirstScrollView) rootView, divider, divider1, ivNext,
          ivSearch, textview1, textview2, textview3, textview4, tvCorrect, tvInTime, tvNoPaid,
          tvOldPlateno, tvPaid, tvTempPlateNo);
    }
    // Example: if only tv_paid is missing, the first twelve lookups pass, the break leaves id as
    // R.id.tv_paid, and tv_temp_plateNo is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so callers need not declare it; a layout that lacks a required id fails here on
    // its first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
