// Stand-in for HMS Push's com.huawei.hms.push.HmsMessageService: the stand-in push service starts
// it (action com.huawei.push.action.MESSAGING_EVENT) with a new token.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("push_token") != null) {
            onNewToken(intent.getStringExtra("push_token"), intent.getExtras());
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
        onNewToken(token);
    }

    /**
     * Never called here, since only tokens arrive; HMS Push delivers data messages through it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }
}
