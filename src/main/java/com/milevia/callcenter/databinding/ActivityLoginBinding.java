/*
 * Binds the seventeen child views of the login layout, plus its RelativeLayout root, to typed
 * final fields. The inflate overloads build the tree from R.layout.activity_login and pass its
 * root to bind. bind searches for each child by id in a fixed order and calls the private
 * constructor only once every one is non-null. At the first missing view it stops and throws with
 * that view's resource name, so a built binding never holds a null field. Callers attach getRoot()
 * to the screen and use the public fields directly.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout agreeZc;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final CheckBox checkboxSavePassword;

  @NonNull
  public final ImageView checkboxSaveZc;

  @NonNull
  public final EditText etAccount;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final ImageView imgLoginDelete;

  @NonNull
  public final LinearLayout llInput;

  @NonNull
  public final LinearLayout llPassword;

  @NonNull
  public final LinearLayout llUsername;

  @NonNull
  public final TextView tvForgetPassword;

  @NonNull
  public final TextView tvRegister;

  @NonNull
  public final TextView tvStatement;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  /**
   * Declared as plain View, so only View methods are available through it and any widget class
   * carrying this id is accepted.
   */
  @NonNull
  public final View viewDividerAccount;

  @NonNull
  public final View viewDividerPwd;

  private ActivityLoginBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout agreeZc,
      @NonNull Button btnLogin, @NonNull CheckBox checkboxSavePassword,
      @NonNull ImageView checkboxSaveZc, @NonNull EditText etAccount, @NonNull EditText etPassword,
      @NonNull ImageView imgLoginDelete, @NonNull LinearLayout llInput,
      @NonNull LinearLayout llPassword, @NonNull LinearLayout llUsername,
      @NonNull TextView tvForgetPassword, @NonNull TextView tvRegister, @NonNull TextView tvStatement,
      @NonNull TextView tvTip, @NonNull TextView tvTitle, @NonNull View viewDividerAccount,
      @NonNull View viewDividerPwd) {
    this.rootView = rootView;
    this.agreeZc = agreeZc;
    this.btnLogin = btnLogin;
    this.checkboxSavePassword = checkboxSavePassword;
    this.checkboxSaveZc = checkboxSaveZc;
    this.etAccount = etAccount;
    this.etPassword = etPassword;
    this.imgLoginDelete = imgLoginDelete;
    this.llInput = llInput;
    this.llPassword = llPassword;
    this.llUsername = llUsername;
    this.tvForgetPassword = tvForgetPassword;
    this.tvRegister = tvRegister;
    this.tvStatement = tvStatement;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
    this.viewDividerAccount = viewDividerAccount;
    this.viewDividerPwd = viewDividerPwd;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root; LayoutInflater.inflate with true would return
    // the parent, and bind must receive the root.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, otherwise this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each search, so after a break it holds the failing view's id. The order
    // matters for the message: if both et_password and tv_tip are absent, the message names
    // et_password because it is searched first.
    missingId: {
      id = R.id.agree_zc;
      LinearLayout agreeZc = ViewBindings.findChildViewById(rootView, id);
      if (agreeZc == null) {
        break missingId;
      }

      id = R.id.btn_login;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.checkbox_save_password;
      // The search result is typed by the local it is assigned to; a view with this id that is not
      // a CheckBox throws ClassCastException at this assignment rather than producing null.
      CheckBox checkboxSavePassword = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSavePassword == null) {
        break missingId;
      }

      id = R.id.checkbox_save_zc;
      ImageView checkboxSaveZc = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSaveZc == null) {
        break missingId;
      }

      id = R.id.et_account;
      EditText etAccount = ViewBindings.findChildViewById(rootView, id);
      if (etAccount == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.img_login_delete;
      ImageView imgLoginDelete = ViewBindings.findChildViewById(rootView, id);
      if (imgLoginDelete == null) {
        break missingId;
      }

      id = R.id.ll_input;
      LinearLayout llInput = ViewBindings.findChildViewById(rootView, id);
      if (llInput == null) {
        break missingId;
      }

      id = R.id.ll_password;
      LinearLayout llPassword = ViewBindings.findChildViewById(rootView, id);
      if (llPassword == null) {
        break missingId;
      }

      id = R.id.ll_username;
      LinearLayout llUsername = ViewBindings.findChildViewById(rootView, id);
      if (llUsername == null) {
        break missingId;
      }

      id = R.id.tv_forget_password;
      TextView tvForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (tvForgetPassword == null) {
        break missingId;
      }

      id = R.id.tv_register;
      TextView tvRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_statement;
      TextView tvStatement = ViewBindings.findChildViewById(rootView, id);
      if (tvStatement == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_divider_account;
      // Plain View local, so this lookup fails only when the id is absent, never on the view's
      // class.
      View viewDividerAccount = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerAccount == null) {
        break missingId;
      }

      id = R.id.view_divider_pwd;
      View viewDividerPwd = ViewBindings.findChildViewById(rootView, id);
      if (viewDividerPwd == null) {
        break missingId;
      }

      // Casts the root to RelativeLayout after all lookups have succeeded; a layout whose root is
      // another type fails here with ClassCastException.
      return new ActivityLoginBinding((RelativeLayout) rootView, agreeZc, btnLogin,
          checkboxSavePassword, checkboxSaveZc, etAccount, etPassword, imgLoginDelete, llInput,
          llPassword, llUsername, tvForgetPassword, tvRegister, tvStatement, tvTip, tvTitle,
          viewDividerAccount, viewDividerPwd);
    }
    // getResourceName resolves the failing int id into its full resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
