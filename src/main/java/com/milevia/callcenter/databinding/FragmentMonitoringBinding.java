/*
 * Gives typed final references to the children of the fragment_monitoring layout, whose root is a
 * LinearLayout. The inflate overloads inflate that layout and pass it to bind, and a tree inflated
 * elsewhere can go to bind directly. bind looks up eleven children by id and stops at the first
 * one that is absent, throwing with its resource name. A binding is therefore built only from a
 * complete tree.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

/**
 * 监控界面
 */
public final class FragmentMonitoringBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(). Unlike the public fields, it is the root and not a
   * looked-up child.
   */
  @NonNull private final LinearLayout rootView;

  /**
   * 搜索关键字
   */
  @NonNull public final EditText etSearch;

  /**
   * 空状态
   */
  @NonNull public final ImageView ivEmpty;

  @NonNull public final ImageView ivSearch;

  /**
   * 空状态
   */
  @NonNull public final LinearLayout llEmpty;

  @NonNull public final LinearLayout llMonitor;

  /**
   * 监控容器
   */
  @NonNull public final LinearLayout llMonitorContainer;

  /**
   * 搜索容器
   */
  @NonNull public final LinearLayout llSearch;

  @NonNull public final RelativeLayout rlResearch;

  /**
   * A ListView rather than a RecyclerView; the lookup requires the view under search_list to be a
   * ListView or a subclass.
   */
  @NonNull public final ListView searchList;

  @NonNull public final TextView tvEmpty;

  /**
   * 停车场名字
   */
  @NonNull public final TextView tvParkName;

  /**
   * Private so that bind is the only source of instances, each built from non-null views.
   */
  private FragmentMonitoringBinding(@NonNull LinearLayout rootView, @NonNull EditText etSearch,
      @NonNull ImageView ivEmpty, @NonNull ImageView ivSearch, @NonNull LinearLayout llEmpty,
      @NonNull LinearLayout llMonitor, @NonNull LinearLayout llMonitorContainer,
      @NonNull LinearLayout llSearch, @NonNull RelativeLayout rlResearch,
      @NonNull ListView searchList, @NonNull TextView tvEmpty, @NonNull TextView tvParkName) {
    this.rootView = rootView;
    this.etSearch = etSearch;
    this.ivEmpty = ivEmpty;
    this.ivSearch = ivSearch;
    this.llEmpty = llEmpty;
    this.llMonitor = llMonitor;
    this.llMonitorContainer = llMonitorContainer;
    this.llSearch = llSearch;
    this.rlResearch = rlResearch;
    this.searchList = searchList;
    this.tvEmpty = tvEmpty;
    this.tvParkName = tvParkName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMonitoringBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, which leaves the root detached and without parent-derived
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMonitoringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false returns the layout root itself. A true
    // attachToParent then adds it, which requires the parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_monitoring, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMonitoringBinding bind(@NonNull View rootView) {
    // Look up each required child view; break out on the first missing one.
    int id;
    // A break skips the return at the end of this block, so the code after it runs only for a
    // missing view, with id set to that view's id.
    missingId: {
      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.iv_empty;
      ImageView ivEmpty = ViewBindings.findChildViewById(rootView, id);
      if (ivEmpty == null) {
        break missingId;
      }

      id = R.id.iv_search;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.ll_monitor;
      LinearLayout llMonitor = ViewBindings.findChildViewById(rootView, id);
      if (llMonitor == null) {
        break missingId;
      }

      id = R.id.ll_monitor_container;
      LinearLayout llMonitorContainer = ViewBindings.findChildViewById(rootView, id);
      if (llMonitorContainer == null) {
        break missingId;
      }

      id = R.id.ll_search;
      LinearLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = R.id.rl_research;
      RelativeLayout rlResearch = ViewBindings.findChildViewById(rootView, id);
      if (rlResearch == null) {
        break missingId;
      }

      id = R.id.search_list;
      // If the view under this id exists but is not a ListView, the assignment throws
      // ClassCastException instead of the missing-view error.
      ListView searchList = ViewBindings.findChildViewById(rootView, id);
      if (searchList == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_park_name;
      TextView tvParkName = ViewBindings.findChildViewById(rootView, id);
      if (tvParkName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all eleven children were found.
      return new FragmentMonitoringBinding((LinearLayout) rootView, etSearch, ivEmpty, ivSearch,
          llEmpty, llMonitor, llMonitorContainer, llSearch, rlResearch, searchList, tvEmpty,
          tvParkName);
    }
    // Example: with ll_search missing, the first six lookups pass, id is R.id.ll_search at the
    // break, and the message ends in its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
