/*
 * Binds the view_slide_validator layout, a LinearLayout root with two ImageViews, a ProgressBar
 * and a SlideView, into fields the caller can use directly. inflate builds the view tree and hands
 * its root to bind, and bind can also wrap a root that was inflated elsewhere. bind checks the
 * four children in order and throws with the resource name of the first one it cannot find.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.SlideView;

public final class ViewSlideValidatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivSlide;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final SlideView slide;

  private ViewSlideValidatorBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivBg,
      @NonNull ImageView ivSlide, @NonNull ProgressBar progressbar, @NonNull SlideView slide) {
    this.rootView = rootView;
    this.ivBg = ivBg;
    this.ivSlide = ivSlide;
    this.progressbar = progressbar;
    this.slide = slide;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSlideValidatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSlideValidatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding the root by hand keeps the returned view the
    // layout root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_slide_validator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSlideValidatorBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the ID of the missing child for
    // the error message below.
    missingId: {
      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.iv_slide;
      ImageView ivSlide = ViewBindings.findChildViewById(rootView, id);
      if (ivSlide == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.slide;
      SlideView slide = ViewBindings.findChildViewById(rootView, id);
      if (slide == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ViewSlideValidatorBinding((LinearLayout) rootView, ivBg, ivSlide, progressbar,
          slide);
    }
    // The resource name, not the raw integer ID, goes into the message, so the failure names the
    // view directly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
