/*
 * Binds the adapter_monitor_item layout: a LinearLayout root holding an RtspPlayer and a TextView
 * with IDs rtspplayer and tv_lane_name. The inflate overloads inflate the layout, optionally add
 * it to a parent, and pass the root to bind, which finds both children or throws naming the first
 * missing one.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.RtspPlayer;

public final class AdapterMonitorItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RtspPlayer rtspplayer;

  @NonNull
  public final TextView tvLaneName;

  private AdapterMonitorItemBinding(@NonNull LinearLayout rootView,
      @NonNull RtspPlayer rtspplayer, @NonNull TextView tvLaneName) {
    this.rootView = rootView;
    this.rtspplayer = rtspplayer;
    this.tvLaneName = tvLaneName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterMonitorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterMonitorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the return value as the item root; attachment, if asked
    // for, is done by addView below.
    View root = inflater.inflate(R.layout.adapter_monitor_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterMonitorItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.rtspplayer;
      RtspPlayer rtspplayer = ViewBindings.findChildViewById(rootView, id);
      if (rtspplayer == null) {
        break missingId;
      }

      // This lookup is reached only once rtspplayer was found, so if both views are absent the
      // error names rtspplayer.
      id = R.id.tv_lane_name;
      TextView tvLaneName = ViewBindings.findChildViewById(rootView, id);
      if (tvLaneName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed.
      return new AdapterMonitorItemBinding((LinearLayout) rootView, rtspplayer, tvLaneName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
