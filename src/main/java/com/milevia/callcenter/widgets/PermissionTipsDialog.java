/*
 * A confirm/cancel dialog whose title, content and button texts can be changed, with an optional
 * callback. The views are found in onCreate, so the text setters only take effect once the dialog
 * has been shown. Each button notifies the callback if one is set and then closes the dialog.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.DisplayUtil;

public class PermissionTipsDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private TextView tv_content;

    public PermissionTipsDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();    //获取窗口
        window.setBackgroundDrawable(new ColorDrawable(0));//使Window的背景颜色变透明
        setContentView(R.layout.dialog_permission_tips);

        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the display width in pixels minus 80 dp as converted by DisplayUtil.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(getContext(), 80);
        window.setAttributes(lp);

        // These fields stay null until onCreate, which runs on the first show(). Setters called
        // before that change nothing.
        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(v -> {
            // The callback is optional. When present, it is called before the dialog closes.
            if (confirmCallback != null) {
                confirmCallback.onCancel();
            }
            cancel();
        });
        tv_confirm = findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(v -> {
            if (confirmCallback != null) {
                confirmCallback.onConfirm();
            }
            cancel();
        });
    }

    private OnConfirmCallback confirmCallback;

    /**
     * This overloads Dialog.setTitle(CharSequence). A String argument resolves here and writes to
     * the layout's title view, not to the window title.
     */
    public void setTitle (String title) {
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void setContent (String content) {
        if (tv_content != null) {
            tv_content.setText(content);
        }
    }

    public void setCancelText (String text) {
        if (tv_cancel != null) {
            tv_cancel.setText(text);
        }
    }

    public void setConfirmText (String text) {
        if (tv_confirm != null) {
            tv_confirm.setText(text);
        }
    }

    public interface OnConfirmCallback {
        void onCancel();
        void onConfirm();
    }

    public void setConfirmCallback(OnConfirmCallback confirmCallback) {
        this.confirmCallback = confirmCallback;
    }
}
