/*
 * Binds the activity_fullscreen layout, which needs one RtspPlayer under a FrameLayout root.
 * inflate creates the tree and passes it to bind, which throws when the player view is absent and
 * otherwise wraps the root and player in a new binding.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.RtspPlayer;

public final class ActivityFullscreenBinding implements ViewBinding {
    private final FrameLayout rootView;
    /**
     * Public so callers can use the player view directly after binding; it is never null in a
     * constructed binding.
     */
    public final RtspPlayer rtspplayer;

    private ActivityFullscreenBinding(FrameLayout rootView, RtspPlayer rtspplayer) {
        this.rootView = rootView;
        this.rtspplayer = rtspplayer;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ActivityFullscreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityFullscreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach set to false, the parent supplies layout params only; a true flag with a
        // null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_fullscreen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFullscreenBinding bind(View rootView) {
        // findChildViewById returns null when no view under the root carries the rtspplayer id.
        RtspPlayer rtspplayer = ViewBindings.findChildViewById(rootView, R.id.rtspplayer);
        if (rtspplayer == null) {
            String missingId = rootView.getResources().getResourceName(R.id.rtspplayer);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires the layout's root to be a FrameLayout.
        return new ActivityFullscreenBinding((FrameLayout) rootView, rtspplayer);
    }
}
