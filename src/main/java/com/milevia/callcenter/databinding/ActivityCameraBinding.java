/*
 * Binds the activity_camera layout: inflate builds the tree and passes its root to bind, which
 * requires a back button, a flash button, a ViewfinderView and an AutoFitSurfaceView, in that
 * order. If any is absent, bind throws, naming the first one missing. Otherwise it returns a
 * binding whose ConstraintLayout root comes from getRoot.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.identify.AutoFitSurfaceView;
import com.milevia.callcenter.widgets.ViewfinderView;

public final class ActivityCameraBinding implements ViewBinding {
    public final AppCompatImageView btnBack;
    public final AppCompatImageView btnFlash;
    public final ViewfinderView myview;
    private final ConstraintLayout rootView;
    public final AutoFitSurfaceView viewFinder;

    private ActivityCameraBinding(ConstraintLayout rootView, AppCompatImageView btnBack, AppCompatImageView btnFlash, ViewfinderView myview, AutoFitSurfaceView viewFinder) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnFlash = btnFlash;
        this.myview = myview;
        this.viewFinder = viewFinder;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCameraBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; it is attached below only when
        // attachToParent is true, and a null parent then fails at addView.
        View root = inflater.inflate(R.layout.activity_camera, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCameraBinding bind(View rootView) {
        // Tracks the id being looked up, so the error message can name the first view that bind
        // could not find.
        int id = R.id.btn_back;
        AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, R.id.btn_back);
        if (btnBack != null) {
            id = R.id.btn_flash;
            AppCompatImageView btnFlash = ViewBindings.findChildViewById(rootView, R.id.btn_flash);
            if (btnFlash != null) {
                id = R.id.myview;
                ViewfinderView myview = ViewBindings.findChildViewById(rootView, R.id.myview);
                if (myview != null) {
                    id = R.id.view_finder;
                    AutoFitSurfaceView viewFinder = ViewBindings.findChildViewById(rootView, R.id.view_finder);
                    if (viewFinder != null) {
                        // The cast requires the layout's root element to be a ConstraintLayout;
                        // all four children are non-null at this point.
                        return new ActivityCameraBinding((ConstraintLayout) rootView, btnBack, btnFlash, myview, viewFinder);
                    }
                }
            }
        }
        // If btn_flash is missing, the lookups for myview and view_finder are skipped, and the
        // message ends with the resource name of btn_flash.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
