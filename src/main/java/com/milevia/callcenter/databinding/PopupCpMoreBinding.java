/*
 * Binds a LinearLayout-rooted popup layout holding three TextViews for emergency cancel, close and
 * open. inflate creates the view detached and may add it to a parent. bind locates the three
 * children by id in that order and returns the binding, or throws a NullPointerException naming
 * the first id not found.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class PopupCpMoreBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView tvEmergencyCancel;

    public final TextView tvEmergencyClose;

    public final TextView tvEmergencyOpen;

    private PopupCpMoreBinding(LinearLayout rootView, TextView tvEmergencyCancel,
            TextView tvEmergencyClose, TextView tvEmergencyOpen) {
        this.rootView = rootView;
        this.tvEmergencyCancel = tvEmergencyCancel;
        this.tvEmergencyClose = tvEmergencyClose;
        this.tvEmergencyOpen = tvEmergencyOpen;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static PopupCpMoreBinding inflate(LayoutInflater inflater) {
        // With no parent the root's XML layout params are dropped, so sizing falls to whatever
        // container later holds the view.
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches directly; the parent only shapes the layout params. With
     * attachToParent true, the view is added afterwards, and a null parent then throws
     * NullPointerException.
     */
    public static PopupCpMoreBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_cp_more, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static PopupCpMoreBinding bind(View rootView) {
        int id;
        // Lookups stop at the first missing view; later ones are not tried, and id keeps the
        // failing id for the message below.
        missingId: {
            id = R.id.tv_emergency_cancel;
            TextView tvEmergencyCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvEmergencyCancel == null) {
                break missingId;
            }

            id = R.id.tv_emergency_close;
            TextView tvEmergencyClose = ViewBindings.findChildViewById(rootView, id);
            if (tvEmergencyClose == null) {
                break missingId;
            }

            id = R.id.tv_emergency_open;
            TextView tvEmergencyOpen = ViewBindings.findChildViewById(rootView, id);
            if (tvEmergencyOpen == null) {
                break missingId;
            }

            // The root is cast last, so a missing child is reported before a root of the wrong
            // type throws ClassCastException.
            return new PopupCpMoreBinding((LinearLayout) rootView, tvEmergencyCancel,
                tvEmergencyClose, tvEmergencyOpen);
        }
        // For example, if only tv_emergency_open is absent, the first two lookups pass and the
        // message ends with that view's resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
