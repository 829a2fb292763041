/*
 * Runs a foreground Android service that keeps a signaling WebSocket to the call server and one
 * WebRTC audio peer connection, and hands itself to the app through a Binder. initWebSocket opens
 * the socket. Once it is open, a worker thread sends an "oncall" or "recall" registration every 5
 * s until the server replies. Incoming "join", "answer", "ice_candidate" and "bye" events then
 * drive the call, while onAccept creates the peer and an offer whose SDP and ICE candidates the
 * Peer observer sends back over the same socket. Session id, room id and last call data are saved
 * through the app's preference helper so a dropped call can be resumed by "recall". A Handler
 * schedules a 5 s reconnect (message 0) and a 2 min give-up (message 1).
 */
package com.milevia.callcenter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.beans.FirstEvent;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.PeerConnectionClient;
import com.milevia.callcenter.config.PeerConnectionParameters;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.OnCallCallback;
import com.milevia.callcenter.interfaces.RTCCallBack;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class WebSokcetService extends Service {

    private static final String TAG = "WebSokcetService";
    /**
     * Receiver of call events for the UI; replaced on each initWebSocket call and may be null, so
     * every use in this class is null-checked.
     */
    private RTCCallBack rtcCallBack;
    /**
     * Room from the latest "oncall" or "recall" reply; it is also saved to preferences, and the
     * registration thread reads the saved copy rather than this field.
     */
    private String roomId;
    /**
     * Current call session, set by "join" or "recall" and sent with accept, reject, bye,
     * screenshot, SDP and candidate messages.
     */
    private String sessionId;
    private WebSocketBinder webSocketBinder = new WebSocketBinder();
    private OkHttpClient client;
    /**
     * Assigned only in onOpen and nulled on failure or release, so null means not connected; most
     * senders check it before use.
     */
    private WebSocket _webSocket;
    private OnCallThread onCallThread;
    private MediaConstraints pcConstraints;
    private boolean isCreateAnswer;
    /**
     * Data of the current call, from "join" or restored from the saved last call data. Non-null is
     * required to send "reject" and to start a resume after an ICE disconnect.
     */
    private JSONObject parkdata;
    /**
     * Built once by initRTC and kept across reconnects; a non-null value is also what allows
     * onFailure to schedule a reconnect.
     */
    private PeerConnectionFactory factory;
    private Peer peer;
    private LinkedList<PeerConnection.IceServer> iceServers;
    private MediaStream localMS;
    private AudioSource audioSource;
    private VideoSource videoSource;
    private VideoCapturer capturer;
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private PeerConnectionParameters pcParams;
    /**
     * Non-null while a resume is in progress; the code checks it before scheduling the 2 min
     * timeout, so at most one timeout is queued per resume.
     */
    private ReCreateOfferThread reCreateOfferThread;
    /**
     * Kept so the reconnect in message 0 can call initWebSocket again with the same value; sent as
     * park_auth in each registration.
     */
    private String authParkIds;

    /**
     * Tries to enter the foreground as soon as the service is created; see createNotification for
     * the cases where it does not.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createNotification();
    }

    /**
     * Bound clients get the binder, whose getService returns this instance for direct calls in the
     * same process.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return webSocketBinder;
    }

    /**
     * Created during construction with the no-argument Handler, so it uses the looper of the
     * thread that builds the service. It serializes the two timed actions: what 0 reconnects the
     * socket, and what 1 abandons a call that has not recovered within 2 min.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.debug(TAG, "handleMessage -->> " + msg.what);
            if (msg.what == 0) {
                // Drops any still-queued reconnect, so several failures inside the 5 s delay lead
                // to one reconnect only. A timeout (message 1) leaves a queued reconnect in place.
                removeMessages(0);
                if (onCallThread != null) {
                    onCallThread.setStop(true);
                    onCallThread = null;
                }
                // Reuses the callback and park ids from the last connect, so a reconnect behaves
                // like the first one.
                initWebSocket(rtcCallBack, authParkIds);
            } else if (msg.what == 1) {
                //连接失败，超过了2分钟，则挂断，上报服务器信息
                onHangUp();
                if (onCallThread != null) {
                    // The registration thread is only stopped here, not nulled; the next onOpen or
                    // reconnect replaces it.
                    onCallThread.setStop(true);
                }
                mHandler.removeMessages(1);
                if (reCreateOfferThread != null) {
                    reCreateOfferThread.setStop(true);
                    reCreateOfferThread = null;
                }
                parkdata = null;
                //清除缓存
                App.getApp().getSpUtil().setSessionId("");
                App.getApp().getSpUtil().setSessionIdTime(0l);
                App.getApp().getSpUtil().setLastOnCallData("");

                //终止webrtc连接
                releaseRTC();
                // Cleared so the next call may create an answer again.
                isCreateAnswer = false;
                //上报给上层
                if (rtcCallBack != null) {
                    // false marks a close caused by the 2 min timeout; a remote "bye" reports
                    // true.
                    rtcCallBack.onClose(false);
                }
                //发送rtc关闭广播
                Intent intent = new Intent();
                intent.setAction("com.milevia.callcenter.action.rtc_close");
                intent.setPackage("com.milevia.callcenter");
                sendBroadcast(intent);
            }
        }
    };

    /**
     * 初始化websocket
     *
     * @param rtcCallBack
     */
    public void initWebSocket(RTCCallBack rtcCallBack, String authParkIds) {
        this.rtcCallBack = rtcCallBack;
        this.authParkIds = authParkIds;
        // This call is itself the reconnect, so a queued one is dropped. The old socket is closed
        // and cancelled so only one socket stays referenced.
        mHandler.removeMessages(0);
        if (_webSocket != null) {
            _webSocket.close(1000, null);
            _webSocket.cancel();
            _webSocket = null;
        }

        // 初始化RTC信息
        if (factory == null)
            initRTC();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // For wss URLs, read and write timeouts are raised to Integer.MAX_VALUE ms (about 24.8
        // days), so a quiet secure socket is not timed out. Other URLs keep OkHttp's defaults.
        if (UrlConfig.REMOTE_URL.startsWith("wss")) {
            builder.readTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);//设置读取超时时间
            builder.writeTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);//设置写入超时时间
        }

        Request request = new Request.Builder().url(UrlConfig.REMOTE_URL).build();
        WebSocketListener listener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // The socket is published only here, so sends attempted before open find it null
                // and are skipped.
                _webSocket = webSocket;
                if (rtcCallBack != null) {
                    rtcCallBack.onWebSocketOpen();
                }
                // A reconnect queued by an earlier failure is no longer needed now that a
                // connection exists.
                mHandler.removeMessages(0);
                LogUtil.debug(TAG, "websocket onOpen");
                // There is one registration thread per open socket: the old one is stopped before
                // a new one starts repeating oncall or recall every 5 s.
                if (onCallThread != null) {
                    onCallThread.setStop(true);
                    onCallThread = null;
                }
                onCallThread = new OnCallThread();
                onCallThread.start();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                LogUtil.debug(TAG, "websocket onmessage -->> " + text);
                try {
                    // Each message is JSON with an "event" field. Unknown or missing events match
                    // no case, and any parse or field error is caught below and only logged.
                    JSONObject jsonObject = new JSONObject(text);
                    String action = jsonObject.optString("event", "");
                    switch (action) {
                        // The server acknowledged registration, so the repeat loop stops and the
                        // assigned room is kept.
                        case "oncall":
                            if (onCallThread != null)
                                onCallThread.setStop(true);
                            roomId = jsonObject.optString("room_id", "");
                            App.getApp().getSpUtil().setRoomId(roomId);
                            break;
                        // The server accepted a resume of the saved session; the new ids are saved
                        // before the checks below.
                        case "recall":
                            if (onCallThread != null)
                                onCallThread.setStop(true);
                            sessionId = jsonObject.optString("session_id", "");
                            roomId = jsonObject.optString("room_id", "");
                            App.getApp().getSpUtil().setRoomId(roomId);

                            App.getApp().getSpUtil().setSessionId(sessionId);
                            App.getApp().getSpUtil().setSessionIdTime(System.currentTimeMillis());

                            // The id was saved just above, so the empty check trips only when the
                            // reply had no session_id. While IS_CORRECTING is set, the resumed
                            // call is hung up instead.
                            if (TextUtils.isEmpty(App.getApp().getSpUtil().getSessionId()) || AppContants.IS_CORRECTING) {
                                onHangUp();
                                return;
                            }

                            // A resume needs the saved call data; without it the session cannot be
                            // restored and is hung up in the else branch.
                            if (!TextUtils.isEmpty(App.getApp().getSpUtil().getLastOnCallData())) {
                                try {
                                    parkdata = new JSONObject(App.getApp().getSpUtil().getLastOnCallData());
                                    if (rtcCallBack != null)
                                        rtcCallBack.onReconnectionning(parkdata);

                                    // Message 1 is scheduled together with the resume thread. If
                                    // no ICE change to NEW, CHECKING, CONNECTED or COMPLETED
                                    // removes it within 2 min, the handler tears the call down.
                                    if (reCreateOfferThread == null && parkdata != null) {
                                        reCreateOfferThread = new ReCreateOfferThread();
                                        reCreateOfferThread.start();

                                        //设置2分钟的超时
                                        mHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000L);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                onHangUp();
                            }
                            break;
                        case "join":
                            // 正在校正中，则拒绝会话
                            if (AppContants.IS_CORRECTING) {
                                // The refused call's session and data, so the reject names this
                                // call.
                                sessionId = jsonObject.optString("session_id", "");
                                parkdata = jsonObject.optJSONObject("data");
                                onReject();
                                return;
                            }

                            // A new incoming call. Its session and data are saved so that a later
                            // "recall" can restore them.
                            sessionId = jsonObject.optString("session_id", "");

                            App.getApp().getSpUtil().setSessionId(sessionId);
                            App.getApp().getSpUtil().setSessionIdTime(System.currentTimeMillis());

                            parkdata = jsonObject.optJSONObject("data");
                            // If the event has no "data" object, optJSONObject returns null, this
                            // line throws, and the outer catch logs it, so onJoin is not called.
                            App.getApp().getSpUtil().setLastOnCallData(parkdata.toString());
                            // onJoin fires only when the flag was false. A repeated join while it
                            // is true just refreshes the saved session and data.
                            if (!AppContants.IS_RECEIVE_RTC) {
                                AppContants.IS_RECEIVE_RTC = true;
                                if (rtcCallBack != null)
                                    rtcCallBack.onJoin(parkdata);
                            }
                            break;
                        case "answer":
                            // The remote SDP is always applied as an answer to this side's offer;
                            // see SetRemoteSDPCommand.
                            new SetRemoteSDPCommand().execute(jsonObject);
                            break;
                        case "ice_candidate":
                            // getJSONObject throws when "data" is missing, and the outer catch
                            // logs it.
                            JSONObject data = jsonObject.getJSONObject("data");
                            new AddIceCandidateCommand().execute(data);
                            break;
                        // The remote side hung up. The cleanup is the same as for the timeout, but
                        // onClose gets true and is called only while IS_RECEIVE_RTC is set.
                        case "bye":
                            if (onCallThread != null)
                                onCallThread.setStop(true);

                            mHandler.removeMessages(1);
                            if (reCreateOfferThread != null) {
                                reCreateOfferThread.setStop(true);
                                reCreateOfferThread = null;
                            }

                            parkdata = null;
                            //清除缓存
                            App.getApp().getSpUtil().setSessionId("");
                            App.getApp().getSpUtil().setSessionIdTime(0l);
                            App.getApp().getSpUtil().setLastOnCallData("");

                            //关闭rtc
                            releaseRTC();
                            isCreateAnswer = false;
                            //上报给上层
                            if (rtcCallBack != null && AppContants.IS_RECEIVE_RTC)
                                rtcCallBack.onClose(true);
                            //发送rtc关闭广播
                            Intent intent = new Intent();
                            intent.setAction("com.milevia.callcenter.action.rtc_close");
                            intent.setPackage("com.milevia.callcenter");
                            sendBroadcast(intent);
                            break;
                        // The reply to onCutScreen, carrying the URL of the uploaded screenshot.
                        case "sendpicurl":
                            String picUrl = jsonObject.optString("upload_pic_url", "");
                            if (rtcCallBack != null)
                                rtcCallBack.onScreenShot(picUrl);
                            LogUtil.debug(TAG, "机器人截屏阿里云地址-->> " + picUrl);
                            break;
                        case "heartbeat":
                            //心跳消息原样返回给服务器
                            _webSocket.send(text);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                LogUtil.debug(TAG, "websocket onclosing");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                LogUtil.debug(TAG, "websocket onclosed");
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                t.printStackTrace();
                LogUtil.debug(TAG, "websocket onfailure");
                // The failed socket is dropped, so senders see null until the next onOpen.
                if (_webSocket != null) {
                    _webSocket.close(1000, null);
                    _webSocket.cancel();
                    _webSocket = null;
                }

                // A reconnect is queued after 5 s, but only while the handler and factory exist.
                // disconnectAndRelease and onDestroy null them, so a shut-down service does not
                // reconnect.
                if (mHandler != null && factory != null)
                    mHandler.sendEmptyMessageDelayed(0, 5 * 1000L);
            }
        };
        builder.build().newWebSocket(request, listener);
    }

    /**
     * 初始化RTC信息
     */
    private void initRTC() {
        pcParams = new PeerConnectionParameters(DeviceUtil.isCameraCanUse(), false, 1280, 720, 10, 1, "VP9", true, 1, "opus", true);
        try {
            // Errors thrown by initialize, such as native loading problems, are caught and only
            // logged.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(getApplicationContext()).setEnableInternalTracer(true).createInitializationOptions());
        } catch (Error error) {
            error.printStackTrace();
        }

        // The audio device module is passed to the factory and released right after; the factory
        // holds its own reference to it.
        AudioDeviceModule adm = JavaAudioDeviceModule.builder(getApplicationContext()).createAudioDeviceModule();
        // Software codecs are used for both video encoding and decoding.
        factory = PeerConnectionFactory.builder().setOptions(new PeerConnectionFactory.Options()).setAudioDeviceModule(adm).setVideoEncoderFactory(new SoftwareVideoEncoderFactory()).setVideoDecoderFactory(new SoftwareVideoDecoderFactory()).createPeerConnectionFactory();
        adm.release();

        iceServers = new LinkedList<>(PeerConnectionClient.getIceServers());

        // These constraints are shared by createOffer and createAnswer. Both ask to receive audio
        // and video, although only an audio track is added in onAccept.
        pcConstraints = new MediaConstraints();
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    }

    /**
     * Reports the call to the robot backend over HTTP with the current roomId. The callback gets
     * true only when the reply's message.errorCode is "200".
     */
    public void onCall(String carParkId, String laneNo, OnCallCallback onCallCallback) {
        try {
            JSONObject json = new JSONObject();
            json.put("roomId", roomId);
            json.put("carParkId", carParkId);
            json.put("laneNo", laneNo);
            LogUtil.debug(TAG, "notify robot oncall msg -->> " + json.toString());

            PostRequest<String> postRequest = OkGo.<String>post(UrlConfig.NOTIFY_ROBOT_ONCALL)
                    .upString(json.toString(), MediaType.parse("application/text;charset=utf-8"));

            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response.body())) {
                            LogUtil.debug(TAG, "notify robot oncall receive -->> " + response.body());
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A missing errorCode defaults to "0", which counts as failure. A
                            // missing "message" object throws and is caught, and an empty body is
                            // skipped; in both cases the callback is not called.
                            String errorCode = jsonObject.optJSONObject("message").optString("errorCode", "0");
                            boolean isSuc = errorCode.equals("200");
                            if (onCallCallback != null)
                                onCallCallback.onCallCallback(isSuc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a worker thread. Any previous PeerConnection is released, a local audio stream and a
     * fresh Peer are created, the stream's audio track is added to the Peer, and an offer is
     * requested before "accept" is sent. The offer itself goes out later from onCreateSuccess.
     */
    public void onAccept(EglBase rootEglBase, VideoSink surfaceViewRenderer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // releaseRTC nulls localMS and peer, so the null checks below always build a
                    // fresh stream and PeerConnection for each accept.
                    releaseRTC();
                    if (localMS == null)
                        createLocalAudioStream();
                    if (peer == null)
                        peer = new Peer();
                    // Only the first audio track of the local stream is sent, tagged with the
                    // stream's id.
                    peer.pc.addTrack(localMS.audioTracks.get(0), Collections.singletonList(localMS.getId()));
                    new CreateOfferCommand().execute(null);

                    if (_webSocket != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("session_id", sessionId);
                        jsonObject.put("room_id", roomId);
                        jsonObject.put("event", "accept");
                        _webSocket.send(jsonObject.toString());
                        LogUtil.debug(TAG, "send accept msg -->> " + jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears the saved session on a worker thread. "reject" with the call data is sent only when
     * both parkdata and a socket exist, and parkdata is cleared only when it is sent.
     */
    public void onReject() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //清除缓存
                    App.getApp().getSpUtil().setLastOnCallData("");
                    App.getApp().getSpUtil().setSessionId("");
                    App.getApp().getSpUtil().setSessionIdTime(0l);
                    if (parkdata != null && _webSocket != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("session_id", sessionId);
                        jsonObject.put("room_id", roomId);
                        jsonObject.put("event", "reject");
                        jsonObject.put("data", parkdata);
                        _webSocket.send(jsonObject.toString());
                        parkdata = null;
                        LogUtil.debug(TAG, "send reject msg -->> " + jsonObject.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Stops the registration and resume threads, cancels the 2 min timeout, clears the saved
     * session, sends "bye" with role service and releases the peer. All of this runs on a new
     * thread, so the caller returns before it is done.
     */
    public void onHangUp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (onCallThread != null)
                        onCallThread.setStop(true);
                    mHandler.removeMessages(1);
                    if (reCreateOfferThread != null) {
                        reCreateOfferThread.setStop(true);
                        reCreateOfferThread = null;
                    }
                    //清除缓存
                    App.getApp().getSpUtil().setLastOnCallData("");
                    App.getApp().getSpUtil().setSessionId("");
                    App.getApp().getSpUtil().setSessionIdTime(0l);

                    JSONObject jsonObject = null;
                    if (_webSocket != null) {
                        jsonObject = new JSONObject();
                        jsonObject.put("session_id", sessionId);
                        jsonObject.put("room_id", roomId);
                        jsonObject.put("event", "bye");
                        jsonObject.put("role", "service");
                        _webSocket.send(jsonObject.toString());
                    }
                    parkdata = null;
                    releaseRTC();
                    // jsonObject stays null when no socket exists, so the log then prints null.
                    LogUtil.debug(TAG, "send bye msg -->> " + jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the remote side to take a screenshot and upload it to UPLOAD_IMG_PATH. The resulting
     * URL arrives later as a "sendpicurl" event.
     */
    public void onCutScreen() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = null;
                    if (_webSocket != null) {
                        jsonObject = new JSONObject();
                        jsonObject.put("session_id", sessionId);
                        jsonObject.put("room_id", roomId);
                        jsonObject.put("event", "screenShot");
                        jsonObject.put("upload_pic_url", UrlConfig.UPLOAD_IMG_PATH);
                        _webSocket.send(jsonObject.toString());
                    }
                    LogUtil.debug(TAG, "send cutscreen msg -->> " + jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Repeats the registration message every 5 s until setStop. That happens on an "oncall",
     * "recall" or "bye" reply, a hang-up, a timeout, a reconnect or disconnectAndRelease.
     */
    private class OnCallThread extends Thread {
        public OnCallThread() {
            setName("OnCallThread");
        }

        /**
         * volatile, so a stop set from the socket, handler or worker thread is seen by the loop.
         */
        private volatile boolean isStop;

        public void setStop(boolean stop) {
            this.isStop = stop;
        }

        @Override
        public void run() {
            while (!isStop) {
                try {
                    if (_webSocket != null) {
                        JSONObject jsonObject = new JSONObject();
                        // A saved session id means a call was in progress. The server is then
                        // asked to resume it with "recall" and IS_RECEIVE_RTC is set; otherwise a
                        // fresh "oncall" is sent.
                        if (!TextUtils.isEmpty(App.getApp().getSpUtil().getSessionId())) {
                            AppContants.IS_RECEIVE_RTC = true;
                            jsonObject.put("event", "recall");
                            jsonObject.put("session_id", App.getApp().getSpUtil().getSessionId());
                        } else
                            jsonObject.put("event", "oncall");
                        jsonObject.put("room_id", App.getApp().getSpUtil().getRoomId());
                        JSONObject dataJson = new JSONObject();
                        dataJson.put("user_id", App.getApp().getUserBean().getResultObj().getId());
                        dataJson.put("user_name", App.getApp().getUserBean().getResultObj().getUserNickname());
                        dataJson.put("park_auth", authParkIds);
                        dataJson.put("ip", DeviceUtil.getLocalIP(App.getApp()));
                        dataJson.put("operation_terminal", 1);
                        jsonObject.put("data", dataJson);
                        jsonObject.put("role", "service");
                        _webSocket.send(jsonObject.toString());
                        LogUtil.debug(TAG, "send oncall msg -->> " + jsonObject.toString());
                    }
                    // A stop takes effect at the next loop check, up to 5 s after setStop.
                    Thread.sleep(5 * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Local binder: the caller casts the IBinder and calls getService to reach this service
     * directly.
     */
    public class WebSocketBinder extends Binder {
        public WebSokcetService getService() {
            return WebSokcetService.this;
        }
    }

    /**
     * Wraps one PeerConnection and is both its SDP observer and its connection observer. SDP
     * results, ICE candidates and connection changes come back here and are forwarded over the
     * socket or to the handler.
     */
    private class Peer implements SdpObserver, PeerConnection.Observer {
        private PeerConnection pc;

        private Peer() {
            // The configuration disables TCP candidates, bundles all media on one transport with
            // RTCP mux required, and gathers candidates continually so new ones keep arriving
            // after a network change. It also uses an ECDSA certificate and Unified Plan
            // semantics.
            PeerConnection.RTCConfiguration pcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
            pcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            pcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            pcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            pcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            pcConfiguration.keyType = PeerConnection.KeyType.ECDSA;
            pcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            this.pc = factory.createPeerConnection(pcConfiguration, this);
        }

        /**
         * Sends each created description with event equal to its type, "offer" or "answer". Only
         * an offer is applied locally here, so an answer created in onSetSuccess is sent without
         * being set as the local description.
         */
        public void onCreateSuccess(SessionDescription sdp) {
            try {
                if (_webSocket != null) {
                    JSONObject data = new JSONObject();
                    JSONObject sdpObject = new JSONObject();
                    sdpObject.put("type", sdp.type.canonicalForm());
                    sdpObject.put("sdp", sdp.description);
                    data.put("sdp", sdpObject);

                    JSONObject message = new JSONObject();
                    message.put("room_id", roomId);
                    message.put("session_id", sessionId);
                    message.put("event", sdp.type.canonicalForm());
                    message.put("data", data);

                    if (sdp.type.toString().equalsIgnoreCase("OFFER")) {
                        pc.setLocalDescription(this, sdp);
                    }
                    LogUtil.debug(TAG, "onCreateSuccess send message -->> " + message.toString());
                    _webSocket.send(message.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs after each successful set. Only a remote offer is answered (the remote answer to
         * our own offer needs none). The isCreateAnswer flag lets it create at most one answer per
         * call, and it is reset only by "bye" or the timeout.
         */
        public void onSetSuccess() {
            if (pc.getRemoteDescription() != null && pc.getRemoteDescription().type == SessionDescription.Type.OFFER) {
                if (!isCreateAnswer) {
                    // The remote offer is set again from its own SDP text, which fires
                    // onSetSuccess once more. Setting isCreateAnswer before createAnswer keeps
                    // that second pass from repeating the work.
                    SessionDescription offerSdp = new SessionDescription(SessionDescription.Type.OFFER, pc.getRemoteDescription().description);
                    try {
                        pc.setRemoteDescription(peer, offerSdp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    isCreateAnswer = true;
                    peer.pc.createAnswer(peer, pcConstraints);
                }
            }
        }

        public void onCreateFailure(String error) {
        }

        public void onSetFailure(String error) {
        }

        /**
         * Each local candidate goes out in one message, both as flat fields in data and nested
         * again under data.sdp.
         */
        public void onIceCandidate(IceCandidate iceCandidate) {
            try {
                if (_webSocket != null) {
                    JSONObject json = new JSONObject();
                    json.put("event", "ice_candidate");
                    json.put("room_id", roomId);
                    json.put("session_id", sessionId);

                    JSONObject data = new JSONObject();
                    data.put("type", "candidate");
                    data.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                    data.put("sdpMid", iceCandidate.sdpMid);
                    data.put("candidate", iceCandidate.sdp);

                    JSONObject iceObject = new JSONObject();
                    iceObject.put("candidate", iceCandidate.sdp);
                    iceObject.put("sdpMid", iceCandidate.sdpMid);
                    iceObject.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
                    data.put("sdp", iceObject);

                    json.put("data", data);

                    _webSocket.send(json.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        }

        /**
         * NEW through COMPLETED cancel the give-up timer and the resume thread. DISCONNECTED
         * refreshes the saved session time and, if call data exists and no resume is running,
         * starts one with a 2 min timeout. FAILED and CLOSED match no case and do nothing.
         */
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            LogUtil.debug(TAG, "onIceConnectionChange -->> " + iceConnectionState);
            switch (iceConnectionState) {
                case NEW:
                case CHECKING:
                case CONNECTED:
                case COMPLETED:
                    mHandler.removeMessages(1);
                    if (reCreateOfferThread != null) {
                        reCreateOfferThread.setStop(true);
                        reCreateOfferThread = null;
                    }
                    break;
                case DISCONNECTED:
                    if (!TextUtils.isEmpty(sessionId))
                        App.getApp().getSpUtil().setSessionIdTime(System.currentTimeMillis());

                    if (reCreateOfferThread == null && parkdata != null) {
                        reCreateOfferThread = new ReCreateOfferThread();
                        reCreateOfferThread.start();

                        //设置2分钟的超时
                        mHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000L);
                    }
                    break;
            }
        }

        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        }

        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        }

        /**
         * Remote media reaches the UI through this stream callback; onAddTrack does nothing.
         */
        public void onAddStream(MediaStream mediaStream) {
            if (rtcCallBack != null)
                rtcCallBack.onAddRemoteStream(mediaStream);
        }

        public void onRemoveStream(MediaStream mediaStream) {
        }

        public void onDataChannel(DataChannel dataChannel) {
        }

        public void onRenegotiationNeeded() {
        }

        public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        }
    }

    /**
     * Builds the local stream with one audio track from a source with default constraints; the
     * stream and track both use the id "ARDAMS". localMS and audioSource are kept so releaseRTC
     * can dispose them.
     */
    private void createLocalAudioStream() {
        this.localMS = this.factory.createLocalMediaStream("ARDAMS");
        audioSource = this.factory.createAudioSource(new MediaConstraints());
        AudioTrack localAudioTrack = this.factory.createAudioTrack("ARDAMS", audioSource);
        this.localMS.addTrack(localAudioTrack);
    }

    /**
     * Takes the first front camera that yields a capturer, otherwise the first other camera that
     * does. It returns null when none does, including when no devices are listed.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();
        Logging.d(TAG, "Looking for front facing cameras.");

        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        Logging.d(TAG, "Looking for other cameras.");

        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    private class CreateOfferCommand implements WebSokcetService.Command {
        private CreateOfferCommand() {
        }

        public void execute(JSONObject data) throws JSONException {
            // The result is asynchronous and reaches Peer.onCreateSuccess. This needs the peer
            // created by onAccept; with a null peer the call throws.
            peer.pc.createOffer(peer, pcConstraints);
        }
    }

    private class AddIceCandidateCommand implements WebSokcetService.Command {
        private AddIceCandidateCommand() {
        }

        public void execute(JSONObject payload) throws JSONException {
            // Candidates that arrive before any remote description are dropped, not queued.
            if (peer.pc.getRemoteDescription() != null) {
                IceCandidate candidate = new IceCandidate(payload.getString("sdpMid"), payload.getInt("sdpMLineIndex"), payload.getString("candidate"));
                peer.pc.addIceCandidate(candidate);
            }
        }
    }

    private class SetRemoteSDPCommand implements WebSokcetService.Command {
        private SetRemoteSDPCommand() {
        }

        public void execute(JSONObject payload) throws JSONException {
            JSONObject data = payload.getJSONObject("data");
            // The SDP is always built as an ANSWER, matching this side's role as the offerer; its
            // text is read from data.sdp.sdp.
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, data.getJSONObject("sdp").getString("sdp"));
            peer.pc.setRemoteDescription(peer, sdp);
        }
    }

    /**
     * On Android 13 and later with notifications off, it posts a "Notification" event on EventBus
     * and returns without going foreground. Otherwise, on Android 8 and later, it creates channel
     * "4" and starts the foreground service with id 4. Below Android 8 it does nothing.
     */
    private void createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean notificationsEnabled = getSystemService(NotificationManager.class).areNotificationsEnabled();
            if (!notificationsEnabled) {
                EventBus.getDefault().post(new FirstEvent("Notification"));
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("4", "wobsocket", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), "4").build();
            startForeground(4, notification);
        }
    }

    /**
     * Sleeps in 8 s steps until stopped. In this class its only effect is that a non-null instance
     * marks a resume in progress, which keeps a second 2 min timeout from being scheduled.
     */
    private class ReCreateOfferThread extends Thread {
        private volatile boolean isStop;

        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {
            try {
                while (!isStop) {
                    Thread.sleep(8 * 1000l);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * synchronized because it is called from the handler, socket and worker threads. Each object
     * is disposed at most once and then nulled, so a repeated call does nothing, and the factory
     * is left for the next call.
     */
    private synchronized void releaseRTC() {
        if (peer != null && peer.pc != null) {
            peer.pc.dispose();
            peer.pc = null;
        }
        peer = null;
        if (localMS != null)
            localMS.dispose();
        localMS = null;
        if (audioSource != null)
            audioSource.dispose();
        audioSource = null;
        videoSource = null;
        capturer = null;
    }

    /**
     * Common shape of the signaling actions. Each takes the relevant JSON and may throw
     * JSONException when a field is missing.
     */
    private interface Command {
        void execute(JSONObject payload) throws JSONException;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 释放webrtc资源
        disconnectAndRelease();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        mHandler = null;
    }

    /**
     * Full shutdown: the peer, then the factory and tracing, pending handler messages, the socket
     * and the registration thread. The socket is cancelled without a close frame. Because factory
     * becomes null, the next initWebSocket builds it again.
     */
    public void disconnectAndRelease() {
        releaseRTC();

        if (factory != null) {
            factory.dispose();
            factory = null;
            // Tracing was enabled in initialize, so it is stopped only when a factory was actually
            // disposed.
            PeerConnectionFactory.stopInternalTracingCapture();
            PeerConnectionFactory.shutdownInternalTracer();
        }

        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
        }

        if (_webSocket != null)
            _webSocket.cancel();
        _webSocket = null;

        if (onCallThread != null) {
            onCallThread.setStop(true);
            onCallThread = null;
        }

        if (client != null) {
            client.dispatcher().executorService().shutdown();
        }
        client = null;
    }
}
