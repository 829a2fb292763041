/*
 * Binds the views of the view_rtsp layout into one object with a field per view. The layout is a
 * FrameLayout root holding a media3 PlayerView, a bottom frame, five ImageViews and a ProgressBar.
 * Callers either call inflate, which builds the tree and passes its root to bind, or pass an
 * already inflated root straight to bind. bind looks up every child by ID and throws on the first
 * one it cannot find, so a finished binding never holds a null view.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ViewRtspBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same view that was passed to bind,
   * cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout flBottom;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivFull;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivPlaySmall;

  @NonNull
  public final ImageView ivStop;

  @NonNull
  public final PlayerView nodeplayerview;

  @NonNull
  public final ProgressBar progressBar;

  private ViewRtspBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout flBottom,
      @NonNull ImageView ivCover, @NonNull ImageView ivFull, @NonNull ImageView ivPlay,
      @NonNull ImageView ivPlaySmall, @NonNull ImageView ivStop, @NonNull PlayerView nodeplayerview,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.flBottom = flBottom;
    this.ivCover = ivCover;
    this.ivFull = ivFull;
    this.ivPlay = ivPlay;
    this.ivPlaySmall = ivPlaySmall;
    this.ivStop = ivStop;
    this.nodeplayerview = nodeplayerview;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRtspBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRtspBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attaching
    // happens in the next step so that bind always gets the layout's own root rather than the
    // parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.view_rtsp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRtspBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before searching. When a lookup returns null and breaks out
    // of this block, id still names the missing view. Lookups run in a fixed order and stop at the
    // first miss.
    missingId: {
      id = R.id.fl_bottom;
      FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
      if (flBottom == null) {
        break missingId;
      }

      id = R.id.iv_cover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.iv_full;
      ImageView ivFull = ViewBindings.findChildViewById(rootView, id);
      if (ivFull == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_play_small;
      ImageView ivPlaySmall = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaySmall == null) {
        break missingId;
      }

      id = R.id.iv_stop;
      ImageView ivStop = ViewBindings.findChildViewById(rootView, id);
      if (ivStop == null) {
        break missingId;
      }

      id = R.id.nodeplayerview;
      PlayerView nodeplayerview = ViewBindings.findChildViewById(rootView, id);
      if (nodeplayerview == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ViewRtspBinding((FrameLayout) rootView, flBottom, ivCover, ivFull, ivPlay,
          ivPlaySmall, ivStop, nodeplayerview, progressBar);
    }
    // Reached only after a break. The ID is turned into its full resource name, such as
    // com.milevia.callcenter:id/iv_stop, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
