/*
 * Receives the registration id from the push SDK and uploads it as JSON to the push-token
 * endpoint, together with the user name, package name, app version and device maker. The id is
 * saved through the app's preference helper only after a reply carrying code 200.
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
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import org.json.JSONObject;

public class VivoMessageReceiver extends OpenClientPushMessageReceiver {

    /**
     * 接收注册得到的regId
     *
     * @param context context
     * @param regId   regId
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The base class handling runs before the upload, and each id received starts a new
        // upload.
        super.onReceiveRegId(context, regId);
        // 上传regId至服务器
        uploadPushToken(regId);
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
            // Spaces are removed and then the maker is upper-cased, so "ab c" is sent as "ABC".
            jsonObject.put("deviceTerminal", Build.MANUFACTURER.replaceAll(" ", "").toUpperCase());
            PostRequest<String> postRequest = OkGo.<String>post(UrlConfig.UPLOAD_PUSH_DEVICE_TOKEN)
                    .upJson(jsonObject);
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject resultObject = new JSONObject(response.body());
                        JSONObject message = resultObject.getJSONObject("message");
                        int code = message.optInt("code");
                        // Any other code, a missing "message" object or an unparsable body leaves
                        // the stored token unchanged.
                        if (code == 200) {
                            App.getApp().getSpUtil().setDeviceToken(pushToken);
                        }
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // A failed request gets only the base class handling; nothing is retried or
                    // saved.
                    super.onError(response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
