/*
 * Wraps the LinearLayout root of the layout_error_webpage layout and exposes it both through
 * getRoot and as llErrorPage; bind does no child lookups, only a null check and a cast.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.milevia.callcenter.R;

/**
 * View binding for the {@code layout_error_webpage} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutErrorWebpageBinding
        implements ViewBinding {
    /**
     * The root of the inflated layout.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * The same LinearLayout as rootView, not a child of it.
     */
    @NonNull
    public final LinearLayout llErrorPage;

    private LayoutErrorWebpageBinding(@NonNull LinearLayout rootView,
                                      @NonNull LinearLayout llErrorPage) {
        this.rootView = rootView;
        this.llErrorPage = llErrorPage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutErrorWebpageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutErrorWebpageBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent true needs a non-null parent, because addView is called on it.
        View root = inflater.inflate(R.layout.layout_error_webpage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutErrorWebpageBinding bind(@NonNull View rootView) {
        // A null root would otherwise pass both casts and be stored in both fields, so this check
        // makes the failure immediate and names the argument.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a LinearLayout.
        LinearLayout llErrorPage = (LinearLayout) rootView;

        return new LayoutErrorWebpageBinding((LinearLayout) rootView, llErrorPage);
    }
}
