// Stand-in for the Honor push SDK's com.hihonor.push.sdk.HonorMessageService: the stand-in push
// service starts it (action com.hihonor.push.action.MESSAGING_EVENT) with a new token.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("push_token") != null) {
            onNewToken(intent.getStringExtra("push_token"));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    /**
     * Never called here, since only tokens arrive; the SDK delivers data messages through it.
     */
    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
