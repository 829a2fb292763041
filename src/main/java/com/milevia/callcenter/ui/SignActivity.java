/*
 * Shows a sign-in prompt whose two buttons report the user's choice as an in-package broadcast of
 * the sign-in action with a boolean "signin" extra, then close the screen. Choosing to sign in
 * first checks the camera and microphone permissions. When either is missing, a tips dialog leads
 * to a system permission request, but every path out of it still broadcasts true. While alive, the
 * screen also listens for that same action and closes, clearing AppContants.IS_SIGNIN, whenever
 * one arrives.
 */
package com.milevia.callcenter.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.widgets.PermissionTipsDialog;
import com.umeng.analytics.MobclickAgent;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_signin_cancle, tv_signin;
    /**
     * Order matters: index 0 (camera) and index 1 (microphone) are checked one by one in onClick,
     * and the whole array is passed to the permission request.
     */
    private static final String[] permissionManifest = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    private ActivityResultLauncher<String[]> requestPermissionLauncher;

    @Override
    public int getLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return R.layout.layout_duty_sign;
    }

    @Override
    public void initView() {
        System.out.println("SignActivity ------------------------------>> ");
        tv_signin_cancle = findViewById(R.id.tv_signin_cancle);
        tv_signin = findViewById(R.id.tv_signin);
    }

    @Override
    public void initAction() {
        tv_signin_cancle.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.milevia.callcenter.action.signin");
        // Registered as not exported, so only broadcasts from within the app reach it; it stays
        // registered until onDestroy.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Created outside the click handler because the Activity Result API refuses registration
        // once the activity has started.
        requestPermissionLauncher =
                registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (isGranted) -> {
                    Intent intent = new Intent();
                    intent.setAction("com.milevia.callcenter.action.signin");
                    intent.putExtra("signin", true);
                    // Limiting the broadcast to the app's own package keeps other apps from
                    // receiving it.
                    intent.setPackage("com.milevia.callcenter");
                    sendBroadcast(intent);
                    finish();
                });
    }

    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_signin:    // 直接签入
                // Disabling the cancel button stops a second tap from sending a conflicting false
                // result after this choice.
                tv_signin_cancle.setClickable(false);
                // Both permissions must already be granted for the direct path; if either is
                // missing, the tips dialog is shown instead.
                if (ContextCompat.checkSelfPermission(this, permissionManifest[0]) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, permissionManifest[1]) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setAction("com.milevia.callcenter.action.signin");
                    intent.putExtra("signin", true);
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
                            // Declining the explanation still reports sign-in as true; only the
                            // permission request is skipped.
                            Intent intent = new Intent();
                            intent.setAction("com.milevia.callcenter.action.signin");
                            intent.putExtra("signin", true);
                            intent.setPackage("com.milevia.callcenter");
                            sendBroadcast(intent);
                            finish();
                        }
                    });
                }
                // Recorded on every tap of the sign-in button, whichever branch ran above.
                MobclickAgent.onEvent(this, "reforme_signin");
                break;
            case R.id.tv_signin_cancle:   // 取消
                // Mirrors the sign-in branch: the other button is disabled so only one result is
                // sent.
                tv_signin.setClickable(false);
                Intent intent = new Intent();
                intent.setAction("com.milevia.callcenter.action.signin");
                intent.putExtra("signin", false);
                intent.setPackage("com.milevia.callcenter");
                sendBroadcast(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not broadcast; it clears the global sign-in flag and sets a result with
        // "signin" false instead.
        AppContants.IS_SIGNIN = false;
        Intent intent = new Intent();
        intent.putExtra("signin", false);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    /**
     * 广播接收器接收结果
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the sign-in action closes the screen and clears IS_SIGNIN,
            // whatever its "signin" value.
            if (intent != null  && intent.getAction().equals("com.milevia.callcenter.action.signin")) {
                AppContants.IS_SIGNIN = false;
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every call to finish() gets the same bottom_out exit animation, with no enter animation.
        overridePendingTransition(0, R.anim.bottom_out);
    }
}
