/*
 * Gives typed fields for the layout_empty_view layout: a ConstraintLayout root that is also
 * exposed as emptyview, plus an ImageView and a TextView found below it. inflate passes the
 * inflated root to bind. bind checks for iv_error and then tv_error, and throws naming the first
 * one that is absent.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

/**
 * View binding for the {@code layout_empty_view} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutEmptyViewBinding
        implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    /**
     * Same object as the root, because bind assigns rootView to both fields.
     */
    @NonNull
    public final ConstraintLayout emptyview;
    @NonNull
    public final ImageView ivError;
    @NonNull
    public final TextView tvError;

    private LayoutEmptyViewBinding(@NonNull ConstraintLayout rootView,
                                   @NonNull ConstraintLayout emptyview, @NonNull ImageView ivError, @NonNull TextView tvError) {
        this.rootView = rootView;
        this.emptyview = emptyview;
        this.ivError = ivError;
        this.tvError = tvError;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes yield no layout params and the view
        // stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attach set to false so the call returns the ConstraintLayout itself;
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.layout_empty_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutEmptyViewBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // Taken from the root directly because findChildViewById does not match the root
            // itself. The cast also checks the root's type before the child lookups.
            ConstraintLayout emptyview = (ConstraintLayout) rootView;

            id = R.id.iv_error;
            ImageView ivError = ViewBindings.findChildViewById(rootView, id);
            if (ivError == null) {
                break missingId;
            }

            id = R.id.tv_error;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }

            return new LayoutEmptyViewBinding((ConstraintLayout) rootView, emptyview, ivError, tvError);
        }
        // id here is R.id.iv_error or R.id.tv_error, whichever lookup broke out first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
