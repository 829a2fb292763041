/*
 * Handles push SDK callbacks. Message and notification events are only logged, while registration
 * passes the new registration id to uploadPushToken. That method builds a JSON body from the
 * stored user name, package name, app version, the id and the device maker. It posts the body to
 * the push-token endpoint and saves the id through the app's preference helper only when the reply
 * carries code 200. All shared state goes through the App singleton, so it must be ready before
 * any callback arrives.
 */
package com.milevia.callcenter.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.DeviceUtil;

import org.json.JSONObject;

public class JPushReceiver extends JPushMessageReceiver {

    private static final String TAG = "PushMessageService";

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] " + customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageOpened] " + notificationMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageArrived] " + notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
        // The registration id reaches the server only through this call.
        uploadPushToken(registrationId);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // The base class handling runs first; the override only adds a log line.
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn +",source:" + source);
    }

    /**
     * 向后台上传设备的PushToken
     */
    private void uploadPushToken(String pushToken) {
        System.out.println("token === " + pushToken);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", App.getApp().getSpUtil().getUserName());
            jsonObject.put("appPackageName", App.getApp().getPackageName());
            jsonObject.put("appVersion", DeviceUtil.getVersionName(App.getApp()));
            jsonObject.put("deviceSerialNo", pushToken);
            // Spaces are stripped and the maker is upper-cased, so "ab c" is sent as "ABC".
            jsonObject.put("deviceTerminal", Build.MANUFACTURER.replaceAll(" ", "").toUpperCase());
            PostRequest<String> postRequest = OkGo.<String>post(UrlConfig.UPLOAD_PUSH_DEVICE_TOKEN)
                    .upJson(jsonObject);
            // execute runs asynchronously, so uploadPushToken returns before the reply arrives and
            // the callbacks below run later.
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject resultObject = new JSONObject(response.body());
                        // getJSONObject throws if "message" is missing, and optInt yields 0 for a
                        // missing code; in either case the token is not saved.
                        JSONObject message = resultObject.getJSONObject("message");
                        int code = message.optInt("code");
                        if (code == 200) {
                            App.getApp().getSpUtil().setDeviceToken(pushToken);
                        }
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            // Only failures while building the request reach here; network errors go to onError
            // instead.
            e.printStackTrace();
        }
    }
}
