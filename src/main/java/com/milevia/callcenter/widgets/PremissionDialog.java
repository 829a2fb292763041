/*
 * A dialog shown with the dialogStyle1 theme unless another theme is given, with a transparent
 * window and the dialog_permission layout. Its cancel and confirm buttons only forward taps to an
 * OnEventListener and leave closing the dialog to that listener.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.milevia.callcenter.R;

public class PremissionDialog extends Dialog {

    public PremissionDialog(Context context) {
        this(context, R.style.dialogStyle1);
    }

    public PremissionDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private Context context;

    /**
     * This is the only constructor that sets the listener. The buttons call the listener without a
     * null check, so a dialog with working buttons must be built this way.
     */
    public PremissionDialog(Context context, OnEventListener listener) {
        super(context, R.style.dialogStyle1);
        this.context = context;
        this.listener = listener;
    }

    private OnEventListener listener;

    public interface OnEventListener {
        void onConfirm();

        void onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_permission);

        TextView tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(v -> {
            // The dialog is not dismissed here. It stays on screen until the listener closes it.
            listener.onCancel();
        });

        TextView tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(v -> {
            listener.onConfirm();
        });

    }


}
