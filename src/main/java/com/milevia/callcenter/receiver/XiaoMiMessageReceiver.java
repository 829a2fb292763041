/*
 * Receives command results from the push SDK and dispatches on the command name. A successful
 * "register" result passes its first argument to uploadPushToken as the push token. That method
 * posts the token to the push-token endpoint with the user name, package name, app version and
 * device maker, and saves it locally only after a reply with code 200. Every other command, and a
 * failed registration, is only printed. The message and notification callbacks have empty bodies,
 * and onReceiveRegisterResult only prints the registration outcome.
 */
package com.milevia.callcenter.receiver;

import android.content.Context;
import android.os.Build;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.DeviceUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONObject;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    /**
     * The body is empty, so pass-through messages trigger no action in this class.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The argument list may be null or short; a list with one entry gives cmdArg1 that entry
        // and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // cmdArg2 is read only by the accept-time branch, which prints the two arguments as
        // start~end of the receive period.
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 means success; only this branch uploads a token, so a failed
            // registration sends nothing to the server.
            if (message.getResultCode() == 0) {
                System.out.println("小米推送服务注册成功 ==================: " + cmdArg1);
                uploadPushToken(cmdArg1);
            } else {
                System.out.println("小米推送服务注册失败 ================");
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("别名设置成功: " + cmdArg1);
            } else {
                System.out.println("别名设置失败");
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("撤销别名成功: " + cmdArg1);
            } else {
                System.out.println("撤销别名失败");
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("设置帐号成功: " + cmdArg1);
            } else {
                System.out.println("设置帐号失败");
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("撤销帐号成功: " + cmdArg1);
            } else {
                System.out.println("撤销帐号失败");
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("订阅topic成功: " + cmdArg1);
            } else {
                System.out.println("订阅topic失败");
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("取消订阅topic成功: " + cmdArg1);
            } else {
                System.out.println("取消订阅topic失败");
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("设置接收时间段: " + cmdArg1 + "~" + cmdArg2);
            } else {
                System.out.println("设置接收时间段失败");
            }
        } else {
            // Reached for any command not matched above, whatever its result code; getReason is
            // printed instead of the arguments.
            System.out.println("其他Code: " + message.getReason());
        }
    }

    /**
     * Only prints the registration outcome; the token upload happens in onCommandResult, not here.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                System.out.println("小米推送注册成功 ================: " + cmdArg1);
            } else {
                System.out.println("小米推送注册失败");
            }
        }
    }

    /**
     * 向后台上传设备的PushToken
     */
    private void uploadPushToken(String pushToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", App.getApp().getSpUtil().getUserName());
            jsonObject.put("appPackageName", App.getApp().getPackageName());
            jsonObject.put("appVersion", DeviceUtil.getVersionName(App.getApp()));
            jsonObject.put("deviceSerialNo", pushToken);
            // Spaces are removed and letters upper-cased, so "ab c" is sent as "ABC".
            jsonObject.put("deviceTerminal", Build.MANUFACTURER.replaceAll(" ", "").toUpperCase());
            PostRequest<String> postRequest = OkGo.<String>post(UrlConfig.UPLOAD_PUSH_DEVICE_TOKEN)
                    .upJson(jsonObject);
            // The request runs asynchronously; uploadPushToken returns at once and the reply is
            // handled in the callbacks below.
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject resultObject = new JSONObject(response.body());
                        // A missing "message" object throws and is swallowed, and optInt returns 0
                        // for a missing code, so neither case saves the token.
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
            // Reached if building the JSON body fails; no request is sent in that case.
            e.printStackTrace();
        }
    }
}
