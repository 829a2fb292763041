// Stand-in for the vivo push SDK's com.vivo.push.PushClient. turnOnPush registers this device with
// the stand-in push service; a newly issued regId is also sent to the app's
// OpenClientPushMessageReceiver (action com.vivo.pushclient.action.RECEIVE), as the real SDK does.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {

    private static final String PREFS = "vivo_push_stand_in";
    private static PushClient instance;

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PushConfig config;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void initialize(PushConfig config) throws VivoPushException {
        if (config == null || !config.isAgreePrivacyStatement()) {
            throw new VivoPushException("privacy statement not agreed");
        }
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (config == null) {
            handler.post(() -> listener.onStateChanged(1));
            return;
        }
        // Once initialized, this stub always reports state 0 and makes a random hex regId on the
        // device. The real SDK gets the regId from the vivo push service, and the result depends
        // on that service's answer.
        if (regId() == null) {
            String regId = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("reg_id", regId).apply();
            context.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                    .setPackage(context.getPackageName()).putExtra("reg_id", regId));
        }
        handler.post(() -> listener.onStateChanged(0));
    }

    public void getRegId(IPushQueryActionListener listener) {
        String regId = regId();
        handler.post(() -> {
            if (regId != null) listener.onSuccess(regId);
            else listener.onFail(-1);
        });
    }

    private String regId() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("reg_id", null);
    }
}
