package com.milevia.callcenter.interfaces;

import org.json.JSONObject;
import org.webrtc.MediaStream;

/**
 * Call-channel events for the UI. onClose passes true for a normal disconnect and false for an
 * abnormal one. onReconnectionning carries a JSON message, and the stream callbacks hand over
 * WebRTC MediaStream objects.
 */
public interface RTCCallBack {

    /**
     * 重连
     */
    void onReconnectionning(JSONObject jsonObject);

    /**
     * 重连完成
     */
    void onReconnected();

    /**
     * WebSocket连接已经建立
     */
    void onWebSocketOpen();

    /**
     * 坐席已经接受呼叫
     * @param jsonObject                   返回的消息
     */
    void onJoin(JSONObject jsonObject);

    /**
     * 通道连接断开关闭
     * @param active                true  --->正常断开;
     *                              false --->异常断开;
     */
    void onClose(boolean active);

    /**
     * 截屏
     * @param filePath                  文件路径
     */
    void onScreenShot(String filePath);

    /**
     * 本地视频
     * @param localStream               本地视频流
     */
    void onAddLocalStream(MediaStream localStream);

    /**
     * 远程视频
     * @param remoteStream              远程视频流
     */
    void onAddRemoteStream(MediaStream remoteStream);

}
