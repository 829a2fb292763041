/*
 * Binds the offline-state layout, which is inflated directly into a required parent that then
 * serves as the binding's root. bind finds a Button, a FrameLayout and a RelativeLayout by id, in
 * that order, under the given view, and throws naming the first missing id.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class LayoutRemoteOfflineBinding implements ViewBinding {
    private final View rootView;

    public final Button btnOnline;

    public final FrameLayout flOffline;

    public final RelativeLayout rlOffline;

    private LayoutRemoteOfflineBinding(View rootView, Button btnOnline, FrameLayout flOffline,
            RelativeLayout rlOffline) {
        this.rootView = rootView;
        this.btnOnline = btnOnline;
        this.flOffline = flOffline;
        this.rlOffline = rlOffline;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static LayoutRemoteOfflineBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        // A null parent is rejected before inflating, since inflating into null would leave the
        // views unattached and bind(parent) could not reach them.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.layout_remote_offline, parent);
        return bind(parent);
    }

    public static LayoutRemoteOfflineBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id left at the failing id.
        missingId: {
            id = R.id.btn_online;
            Button btnOnline = ViewBindings.findChildViewById(rootView, id);
            if (btnOnline == null) {
                break missingId;
            }

            id = R.id.fl_offline;
            FrameLayout flOffline = ViewBindings.findChildViewById(rootView, id);
            if (flOffline == null) {
                break missingId;
            }

            id = R.id.rl_offline;
            RelativeLayout rlOffline = ViewBindings.findChildViewById(rootView, id);
            if (rlOffline == null) {
                break missingId;
            }

            // rootView is stored as given, so getRoot returns the shared parent, not a view owned
            // by this layout alone.
            return new LayoutRemoteOfflineBinding(rootView, btnOnline, flOffline, rlOffline);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
