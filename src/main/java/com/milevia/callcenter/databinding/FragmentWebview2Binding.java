/*
 * Binds the fragment_webview2 layout, a LinearLayout root holding an ISwipeRefreshLayout and a
 * FrameLayout container. The inflate overloads build the tree and pass its root to bind, which
 * looks up both views by id and returns a binding only when each is found. The first missing id is
 * reported through a NullPointerException carrying its resource name.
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
 * A view binding for the fragment_webview2.xml layout file. Provides direct access to every view
 * hierarchy without the boilerplate of view lookups.
 *
 * @see View
 * @see LayoutInflater
 * @see ViewGroup
 */
public final class FragmentWebview2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ISwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final FrameLayout webviewContainer;

  private FragmentWebview2Binding(@NonNull LinearLayout rootView,
      @NonNull ISwipeRefreshLayout swipeRefreshLayout, @NonNull FrameLayout webviewContainer) {
    this.rootView = rootView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.webviewContainer = webviewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebview2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebview2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params during inflation; addView attaches it
    // afterwards and throws when attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.fragment_webview2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebview2Binding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error below can name the missing view.
    int id;
    // swipeRefreshLayout is looked up first, so when both views are absent the message names only
    // that id.
    missingId: {
      id = R.id.swipeRefreshLayout;
      ISwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.webviewContainer;
      FrameLayout webviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webviewContainer == null) {
        break missingId;
      }

      // Reached only after both lookups succeed; the cast requires the root to be a LinearLayout
      // or throws ClassCastException.
      return new FragmentWebview2Binding((LinearLayout) rootView, swipeRefreshLayout,
          webviewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
