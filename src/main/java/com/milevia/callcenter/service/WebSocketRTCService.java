/*
 * Runs a WebRTC support call from an Android service, with an OkHttp WebSocket as the signaling
 * channel and PeerConnectionClient for media. Once the socket opens, a background thread announces
 * this operator every 5 seconds with an oncall or recall message. Incoming events (join, recall,
 * answer, ice_candidate, heartbeat, bye, sendpicurl) drive the call, and the RTCEvent callbacks
 * send local SDP and candidates back over the same socket. Session id, room id and the last call
 * data are also written to App's SpUtil preferences, so a later connection announces itself with
 * recall. A Handler schedules a reconnect 5 s after a socket failure (message 0) and a 120-second
 * call-recovery timeout (message 1); callers go initWebSocket, then onAccept after a join, then
 * onHangUp or onReject, and disconnectAndRelease tears everything down.
 */
package com.milevia.callcenter.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.PeerConnectionClient;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.OnCallCallback;
import com.milevia.callcenter.interfaces.RTCCallBack;
import com.milevia.callcenter.interfaces.RTCEvent;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.LogUtil;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;

public class WebSocketRTCService extends Service implements RTCEvent {

    private static final String TAG = "WebSocketRTCService";

    /**
     * Built once in initWebSocket and reused across reconnects; disconnectAndRelease sets it to
     * null, and the listener reads null as torn down: onOpen cancels the new socket and onFailure
     * schedules no reconnect.
     */
    private OkHttpClient httpClient;
    private Request request;

    private PeerConnectionClient peerConnectionClient;

    private RTCCallBack rtcCallBack;

    /**
     * Set by the oncall and recall events and sent in the call messages (ice_candidate, offer,
     * reject, bye, accept, screenShot); remove-candidates carries neither id.
     */
    private String roomId;
    /**
     * Set by join and recall; a join refused during correction also sets it, so the reject carries
     * that call's id.
     */
    private String sessionId;
    /**
     * Sent as park_auth in every announcement and reused by the reconnect in message 0.
     */
    private String authParkIds;

    /**
     * Call data from the join event, or restored from preferences on recall; non-null marks a
     * pending or active call, gates the reject message and ICE-disconnect recovery, and is cleared
     * by activeBye and after a reject is sent.
     */
    private JSONObject parkdata;

    /**
     * Static, so shared by every instance of the service; runs reject, hang-up, accept and
     * screenshot work off the caller's thread, in any order the pool picks.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private OnCallThread onCallThread;

    private ReCreateOfferThread reCreateOfferThread;

    /**
     * Kept from the last onAccept so ReCreateOfferThread can repeat onAccept with the same EGL
     * context and sink, which keeps the existing peer connection.
     */
    private EglBase eglBase;
    private VideoSink remoteSink;

    /**
     * Set only in onOpen, so it stays null while a connection is pending and after a failure or
     * teardown; the senders below check it before sending.
     */
    private WebSocket _webSocket;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the service. Message 0 reconnects the socket; message 1 ends a call that did not recover in
     * time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.debug(TAG, "handleMessage -->> " + msg.what);
            if (msg.what == 0) {
                // Drops any other pending reconnect so one failure burst leads to one reconnect
                // only. A timeout (message 1) leaves a pending reconnect in place.
                removeMessages(0);
                // The announcement loop is stopped before reconnecting; onOpen starts a fresh one
                // once the new socket is up.
                if (onCallThread != null) {
                    onCallThread.setStop(true);
                    onCallThread = null;
                }
                // Reconnects with the callback and park ids kept from the previous initWebSocket.
                initWebSocket(rtcCallBack, authParkIds);
            } else if (msg.what == 1) {
                // Message 1 is armed for 120 s by an ICE disconnect or a resumed recall and fires
                // only if ICE never reached NEW through COMPLETED in that time.
                onHangUp();
                if (onCallThread != null) {
                    onCallThread.setStop(true);
                }
                mHandler.removeMessages(1);
                if (reCreateOfferThread != null) {
                    reCreateOfferThread.setStop(true);
                    reCreateOfferThread = null;
                }

                // Clearing the saved session id makes the next announcement an oncall rather than
                // a recall.
                App.getApp().getSpUtil().setSessionId("");
                App.getApp().getSpUtil().setSessionIdTime(0);
                App.getApp().getSpUtil().setLastOnCallData("");
                App.getApp().getSpUtil().setCall(true);

                if (rtcCallBack != null) {
                    // The false flag marks this timeout path; activeBye passes true for a normal
                    // bye.
                    rtcCallBack.onClose(false);
                }
                releaseRTC();
                Intent intent = new Intent();
                intent.setAction("com.milevia.callcenter.action.rtc_close");
                // setPackage limits the close broadcast to receivers in this application package.
                intent.setPackage("com.milevia.callcenter");
                sendBroadcast(intent);
            }
        }
    };

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        // Builds a remove-candidates message in its own shape (label, id and candidate keys from
        // toJsonCandidate) with no room or session id; a failing candidate aborts the send and the
        // exception is only printed.
        try {
            JSONObject event = new JSONObject();
            event.put("type", "remove-candidates");

            JSONArray candidateArray = new JSONArray();
            for (IceCandidate candidate : candidates) {
                candidateArray.put(toJsonCandidate(candidate));
            }
            event.put("candidates", candidateArray);

            if (_webSocket != null) {
                _webSocket.send(event.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Sends the candidate twice inside data: as flat sdpMid, sdpMLineIndex and candidate
        // fields, and again nested under data.sdp; the ice_candidate case in onMessage reads the
        // flat fields of incoming messages.
        try {
            if (_webSocket != null) {
                JSONObject message = new JSONObject();

                message.put("event", "ice_candidate");
                message.put("room_id", roomId);
                message.put("session_id", sessionId);

                JSONObject subMessage = new JSONObject();

                subMessage.put("type", "candidate");
                subMessage.put("sdpMLineIndex", candidate.sdpMLineIndex);
                subMessage.put("sdpMid", candidate.sdpMid);
                subMessage.put("candidate", candidate.sdp);

                JSONObject sdpObject = new JSONObject();
                sdpObject.put("candidate", candidate.sdp);
                sdpObject.put("sdpMid", candidate.sdpMid);
                sdpObject.put("sdpMLineIndex", candidate.sdpMLineIndex);

                subMessage.put("sdp", sdpObject);

                message.put("data", subMessage);

                _webSocket.send(message.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        try {
            if (_webSocket != null) {
                JSONObject sdpObject = new JSONObject();
                // The event name equals the SDP type's canonical form, so the offer made by
                // createOffer in onAccept goes out as event "offer", and the server's reply is
                // read in the "answer" case.
                sdpObject.put("type", sdp.type.canonicalForm());
                sdpObject.put("sdp", sdp.description);

                JSONObject data = new JSONObject();
                data.put("sdp", sdpObject);

                JSONObject message = new JSONObject();
                message.put("room_id", roomId);
                message.put("session_id", sessionId);
                message.put("event", sdp.type.canonicalForm());
                message.put("data", data);

                LogUtil.debug(TAG,"onLocalDescription send message -->> " + message.toString());
                System.out.println("onLocalDescription send message -->> " + message.toString());
                _webSocket.send(message.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddRemoteStream(MediaStream stream) {
        if (rtcCallBack != null) {
            rtcCallBack.onAddRemoteStream(stream);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        LogUtil.debug(TAG, "onIceConnectionChange -->> " + newState);
        System.out.println("onIceConnectionChange -->> " + newState);
        // Healthy states cancel recovery; DISCONNECTED starts it; FAILED and CLOSED reach the
        // default branch and change nothing here.
        switch (newState) {
            case NEW:
            case CHECKING:
            case CONNECTED:
            case COMPLETED:
                // Removing message 1 keeps the 120-second timeout from ending a call whose ICE is
                // back.
                mHandler.removeMessages(1);
                if (reCreateOfferThread != null) {
                    reCreateOfferThread.setStop(true);
                    reCreateOfferThread = null;
                }
                break;
            case DISCONNECTED:
                // Stamps the disconnect time on the saved session, only when a session id is
                // known.
                if (!TextUtils.isEmpty(sessionId)) {
                    App.getApp().getSpUtil().setSessionIdTime(System.currentTimeMillis());
                }

                // Starts at most one recovery at a time and only while call data exists: the
                // thread re-offers every 8 s, and message 1 after 120000 ms (2 minutes) hangs up
                // unless a healthy state cancels it first.
                if (reCreateOfferThread == null && parkdata != null) {
                    reCreateOfferThread = new ReCreateOfferThread();
                    reCreateOfferThread.start();
                    mHandler.sendEmptyMessageDelayed(1, 120000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any JSON failure is printed and the partly filled object is still returned.
     */
    private JSONObject toJsonCandidate(final IceCandidate candidate) {
        JSONObject json = new JSONObject();
        try {
            json.put("label", candidate.sdpMLineIndex);
            json.put("id", candidate.sdpMid);
            json.put("candidate", candidate.sdp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Hands the service to bound clients; dispose drops the reference, so a client still holding
     * the binder gets null from getRTCService.
     */
    public class WebSocketRTCBinder extends Binder {

        private WebSocketRTCService rtcService;

        public WebSocketRTCBinder(WebSocketRTCService service) {
            this.rtcService = service;
        }

        public WebSocketRTCService getRTCService() {
            return this.rtcService;
        }

        public void dispose() {
            rtcService = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made per bind, and onUnbind disposes it.
        mBinder = new WebSocketRTCBinder(this);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mBinder != null) {
            mBinder.dispose();
        }
        mBinder = null;

        return super.onUnbind(intent);

    }

    private WebSocketRTCBinder mBinder;

    /**
     * Closes any previous socket with the normal close code 1000 and cancels it, then opens a new
     * one asynchronously; the outcome arrives in webSocketListener, and _webSocket stays null
     * until onOpen.
     */
    public void initWebSocket(RTCCallBack rtcCallBack, String authParkIds) {
        this.rtcCallBack = rtcCallBack;
        this.authParkIds = authParkIds;

        if (_webSocket != null) {
            _webSocket.close(1000, null);
            _webSocket.cancel();
            _webSocket = null;
        }

        System.out.println("initwebsocket -->> " + UrlConfig.REMOTE_URL);
        // The request is rebuilt on each call from UrlConfig.REMOTE_URL, while the client below is
        // kept.
        request = new Request.Builder().url(UrlConfig.REMOTE_URL).build();
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // TLS settings and the long timeouts apply only to a "wss" URL; if TLS setup throws,
            // the exception is printed and the client is built with OkHttp defaults.
            if (UrlConfig.REMOTE_URL.startsWith("wss")) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    TrustManagerFactory trustManagerFactory =
                            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory load the platform's default trust anchors.
                    trustManagerFactory.init((KeyStore) null);
                    X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                    // 使用系统默认的证书信任管理器校验服务端证书。
                    builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);

                    //设置超时
                    builder.readTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
                    builder.writeTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            httpClient = builder.build();
        }
        // The returned socket is not kept here; onOpen stores the one that actually connects.
        httpClient.newWebSocket(request, webSocketListener);
    }

    /**
     * One listener serves every socket this service opens; OkHttp calls it on its own threads, not
     * the main thread.
     */
    private WebSocketListener webSocketListener = new WebSocketListener() {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // A socket that opens after disconnectAndRelease (left while still connecting) is
            // dropped, so no operator stays registered.
            if (httpClient == null) {
                webSocket.cancel();
                return;
            }
            // From here on the announcement loop and every sender can use this socket.
            _webSocket = webSocket;
            if (rtcCallBack != null) {
                rtcCallBack.onWebSocketOpen();
            }
            // The connection is up, so a reconnect still queued from a failure is dropped.
            mHandler.removeMessages(0);
            LogUtil.debug(TAG, "websocket onOpen");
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
            System.out.println("websocket onmessage -->> " + text);
            System.out.println(AppContants.IS_RECEIVE_RTC + " // " + AppContants.IS_CORRECTING);
            try {
                JSONObject wsMsg = new JSONObject(text);
                // A missing event becomes "" and falls to default; parse errors and missing
                // required fields in any case are caught below and the message is dropped.
                switch (wsMsg.optString("event", "")) {
                    case "oncall":   // 呼叫

                        // The server has picked up the announcement, so the loop stops and the
                        // assigned room id is saved for later announcements.
                        if (onCallThread != null) {
                            onCallThread.setStop(true);
                        }
                        //接通
                        roomId = wsMsg.optString("room_id", "");
                        App.getApp().getSpUtil().setRoomId(roomId);
                        break;
                    case "recall":  //重连

                        if (onCallThread != null) {
                            onCallThread.setStop(true);
                        }
                        // Both ids come from the message before the check, so a rejected recall
                        // carries this message's ids.
                        sessionId = wsMsg.optString("session_id", "");
                        roomId = wsMsg.optString("room_id", "");
                        String lastSessionId = App.getApp().getSpUtil().getSessionId();
                        System.out.println("last -> " + lastSessionId + " / " + sessionId);
                        // A recall is resumed only when it is for the session saved in preferences
                        // and no correction is running. Otherwise the call is rejected.
                        if ((!TextUtils.isEmpty(lastSessionId) && lastSessionId.equals(sessionId)) && !AppContants.IS_CORRECTING) {
                            // Saved call data is needed to restore parkdata; without it the
                            // session is hung up instead of resumed.
                            if (!TextUtils.isEmpty(App.getApp().getSpUtil().getLastOnCallData())) {
                                try {
                                    System.out.println("recall -->> " + rtcCallBack + " / " + parkdata);
                                    App.getApp().getSpUtil().setSessionIdTime(System.currentTimeMillis());
                                    parkdata = new JSONObject(App.getApp().getSpUtil().getLastOnCallData());
                                    if (rtcCallBack != null) {
                                        rtcCallBack.onReconnectionning(parkdata);
                                    }
                                    // Arms the same 120-second timeout as an ICE disconnect;
                                    // reaching a healthy ICE state cancels it.
                                    mHandler.sendEmptyMessageDelayed(1, 120000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                onHangUp();
                            }
                        } else {
                            onReject();
                        }
                        break;
                    case "join": //呼叫通知

                        // Saves session and call data to preferences before notifying, so a
                        // reconnect while the call is pending announces itself as recall.
                        if (!AppContants.IS_CORRECTING) {
                            sessionId = wsMsg.optString("session_id", "");
                            App.getApp().getSpUtil().setSessionId(sessionId);
                            App.getApp().getSpUtil().setSessionIdTime(System.currentTimeMillis());
                            parkdata = wsMsg.optJSONObject("data");
                            App.getApp().getSpUtil().setLastOnCallData(parkdata.toString());
                            // onJoin fires only while IS_RECEIVE_RTC is false and sets it true, so
                            // a repeated join updates the stored data without a second
                            // notification.
                            if (!AppContants.IS_RECEIVE_RTC) {
                                AppContants.IS_RECEIVE_RTC = true;
                                if (rtcCallBack != null) {
                                    rtcCallBack.onJoin(parkdata);
                                }
                                App.getApp().getSpUtil().setCall(true);
                            }
                        } else {
                            // The refused call's session and data, so the reject names this call.
                            sessionId = wsMsg.optString("session_id", "");
                            parkdata = wsMsg.optJSONObject("data");
                            onReject();
                        }
                        break;
                    case "answer":
                        // Expects data.sdp.sdp; the peer connection exists only after onAccept,
                        // and any failure here is caught below and the answer dropped.
                        String answerSdp = wsMsg.getJSONObject("data").getJSONObject("sdp").getString("sdp");
                        SessionDescription sdp = new SessionDescription(
                                SessionDescription.Type.ANSWER,
                                answerSdp);
                        peerConnectionClient.setRemoteDescription(sdp);
                        break;
                    case "ice_candidate": //与机器人交互的信息
                        // Reads the flat fields, the same layout onIceCandidate sends.
                        JSONObject data = wsMsg.getJSONObject("data");
                        IceCandidate candidate = new IceCandidate(
//                                sdpMid,sdpMLineIndex,sdp
                                data.getString("sdpMid"),
                                data.getInt("sdpMLineIndex"),
                                data.getString("candidate")
                        );
                        peerConnectionClient.addRemoteIceCandidate(candidate);
                        break;
                    case "heartbeat":
                        // Heartbeats are answered by echoing the received text unchanged.
                        _webSocket.send(text);
                        break;
                    case "bye":
                        // A server bye tears the call down locally without sending a bye back.
                        activeBye();
                        break;
                    case "sendpicurl":
                        // The upload URL answering an earlier onCutScreen request is passed to the
                        // callback.
                        String imgUrl = wsMsg.optString("upload_pic_url", "");
                        if (rtcCallBack != null) {
                            rtcCallBack.onScreenShot(imgUrl);
                        }
                        LogUtil.debug(TAG, "机器人截屏阿里云地址-->> " + imgUrl);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            LogUtil.debug(TAG, "websocket onfailure");
            t.printStackTrace();
            // The failed socket is dropped so senders stop using it until onOpen sets a new one.
            if (_webSocket != null) {
                _webSocket.close(1000, null);
                _webSocket.cancel();
                _webSocket = null;
            }
            // Reconnects 5 s later only while the client exists; several failures in a row
            // collapse to one reconnect because message 0 removes the others when it runs.
            if (mHandler != null && httpClient != null) {
                mHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    /**
     * Local teardown shared by a server bye and onHangUp: stops the announcer and recovery, clears
     * parkdata and the saved session, releases the peer connection, then notifies and broadcasts
     * the close.
     */
    private void activeBye() {
        if (onCallThread != null) {
            onCallThread.setStop(true);
        }
        mHandler.removeMessages(1);
        if (reCreateOfferThread != null) {
            reCreateOfferThread.setStop(true);
            reCreateOfferThread = null;
        }
        parkdata = null;
        App.getApp().getSpUtil().setSessionId("");
        App.getApp().getSpUtil().setSessionIdTime(0);
        App.getApp().getSpUtil().setLastOnCallData("");
        releaseRTC();
        // onClose(true) reaches the callback only while IS_RECEIVE_RTC is set.
        if (rtcCallBack != null && AppContants.IS_RECEIVE_RTC) {
            rtcCallBack.onClose(true);
        }
        Intent intent = new Intent();
        intent.setAction("com.milevia.callcenter.action.rtc_close");
        intent.setPackage("com.milevia.callcenter");
        sendBroadcast(intent);
    }

    /**
     * Posts room id, park id and lane number as text through OkGo to NOTIFY_ROBOT_ONCALL and
     * reports through onCallCallback; only onSuccess with a non-empty body reaches the callback.
     */
    public void onCall(String carParkId, String laneNo, OnCallCallback onCallCallback) {
        try {
            JSONObject param = new JSONObject();
            param.put("roomId", roomId);
            param.put("carParkId", carParkId);
            param.put("laneNo", laneNo);

            LogUtil.debug(TAG, "notify robot oncall msg -->> " + param.toString());
            PostRequest postRequest = OkGo.post(UrlConfig.NOTIFY_ROBOT_ONCALL)
                    .upString(param.toString(), MediaType.parse("application/text;charset=utf-8"));
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response.body())) {
                            LogUtil.debug(TAG, "notify robot oncall receive -->> " + response.body());
                            JSONObject resObj = new JSONObject(response.body());
                            // Success means message.errorCode equals "200":
                            // {"message":{"errorCode":"200"}} gives true, while a missing
                            // errorCode defaults to "0" and gives false.
                            boolean isSuccess = resObj.optJSONObject("message").optString("errorCode", "0").equals("200");
                            if (onCallCallback != null) {
                                onCallCallback.onCallCallback(isSuccess);
                            }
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
     * Announces the operator every 5 seconds until stopped; the flag is read only at the top of
     * the loop, so a stop takes effect after the current sleep, up to 5 s later.
     */
    private class OnCallThread extends Thread {

        private volatile boolean isStop;

        public OnCallThread() {
            setName("OnCallThread");
        }

        public void setStop(boolean stop) {
            isStop = stop;
        }

        @Override
        public void run() {
            while (!isStop) {
                try {
                    JSONObject message;
                    if (_webSocket != null) {
                        message = new JSONObject();
                        // A saved session id makes this a recall for that session; otherwise it is
                        // a fresh oncall.
                        if (!TextUtils.isEmpty(App.getApp().getSpUtil().getSessionId())) {
                            message.put("event", "recall");
                            message.put("session_id", App.getApp().getSpUtil().getSessionId());
                        } else {
                            message.put("event", "oncall");
                        }
                        message.put("room_id", App.getApp().getSpUtil().getRoomId());

                        JSONObject dataJson = new JSONObject();
                        dataJson.put("user_id", App.getApp().getUserBean().getResultObj().getId());
                        dataJson.put("user_name", App.getApp().getUserBean().getResultObj().getUserNickname());
                        dataJson.put("park_auth", authParkIds);
                        dataJson.put("ip", DeviceUtil.getLocalIP(App.getApp()));
                        dataJson.put("operation_terminal", 1);
                        message.put("data", dataJson);

                        message.put("role", "service");

                        _webSocket.send(message.toString());
                        LogUtil.debug(TAG, "send oncall msg -->> " + message.toString());
                    }
                    // The sleep runs even when the socket is null, so the loop waits for onOpen
                    // instead of exiting.
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the saved session first so announcements go back to oncall; the reject is sent only
     * with call data and a socket, and parkdata is then cleared, so a second reject sends nothing.
     */
    public void onReject() {
        executor.execute(() -> {
            try {
                App.getApp().getSpUtil().setLastOnCallData("");
                App.getApp().getSpUtil().setSessionId("");
                App.getApp().getSpUtil().setSessionIdTime(0);
                if (parkdata != null && _webSocket != null) {
                    JSONObject message = new JSONObject();
                    message.put("session_id", sessionId);
                    message.put("room_id", roomId);
                    message.put("event", "reject");
                    message.put("data", parkdata);
                    _webSocket.send(message.toString());
                    parkdata = null;
                    LogUtil.debug(TAG, "send reject msg -->> " + message.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Stops the announcer and recovery, clears the saved session, sends a bye with role "service",
     * then runs activeBye for the local teardown.
     */
    public void onHangUp() {
        executor.execute(() -> {
            JSONObject byeobj = null;
            try {
                if (onCallThread != null) {
                    onCallThread.setStop(true);
                }
                mHandler.removeMessages(1);
                if (reCreateOfferThread != null) {
                    reCreateOfferThread.setStop(true);
                    reCreateOfferThread = null;
                }
                App.getApp().getSpUtil().setLastOnCallData("");
                App.getApp().getSpUtil().setSessionId("");
                App.getApp().getSpUtil().setSessionIdTime(0);

                if (_webSocket != null) {
                    byeobj = new JSONObject();
                    byeobj.put("session_id", sessionId);
                    byeobj.put("room_id", roomId);
                    byeobj.put("event", "bye");
                    byeobj.put("role", "service");
                    _webSocket.send(byeobj.toString());
                }
                activeBye();
                LogUtil.debug(TAG, "send bye msg -->> " + byeobj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * A different EglBase releases the old peer connection so the new one is built on the new
     * context; with the same context the connection is reused and only a new offer is made.
     */
    public void onAccept(EglBase mEglBase, VideoSink remoteProxyRenderer) {
        if (eglBase != null) {
            if (eglBase != mEglBase) {
                releaseRTC();
            }
        }
        eglBase = mEglBase;
        remoteSink = remoteProxyRenderer;
        executor.execute(() -> {
            try {

                // Inside the lambda, this is still the service, so it is passed as the RTCEvent
                // listener that receives the offer and candidates.
                if (peerConnectionClient == null) {
                    peerConnectionClient = new PeerConnectionClient(
                            getWindowContext(getApplicationContext()),
                            mEglBase
                    );
                    peerConnectionClient.createPeerConnectionFactory();
                    peerConnectionClient.createPeerConnection(remoteProxyRenderer, this);
                }
                // The offer comes back through onLocalDescription, which sends it to the server;
                // accept is sent after it is queued.
                peerConnectionClient.createOffer();
                peerConnectionClient.setVideoMaxBitrate(1700);

                if (_webSocket != null) {
                    JSONObject message = new JSONObject();
                    message.put("session_id", sessionId);
                    message.put("room_id", roomId);
                    message.put("event", "accept");
                    _webSocket.send(message.toString());
                    LogUtil.debug(TAG, "send accept msg -->> " + message.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * An Activity is used as is; from Android 11 (API R) a non-activity context becomes a window
     * context for display 0 with the overlay window type, and on older versions the context is
     * returned unchanged.
     */
    private Context getWindowContext(Context context) {
        if (context instanceof Activity) {
            return context;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? context
                .createDisplayContext(context.getSystemService(DisplayManager.class).getDisplay(0))
                .createWindowContext(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, null)
                : context;
    }

    /**
     * Asks the remote side to capture a screenshot and upload it to UPLOAD_IMG_PATH; the resulting
     * address returns as a sendpicurl event.
     */
    public void onCutScreen() {
        executor.execute(() -> {
            JSONObject message = null;
            try {
                if (_webSocket != null) {
                    message = new JSONObject();
                    message.put("session_id", sessionId);
                    message.put("room_id", roomId);
                    message.put("event", "screenShot");
                    message.put("upload_pic_url", UrlConfig.UPLOAD_IMG_PATH);
                    _webSocket.send(message.toString());
                }
                LogUtil.debug(TAG, "send cutscreen msg -->> " + message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Setting the client to null after release makes repeated calls harmless.
     */
    public void releaseRTC() {
        if (peerConnectionClient != null) {
            System.out.println("releasertc ================================");
            peerConnectionClient.release();
            peerConnectionClient = null;
        }
    }

    /**
     * Releases media, drops pending reconnect and timeout messages, closes the socket, stops the
     * announcer, then shuts down the client's dispatcher; the null httpClient then stops onFailure
     * from reconnecting and makes a late onOpen cancel its socket.
     */
    public void disconnectAndRelease() {
        releaseRTC();

        if (mHandler != null) {
            mHandler.removeMessages(0);
            mHandler.removeMessages(1);
        }

        if (_webSocket != null) {
            _webSocket.close(1000, null);
            _webSocket.cancel();
        }

        _webSocket = null;

        if (onCallThread != null) {
            onCallThread.setStop(true);
            onCallThread = null;
        }

        if (httpClient != null) {
            httpClient.dispatcher().executorService().shutdown();
        }
        httpClient = null;
    }

    /**
     * Re-runs onAccept every 8 seconds until stopped, so each round queues a fresh offer and
     * accept on the executor; an interrupt ends the loop through the catch.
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
                    onAccept(eglBase, remoteSink);
                    Thread.sleep(8000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the socket and media before dropping the binder, so no reconnect is scheduled
        // after destruction.
        disconnectAndRelease();

        try {
            if (mBinder != null) {
                mBinder.dispose();
            }
            mBinder = null;
        } catch (Exception e) {
        }

    }
}
