/*
 * Binds the fragment_web layout, a LinearLayout root holding a FrameLayout web container, a status
 * bar view and an ISwipeRefreshLayout. inflate builds the tree and passes its root to bind, which
 * looks up the three views by id in order. The binding is created only if every lookup succeeds;
 * otherwise a NullPointerException names the first missing id.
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
 * A view binding for the fragment_web.xml layout file. Provides direct access to every view
 * hierarchy without the boilerplate of view lookups.
 *
 * @see View
 * @see LayoutInflater
 * @see ViewGroup
 */
public final class FragmentWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flWebContainer;

  /**
   * Typed as plain View, so any view class carrying the statusBarView id passes the lookup; only
   * its absence fails bind.
   */
  @NonNull
  public final View statusBarView;

  @NonNull
  public final ISwipeRefreshLayout swipeRefreshLayout;

  private FragmentWebBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flWebContainer,
      @NonNull View statusBarView, @NonNull ISwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.flWebContainer = flWebContainer;
    this.statusBarView = statusBarView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching builds the root's layout params for that parent
    // while inflate still returns the root; addView then attaches it and throws if attachToParent
    // is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error below can name the missing view.
    int id;
    // Lookups run fl_web_container, statusBarView, swipeRefreshLayout; if statusBarView is absent,
    // id holds R.id.statusBarView and swipeRefreshLayout is never looked up.
    missingId: {
      id = R.id.fl_web_container;
      FrameLayout flWebContainer = ViewBindings.findChildViewById(rootView, id);
      if (flWebContainer == null) {
        break missingId;
      }

      id = R.id.statusBarView;
      View statusBarView = ViewBindings.findChildViewById(rootView, id);
      if (statusBarView == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      ISwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new FragmentWebBinding((LinearLayout) rootView, flWebContainer, statusBarView,
          swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
