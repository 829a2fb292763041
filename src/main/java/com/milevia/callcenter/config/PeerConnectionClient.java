/*
 * Runs one WebRTC call in this order: createPeerConnectionFactory, then createPeerConnection, then
 * createOffer, with the remote answer and candidates fed in through setRemoteDescription and
 * addRemoteIceCandidate; release tears it all down. Each public method only queues work on one
 * shared single-thread executor, so calls return at once and take effect in the order made, and
 * fields are written on that thread. WebRTC reports back on its own threads: the SDP callbacks hop
 * back onto the executor, while the connection callbacks forward ICE events, connection state and
 * new remote streams straight to the RTCEvent.
 */
package com.milevia.callcenter.config;

import android.content.Context;

import com.milevia.callcenter.interfaces.RTCEvent;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.LogUtil;

import org.webrtc.AudioSource;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 坐席与车道机器人的视频通话（WebSocketRTCService 使用）：本地发送麦克风音频和前置摄像头视频，
 * 远端视频渲染到 createPeerConnection 传入的 VideoSink。本端发起 offer，信令由调用方经 RTCEvent 收发。
 * 所有 WebRTC 操作按调用顺序在同一个线程上执行。
 */
public class PeerConnectionClient {

    private static final String TAG = "PeerConnectionClient";
    /**
     * Audio and video are added under this one stream id, so the far end sees both tracks as a
     * single stream.
     */
    private static final String STREAM_ID = "ARDAMS";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";

    private final Context context;
    private final EglBase eglBase;
    private final PeerConnectionParameters pcParams;
    private final MediaConstraints sdpConstraints;
    /**
     * 所有实例共用的WebRTC操作线程，前一个连接的释放和下一个连接的创建也按顺序执行
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * One observer serves offer creation, the local description and the remote description;
     * onSetSuccess tells them apart through localSdp.
     */
    private final SDPObserver sdpObserver = new SDPObserver();
    /**
     * Ids of remote streams already reported, so a stream with both audio and video tracks is
     * reported once. The set is never cleared, so an instance reports a given id at most once.
     */
    private final Set<String> remoteStreamIds = new HashSet<>();

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Read from WebRTC threads in PCObserver while release sets it to null on the executor, so
     * readers copy it to a local first.
     */
    private RTCEvent events;
    private VideoSink remoteSink;
    private AudioSource audioSource;
    private VideoSource videoSource;
    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private RtpSender videoSender;
    /**
     * 已创建、正在设为本地描述的offer，设置成功后通过 onLocalDescription 发出
     */
    private SessionDescription localSdp;

    public PeerConnectionClient(Context context, EglBase eglBase) {
        this.context = context;
        this.eglBase = eglBase;
        // 与 WebSokcetService 相同的参数：摄像头可用时发送 1280x720、10帧的视频
        pcParams = new PeerConnectionParameters(DeviceUtil.isCameraCanUse(), false, 1280, 720, 10, 1, "VP9", true, 1, "opus", true);
        // The mandatory receive flags make the offer ask for the far end's audio and video even
        // when no local camera is sent.
        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
    }

    /**
     * Must be called before createPeerConnection, which dereferences factory. Both queue on the
     * same executor, so calling them one after the other is enough. After release the factory is
     * gone, so this must run again before another connection.
     */
    public void createPeerConnectionFactory() {
        executor.execute(() -> {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context.getApplicationContext())
                    .createInitializationOptions());
            AudioDeviceModule adm = JavaAudioDeviceModule.builder(context).createAudioDeviceModule();
            // Encoders and decoders share the caller's EGL context. The two true flags of
            // DefaultVideoEncoderFactory enable the Intel VP8 encoder and H.264 High profile.
            factory = PeerConnectionFactory.builder()
                    .setOptions(new PeerConnectionFactory.Options())
                    .setAudioDeviceModule(adm)
                    .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                    .createPeerConnectionFactory();
            // 工厂持有自己的引用
            adm.release();
        });
    }

    /**
     * 创建连接并加入本地音视频轨道；远端视频轨道到达后渲染到 remoteSink，事件回调给 events
     */
    public void createPeerConnection(VideoSink remoteSink, RTCEvent events) {
        // remoteSink and events are set before the connection exists, so its first callbacks can
        // already reach them.
        executor.execute(() -> {
            this.remoteSink = remoteSink;
            this.events = events;
            PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(getIceServers());
            // Only UDP candidates are gathered. MAXBUNDLE with required RTCP mux puts audio, video
            // and RTCP on one transport.
            config.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            // Keeps gathering after the first round, so candidates found after a network change
            // still arrive through onIceCandidate.
            config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            config.keyType = PeerConnection.KeyType.ECDSA;
            // Under Unified Plan, local media is added with addTrack and remote media arrives in
            // onAddTrack, not onAddStream.
            config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
            peerConnection = factory.createPeerConnection(config, new PCObserver());

            List<String> streamIds = Collections.singletonList(STREAM_ID);
            // Audio is always sent; video is added below only when enabled and a camera opens.
            audioSource = factory.createAudioSource(new MediaConstraints());
            peerConnection.addTrack(factory.createAudioTrack(AUDIO_TRACK_ID, audioSource), streamIds);

            if (pcParams.videoCallEnabled) {
                videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
            }
            // videoCapturer is null here when video is off or no camera opened, which leaves an
            // audio-only call that still receives video.
            if (videoCapturer != null) {
                // Camera frames arrive as textures in the shared EGL context on a thread named
                // CaptureThread.
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
                videoSource = factory.createVideoSource(videoCapturer.isScreencast());
                videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());
                // Capture starts now, before any offer, at the size and frame rate held in
                // pcParams.
                videoCapturer.startCapture(pcParams.videoWidth, pcParams.videoHeight, pcParams.videoFps);
                // The sender is kept so setVideoMaxBitrate can change its encodings later.
                videoSender = peerConnection.addTrack(factory.createVideoTrack(VIDEO_TRACK_ID, videoSource), streamIds);
            }
        });
    }

    /**
     * 呼叫中心的 TURN/STUN 服务器（WebSokcetService 也用）
     */
    public static List<PeerConnection.IceServer> getIceServers() {
        // Builds a new list on every call. Each of the two hosts appears once as TURN with
        // credentials and once as STUN on the same port.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        iceServers.add(PeerConnection.IceServer.builder("turn:203.0.113.1:8743").setUsername("YOUR_TURN_USERNAME").setPassword("YOUR_TURN_PASSWORD").createIceServer());
        iceServers.add(PeerConnection.IceServer.builder("stun:203.0.113.1:8743").createIceServer());
        iceServers.add(PeerConnection.IceServer.builder("turn:203.0.113.2:8743").setUsername("YOUR_TURN_USERNAME").setPassword("YOUR_TURN_PASSWORD").createIceServer());
        iceServers.add(PeerConnection.IceServer.builder("stun:203.0.113.2:8743").createIceServer());
        return iceServers;
    }

    /**
     * 优先前置摄像头，其次其他摄像头；都打不开时返回null（只发音频）
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        // Makes two passes: front-facing cameras first, then the rest, skipping any camera whose
        // capturer cannot be created. With a back camera "0" and a front camera "1", the first
        // pass returns "1". If "1" fails, the second pass returns "0". With no devices the result
        // is null.
        String[] deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                VideoCapturer capturer = enumerator.createCapturer(deviceName, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                VideoCapturer capturer = enumerator.createCapturer(deviceName, null);
                if (capturer != null) {
                    return capturer;
                }
            }
        }
        return null;
    }

    /**
     * 发起offer，设为本地描述后经 onLocalDescription 交给调用方发送
     */
    public void createOffer() {
        // Queued after createPeerConnection, so the offer already includes the local tracks;
        // before that, or after release, it does nothing. The result goes to
        // SDPObserver.onCreateSuccess.
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.createOffer(sdpObserver, sdpConstraints);
            }
        });
    }

    /**
     * 限制本地视频最大码率（kbps）
     */
    public void setVideoMaxBitrate(int maxBitrateKbps) {
        // Does nothing in audio-only calls, where videoSender is null. Kbps are turned into bps,
        // so 500 gives 500000. Values above 2147483 overflow the int product.
        executor.execute(() -> {
            if (peerConnection == null || videoSender == null) {
                return;
            }
            RtpParameters parameters = videoSender.getParameters();
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                encoding.maxBitrateBps = maxBitrateKbps * 1000;
            }
            // A refused change is only logged and is not reported to the caller.
            if (!videoSender.setParameters(parameters)) {
                LogUtil.debug(TAG, "setVideoMaxBitrate failed");
            }
        });
    }

    /**
     * Used for the far end's answer. Its success reaches onSetSuccess while localSdp is null, so
     * nothing is sent back.
     */
    public void setRemoteDescription(SessionDescription sdp) {
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    /**
     * Runs in call order, after any setRemoteDescription queued before it, so delivering the
     * answer first lets candidates apply to it.
     */
    public void addRemoteIceCandidate(IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.addIceCandidate(candidate);
            }
        });
    }

    /**
     * 关闭连接，停止摄像头，释放全部资源（eglBase 归调用方）
     */
    public void release() {
        // First stops forwarding events, then disposes the connection before the sources and
        // capturer that feed it. The camera is stopped before the capturer is disposed, the
        // capture helper goes only after the capturer that used it, and the factory goes last
        // because it created the rest. Later calls on this instance find peerConnection null and
        // do nothing until the factory and connection are created again.
        executor.execute(() -> {
            events = null;
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            videoSender = null;
            remoteSink = null;
        });
    }

    private class SDPObserver implements SdpObserver {

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // WebRTC calls this on its own thread, so the work hops back to the executor. The
            // offer is stored in localSdp and set as the local description; if release already
            // ran, it is dropped.
            executor.execute(() -> {
                if (peerConnection != null) {
                    localSdp = sdp;
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            // With createOffer, onCreateSuccess stores the offer, setLocalDescription succeeds and
            // the offer goes out through onLocalDescription. The later answer's success then finds
            // localSdp null. Clearing it every time keeps an offer from being sent twice.
            executor.execute(() -> {
                // 本地offer设置成功后发出；设置远端answer成功时 localSdp 为null
                if (localSdp != null && events != null) {
                    events.onLocalDescription(localSdp);
                }
                localSdp = null;
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Only logged: no event tells the caller that no offer will follow.
            LogUtil.debug(TAG, "createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            LogUtil.debug(TAG, "setSDP error: " + error);
            // Clearing localSdp on the executor keeps a failed offer from being sent when the
            // remote answer is later set successfully.
            executor.execute(() -> localSdp = null);
        }
    }

    /**
     * Called on WebRTC threads, not the executor, so each callback reads events once into a local
     * before using it.
     */
    private class PCObserver implements PeerConnection.Observer {

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            RTCEvent rtcEvent = events;
            if (rtcEvent != null) {
                rtcEvent.onIceCandidate(candidate);
            }
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            RTCEvent rtcEvent = events;
            if (rtcEvent != null) {
                rtcEvent.onIceCandidatesRemoved(candidates);
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            LogUtil.debug(TAG, "IceConnectionState: " + newState);
            RTCEvent rtcEvent = events;
            if (rtcEvent != null) {
                rtcEvent.onIceConnectionChange(newState);
            }
        }

        /**
         * 远端视频轨道渲染到 remoteSink；每个远端流只回调一次 onAddRemoteStream
         */
        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            // remoteSink is read here outside the executor and may already be null after release,
            // in which case the video is not rendered. Remote audio tracks need no sink.
            MediaStreamTrack track = receiver.track();
            if (track instanceof VideoTrack && remoteSink != null) {
                ((VideoTrack) track).addSink(remoteSink);
            }
            RTCEvent rtcEvent = events;
            for (MediaStream stream : mediaStreams) {
                // For example, a stream X with audio and video tracks causes two calls. The first
                // adds X and reports it; the second finds X already present and reports nothing.
                if (remoteStreamIds.add(stream.getId()) && rtcEvent != null) {
                    rtcEvent.onAddRemoteStream(stream);
                }
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        /**
         * 仅 Plan B 下触发；Unified Plan 的远端流由 onAddTrack 上报
         */
        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        /**
         * Renegotiation is ignored; a new offer is made only when the caller calls createOffer.
         */
        @Override
        public void onRenegotiationNeeded() {
        }
    }
}
