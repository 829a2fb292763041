/*
 * Gives typed fields for the views of the layout_correct_list_header layout. Callers get an
 * instance from one of the inflate overloads, which inflate the layout and hand its root to bind,
 * or by calling bind directly on a root inflated elsewhere. bind looks up seventeen child views in
 * a fixed order. It either passes them all to the private constructor or throws on the first one
 * it cannot find, so every instance holds a full set of non-null views in final fields.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.FilterTextView;

/**
 * View binding for the {@code layout_correct_list_header} layout.
 * <p>
 * This class provides direct access to inflated {@link android.view.View}s on
 * layout through its member variables.
 */
public final class LayoutCorrectListHeaderBinding
        implements ViewBinding {
    /**
     * The root of the inflated layout.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * A CardView found below the root, not the root itself, because ViewBindings.findChildViewById
     * searches only the root's children and their subtrees.
     */
    @NonNull
    public final CardView correctlayout;
    @NonNull
    public final EditText etPlate;
    @NonNull
    public final ImageView ivCarImg;
    @NonNull
    public final ImageView ivSearch;
    @NonNull
    public final LinearLayout llException;
    @NonNull
    public final TextView tvClose;
    @NonNull
    public final TextView tvInTime;
    /**
     * Typed as the app's FilterTextView; the lookup result is assigned straight to this type, so a
     * view with this id of another class fails with ClassCastException instead of reaching the
     * missing-view path.
     */
    @NonNull
    public final FilterTextView tvLaneName;
    @NonNull
    public final TextView tvMa;
    @NonNull
    public final TextView tvMatchCount;
    @NonNull
    public final TextView tvMonitor;
    @NonNull
    public final TextView tvMore;
    @NonNull
    public final TextView tvOpen;
    @NonNull
    public final TextView tvParkName;
    @NonNull
    public final TextView tvPlate;
    @NonNull
    public final TextView tvRemote;
    @NonNull
    public final TextView tvTitleCorrect;

    /**
     * Private, so bind is the only way to build an instance. bind passes the views in the same
     * order as these parameters, and many share the type TextView, so swapping two arguments would
     * bind the wrong views without any type error.
     */
    private LayoutCorrectListHeaderBinding(@NonNull LinearLayout rootView,
                                           @NonNull CardView correctlayout, @NonNull EditText etPlate,
                                           @NonNull ImageView ivCarImg, @NonNull ImageView ivSearch, @NonNull LinearLayout llException,
                                           @NonNull TextView tvClose, @NonNull TextView tvInTime, @NonNull FilterTextView tvLaneName,
                                           @NonNull TextView tvMa, @NonNull TextView tvMatchCount, @NonNull TextView tvMonitor,
                                           @NonNull TextView tvMore, @NonNull TextView tvOpen, @NonNull TextView tvParkName,
                                           @NonNull TextView tvPlate, @NonNull TextView tvRemote, @NonNull TextView tvTitleCorrect) {
        this.rootView = rootView;
        this.correctlayout = correctlayout;
        this.etPlate = etPlate;
        this.ivCarImg = ivCarImg;
        this.ivSearch = ivSearch;
        this.llException = llException;
        this.tvClose = tvClose;
        this.tvInTime = tvInTime;
        this.tvLaneName = tvLaneName;
        this.tvMa = tvMa;
        this.tvMatchCount = tvMatchCount;
        this.tvMonitor = tvMonitor;
        this.tvMore = tvMore;
        this.tvOpen = tvOpen;
        this.tvParkName = tvParkName;
        this.tvPlate = tvPlate;
        this.tvRemote = tvRemote;
        this.tvTitleCorrect = tvTitleCorrect;
    }

    /**
     * Returns the same LinearLayout object that was given to bind.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so no layout params are generated for the root from its layout_
     * attributes and nothing is attached; the caller adds getRoot() to a container itself.
     */
    @NonNull
    public static LayoutCorrectListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutCorrectListHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent so the inflater can build layout params for the root, but always passes
        // false for attaching, so the call returns the inflated root rather than the parent;
        // attaching is done by hand below.
        View root = inflater.inflate(R.layout.layout_correct_list_header, parent, false);
        // When attachToParent is true, parent must not be null, because addView is called on it
        // directly. The view is attached before bind runs, so if bind then throws, the view stays
        // in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a LinearLayout, but that cast is checked only after all lookups succeed.
     */
    @NonNull
    public static LayoutCorrectListHeaderBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so after a break it names the view that was not found.
        int id;
        // Any break leaves this block and falls through to the error path, so only a complete set
        // of views reaches the return inside it. Lookups stop at the first missing id, and a later
        // missing view is reported only once the earlier one is present.
        missingId:
        {
            id = R.id.correctlayout;
            // findChildViewById returns null when rootView is not a ViewGroup, which here sends
            // control to the error path with correctlayout's id.
            CardView correctlayout = ViewBindings.findChildViewById(rootView, id);
            if (correctlayout == null) {
                break missingId;
            }

            id = R.id.et_plate;
            EditText etPlate = ViewBindings.findChildViewById(rootView, id);
            if (etPlate == null) {
                break missingId;
            }

            id = R.id.iv_car_img;
            ImageView ivCarImg = ViewBindings.findChildViewById(rootView, id);
            if (ivCarImg == null) {
                break missingId;
            }

            id = R.id.iv_search;
            ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
            if (ivSearch == null) {
                break missingId;
            }

            id = R.id.ll_exception;
            LinearLayout llException = ViewBindings.findChildViewById(rootView, id);
            if (llException == null) {
                break missingId;
            }

            id = R.id.tv_close;
            TextView tvClose = ViewBindings.findChildViewById(rootView, id);
            if (tvClose == null) {
                break missingId;
            }

            id = R.id.tv_in_time;
            TextView tvInTime = ViewBindings.findChildViewById(rootView, id);
            if (tvInTime == null) {
                break missingId;
            }

            id = R.id.tv_lane_name;
            FilterTextView tvLaneName = ViewBindings.findChildViewById(rootView, id);
            if (tvLaneName == null) {
                break missingId;
            }

            id = R.id.tv_ma;
            TextView tvMa = ViewBindings.findChildViewById(rootView, id);
            if (tvMa == null) {
                break missingId;
            }

            id = R.id.tv_match_count;
            TextView tvMatchCount = ViewBindings.findChildViewById(rootView, id);
            if (tvMatchCount == null) {
                break missingId;
            }

            id = R.id.tv_monitor;
            TextView tvMonitor = ViewBindings.findChildViewById(rootView, id);
            if (tvMonitor == null) {
                break missingId;
            }

            id = R.id.tv_more;
            TextView tvMore = ViewBindings.findChildViewById(rootView, id);
            if (tvMore == null) {
                break missingId;
            }

            id = R.id.tv_open;
            TextView tvOpen = ViewBindings.findChildViewById(rootView, id);
            if (tvOpen == null) {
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

            id = R.id.tv_remote;
            TextView tvRemote = ViewBindings.findChildViewById(rootView, id);
            if (tvRemote == null) {
                break missingId;
            }

            id = R.id.tv_title_correct;
            TextView tvTitleCorrect = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleCorrect == null) {
                break missingId;
            }

            // If rootView is not a LinearLayout, this cast throws ClassCastException even though
            // every child was found.
            return new LayoutCorrectListHeaderBinding((LinearLayout) rootView, correctlayout, etPlate,
                    ivCarImg, ivSearch, llException, tvClose, tvInTime, tvLaneName, tvMa,
                    tvMatchCount, tvMonitor, tvMore, tvOpen, tvParkName, tvPlate, tvRemote,
                    tvTitleCorrect);
        }
        // Resolves to the full package:type/entry form, for example
        // com.milevia.callcenter:id/et_plate.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown instead of returning null, so a layout that lacks any listed id fails when bind
        // runs, not later when a field is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
