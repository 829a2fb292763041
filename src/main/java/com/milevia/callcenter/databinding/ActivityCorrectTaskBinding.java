/*
 * Binds the activity_correct_task layout, which needs two text views, tv_after and tv_now. inflate
 * builds the tree and passes it to bind, which checks the two ids in that order and returns a
 * binding with a LinearLayout root, or throws for the first missing view.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityCorrectTaskBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvAfter;
    public final TextView tvNow;

    private ActivityCorrectTaskBinding(LinearLayout rootView, TextView tvAfter, TextView tvNow) {
        this.rootView = rootView;
        this.tvAfter = tvAfter;
        this.tvNow = tvNow;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ActivityCorrectTaskBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCorrectTaskBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent provides layout params during inflation, but the root is added to it only in
        // the branch that follows.
        View root = inflater.inflate(R.layout.activity_correct_task, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCorrectTaskBinding bind(View rootView) {
        // id follows the lookups so the exception below names whichever view was missing.
        int id = R.id.tv_after;
        TextView tvAfter = ViewBindings.findChildViewById(rootView, R.id.tv_after);
        if (tvAfter != null) {
            id = R.id.tv_now;
            TextView tvNow = ViewBindings.findChildViewById(rootView, R.id.tv_now);
            if (tvNow != null) {
                // Runs only when both views were found, and it needs the inflated root to be a
                // LinearLayout.
                return new ActivityCorrectTaskBinding((LinearLayout) rootView, tvAfter, tvNow);
            }
        }
        // If tv_after is missing, tv_now is never looked up, and the message names tv_after alone.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
