/*
 * Binds a layout whose LinearLayout root holds an ImageView and a TextView. bind finds check_image
 * and reason_text by id and reuses the root as checkLin, so checkLin and getRoot return the same
 * view.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

public final class ReasonItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final ImageView checkImage;

    public final LinearLayout checkLin;

    public final TextView reasonText;

    private ReasonItemBinding(LinearLayout rootView, ImageView checkImage, LinearLayout checkLin,
            TextView reasonText) {
        this.rootView = rootView;
        this.checkImage = checkImage;
        this.checkLin = checkLin;
        this.reasonText = reasonText;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static ReasonItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ReasonItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.reason_item, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    /**
     * Only two ids are looked up; checkLin needs no lookup and can never be reported missing.
     */
    public static ReasonItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.check_image;
            ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
            if (checkImage == null) {
                break missingId;
            }

            // The root layout itself serves as checkLin
            LinearLayout checkLin = (LinearLayout) rootView;

            // This lookup follows the root cast, so a root of the wrong type throws
            // ClassCastException before a missing reason_text could be reported.
            id = R.id.reason_text;
            TextView reasonText = ViewBindings.findChildViewById(rootView, id);
            if (reasonText == null) {
                break missingId;
            }

            // rootView is cast twice, once above for checkLin and once here for the root field, so
            // both fields hold the same object.
            return new ReasonItemBinding((LinearLayout) rootView, checkImage, checkLin, reasonText);
        }
        // id is check_image or reason_text here, whichever lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
