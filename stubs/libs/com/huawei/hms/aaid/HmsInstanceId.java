// Stand-in for HMS Core's com.huawei.hms.aaid.HmsInstanceId: getToken returns this device's token
// from the stand-in push service (issuing one if none yet). Blocking, like the real call.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static final String PREFS = "hms_push_stand_in";
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public synchronized String getToken(String appId, String tokenScope) throws ApiException {
        // appId and tokenScope are ignored and ApiException is never thrown, unlike HMS Core.
        String token = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).commit();
        }
        return token;
    }
}
