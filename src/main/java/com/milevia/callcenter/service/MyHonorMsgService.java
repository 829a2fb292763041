/*
 * Receives tokens from the Honor push SDK and registers each one with the server, posting the user
 * name, package name, version name, token and manufacturer. The token is saved locally only when
 * the server's reply carries message.code 200. Incoming data messages get no handling beyond the
 * superclass.
 */
package com.milevia.callcenter.service;

import android.os.Build;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.DeviceUtil;

import org.json.JSONObject;

public class MyHonorMsgService extends HonorMessageService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token is uploaded straight away, whichever screen is open.
        uploadPushToken(token);
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
        super.onMessageReceived(msg);
    }

    /**
     * 上传设备token
     * @param token 设备token
     */
    private void uploadPushToken(String token) {
        try {
            JSONObject param = new JSONObject();
            param.put("userId", App.getApp().getSpUtil().getUserName());
            param.put("appPackageName",getPackageName());
            param.put("appVersion", DeviceUtil.getVersionName(this));
            param.put("deviceSerialNo",token);
            // Spaces are removed and the result upper-cased, so a manufacturer string "Honor" is
            // sent as "HONOR".
            param.put("deviceTerminal",Build.MANUFACTURER.replaceAll(" ","").toUpperCase());
            OkGo.<String>post(UrlConfig.UPLOAD_PUSH_DEVICE_TOKEN).upJson(param).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try{
                        JSONObject jsonObject = new JSONObject(response.body());
                        // A reply without a "message" object throws here; the exception is
                        // swallowed and the token is not saved.
                        JSONObject message = jsonObject.getJSONObject("message");
                        // optInt gives 0 when "code" is absent, so only an explicit 200 stores the
                        // token.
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
}
