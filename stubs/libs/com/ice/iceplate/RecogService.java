// Stand-in for the ice plate SDK's com.ice.iceplate.RecogService. Without a licence the SDK does
// not initialise: getInitPlateIDSDK answers -10002 (not authorized), and recognition finds no plate.
package com.ice.iceplate;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ice.entity.PlateRecognitionParameter;

import java.util.Arrays;

public class RecogService extends Service {

    public static final int ERR_NOT_AUTHORIZED = -10002;

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder {
        /** Result of the SDK initialisation; 0 when ready. */
        public int getInitPlateIDSDK() {
            return ReconService.IceVlprAuth(null, RecogService.this, null) == 0 ? 0 : ERR_NOT_AUTHORIZED;
        }

        /** Result fields (plate numbers, colours, ..., confidences), each ";"-separated; empty: no plate. */
        public String[] doRecogDetail(PlateRecognitionParameter parameter) {
            String[] fields = new String[14];
            Arrays.fill(fields, "");
            return fields;
        }
    }
}
