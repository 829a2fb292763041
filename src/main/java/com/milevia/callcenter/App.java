/*
 * Holds process-wide state. onCreate stores the instance in a static field so getApp() works from
 * anywhere. It then sets up preferences, the shared HTTP client, the token worker manager, the
 * saved cover map and the two notification channels, and starts tracking which activity is
 * resumed. Everything except userBean is set once in onCreate, so none of it is available before
 * onCreate has run. userBean stays null until setUserBean is called, and callers read all state
 * through the getters.
 */
package com.milevia.callcenter;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Configuration;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.milevia.callcenter.beans.UserBean;
import com.milevia.callcenter.config.TokenWorkerManager;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.SpUtil;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public class App extends Application implements Configuration.Provider {

    private static App app;
    /**
     * Static so code without an App reference can reach the channels; it is null until onCreate
     * has run.
     */
    public static NotificationManager notificationChannelManager;
    private SpUtil spUtil;
    private UserBean userBean;
    private HashMap<String, String> coverPath;
    private Activity topActivity;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code reached from the calls below can already use
        // getApp().
        app = this;
        spUtil = new SpUtil(this);
        // Cookies live only in memory. Every OkGo request in this process shares the same jar, and
        // a session cookie is lost when the process dies.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(new MemoryCookieStore()))
                .build();
        OkGo.getInstance().init(this).setOkHttpClient(client);
        TokenWorkerManager.getInstance().init(this);
        Object cover = FileUtil.getObj("coverMap");
        // Any stored value that is not a HashMap, including null when nothing was saved, falls
        // back to an empty map, so getCoverPath never returns null. The cast does not check the
        // entry types.
        coverPath = cover instanceof HashMap ? (HashMap<String, String>) cover : new HashMap<>();
        notificationChannelManager = getSystemService(NotificationManager.class);
        // Notification channels exist only from API 26, so older devices skip creating them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelManager.createNotificationChannel(new NotificationChannel("new_client", "来电", NotificationManager.IMPORTANCE_HIGH));
            notificationChannelManager.createNotificationChannel(new NotificationChannel("correct", "校正任务", NotificationManager.IMPORTANCE_HIGH));
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Only resume sets this. If A resumes and then B resumes, the value is B; when B
                // is destroyed it becomes null, not A, until A resumes again.
                topActivity = activity;
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                // The identity check keeps a newer resumed activity when an older one is destroyed
                // later.
                if (topActivity == activity) {
                    topActivity = null;
                }
            }
        });
    }

    /** WorkManager (TokenWorker) starts on demand with the default configuration. */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public SpUtil getSpUtil() {
        return spUtil;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    /**
     * Returns the shared map itself, not a copy, so changes made by one caller are seen by all.
     */
    public HashMap<String, String> getCoverPath() {
        return coverPath;
    }

    /**
     * Gives the class name rather than the activity, so callers keep no reference to it. Returns
     * an empty string when no activity has resumed or the last resumed one was destroyed.
     */
    public String getTopActivity() {
        return topActivity == null ? "" : topActivity.getClass().getName();
    }
}
