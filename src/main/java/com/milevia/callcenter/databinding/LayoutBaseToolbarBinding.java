/*
 * Binds the layout_base_toolbar layout, a LinearLayout root holding a Toolbar, a divider view and
 * two TextViews for a left menu and a title. inflate builds the tree and passes its root to bind,
 * which looks up the four views by id in a fixed order. A binding comes back only when every view
 * is found; the first absent one instead raises a NullPointerException naming its id.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

/**
 * A view binding for the layout_base_toolbar.xml layout file. Provides direct access to every view
 * hierarchy without the boilerplate of view lookups.
 *
 * @see View
 * @see LayoutInflater
 * @see ViewGroup
 */
public final class LayoutBaseToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar baseToolbar;

  @NonNull
  public final View toolbarDivider;

  @NonNull
  public final TextView tvLeftMenu;

  @NonNull
  public final TextView tvTitle;

  private LayoutBaseToolbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar baseToolbar,
      @NonNull View toolbarDivider, @NonNull TextView tvLeftMenu, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.baseToolbar = baseToolbar;
    this.toolbarDivider = toolbarDivider;
    this.tvLeftMenu = tvLeftMenu;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBaseToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBaseToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for its layout params but attached only through addView,
    // so inflate returns the root itself; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.layout_base_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBaseToolbarBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error below can name the missing view.
    int id;
    // Lookups run base_toolbar, toolbar_divider, tv_left_menu, tv_title; if tv_left_menu is
    // absent, id holds R.id.tv_left_menu and tv_title is never looked up.
    missingId: {
      id = R.id.base_toolbar;
      Toolbar baseToolbar = ViewBindings.findChildViewById(rootView, id);
      if (baseToolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_divider;
      // Typed as plain View, so any view class with the toolbar_divider id satisfies the lookup.
      View toolbarDivider = ViewBindings.findChildViewById(rootView, id);
      if (toolbarDivider == null) {
        break missingId;
      }

      id = R.id.tv_left_menu;
      TextView tvLeftMenu = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftMenu == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast requires a LinearLayout root.
      return new LayoutBaseToolbarBinding((LinearLayout) rootView, baseToolbar, toolbarDivider,
          tvLeftMenu, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
