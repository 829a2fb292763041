/*
 * Gives typed fields for the layout_duty_sign layout, whose root is the app's
 * IntercetActionFrameLayout holding an ImageView and two TextViews. inflate hands the root to
 * bind. bind takes the root itself as flCoverBg, looks up the other three views below it, and
 * throws for the first one missing.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.IntercetActionFrameLayout;

/**
 * View binding for the {@code layout_duty_sign} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutDutySignBinding
        implements ViewBinding {
    /**
     * The root of the inflated layout.
     */
    @NonNull
    private final IntercetActionFrameLayout rootView;
    /**
     * Refers to the same object as rootView, because bind assigns the root to both.
     */
    @NonNull
    public final IntercetActionFrameLayout flCoverBg;
    @NonNull
    public final ImageView ivCoverBg;
    @NonNull
    public final TextView tvSignin;
    @NonNull
    public final TextView tvSigninCancle;

    private LayoutDutySignBinding(@NonNull IntercetActionFrameLayout rootView,
                                  @NonNull IntercetActionFrameLayout flCoverBg, @NonNull ImageView ivCoverBg,
                                  @NonNull TextView tvSignin, @NonNull TextView tvSigninCancle) {
        this.rootView = rootView;
        this.flCoverBg = flCoverBg;
        this.ivCoverBg = ivCoverBg;
        this.tvSignin = tvSignin;
        this.tvSigninCancle = tvSigninCancle;
    }

    @Override
    @NonNull
    public IntercetActionFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutDutySignBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, no layout params are generated for the root and it is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutDutySignBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is done by addView after inflation, so parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.layout_duty_sign, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutDutySignBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The root is used directly rather than looked up, since findChildViewById searches
            // only below the root and would never return it. This cast runs before any lookup, so
            // a root of another class fails with ClassCastException at once.
            IntercetActionFrameLayout flCoverBg = (IntercetActionFrameLayout) rootView;

            id = R.id.iv_cover_bg;
            ImageView ivCoverBg = ViewBindings.findChildViewById(rootView, id);
            if (ivCoverBg == null) {
                break missingId;
            }

            id = R.id.tv_signin;
            TextView tvSignin = ViewBindings.findChildViewById(rootView, id);
            if (tvSignin == null) {
                break missingId;
            }

            id = R.id.tv_signin_cancle;
            TextView tvSigninCancle = ViewBindings.findChildViewById(rootView, id);
            if (tvSigninCancle == null) {
                break missingId;
            }

            return new LayoutDutySignBinding((IntercetActionFrameLayout) rootView, flCoverBg, ivCoverBg,
                    tvSignin, tvSigninCancle);
        }
        // Reached only by a break, when id names the missing view, for example
        // R.id.tv_signin_cancle if only that TextView is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
