/*
 * Wraps the FrameLayout root of the layout_empty_list layout, which exposes no child views, so
 * bind does no lookups and only checks and casts the root.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.milevia.callcenter.R;

/**
 * View binding for the {@code layout_empty_list} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutEmptyListBinding
        implements ViewBinding {
    /**
     * The root of the inflated layout.
     */
    @NonNull
    private final FrameLayout rootView;

    /**
     * Keeps only the root; getRoot is the sole accessor.
     */
    private LayoutEmptyListBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutEmptyListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutEmptyListBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params. addView attaches the root when asked to, and it
        // needs a non-null parent then.
        View root = inflater.inflate(R.layout.layout_empty_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutEmptyListBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at run time. Without this check, a null root would pass the
        // cast, be stored, and later come back from getRoot as null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a FrameLayout.
        return new LayoutEmptyListBinding((FrameLayout) rootView);
    }
}
