/*
 * Binds the activity_correct_task_cp layout, whose views are an image, a LinearLayout container
 * and three text views. bind looks them up in the order iv1, ll_handler, tv_after, tv_now,
 * tv_state and stops at the first absent one, throwing a NullPointerException that names it.
 * inflate feeds a freshly inflated tree into bind, and getRoot returns its RelativeLayout root.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ActivityCorrectTaskCpBinding implements ViewBinding {
    public final ImageView iv1;
    /**
     * A LinearLayout child view here, distinct from the RelativeLayout root.
     */
    public final LinearLayout llHandler;
    private final RelativeLayout rootView;
    public final TextView tvAfter;
    public final TextView tvNow;
    public final TextView tvState;

    private ActivityCorrectTaskCpBinding(RelativeLayout rootView, ImageView iv1, LinearLayout llHandler, TextView tvAfter, TextView tvNow, TextView tvState) {
        this.rootView = rootView;
        this.iv1 = iv1;
        this.llHandler = llHandler;
        this.tvAfter = tvAfter;
        this.tvNow = tvNow;
        this.tvState = tvState;
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    public static ActivityCorrectTaskCpBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCorrectTaskCpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the root stays detached until the flag check below;
        // passing a null parent together with true would fail at addView.
        View root = inflater.inflate(R.layout.activity_correct_task_cp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCorrectTaskCpBinding bind(View rootView) {
        // Each lookup first records its id here, so that after a failed lookup the id names the
        // view that was absent.
        int id = R.id.iv1;
        ImageView iv1 = ViewBindings.findChildViewById(rootView, R.id.iv1);
        if (iv1 != null) {
            id = R.id.ll_handler;
            // Found as a LinearLayout under the root; a view with this id of an incompatible type
            // would fail the assignment rather than return null.
            LinearLayout llHandler = ViewBindings.findChildViewById(rootView, R.id.ll_handler);
            if (llHandler != null) {
                id = R.id.tv_after;
                TextView tvAfter = ViewBindings.findChildViewById(rootView, R.id.tv_after);
                if (tvAfter != null) {
                    id = R.id.tv_now;
                    TextView tvNow = ViewBindings.findChildViewById(rootView, R.id.tv_now);
                    if (tvNow != null) {
                        id = R.id.tv_state;
                        TextView tvState = ViewBindings.findChildViewById(rootView, R.id.tv_state);
                        if (tvState != null) {
                            // All five children are non-null at this point; the root must be a
                            // RelativeLayout for the cast to succeed.
                            return new ActivityCorrectTaskCpBinding((RelativeLayout) rootView, iv1, llHandler, tvAfter, tvNow, tvState);
                        }
                    }
                }
            }
        }
        // For example, if iv1 and ll_handler exist but tv_after does not, the message names
        // tv_after, and tv_now and tv_state are never checked.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
