/*
 * Binds the activity_changepwd layout, which holds a save button, three text inputs and a tip text
 * view. inflate turns the layout into a detached tree, optionally adds it to a parent, and calls
 * bind. bind fetches the five views in a fixed order and throws for the first absent one; on
 * success, getRoot returns the RelativeLayout root.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityChangepwdBinding implements ViewBinding {
    public final Button btnSave;
    public final EditText etNewPwd1;
    public final EditText etNewPwd2;
    public final EditText etOldPwd;
    private final RelativeLayout rootView;
    public final TextView tvTip;

    private ActivityChangepwdBinding(RelativeLayout rootView, Button btnSave, EditText etNewPwd1, EditText etNewPwd2, EditText etOldPwd, TextView tvTip) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.etNewPwd1 = etNewPwd1;
        this.etNewPwd2 = etNewPwd2;
        this.etOldPwd = etOldPwd;
        this.tvTip = tvTip;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityChangepwdBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Requires a non-null parent whenever attachToParent is true; with false, the parent may be
     * null and only affects the root's layout params.
     */
    public static ActivityChangepwdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_changepwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The order of checks here, not the order of the fields, decides which id is reported when
     * several views are missing: btn_save is checked first, tv_tip last.
     */
    public static ActivityChangepwdBinding bind(View rootView) {
        // id always holds the id of the lookup in progress, so on failure it points at the view
        // that came back null.
        int id = R.id.btn_save;
        Button btnSave = ViewBindings.findChildViewById(rootView, R.id.btn_save);
        if (btnSave != null) {
            id = R.id.et_new_pwd1;
            EditText etNewPwd1 = ViewBindings.findChildViewById(rootView, R.id.et_new_pwd1);
            if (etNewPwd1 != null) {
                id = R.id.et_new_pwd2;
                EditText etNewPwd2 = ViewBindings.findChildViewById(rootView, R.id.et_new_pwd2);
                if (etNewPwd2 != null) {
                    id = R.id.et_old_pwd;
                    EditText etOldPwd = ViewBindings.findChildViewById(rootView, R.id.et_old_pwd);
                    if (etOldPwd != null) {
                        id = R.id.tv_tip;
                        TextView tvTip = ViewBindings.findChildViewById(rootView, R.id.tv_tip);
                        if (tvTip != null) {
                            // All five lookups have succeeded here; the cast requires the layout's
                            // root to be a RelativeLayout.
                            return new ActivityChangepwdBinding((RelativeLayout) rootView, btnSave, etNewPwd1, etNewPwd2, etOldPwd, tvTip);
                        }
                    }
                }
            }
        }
        // For example, with et_old_pwd absent, id is R.id.et_old_pwd, so the message ends with
        // package:id/et_old_pwd, and tv_tip is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
