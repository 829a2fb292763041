/*
 * Binds a LinearLayout-rooted layout holding three TextViews, found by id as tvLetter, tvNumber
 * and tvProvince. inflate creates the view detached, optionally adds it to a parent, and hands it
 * to bind. bind looks the children up in a fixed order and builds the binding only when all three
 * exist.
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

public final class LayoutPlatenoBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView tvLetter;

    public final TextView tvNumber;

    public final TextView tvProvince;

    private LayoutPlatenoBinding(LinearLayout rootView, TextView tvLetter, TextView tvNumber,
            TextView tvProvince) {
        this.rootView = rootView;
        this.tvLetter = tvLetter;
        this.tvNumber = tvNumber;
        this.tvProvince = tvProvince;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static LayoutPlatenoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutPlatenoBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attach false so that bind receives the layout's own root rather than the
        // parent.
        View root = inflater.inflate(R.layout.layout_plateno, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static LayoutPlatenoBinding bind(View rootView) {
        int id;
        // The labeled block lets each failed lookup jump past the constructor with id still
        // holding the id that failed; leaving the block by break always means a view was missing.
        missingId: {
            id = R.id.tv_letter;
            TextView tvLetter = ViewBindings.findChildViewById(rootView, id);
            if (tvLetter == null) {
                break missingId;
            }

            id = R.id.tv_number;
            TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvNumber == null) {
                break missingId;
            }

            id = R.id.tv_province;
            TextView tvProvince = ViewBindings.findChildViewById(rootView, id);
            if (tvProvince == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after the lookups, so a missing child is
            // reported before a wrong root type would throw ClassCastException.
            return new LayoutPlatenoBinding((LinearLayout) rootView, tvLetter, tvNumber,
                tvProvince);
        }
        // For example, if tv_letter exists but tv_number does not, the message ends with a name
        // like "com.milevia.callcenter:id/tv_number".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
