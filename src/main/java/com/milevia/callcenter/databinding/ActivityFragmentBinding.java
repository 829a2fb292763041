/*
 * Binds the activity_fragment layout, which needs only one child: a FrameLayout container under a
 * ConstraintLayout root. inflate builds the tree and calls bind, which throws if the container is
 * absent and otherwise returns a binding exposing it.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityFragmentBinding implements ViewBinding {
    public final FrameLayout fragmentContainer;
    private final ConstraintLayout rootView;

    private ActivityFragmentBinding(ConstraintLayout rootView, FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ActivityFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params to the detached root; adding it to the parent happens
        // only when the flag below is set.
        View root = inflater.inflate(R.layout.activity_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFragmentBinding bind(View rootView) {
        // With a single required view, no running id variable is needed, and the failure branch
        // names fragment_container directly.
        FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, R.id.fragment_container);
        if (fragmentContainer == null) {
            // The resource name has the form package:id/fragment_container.
            String missingId = rootView.getResources().getResourceName(R.id.fragment_container);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires the layout's root element to be a ConstraintLayout.
        return new ActivityFragmentBinding((ConstraintLayout) rootView, fragmentContainer);
    }
}
