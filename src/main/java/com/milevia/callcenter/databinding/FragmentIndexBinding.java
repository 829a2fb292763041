/*
 * Binds the four children of the fragment_index layout, under a RelativeLayout root, to typed
 * final fields. Callers inflate the layout through an inflate overload or hand an existing tree to
 * bind. bind looks up each child by id and throws, naming the id, as soon as one is absent.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.FilterTextView;

public final class FragmentIndexBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  /**
   * 停车场搜索
   */
  @NonNull public final EditText etParkName;

  @NonNull public final LinearLayout llParkData;

  /**
   * 停车场列表
   */
  @NonNull public final RecyclerView recyclerView;

  /**
   * 车道选择
   */
  @NonNull public final FilterTextView tvLaneName1;

  private FragmentIndexBinding(@NonNull RelativeLayout rootView, @NonNull EditText etParkName,
      @NonNull LinearLayout llParkData, @NonNull RecyclerView recyclerView,
      @NonNull FilterTextView tvLaneName1) {
    this.rootView = rootView;
    this.etParkName = etParkName;
    this.llParkData = llParkData;
    this.recyclerView = recyclerView;
    this.tvLaneName1 = tvLaneName1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that bind works on the layout root itself. When
    // attachToParent is true, the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView is a RelativeLayout; otherwise the cast at construction throws
   * ClassCastException.
   */
  @NonNull
  public static FragmentIndexBinding bind(@NonNull View rootView) {
    // Look up each required child view; break out on the first missing one.
    int id;
    missingId: {
      id = R.id.et_park_name;
      EditText etParkName = ViewBindings.findChildViewById(rootView, id);
      if (etParkName == null) {
        break missingId;
      }

      id = R.id.ll_park_data;
      LinearLayout llParkData = ViewBindings.findChildViewById(rootView, id);
      if (llParkData == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      // Bound as the androidx RecyclerView, so a RecyclerView subclass under this id also passes,
      // since the assignment only needs a compatible type.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_lane_name1;
      FilterTextView tvLaneName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLaneName1 == null) {
        break missingId;
      }

      return new FragmentIndexBinding((RelativeLayout) rootView, etParkName, llParkData,
          recyclerView, tvLaneName1);
    }
    // Example: if et_park_name is absent, the break fires on the first lookup, id stays
    // R.id.et_park_name, and none of the other three are checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
