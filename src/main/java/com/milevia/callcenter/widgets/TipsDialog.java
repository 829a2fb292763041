/*
 * A one-button message dialog whose text can be set before or after creation. setTipsMsg stores
 * the text and applies it at once if the views exist. Otherwise onCreate applies the stored text,
 * and the button cancels the dialog.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milevia.callcenter.R;

/**
 * 自定义提示Dialog
 */

public class TipsDialog extends Dialog{
    private TextView tv_tips;
    private Button btn_sure;

    private String tips;

    public TipsDialog(Context context) {
        super(context);
    }

    public TipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips);

        tv_tips = findViewById(R.id.tv_tips);
        btn_sure = findViewById(R.id.btn_sure);

        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(tips))
            tv_tips.setText(tips);


        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    public void setTipsMsg(String tips){
        this.tips = tips;
        // Before onCreate tv_tips is null, so the text is only stored here.
        if (tv_tips == null || TextUtils.isEmpty(tips)) return;
        tv_tips.setText(tips);
    }
}
