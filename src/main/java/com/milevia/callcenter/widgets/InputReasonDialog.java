/*
 * Collects a free-text reason of at most 150 characters and shows a live count against that limit.
 * Sure passes the text to the callback and closes the dialog; cancel only closes it. After any
 * dismissal, the keyboard is hidden from the activity's window 100 ms later, which is why the
 * constructor takes an Activity instead of a plain Context.
 */
package com.milevia.callcenter.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.DisplayUtil;

public class InputReasonDialog extends AppCompatDialog implements View.OnClickListener {

    private EditText et_reason;

    private TextView tv_sure;

    private TextView tv_cancel;

    private TextView tv_txt_num;

    /**
     * May be null; onClick checks it before use.
     */
    private OnClickCallback onClickCallback;

    public InputReasonDialog(Activity context, OnClickCallback onClickCallback) {
        super(context);
        this.onClickCallback = onClickCallback;
        init(context);
    }

    /**
     * Views are looked up before the listeners are attached, and the content view is set before
     * the window width is changed to the screen width less 20dp.
     */
    private void init(Activity context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_description, null);
        initView(view);
        initAction();
        setContentView(view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Point point = DisplayUtil.getScreenSize(context);
        lp.width = point.x - DisplayUtil.dip2px(context, 20);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The Handler uses the looper of the thread running the dismiss listener, so the
                // hide request runs on that thread after 100 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The token comes from the activity's decor view, so the request targets
                        // the activity's window and not the dialog's.
                        imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }, 100);
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView(View view){
        et_reason = view.findViewById(R.id.et_reason);
        tv_txt_num = view.findViewById(R.id.tv_txt_num);
        tv_sure = view.findViewById(R.id.tv_sure);
        tv_cancel = view.findViewById(R.id.tv_cancel);
    }

    private void initAction(){
        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        et_reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = et_reason.getText();
                int len = editable.length();
                // Pasting text that brings the field to 160 characters keeps the first 150.
                // setText runs this watcher again, but on that pass the length is 150, so nothing
                // more is changed.
                if(len > 150){
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 150);
                    // setText leaves the cursor at the start of the field, which is why the
                    // selection is moved afterwards.
                    et_reason.setText(newStr);
                    editable = et_reason.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //光标移到末尾
                    Selection.setSelection(editable, newLen);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the one made by truncation, so the counter
                // never shows more than 150.
                tv_txt_num.setText(et_reason.getText().length() + "/150");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure:
                if(onClickCallback != null){
                    // The text is passed as typed, not trimmed, and may be empty.
                    onClickCallback.onClick(et_reason.getText().toString());
                }
                dismiss();
                break;
        }
    }

    public interface OnClickCallback{
        void onClick(String desc);
    }
}
