/*
 * Binds the online-state layout for the remote screen: inflate attaches the layout's views into a
 * required parent, and bind then collects seven views from under it in a fixed order: two Buttons,
 * four ImageViews and a RelativeLayout. The binding keeps the parent as its root, so getRoot
 * returns that container, not the online layout alone.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class LayoutRemoteOnlineBinding implements ViewBinding {
    /**
     * The view passed to bind; after inflate this is the parent container.
     */
    private final View rootView;

    public final Button btnOffline;

    public final Button btnOncall;

    public final ImageView ivAnimOncall;

    public final ImageView ivPhone;

    public final ImageView ivRobot;

    public final ImageView ivStar;

    public final RelativeLayout rlOnline;

    private LayoutRemoteOnlineBinding(View rootView, Button btnOffline, Button btnOncall,
            ImageView ivAnimOncall, ImageView ivPhone, ImageView ivRobot, ImageView ivStar,
            RelativeLayout rlOnline) {
        this.rootView = rootView;
        this.btnOffline = btnOffline;
        this.btnOncall = btnOncall;
        this.ivAnimOncall = ivAnimOncall;
        this.ivPhone = ivPhone;
        this.ivRobot = ivRobot;
        this.ivStar = ivStar;
        this.rlOnline = rlOnline;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    /**
     * The views are attached to parent at inflation, so the caller must not add them again.
     * Lookups then search all of parent, including any views it held before.
     */
    public static LayoutRemoteOnlineBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        // Checked before inflating, so nothing is inflated when parent is missing and the failure
        // names "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        inflater.inflate(R.layout.layout_remote_online, parent);
        return bind(parent);
    }

    /**
     * Each search returns its first match among rootView's children, so an earlier child already
     * carrying one of these ids is the view that gets bound.
     */
    public static LayoutRemoteOnlineBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.btn_offline;
            Button btnOffline = ViewBindings.findChildViewById(rootView, id);
            if (btnOffline == null) {
                break missingId;
            }

            id = R.id.btn_oncall;
            Button btnOncall = ViewBindings.findChildViewById(rootView, id);
            if (btnOncall == null) {
                break missingId;
            }

            id = R.id.iv_anim_oncall;
            ImageView ivAnimOncall = ViewBindings.findChildViewById(rootView, id);
            if (ivAnimOncall == null) {
                break missingId;
            }

            id = R.id.iv_phone;
            ImageView ivPhone = ViewBindings.findChildViewById(rootView, id);
            if (ivPhone == null) {
                break missingId;
            }

            id = R.id.iv_robot;
            ImageView ivRobot = ViewBindings.findChildViewById(rootView, id);
            if (ivRobot == null) {
                break missingId;
            }

            id = R.id.iv_star;
            ImageView ivStar = ViewBindings.findChildViewById(rootView, id);
            if (ivStar == null) {
                break missingId;
            }

            id = R.id.rl_online;
            RelativeLayout rlOnline = ViewBindings.findChildViewById(rootView, id);
            if (rlOnline == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeeded; the views are stored unchanged and
            // rootView needs no cast.
            return new LayoutRemoteOnlineBinding(rootView, btnOffline, btnOncall, ivAnimOncall,
                ivPhone, ivRobot, ivStar, rlOnline);
        }
        // id still holds the last id tried, which is the missing one, so the message names the
        // first absent view in lookup order.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
