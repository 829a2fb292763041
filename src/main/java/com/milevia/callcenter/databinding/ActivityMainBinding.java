/*
 * Binds the main layout's content frame, its RadioGroupEx and four radio buttons to typed fields.
 * inflate builds the tree from R.layout.activity_main and passes its root to bind. bind looks up
 * each child by id and builds the binding once all are found; the first missing child makes it
 * throw with that child's resource name. The root LinearLayout is exposed twice, through getRoot
 * and through the container field.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.RadioGroupEx;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind assigns it from the root itself instead of searching for it by
   * id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final RadioGroupEx radioGroup;

  @NonNull
  public final RadioButton rbBusinessHome;

  @NonNull
  public final RadioButton rbEngineering;

  @NonNull
  public final RadioButton rbMonitoring;

  @NonNull
  public final RadioButton rbUnattendedOperation;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull FrameLayout content, @NonNull RadioGroupEx radioGroup,
      @NonNull RadioButton rbBusinessHome, @NonNull RadioButton rbEngineering,
      @NonNull RadioButton rbMonitoring, @NonNull RadioButton rbUnattendedOperation) {
    this.rootView = rootView;
    this.container = container;
    this.content = content;
    this.radioGroup = radioGroup;
    this.rbBusinessHome = rbBusinessHome;
    this.rbEngineering = rbEngineering;
    this.rbMonitoring = rbMonitoring;
    this.rbUnattendedOperation = rbUnattendedOperation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root for bind; attaching, if asked for, happens by
    // hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, otherwise this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Taken from the root itself, with no lookup and no null check. A root that is not a
      // LinearLayout throws ClassCastException here, before any child is searched.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      // Typed as RadioGroupEx; a view with this id of another class throws ClassCastException at
      // this assignment instead of yielding null.
      RadioGroupEx radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rb_business_home;
      RadioButton rbBusinessHome = ViewBindings.findChildViewById(rootView, id);
      if (rbBusinessHome == null) {
        break missingId;
      }

      id = R.id.rb_engineering;
      RadioButton rbEngineering = ViewBindings.findChildViewById(rootView, id);
      if (rbEngineering == null) {
        break missingId;
      }

      id = R.id.rb_monitoring;
      RadioButton rbMonitoring = ViewBindings.findChildViewById(rootView, id);
      if (rbMonitoring == null) {
        break missingId;
      }

      id = R.id.rb_unattended_operation;
      RadioButton rbUnattendedOperation = ViewBindings.findChildViewById(rootView, id);
      if (rbUnattendedOperation == null) {
        break missingId;
      }

      // rootView and container are passed as the same LinearLayout, so both fields point to one
      // view.
      return new ActivityMainBinding((LinearLayout) rootView, container, content, radioGroup,
          rbBusinessHome, rbEngineering, rbMonitoring, rbUnattendedOperation);
    }
    // Only reached via a break; id holds the first of content, radioGroup and the four buttons
    // that was not found, in that search order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
