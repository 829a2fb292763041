/*
 * Process-wide singleton that schedules TokenWorker as unique periodic work and passes token
 * expiry on to registered callbacks. init must run before startWorker, which uses the WorkManager
 * it stores. On expiry every callback is called once, then the work is cancelled and the list
 * cleared, so callers must register again and call startWorker to resume checks.
 */
package com.milevia.callcenter.config;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.milevia.callcenter.interfaces.OnTokenCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TokenWorkerManager {

    private static volatile TokenWorkerManager instance;
    private WorkManager workManager;
    private boolean isStarted;

    //校验周期
    public static final long CHECK_TIME = 20;
    //token有效时间
    public static final long MAX_EXPIRE_TIME = 60 * 30 * 1000;

    //token过期回调
    private List<OnTokenCallback> tokenCallbacks = new ArrayList<>();
    private PeriodicWorkRequest request;

    public static TokenWorkerManager getInstance() {
        if (instance == null) {
            synchronized (TokenWorkerManager.class) {
                if (instance == null) {
                    instance = new TokenWorkerManager();
                }
            }
        }
        return instance;
    }

    private TokenWorkerManager() {

    }

    public void init(Context context) {
        workManager = WorkManager.getInstance(context);

    }

    public void startWorker() {
        if (isStarted)
            return;
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Period is 20 minutes with a flex of 20 / 3 = 6 minutes by integer division, so each run
        // falls in the last 6 minutes of its period, and only while a network is connected.
        request = new PeriodicWorkRequest.Builder(TokenWorker.class,
                CHECK_TIME, TimeUnit.MINUTES, CHECK_TIME / 3, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        // CANCEL_AND_REENQUEUE replaces any existing "keepToken" work, including work enqueued by
        // an earlier process, while isStarted blocks repeat calls within this process.
        workManager.enqueueUniquePeriodicWork("keepToken", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, request);
        isStarted = true;
    }

    public void addCallback(OnTokenCallback callback) {
        if (callback != null)
            tokenCallbacks.add(callback);
    }

    public void removeCallback(OnTokenCallback callback) {
        tokenCallbacks.remove(callback);
    }

    private void stopWorker() {
        isStarted = false;
        if (request != null)
            workManager.cancelWorkById(request.getId());
        request = null;
        tokenCallbacks.clear();
    }

    /**
     * When called from TokenWorker, the callbacks run on the worker's background thread.
     */
    public void onTokenExpired() {
        if (this.tokenCallbacks.size() > 0) {
            for (OnTokenCallback callback : this.tokenCallbacks) {
                callback.onTokenExpired();
            }
        }
        stopWorker();
    }
}
