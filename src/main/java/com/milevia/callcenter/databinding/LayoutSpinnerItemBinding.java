/*
 * Binds a layout whose root is itself a TextView, with no child views to look up; inflate creates
 * it detached and optionally adds it to a parent, and bind only null-checks and casts the root.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.milevia.callcenter.R;

public final class LayoutSpinnerItemBinding implements ViewBinding {
    private final TextView rootView;

    private LayoutSpinnerItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return this.rootView;
    }

    public static LayoutSpinnerItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutSpinnerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_spinner_item, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static LayoutSpinnerItemBinding bind(View rootView) {
        if (rootView == null)
            throw new NullPointerException("rootView");
        // A root that is not a TextView fails here with ClassCastException, the only type check
        // this binding makes.
        return new LayoutSpinnerItemBinding((TextView)rootView);
    }
}
