/*
 * Shows a two-button tip page for a correct task and reports the user's choice to the rest of the
 * app. Tapping "after" or "now" sends the in-app broadcast action handler_correct with the boolean
 * extra handler_now (false or true) and then closes the page. The page also closes when it
 * receives the close_correct broadcast. It registers that receiver in initData and unregisters it
 * in onDestroy, so the receiver is live only while the page exists. Every close path goes through
 * finish, which plays the bottom_out exit animation.
 */
package com.milevia.callcenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.milevia.callcenter.R;

/**
 * 矫正任务 - 两种状态下收到弹窗
 */
public class CorrectTaskTipsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_after, tv_now;
    //关闭页面接收器
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction().equals("com.milevia.callcenter.action.close_correct"))
                finish();
        }
    };

    @Override
    public void getRequest() {

    }

    @Override
    public int getLayoutId() {
        // The translucent status flag is added just before the layout id is returned, so the page
        // can draw under the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return R.layout.activity_correct_task;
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

    @Override
    public void initData(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.milevia.callcenter.action.close_correct");
        // RECEIVER_NOT_EXPORTED means only broadcasts from within this app reach the receiver.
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
            // Turning the button off stops a second tap from sending a duplicate choice before the
            // page has gone.
            tv_after.setClickable(false);
            intent.putExtra("handler_now", false);
            // setPackage limits delivery of the choice broadcast to receivers inside this app
            // package.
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
        unregisterReceiver(receiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 gives the next page no enter animation, while this page slides out with
        // bottom_out.
        overridePendingTransition(0, R.anim.bottom_out);
    }
}
