// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface. init registers this device with
// the stand-in push service: the first time, a registration id is issued and reported to the app's
// JPushMessageReceiver (action RECEIVE_MESSAGE, as the real SDK does) through onRegister.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String PREFS = "jpush_stand_in";

    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        if (!getRegistrationID(app).isEmpty()) return;
        // Registration completes asynchronously, as with the real service.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The id is made locally rather than issued by the JPush server, and lasts as long as
            // this app's preferences.
            String id = UUID.randomUUID().toString().replace("-", "");
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("registration_id", id).apply();
            Intent intent = new Intent(ACTION_RECEIVE_MESSAGE)
                    .addCategory(app.getPackageName())
                    .setPackage(app.getPackageName())
                    .putExtra(EXTRA_REGISTRATION_ID, id);
            app.sendBroadcast(intent);
        });
    }

    /** The registration id, or "" before registration has completed. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", "");
    }
}
