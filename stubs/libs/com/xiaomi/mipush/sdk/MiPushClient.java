// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient. registerPush registers
// this device with the stand-in push service and reports the result ("register" command with the
// reg id) to the app's PushMessageReceiver, as the real SDK does.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String PREFS = "mipush_stand_in";

    /**
     * appID and appToken are ignored here, and the result code is always 0. The real SDK uses them
     * to register with the Xiaomi push service, which issues the reg id.
     */
    public static void registerPush(Context context, String appID, String appToken) {
        Context app = context.getApplicationContext();
        String regId = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("reg_id", regId).apply();
        }
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra("command", COMMAND_REGISTER)
                .putExtra("result_code", 0L)
                .putExtra("reg_id", regId);
        app.sendBroadcast(intent);
    }
}
