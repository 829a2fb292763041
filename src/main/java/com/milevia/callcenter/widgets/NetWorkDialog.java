/*
 * Shows a two-button dialog built from the dialog_network layout. Each button first closes the
 * dialog with cancel() and then reports the tap through an optional callback: the left button
 * calls onCancel and the right button calls onConfirm.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.milevia.callcenter.R;

public class NetWorkDialog extends Dialog {

    /**
     * Optional. When it is null, a tap only closes the dialog.
     */
    private OnButtonClickCallback onButtonClickCallback;

    public void setOnButtonClickCallback (OnButtonClickCallback onButtonClickCallback) {
        this.onButtonClickCallback = onButtonClickCallback;
    }

    public interface OnButtonClickCallback {
        void onCancel ();
        void onConfirm ();
    }


    public NetWorkDialog(Context context) {
        // A theme id of 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
    }

    public NetWorkDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_network, null);
        Button btn_left = v.findViewById(R.id.btn_left);
        Button btn_right = v.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog before the callback runs, and they close it
                // whether or not a callback is set.
                cancel();
                if (onButtonClickCallback != null) {
                    onButtonClickCallback.onCancel();
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (onButtonClickCallback != null) {
                    onButtonClickCallback.onConfirm();
                }

            }
        });
        setContentView(v);
    }
}
