/*
 * Presents the call screen for a real-time session, where the intent extras choose between an
 * outgoing call, which shows only reject, and an incoming request, which shows accept and reject
 * side by side. Tapping either button, or cancelling the permission dialog, sends the
 * package-scoped remote broadcast with an accept flag and closes the screen. An rtc_close
 * broadcast closes it from elsewhere in the app. Every one of these paths sets the shared
 * AppContants.IS_RECEIVE_RTC flag. initData uses the views found in initView, so initView must run
 * first.
 */
package com.milevia.callcenter.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.utils.BlurBehind;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.widgets.PermissionTipsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 呼叫窗口
 */
public class OnCallActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_accept, btn_reject;
    private TextView tv_channel,tv_state,tv_net_state;
    private boolean isActive;
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    /**
     * Order matters here: onClick checks index 0 and index 1 separately, and the whole array is
     * passed to the permission request.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
    };
    /**
     * Lets another part of the app end this screen. On rtc_close it marks the session as not
     * received and finishes, which also plays the bottom_out animation from finish().
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                if(intent.getAction().equals("com.milevia.callcenter.action.rtc_close")){
                    AppContants.IS_RECEIVE_RTC = false;
                    finish();
                }
            }
        }
    };
    @Override
    public int getLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return R.layout.activity_oncall;
    }

    @Override
    public void initView() {
        System.out.println("oncallactivity ------------------------------>> ");
        btn_accept = findViewById(R.id.btn_accept);
        btn_reject = findViewById(R.id.btn_reject);
        tv_net_state = findViewById(R.id.tv_net_state);
        tv_channel = findViewById(R.id.tv_channel);
        tv_state = findViewById(R.id.tv_state);
    }

    @Override
    public void initAction() {
        btn_accept.setOnClickListener(this);
        btn_reject.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.milevia.callcenter.action.rtc_close");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The registration is
        // undone in onDestroy.
        ContextCompat.registerReceiver(this,receiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);

        BlurBehind.getInstance()
                .withAlpha(50)
                .withFilterColor(Color.parseColor("#000000"))
                .setBackground(this);
        // On Wi-Fi the warning line is blanked; otherwise it warns that answering will use mobile
        // data.
        if(NetworkUtil.isWIFI(this)){
            tv_net_state.setText("");
        }else{
            tv_net_state.setText("当前在非WIFI网络下，接听请注意流量");
        }
        setBundleData(getIntent());
        // registerForActivityResult must be called before the activity is started, so the launcher
        // is created here during setup rather than in the click handler that launches it.
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), new
                        ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> resultMap) {
                                // Accept the call whatever the permission result
                                Intent intent = new Intent();
                                intent.setAction("com.milevia.callcenter.action.remote");
                                intent.putExtra("accept",true);
                                intent.setPackage("com.milevia.callcenter");
                                sendBroadcast(intent);
                                finish();
                            }
                        }
        );

    }

    /**
     * An absent extra keeps the previous state: a missing channel leaves the label unchanged, and
     * a missing active flag keeps the last isActive, which is false on first use. Both branches
     * rewrite the reject button's layout params, so a later intent that switches mode fully undoes
     * the other layout.
     */
    private void setBundleData(Intent intent) {
        if(intent.hasExtra("channel")){
            tv_channel.setText("通道:"+intent.getStringExtra("channel"));
        }
        if(intent.hasExtra("active")){
            isActive = intent.getBooleanExtra("active",false);
        }
        if(isActive){
            tv_state.setText("正在呼叫...");
            btn_accept.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_reject.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            btn_reject.setLayoutParams(layoutParams);
        }else{
            tv_state.setText("正在请求远程协助...");
            btn_accept.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_reject.getLayoutParams();
            // For example, with active=false the reject button sits 50dp from its left anchor
            // instead of centred, converted to pixels for the screen density.
            layoutParams.leftMargin = DisplayUtil.dip2px(this,50);
            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            btn_reject.setLayoutParams(layoutParams);
        }
    }

    /**
     * An intent delivered to the running instance refreshes the labels and button layout from its
     * extras without recreating the screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("oncallactivity new intent ============");
        setBundleData(intent);
    }

    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_accept:
                // Disabling the button first stops a second tap from sending a duplicate reply.
                btn_accept.setClickable(false);
                // The flag is set before the permission check, so it is already true on every
                // accept route, including the dialog's cancel.
                AppContants.IS_RECEIVE_RTC = true;
                // The call is accepted at once only when both camera and microphone are granted.
                // Otherwise the explanation dialog comes first.
                if (ContextCompat.checkSelfPermission(this, permissionManifest[0]) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, permissionManifest[1]) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction("com.milevia.callcenter.action.remote");
                    intent.putExtra("accept",true);
                    intent.setPackage("com.milevia.callcenter");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showPermissionTipsDialog("相机、麦克风权限申请", "本应用需要获取您的相机和麦克风权限，用以与远程设备间视频通话，是否允许？", new PermissionTipsDialog.OnConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            requestPermissionLauncher.launch(permissionManifest);
                        }

                        @Override
                        public void onCancel() {
                            // Declining the explanation still accepts the call, but without asking
                            // the system for the permissions.
                            Intent intent = new Intent();
                            intent.setAction("com.milevia.callcenter.action.remote");
                            intent.putExtra("accept",true);
                            intent.setPackage("com.milevia.callcenter");
                            sendBroadcast(intent);
                            finish();
                        }
                    });
                }

                // The analytics event is logged on every accept tap, whichever branch above ran.
                MobclickAgent.onEvent(this,"reforme_btn_accept");
                break;
            case R.id.btn_reject:
                // Reject sends accept=false through the same broadcast the accept path uses.
                btn_reject.setClickable(false);
                AppContants.IS_RECEIVE_RTC = false;
                Intent intent = new Intent();
                intent.setAction("com.milevia.callcenter.action.remote");
                intent.putExtra("accept",false);
                intent.setPackage("com.milevia.callcenter");
                sendBroadcast(intent);
                finish();
                break;
        }
    }



    @Override
    public void onBackPressed() {
        // Back sends no reply broadcast. It only returns accept=false as a result.
        AppContants.IS_RECEIVE_RTC = false;
        Intent intent = new Intent();
        intent.putExtra("accept",false);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every explicit finish() call in this class passes through here, so each one leaves with
        // the bottom_out exit animation and no enter animation.
        super.finish();
        overridePendingTransition(0,R.anim.bottom_out);
    }
}
