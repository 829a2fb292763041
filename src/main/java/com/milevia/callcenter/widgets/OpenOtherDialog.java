/*
 * A yes/no confirmation dialog for the operation code passed as optEvent, which picks the title
 * text. Cancel calls onCancel and confirm calls onConfirm, then each closes the dialog. The window
 * is sized like the reason dialog, and the keyboard is hidden shortly after dismissal.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.DisplayUtil;

public class OpenOtherDialog extends AppCompatDialog {

    /**
     * Not assigned anywhere in this class, so onConfirm always receives an empty string.
     */
    private String reason = "";
    private TextView tv_confirm;
    private TextView tv_cancel;
    private TextView rg_title;

    public OpenOtherDialog(@NonNull Context context, int optEvent,OnActionCallback callback) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_other_gate, null);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        rg_title = view.findViewById(R.id.rg_title);

        // Only codes 0, 1, 3 and 4 set a title. Any other value leaves the title from
        // dialog_other_gate.
        switch (optEvent){
            case 1:
                rg_title.setText("是否紧急常关");
                break;
            case 0:
                rg_title.setText("是否紧急常开");
                break;
            case 3:
                rg_title.setText("是否遥控关闸");
                break;
            case 4:
                rg_title.setText("是否取消紧急");
                break;
        }


        tv_cancel.setOnClickListener(v -> {
            // The callback is required, since it is called without a null check. It is notified
            // before the dialog closes.
            callback.onCancel();
            cancel();
        });

        tv_confirm.setOnClickListener(v -> {
                callback.onConfirm(reason);
                cancel();
        });
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the screen width minus 60 dp, and the height wraps the content.
        lp.width = DisplayUtil.getScreenSize(context).x - DisplayUtil.dip2px(context, 60);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Hides the keyboard 100 ms after the dialog is dismissed, using this dialog's window
        // token.
        setOnDismissListener(di -> new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }, 100));


    }

    public interface OnActionCallback {
        void onConfirm(String reason);
        void onCancel();
    }

}
