/*
 * Base for the main screens, built on BaseActivity, whose onCreate runs the subclass hooks first.
 * Then it reads the notifyChangPwd extra, schedules a weak-password check ten seconds later,
 * checks notification permission and registers with the push service that matches the
 * manufacturer. Each push token obtained is uploaded along with device and app details.
 * getUserInfo fetches the user record and then calls the subclass's initRequest once an answer or
 * an error comes back. onDestroy cancels the password dialog and the pending check.
 */
package com.milevia.callcenter.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.beans.UserBean;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.widgets.PermissionTipsDialog;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

/**
 * 所有主activity基类
 */

public abstract class BaseMainActivity extends BaseActivity {

    /**
     * When true, the weak-password dialog appears even if the stored password passes validation.
     */
    private boolean needShowTips;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("notifyChangPwd")){
            needShowTips = getIntent().getBooleanExtra("notifyChangPwd",false);
        }
        // 10000 ms delay; the callback is removed in onDestroy, so the check never runs for a
        // destroyed screen.
        mHandler.postDelayed(runnable,10000);
        checkPermission();
        initPush();
    }

    private void checkPermission() {
        // Below API 33, only whether notifications are enabled is checked. From API 33 on, the
        // POST_NOTIFICATIONS grant is checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()){
                enableNotification(this);
            }
        }else{
            //判断通知权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                // When the system gives no rationale flag, the app's own tips dialog is shown and
                // confirming requests the permission with request code 2; when the flag is set,
                // the user is sent to the notification settings instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    showPermissionTipsDialog("通知权限申请", "本应用需要获取您的通知权限，用以提醒远程设备视频通话请求等场景，是否允许?", new PermissionTipsDialog.OnConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            ActivityCompat.requestPermissions(BaseMainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    enableNotification(this);
                }
            }
        }
    }

    private static void enableNotification(Context context) {
        // The stored flag is cleared at the end of this method, so after one attempt later calls
        // return here unless something sets the flag again.
        if (!App.getApp().getSpUtil().isShouldRequestNotificationPermission()){
            return;
        }
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            localIntent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            localIntent.putExtra("app_package", context.getPackageName());
            localIntent.putExtra("app_uid", context.getApplicationInfo().uid);
            // If the notification settings screen cannot be opened, the catch opens the app's
            // details settings page.
            context.startActivity(localIntent);
        } catch (Exception e) {
            //出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
        // Cleared after either path, so the settings page is opened at most once per setting of
        // the flag.
        App.getApp().getSpUtil().setShouldRequestNotificationPermission(false);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(){
        // "false" as the body means no user data. Otherwise the id is stored as a string along
        // with the bean. initRequest runs on success and on error, also when parsing throws.
        try{
            JSONObject param = new JSONObject();
            param.put("UID", App.getApp().getSpUtil().getUID());
            OkGo.<String>post(UrlConfig.GET_USER_AUTH).upJson(param).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try{
                        if (!response.body().equals("false")){
                            UserBean userBean = JSON.parseObject(response.body(),UserBean.class);
                            if (userBean != null){
                                App.getApp().getSpUtil().setUserId(""+userBean.getResultObj().getId());
                                App.getApp().setUserBean(userBean);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    initRequest();
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    initRequest();
                }
            });
        }catch (Exception e){
            // When building the request body fails, initRequest is never called.
            e.printStackTrace();
        }
    }

    /**
     * 初始化推送
     */
    private void initPush(){
        // The manufacturer is compared without regard to case and exactly one branch runs; any
        // maker not listed falls through to JPush.
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")){
            HmsMessaging.getInstance(getApplicationContext()).setAutoInitEnabled(true);
            // HmsInstanceId.getToken blocks, so it runs on a new thread and the upload starts from
            // that thread.
            new Thread(() -> {
                try {
                    String token = HmsInstanceId.getInstance(getApplicationContext()).getToken("YOUR_HUAWEI_APP_ID", "HCM");
                    uploadPushToken(token);
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }).start();
        }else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")){
            // The Xiaomi branch only registers; no token is uploaded from this class.
            MiPushClient.registerPush(getApplicationContext(), "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")){
            try {
                PushConfig config = new PushConfig.Builder()
                        .agreePrivacyStatement(true)
                        .build();
                // Initialization marks the privacy statement as agreed, then push is turned on;
                // only state 0 goes on to fetch the registration id and upload it.
                PushClient.getInstance(this).initialize(config);
                PushClient.getInstance(getApplicationContext()).turnOnPush(state -> {
                    if (state == 0){
                        PushClient.getInstance(getApplicationContext()).getRegId(new IPushQueryActionListener() {
                            @Override
                            public void onSuccess(String regId) {
                                uploadPushToken(regId);
                            }

                            @Override
                            public void onFail(Integer code) {
                                // A failed id lookup is only printed, so no token is uploaded for
                                // this launch.
                                System.out.println("Vivo 获取 regid失败！");
                            }
                        });
                    }
                });
            } catch (VivoPushException e) {
                e.printStackTrace();
            }
        }else if (Build.MANUFACTURER.equalsIgnoreCase("honor")){
            // Devices without Honor push support get no push registration at all, since the JPush
            // branch is not reached.
            boolean isSupportHonorPush = HonorPushClient.getInstance().checkSupportHonorPush(getApplicationContext());
            if (isSupportHonorPush){
                HonorPushClient.getInstance().init(getApplicationContext(), true);
                HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
                    @Override
                    public void onSuccess(Void mVoid) {

                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {

                    }
                });

                // The token returned here is uploaded; MyHonorMsgService also uploads tokens that
                // arrive through onNewToken.
                HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        uploadPushToken(token);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {

                    }
                });
            }
        }else{
            JPushInterface.init(getApplicationContext());
            String registerID = JPushInterface.getRegistrationID(getApplicationContext());
            // The JPush registration id can be empty right after init, in which case nothing is
            // uploaded on this launch.
            if (!TextUtils.isEmpty(registerID)){
                uploadPushToken(registerID);
            }
        }
    }

    /**
     * Sends the same payload as MyHonorMsgService and saves the token only when the reply's
     * message.code is 200; any error or reply without a "message" object leaves the saved token
     * unchanged.
     */
    private void uploadPushToken(String token) {
        try {
            JSONObject param = new JSONObject();
            param.put("userId", App.getApp().getSpUtil().getUserName());
            param.put("appPackageName",App.getApp().getPackageName());
            param.put("appVersion", DeviceUtil.getVersionName(App.getApp()));
            param.put("deviceSerialNo",token);
            // For example, a manufacturer string "Xiaomi" is sent as "XIAOMI".
            param.put("deviceTerminal",Build.MANUFACTURER.replaceAll(" ","").toUpperCase());
            OkGo.<String>post(UrlConfig.UPLOAD_PUSH_DEVICE_TOKEN).upJson(param).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONObject message = jsonObject.getJSONObject("message");
                        if (message.optInt("code") == 200){
                            App.getApp().getSpUtil().setDeviceToken(token);
                        }
                    }catch (Exception ignore){
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled only if it is showing, and the reference is dropped either way.
        if (alertDialog != null && alertDialog.isShowing()){
            alertDialog.cancel();
        }
        alertDialog = null;
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Called by getUserInfo after the user lookup ends, on success, on error and when parsing
     * fails.
     */
    public abstract void initRequest();

    /**
     * Bound to the main looper so the delayed check runs on the UI thread, where the dialog is
     * built.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable runnable = () -> {
        String userPwd = App.getApp().getSpUtil().getUserPwd();
        // The dialog appears when the extra asked for it, or when a stored password exists and
        // fails CommonUtil.checkPwdValidator; an empty stored password shows nothing unless the
        // extra is set.
        if (needShowTips || (!TextUtils.isEmpty(userPwd) && !CommonUtil.checkPwdValidator(userPwd))){
            alertDialog = new AlertDialog.Builder(this).setCancelable(true).setTitle("提醒")
                    .setMessage("您的密码过于简单，存在账号被盗风险，请尽快修改密码！")
                    .setNegativeButton("知道了", (dialog, which) -> dialog.cancel())
                    .setPositiveButton("去修改", (dialog, which) -> {
                        // The positive button opens ChangePwdActivity and closes the dialog; the
                        // back key can also dismiss it because it is cancelable.
                        startActivity(new Intent(this,ChangePwdActivity.class));
                        dialog.cancel();
                    }).create();
            alertDialog.show();
        }
    };
}
