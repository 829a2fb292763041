/*
 * Binds eleven child views of the mine layout to typed final fields over a LinearLayout root: one
 * Button, five TextViews and five RelativeLayouts. inflate builds the tree from
 * R.layout.activity_mine and passes its root to bind. bind looks each child up by id in field
 * order and calls the private constructor only after all have been found. If any lookup returns
 * null, bind throws with that id's resource name, so a built binding never holds a null field.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityMineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnExit;

  @NonNull
  public final TextView callPhone;

  /**
   * Held as a RelativeLayout, so what a caller can reach directly is the layout itself, such as
   * its click listener or visibility; views inside it need their own lookup.
   */
  @NonNull
  public final RelativeLayout rlAbout;

  @NonNull
  public final RelativeLayout rlChangeMod;

  @NonNull
  public final RelativeLayout rlChangePwd;

  @NonNull
  public final RelativeLayout rlClearCache;

  @NonNull
  public final RelativeLayout rlPrivacyPolicy;

  @NonNull
  public final TextView textUpda;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvCacheSize;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private and reached only from bind, after every argument has been checked for null.
   */
  private ActivityMineBinding(@NonNull LinearLayout rootView, @NonNull Button btnExit,
      @NonNull TextView callPhone, @NonNull RelativeLayout rlAbout,
      @NonNull RelativeLayout rlChangeMod, @NonNull RelativeLayout rlChangePwd,
      @NonNull RelativeLayout rlClearCache, @NonNull RelativeLayout rlPrivacyPolicy,
      @NonNull TextView textUpda, @NonNull TextView tvAccount, @NonNull TextView tvCacheSize,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.callPhone = callPhone;
    this.rlAbout = rlAbout;
    this.rlChangeMod = rlChangeMod;
    this.rlChangePwd = rlChangePwd;
    this.rlClearCache = rlClearCache;
    this.rlPrivacyPolicy = rlPrivacyPolicy;
    this.textUpda = textUpda;
    this.tvAccount = tvAccount;
    this.tvCacheSize = tvCacheSize;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; LayoutInflater.inflate with true would hand
    // back the parent instead, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_mine, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent; a null one throws NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMineBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step records its id before searching, so a break leaves id naming the first view not
    // found. With call_phone and tv_account both absent, the message names call_phone, which is
    // searched earlier.
    missingId: {
      id = R.id.btn_exit;
      Button btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.call_phone;
      TextView callPhone = ViewBindings.findChildViewById(rootView, id);
      if (callPhone == null) {
        break missingId;
      }

      id = R.id.rl_about;
      // Each RelativeLayout lookup stands alone; a view with one of these ids that is not a
      // RelativeLayout throws ClassCastException at its assignment.
      RelativeLayout rlAbout = ViewBindings.findChildViewById(rootView, id);
      if (rlAbout == null) {
        break missingId;
      }

      id = R.id.rl_change_mod;
      RelativeLayout rlChangeMod = ViewBindings.findChildViewById(rootView, id);
      if (rlChangeMod == null) {
        break missingId;
      }

      id = R.id.rl_change_pwd;
      RelativeLayout rlChangePwd = ViewBindings.findChildViewById(rootView, id);
      if (rlChangePwd == null) {
        break missingId;
      }

      id = R.id.rl_clear_cache;
      RelativeLayout rlClearCache = ViewBindings.findChildViewById(rootView, id);
      if (rlClearCache == null) {
        break missingId;
      }

      id = R.id.rl_privacy_policy;
      RelativeLayout rlPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (rlPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.text_upda;
      TextView textUpda = ViewBindings.findChildViewById(rootView, id);
      if (textUpda == null) {
        break missingId;
      }

      id = R.id.tv_account;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tv_cache_size;
      TextView tvCacheSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCacheSize == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Casts the root to LinearLayout only after all eleven lookups succeed; a root of another
      // type throws ClassCastException here.
      return new ActivityMineBinding((LinearLayout) rootView, btnExit, callPhone, rlAbout,
          rlChangeMod, rlChangePwd, rlClearCache, rlPrivacyPolicy, textUpda, tvAccount,
          tvCacheSize, tvVersion);
    }
    // For a layout lacking only tv_version, the last id checked, the message carries a name of the
    // form package:id/tv_version.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
