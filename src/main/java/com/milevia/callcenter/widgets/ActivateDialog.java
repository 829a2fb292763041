/*
 * A dialog that collects an activation code and hands it to an OnEventListener. The constructors
 * choose the theme, dialogStyle1 unless one is given, and only the three-argument constructor
 * stores a listener. onCreate builds the view when the dialog is first shown, then wires the two
 * buttons to the listener.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.milevia.callcenter.R;

/**
 * 描述: 这是激活对话框
 */
public class ActivateDialog extends Dialog {

    private Context context;
    private OnEventListener listener;

    /**
     * 这是激活对话框
     *
     * @param context 上下文
     */
    public ActivateDialog(Context context) {
        // Delegates with the default dialogStyle1 theme, so both short constructors share one
        // setup path.
        this(context, R.style.dialogStyle1);
    }

    /**
     * 这是激活对话框
     *
     * @param context   上下文
     * @param themeResId 主题
     */
    public ActivateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 创建激活对话框
     *
     * @param context  上下文
     * @param listener 回调
     */
    public ActivateDialog(Context context, OnEventListener listener) {
        super(context, R.style.dialogStyle1);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent window background lets the inflated layout's own shape show instead of
        // the platform dialog frame.
        super.onCreate(savedInstanceState);

        //透明背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //加载布局
        setContentView(R.layout.dialog_activate);

        // 初始化控件
        EditText et_code = findViewById(R.id.et_code);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_confirm = findViewById(R.id.tv_confirm);

        //点击事件
        tv_cancel.setOnClickListener(v -> listener.onCancel());
        // The text is read when confirm is tapped, not when the dialog is built, so the listener
        // gets whatever the field holds then, which may be empty. Neither button dismisses the
        // dialog here, so closing it is left to the listener.
        tv_confirm.setOnClickListener(v -> listener.onConfirm(et_code.getText().toString()));
    }

    public interface OnEventListener {
        void onConfirm(String code);

        void onCancel();
    }
}
