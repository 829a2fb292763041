/*
 * Shows a white, focusable popup with open, close and cancel actions; each button calls the
 * matching OnActionCallback method and then dismisses the popup. The callback is called with no
 * null check, so a caller must pass one.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.milevia.callcenter.R;

public class EmergencyPopup extends PopupWindow {


    public EmergencyPopup(Context context, OnActionCallback callback) {
        // With no parent, the layout's root size is not applied; the width and height set below
        // size the popup to its content.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_cp_more, null);
        view.findViewById(R.id.tv_emergency_open).setOnClickListener((v)->{
            callback.onOpen();
            dismiss();
        });
        view.findViewById(R.id.tv_emergency_close).setOnClickListener((v)->{
            callback.onClose();
            dismiss();
        });
        view.findViewById(R.id.tv_emergency_cancel).setOnClickListener((v)->{
            callback.onCancel();
            dismiss();
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Exactly one of these methods runs for each button press, always before the popup is
     * dismissed.
     */
    public interface OnActionCallback{
        void onOpen();
        void onClose();
        void onCancel();
    }
}
