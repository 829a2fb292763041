/*
 * Gives typed fields for the layout_down_progress layout, whose RelativeLayout root holds an
 * ImageView, a ProgressBar and a TextView. inflate hands the inflated root to bind. bind finds the
 * three views in the order img_logo, prg_bar, tv_prog and either builds the binding or throws for
 * the first id that is missing.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

/**
 * View binding for the {@code layout_down_progress} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutDownProgressBinding
        implements ViewBinding {
    /**
     * The root of the inflated layout.
     */
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final ImageView imgLogo;
    @NonNull
    public final ProgressBar prgBar;
    @NonNull
    public final TextView tvProg;

    /**
     * Private, so bind supplies the root and the three views, each already checked to be non-null.
     */
    private LayoutDownProgressBinding(@NonNull RelativeLayout rootView,
                                      @NonNull ImageView imgLogo, @NonNull ProgressBar prgBar, @NonNull TextView tvProg) {
        this.rootView = rootView;
        this.imgLogo = imgLogo;
        this.prgBar = prgBar;
        this.tvProg = tvProg;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDownProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no generated layout params and is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutDownProgressBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so the call returns the RelativeLayout itself;
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.layout_down_progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutDownProgressBinding bind(@NonNull View rootView) {
        int id;
        // If prg_bar is absent, the break happens with id equal to R.id.prg_bar, and tv_prog is
        // never looked up.
        missingId:
        {
            id = R.id.img_logo;
            ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
            if (imgLogo == null) {
                break missingId;
            }

            id = R.id.prg_bar;
            ProgressBar prgBar = ViewBindings.findChildViewById(rootView, id);
            if (prgBar == null) {
                break missingId;
            }

            id = R.id.tv_prog;
            TextView tvProg = ViewBindings.findChildViewById(rootView, id);
            if (tvProg == null) {
                break missingId;
            }

            // The cast to RelativeLayout runs only after every child is found, so a wrong root
            // type shows up as ClassCastException rather than the missing-view error.
            return new LayoutDownProgressBinding((RelativeLayout) rootView, imgLogo, prgBar, tvProg);
        }
        // Turns the numeric id into its resource name, such as com.milevia.callcenter:id/prg_bar,
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
