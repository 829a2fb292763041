/*
 * Binds the activity_find_pwd layout: three text inputs, for a code and two new-password entries,
 * plus text views named confirm, get code and phone. inflate produces the view tree and passes it
 * to bind, which requires all six views in that order. A missing view ends binding with an
 * exception naming the first one absent; otherwise the binding exposes the views as final fields,
 * and the LinearLayout root through getRoot.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityFindPwdBinding implements ViewBinding {
    public final EditText etCode;
    public final EditText etNewPwd1;
    public final EditText etNewPwd2;
    private final LinearLayout rootView;
    /**
     * Declared as a TextView, so lookups find it through the TextView type rather than as a button
     * class.
     */
    public final TextView tvConfirm;
    public final TextView tvGetCode;
    public final TextView tvPhone;

    private ActivityFindPwdBinding(LinearLayout rootView, EditText etCode, EditText etNewPwd1, EditText etNewPwd2, TextView tvConfirm, TextView tvGetCode, TextView tvPhone) {
        this.rootView = rootView;
        this.etCode = etCode;
        this.etNewPwd1 = etNewPwd1;
        this.etNewPwd2 = etNewPwd2;
        this.tvConfirm = tvConfirm;
        this.tvGetCode = tvGetCode;
        this.tvPhone = tvPhone;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityFindPwdBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityFindPwdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent lends layout params without receiving the view; the root is added to it only
        // when attachToParent is true, and that needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_find_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFindPwdBinding bind(View rootView) {
        // The lookup order runs et_code, et_new_pwd1, et_new_pwd2, tv_confirm, tv_get_code,
        // tv_phone; id is rewritten before each lookup so a failure reports the right one.
        int id = R.id.et_code;
        EditText etCode = ViewBindings.findChildViewById(rootView, R.id.et_code);
        if (etCode != null) {
            id = R.id.et_new_pwd1;
            EditText etNewPwd1 = ViewBindings.findChildViewById(rootView, R.id.et_new_pwd1);
            if (etNewPwd1 != null) {
                id = R.id.et_new_pwd2;
                EditText etNewPwd2 = ViewBindings.findChildViewById(rootView, R.id.et_new_pwd2);
                if (etNewPwd2 != null) {
                    id = R.id.tv_confirm;
                    TextView tvConfirm = ViewBindings.findChildViewById(rootView, R.id.tv_confirm);
                    if (tvConfirm != null) {
                        id = R.id.tv_get_code;
                        // Looked up as a TextView; any view type that does not extend TextView
                        // would fail here rather than return null.
                        TextView tvGetCode = ViewBindings.findChildViewById(rootView, R.id.tv_get_code);
                        if (tvGetCode != null) {
                            id = R.id.tv_phone;
                            TextView tvPhone = ViewBindings.findChildViewById(rootView, R.id.tv_phone);
                            if (tvPhone != null) {
                                // Every one of the six views was found; the cast also requires the
                                // root element to be a LinearLayout.
                                return new ActivityFindPwdBinding((LinearLayout) rootView, etCode, etNewPwd1, etNewPwd2, tvConfirm, tvGetCode, tvPhone);
                            }
                        }
                    }
                }
            }
        }
        // For instance, with tv_confirm absent, id equals R.id.tv_confirm, so the message ends
        // with package:id/tv_confirm, and tv_get_code and tv_phone are never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
