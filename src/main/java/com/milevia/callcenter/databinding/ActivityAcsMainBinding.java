/*
 * Holds typed references to each view that the activity_acs_main layout must contain, so callers
 * use fields instead of repeated id lookups. Instances come only from the static factories:
 * inflate builds the view tree from the layout and hands its root to bind, which looks up each
 * required child in a fixed order and stops at the first one that is absent. The finished binding
 * keeps the FrameLayout root privately and returns it from getRoot. Every field is final, so one
 * binding always describes the single inflated tree it was built from.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.DragViewGroup;
import com.milevia.callcenter.widgets.IntercetActionFrameLayout;
import com.milevia.callcenter.widgets.RadioGroupEx;

public final class ActivityAcsMainBinding implements ViewBinding {
    public final ImageView backFull;
    /**
     * Custom frame layout from the app's widgets package; bind only checks that a view with
     * fl_full exists under the root and is assigned to this type.
     */
    public final IntercetActionFrameLayout flFull;
    public final FrameLayout fragmentContainer;
    public final ImageView ivClose1;
    public final ImageView ivClose2;
    public final ImageView ivMute;
    public final RadioGroupEx radioGroup;
    public final RadioButton rbCpDuty;
    public final RadioButton rbCpMaintenance;
    public final RadioButton rbCpManager;
    public final RadioButton rbCpOverview;
    public final DragViewGroup rootDragview;
    /**
     * Private because the root is reached through getRoot, which returns it typed as FrameLayout.
     */
    private final FrameLayout rootView;
    public final TextView tvTitle;

    /**
     * Private so that only bind creates instances, and it does so only after all thirteen lookups
     * returned non-null, so no public field here is ever null.
     */
    private ActivityAcsMainBinding(FrameLayout rootView, ImageView backFull, IntercetActionFrameLayout flFull, FrameLayout fragmentContainer, ImageView ivClose1, ImageView ivClose2, ImageView ivMute, RadioGroupEx radioGroup, RadioButton rbCpDuty, RadioButton rbCpMaintenance, RadioButton rbCpManager, RadioButton rbCpOverview, DragViewGroup rootDragview, TextView tvTitle) {
        this.rootView = rootView;
        this.backFull = backFull;
        this.flFull = flFull;
        this.fragmentContainer = fragmentContainer;
        this.ivClose1 = ivClose1;
        this.ivClose2 = ivClose2;
        this.ivMute = ivMute;
        this.radioGroup = radioGroup;
        this.rbCpDuty = rbCpDuty;
        this.rbCpMaintenance = rbCpMaintenance;
        this.rbCpManager = rbCpManager;
        this.rbCpOverview = rbCpOverview;
        this.rootDragview = rootDragview;
        this.tvTitle = tvTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        // Returns the same view object that bind received, not a copy.
        return this.rootView;
    }

    /**
     * With no parent, the inflater has no parent to build layout params from, so the layout_*
     * attributes of the root element are not applied.
     */
    public static ActivityAcsMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityAcsMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attach set to false so the inflater can build layout params
        // from it while the tree stays detached; attaching is done separately just below.
        View root = inflater.inflate(R.layout.activity_acs_main, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the root whether or not it was attached, so a missing view fails the same
        // way in both cases.
        return bind(root);
    }

    public static ActivityAcsMainBinding bind(View rootView) {
        // id is updated before each lookup, so when a lookup returns null it still holds the id of
        // the view that was not found.
        int id = R.id.back_full;
        // findChildViewById searches the views under rootView and yields null when none has this
        // id, which sends control to the exception at the end.
        ImageView backFull = ViewBindings.findChildViewById(rootView, R.id.back_full);
        if (backFull != null) {
            id = R.id.fl_full;
            IntercetActionFrameLayout flFull = ViewBindings.findChildViewById(rootView, R.id.fl_full);
            if (flFull != null) {
                id = R.id.fragment_container;
                FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, R.id.fragment_container);
                if (fragmentContainer != null) {
                    id = R.id.iv_close1;
                    ImageView ivClose1 = ViewBindings.findChildViewById(rootView, R.id.iv_close1);
                    if (ivClose1 != null) {
                        id = R.id.iv_close2;
                        ImageView ivClose2 = ViewBindings.findChildViewById(rootView, R.id.iv_close2);
                        if (ivClose2 != null) {
                            id = R.id.iv_mute;
                            ImageView ivMute = ViewBindings.findChildViewById(rootView, R.id.iv_mute);
                            if (ivMute != null) {
                                id = R.id.radioGroup;
                                RadioGroupEx radioGroup = ViewBindings.findChildViewById(rootView, R.id.radioGroup);
                                if (radioGroup != null) {
                                    id = R.id.rb_cp_duty;
                                    RadioButton rbCpDuty = ViewBindings.findChildViewById(rootView, R.id.rb_cp_duty);
                                    if (rbCpDuty != null) {
                                        id = R.id.rb_cp_maintenance;
                                        RadioButton rbCpMaintenance = ViewBindings.findChildViewById(rootView, R.id.rb_cp_maintenance);
                                        if (rbCpMaintenance != null) {
                                            id = R.id.rb_cp_manager;
                                            RadioButton rbCpManager = ViewBindings.findChildViewById(rootView, R.id.rb_cp_manager);
                                            if (rbCpManager != null) {
                                                id = R.id.rb_cp_overview;
                                                RadioButton rbCpOverview = ViewBindings.findChildViewById(rootView, R.id.rb_cp_overview);
                                                if (rbCpOverview != null) {
                                                    id = R.id.root_dragview;
                                                    DragViewGroup rootDragview = ViewBindings.findChildViewById(rootView, R.id.root_dragview);
                                                    if (rootDragview != null) {
                                                        id = R.id.tv_title;
                                                        TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
                                                        if (tvTitle != null) {
                                                            // Reached only when all thirteen views were found;
                                                            // the cast also requires the inflated root itself to
                                                            // be a FrameLayout, or a ClassCastException is
                                                            // thrown instead.
                                                            return new ActivityAcsMainBinding((FrameLayout) rootView, backFull, flFull, fragmentContainer, ivClose1, ivClose2, ivMute, radioGroup, rbCpDuty, rbCpMaintenance, rbCpManager, rbCpOverview, rootDragview, tvTitle);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if iv_close1 and iv_close2 were present but iv_mute was absent, id is still
        // R.id.iv_mute here, and getResourceName returns its full name in the form
        // package:id/iv_mute.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view is reported, because the lookups after it never run.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
