/*
 * Checks the saved user's session in the background by posting the UID to GET_USER_INFO, and
 * reports expiry to TokenWorkerManager. Each successful check stores its time in SpUtil, and that
 * timestamp lets network failures pass for up to MAX_EXPIRE_TIME before expiry is declared.
 */
package com.milevia.callcenter.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lzy.okgo.OkGo;
import com.milevia.callcenter.App;

import okhttp3.Response;

import org.json.JSONObject;

public class TokenWorker extends Worker {

    public TokenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if (!TextUtils.isEmpty(App.getApp().getSpUtil().getUID())) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UID", App.getApp().getSpUtil().getUID());
                // execute() blocks, which doWork allows because WorkManager runs it off the main
                // thread; a null response or body leaves the stored time unchanged.
                Response response = OkGo.<String>post(UrlConfig.GET_USER_INFO)
                        .upJson(jsonObject).execute();
                if (response != null && response.body() != null) {
                    String body = response.body().string();
                    //token失效
                    if (body.equals("false")) {
                        tokenExpired();
                    } else {
                        App.getApp().getSpUtil().setLastSignTime(System.currentTimeMillis());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                //大于30分钟，依然获取不到token，则token失效
                long time = System.currentTimeMillis() - App.getApp().getSpUtil().getLastSignTime();
                if (time > TokenWorkerManager.MAX_EXPIRE_TIME) {
                    tokenExpired();
                }
            }
        } else {
            tokenExpired();
        }
        // Always success, so WorkManager does not retry this run; the next check comes in the next
        // period unless expiry cancelled the work.
        return Result.success();
    }

    private void tokenExpired() {
        TokenWorkerManager.getInstance().onTokenExpired();
    }
}
