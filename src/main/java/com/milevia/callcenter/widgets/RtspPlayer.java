/*
 * Embeds a Media3 ExoPlayer in a frame with play, full-screen and close controls, and shows a
 * cover image over the video while it is not playing. start() builds a fresh player and either
 * plays the address set with setPlayUrl or first asks the server for one by node id. stop()
 * reports the stop, copies the current frame as the cover, saves it under the serial number and
 * releases the player. Network callbacks and the capture thread reach the views through mHandler
 * messages. Starts, stops and periodic heartbeats are also posted to the server as play records
 * that share one request id per session.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.LiveUrl;
import com.milevia.callcenter.beans.SettingBean;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.lib.gestureview.GestureViewAttacher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * RTSP播放器
 */

public class RtspPlayer extends FrameLayout implements View.OnClickListener, NetWorkDialog.OnButtonClickCallback {
    public static final int TYPE_NORMAL = 0; //非全屏
    public static final int TYPE_FULL = 1;   //全屏

    /**
     * The current player; null before start() and after createBitmapAndSave or dispose has
     * released it.
     */
    private Player nodePlayer;
    private PlayerView nodePlayerView;
    private String nodeId;
    /**
     * Play address; once getLiveUrl fills it in, later start() calls on this view reuse it and
     * skip the request.
     */
    private String url;
    /**
     * Chooses between the two icon sets in every icon update; only TYPE_FULL shows the close
     * button and auto-hides the controls.
     */
    private int screenType = TYPE_NORMAL;
    private Context context;
    private ImageView iv_cover, iv_play, iv_play_small, iv_full, iv_close;
    private ProgressBar progressBar;
    private boolean isAutoPlay;
    private OnControlListener onControlListener;
    private NetWorkDialog dialog;
    /**
     * Serial number that keys the saved cover in the app's cover map, names the cover file and is
     * sent as serial_no in play records.
     */
    private String seriesNo;
    /**
     * Last captured frame; written by createBitmapAndSave, possibly on StopThread, and read by
     * message 4 on the main thread.
     */
    private Bitmap bitmap;
    private Rect rect;
    private FrameLayout fl_bottom;
    private Animation top_in, top_out, bottom_in, bottom_out;
    private TextureView textureView;
    /**
     * Set when checkVisible begins an asynchronous stop and cleared at the end of
     * createBitmapAndSave, so repeated visibility checks during one capture start only one stop.
     */
    private boolean isStopThreadStart;
    /**
     * Glide options that bypass both memory and disk cache; each serial number's cover is
     * rewritten to the same file name, so a cached entry would show an old frame.
     */
    private RequestOptions options;
    private String cameraType;
    /**
     * True from stop() until the next start(); a live address that arrives in between is ignored.
     */
    private boolean isStopBySelf;
    /**
     * Created once on the first startPlay with the frame's measured size at that moment, then
     * reused for later plays.
     */
    private GestureViewAttacher attacher;

    /**
     * All UI changes go through this main-thread handler so background callbacks and StopThread
     * can post them. Message 0 hides the progress bar and cover once the player plays, 2 hides the
     * controls, 3 shows them, 4 shows the captured frame, 5 shows the saved cover, 6 starts
     * playback and 7 sends a heartbeat.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                progressBar.setVisibility(GONE);
                iv_cover.setVisibility(INVISIBLE);
            }else if (msg.what==1){
                // Message 1 carries a serial number in obj and shows that number's saved cover, or
                // the default image for an empty number or missing entry, then restores the play
                // icons; with no cover map the cover image is left as it was.
                iv_cover.setVisibility(VISIBLE);
                String no=msg.obj.toString();
                if (App.getApp().getCoverPath()!=null){
                    if (!TextUtils.isEmpty(no)){
                        setCoverPath(App.getApp().getCoverPath().get(no));
                    }else {
                        setCoverPath(null);
                    }
                }
                progressBar.setVisibility(GONE);
                iv_play.setVisibility(VISIBLE);
                if (screenType == TYPE_FULL) {
                    iv_play_small.setImageResource(R.mipmap.ic_play_white_full);
                    iv_play.setImageResource(R.mipmap.ic_play_full);
                } else {
                    iv_play_small.setImageResource(R.mipmap.ic_play_white);
                    iv_play.setImageResource(R.mipmap.ic_play);
                }
            }else if (msg.what==2){
                // Dropping queued hides first keeps an earlier auto-hide from firing again after
                // this one.
                removeMessages(2);
                iv_close.clearAnimation();
                iv_close.setVisibility(GONE);
                iv_play.setVisibility(GONE);
                // The close button goes GONE at once while top_out runs; fillAfter is off, so the
                // listeners from initAnimation set each view's final visibility when its animation
                // ends.
                iv_close.startAnimation(top_out);
                fl_bottom.startAnimation(bottom_out);
            }else if (msg.what==3){
                removeMessages(3);
                iv_close.clearAnimation();
                fl_bottom.clearAnimation();
                iv_play.setVisibility(VISIBLE);
                iv_close.startAnimation(top_in);
                fl_bottom.startAnimation(bottom_in);
                // Shown controls hide themselves again 3000 ms later.
                sendEmptyMessageDelayed(2,3000);
            }else if (msg.what==4){
                iv_cover.setVisibility(VISIBLE);
                iv_cover.setImageBitmap(bitmap);
            } else if (msg.what==5) {
                iv_cover.setVisibility(VISIBLE);
                // Shows the saved cover for the current serial number when one is recorded;
                // otherwise the cover keeps whatever image it already has.
                try {
                    if (App.getApp().getCoverPath() != null) {
                        if (!TextUtils.isEmpty(seriesNo)) {
                            if (App.getApp().getCoverPath().get(seriesNo) != null) {
                                Glide.with(context).load(new File(App.getApp().getCoverPath().get(seriesNo))).apply(options).into(iv_cover);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (msg.what==6){
                // Runs startPlay and then the "1" start record, which opens a new request id and,
                // on a 200 reply, begins the heartbeat.
                startPlay();
                flowSave("1");
            }else if (msg.what==7){
                // Sends a "3" record, which flowSave reports as play state "1" under the current
                // request id, and schedules the next heartbeat. getSetting() is taken as minutes:
                // a value of 5 gives 5*60*1000 = 300000 ms.
                flowSave("3");
                mHandler.removeMessages(7);
                mHandler.sendEmptyMessageDelayed(7,App.getApp().getSpUtil().getSetting()*60*1000);
            }
        }
    };

    public RtspPlayer(Context context) {
        this(context, null);
    }

    /**
     * Layout inflation path; both constructors end in init.
     */
    public RtspPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs on the main thread through message 6, after the media item is set. It calls prepare and
     * play whether or not auto-play was set, hides the center button and switches both play
     * buttons to pause icons; in full screen it hides the controls right away through message 2.
     */
    private void startPlay() {
        if (attacher == null) {
            attacher = new GestureViewAttacher(nodePlayerView, getMeasuredWidth(), getMeasuredHeight());
            attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
            attacher.update();
            // 全屏且底部控制栏隐藏时，点击画面重新显示控制栏
            attacher.setOnViewTapListener(new GestureViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (screenType == TYPE_FULL && fl_bottom.getVisibility() == GONE) {
                        mHandler.sendEmptyMessage(3);
                    }
                }
            });
        }
        if (nodePlayer != null) {
            nodePlayer.prepare();
            nodePlayer.play();
        }
        iv_play.setVisibility(GONE);
        if (screenType == TYPE_FULL) {
            iv_play_small.setImageResource(R.mipmap.ic_pause_full);
            iv_play.setImageResource(R.mipmap.ic_pause_full);
        } else {
            iv_play_small.setImageResource(R.mipmap.ic_pause);
            iv_play.setImageResource(R.mipmap.ic_pause);
        }
        if (screenType == TYPE_FULL) {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Order matters: the views must be inflated before initAction and setScreenType touch them.
     */
    private void init(Context context) {
        this.context = context;
        /**
         * 需要监测的区域
         */
        int top=AppContants.statusBarHeight+DisplayUtil.dpToPx(getResources(),48);
        Point point = DisplayUtil.getScreenSize(context);
        rect = new Rect(0, top, point.x,point.y - top - DisplayUtil.dpToPx(getResources(),48));
        findView(context);
        initAction();
        // Applies the normal-mode icons; animations are not loaded until a switch to full screen.
        setScreenType(screenType);
        dialog = new NetWorkDialog(context);
        // The mobile-network warning dialog reports back through onConfirm and onCancel.
        dialog.setOnButtonClickCallback(this);
        options=new RequestOptions();
        options.skipMemoryCache(true);
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
    }


    private void findView(Context context) {
        // Inflates view_rtsp into this frame and caches its children; iv_close is the view with id
        // iv_stop.
        inflate(context, R.layout.view_rtsp, this);
        iv_play_small = findViewById(R.id.iv_play_small);
        iv_play = findViewById(R.id.iv_play);
        iv_full = findViewById(R.id.iv_full);
        nodePlayerView = findViewById(R.id.nodeplayerview);
        iv_cover = findViewById(R.id.iv_cover);
        progressBar = findViewById(R.id.progressBar);
        fl_bottom = findViewById(R.id.fl_bottom);
        iv_close = findViewById(R.id.iv_stop);
    }

    private void initAction() {
        iv_play_small.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast requires the player view's video surface to be a TextureView;
        // createBitmapAndSave copies frames from it.
        textureView = (TextureView) nodePlayerView.getVideoSurfaceView();
    }

    /**
     * Switches icons and close-button visibility only, without resizing anything. Each switch to
     * TYPE_FULL loads fresh animation objects, which messages 2 and 3 need; any other value stores
     * the type and changes nothing.
     */
    public void setScreenType(int type) {
        screenType = type;
        switch (type) {
            case TYPE_NORMAL:
                iv_play_small.setImageResource(R.mipmap.ic_play_white);
                iv_close.setVisibility(GONE);
                iv_full.setImageResource(R.mipmap.ic_full);
                iv_play.setImageResource(R.mipmap.ic_play);
                break;
            case TYPE_FULL:
                iv_play_small.setImageResource(R.mipmap.ic_play_white_full);
                iv_close.setVisibility(VISIBLE);
                iv_full.setImageResource(R.mipmap.ic_exit_full);
                iv_play.setImageResource(R.mipmap.ic_play_full);
                initAnimation();
                break;
        }
    }

    private void initAnimation() {
        bottom_in = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        bottom_out = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
        top_in = AnimationUtils.loadAnimation(context, R.anim.top_in);
        top_out = AnimationUtils.loadAnimation(context, R.anim.top_out);
        // With fillAfter off, the views snap back after animating, and each listener sets the
        // final state on end: in-animations show the view, out-animations hide it.
        bottom_in.setFillAfter(false);
        bottom_out.setFillAfter(false);
        top_in.setFillAfter(false);
        top_out.setFillAfter(false);
        bottom_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fl_bottom.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fl_bottom.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        top_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_close.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        top_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_close.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    /**
     * A non-empty address makes start() play it directly; leave it empty to have start() fetch one
     * by node id.
     */
    public void setPlayUrl(String url) {
        this.url = url;
    }

    public String getPlayUrl() {
        return url;
    }

    //视频播放记录
    private String remarks;

    public String getRemarks() {
        return remarks;
    }

    /**
     * Sent as remarks in every play record.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }



    /**
     * Used by getLiveUrl when no play address is set; an empty id makes the fetch fail at once.
     */
    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    /**
     * 设置列表播放器封面
     *
     * @param path 封面路径
     */
    public void setCoverPath(String path) {
        try {
            // An empty path shows the default background. Otherwise the file is loaded if it
            // exists, and the cover is hidden only while a player is playing or loading, so a call
            // during playback does not hide the video.
            if (TextUtils.isEmpty(path)) {
                iv_cover.setVisibility(VISIBLE);
                iv_cover.setImageResource(R.mipmap.ic_monitor_bg);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    Glide.with(context).load(file).apply(options).into(iv_cover);
                }
                if (nodePlayer!=null){
                    if (nodePlayer.isPlaying()||nodePlayer.isLoading()){
                        iv_cover.setVisibility(INVISIBLE);
                    }else {
                        iv_cover.setVisibility(VISIBLE);
                    }
                }else {
                    iv_cover.setVisibility(VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the cover is hidden rather than left half-set.
            iv_cover.setVisibility(INVISIBLE);
        }
    }

    public void updateCoverPath() {
        try {
            // Reloads the cover for the current seriesNo from the app's cover map; a missing map,
            // serial number or entry makes this line throw, and the catch then hides the cover.
            File file=new File(App.getApp().getCoverPath().get(seriesNo));
            if (file.exists()) {
                Glide.with(context).load(file).apply(options).into(iv_cover);
            }
            if (nodePlayer!=null){
                if (nodePlayer.isPlaying()||nodePlayer.isLoading()){
                    iv_cover.setVisibility(INVISIBLE);
                }else {
                    iv_cover.setVisibility(VISIBLE);
                }
            }else {
                iv_cover.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            iv_cover.setVisibility(INVISIBLE);
        }
    }

    public void setSeriesNo(String seriesNo) {
        this.seriesNo = seriesNo;
    }

    public String getSeriesNo() {
        return seriesNo;
    }

    //开始播放
    public void start() {
        try {
            // Clearing the stop flag lets an address fetched by this start be used. A new
            // ExoPlayer is built on every call; its listener hides the spinner and cover through
            // message 0 once playback actually begins.
            isStopBySelf = false;
            progressBar.setVisibility(VISIBLE);
            nodePlayer=new ExoPlayer.Builder(getContext()).build();
            nodePlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    if (isPlaying) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });
            nodePlayerView.setPlayer(nodePlayer);
            nodePlayer.setPlayWhenReady(isAutoPlay);
            // A known address is set and played through message 6; otherwise getLiveUrl fetches
            // one and sends message 6 itself.
            if (!TextUtils.isEmpty(url)) {
                nodePlayer.setMediaItem(MediaItem.fromUri(url));
                mHandler.sendEmptyMessage(6);
            } else {
                getLiveUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLiveUrl() {
        // An empty id, a reply with no entries, a parse failure or a network error each shows the
        // failure toast and calls stop(MODE_SYNC). That sends a "2" record, and because the new
        // player has no media yet and is idle, it is released without a capture.
        if (TextUtils.isEmpty(nodeId)) {
            ToasUtil.showNormalShort(context, "获取播放地址失败");
            stop(MODE_SYNC);
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject =new JSONObject();
            jsonObject.put("node_id", nodeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is {"node_id": nodeId}, and only the first entry's rtmp address is used.
        OkGo.<String>post(UrlConfig.GET_LIVE_URL).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A stop while the request was pending wins: the late address starts nothing.
                if (isStopBySelf) {
                    return;
                }
                try {
                    LiveUrl liveUrl = JSON.parseObject(response.body(), LiveUrl.class);
                    if (liveUrl != null&&liveUrl.getResultObj()!=null&&liveUrl.getResultObj().size()>0) {
                        // Kept in url, so later starts on this view skip the request; the listener
                        // also receives it.
                        url = liveUrl.getResultObj().get(0).getRtmp();
                        nodePlayer.setMediaItem(MediaItem.fromUri(url));
                        if (onControlListener != null) {
                            onControlListener.onRequestUrl(url);
                        }
                        mHandler.sendEmptyMessage(6);
                    }else {
                        ToasUtil.showNormalShort(context, "获取播放地址失败");
                        stop(MODE_SYNC);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToasUtil.showNormalShort(context, "获取播放地址失败");
                    stop(MODE_SYNC);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToasUtil.showNormalShort(context, "获取播放地址失败");
                stop(MODE_SYNC);
            }
        });
    }

    //停止播放,mode为MODE_ASYNC时在子线程中截取封面
    public static final int MODE_SYNC = 0;
    public static final int MODE_ASYNC = 1;
    /**
     * The "2" record is always sent, and the play icon is restored. A frame is captured only when
     * the player is playing or loading, or when there is no player; an idle player is released
     * without a capture.
     */
    public void stop(int mode) {
        // Dropping message 6 cancels a start still queued on the handler, and isStopBySelf makes a
        // pending address reply do nothing.
        mHandler.removeMessages(6);
        isStopBySelf = true;
        flowSave("2");
        progressBar.setVisibility(GONE);
        iv_play.setVisibility(VISIBLE);
        if (screenType == TYPE_FULL) {
            iv_play_small.setImageResource(R.mipmap.ic_play_white_full);
            iv_play.setImageResource(R.mipmap.ic_play_full);
        } else {
            iv_play_small.setImageResource(R.mipmap.ic_play_white);
            iv_play.setImageResource(R.mipmap.ic_play);
        }
        // An idle player has no frame to keep and is only released. A playing or loading player
        // goes to capture, where only a playing one yields a new frame.
        if (nodePlayer!=null&&!nodePlayer.isPlaying()&&!nodePlayer.isLoading()){
            dispose();
            return;
        }
        setCoverImage(mode);
    }

    private String beginTime = "";
    /**
     * Formats the current local time with the yyyy-MM-dd HH:mm:ss pattern, using a new formatter
     * on each call.
     */
    private String getTime(){
        Date date = new Date();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return fmt.format(date);
    }

    /**
     * Request id shared by one session's records: created by the "1" record and reused by
     * heartbeats and the "2" record.
     */
    private String uuid;
    /**
     * Posts one play record. State "1" opens a session with a new request id, "3" is a heartbeat
     * sent as "1" under the same id, and "2" marks the stop. upload_time and event_time carry the
     * same timestamp. A 200 code on a "1" or heartbeat reply schedules the next heartbeat, and a
     * 200 code on any other state cancels pending ones.
     */
    private void flowSave(String playState){
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            beginTime = getTime();
            if (playState.equals("1")){
                uuid=UUID.randomUUID()+"";
            }else if (playState.equals("3")){
                playState="1";
            }
            jsonObject.put("upload_time", beginTime);
            jsonObject.put("request_id", uuid);
            jsonObject.put("terminal", "2");
            jsonObject.put("scene", App.getApp().getSpUtil().getTerminal());
            jsonObject.put("serial_no", getSeriesNo());
            jsonObject.put("event_time", beginTime);
            jsonObject.put("play_state", playState);
            jsonObject.put("remarks", remarks);
            // Copied into an effectively final local so the callback can read the state that was
            // reported.
            String finalPlay_state = playState;
            OkGo.<String>post(UrlConfig.CP_FLOW_SAVE).upJson(jsonObject).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        // A reply that does not parse, or lacks data or a code, throws here and is
                        // only logged; the heartbeat schedule is then left as it was.
                        if (JSON.parseObject(response.body(), SettingBean.class).getData().getCode().equals("200")) {
                            if (finalPlay_state.equals("1")){
                                mHandler.sendEmptyMessageDelayed(7,App.getApp().getSpUtil().getSetting()*60*1000);
                            }else {
                                mHandler.removeMessages(7);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("上传视频播放记录失败，原因" + response.message());
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    System.out.println("上传视频播放记录失败，原因" + response.message());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Captures and releases on a worker thread for asynchronous stops; if that throws, the same
     * work is posted to the main thread instead.
     */
    class StopThread extends Thread{
        @Override
        public void run() {
            try {
                createBitmapAndSave();
            }catch (Exception e){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        createBitmapAndSave();
                    }
                });
            }
        }
    };

    private void setCoverImage(int mode) {
        try {
            // MODE_ASYNC runs the capture on StopThread; any other mode runs it on the caller's
            // thread.
            if (mode==MODE_ASYNC){
                new StopThread().start();
            } else {
                createBitmapAndSave();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_small:
            case R.id.iv_play:
                // A play-button press while playing or loading stops with a synchronous capture.
                // Otherwise it starts at once on Wi-Fi and first asks through the dialog on other
                // networks.
                if (nodePlayer!=null&&(nodePlayer.isPlaying()||nodePlayer.isLoading())) {
                    stop(MODE_SYNC);
                } else {
                    if (!NetworkUtil.isWIFI(context)) {
                        if (dialog == null) {
                            dialog = new NetWorkDialog(context);
                            dialog.setOnButtonClickCallback(this);
                        }
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        start();
                    }
                }
                break;
            case R.id.iv_full:
                if (onControlListener != null) {
                    // Only reports the request to the host; icons change when setScreenType is
                    // called.
                    if (screenType==TYPE_NORMAL){
                        onControlListener.onFullScreen();
                    }else {
                        onControlListener.onExitFullScreen();
                    }
                }
                break;
            case R.id.iv_stop:
                // The close button acts only in full screen, where it is visible.
                if (screenType==TYPE_FULL){
                    if (onControlListener != null) {
                        onControlListener.onStop();
                    }
                }
                break;
        }
    }

    public void setOnControlListener(OnControlListener onControlListener) {
        this.onControlListener = onControlListener;
    }

    @Override
    public void onConfirm() {
        // Confirming the dialog plays anyway on the current network.
        dialog.cancel();
        start();
    }

    @Override
    public void onCancel() {
        dialog.cancel();
    }

    /**
     * 监测控件是不是超出屏幕区域，如果超出则停止播放
     */
    public void checkVisible() {
        // getLocalVisibleRect writes the visible part of this view into rect and returns false
        // when none of it is on screen. Only then, and only for a playing or loading player with
        // no capture already running, does this start an asynchronous stop, so repeated calls
        // during one stop do nothing.
        if (!getLocalVisibleRect(rect)) {
            if (!isStopThreadStart) {
                if (nodePlayer!=null){
                    if (nodePlayer.isPlaying()||nodePlayer.isLoading()){
                        isStopThreadStart=true;
                       stop(MODE_ASYNC);
                    }
                }
            }
        }
    }

    //截取当前画面作为封面并保存到文件，然后释放播放器
    private void createBitmapAndSave() {
        // A playing player gets a bitmap the size of the texture view's measured size, filled with
        // the current frame and shown through message 4. With a serial number, the frame is saved
        // as the serial number plus .jpg in the images folder, recorded in the cover map, reported
        // to the listener, and the whole map is persisted under coverMap. A player that is not
        // playing shows the last saved cover through message 5 instead.
        if (nodePlayer!=null) {
            if (nodePlayer.isPlaying()) {
                bitmap = Bitmap.createBitmap(textureView.getMeasuredWidth(), textureView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                textureView.getBitmap(bitmap);
                mHandler.sendEmptyMessage(4);
                if (!TextUtils.isEmpty(seriesNo)) {
                    File file = new File(FileUtil.getImagesPath(), seriesNo + ".jpg");
                    CommonUtil.saveBitmap(bitmap, file);
                    App.getApp().getCoverPath().put(seriesNo, file.getPath());
                    if (onControlListener!=null){
                        onControlListener.onUpdateCover(file.getPath());
                    }
                    FileUtil.saveObj(App.getApp().getCoverPath(), "coverMap");
                }
            }else {
                mHandler.sendEmptyMessage(5);
            }
            // The player is released in both cases, so the next play needs start() again.
            nodePlayer.stop();
            nodePlayer.release();
            nodePlayer = null;
        }
        // Cleared even when there was no player, so checkVisible can start the next stop.
        isStopThreadStart=false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window releases the player without a stop record or capture.
        dispose();
    }

    /**
     * This releases the player and ends the heartbeat, without capturing a cover or sending a play
     * record. Calling it more than once is harmless.
     */
    public void dispose(){
        // Removing message 7 ends the heartbeat even if the "2" reply never arrives.
        mHandler.removeMessages(7);
        if (nodePlayer!=null){
            nodePlayer.release();
        }
        nodePlayer=null;
    }

    /**
     * Callbacks to the hosting screen: the full-screen button reports onFullScreen or
     * onExitFullScreen depending on the current type, a fetched address goes to onRequestUrl, a
     * saved cover path to onUpdateCover, and the full-screen close button to onStop.
     */
    public interface OnControlListener {
        void onFullScreen();

        void onExitFullScreen();

        void onRequestUrl(String url);

        void onUpdateCover(String path);

        void onStop();
    }


}
