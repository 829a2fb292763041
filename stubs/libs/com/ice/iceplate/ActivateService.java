// Stand-in for the ice plate SDK's com.ice.iceplate.ActivateService. Activation always refuses:
// login answers 284 (activation code not accepted); there is no licence server here.
package com.ice.iceplate;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ActivateService extends Service {

    public static final int ERR_CODE_REJECTED = 284;

    private final ActivateBinder binder = new ActivateBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ActivateBinder extends Binder {
        /** Activates with the given code; 0 on success. */
        public int login(String activationCode) {
            return ERR_CODE_REJECTED;
        }
    }
}
