/*
 * Gives typed fields for the layout_item_correct layout, whose CardView root is exposed again as
 * correctlayout and holds an ImageView, a LinearLayout and ten TextViews. The inflate overloads
 * inflate the layout and pass its root to bind, and bind can also be called on a root inflated
 * elsewhere. bind casts the root first, then looks up the twelve child views in a fixed order. It
 * throws for the first id it cannot find, so a built binding never holds a null view.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;

/**
 * View binding for the {@code layout_item_correct} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutItemCorrectBinding
        implements ViewBinding {
    /**
     * The root of the inflated layout.
     */
    @NonNull
    private final CardView rootView;
    /**
     * The same CardView as rootView. It is not a child, unlike the correctlayout field of
     * LayoutCorrectListHeaderBinding, which is found below its root.
     */
    @NonNull
    public final CardView correctlayout;
    @NonNull
    public final ImageView ivCarImg;
    @NonNull
    public final LinearLayout llControl;
    @NonNull
    public final TextView tvCorrect;
    @NonNull
    public final TextView tvInTime;
    @NonNull
    public final TextView tvLevelPrince;
    @NonNull
    public final TextView tvParkName;
    @NonNull
    public final TextView tvPlate;
    @NonNull
    public final TextView tvPrice;
    @NonNull
    public final TextView tvPrice1;
    @NonNull
    public final TextView tvReduction;
    @NonNull
    public final TextView tvStopTime;
    @NonNull
    public final TextView tvTotalPrince;

    /**
     * Only bind calls this. Ten of the parameters are TextViews, so Java's type checking cannot
     * catch two swapped arguments, and the order must match bind's call exactly.
     */
    private LayoutItemCorrectBinding(@NonNull CardView rootView,
                                     @NonNull CardView correctlayout, @NonNull ImageView ivCarImg,
                                     @NonNull LinearLayout llControl, @NonNull TextView tvCorrect, @NonNull TextView tvInTime,
                                     @NonNull TextView tvLevelPrince, @NonNull TextView tvParkName, @NonNull TextView tvPlate,
                                     @NonNull TextView tvPrice, @NonNull TextView tvPrice1, @NonNull TextView tvReduction,
                                     @NonNull TextView tvStopTime, @NonNull TextView tvTotalPrince) {
        this.rootView = rootView;
        this.correctlayout = correctlayout;
        this.ivCarImg = ivCarImg;
        this.llControl = llControl;
        this.tvCorrect = tvCorrect;
        this.tvInTime = tvInTime;
        this.tvLevelPrince = tvLevelPrince;
        this.tvParkName = tvParkName;
        this.tvPlate = tvPlate;
        this.tvPrice = tvPrice;
        this.tvPrice1 = tvPrice1;
        this.tvReduction = tvReduction;
        this.tvStopTime = tvStopTime;
        this.tvTotalPrince = tvTotalPrince;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutItemCorrectBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent: the root's layout_ attributes produce no layout params, and the
        // view is left unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutItemCorrectBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while keeping attach false returns the CardView itself, with layout
        // params built from parent. The explicit addView then attaches it only when asked, which
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.layout_item_correct, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a CardView. bind only reads the view tree, so calling it again on the same
     * root gives a second binding over the same view objects.
     */
    @NonNull
    public static LayoutItemCorrectBinding bind(@NonNull View rootView) {
        int id;
        // If tv_reduction were missing, the nine lookups before it succeed and id is left as
        // R.id.tv_reduction at the break. tv_stop_time and tv_total_prince are then never checked.
        missingId:
        {
            // The root is cast instead of searched for, because findChildViewById looks only below
            // the root. The cast also runs before the lookups, so a wrong root type throws
            // ClassCastException before any missing-view error.
            CardView correctlayout = (CardView) rootView;

            id = R.id.iv_car_img;
            ImageView ivCarImg = ViewBindings.findChildViewById(rootView, id);
            if (ivCarImg == null) {
                break missingId;
            }

            id = R.id.ll_control;
            // Lookups go by id only. The cast in this assignment means a view with this id that is
            // not a LinearLayout throws ClassCastException rather than going to the error path.
            LinearLayout llControl = ViewBindings.findChildViewById(rootView, id);
            if (llControl == null) {
                break missingId;
            }

            id = R.id.tv_correct;
            TextView tvCorrect = ViewBindings.findChildViewById(rootView, id);
            if (tvCorrect == null) {
                break missingId;
            }

            id = R.id.tv_in_time;
            TextView tvInTime = ViewBindings.findChildViewById(rootView, id);
            if (tvInTime == null) {
                break missingId;
            }

            id = R.id.tv_level_prince;
            TextView tvLevelPrince = ViewBindings.findChildViewById(rootView, id);
            if (tvLevelPrince == null) {
                break missingId;
            }

            id = R.id.tv_park_name;
            TextView tvParkName = ViewBindings.findChildViewById(rootView, id);
            if (tvParkName == null) {
                break missingId;
            }

            id = R.id.tv_plate;
            TextView tvPlate = ViewBindings.findChildViewById(rootView, id);
            if (tvPlate == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice == null) {
                break missingId;
            }

            // tv_price1 is a separate id from tv_price, and both must be present for bind to
            // succeed.
            id = R.id.tv_price1;
            TextView tvPrice1 = ViewBindings.findChildViewById(rootView, id);
            if (tvPrice1 == null) {
                break missingId;
            }

            id = R.id.tv_reduction;
            TextView tvReduction = ViewBindings.findChildViewById(rootView, id);
            if (tvReduction == null) {
                break missingId;
            }

            id = R.id.tv_stop_time;
            TextView tvStopTime = ViewBindings.findChildViewById(rootView, id);
            if (tvStopTime == null) {
                break missingId;
            }

            id = R.id.tv_total_prince;
            TextView tvTotalPrince = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalPrince == null) {
                break missingId;
            }

            // rootView and correctlayout both receive the same CardView reference.
            return new LayoutItemCorrectBinding((CardView) rootView, correctlayout, ivCarImg, llControl,
                    tvCorrect, tvInTime, tvLevelPrince, tvParkName, tvPlate, tvPrice, tvPrice1,
                    tvReduction, tvStopTime, tvTotalPrince);
        }
        // For example, a missing second price view is reported as
        // com.milevia.callcenter:id/tv_price1.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
