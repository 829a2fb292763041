/*
 * Lets the user edit a plate number as free text, starting from the given plateNo with the cursor
 * at its end. Confirm hides the keyboard and requires at least 7 characters after trimming; then
 * it passes the trimmed text to the callback and closes the dialog. The dialog is as wide as the
 * screen less 60dp, and every dismissal hides the keyboard again.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.ToasUtil;

public class InputPlateDialog extends Dialog {

    private TextView tv_confirm;
    private TextView tv_cancel;
    private EditText et_plateno;

    private InputMethodManager im;

    public InputPlateDialog(Context context, String plateNo, OnEditComplete onEditComplete) {
        super(context);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_plate, null);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        et_plateno = view.findViewById(R.id.et_plateno);

        tv_cancel.setOnClickListener((v)->{
            cancel();
        });

        tv_confirm.setOnClickListener((v)->{
            // im is assigned later in this constructor, but this handler runs only on a click, so
            // it is set by then.
            im.hideSoftInputFromWindow(et_plateno.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            // Surrounding spaces do not count: "浙A1234" has 7 characters and passes, while 6
            // characters show a toast and keep the dialog open.
            if(et_plateno.getText().toString().trim().length() < 7){
                ToasUtil.showNormalShort(context, "请输入完整车牌号");
                return;
            }
            if(onEditComplete != null){
                onEditComplete.onComplete(et_plateno.getText().toString().trim());
            }
            // Cancelling also dismisses the dialog, so the dismiss listener below runs for both
            // buttons.
            cancel();
        });
        setContentView(view);
        im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        et_plateno.setText(plateNo);
        // plateNo must be non-null, since its length sets the cursor position.
        et_plateno.setSelection(plateNo.length());


        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point point = DisplayUtil.getScreenSize(context);
        lp.width = point.x - DisplayUtil.dip2px(context, 60);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                im.hideSoftInputFromWindow(et_plateno.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    public interface OnEditComplete{
        void onComplete(String plateno);
    }
}
