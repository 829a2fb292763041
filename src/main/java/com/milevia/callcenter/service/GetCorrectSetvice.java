/*
 * Polls a server for the current day's correction record of one car park and hands the first
 * record found to a client callback. Clients bind to get a CorrectBinder, take the service from it
 * and call startGetCorrectThread with a car park id and a callback. Each call cancels any pending
 * retry and in-flight request, stores the id and callback, and posts one tagged request. An empty
 * answer, a parse failure or a request error schedules message 0 thirty seconds later, and the
 * handler reruns the poll with the stored arguments; a non-empty answer schedules nothing, so
 * polling ends there. stopGetCorrectThread and onDestroy clear the retry, the request and the
 * callback.
 */
package com.milevia.callcenter.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.beans.ActualCorrectBean;
import com.milevia.callcenter.beans.FirstEvent;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.CorrectCallback;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.TimeUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 实时获取纠正牌信息
 */

public class GetCorrectSetvice extends Service{

    /**
     * Used as the OkGo tag on the poll request, so cancelTag(TAG) cancels the request tagged at
     * the post below.
     */
    private static String TAG = GetCorrectSetvice.class.getSimpleName();

    /**
     * Last car park id passed to startGetCorrectThread, reused by the handler when a retry fires.
     */
    private String carparkId;

    /**
     * Last callback passed in; null after a stop or destroy, which is what keeps a late retry from
     * polling again.
     */
    private CorrectCallback correctCallback;

    private CorrectBinder mBinder;

    /**
     * Gives bound clients the service instance; after dispose, getCorrectSetvice returns null, so
     * clients must check the result before use.
     */
    public class CorrectBinder extends Binder {

        private GetCorrectSetvice correctSetvice;

        public CorrectBinder(GetCorrectSetvice correctSetvice) {
            this.correctSetvice = correctSetvice;
        }

        public GetCorrectSetvice getCorrectSetvice() {
            return correctSetvice;
        }

        public void dispose(){
            correctSetvice = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new binder that replaces the stored one.
        mBinder = new CorrectBinder(this);   //绑定
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Disposing the binder on unbind clears its service reference, so a client that kept the
        // binder gets null from it.
        if (mBinder != null){
            mBinder.dispose();
        }
        mBinder = null;
        return super.onUnbind(intent);
    }

    private void createNotification() {
        // From API 33 on, with notifications turned off, no foreground notification is started; a
        // FirstEvent carrying "Notification" is posted on the default EventBus instead. Below API
        // 26 neither branch starts a foreground notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !(getSystemService(NotificationManager.class)).areNotificationsEnabled()){
            EventBus.getDefault().post(new FirstEvent("Notification"));
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs the service in the foreground with notification id 5 on channel "correct".
            startForeground(5, new Notification.Builder(getApplicationContext(), "correct").build());
        }
    }

    /**
     * A message with what 0 reruns the poll with the last stored car park id and callback. After a
     * stop or destroy the callback is null, so a retry scheduled by a late answer polls no more.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && correctCallback != null){
                startGetCorrectThread(carparkId,correctCallback);
            }
        }
    };

    /**
     * 开启定时调用服务器获取纠正牌信息
     */
    public void startGetCorrectThread(String currentCarparkId, CorrectCallback correctCallback){
        try{
            // Clearing the queued retry and the in-flight request first keeps a single poll loop:
            // an empty answer at 0 s queues a retry for 30 s, and a new call at 10 s removes it
            // before posting its own request.
            mHandler.removeMessages(0);
            OkGo.getInstance().cancelTag(TAG);
            // Stored before the request so the handler can repeat the poll with the same
            // arguments.
            this.carparkId = currentCarparkId;
            this.correctCallback = correctCallback;
            JSONObject param = new JSONObject();
            param.put("serialNo", currentCarparkId);
            // The operator id is the one stored by BaseMainActivity.getUserInfo after a successful
            // user lookup.
            param.put("operatorId", App.getApp().getSpUtil().getUserId());
            // The query window runs from the start to the end of the current day.
            param.put("beginDatetime", TimeUtil.getDayStart());
            param.put("endDatetime", TimeUtil.getDayEnd());
            OkGo.<String>post(UrlConfig.GET_CORRECT_DATA)
                    .upJson(param)
                    .tag(TAG)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try{
                                LogUtil.debug(TAG, "实时纠牌数据-->>> " + response.body());
                                ActualCorrectBean actualCorrectBean = JSON.parseObject(response.body(), ActualCorrectBean.class);
                                // Only the first element of the data list reaches the callback; a
                                // null bean, a null list or an empty list all lead to a retry.
                                if (actualCorrectBean != null && actualCorrectBean.getData() != null && actualCorrectBean.getData().size() > 0){
                                    // The field is read again here because stopGetCorrectThread
                                    // may have cleared it while the request was running.
                                    if (GetCorrectSetvice.this.correctCallback != null){
                                        GetCorrectSetvice.this.correctCallback.onGetCorrectResult(actualCorrectBean.getData().get(0));
                                    }
                                }else{
                                    // 1000 * 30 = 30000 ms, so an empty answer is retried after 30
                                    // seconds.
                                    mHandler.sendEmptyMessageDelayed(0,1000 * 30);
                                }
                            }catch(Exception e){
                                // A body that fastjson cannot parse into ActualCorrectBean is also
                                // retried after 30 seconds.
                                mHandler.sendEmptyMessageDelayed(0,1000 * 30);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // A network or server error is retried after 30 seconds.
                            mHandler.sendEmptyMessageDelayed(0,1000 * 30);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
            // A failure while building the JSON body or starting the request also schedules a
            // retry.
            mHandler.sendEmptyMessageDelayed(0,1000 * 30);
        }
    }

    /**
     * 停止调用获取纠正牌信息
     */
    public void stopGetCorrectThread(){
        // Drops the queued retry, cancels the request and clears the callback, so neither a
        // pending retry nor a late answer reaches the client.
        mHandler.removeMessages(0);
        OkGo.getInstance().cancelTag(TAG);
        correctCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The retry, request and callback are cleared before the binder is released, so no poll
        // fires after destroy.
        mHandler.removeMessages(0);
        OkGo.getInstance().cancelTag(TAG);
        correctCallback = null;
        if (mBinder != null){
            mBinder.dispose();
        }
        mBinder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true removes the foreground notification as well.
            stopForeground(true);
        }
    }
}
