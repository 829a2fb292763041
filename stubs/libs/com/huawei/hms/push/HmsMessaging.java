// Stand-in for HMS Push's com.huawei.hms.push.HmsMessaging. With auto-init on, a token is issued
// by the stand-in push service and, when new, handed to the app's HmsMessageService (onNewToken).
package com.huawei.hms.push;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class HmsMessaging {

    private static final String PREFS = "hms_push_stand_in";
    private final Context context;

    private HmsMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    public void setAutoInitEnabled(boolean enable) {
        // false is ignored rather than turning auto-init off, and the token is made locally, not
        // by HMS.
        if (!enable || context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null) != null) return;
        String token = UUID.randomUUID().toString().replace("-", "");
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).commit();
        context.startService(new Intent("com.huawei.push.action.MESSAGING_EVENT")
                .setPackage(context.getPackageName()).putExtra("push_token", token));
    }
}
