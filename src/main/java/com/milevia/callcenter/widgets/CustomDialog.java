/*
 * A loading dialog that touches outside do not close; its layout is inflated through view binding
 * in onCreate. The message is stored in msg and applied as the progress bar's content description.
 * setMsg can be called before the first show, because onCreate re-applies the stored text once
 * binding exists.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.milevia.callcenter.R;
import com.milevia.callcenter.databinding.WaitingViewBinding;

/**
 * 加载中对话框（waiting_view）
 */
public class CustomDialog extends Dialog {

    private WaitingViewBinding binding;
    private String msg;

    public CustomDialog(Context context) {
        super(context, R.style.dialogStyle1);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WaitingViewBinding.inflate(LayoutInflater.from(getContext()));
        setContentView(binding.getRoot());
        // Applies text set before the first show, when binding was still null.
        setMsg(msg);
    }

    /**
     * 提示文字：布局里只有进度条，文字作为进度条的描述（无障碍朗读）
     */
    public void setMsg(String msg) {
        this.msg = msg;
        // Before onCreate runs, binding is null, so only the field is updated.
        if (binding != null) {
            binding.progressBar.setContentDescription(msg);
        }
    }
}
