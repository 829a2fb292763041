/*
 * Binds the newsaas layout's RadioGroupEx, its content FrameLayout and five radio buttons to typed
 * fields over a ConstraintLayout root. inflate builds the tree from R.layout.activity_newsaas and
 * hands the root to bind. bind searches for each child by id and builds the binding only when
 * every search succeeds. The first failed search makes bind throw with that view's resource name
 * instead of returning.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.RadioGroupEx;

public final class ActivityNewsaasBinding implements ViewBinding {
  /**
   * The androidx ConstraintLayout, not a platform widget; bind casts the passed root to this type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioGroupEx bottomNav;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final RadioButton rbBusiness;

  @NonNull
  public final RadioButton rbDuty;

  @NonNull
  public final RadioButton rbManager;

  @NonNull
  public final RadioButton rbMine;

  @NonNull
  public final RadioButton rbOverview;

  /**
   * Only bind calls this, after checking each view for null.
   */
  private ActivityNewsaasBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioGroupEx bottomNav, @NonNull FrameLayout content,
      @NonNull RadioButton rbBusiness, @NonNull RadioButton rbDuty, @NonNull RadioButton rbManager,
      @NonNull RadioButton rbMine, @NonNull RadioButton rbOverview) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.content = content;
    this.rbBusiness = rbBusiness;
    this.rbDuty = rbDuty;
    this.rbManager = rbManager;
    this.rbMine = rbMine;
    this.rbOverview = rbOverview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNewsaasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNewsaasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; attaching is done by hand below, so bind gets
    // the root and not the parent.
    View root = inflater.inflate(R.layout.activity_newsaas, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, otherwise NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNewsaasBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is updated before each search, so after a break it names the failing view. If rb_duty and
    // rb_mine are both absent, the message names rb_duty, which is searched first.
    missingId: {
      id = R.id.bottom_nav;
      RadioGroupEx bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.content;
      // The search is confined to this rootView's descendants, so another layout that uses
      // R.id.content does not interfere.
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.rb_business;
      RadioButton rbBusiness = ViewBindings.findChildViewById(rootView, id);
      if (rbBusiness == null) {
        break missingId;
      }

      id = R.id.rb_duty;
      RadioButton rbDuty = ViewBindings.findChildViewById(rootView, id);
      if (rbDuty == null) {
        break missingId;
      }

      id = R.id.rb_manager;
      RadioButton rbManager = ViewBindings.findChildViewById(rootView, id);
      if (rbManager == null) {
        break missingId;
      }

      id = R.id.rb_mine;
      RadioButton rbMine = ViewBindings.findChildViewById(rootView, id);
      if (rbMine == null) {
        break missingId;
      }

      id = R.id.rb_overview;
      RadioButton rbOverview = ViewBindings.findChildViewById(rootView, id);
      if (rbOverview == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout after all seven lookups succeed; a root of another type
      // throws ClassCastException here.
      return new ActivityNewsaasBinding((ConstraintLayout) rootView, bottomNav, content, rbBusiness,
          rbDuty, rbManager, rbMine, rbOverview);
    }
    // Reached only through a break; getResourceName converts the failing id into its full name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
