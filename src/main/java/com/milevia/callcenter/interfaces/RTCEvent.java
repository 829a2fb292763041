package com.milevia.callcenter.interfaces;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Peer-connection events from WebRTC: the local SDP, ICE candidates found or removed, ICE
 * connection state changes, and the arriving remote stream.
 */
public interface RTCEvent {

    /**
     * 本地SDP描述
     * @param sdp                       sdp
     */
    void onLocalDescription(SessionDescription sdp);

    /**
     * 获得iceCandidate
     * @param iceCandidate              iceCandidate
     */
    void onIceCandidate(IceCandidate iceCandidate);

    /**
     * 移除iceCandidate
     * @param iceCandidates         iceCandidates
     */
    void onIceCandidatesRemoved(IceCandidate[] iceCandidates);

    /**
     * ice连接状态改变
     * @param iceConnectionState            iceConnectionState
     */
    void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState);

    /**
     * 添加远程视频
     * @param mediaStream               mediaStream
     */
    void onAddRemoteStream(MediaStream mediaStream);

}
