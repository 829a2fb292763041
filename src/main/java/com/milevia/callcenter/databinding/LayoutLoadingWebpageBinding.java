/*
 * Wraps an inflated loading-page layout whose root is a FrameLayout, exposing that root both
 * through getRoot and as the public loadingWebpage field. Both inflate overloads lead to bind,
 * which only null-checks and casts the root and looks up no children, so the two fields always
 * hold the same view.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.milevia.callcenter.R;

public final class LayoutLoadingWebpageBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final FrameLayout loadingWebpage;

    private LayoutLoadingWebpageBinding(FrameLayout rootView, FrameLayout loadingWebpage) {
        this.rootView = rootView;
        this.loadingWebpage = loadingWebpage;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static LayoutLoadingWebpageBinding inflate(LayoutInflater inflater) {
        // Passes a null parent with no attach, so the root's layout params from the XML are
        // dropped.
        return inflate(inflater, null, false);
    }

    public static LayoutLoadingWebpageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; it is attached below when attachToParent is
        // true, and attachToParent true with a null parent throws NullPointerException.
        View root = inflater.inflate(R.layout.layout_loading_webpage, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static LayoutLoadingWebpageBinding bind(View rootView) {
        if (rootView == null)
            throw new NullPointerException("rootView");
        // The root is cast directly because the only bound view is the root itself; a root of
        // another type throws ClassCastException.
        FrameLayout loadingWebpage = (FrameLayout)rootView;
        return new LayoutLoadingWebpageBinding((FrameLayout)rootView, loadingWebpage);
    }
}
