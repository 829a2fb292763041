/*
 * Shows the same two-choice tip for a correct task as CorrectTaskTipsActivity, but with the
 * activity_correct_task_cp layout over a blurred, darkened background. A tap on "after" or "now"
 * broadcasts action handler_correct inside the app package, with handler_now set to false or true,
 * and then finishes. A close_correct broadcast, received by a non-exported receiver, also finishes
 * the page. That receiver is registered in initData and removed in onDestroy. Every exit plays the
 * bottom_out animation.
 */
package com.milevia.callcenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.BlurBehind;

/**
 * 矫正任务 - 两种状态下收到弹窗
 */
public class CpCorrectTaskTipsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_after, tv_now;
    //关闭页面接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Called on the main thread for each close_correct broadcast while the page is alive. A
        // null intent is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction().equals("com.milevia.callcenter.action.close_correct")) {
                finish();
            }
        }
    };

    @Override
    public void getRequest() {

    }

    @Override
    public int getLayoutId() {
        // The status bar is made translucent before the layout id is returned, so the blurred
        // background can extend under it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return R.layout.activity_correct_task_cp;
    }

    @Override
    public void initView() {
        tv_after = findViewById(R.id.tv_after);
        tv_now = findViewById(R.id.tv_now);
    }

    @Override
    public void initAction() {
        tv_after.setOnClickListener(this);
        tv_now.setOnClickListener(this);
    }

    /**
     * First asks BlurBehind to set this page's background with alpha 50 and a black filter. It
     * then registers the close receiver that onDestroy later unregisters.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //模糊背景
        BlurBehind.getInstance()
                .withAlpha(50)//透明度
                .withFilterColor(Color.parseColor("#000000"))//颜色
                .setBackground(this);
        //注册关闭页面的广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.milevia.callcenter.action.close_correct");
        // Non-exported registration means only broadcasts sent from within this app can close the
        // page.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("com.milevia.callcenter.action.handler_correct");
        int id = v.getId();
        if (id == R.id.tv_after) {
            // Disabling the tapped button keeps a quick second tap from broadcasting the choice
            // twice.
            tv_after.setClickable(false);
            intent.putExtra("handler_now", false);
            // Restricting the intent to the app package keeps the handler_now choice from reaching
            // receivers outside it.
            intent.setPackage("com.milevia.callcenter");
            sendBroadcast(intent);
            finish();
        } else if (id == R.id.tv_now) {
            tv_now.setClickable(false);
            intent.putExtra("handler_now", true);
            intent.setPackage("com.milevia.callcenter");
            sendBroadcast(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData. Without it, the receiver would outlive the page.
        unregisterReceiver(receiver);
    }

    @Override
    public void finish() {
        super.finish();
        // With 0 as the enter animation, the revealed page appears without one while this one
        // slides out via bottom_out.
        overridePendingTransition(0, R.anim.bottom_out);
    }
}
