package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.milevia.callcenter.R;

/**
 * A view binding for the fragment_webview.xml layout file. Provides direct access to every view
 * hierarchy without the boilerplate of view lookups.
 *
 * @see View
 * @see LayoutInflater
 * @see ViewGroup
 */
public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds a binding for the view with id empty_listview rather than the raw view.
   */
  @NonNull
  public final LayoutEmptyListBinding emptyListview;

  /**
   * This is the same object as rootView and is not looked up by id.
   */
  @NonNull
  public final FrameLayout linearlayout;

  @NonNull
  public final XRecyclerView xrecyclerview;

  private FragmentWebviewBinding(@NonNull FrameLayout rootView,
      @NonNull LayoutEmptyListBinding emptyListview, @NonNull FrameLayout linearlayout,
      @NonNull XRecyclerView xrecyclerview) {
    this.rootView = rootView;
    this.emptyListview = emptyListview;
    this.linearlayout = linearlayout;
    this.xrecyclerview = xrecyclerview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the result is the layout root. Passing attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error below can name the missing view.
    int id;
    missingId: {
      id = R.id.empty_listview;
      // Found as a plain View and then handed to LayoutEmptyListBinding.bind, which casts it to
      // that layout's FrameLayout root before xrecyclerview is checked.
      View emptyListview = ViewBindings.findChildViewById(rootView, id);
      if (emptyListview == null) {
        break missingId;
      }
      LayoutEmptyListBinding binding_emptyListview = LayoutEmptyListBinding.bind(emptyListview);

      // ViewBindings.findChildViewById searches only below rootView and never matches the root
      // itself, so the root is reused directly.
      FrameLayout linearlayout = (FrameLayout) rootView;

      id = R.id.xrecyclerview;
      XRecyclerView xrecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (xrecyclerview == null) {
        break missingId;
      }

      return new FragmentWebviewBinding((FrameLayout) rootView, binding_emptyListview, linearlayout,
          xrecyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
