/*
 * Binds the remote main screen layout, whose contents are inflated straight into a caller-supplied
 * parent; the binding's root is that parent rather than a view of the layout's own. bind looks up
 * twelve child views by id in a fixed order: buttons, drag containers, frame layouts, image views,
 * a WebRTC SurfaceViewRenderer, an RtspPlayer and a time TextView. It returns a binding holding
 * all of them, or throws naming the first id it could not find.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.DragImageView;
import com.milevia.callcenter.widgets.DragLayout;
import com.milevia.callcenter.widgets.MonitorImageButton;
import com.milevia.callcenter.widgets.RtspPlayer;

import org.webrtc.SurfaceViewRenderer;

public final class LayoutRemoteMainBinding implements ViewBinding {
    /**
     * Holds whatever view bind was given, which after inflate is the parent, so getRoot may return
     * a container that also holds views not from this layout.
     */
    private final View rootView;

    public final ImageButton btnAudio;

    public final MonitorImageButton btnSwitch;

    public final DragLayout draglayout;

    public final FrameLayout flFirst;

    public final FrameLayout flNext;

    public final ImageView ivCarBg;

    public final ImageView ivHangup;

    public final DragImageView ivScreen;

    public final SurfaceViewRenderer remoteVideoView;

    public final RelativeLayout rlRemote;

    public final RtspPlayer rtspplayer;

    public final TextView tvVideoTime;

    private LayoutRemoteMainBinding(View rootView, ImageButton btnAudio, MonitorImageButton btnSwitch,
            DragLayout draglayout, FrameLayout flFirst, FrameLayout flNext, ImageView ivCarBg,
            ImageView ivHangup, DragImageView ivScreen, SurfaceViewRenderer remoteVideoView,
            RelativeLayout rlRemote, RtspPlayer rtspplayer, TextView tvVideoTime) {
        this.rootView = rootView;
        this.btnAudio = btnAudio;
        this.btnSwitch = btnSwitch;
        this.draglayout = draglayout;
        this.flFirst = flFirst;
        this.flNext = flNext;
        this.ivCarBg = ivCarBg;
        this.ivHangup = ivHangup;
        this.ivScreen = ivScreen;
        this.remoteVideoView = remoteVideoView;
        this.rlRemote = rlRemote;
        this.rtspplayer = rtspplayer;
        this.tvVideoTime = tvVideoTime;
    }

    @Override
    public View getRoot() {
        return this.rootView;
    }

    public static LayoutRemoteMainBinding inflate(LayoutInflater inflater,
            ViewGroup parent) {
        // parent is required because the layout is inflated into it; no overload here returns a
        // detached view.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, so the returned view is not needed; bind
        // works on parent.
        inflater.inflate(R.layout.layout_remote_main, parent);
        return bind(parent);
    }

    /**
     * Each lookup walks rootView's children and returns the first match, so if parent already held
     * a view with one of these ids before it, that earlier view could be bound instead.
     */
    public static LayoutRemoteMainBinding bind(View rootView) {
        // id is reassigned before each lookup so that, after a break, it names the view that was
        // missing.
        int id;
        missingId: {
            id = R.id.btn_audio;
            ImageButton btnAudio = ViewBindings.findChildViewById(rootView, id);
            if (btnAudio == null) {
                break missingId;
            }

            // findChildViewById casts its result generically, so a view of another class under
            // btn_switch fails with ClassCastException at this assignment.
            id = R.id.btn_switch;
            MonitorImageButton btnSwitch = ViewBindings.findChildViewById(rootView, id);
            if (btnSwitch == null) {
                break missingId;
            }

            id = R.id.draglayout;
            DragLayout draglayout = ViewBindings.findChildViewById(rootView, id);
            if (draglayout == null) {
                break missingId;
            }

            id = R.id.fl_first;
            FrameLayout flFirst = ViewBindings.findChildViewById(rootView, id);
            if (flFirst == null) {
                break missingId;
            }

            id = R.id.fl_next;
            FrameLayout flNext = ViewBindings.findChildViewById(rootView, id);
            if (flNext == null) {
                break missingId;
            }

            id = R.id.iv_car_bg;
            ImageView ivCarBg = ViewBindings.findChildViewById(rootView, id);
            if (ivCarBg == null) {
                break missingId;
            }

            id = R.id.iv_hangup;
            ImageView ivHangup = ViewBindings.findChildViewById(rootView, id);
            if (ivHangup == null) {
                break missingId;
            }

            id = R.id.iv_screen;
            DragImageView ivScreen = ViewBindings.findChildViewById(rootView, id);
            if (ivScreen == null) {
                break missingId;
            }

            id = R.id.remote_video_view;
            // The WebRTC renderer is only located here; no renderer setup happens in this binding.
            SurfaceViewRenderer remoteVideoView = ViewBindings.findChildViewById(rootView, id);
            if (remoteVideoView == null) {
                break missingId;
            }

            id = R.id.rl_remote;
            RelativeLayout rlRemote = ViewBindings.findChildViewById(rootView, id);
            if (rlRemote == null) {
                break missingId;
            }

            id = R.id.rtspplayer;
            RtspPlayer rtspplayer = ViewBindings.findChildViewById(rootView, id);
            if (rtspplayer == null) {
                break missingId;
            }

            id = R.id.tv_video_time;
            TextView tvVideoTime = ViewBindings.findChildViewById(rootView, id);
            if (tvVideoTime == null) {
                break missingId;
            }

            // The constructor receives rootView unchanged, so no cast happens and any View type is
            // accepted as the root.
            return new LayoutRemoteMainBinding(rootView, btnAudio, btnSwitch, draglayout, flFirst,
                flNext, ivCarBg, ivHangup, ivScreen, remoteVideoView, rlRemote, rtspplayer,
                tvVideoTime);
        }
        // Reached only through a break; getResourceName turns the failing id into its
        // package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
