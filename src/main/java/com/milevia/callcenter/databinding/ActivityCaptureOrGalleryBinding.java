/*
 * Gives typed access to the three buttons of the activity_capture_or_gallery layout: cancel,
 * capture and gallery. inflate creates the view tree and bind checks each button in that order,
 * building the binding with a LinearLayout root only when all three are found.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityCaptureOrGalleryBinding implements ViewBinding {
    public final Button btnCancel;
    public final Button btnCapture;
    public final Button btnGallery;
    private final LinearLayout rootView;

    private ActivityCaptureOrGalleryBinding(LinearLayout rootView, Button btnCancel, Button btnCapture, Button btnGallery) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.btnCapture = btnCapture;
        this.btnGallery = btnGallery;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityCaptureOrGalleryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCaptureOrGalleryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching it lets the root pick up layout params
        // from that parent; attaching is left to the flag check that follows.
        View root = inflater.inflate(R.layout.activity_capture_or_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCaptureOrGalleryBinding bind(View rootView) {
        // Starts on the first id; each later step overwrites it before looking up the next button.
        int id = R.id.btn_cancel;
        Button btnCancel = ViewBindings.findChildViewById(rootView, R.id.btn_cancel);
        if (btnCancel != null) {
            id = R.id.btn_capture;
            Button btnCapture = ViewBindings.findChildViewById(rootView, R.id.btn_capture);
            if (btnCapture != null) {
                id = R.id.btn_gallery;
                Button btnGallery = ViewBindings.findChildViewById(rootView, R.id.btn_gallery);
                if (btnGallery != null) {
                    // The root must be a LinearLayout, or the cast throws ClassCastException even
                    // though all three buttons were found.
                    return new ActivityCaptureOrGalleryBinding((LinearLayout) rootView, btnCancel, btnCapture, btnGallery);
                }
            }
        }
        // The message names one view only, the first button whose lookup returned null, as a full
        // resource name such as package:id/btn_capture.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
