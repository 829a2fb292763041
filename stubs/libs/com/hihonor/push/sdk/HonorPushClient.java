// Stand-in for the Honor push SDK's com.hihonor.push.sdk.HonorPushClient. init with autoInit issues
// a token from the stand-in push service and, when new, hands it to the app's HonorMessageService
// (onNewToken), as the real SDK does; getPushToken answers on the main thread.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class HonorPushClient {

    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private static final String PREFS = "honor_push_stand_in";

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        // Always true here; the SDK answers false on devices without Honor push.
        return true;
    }

    public void init(Context context, boolean isAutoInit) {
        this.context = context.getApplicationContext();
        if (isAutoInit && token() == null) {
            String token = UUID.randomUUID().toString().replace("-", "");
            this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("token", token).commit();
            this.context.startService(new Intent("com.hihonor.push.action.MESSAGING_EVENT")
                    .setPackage(this.context.getPackageName()).putExtra("push_token", token));
        }
    }

    public void turnOnNotificationCenter(HonorPushCallback<Void> callback) {
        // Always succeeds here and changes no notification setting.
        handler.post(() -> callback.onSuccess(null));
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        // The token comes from local preferences, not from the Honor push server.
        String token = token();
        handler.post(() -> {
            if (token != null) callback.onSuccess(token);
            else callback.onFailure(-1, "push not initialized");
        });
    }

    private String token() {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
    }
}
