/*
 * Binds the fragment_refresh_webview layout, a LinearLayout root that holds a FrameLayout content
 * area and an ISwipeRefreshLayout. inflate builds the tree and hands its root to bind, which looks
 * up the two views by id and throws a NullPointerException naming the first one it cannot find, or
 * returns a binding holding both.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.ISwipeRefreshLayout;

/**
 * A view binding for the fragment_refresh_webview.xml layout file. Provides direct access to every view
 * hierarchy without the boilerplate of view lookups.
 *
 * @see View
 * @see LayoutInflater
 * @see ViewGroup
 */
public final class FragmentRefreshWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final ISwipeRefreshLayout swiprefresh;

  private FragmentRefreshWebviewBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout flContent, @NonNull ISwipeRefreshLayout swiprefresh) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.swiprefresh = swiprefresh;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRefreshWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRefreshWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while inflating with attach set to false lets the root's layout params be
    // built for that parent; addView then attaches it, and throws if attachToParent is true while
    // parent is null.
    View root = inflater.inflate(R.layout.fragment_refresh_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRefreshWebviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error below can name the missing view.
    int id;
    // fl_content is looked up before swiprefresh, so when both are absent the message names only
    // fl_content.
    missingId: {
      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.swiprefresh;
      ISwipeRefreshLayout swiprefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiprefresh == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentRefreshWebviewBinding((LinearLayout) rootView, flContent, swiprefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
