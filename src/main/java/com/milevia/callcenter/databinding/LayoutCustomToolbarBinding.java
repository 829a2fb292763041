/*
 * Gives typed fields for the five views of the layout_custom_toolbar layout: a Toolbar, three
 * ImageViews and a title TextView, all found below a LinearLayout root. The inflate overloads
 * inflate the layout and pass its root to bind. bind looks up each view in turn and either builds
 * the binding or throws, naming the first id it could not find.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

/**
 * View binding for the {@code layout_custom_toolbar} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutCustomToolbarBinding
        implements ViewBinding {
    /**
     * The root of the inflated layout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Toolbar baseToolbar;
    @NonNull
    public final ImageView imgBack;
    @NonNull
    public final ImageView imgMine;
    @NonNull
    public final ImageView imgRefresh;
    @NonNull
    public final TextView tvTitle;

    /**
     * Only bind calls this, passing the five found views in parameter order. imgBack, imgMine and
     * imgRefresh share a type, so only the argument order keeps each field on the right view.
     */
    private LayoutCustomToolbarBinding(@NonNull LinearLayout rootView,
                                       @NonNull Toolbar baseToolbar, @NonNull ImageView imgBack, @NonNull ImageView imgMine,
                                       @NonNull ImageView imgRefresh, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.baseToolbar = baseToolbar;
        this.imgBack = imgBack;
        this.imgMine = imgMine;
        this.imgRefresh = imgRefresh;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutCustomToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no generated layout params and is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutCustomToolbarBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent for layout params but never lets the inflater attach, so root is
        // the layout's own LinearLayout. When attachToParent is true, the caller must supply a
        // non-null parent for the addView below.
        View root = inflater.inflate(R.layout.layout_custom_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutCustomToolbarBinding bind(@NonNull View rootView) {
        int id;
        // id tracks the current lookup. A break jumps past the block with id still naming the
        // missing view, and the remaining lookups are skipped.
        missingId:
        {
            id = R.id.base_toolbar;
            // Searches only below the root, so the root itself can never match this id.
            Toolbar baseToolbar = ViewBindings.findChildViewById(rootView, id);
            if (baseToolbar == null) {
                break missingId;
            }

            id = R.id.img_back;
            ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
            if (imgBack == null) {
                break missingId;
            }

            id = R.id.img_mine;
            ImageView imgMine = ViewBindings.findChildViewById(rootView, id);
            if (imgMine == null) {
                break missingId;
            }

            id = R.id.img_refresh;
            ImageView imgRefresh = ViewBindings.findChildViewById(rootView, id);
            if (imgRefresh == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // rootView is cast only after all five lookups succeed, so a root that is not a
            // LinearLayout throws ClassCastException here rather than the missing-view error.
            return new LayoutCustomToolbarBinding((LinearLayout) rootView, baseToolbar, imgBack,
                    imgMine, imgRefresh, tvTitle);
        }
        // For example, a missing title view is reported as com.milevia.callcenter:id/tv_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
