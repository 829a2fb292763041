/*
 * Binds seven child views of the identify-setting layout to typed final fields, so callers reach
 * them without doing their own lookups. Either inflate overload builds the view tree from
 * R.layout.activity_identify_setting and hands its root to bind. bind looks up each child by id
 * and passes them, with the root, to the private constructor. A binding is made only when every
 * lookup succeeds; otherwise bind throws before any instance exists. getRoot returns the
 * LinearLayout root, which is the view a caller places on screen.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityIdentifySettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActive;

  @NonNull
  public final Button btnShow;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final LinearLayout llActive;

  @NonNull
  public final RelativeLayout rlIdentify;

  @NonNull
  public final Switch switchIdentify;

  @NonNull
  public final TextView tvSn;

  private ActivityIdentifySettingBinding(@NonNull LinearLayout rootView, @NonNull Button btnActive,
      @NonNull Button btnShow, @NonNull EditText etCode, @NonNull LinearLayout llActive,
      @NonNull RelativeLayout rlIdentify, @NonNull Switch switchIdentify,
      @NonNull TextView tvSn) {
    this.rootView = rootView;
    this.btnActive = btnActive;
    this.btnShow = btnShow;
    this.etCode = etCode;
    this.llActive = llActive;
    this.rlIdentify = rlIdentify;
    this.switchIdentify = switchIdentify;
    this.tvSn = tvSn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIdentifySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdentifySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, because LayoutInflater.inflate with true returns the
    // parent rather than the layout root, and bind needs the root. The parent, when given, still
    // supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_identify_setting, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIdentifySettingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before its search, so when a lookup returns null and breaks out, id
    // names exactly that view. Lookups run in field order, so if btn_show and tv_sn are both
    // missing, the message names btn_show.
    missingId: {
      id = R.id.btn_active;
      Button btnActive = ViewBindings.findChildViewById(rootView, id);
      if (btnActive == null) {
        break missingId;
      }

      id = R.id.btn_show;
      Button btnShow = ViewBindings.findChildViewById(rootView, id);
      if (btnShow == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.ll_active;
      LinearLayout llActive = ViewBindings.findChildViewById(rootView, id);
      if (llActive == null) {
        break missingId;
      }

      id = R.id.rl_identify;
      RelativeLayout rlIdentify = ViewBindings.findChildViewById(rootView, id);
      if (rlIdentify == null) {
        break missingId;
      }

      id = R.id.switch_identify;
      Switch switchIdentify = ViewBindings.findChildViewById(rootView, id);
      if (switchIdentify == null) {
        break missingId;
      }

      id = R.id.tv_sn;
      TextView tvSn = ViewBindings.findChildViewById(rootView, id);
      if (tvSn == null) {
        break missingId;
      }

      // Casts the root to LinearLayout only after all seven lookups succeed; a root of another
      // type throws ClassCastException here.
      return new ActivityIdentifySettingBinding((LinearLayout) rootView, btnActive, btnShow,
          etCode, llActive, rlIdentify, switchIdentify, tvSn);
    }
    // Reached only through a break; getResourceName turns the int id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
