package com.milevia.callcenter.interfaces;

import org.webrtc.EglBase;
import org.webrtc.VideoSink;

/**
 * Commands driving a call. onInit binds the car park ids to the RTCCallBack that gets channel events.
 * onCall reports through OnCallCallback, where true means the agent answered. getCorrectData
 * answers through CorrectCallback.
 */
public interface RTCControlListener {

    /**
     * 初始化
     *
     * @param parkIds      车场id
     * @param rtcCallBack  回调
     */
    void onInit(String parkIds, RTCCallBack rtcCallBack);

    /**
     * 呼叫
     *
     * @param carParkId    车场编号
     * @param laneNo       车道编号
     * @param onCallCallback 回调
     */
    void onCall(String carParkId, String laneNo, OnCallCallback onCallCallback);

    /**
     * 接听
     *
     * @param eglBase      eglBase
     * @param videoSink    videoSink
     */
    void onAccept(EglBase eglBase, VideoSink videoSink);

    /**
     * 超时
     *
     * @param flag         是否超时
     */
    void onTimeOut(boolean flag);

    /**
     * 拒绝
     */
    void onReject();

    /**
     * 截屏
     */
    void onCutScreen();

    /**
     * 挂断
     */
    void onHangUp();

    /**
     * 释放资源
     */
    void onRelease();

    /**
     * 获取矫正数据
     *
     * @param parkIds        车场id
     * @param correctCallback callback
     */
    void getCorrectData(String parkIds, final CorrectCallback correctCallback);

}
