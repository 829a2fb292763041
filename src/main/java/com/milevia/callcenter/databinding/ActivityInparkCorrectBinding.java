/*
 * Binds the single ViewPager of the in-park-correct layout to a typed field. inflate builds the
 * tree from R.layout.activity_inpark_correct and passes its root to bind. bind finds the pager by
 * id below that root and, only if it is found, wraps it with the LinearLayout root; a missing
 * pager makes bind throw instead.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.milevia.callcenter.R;

public final class ActivityInparkCorrectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager correctViewpager;

  private ActivityInparkCorrectBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager correctViewpager) {
    this.rootView = rootView;
    this.correctViewpager = correctViewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInparkCorrectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInparkCorrectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching is done by hand below, so bind
    // receives that root and not the parent.
    View root = inflater.inflate(R.layout.activity_inpark_correct, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInparkCorrectBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.correct_viewpager;
      ViewPager correctViewpager = ViewBindings.findChildViewById(rootView, id);
      if (correctViewpager == null) {
        break missingId;
      }

      return new ActivityInparkCorrectBinding((LinearLayout) rootView, correctViewpager);
    }
    // Runs only when the pager lookup failed, with id still holding R.id.correct_viewpager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
