/*
 * Binds a popup layout rooted in a FrameLayout that holds two custom keyboard views, a
 * KeyBoardNumView and a KeyBoardProvinceView. inflate makes the view detached, optionally attaches
 * it, and passes it to bind. bind finds both keyboards by id and fails with the missing id's name
 * if either is absent.
 */
package com.milevia.callcenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.KeyBoardNumView;
import com.milevia.callcenter.widgets.KeyBoardProvinceView;

public final class PopupKeyboardBinding implements ViewBinding {
    private final FrameLayout rootView;

    public final KeyBoardNumView keyboardNum;

    public final KeyBoardProvinceView keyboardProvince;

    private PopupKeyboardBinding(FrameLayout rootView, KeyBoardNumView keyboardNum,
            KeyBoardProvinceView keyboardProvince) {
        this.rootView = rootView;
        this.keyboardNum = keyboardNum;
        this.keyboardProvince = keyboardProvince;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static PopupKeyboardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PopupKeyboardBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is honoured by addView below rather than by the inflater, so bind always
        // gets the layout's own root.
        View root = inflater.inflate(R.layout.popup_keyboard, parent, false);
        if (attachToParent)
            parent.addView(root);
        return bind(root);
    }

    public static PopupKeyboardBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.keyboard_num;
            // findChildViewById casts generically, so a view of another class under keyboard_num
            // fails this assignment with ClassCastException.
            KeyBoardNumView keyboardNum = ViewBindings.findChildViewById(rootView, id);
            if (keyboardNum == null) {
                break missingId;
            }

            id = R.id.keyboard_province;
            KeyBoardProvinceView keyboardProvince = ViewBindings.findChildViewById(rootView, id);
            if (keyboardProvince == null) {
                break missingId;
            }

            // Both keyboards are present here; the root is cast to FrameLayout only now.
            return new PopupKeyboardBinding((FrameLayout) rootView, keyboardNum, keyboardProvince);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
