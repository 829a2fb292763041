/*
 * Binds the fragment_unattended_operation layout, a LinearLayout root with three ImageViews, a
 * TabLayout, a ConstraintLayout and a ViewPager beneath it. The inflate overloads build the tree
 * and hand its root to bind, which looks up the six views by id in a fixed order. Once every
 * lookup succeeds it returns a binding holding typed references to them; the first absent view
 * instead raises a NullPointerException naming that id.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.milevia.callcenter.R;

/**
 * A view binding for the fragment_unattended_operation.xml layout file. Provides direct access to every view
 * hierarchy without the boilerplate of view lookups.
 *
 * @see View
 * @see LayoutInflater
 * @see ViewGroup
 */
public final class FragmentUnattendedOperationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgMine;

  @NonNull
  public final ImageView imgRefresh;

  @NonNull
  public final TabLayout mTabLayout;

  @NonNull
  public final ConstraintLayout toolbar;

  @NonNull
  public final ViewPager unattendedOperationViewpager;

  private FragmentUnattendedOperationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgBack, @NonNull ImageView imgMine, @NonNull ImageView imgRefresh,
      @NonNull TabLayout mTabLayout, @NonNull ConstraintLayout toolbar,
      @NonNull ViewPager unattendedOperationViewpager) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.imgMine = imgMine;
    this.imgRefresh = imgRefresh;
    this.mTabLayout = mTabLayout;
    this.toolbar = toolbar;
    this.unattendedOperationViewpager = unattendedOperationViewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUnattendedOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is attached nowhere and its layout params are not built for
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUnattendedOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching happens through addView
    // below, which throws if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.fragment_unattended_operation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUnattendedOperationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the error below can name the missing view.
    int id;
    // Each failed lookup breaks out with id still set to the view it was after, skipping every
    // later lookup. Example: if img_refresh is absent, img_back and img_mine are found, id holds
    // R.id.img_refresh, mTabLayout, toolbar and the ViewPager are never looked up, and the message
    // ends in id/img_refresh.
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.img_mine;
      ImageView imgMine = ViewBindings.findChildViewById(rootView, id);
      if (imgMine == null) {
        break missingId;
      }

      id = R.id.img_refresh;
      ImageView imgRefresh = ViewBindings.findChildViewById(rootView, id);
      if (imgRefresh == null) {
        break missingId;
      }

      id = R.id.mTabLayout;
      TabLayout mTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (mTabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The lookup result is cast on assignment, so a view of another class at the toolbar id
      // throws ClassCastException here rather than failing the null check.
      ConstraintLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.unattended_operation_viewpager;
      ViewPager unattendedOperationViewpager = ViewBindings.findChildViewById(rootView, id);
      if (unattendedOperationViewpager == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast requires the root to be a
      // LinearLayout.
      return new FragmentUnattendedOperationBinding((LinearLayout) rootView, imgBack, imgMine,
          imgRefresh, mTabLayout, toolbar, unattendedOperationViewpager);
    }
    // getResourceName turns the int id into package:type/entry form, for example
    // com.milevia.callcenter:id/img_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
