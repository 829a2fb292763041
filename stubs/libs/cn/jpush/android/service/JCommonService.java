// Stand-in for the JPush SDK's cn.jpush.android.service.JCommonService (the SDK's keep-alive service).
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
