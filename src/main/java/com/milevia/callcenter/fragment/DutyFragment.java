/*
 * Runs the operator's duty screen. It loads the account's parks, and for a chosen park and lane it
 * plays the lane stream, places or answers a WebRTC assistance call, sends gate commands, requests
 * discounts and corrects plates. A sign-in broadcast uploads a record and binds two services,
 * which call back through the RTCCallBack methods and onGetCorrectResult. Incoming calls, pushed
 * correction tasks and lane picks all rewrite shared fields (park, mid, laneNo, plate, uuid) that
 * later requests read, while oldMid and oldLaneNo keep the operator's own pick. Two video views
 * move between a large container and a draggable float, and each container's first child decides
 * most click branches.
 */
package com.milevia.callcenter.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.AcsCorrectAdapter;
import com.milevia.callcenter.beans.ActualCorrectBean;
import com.milevia.callcenter.beans.CarParkDataBean;
import com.milevia.callcenter.beans.CarParkListBean;
import com.milevia.callcenter.beans.DiscountBean;
import com.milevia.callcenter.beans.FirstEvent;
import com.milevia.callcenter.beans.LaneListBean;
import com.milevia.callcenter.beans.LiveUrl;
import com.milevia.callcenter.beans.MatchInfo;
import com.milevia.callcenter.beans.MonitorPark;
import com.milevia.callcenter.beans.ParkBeanItem;
import com.milevia.callcenter.beans.ParkInfo;
import com.milevia.callcenter.beans.ParkTreeBean;
import com.milevia.callcenter.beans.ParkingInfo;
import com.milevia.callcenter.beans.QueryReasonBean;
import com.milevia.callcenter.beans.SettingBean;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.CorrectCallback;
import com.milevia.callcenter.interfaces.HttpCallback;
import com.milevia.callcenter.interfaces.OnCompleteCallback;
import com.milevia.callcenter.interfaces.RTCCallBack;
import com.milevia.callcenter.service.GetCorrectSetvice;
import com.milevia.callcenter.service.WebSocketRTCService;
import com.milevia.callcenter.ui.AcsMainActivity;
import com.milevia.callcenter.ui.CpCorrectTaskTipsActivity;
import com.milevia.callcenter.ui.LoginActivity;
import com.milevia.callcenter.ui.OnCallActivity;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.ui.SignActivity;
import com.milevia.callcenter.utils.BlurBehind;
import com.milevia.callcenter.utils.CarDataClass;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.TimeUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.ChooseParkPopup;
import com.milevia.callcenter.widgets.CpCorrectDialog;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.DiscountDialog;
import com.milevia.callcenter.widgets.DragViewGroup;
import com.milevia.callcenter.widgets.EmergencyPopup;
import com.milevia.callcenter.widgets.FilterTextView;
import com.milevia.callcenter.widgets.IntercetActionFrameLayout;
import com.milevia.callcenter.widgets.LaneListPopup;
import com.milevia.callcenter.widgets.OpenGateDialog;
import com.milevia.callcenter.widgets.OpenOtherDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Every click goes through onClick, which switches on the view id. The RTCCallBack methods are
 * entered by the bound call service. Those that touch views wrap that work in runOnUiThread, and
 * onAddRemoteStream reaches the audio routing through the handler instead.
 */
public class DutyFragment extends BaseFragment implements View.OnClickListener, RTCCallBack, CorrectCallback {
    private static final String TAG = "DutyFragment";
    private FrameLayout fl_root;
    private TextView tv_parkname;
    private ImageView iv_close1, iv_close2;
    private TextView tv_title,tv_remote;
    private DragViewGroup draggroup;
    /**
     * The call's video renderer. It is initialised again against a new EGL context whenever
     * rootEglBase is missing or has no surface, and it is released in onClose and onDestroy. In
     * between it is moved as a child between rl_player_container and draggroup.
     */
    private SurfaceViewRenderer remote_view;
    private ImageView iv_audio;
    private ImageView iv_audio_my;
    private ImageView iv_float;
    private ImageView iv_full;
    /**
     * Player view for the lane stream. Like remote_view, it is removed from one parent before
     * being added to the other, because an Android view can have only one parent at a time.
     */
    private PlayerView nodeplayerview;
    /**
     * The large video slot. Its child at index 0 is either nodeplayerview or remote_view. The
     * audio button, both close buttons and the float and full-screen buttons test that child's
     * type to decide which stream they act on.
     */
    private RelativeLayout rl_player_container;
    private TextView tv_monitor, tv_open, tv_close, tv_more;

    /**
     * References to popups and dialogs are kept for two reasons. A previous instance can be
     * cancelled before a new one is shown, and every open one can be dismissed in onDestroy or
     * when a call or correction task takes over the screen.
     */
    private EmergencyPopup emergencyPopup;
    private ChooseParkPopup chooseParkPopup;
    private DiscountDialog discountDialog;
    /**
     * Loading dialog, reused for the park and lane loads. Those code paths size its window to 95%
     * of the display width each time they show it.
     */
    private CustomDialog dialog;
    private OpenGateDialog openGateDialog;
    private OpenOtherDialog openOtherDialog;
    /**
     * Lane popup, rebuilt on each open with the current park's lanes. join and onGetCorrectResult
     * dismiss it.
     */
    private LaneListPopup popup;
    private CpCorrectDialog correctDialog;

    /**
     * Lane picker. Besides its text it holds the selected LaneInfo and a 0/1 state that records
     * whether the lane popup is open. The call, gate and correction code prefer the selected
     * lane's mid over the mid field.
     */
    private FilterTextView tv_lane_name;
    private XRecyclerView recyclerView;
    /**
     * Cover that stays up until the call service's websocket reports open in onWebSocketOpen.
     */
    private IntercetActionFrameLayout fl_cover_bg;

    /**
     * EGL context for the call renderer. It is built lazily in initEgl or onReconnectionning when
     * it is null or has no surface. onClose sets it to null, so the next accepted call builds a
     * fresh one.
     */
    private EglBase rootEglBase;
    private WebSocketRTCService rtcService;
    private AudioTrack audioTrack;
    /**
     * Sink handed to the call service on accept. onClose points it at null, so frames that still
     * arrive after the call ends are dropped instead of being drawn into the released renderer.
     */
    private ProxyVideoSink remoteProxyRenderer;
    /**
     * Set while the monitor is open, and tv_monitor returns early while it is set. The close
     * buttons, closeMonitor, closeFloatMonitor and join each stop it, release it, null it and end
     * the play record with state 2.
     */
    private Player nodePlayer;
    /**
     * Park the screen acts on, looked up in parkInfoMap. It is replaced by the park popup, by an
     * incoming call's park and by a correction task's park. The gate, correction, discount and log
     * requests read its id at the moment they run.
     */
    private ParkInfo currentParkInfo;

    /**
     * Placeholder shown while no trigger card is loaded. getParkInfo hides it, and the end of a
     * call or task shows it again.
     */
    private View emptyView;

    private TextView tv_signin, tv_signin_cancle;

    /**
     * Name of the last lane shown. onResume passes it as the channel extra when it reopens a
     * pending call screen.
     */
    private String lastLaneName = "";

    private boolean isFirstLoad = true;

    //contains all park of current account
    private Map<String, ParkInfo> parkInfoMap = new LinkedHashMap<>();

    /**
     * Static, so it is shared across fragment instances and survives recreation. It maps a park id
     * to its charge user id and is filled by getDiscountable.
     */
    public static Map<String, Integer> operatorMap = new HashMap<>();

    public static Map<String, List<DiscountBean.DataBean>> discountBeanMap = new HashMap<>();

    /**
     * Reasons offered by the open-gate dialog. Whichever way the list is filled, its last entry is
     * the "其他" (other) reason.
     */
    private List<QueryReasonBean.DataBean> queryReasonBeans = new ArrayList<>();

    /**
     * True means muted. Each stream keeps its own flag, so the single audio icon can be redrawn
     * from the right one whenever the monitor and the call swap places.
     */
    private boolean isMuteRTC, isMuteMonitor;

    /**
     * Mute state of the operator's microphone during a call, toggled by iv_audio_my.
     */
    private boolean isMuteRTCMy;

    /**
     * True while the host activity's full-screen view shows the streams. Taps on the float are
     * then forwarded to the activity. backFull, closeMonitor and closeRemote clear it.
     */
    private boolean isFullState;

    /**
     * Set once the operator's own call request has succeeded and its call screen has opened. join
     * reads it to tell an answer to that request from a fresh incoming call. Handler message 2,
     * onClose, join and the accept broadcast clear it.
     */
    private boolean isCall;

    /**
     * car_ParkIds holds every park id of the account, joined by commas, and is handed to both
     * services and to the sign-in record. car_ParkId is the displayed park's id, which setUi
     * compares with the stored id.
     */
    private String car_ParkIds = "", car_ParkId = "";

    AudioManager audioManager;

    //====================for correct=========================
    private AcsCorrectAdapter correctAdapter;
    private ImageView iv_car_img;
    private TextView tv_park_name, tv_plate, tv_in_time, tv_title_correct;
    private LinearLayout ll_exception;
    private CardView correctlayout;
    /**
     * Per-task state shared by calls, correction tasks and lane picks. getParkInfo rewrites uuid
     * as park id, plate and time. flowSave state 1 rewrites it as a random id, and doCorrect
     * replaces it with the matched bill's guid. preuuid holds the uuid as it stood after the last
     * successful correction. oldMid and oldLaneNo are the lane the operator chose, which is
     * restored when a call or task ends.
     */
    private String imagePath, laneNo, mid, plate, beginTime, uuid, preuuid, openType, oldMid, oldLaneNo;
    /**
     * Time the call's remote stream arrived. The correction's connectTime and the assistance log's
     * start, end and duration are all measured from it.
     */
    private long startTime;
    /**
     * Set when the polling service connects and cleared when it disconnects. Message 1 and
     * onDestroy use it only when it is non-null.
     */
    private GetCorrectSetvice correctSetvice;
    private InputMethodManager im;
    private TextView tv_match_count;
    private EditText et_plate;
    private ImageView iv_search;
    /**
     * Backing list of the correction adapter. getMatchCarInfo clears and refills it, and it is
     * emptied when a call or correction task ends.
     */
    private List<MatchInfo.DataBean> matchList = new ArrayList<>();
    /**
     * Host activity, cast in onViewCreated. The full-screen and swap operations are delegated to
     * it.
     */
    private AcsMainActivity activity;
    private String newPlate = "";//正在处理的车牌，上传播放记录时写入备注
    private boolean isShow = false;//锁屏后只取消一次来电通知

    //===========================监控================================
    private String liveUrl; //播放地址
    private String cameraSeriesNo; //摄像头编号
    private String cameraType; //摄像头类型
    private String nodeId;//监控播放节点ID

    /**
     * Whether the park allows discounts, keyed by park id. A missing key means the permission has
     * not been queried yet, which makes the reduce action and a successful match search call
     * getRole. Failed responses store false, so they are not retried for that park.
     */
    private Map<String, Boolean> discountParkMap = new HashMap<>();
    /**
     * Created with the no-argument constructor while the fragment is being constructed, so it runs
     * on that thread's looper. Message codes: 1 ends a correction task after its timeout, 2 ends
     * the wait after placing a call, 12 routes call audio to the speaker, and 50 is the
     * play-record tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Queued 120 s after a correction task arrives, and removed and queued again if
                // another task arrives first. The close_correct broadcast is limited to this app's
                // package. mid returns to the operator's lane and the match results are emptied.
                case 1:
                    //纠牌结束，关闭纠牌弹窗，清空数据回归初始状态
                    AppContants.IS_CORRECTING = false;
                    Intent intent = new Intent();
                    intent.setAction("com.milevia.callcenter.action.close_correct");
                    intent.setPackage("com.milevia.callcenter");
                    getActivity().sendBroadcast(intent);
                    mid = null;
                    mid = oldMid;
                    ll_exception.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    matchList.clear();
                    correctAdapter.notifyDataSetChanged();
                    // The poll ended with the task it handed over: it resumes for the next task.
                    if (correctSetvice != null)
                        correctSetvice.startGetCorrectThread(car_ParkIds, DutyFragment.this);
                    break;
                // Queued 120 s after the operator's call request succeeds. It releases the park
                // and lane pickers, which were locked while the call was being placed.
                case 2:
                    isCall = false;
                    tv_parkname.setClickable(true);
                    tv_lane_name.setClickable(true);
                    break;
                // Sent from onAddRemoteStream once remote audio exists, so the mode and speaker
                // switch run on this handler's thread.
                case 12:
                    if (audioManager != null) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setSpeakerphoneOn(true);
                    }
                    break;
                // Play-record tick. While the monitor is actually playing it sends state 3, which
                // keeps the current uuid. It then queues itself again after getSetting() minutes;
                // a setting of 5 gives 5 × 60 × 1000 = 300000 ms. Removing first leaves at most
                // one tick from this path queued.
                case 50:
                    if (nodePlayer != null && nodePlayer.isPlaying()) {
                        flowSave("3");
                    }
                    handler.removeMessages(50);
                    handler.sendEmptyMessageDelayed(50, App.getApp().getSpUtil().getSetting() * 60 * 1000);
                    break;
            }
        }
    };

    /**
     * Finds the views and builds the list header. The lane controls and the correction card sit in
     * a header inside recyclerView, so one scrolling list shows them above the matched bills.
     */
    @Override
    public void initView() {
        fl_root = contentView.findViewById(R.id.fl_root);
        tv_parkname = contentView.findViewById(R.id.tv_parkname);
        iv_close1 = contentView.findViewById(R.id.iv_close1);
        iv_close2 = contentView.findViewById(R.id.iv_close2);

        tv_title = contentView.findViewById(R.id.tv_title);
        draggroup = contentView.findViewById(R.id.draggroup);
        remote_view = contentView.findViewById(R.id.remote_view);
        iv_audio = contentView.findViewById(R.id.iv_audio);
        iv_audio_my = contentView.findViewById(R.id.iv_audio_my);
        iv_float = contentView.findViewById(R.id.iv_float);
        iv_full = contentView.findViewById(R.id.iv_full);
        nodeplayerview = contentView.findViewById(R.id.nodeplayerview);
        rl_player_container = contentView.findViewById(R.id.rl_player_container);

        recyclerView = contentView.findViewById(R.id.recyclerView);
        // The list holds only the header and the current match results, so pull-to-refresh and
        // load-more are switched off.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        emptyView = contentView.findViewById(R.id.emptyview);
        fl_cover_bg = contentView.findViewById(R.id.fl_cover_bg);
        tv_signin = contentView.findViewById(R.id.tv_signin);
        tv_signin_cancle = contentView.findViewById(R.id.tv_signin_cancle);
        // Inflated with recyclerView as the parent for its layout params but not attached.
        // addHeaderView attaches it.
        View headerView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_correct_list_header, recyclerView, false);
        tv_lane_name = headerView.findViewById(R.id.tv_lane_name);
        tv_monitor = headerView.findViewById(R.id.tv_monitor);
        tv_remote= headerView.findViewById(R.id.tv_remote);
        tv_open = headerView.findViewById(R.id.tv_open);
        tv_close = headerView.findViewById(R.id.tv_close);
        tv_more = headerView.findViewById(R.id.tv_more);

        tv_title_correct = headerView.findViewById(R.id.tv_title_correct);
        tv_park_name = headerView.findViewById(R.id.tv_park_name);
        tv_plate = headerView.findViewById(R.id.tv_plate);
        iv_car_img = headerView.findViewById(R.id.iv_car_img);
        tv_in_time = headerView.findViewById(R.id.tv_in_time);
        ll_exception = headerView.findViewById(R.id.ll_exception);
        correctlayout = headerView.findViewById(R.id.correctlayout);
        tv_match_count = headerView.findViewById(R.id.tv_match_count);
        et_plate = headerView.findViewById(R.id.et_plate);
        iv_search = headerView.findViewById(R.id.iv_search);
        recyclerView.addHeaderView(headerView);
        // Starts without a correction card. The empty view shows until getParkInfo fills the card.
        ll_exception.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // On API 35 and above the title bar is made taller by the status-bar height and padded by
        // the same amount. Its text then sits below the status bar when the window draws behind
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewGroup.LayoutParams layoutParams = tv_parkname.getLayoutParams();
            layoutParams.height += AppContants.statusBarHeight;
            tv_parkname.setLayoutParams(layoutParams);
            tv_parkname.setPadding(0, AppContants.statusBarHeight, 0, 0);
        }
        isCall = false;
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        isMuteRTCMy = false;
        // Clears any pending-call flag left over from before, so onResume does not reopen a call
        // screen for it.
        App.getApp().getSpUtil().setCall(false);
        // Keeps only ASCII letters, digits and CJK ideographs from U+4E00 to U+9FA5, then trims;
        // "粤B-12 3" becomes "粤B123". Setting the cleaned text enters this callback again, but the
        // second pass finds nothing to strip, so it stops. The cursor is then moved to the end.
        et_plate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String renewStr = "";
                String tempStr = et_plate.getText().toString();
                String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(tempStr);
                renewStr = m.replaceAll("").trim();
                if (!tempStr.equals(renewStr)) {
                    et_plate.setText(renewStr);
                    et_plate.setSelection(renewStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * setOnClickListener also makes each view clickable. The call and lane code later toggles
     * tv_parkname and tv_lane_name with setClickable to lock the pickers.
     */
    @Override
    public void initAction() {
        iv_close1.setOnClickListener(this);
        iv_close2.setOnClickListener(this);
        tv_monitor.setOnClickListener(this);
        tv_remote.setOnClickListener(this);
        tv_open.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        tv_signin.setOnClickListener(this);
        tv_signin_cancle.setOnClickListener(this);
        tv_lane_name.setOnClickListener(this);
        tv_parkname.setOnClickListener(this);
        iv_audio.setOnClickListener(this);
        iv_audio_my.setOnClickListener(this);
        iv_float.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        nodeplayerview.setOnClickListener(this);
        remote_view.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        iv_car_img.setOnClickListener(this);
    }


    /**
     * Delivered on the main thread. Event "11" makes the displayed park follow the stored choice;
     * every other event is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent firstEvent) {
        if (firstEvent.getStrMsg().equals("11"))
            setUi();
    }

    /**
     * One-time setup that pairs with onDestroy: EventBus and both receivers are registered here
     * and released there. The reason list starts loading here so the open-gate dialog has it
     * before first use.
     */
    @Subscribe
    @Override
    public void initData() {
        EventBus.getDefault().register(this);

        // Stores the current time through setOnclickTime.
        App.getApp().getSpUtil().setOnclickTime(System.currentTimeMillis());

        // App actions are registered as not exported, so only broadcasts from inside the app
        // arrive, and the senders in this class also set the package. Screen and connectivity
        // broadcasts come from the system, which is why that receiver is exported.
        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("com.milevia.callcenter.action.remote");
        receiverFilter.addAction("com.milevia.callcenter.action.handler_correct");
        receiverFilter.addAction("com.milevia.callcenter.action.signin");

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        screenFilter.addAction("android.net.wifi.STATE_CHANGE");
        screenFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");


        ContextCompat.registerReceiver(requireContext(), appActionReceiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(requireContext(), systemReceiver, screenFilter, ContextCompat.RECEIVER_EXPORTED);
        // Used only to hide the keyboard before a plate search.
        im = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // OkGo's common headers apply to every later request made through the shared instance, not
        // only to this fragment's requests.
        OkGo.getInstance().addCommonHeaders(new HttpHeaders("Content-Type", "application/x-www-form-urlencoded"));

        List<Cookie> list = new ArrayList<>();
        System.out.println(list.size());
        // Stores the session UID as a cookie for the service host in OkGo's cookie jar, so
        // requests to that host carry the session without adding it each time.
        Cookie cookie = new Cookie.Builder()
                .name("UID")
                .value(App.getApp().getSpUtil().getUID())
                .domain(HttpUrl.get(UrlConfig.CP_DOMAIN).host())
                .build();
        list.add(cookie);
        OkGo.getInstance().getCookieJar().saveFromResponse(HttpUrl.get(UrlConfig.CP_DOMAIN), list);
        // Adapter over matchList with two item actions, plate correction and discount. Both are
        // refused while no robot id (mid) is bound, and the discount is also refused while a
        // correction task is open.
        correctAdapter = new AcsCorrectAdapter(requireContext(), matchList, new AcsCorrectAdapter.OnItemClickListener() {
            @Override
            public void onCorrect(MatchInfo.DataBean item) {
                if (TextUtils.isEmpty(tv_lane_name.getLaneInfo() == null ? mid : tv_lane_name.getLaneInfo().getMid())) {
                    ToasUtil.showNormalShort(requireContext(), "未绑定机器人");
                    return;
                }
                if (correctDialog != null)
                    correctDialog.cancel();
                // On confirm, the bill is corrected to the plate the operator typed if one was
                // entered, otherwise to the recognised plate. For example, input "粤B123" over
                // recognised "粤B128" sends billingId "粤B128" and corrected plates "粤B123".
                correctDialog = new CpCorrectDialog(requireContext(), item, imagePath, plate, () -> {
                    String billPlate = TextUtils.isEmpty(item.getInputPlate()) ? item.getLicensePlateNumber() : item.getInputPlate();
                    doCorrect(item.getInTime(), item.getLicensePlateNumber(), billPlate, item.getGuid());
                });
                correctDialog.show();
            }

            @Override
            public void onReduction(MatchInfo.DataBean item) {
                if (AppContants.IS_CORRECTING)
                    return;
                // A missing entry means permission for this park is unknown. getRole queries it
                // and opens the dialog when the query completes.
                if (discountParkMap.get(currentParkInfo.getParkId()) == null) {
                    getRole(() -> showDiscountDialog());
                } else
                    showDiscountDialog();
            }
        });
        recyclerView.setAdapter(correctAdapter);
        // Created once and reused by every later park and lane load.
        dialog = new CustomDialog(requireContext());
        getQueryReason();
    }

    /**
     * Local time formatted as "yyyy-MM-dd HH:mm:ss", with a new formatter made on each call.
     */
    private String getTime() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(d);
    }

    /**
     * Uploads one video-play record. playState "1" starts a play and draws a new uuid. "2" ends
     * it. "3" is the periodic tick: it is sent as "1" but keeps the current uuid. A successful "1"
     * or "3" schedules the next tick through message 50. A successful "2" cancels it. Failures
     * retry with the same state one tick period later.
     */
    private void flowSave(String playState) {
        try {
            JSONObject jsonObject = new JSONObject();
            // beginTime is refreshed on every call, so upload_time and event_time in the record
            // are always equal.
            beginTime = getTime();
            if (playState.equals("1")) {
                uuid = UUID.randomUUID() + "";
            } else if (playState.equals("3")) {
                playState = "1";
            }
            jsonObject.put("upload_time", beginTime);
            jsonObject.put("request_id", uuid);
            jsonObject.put("terminal", "3");
            jsonObject.put("scene", "2");
            jsonObject.put("serial_no", cameraSeriesNo);
            jsonObject.put("event_time", beginTime);
            jsonObject.put("play_state", playState);
            // The remark names the plate being handled, or stays empty when no plate has been set
            // yet.
            jsonObject.put("remarks", newPlate.equals("") ? "" : "当前处理车牌：" + newPlate);
            String finalPlay_state = playState;
            OkGo.<String>post(UrlConfig.CP_FLOW_SAVE)
                    .upJson(jsonObject)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                SettingBean settingBean = JSON.parseObject(response.body(), SettingBean.class);
                                // Only a code of "200" schedules or cancels the tick. Any other
                                // code leaves the tick as it was and is not retried.
                                if (settingBean.getData().getCode().equals("200")) {
                                    if (finalPlay_state.equals("1")) {
                                        handler.sendEmptyMessageDelayed(50, App.getApp().getSpUtil().getSetting() * 60 * 1000);
                                    } else {
                                        handler.removeMessages(50);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println("上传视频播放记录失败，原因" + response.message());
                                // A body that fails to parse is retried the same way as a network
                                // error. These retries are posted runnables, so removeMessages(50)
                                // does not cancel them; only removeCallbacksAndMessages in
                                // onDestroy does.
                                handler.postDelayed(() -> flowSave(finalPlay_state), App.getApp().getSpUtil().getSetting() * 60 * 1000);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            System.out.println("上传视频播放记录失败，原因" + response.message());
                            handler.postDelayed(() -> flowSave(finalPlay_state), App.getApp().getSpUtil().getSetting() * 60 * 1000);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the first page of up to 200 gate-open reasons, sent as a text body. Null data, a
     * parse error, a network error or a failure to build the request all fall back to
     * setDefaultReason, so once an answer or error comes back the list has at least one entry.
     */
    private void getQueryReason() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("curPage", 1);
            jsonObject.put("pageSize", 200);
            OkGo.<String>post(UrlConfig.GET_QUERY_REASON).upString(jsonObject.toString(), MediaType.parse("application/text;charset=utf-8")).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        QueryReasonBean queryReasonBean = JSON.parseObject(response.body(), QueryReasonBean.class);
                        // Server reasons replace the list, and a "其他" entry is appended after
                        // them.
                        if (queryReasonBean.getData() != null) {
                            queryReasonBeans.clear();
                            queryReasonBeans.addAll(queryReasonBean.getData());
                            QueryReasonBean.DataBean dataBean = new QueryReasonBean.DataBean();
                            dataBean.setReason("其他");
                            queryReasonBeans.add(dataBean);
                        } else {
                            setDefaultReason();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        setDefaultReason();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    setDefaultReason();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            setDefaultReason();
        }
    }

    /**
     * Four fixed reasons in display order, ending with "其他".
     */
    private void setDefaultReason() {
        queryReasonBeans.clear();
        QueryReasonBean.DataBean dataBean = new QueryReasonBean.DataBean();
        dataBean.setReason("缴了费不开闸");
        queryReasonBeans.add(dataBean);
        QueryReasonBean.DataBean dataBean1 = new QueryReasonBean.DataBean();
        dataBean1.setReason("长期车用户");
        queryReasonBeans.add(dataBean1);
        QueryReasonBean.DataBean dataBean2 = new QueryReasonBean.DataBean();
        dataBean2.setReason("无法电子支付");
        queryReasonBeans.add(dataBean2);
        QueryReasonBean.DataBean dataBean3 = new QueryReasonBean.DataBean();
        dataBean3.setReason("其他");
        queryReasonBeans.add(dataBean3);
    }

    /**
     * Precondition: discountParkMap has an entry for the current park, because the Boolean is
     * unboxed. The adapter reaches this point only after getRole has filled that entry or when it
     * already exists. The robot id comes from the selected lane, or from the mid field when no
     * lane is selected.
     */
    private void showDiscountDialog() {
        if (!discountParkMap.get(currentParkInfo.getParkId())) {
            ToasUtil.showNormalShort(requireContext(), "该车场不能减免");
            return;
        }
        String mid = tv_lane_name.getLaneInfo() == null ? DutyFragment.this.mid : tv_lane_name.getLaneInfo().getMid();
        if (TextUtils.isEmpty(mid)) {
            ToasUtil.showNormalShort(requireContext(), "未绑定机器人");
            return;
        }
        if (discountDialog != null)
            discountDialog.cancel();
        // When the dialog's action completes, the match search runs again with the typed plate, or
        // with the task plate when the box is empty, so the bill list is reloaded.
        discountDialog = new DiscountDialog(requireContext(), plate, imagePath, currentParkInfo.getParkId(), mid, uuid, () -> {
            getMatchCarInfo(TextUtils.isEmpty(et_plate.getText().toString()) ? plate : et_plate.getText().toString());
            MobclickAgent.onEvent(getContext(), "reforme_requireDiscount");

        });
        discountDialog.show();
    }

    /**
     * The host must be AcsMainActivity, or the cast fails. The reference is used for the
     * full-screen and swap calls.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (AcsMainActivity) requireActivity();
    }

    /**
     * Warns when offline and opens the sign-in screen when no sign-in is stored. It loads nothing
     * itself; parks are loaded from onResume.
     */
    @Override
    public void getRequest() {
        System.out.println("getrequest --->> ");
        if (getContext() != null) {
            if (!NetworkUtil.isConnection(getActivity())) {
                ToasUtil.showNormalShort(getActivity(), "当前网络不可用，请检查网络");
            }
            if (!App.getApp().getSpUtil().hasSignin()) {
                startActivity(new Intent(getActivity(), SignActivity.class));
                getActivity().overridePendingTransition(R.anim.bottom_in, 0);
            }
        } else {
            System.out.println("getContext is null");
        }
        isFirstLoad = false;
    }

    /**
     * Acts only when the stored park id differs from the displayed one. currentParkInfo becomes
     * null if the park list has not yet loaded that id.
     */
    public void setUi() {
        if (!car_ParkId.equals(App.getApp().getSpUtil().getcarParkId())) {
            car_ParkId = App.getApp().getSpUtil().getcarParkId();
            tv_parkname.setText(App.getApp().getSpUtil().getcarParkName());
            currentParkInfo = parkInfoMap.get(car_ParkId);
        }
    }

    /**
     * Loads the parks the account may serve. The request is tagged, and a call made while a
     * request with that tag is running returns at once. onResume, sign-in and the network-back
     * handler can therefore all call it.
     */
    public void getCarParkList() {
        Log.i(TAG, "onClick: " + currentParkInfo);
        if (OkGo.getInstance().isExecutedByTag("CP_GET_PARKING"))
            return;
        OkGo.<String>post(UrlConfig.CP_GET_PARKING)
                .tag("CP_GET_PARKING")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            if (dialog != null)
                                dialog.cancel();
                            System.out.println("getparklist -> " + response.body());
                            CarParkListBean carParkListBean = JSON.parseObject(response.body(), CarParkListBean.class);
                            if (carParkListBean != null && carParkListBean.getData() != null && carParkListBean.getData().size() > 0) {
                                // Each park is put into parkInfoMap by id without clearing the map
                                // first. A repeated load replaces entries that have the same id,
                                // and insertion order sets the order of the park popup.
                                StringBuffer parkIds = new StringBuffer();
                                ParkInfo info;
                                for (CarParkListBean.DataBean item : carParkListBean.getData()) {
                                    info = new ParkInfo();
                                    info.setParkName(item.getParkinglotname());
                                    info.setParkId(item.getParkinglotno());
                                    info.setProvinceName(item.getProvinceName());
                                    info.setIsShowFirstWord(item.getIsShowFirstWord());
                                    parkInfoMap.put(item.getParkinglotno(), info);
                                    parkIds.append(info.getParkId() + ",");
                                }
                                // A stored park still in the list is a previous choice, which is
                                // restored. Otherwise the first park becomes current and is persisted.
                                if (!App.getApp().getSpUtil().getcarParkName().equals("") && parkInfoMap.containsKey(App.getApp().getSpUtil().getcarParkId())) {
                                    car_ParkId = App.getApp().getSpUtil().getcarParkId();
                                    tv_parkname.setText(App.getApp().getSpUtil().getcarParkName());
                                    currentParkInfo = parkInfoMap.get(car_ParkId);
                                } else {
                                    currentParkInfo = parkInfoMap.get(carParkListBean.getData().get(0).getParkinglotno());
                                    car_ParkId = currentParkInfo.getParkId();
                                    tv_parkname.setText(currentParkInfo.getParkName());
                                    App.getApp().getSpUtil().setcarParkName(tv_parkname.getText().toString());
                                    App.getApp().getSpUtil().setcarParkId(currentParkInfo.getParkId());
                                    App.getApp().getSpUtil().setIsShowFirstWord(currentParkInfo.getIsShowFirstWord());
                                    App.getApp().getSpUtil().setProvinceName(currentParkInfo.getProvinceName());
                                }
                                String joinedIds = parkIds.toString();
                                // Drops the trailing comma, so "P1,P2," becomes "P1,P2". The list
                                // is known to be non-empty here, so a comma always exists.
                                car_ParkIds = joinedIds.substring(0, joinedIds.lastIndexOf(","));
                                // Loads the current park's lanes next. A lane whose mid equals the
                                // mid field becomes selected.
                                getChannelByPark(currentParkInfo.getParkId(), null);
                            } else {
                                ToasUtil.showNormalShort(requireContext(), "无车场权限");
                                App.getApp().getSpUtil().setcarParkId("");
                                App.getApp().getSpUtil().setcarParkName("");
                                EventBus.getDefault().post(new FirstEvent("22"));
                                App.getApp().getSpUtil().setUID("");
                                FileUtil.clearAppCache(getContext());
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                intent.putExtra("autoLogin", false);
                                startActivity(intent);
                                requireActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed park request also ends the session, but only while the fragment is
                    // attached, and it neither clears the cache nor sets autoLogin.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (dialog != null)
                            dialog.cancel();
                        if (isAdded()) {
                            ToasUtil.showNormalShort(requireContext(), "获取车场失败");
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            App.getApp().getSpUtil().setcarParkId("");
                            App.getApp().getSpUtil().setcarParkName("");
                            EventBus.getDefault().post(new FirstEvent("22"));
                            App.getApp().getSpUtil().setUID("");
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Loads one park's lanes behind the loading dialog and keeps them on its ParkInfo. The lane
     * picker stays unclickable until a response arrives. completeCallback runs after every
     * response, even one whose code is not "200", so callers check getLaneList themselves, as the
     * lane picker does.
     */
    private void getChannelByPark(String carPark, final OnCompleteCallback completeCallback) {
        if (dialog != null)
            dialog.show();
        android.view.Window window = this.dialog.getWindow();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is 95% of the display width; for example, 1080 px gives 1026 px.
        lp.width = (int) (display.getWidth() * 0.95);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        tv_lane_name.setClickable(false);
        PostRequest<String> request = OkGo.<String>post(UrlConfig.GET_LANO_LIST)
                .params("carParkId", carPark)
                .params("isExtend", "1");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    if (dialog != null) {
                        dialog.cancel();
                    }
                    tv_lane_name.setClickable(true);
                    LogUtil.debug(TAG, "获取通道信息-->> " + response.body());
                    LaneListBean listBean = JSON.parseObject(response.body(), LaneListBean.class);
                    // A code other than "200" keeps the park's previous lanes but still runs the
                    // callback below.
                    if (listBean.getMessage().getErrorCode().equals("200")) {
                        if (listBean.getData() != null && listBean.getData().size() > 0) {
                            ParkInfo info = parkInfoMap.get(carPark);
                            if (info != null) {
                                List<ParkInfo.LaneInfo> laneList = new ArrayList<>();
                                for (LaneListBean.DataBean bean : listBean.getData()) {
                                    // Only entries of equipment type "access" become lanes. Their
                                    // id, name, mid and in/out type come from the external object,
                                    // and an entry without one is still added with empty fields.
                                    if (bean.getEquipmentType() != null && bean.getEquipmentType().equals("access")) {
                                        ParkInfo.LaneInfo laneInfo = new ParkInfo.LaneInfo();
                                        if (bean.getExternalObj() != null) {
                                            laneInfo.setLaneId((String) bean.getExternalObj().get("lane_id"));
                                            laneInfo.setLaneName((String) bean.getExternalObj().get("lane_name"));
                                            laneInfo.setMid((String) bean.getExternalObj().get("mid"));
                                            laneInfo.setInOrOutType((String) bean.getExternalObj().get("inOutType"));
                                        }
                                        laneList.add(laneInfo);
                                        // When a call or task has set mid, the lane with that mid
                                        // is shown as selected, so the picker shows the robot in
                                        // use.
                                        if (mid != null && laneInfo.getMid() != null) {
                                            if (laneInfo.getMid().equals(mid)) {
                                                lastLaneName = laneInfo.getLaneName();
                                                tv_lane_name.setText(lastLaneName);
                                                tv_lane_name.setLaneInfo(laneInfo);
                                            }
                                        }
                                    }
                                }
                                // The new list replaces the park's previous lanes. A park that is
                                // not in parkInfoMap has nothing stored.
                                info.setLaneList(laneList);
                            }
                        }
                    }
                    if (completeCallback != null)
                        completeCallback.onCorrectComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (completeCallback != null)
                        completeCallback.onCorrectComplete();
                    tv_lane_name.setClickable(true);
                    tv_parkname.setClickable(true);
                    EventBus.getDefault().post(new FirstEvent("false"));
                    if (dialog != null)
                        dialog.cancel();
                }
            }

            // On a failed request the pickers are released, event "false" is posted and the lane
            // selection is cleared. Event "true" goes out whenever the pickers are locked and
            // "false" whenever they are released.
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (completeCallback != null)
                    completeCallback.onCorrectComplete();
                tv_lane_name.setClickable(true);
                tv_parkname.setClickable(true);
                EventBus.getDefault().post(new FirstEvent("false"));
                if (dialog != null)
                    dialog.cancel();
                tv_lane_name.setText("");
                tv_lane_name.setLaneInfo(null);
                ToasUtil.showNormalShort(requireContext(),"获取通道失败");
            }
        });
    }

    /**
     * Sends a plate correction for the current park. billingId is the bill's recognised plate,
     * both corrected plates are carNumber, and plateNo is the plate reported by the call or task.
     */
    private void doCorrect(String date, String oldPlate, String carNumber, String uuid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carParkId", currentParkInfo.getParkId());
            jsonObject.put("carParkName", currentParkInfo.getParkName());
            jsonObject.put("enteringDatetime", date);
            jsonObject.put("billingId", oldPlate);
            jsonObject.put("correctInPlateNo", carNumber);
            jsonObject.put("correctOutPlateNo", carNumber);
            jsonObject.put("plateNo", plate);
            jsonObject.put("operator", App.getApp().getUserBean().getResultObj().getUserName());
            jsonObject.put("operatorId", App.getApp().getUserBean().getResultObj().getId());
            // Order matters here. The payload takes the uuid held before this correction, and only
            // afterwards is the field replaced by the bill's guid. With field "A" and guid "G",
            // the request carries "A", the field becomes "G", and on success preuuid becomes "G".
            jsonObject.put("uuid", this.uuid);
            // Each later call names a plate key and the key that receives its colour. The first
            // call uses the helper's own keys.
            jsonObject = CarDataClass.addColor2RobotJSONObject(jsonObject);
            jsonObject = CarDataClass.addColor2RobotJSONObject(jsonObject, "correctOutPlateNo", "correctOutPlateColor");
            jsonObject = CarDataClass.addColor2RobotJSONObject(jsonObject, "correctInPlateNo", "correctInPlateColor");
            jsonObject = CarDataClass.addColor2RobotJSONObject(jsonObject, "billingId", "inPlateColor");
            if (uuid != null && !uuid.equals("")) {
                this.uuid = uuid;
            }
            // The selected lane's mid is used unless it is empty; in that case the mid field is
            // used.
            jsonObject.put("mid", tv_lane_name.getLaneInfo() == null || TextUtils.isEmpty(tv_lane_name.getLaneInfo().getMid()) ? mid : tv_lane_name.getLaneInfo().getMid());
            // connectTime is the time elapsed since the call's remote stream arrived.
            jsonObject.put("connectTime", TimeUtil.parseTime(System.currentTimeMillis() - startTime));
            jsonObject.put("prevUuid", preuuid);
            LogUtil.debug(TAG, "纠牌参数-->> " + jsonObject.toString());
            PostRequest<String> post = OkGo.<String>post(UrlConfig.CORRECT_PLATENO)
                    .upString(jsonObject.toString(), MediaType.parse("application/text;charset=utf-8"));
            post.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.debug(TAG, "纠牌结果-->> " + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Success means message.errorCode is 200. It shows the result section,
                        // records the recognised plate as the one being handled for play records,
                        // points mid back at the operator's lane and ends the correction state.
                        if (jsonObject.optJSONObject("message") != null && jsonObject.optJSONObject("message").optInt("errorCode") == 200) {
                            preuuid = DutyFragment.this.uuid;
                            ToasUtil.showCenterShort(getActivity(), "纠牌成功!");
                            MobclickAgent.onEvent(DutyFragment.this.requireContext(), "reforme_doCorrect");
                            ll_exception.setVisibility(View.VISIBLE);
                            newPlate = oldPlate;
                            mid = null;
                            mid = oldMid;
                            AppContants.IS_CORRECTING = false;
                        } else
                            ToasUtil.showNormalShort(requireContext(), "纠牌失败!");
                    } catch (Exception e) {
                        ToasUtil.showNormalShort(requireContext(), "纠牌失败!");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    ToasUtil.showCenterShort(getActivity(), "纠牌失败！");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. Many branches decide by the type of the first child of
     * rl_player_container or draggroup rather than by flags, so any code that moves a video view
     * must keep those children in place.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Acts on whichever stream is large. For the monitor it flips the speakerphone in
            // communication mode and sets the player volume to 1 or 0. For the call it enables or
            // disables the remote audio track, and does nothing before a track exists.
            case R.id.iv_audio: {
                if (rl_player_container.getChildAt(0) instanceof PlayerView ) {
                    if (audioManager != null) {
                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
                    }
                    if (isMuteMonitor) {
                        nodePlayer.setVolume(1);
                        iv_audio.setImageResource(R.drawable.ic_unmute);
                        isMuteMonitor = false;
                    } else {
                        nodePlayer.setVolume(0);
                        iv_audio.setImageResource(R.drawable.ic_mute);
                        isMuteMonitor = true;
                    }
                } else {
                    if (audioTrack != null) {
                        if (isMuteRTC) {
                            audioTrack.setEnabled(true);
                            iv_audio.setImageResource(R.drawable.ic_unmute);
                            isMuteRTC = false;
                        } else {
                            audioTrack.setEnabled(false);
                            iv_audio.setImageResource(R.drawable.ic_mute);
                            isMuteRTC = true;
                        }
                    }
                }
                break;
            }
            // Mutes or unmutes the operator's microphone. The direction values 100 and -100 are
            // AudioManager.ADJUST_UNMUTE and ADJUST_MUTE, so the music stream is unmuted or muted
            // too, with the volume UI shown.
            case R.id.iv_audio_my:
                if (rl_player_container.getChildAt(0) instanceof PlayerView) {
                    Toast.makeText(getContext(), "未连接监控", Toast.LENGTH_SHORT).show();
                } else {
                    if (isMuteRTCMy) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_SHOW_UI);
                        audioManager.setMicrophoneMute(false);
                        isMuteRTCMy = false;
                        iv_audio_my.setImageResource(R.drawable.open_mkf);
                    } else {
                        iv_audio_my.setImageResource(R.drawable.close_mkf);
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, -100, AudioManager.FLAG_SHOW_UI);
                        audioManager.setMicrophoneMute(true);
                        isMuteRTCMy = true;
                    }
                }
                break;
            // Moves the large view into the float at 130 × 73 dp and hides the large slot. It
            // returns early when the float is already showing, so only one view floats at a time.
            // A renderer moved here is shown and fitted rather than filled.
            case R.id.iv_float: {
                if (draggroup.getVisibility() == View.VISIBLE)
                    return;
                draggroup.setVisibility(View.VISIBLE);
                View onFullView = rl_player_container.getChildAt(0);
                rl_player_container.removeView(onFullView);
                rl_player_container.setVisibility(View.GONE);
                draggroup.removeView(remote_view);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtil.dip2px(requireContext(), 130), DisplayUtil.dip2px(requireContext(), 73));
                draggroup.addView(onFullView, 0, layoutParams);
                if (!(onFullView instanceof PlayerView)) {
                    remote_view.setVisibility(View.VISIBLE);
                    remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                }
                break;
            }
            // Hands the streams to the activity's full screen. Both views are first removed from
            // their containers, because a view can have only one parent. The large view goes first
            // with its own mute flag, and the floating view, when shown, goes second.
            case R.id.iv_full: {
                isFullState = true;
                if (rl_player_container.getChildAt(0) instanceof PlayerView) {
                    rl_player_container.removeViewAt(0);
                    if (draggroup.getVisibility() == View.VISIBLE) {
                        draggroup.removeViewAt(0);
                        activity.onFullScreen(nodeplayerview, remote_view, isMuteMonitor);
                    } else
                        activity.onFullScreen(nodeplayerview, null, isMuteMonitor);
                } else {
                    rl_player_container.removeViewAt(0);
                    if (draggroup.getVisibility() == View.VISIBLE) {
                        draggroup.removeViewAt(0);
                        activity.onFullScreen(remote_view, nodeplayerview, isMuteRTC);
                    } else
                        activity.onFullScreen(remote_view, null, isMuteRTC);
                }
                break;
            }
            // Needs at least three characters after trimming. The keyboard is hidden before the
            // search runs.
            case R.id.iv_search: {
                String plate = et_plate.getText().toString().trim();
                if (TextUtils.isEmpty(plate) || plate.length() < 3) {
                    ToasUtil.showCenterShort(getActivity(), "请至少输入3位车牌号!");
                    return;
                }
                im.hideSoftInputFromWindow(et_plate.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                getMatchCarInfo(plate);
                MobclickAgent.onEvent(getContext(), "reforme_iv_search");
                break;
            }
            // Acts only when the monitor is the floating view. In full screen the swap is left to
            // the activity. Otherwise the monitor becomes large, and a large call renderer moves
            // into the float only while a call is accepted; if not, the float is hidden.
            case R.id.nodeplayerview:
                if (draggroup.getVisibility() == View.VISIBLE && draggroup.getChildAt(0) instanceof PlayerView) {
                    if (isFullState) {
                        activity.switchMonitorToBig(nodeplayerview, remote_view, isMuteMonitor);
                    } else {
                        draggroup.removeViewAt(0);
                        if (rl_player_container.getChildAt(0) instanceof SurfaceViewRenderer) {
                            rl_player_container.removeView(remote_view);
                            if (AppContants.IS_RECEIVE_RTC) {
                                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DisplayUtil.dip2px(requireContext(), 130), DisplayUtil.dip2px(requireContext(), 73));
                                draggroup.addView(remote_view, 0, layoutParams2);
                                remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                            } else
                                draggroup.setVisibility(View.GONE);
                        } else
                            draggroup.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        rl_player_container.addView(nodeplayerview, 0, layoutParams1);
                        tv_title.setText("实时监控");
                        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        rl_player_container.setVisibility(View.VISIBLE);
                        if (isMuteMonitor)
                            iv_audio.setImageResource(R.drawable.ic_mute);
                        else
                            iv_audio.setImageResource(R.drawable.ic_unmute);
                    }
                }
                break;
            // Mirror of the monitor tap. The renderer becomes large and filled, and the monitor
            // moves into the float only while a player exists.
            case R.id.remote_view:
                if (draggroup.getVisibility() == View.VISIBLE && draggroup.getChildAt(0) instanceof SurfaceViewRenderer) {
                    if (isFullState) {
                        activity.switchRemoteToBig(nodeplayerview, remote_view, isMuteRTC);
                    } else {
                        draggroup.removeViewAt(0);
                        if (rl_player_container.getChildAt(0) instanceof PlayerView) {
                            rl_player_container.removeView(nodeplayerview);
                            if (nodePlayer != null) {
                                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DisplayUtil.dip2px(requireContext(), 130), DisplayUtil.dip2px(requireContext(), 73));
                                draggroup.addView(nodeplayerview, 0, layoutParams2);
                            } else
                                draggroup.setVisibility(View.GONE);
                        } else
                            draggroup.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        rl_player_container.addView(remote_view, 0, layoutParams1);
                        remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                        tv_title.setText("远程协助中");
                        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_calling, 0, 0, 0);
                        rl_player_container.setVisibility(View.VISIBLE);
                        if (isMuteRTC)
                            iv_audio.setImageResource(R.drawable.ic_mute);
                        else
                            iv_audio.setImageResource(R.drawable.ic_unmute);
                    }
                    MobclickAgent.onEvent(getContext(), "reforme_remote_view");
                }
                break;
            // Closes the large stream. For the monitor, the player is released, the play record
            // ends with state 2, and a floating call is promoted to the large slot. For the call,
            // the service hangs up, the pickers unlock and a floating monitor is promoted. In both
            // cases laneNo goes back to the operator's lane.
            case R.id.iv_close1:
                if (rl_player_container.getChildAt(0) instanceof PlayerView) {
                    if (nodePlayer != null) {
                        nodePlayer.stop();
                        nodePlayer.release();
                        flowSave("2");
                    }
                    nodePlayer = null;
                    isMuteMonitor = false;
                    if (draggroup.getVisibility() == View.VISIBLE) {
                        draggroup.removeViewAt(0);
                        rl_player_container.removeViewAt(0);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        rl_player_container.addView(remote_view, 0, layoutParams);
                        if (isMuteRTC) {
                            iv_audio.setImageResource(R.drawable.ic_mute);
                        } else {
                            iv_audio.setImageResource(R.drawable.ic_unmute);
                        }
                        draggroup.setVisibility(View.GONE);
                        tv_title.setText("远程协助中");
                        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_calling, 0, 0, 0);
                    } else
                        rl_player_container.setVisibility(View.GONE);
                    laneNo = oldLaneNo;
                } else {
                    if (rl_player_container.getChildAt(0) instanceof SurfaceViewRenderer) {
                        if (rtcService != null) {
                            rtcService.onHangUp();
                        }
                        tv_parkname.setClickable(true);
                        EventBus.getDefault().post(new FirstEvent("false"));
                        tv_lane_name.setClickable(true);
                        rl_player_container.removeViewAt(0);
                        if (draggroup.getVisibility() == View.VISIBLE) {
                            draggroup.removeViewAt(0);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            rl_player_container.addView(nodeplayerview, 0, layoutParams);
                            if (isMuteMonitor) {
                                iv_audio.setImageResource(R.drawable.ic_mute);
                            } else {
                                iv_audio.setImageResource(R.drawable.ic_unmute);
                            }
                            draggroup.setVisibility(View.GONE);
                            tv_title.setText("实时监控");
                            tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                        } else
                            rl_player_container.setVisibility(View.GONE);
                        laneNo = oldLaneNo;
                    }
                }
                break;
            // Closes whichever stream floats, with the same release or hang-up as the large close,
            // then hides the float.
            case R.id.iv_close2:
                if (draggroup.getChildAt(0) instanceof PlayerView) {
                    if (nodePlayer != null) {
                        nodePlayer.stop();
                        nodePlayer.release();
                        flowSave("2");
                    }
                    nodePlayer = null;
                    isMuteMonitor = false;
                    draggroup.removeView(nodeplayerview);
                } else if (draggroup.getChildAt(0) instanceof SurfaceViewRenderer) {
                    if (rtcService != null) {
                        rtcService.onHangUp();
                    }
                    tv_parkname.setClickable(true);
                    EventBus.getDefault().post(new FirstEvent("false"));
                    tv_lane_name.setClickable(true);
                    draggroup.removeView(remote_view);
                }
                draggroup.setVisibility(View.GONE);
                break;
            // Opens the lane monitor once, since a set nodePlayer returns early. If a call fills
            // the large slot the monitor goes into the float, otherwise into the large slot. The
            // start record (state 1) is sent at once, even when playback waits for getRtmpLiveUrl.
            case R.id.tv_monitor:
                if (!AppContants.IS_SIGNIN) {
                    ToasUtil.showNormalShort(requireContext(), "请签到");
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                    return;
                }
                if (nodePlayer != null)
                    return;
                if (rl_player_container.getChildAt(0) instanceof SurfaceViewRenderer) {
                    draggroup.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DisplayUtil.dip2px(requireContext(), 130), DisplayUtil.dip2px(requireContext(), 73));
                    draggroup.addView(nodeplayerview, 0, layoutParams2);
                } else {
                    rl_player_container.setVisibility(View.VISIBLE);
                    if (!(rl_player_container.getChildAt(0) instanceof PlayerView)) {
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        rl_player_container.addView(nodeplayerview, 0, layoutParams1);
                        if (isMuteMonitor)
                            iv_audio.setImageResource(R.drawable.ic_mute);
                        else
                            iv_audio.setImageResource(R.drawable.ic_unmute);
                    }
                }
                tv_title.setText("实时监控");
                // A new player is built each time, and the close paths release it. When liveUrl is
                // unknown, the URL is fetched by nodeId and played when it arrives.
                nodePlayer = new ExoPlayer.Builder(requireContext()).build();
                nodeplayerview.setPlayer(nodePlayer);
                nodePlayer.setPlayWhenReady(true);
                if (TextUtils.isEmpty(liveUrl))
                    getRtmpLiveUrl(nodeId);
                else {
                    nodePlayer.setMediaItem(MediaItem.fromUri(liveUrl));
                    nodePlayer.prepare();
                    nodePlayer.play();
                }
                flowSave("1");
                MobclickAgent.onEvent(getContext(), "reforme_tv_monitor");
                break;
            // Places a call to the selected lane's robot. Guards, in order: an accepted call is
            // already open, a correction task is open, no sign-in, no park, no lane, no robot id.
            // Nothing happens while the call service is not bound.
            case R.id.tv_remote:
                if (AppContants.IS_RECEIVE_RTC) {
                    return;
                }
                if (AppContants.IS_CORRECTING) {
                    ToasUtil.showNormalShort(requireContext(), "请完成当前的纠牌工作");
                    return;
                }
                if (!AppContants.IS_SIGNIN) {
                    ToasUtil.showNormalShort(requireContext(), "请签到");
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                    return;
                }
                if (currentParkInfo != null && !TextUtils.isEmpty(currentParkInfo.getParkId())) {
                    if (tv_lane_name.getLaneInfo() != null && !tv_lane_name.getText().toString().equals("")) {
                        String mid = TextUtils.isEmpty(tv_lane_name.getLaneInfo().getMid()) ? DutyFragment.this.mid : tv_lane_name.getLaneInfo().getMid();
                        if (TextUtils.isEmpty(mid)) {
                            ToasUtil.showNormalShort(requireContext(), "未绑定机器人");
                            return;
                        }
                        MobclickAgent.onEvent(getContext(), "reforme_tv_remote");
                        if (rtcService != null) {
                            tv_parkname.setClickable(false);
                            EventBus.getDefault().post(new FirstEvent("true"));
                            tv_lane_name.setClickable(false);
                            // On success the pickers stay locked for 120 s (message 2), and the
                            // call screen opens with active set to true after the window is
                            // blurred; isCall is set only then. On failure the pickers unlock at
                            // once.
                            rtcService.onCall(currentParkInfo.getParkId(), mid, (success) -> {
                                if (success) {
                                    handler.sendEmptyMessageDelayed(2, 120000);
                                    BlurBehind.getInstance().execute(requireContext(), requireActivity().getWindow().getDecorView(), () -> {
                                        Intent intent = new Intent(getActivity(), OnCallActivity.class);
                                        intent.putExtra("channel", tv_lane_name.getText().toString());
                                        intent.putExtra("active", true);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                                        isCall = true;
                                    });
                                } else {
                                    tv_parkname.setClickable(true);
                                    EventBus.getDefault().post(new FirstEvent("false"));
                                    tv_lane_name.setClickable(true);
                                    isCall = false;
                                    ToasUtil.showNormalShort(getActivity(), "发起失败，请稍候重试");
                                }
                            });
                        }

                    } else {
                        ToasUtil.showNormalShort(requireContext(), "请选择通道");
                    }
                } else {
                    ToasUtil.showNormalShort(requireContext(), "请选择通道");
                }
                break;
            case R.id.tv_open:
                if (!AppContants.IS_SIGNIN) {
                    ToasUtil.showNormalShort(requireContext(), "请签到");
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                    return;
                }
                if (tv_lane_name.getLaneInfo() == null) {
                    ToasUtil.showNormalShort(requireContext(), "请选择通道");
                    return;
                }
                // openType mirrors the numeric type as a string for the request. 2 uses
                // the reason dialog; 0, 1, 3 and 4 use OpenOtherDialog.
                openType = "2";
                openGate(2);
                break;
            case R.id.tv_close:
                if (!AppContants.IS_SIGNIN) {
                    ToasUtil.showNormalShort(requireContext(), "请签到");
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                    return;
                }
                if (tv_lane_name.getLaneInfo() == null) {
                    ToasUtil.showNormalShort(requireContext(), "请选择通道");
                    return;
                }
                openType = "3";
                openGate(3);
                break;
            case R.id.tv_more:
                if (!AppContants.IS_SIGNIN) {
                    ToasUtil.showNormalShort(requireContext(), "请签到");
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                    return;
                }
                if (tv_lane_name.getLaneInfo() == null) {
                    ToasUtil.showNormalShort(requireContext(), "请选择通道");
                    return;
                }
                // Built once and reused. Its three actions map to types 0, 1 and 4.
                if (emergencyPopup == null) {
                    emergencyPopup = new EmergencyPopup(requireContext(), new EmergencyPopup.OnActionCallback() {
                        @Override
                        public void onOpen() {
                            openType = "0";
                            openGate(0);
                        }

                        @Override
                        public void onClose() {
                            openType = "1";
                            openGate(1);
                        }

                        @Override
                        public void onCancel() {
                            openType = "4";
                            openGate(4);
                        }
                    });
                }
                emergencyPopup.showAsDropDown(view, 0, 10);
                emergencyPopup.update();
                break;
            // The park popup is built once, from the parks loaded at that moment. Choosing a
            // different park stores it, sends it as JSON to the overview fragment and loads its
            // lanes if they are not cached. Any choice clears the lane and hides the monitor
            // button.
            case R.id.tv_parkname:
                if (chooseParkPopup == null) {
                    List<ParkInfo> infos = new ArrayList<>();
                    infos.addAll(parkInfoMap.values());
                    chooseParkPopup = new ChooseParkPopup(requireContext(), infos, (info) -> {
                        chooseParkPopup.dismiss();
                        tv_lane_name.setText("");
                        tv_lane_name.setLaneInfo(null);
                        tv_monitor.setVisibility(View.GONE);
                        if (!currentParkInfo.getParkId().equals(info.getParkId())) {
                            currentParkInfo = info;
                            tv_parkname.setText(info.getParkName());
                            if (!tv_parkname.getText().toString().equals(App.getApp().getSpUtil().getcarParkName())) {
                                App.getApp().getSpUtil().setcarParkName(info.getParkName());
                                App.getApp().getSpUtil().setcarParkId(info.getParkId());
                                App.getApp().getSpUtil().setIsShowFirstWord(info.getIsShowFirstWord());
                                App.getApp().getSpUtil().setProvinceName(info.getProvinceName());
                                // Assumes a fragment tagged "fragmentOverview" exists and is a
                                // BaseCPFragment.
                                BaseCPFragment fragment = (BaseCPFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fragmentOverview");
                                CarParkDataBean carParkDataBean = new CarParkDataBean();
                                carParkDataBean.setCarParkName(info.getParkName());
                                carParkDataBean.setCarParkId(info.getParkId());
                                carParkDataBean.setDisabeldSelect("false");
                                carParkDataBean.setUID(App.getApp().getSpUtil().getUID());
                                carParkDataBean.setIsShowFirstWord(info.getIsShowFirstWord());
                                carParkDataBean.setProvinceName(info.getProvinceName());
                                fragment.setUrlData(new Gson().toJson(carParkDataBean));
                            }
                            if (currentParkInfo == null || currentParkInfo.getLaneList() == null)
                                getChannelByPark(info.getParkId(), null);

                        }
                    });
                }
                chooseParkPopup.showAsDropDown(view, 0, 10);
                chooseParkPopup.update();
                break;
            // Opens the lane popup. With no cached lanes it loads them first and then clicks
            // itself again. The callback's check stops that repeat when loading failed, so a
            // failure shows one message rather than looping.
            case R.id.tv_lane_name:
                if (TextUtils.isEmpty(car_ParkId)) {
                    ToasUtil.showNormalShort(requireContext(), "车场不能为空");
                    return;
                }
                if (currentParkInfo == null || currentParkInfo.getLaneList() == null) {
                    getChannelByPark(currentParkInfo == null ? car_ParkId : currentParkInfo.getParkId(), () -> {
                        if (currentParkInfo == null || currentParkInfo.getLaneList() == null) {
                            ToasUtil.showNormalShort(requireContext(), "获取通道信息失败");
                            return;
                        }
                        tv_lane_name.performClick();
                    });
                } else {
                    // State 0 means the popup is closed. A tap opens it and sets 1, and a tap
                    // while it shows resets the state to 0. Picking a lane stores it as both the
                    // current and the operator lane, hides the monitor button and asks getLiveUrl
                    // whether the lane has a stream.
                    if (tv_lane_name.getState() == 0) {
                        tv_lane_name.setState(1);
                        popup = new LaneListPopup(getContext(), currentParkInfo.getLaneList(), new LaneListPopup.EventCallback() {
                            @Override
                            public void onItemClick(ParkInfo.LaneInfo info) {
                                tv_lane_name.setState(0);
                                lastLaneName = info.getLaneName();
                                tv_lane_name.setText(lastLaneName);
                                tv_lane_name.setLaneInfo(info);
                                laneNo = info.getLaneId();
                                oldLaneNo = info.getLaneId();
                                tv_monitor.setVisibility(View.GONE);
                                oldMid = info.getMid();
                                mid = info.getMid();
                                getLiveUrl(currentParkInfo.getParkId());
                            }

                            @Override
                            public void onDismiss() {
                                tv_lane_name.setState(0);
                            }
                        });
                        popup.showAsDropDown(view, 0, 10);
                        popup.update();
                    } else {
                        tv_lane_name.setState(0);
                    }
                }
                break;
            // Opens the full photo with a shared-element transition named "photo_view".
            case R.id.iv_car_img:
                Intent intent = new Intent(requireContext(), PhotoViewActivity.class);
                intent.putExtra("imgurl", imagePath);
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                iv_car_img,
                                "photo_view");
                startActivity(intent, options.toBundle());
                break;
        }
    }

    /**
     * enabled true means audible: volume 1 or an enabled track, and the unmute icon.
     */
    public void setAudioEnable(View onFullView, boolean enabled) {
        // Only the flag of the stream matching the view's type changes; the other stream keeps its
        // state. The player is expected to exist when a PlayerView is passed.
        if (onFullView instanceof PlayerView) {
            nodePlayer.setVolume(enabled ? 1 : 0);
            isMuteMonitor = !enabled;
        } else {
            if (audioTrack != null) {
                audioTrack.setEnabled(enabled);
            }
            isMuteRTC = !enabled;
        }
        if (enabled) {
            iv_audio.setImageResource(R.drawable.ic_unmute);
        } else {
            iv_audio.setImageResource(R.drawable.ic_mute);
        }
    }

    /**
     * Receives the views back from full screen. onFullView returns to the large slot and
     * onFloatView, when non-null, to the float, with renderers fitted. The audio icon follows the
     * large stream's flag.
     */
    public void backFull(View onFullView, View onFloatView) {
        isFullState = false;
        rl_player_container.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_player_container.addView(onFullView, 0, layoutParams);
        if (onFullView instanceof PlayerView) {
            if (isMuteMonitor) {
                iv_audio.setImageResource(R.drawable.ic_mute);
            } else {
                iv_audio.setImageResource(R.drawable.ic_unmute);
            }
        } else {
            ((SurfaceViewRenderer) onFullView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            if (isMuteRTC) {
                iv_audio.setImageResource(R.drawable.ic_mute);
            } else {
                iv_audio.setImageResource(R.drawable.ic_unmute);
            }
        }
        if (onFloatView != null) {
            draggroup.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(DisplayUtil.dip2px(requireContext(), 130), DisplayUtil.dip2px(requireContext(), 73));
            draggroup.addView(onFloatView, 0, layoutParams1);
            if (!(onFloatView instanceof PlayerView))
                ((SurfaceViewRenderer) onFloatView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else
            draggroup.setVisibility(View.GONE);
    }

    /**
     * Called when the monitor is closed from full screen. The player is released and its record
     * ended, and a renderer passed in, meaning a call is still open, becomes the large, filled
     * view.
     */
    public void closeMonitor(SurfaceViewRenderer surfaceViewRenderer) {
        isFullState = false;
        if (nodePlayer != null) {
            nodePlayer.stop();
            nodePlayer.release();
            flowSave("2");
        }
        nodePlayer = null;
        draggroup.setVisibility(View.GONE);
        if (surfaceViewRenderer != null) {
            rl_player_container.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_player_container.addView(surfaceViewRenderer, 0, layoutParams1);
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            if (isMuteRTC)
                iv_audio.setImageResource(R.drawable.ic_mute);
            else
                iv_audio.setImageResource(R.drawable.ic_unmute);
        } else
            rl_player_container.setVisibility(View.GONE);
    }

    /**
     * Counterpart of closeMonitor for the call. It hangs up, unlocks the pickers and puts a
     * returned player view into the large slot.
     */
    public void closeRemote(PlayerView playerView) {
        isFullState = false;
        if (rtcService != null) {
            rtcService.onHangUp();
        }
        tv_parkname.setClickable(true);
        EventBus.getDefault().post(new FirstEvent("false"));
        tv_lane_name.setClickable(true);
        if (playerView != null) {
            rl_player_container.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_player_container.addView(playerView, 0, layoutParams1);
            if (isMuteMonitor)
                iv_audio.setImageResource(R.drawable.ic_mute);
            else
                iv_audio.setImageResource(R.drawable.ic_unmute);
        } else
            rl_player_container.setVisibility(View.GONE);
    }

    /**
     * Closes a floating monitor without moving any other view.
     */
    public void closeFloatMonitor() {
        if (nodePlayer != null) {
            nodePlayer.stop();
            nodePlayer.release();
            flowSave("2");
        }
        nodePlayer = null;
        draggroup.setVisibility(View.GONE);
    }

    /**
     * Hangs up a floating call and unlocks the pickers, leaving the large slot as it is.
     */
    public void closeFloatRemote() {
        if (rtcService != null) {
            rtcService.onHangUp();
        }
        tv_parkname.setClickable(true);
        EventBus.getDefault().post(new FirstEvent("false"));
        tv_lane_name.setClickable(true);
        draggroup.setVisibility(View.GONE);
    }

    /**
     * Uploads a sign-in record (type "0") covering all the account's parks. Success means
     * message.code is 200: the flags are set and both services are bound with BIND_AUTO_CREATE.
     * Their connection callbacks read car_ParkIds when they run, not at this point. Each failure
     * inside the request stores the signed-out state.
     */
    private void sendSignInOrOutRecord(String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operation_type", type);
            jsonObject.put("customer_service_account", App.getApp().getUserBean().getResultObj().getUserName());
            jsonObject.put("customer_service", App.getApp().getUserBean().getResultObj().getUserNickname());
            jsonObject.put("operation_terminal", "1");
            jsonObject.put("session_id", App.getApp().getSpUtil().getUID());
            jsonObject.put("car_park_ids", car_ParkIds);
            OkGo.<String>post(UrlConfig.UPLOAD_SIGN_RECORD).upJson(jsonObject).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.debug(TAG, "上传签到签退记录-->> " + response.body());
                    try {
                        JSONObject object = new JSONObject(response.body());
                        if (object.optJSONObject("message") != null && object.optJSONObject("message").optInt("code") == 200) {
                            AppContants.IS_SIGNIN = true;
                            App.getApp().getSpUtil().setSignin(true);
                            ToasUtil.showNormalShort(requireContext(), "签到成功");
                            requireActivity().bindService(new Intent(requireActivity(), WebSocketRTCService.class),
                                    rtcConnection, Context.BIND_AUTO_CREATE);
                            requireActivity().bindService(new Intent(requireActivity(), GetCorrectSetvice.class), correctConnection, Context.BIND_AUTO_CREATE);
                        } else {
                            AppContants.IS_SIGNIN = false;
                            App.getApp().getSpUtil().setSignin(false);
                            ToasUtil.showNormalShort(requireContext(), "签到失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppContants.IS_SIGNIN = false;
                        App.getApp().getSpUtil().setSignin(false);
                        ToasUtil.showNormalShort(requireContext(), "签到失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    AppContants.IS_SIGNIN = false;
                    App.getApp().getSpUtil().setSignin(false);
                    LogUtil.debug(TAG, "上传签到失败记录-->> " + response);
                    ToasUtil.showNormalShort(requireContext(), "签到失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppContants.IS_SIGNIN = false;
            App.getApp().getSpUtil().setSignin(false);
            LogUtil.debug(TAG, "上传签到失败记录-->> " + e);
            ToasUtil.showNormalShort(requireContext(), "签到失败");
        }
    }


    /**
     * Runs when the call service's socket opens. The loading dialog and the cover go away.
     */
    @Override
    public void onWebSocketOpen() {
        requireActivity().runOnUiThread(() -> {
            if (dialog != null)
                dialog.cancel();
            fl_cover_bg.setVisibility(View.GONE);
        });
    }

    /**
     * An incoming call for one of this account's parks goes to join on the UI thread. A call for
     * any other park is rejected when the service is bound.
     */
    @Override
    public void onJoin(JSONObject data) {
        String parkId = data.optString("car_park_id");
        ParkInfo parkInfo = parkInfoMap.get(parkId);
        if (parkInfo == null)
            if (rtcService != null) {
                rtcService.onReject();
                return;
            }
        requireActivity().runOnUiThread(() -> join(data));
    }

    /**
     * Call ended. An accepted call is logged first, while lane, plate and start time still hold
     * the call's values. Frames are cut off before the renderer is released, wait message 2 is
     * dropped, the renderer is removed from wherever it sits, and mid, the match list and the
     * ringing notification are reset.
     */
    @Override
    public void onClose(boolean isMainClosed) {
        requireActivity().runOnUiThread(() -> {
            System.out.println("webrtc close --->>");
            //上传协助日志
            if (AppContants.IS_RECEIVE_RTC) {
                uploadRemoteLog();
            }

            Intent intent = new Intent();
            intent.setAction("com.milevia.callcenter.action.rtc_close");
            intent.setPackage("com.milevia.callcenter");
            App.getApp().getSpUtil().setCall(false);
            getActivity().sendBroadcast(intent);
            if (remoteProxyRenderer != null) {
                remoteProxyRenderer.setTarget(null);
            }
            remote_view.setVisibility(View.GONE);
            remote_view.release();
            rootEglBase = null;

            isCall = false;
            handler.removeMessages(2);
            tv_parkname.setClickable(true);
            EventBus.getDefault().post(new FirstEvent("false"));
            tv_lane_name.setClickable(true);
            if (remote_view.getParent() instanceof DragViewGroup) {
                draggroup.setVisibility(View.GONE);
            } else {
                rl_player_container.removeView(remote_view);
                rl_player_container.setVisibility(View.GONE);
            }
            audioTrack = null;

            AppContants.IS_RECEIVE_RTC = false;
            isMuteRTC = false;
            mid = oldMid;
            ll_exception.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            matchList.clear();
            correctAdapter.notifyDataSetChanged();
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(AppContants.NOTIFICATION_ID);
        });
        // Runs straight away on the calling thread, before the queued UI work above.
        oldLaneNo = laneNo;
    }

    @Override
    public void onAddLocalStream(MediaStream localStream) {
    }

    /**
     * Uses the first remote audio track and applies the current mute flag to it, so a mute chosen
     * earlier carries over to a new stream. The arrival time becomes the call's start for the
     * durations.
     */
    @Override
    public void onAddRemoteStream(MediaStream remoteStream) {
        System.out.println("onAddRemoteStream --->> " + isMuteRTC);
        if (remoteStream.audioTracks != null && remoteStream.audioTracks.size() > 0) {
            handler.sendEmptyMessage(12);
            audioTrack = remoteStream.audioTracks.get(0);
            if (isMuteRTC) {
                audioTrack.setEnabled(false);
            } else {
                audioTrack.setEnabled(true);
            }
        }

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onScreenShot(String path) {

    }

    @Override
    public void onReconnected() {

    }

    /**
     * While a correction task is open, a reconnecting call is hung up instead. Otherwise the
     * renderer is rebuilt when its EGL context is gone and moved into the large slot, the call is
     * accepted again with the new context and sink, and join runs again with the call data.
     */
    @Override
    public void onReconnectionning(JSONObject data) {
        //纠牌的时候中断协助
        if (AppContants.IS_CORRECTING && rtcService != null) {
            rtcService.onHangUp();
            tv_parkname.setClickable(true);
            EventBus.getDefault().post(new FirstEvent("false"));
            tv_lane_name.setClickable(true);
            return;
        }

        System.out.println("onReconnectionning --================================>> " + rootEglBase);
        requireActivity().runOnUiThread(() -> {
            if (rootEglBase == null || !rootEglBase.hasSurface()) {
                rl_player_container.setVisibility(View.VISIBLE);
                remote_view.release();
                rootEglBase = EglBase.create();
                remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                remote_view.setZOrderMediaOverlay(true);
                remote_view.setEnableHardwareScaler(true);
                remote_view.init(rootEglBase.getEglBaseContext(), null);
                remoteProxyRenderer = new ProxyVideoSink();
                remoteProxyRenderer.setTarget(remote_view);
                System.out.println("reinit remoteview ================================ "+rootEglBase);
            }
            rl_player_container.setVisibility(View.VISIBLE);
            if (!(rl_player_container.getChildAt(0) instanceof SurfaceViewRenderer)) {
                draggroup.removeView(remote_view);
                rl_player_container.removeView(nodeplayerview);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl_player_container.addView(remote_view, 0, layoutParams1);
                remote_view.setVisibility(View.VISIBLE);
                remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                tv_title.setText("远程协助中");
                tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_calling, 0, 0, 0);
            }
            rtcService.onAccept(rootEglBase, remoteProxyRenderer);
            isCall = true;
            join(data);
        });
    }

    /**
     * Takes over the screen for an incoming call. AcsMainActivity opens with index 1, full screen
     * and popups close, and a monitor of another park is stopped. The call's plate, robot id, lane
     * and park become current and are stored, the pickers lock and the microphone is muted.
     * Depending on isCall and the lane, the call is then accepted, or a notification rings and the
     * call screen opens.
     */
    private void join(JSONObject data) {
        try {
            LogUtil.debug(TAG, "有机器人进入房间 -->> " + data);
            Intent intent = new Intent(requireActivity(), AcsMainActivity.class);
            intent.putExtra("index", 1);
            startActivity(intent);
            if (isFullState)
                activity.backFull();
            if (popup != null)
                popup.dismiss();
            if (emergencyPopup != null)
                emergencyPopup.dismiss();
            if (chooseParkPopup != null)
                chooseParkPopup.dismiss();
            String parkId = data.optString("car_park_id");

            // Compares against the park shown before this call.
            if (!currentParkInfo.getParkId().equals(parkId) && nodePlayer != null) {
                nodePlayer.stop();
                nodePlayer.release();
                nodePlayer = null;
                flowSave("2");
                if (nodeplayerview.getParent() instanceof DragViewGroup) {
                    draggroup.removeView(nodeplayerview);
                }
                rl_player_container.setVisibility(View.GONE);
                draggroup.setVisibility(View.GONE);
            }

            // serial_no is the robot id. It is used as mid and also saved as the operator's lane
            // mid.
            newPlate = plate = data.optString("plate_no");
            oldMid = data.optString("serial_no");
            mid = data.optString("serial_no");
            laneNo = data.optString("lane_no");
            currentParkInfo = parkInfoMap.get(parkId);
            tv_parkname.setText(currentParkInfo.getParkName());
            tv_parkname.setClickable(false);
            EventBus.getDefault().post(new FirstEvent("true"));
            App.getApp().getSpUtil().setcarParkName(tv_parkname.getText().toString());
            App.getApp().getSpUtil().setcarParkId(currentParkInfo.getParkId());
            App.getApp().getSpUtil().setIsShowFirstWord(currentParkInfo.getIsShowFirstWord());
            App.getApp().getSpUtil().setProvinceName(currentParkInfo.getProvinceName());
            tv_lane_name.setClickable(false);
            audioManager.setMicrophoneMute(true);
            // This branch handles an answer to the operator's own request: isCall is set after a
            // successful onCall, and the lane matches the one the operator chose. currentParkInfo
            // was just looked up by this parkId, so the park test holds whenever the map's keys
            // equal their parks' ids, as getCarParkList builds them.
            if (isCall && currentParkInfo.getParkId().equals(parkId) && laneNo.equals(oldLaneNo)) {
                System.out.println("websocket onmessage -->> " + laneNo + "ssssssss" + oldLaneNo);
                App.getApp().getSpUtil().setCall(false);
                Intent acceptIntent = new Intent();
                acceptIntent.setAction("com.milevia.callcenter.action.remote");
                acceptIntent.putExtra("accept", true);
                acceptIntent.setPackage("com.milevia.callcenter");
                getContext().sendBroadcast(acceptIntent);
                AppContants.IS_RECEIVE_RTC = true;
                getLiveUrl(parkId);
                isCall = false;
                return;
            }
            List<ParkInfo.LaneInfo> laneList = currentParkInfo.getLaneList();
            boolean isExistRemoteView = false;
            // A renderer whose container is visible means call video is already on screen, so no
            // ringing notification is posted.
            if (remote_view.getParent() != null) {
                if (((View) remote_view.getParent()).getVisibility() == View.VISIBLE) {
                    isExistRemoteView = true;
                }
            }
            // From here on, the call's lane is the fallback lane.
            oldLaneNo = laneNo;
            if (laneList != null) {
                for (ParkInfo.LaneInfo info : laneList) {
                    if (info.getMid() != null && info.getMid().equals(mid)) {
                        info.setLaneId(laneNo);
                        lastLaneName = info.getLaneName();
                        tv_lane_name.setText(lastLaneName);
                        tv_lane_name.setLaneInfo(info);
                        if (!isExistRemoteView)
                            createNotification(currentParkInfo.getParkName(), info.getLaneName(), plate);
                        break;
                    }
                }
                // If isCall is set, the call is accepted through the remote broadcast. Otherwise
                // the call screen opens over a blurred copy of the window.
                if (!isCall) {
                    BlurBehind.getInstance().execute(requireContext(),
                            requireActivity().getWindow().getDecorView(), new BlurBehind.OnBlurCompleteListener() {
                                @Override
                                public void onBlurComplete() {
                                    Intent intent = new Intent(getActivity(), OnCallActivity.class);
                                    intent.putExtra("channel", tv_lane_name.getText().toString());
                                    startActivity(intent);
                                    isCall = false;
                                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                                }
                            });
                } else {
                    Intent acceptIntent = new Intent();
                    acceptIntent.setAction("com.milevia.callcenter.action.remote");
                    acceptIntent.putExtra("accept", true);
                    acceptIntent.setPackage("com.milevia.callcenter");
                    getContext().sendBroadcast(acceptIntent);
                    AppContants.IS_RECEIVE_RTC = true;
                }
            } else {
                // Lanes are not cached, so they are loaded first, which also selects the lane with
                // the matching mid. The same accept-or-ring choice then runs.
                getChannelByPark(currentParkInfo.getParkId(), () -> {
                    if (isCall) {
                        App.getApp().getSpUtil().setCall(false);
                        Intent acceptIntent = new Intent();
                        acceptIntent.setAction("com.milevia.callcenter.action.remote");
                        acceptIntent.putExtra("accept", true);
                        acceptIntent.setPackage("com.milevia.callcenter");
                        getContext().sendBroadcast(acceptIntent);
                        AppContants.IS_RECEIVE_RTC = true;
                        getLiveUrl(parkId);
                    } else {
                        createNotification(currentParkInfo.getParkName(), tv_lane_name.getText().toString(), plate);
                        BlurBehind.getInstance().execute(requireContext(),
                                requireActivity().getWindow().getDecorView(), new BlurBehind.OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {
                                        Intent intent = new Intent(getActivity(), OnCallActivity.class);
                                        intent.putExtra("channel", tv_lane_name.getText().toString());
                                        startActivity(intent);
                                        isCall = false;
                                        getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                                    }
                                });
                    }
                });
            }
            // Looks up the call lane's stream so the monitor button can be offered.
            getLiveUrl(parkId);
        } catch (Exception e) {
            // Any failure unlocks the pickers again.
            e.printStackTrace();
            tv_parkname.setClickable(true);
            EventBus.getDefault().post(new FirstEvent("false"));
            tv_lane_name.setClickable(true);
        }

    }

    /**
     * Reloads parks on every resume, which is skipped if a load is already running. A stored
     * pending-call flag reopens the call screen for the last lane and is then cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
        getCarParkList();
        //远程协助通话
        if (App.getApp().getSpUtil().hasCall()) {
            Intent intent = new Intent(getActivity(), OnCallActivity.class);
            System.out.println("55555555555555555");
            intent.putExtra("channel", lastLaneName);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.bottom_in, 0);
            App.getApp().getSpUtil().setCall(false);
        }
    }

    /**
     * Posts the incoming-call notification under NOTIFICATION_ID. The same id is cancelled on
     * accept, on reject, on call end and on screen off.
     */
    private void createNotification(String parkName, String laneName, String plateNo) {
        // On API 33 and above, if notifications are disabled, event "Notification" is posted
        // instead and nothing rings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!getActivity().getSystemService(NotificationManager.class).areNotificationsEnabled()) {
                EventBus.getDefault().post(new FirstEvent("Notification"));
                return;
            }
        }
        // Both branches use request code 100 and an immutable PendingIntent, which API 31 and
        // above requires. The intent carries the lane shown when the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity(), "new_client");
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("有用户请求远程协助")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("您收到一条通知")
                    .setContentText("远程协助通话请求")
                    .setContentInfo(plateNo)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getActivity(), 100, new Intent(getActivity(), OnCallActivity.class).putExtra("channel", tv_lane_name.getText().toString()), PendingIntent.FLAG_IMMUTABLE));
            Notification notification = builder.build();
            // FLAG_INSISTENT repeats the sound until the notification is cancelled or opened. The
            // notification is posted through the app's channel manager under the shared id.
            notification.flags |= Notification.FLAG_INSISTENT;
            App.notificationChannelManager.notify(AppContants.NOTIFICATION_ID, notification);
        } else {
            // Below API 31 the system manager posts it with the app's raw call sound and a
            // vibration pattern of 0 ms wait, 10000 ms on, 1000 ms off and 1000 ms on.
            // FLAG_ONE_SHOT lets the PendingIntent fire only once.
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.call);
            notificationManager.notify(AppContants.NOTIFICATION_ID, new NotificationCompat.Builder(getActivity(), "new_client")
                    .setTicker("有用户请求远程协助") //在系统顶部弹出的运行提示
                    .setSound(uri)//音频
                    .setVibrate(new long[]{0, 10000, 1000, 1000})//震动
                    .setContentTitle("您收到一条通知") //通知栏中的标题
                    .setContentText("远程协助通话请求") //通知栏中的内容
                    .setWhen(System.currentTimeMillis())
                    .setContentInfo(plateNo)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity(getActivity(), 100, new Intent(getActivity(), OnCallActivity.class).putExtra("channel", tv_lane_name.getText().toString()), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE))
                    .build());
        }
    }

    /**
     * Finds the current lane's stream. findCameras flattens the device tree, and the first entry
     * whose lane id equals laneNo, read when the response arrives, sets liveUrl, nodeId, serial
     * and type and shows the monitor button. With no match these fields and the button keep their
     * state. Empty trees and failures hide the button.
     */
    private void getLiveUrl(String car_parkId) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("carParkId", car_parkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<String> request = OkGo.<String>post(UrlConfig.GET_DEVICE_TREE).upJson(jsonObject.toString());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    ParkTreeBean parkTreeBean = JSON.parseObject(response.body(), ParkTreeBean.class);
                    if (parkTreeBean.getMessage() != null && parkTreeBean.getMessage().getErrorCode().equals("200")
                            && parkTreeBean.getResultObj() != null && parkTreeBean.getResultObj().size() > 0) {
                        //监控
                        List<ParkBeanItem> parkBeanItemList = parkTreeBean.getResultObj();
                        MonitorPark monitorPark = new MonitorPark();
                        List<MonitorPark.LaneData> list = new ArrayList<>();
                        // Park id and name come from the first root node's external object.
                        monitorPark.setParkId(parkTreeBean.getResultObj().get(0).getExternalObj().getCar_park_id());
                        monitorPark.setParkName(parkTreeBean.getResultObj().get(0).getExternalObj().getCar_park_name());
                        monitorPark.setLaneData(list);
                        findCameras(parkBeanItemList, null, monitorPark);
                        if (monitorPark.getLaneData() != null && monitorPark.getLaneData().size() > 0) {
                            int i = 0;
                            for (MonitorPark.LaneData laneData : monitorPark.getLaneData()) {
                                try {
                                    if (laneData.getLaneId() != null && laneData.getLaneId().equals(laneNo)) {
                                        liveUrl = laneData.getLiveUrl();
                                        nodeId = laneData.getNodeId();
                                        cameraSeriesNo = laneData.getCameraSeriesNo();
                                        cameraType = laneData.getCamera_type();
                                        tv_monitor.setVisibility(View.VISIBLE);
                                        // Without a serial, the record uses park id, lane id and
                                        // list position; "P1_L3_2" is the third entry.
                                        if (TextUtils.isEmpty(cameraSeriesNo)) {
                                            cameraSeriesNo = monitorPark.getParkId() + "_" + laneData.getLaneId() + "_" + i;
                                        }
                                        break;
                                    }
                                } catch (Exception e) {
                                    Log.e("", "" + e);
                                }
                                // Position in the flattened list, counted even when an entry
                                // throws.
                                i++;
                            }
                        } else {
                            tv_monitor.setVisibility(View.GONE);
                        }
                    } else {
                        tv_monitor.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    tv_monitor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                tv_monitor.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Depth-first walk. A node with children is descended with itself as the parent. A leaf of
     * node type "4100" becomes an entry whose stream fields come from the leaf and whose lane
     * fields come from its parent. Leaves of other types are skipped, and entries are appended in
     * tree order, which getLiveUrl's index relies on.
     */
    private void findCameras(List<ParkBeanItem> list, ParkBeanItem parent, MonitorPark monitorPark) {
        for (ParkBeanItem item : list) {
            if (item.getChildList() == null) {
                if (item.getNodeType().equals("4100")) {
                    MonitorPark.LaneData laneData = new MonitorPark.LaneData();
                    laneData.setCameraSeriesNo(item.getExternalObj().getSeries_no());
                    laneData.setCamera_type(item.getExternalObj().getCamera_type());
                    laneData.setLiveUrl(item.getExternalObj().getRtmp());
                    laneData.setCoverPath(App.getApp().getCoverPath().get(item.getExternalObj().getSeries_no()));
                    laneData.setSeriesNo(parent.getExternalObj().getSeries_no());
                    laneData.setLaneName(parent.getExternalObj().getLane_name());
                    laneData.setLaneId(parent.getExternalObj().getLane_id());
                    laneData.setMid(parent.getExternalObj().getMid());
                    laneData.setNodeId(item.getNodeId());
                    monitorPark.getLaneData().add(laneData);
                }
            } else {
                findCameras(item.getChildList(), item, monitorPark);
            }
        }
    }

    /**
     * Pairs with the analytics onResume call.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
    }

    /**
     * Fetches the stream URL for a node id and plays it on the player built by tv_monitor. The URL
     * is kept in liveUrl so the next open plays at once. A missing result or a failure hides the
     * monitor button.
     */
    private void getRtmpLiveUrl(String id) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("node_id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest<String> request = OkGo.<String>post(UrlConfig.GET_LIVE_URL).upJson(jsonObject.toString());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    LiveUrl liveUrlBean = JSON.parseObject(response.body(), LiveUrl.class);
                    if (liveUrlBean != null && liveUrlBean.getResultObj() != null && liveUrlBean.getResultObj().size() > 0) {
                        liveUrl = liveUrlBean.getResultObj().get(0).getRtmp();
                        nodePlayer.setMediaItem(MediaItem.fromUri(liveUrl));
                        nodePlayer.prepare();
                        nodePlayer.play();
                    } else {
                        tv_monitor.setVisibility(View.GONE);
                        ToasUtil.showNormalShort(requireContext(), "获取播放地址失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_monitor.setVisibility(View.GONE);
                    ToasUtil.showNormalShort(requireContext(), "获取播放地址失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                tv_monitor.setVisibility(View.GONE);
                ToasUtil.showNormalShort(requireContext(), "获取播放地址失败");
            }
        });
    }

    /**
     * Shows a correction task from the polling service, unless a call is accepted or the park is
     * not one of this account's. A new task restarts the 120 s end timer. The task's plate, robot
     * and lane become current and the lane is selected. The trigger and matches are then loaded,
     * after the lanes if those are not cached.
     */
    @Override
    public void onGetCorrectResult(ActualCorrectBean.DataBean correctBean) {
        //如果正在进行远程协助中，不显示纠牌弹窗
        if (AppContants.IS_RECEIVE_RTC)
            return;
        String parkId = correctBean.getCarParkId();
        ParkInfo parkInfo = parkInfoMap.get(parkId);
        if (parkInfo == null)
            return;
        AppContants.IS_CORRECTING = true;
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 120000);
        if (popup != null)
            popup.dismiss();
        if (emergencyPopup != null)
            emergencyPopup.dismiss();
        if (chooseParkPopup != null)
            chooseParkPopup.dismiss();
        newPlate = plate = correctBean.getPlateNo();
        mid = correctBean.getMid();
        laneNo = correctBean.getLaneNo();
        currentParkInfo = parkInfo;
        tv_parkname.setText(currentParkInfo.getParkName());
        List<ParkInfo.LaneInfo> laneList = currentParkInfo.getLaneList();
        if (laneList != null) {
            for (ParkInfo.LaneInfo info : laneList) {
                if (info.getMid() != null && info.getMid().equals(mid)) {
                    info.setLaneId(laneNo);
                    lastLaneName = info.getLaneName();
                    tv_lane_name.setText(lastLaneName);
                    tv_lane_name.setLaneInfo(info);
                    break;
                }
            }
            getParkInfo();
        } else {
            getChannelByPark(parkId, () -> {
                getParkInfo();
            });
        }
        getLiveUrl(parkId);
        // The top activity is compared by class name. A tip screen opens when AcsMainActivity is
        // not on top, or when it is on top but isOnDutyFragment() returns false; an empty result
        // shows nothing.
        if (!TextUtils.isEmpty(DeviceUtil.getTopActivity(getContext()))) {
            if (!DeviceUtil.getTopActivity(getContext()).equals("com.milevia.callcenter.ui.AcsMainActivity")) {
                startActivity(new Intent(getContext(), CpCorrectTaskTipsActivity.class));
                getActivity().overridePendingTransition(R.anim.bottom_in, 0);
            } else {
                AcsMainActivity acsMainActivity = (AcsMainActivity) getActivity();
                if (acsMainActivity != null && !acsMainActivity.isOnDutyFragment()) {
                    startActivity(new Intent(getContext(), CpCorrectTaskTipsActivity.class));
                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                }
            }
        }
    }

    /**
     * Uploads the assistance log for the ended call, preferring the selected lane's id. The image
     * path is cut to what the pattern captures plus ".jpg", so "<host>/a/b.jpg" becomes "a/b.jpg";
     * without a match the full path is sent. The response is not read.
     */
    private void uploadRemoteLog() {
        try {
            String laneId = tv_lane_name.getLaneInfo() != null && !TextUtils.isEmpty(tv_lane_name.getLaneInfo().getLaneId()) ? tv_lane_name.getLaneInfo().getLaneId() : laneNo;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("optType", "2");
            jsonObject.put("channelId", laneId);
            jsonObject.put("channelName", tv_lane_name.getText().toString());
            jsonObject.put("plateNo", plate);
            jsonObject.put("startTime", TimeUtil.longToStr(startTime));
            jsonObject.put("endTime", TimeUtil.longToStr(System.currentTimeMillis()));
            jsonObject.put("assistTime", TimeUtil.parseTime(System.currentTimeMillis() - startTime));
            jsonObject.put("assistorId", App.getApp().getUserBean().getResultObj().getId());
            jsonObject.put("assistor", App.getApp().getUserBean().getResultObj().getUserNickname());
            jsonObject.put("uuid", uuid);
            jsonObject.put("carParkId", currentParkInfo.getParkId());
            jsonObject.put("carParkName", currentParkInfo.getParkName());
            if (!TextUtils.isEmpty(imagePath)) {
                String path = imagePath;
                String regEx = "http://cloud.parking.example:9090/(.*?).jpg";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(imagePath);
                if (m.find()) {
                    path = m.group(1) + ".jpg";
                }
                jsonObject.put("imagePath", path);
            }
            LogUtil.debug(TAG, "上传协助记录-->> " + jsonObject.toString());
            OkGo.<String>post(UrlConfig.ADD_REMOTE_LOG)
                    .upString(jsonObject.toString(), MediaType.parse("application/text;charset=utf-8"))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the charge user of the current park. With no stored UID it does nothing, and the
     * callback never runs. A non-zero charge_user_id goes on to getDiscountable, while zero, a
     * missing field or a failed response stores false and completes.
     */
    private void getRole(HttpCallback callback) {
        if (!TextUtils.isEmpty(App.getApp().getSpUtil().getUID())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", App.getApp().getSpUtil().getUserId());
                jsonObject.put("UID", App.getApp().getSpUtil().getUID());
                jsonObject.put("car_park_id", currentParkInfo.getParkId());
                OkGo.<String>post(UrlConfig.CP_GET_ROLE)
                        .upString(jsonObject.toString(), MediaType.parse("application/text"))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                System.out.println("查询收费员-->> " + response.body());
                                try {
                                    JSONObject data = new JSONObject(response.body()).optJSONObject("data");
                                    if (data != null && data.optInt("charge_user_id") != 0) {
                                        DutyFragment.this.getDiscountable(data.optInt("charge_user_id"), callback);
                                    } else {
                                        discountParkMap.put(currentParkInfo.getParkId(), false);
                                        if (callback != null)
                                            callback.onComplete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    discountParkMap.put(currentParkInfo.getParkId(), false);
                                    if (callback != null)
                                        callback.onComplete();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                discountParkMap.put(currentParkInfo.getParkId(), false);
                                if (callback != null)
                                    callback.onComplete();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An is_send_discount of 1 stores true and records the charge user in operatorMap; any other
     * value stores false. Every response path runs the callback.
     */
    private void getDiscountable(int chargeUserId, HttpCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", currentParkInfo.getParkId());
            OkGo.<String>post(UrlConfig.CP_DISCOUNT_ABLE)
                    .upString(jsonObject.toString(), MediaType.parse("application/text"))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            System.out.println("查询是否允许减免-->> " + response.body());
                            try {
                                JSONObject data = new JSONObject(response.body()).optJSONObject("data");
                                if (data != null && data.optInt("is_send_discount") == 1) {
                                    discountParkMap.put(currentParkInfo.getParkId(), true);
                                    operatorMap.put(currentParkInfo.getParkId(), chargeUserId);

                                } else
                                    discountParkMap.put(currentParkInfo.getParkId(), false);
                                if (callback != null)
                                    callback.onComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                                discountParkMap.put(currentParkInfo.getParkId(), false);
                                if (callback != null)
                                    callback.onComplete();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            discountParkMap.put(currentParkInfo.getParkId(), false);
                            if (callback != null)
                                callback.onComplete();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the vehicle trigger for the current park and laneNo. The uuid is park id + plate +
     * time, with "openid" replacing a plate that starts with "无"; for example "P1" + "粤B123" +
     * time. The server's plate then replaces plate and newPlate. Every response ends with a match
     * search on plate.
     */
    private void getParkInfo() {
        try {
            uuid = currentParkInfo.getParkId() + (plate.startsWith("无") ? "openid" : plate) + TimeUtil.getTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("parkNo", currentParkInfo.getParkId());
            jsonObject.put("channelId", laneNo);
            OkGo.<String>post(UrlConfig.CP_CAR_INFO).upJson(jsonObject).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.debug(TAG, "获取车辆触发信息-->> " + response.body());
                    try {
                        System.out.println("获取车辆触发信息" + response.body());
                        ll_exception.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        ParkingInfo parkingInfo = JSON.parseObject(response.body(), ParkingInfo.class);
                        if (parkingInfo.getResCode() == 0 && parkingInfo.getParkNo() != null && parkingInfo.getParkNo().size() > 0) {
                            tv_title_correct.setVisibility(View.VISIBLE);
                            correctlayout.setVisibility(View.VISIBLE);
                            tv_park_name.setText(parkingInfo.getParkNo().get(0).getChannelName());
                            String plateNo = parkingInfo.getParkNo().get(0).getLicensePlateNumber();
                            plate = plateNo;
                            newPlate = plate;
                            // Empty or "无"-prefixed plates are displayed as "无车牌", while plate
                            // keeps the server's value.
                            if (TextUtils.isEmpty(plateNo) || plateNo.startsWith("无"))
                                plateNo = "无车牌";
                            tv_plate.setText(plateNo);
                            tv_in_time.setText("触发时间:" + parkingInfo.getParkNo().get(0).getTriggerTime());
                            imagePath = parkingInfo.getParkNo().get(0).getImagePath();
                            Glide.with(requireContext()).load(imagePath)
                                    .centerCrop()
                                    .placeholder(R.drawable.ic_cp_no_photo)
                                    .error(R.drawable.ic_cp_no_photo)
                                    .into(iv_car_img);
                        } else {
                            tv_title_correct.setVisibility(View.GONE);
                            correctlayout.setVisibility(View.GONE);
                        }
                        getMatchCarInfo(plate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_title_correct.setVisibility(View.GONE);
                        correctlayout.setVisibility(View.GONE);
                        getMatchCarInfo(plate);
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    tv_title_correct.setVisibility(View.GONE);
                    correctlayout.setVisibility(View.GONE);
                    getMatchCarInfo(plate);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches bills by plate for the current park. The list is cleared at once, but the adapter
     * is told only when a response arrives. Plates starting with "无" or "openid" are searched as
     * "无车牌". On success the count and the searched plate are shown, the plate passing through the
     * edit box filter, and discount permission is queried when unknown.
     */
    private void getMatchCarInfo(String searchPlate) {
        try {
            matchList.clear();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("parkNo", currentParkInfo.getParkId());
            searchPlate = searchPlate.startsWith("无") || searchPlate.startsWith("openid") ? "无车牌" : searchPlate;
            jsonObject.put("licensePlateNumber", searchPlate);
            String finalPlate = searchPlate;
            OkGo.<String>post(UrlConfig.CP_MATCH_CAR).upJson(jsonObject).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    System.out.println("match car -> " + response.body());
                    LogUtil.debug(TAG, "模糊匹配车辆信息-->> " + response.body());
                    try {
                        MatchInfo matchInfo = JSON.parseObject(response.body(), MatchInfo.class);
                        if (matchInfo.getResCode() == 0 && matchInfo.getParkNo() != null && matchInfo.getData().size() > 0) {
                            tv_match_count.setText("(" + matchInfo.getData().size() + ")");
                            et_plate.setText(finalPlate);
                            matchList.addAll(matchInfo.getData());
                            if (discountParkMap.get(currentParkInfo.getParkId()) == null)
                                getRole(null);
                        } else {
                            tv_match_count.setText("(0)");
                            Toast.makeText(getContext(), "暂未搜索到数据", Toast.LENGTH_SHORT).show();
                        }
                        correctAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    correctAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Type 2 opens the reason dialog fed by queryReasonBeans; the other types open
     * OpenOtherDialog. Both send the same body, with openType read when the operator confirms, and
     * both treat a response_code of 0 as success.
     */
    private void openGate(int type) {
        if (type == 2) {
            openGateDialog = new OpenGateDialog(requireContext(), getActivity(), queryReasonBeans, new OpenGateDialog.OnActionCallback() {
                @Override
                public void onConfirm(String reason) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("parkNo", currentParkInfo.getParkId());
                        jsonObject.put("channelId", laneNo);
                        jsonObject.put("openType", openType);
                        jsonObject.put("eventTime", TimeUtil.date2String(new Date()));
                        jsonObject.put("operatorID", App.getApp().getUserBean().getResultObj().getId());
                        jsonObject.put("textReason", reason);
                        OkGo.<String>post(UrlConfig.CP_OPEN_GATE).upJson(jsonObject).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                System.out.println("open gate -> " + response.body());
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    if (jsonObject.optInt("response_code") == 0) {
                                        ToasUtil.showNormalShort(requireContext(), "操作成功!");
                                        MobclickAgent.onEvent(getContext(), "reforme_tv_open");
                                    } else {
                                        ToasUtil.showNormalShort(requireContext(), "操作失败!");
                                    }
                                } catch (Exception e) {
                                    ToasUtil.showNormalShort(requireContext(), "操作失败!");
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                ToasUtil.showNormalShort(requireContext(), "操作失败!");
                            }
                        });
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancel() {
                }
            });
            openGateDialog.show();
        } else {
            openOtherDialog = new OpenOtherDialog(requireContext(), type, new OpenOtherDialog.OnActionCallback() {
                @Override
                public void onConfirm(String reason) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("parkNo", currentParkInfo.getParkId());
                        jsonObject.put("channelId", laneNo);
                        jsonObject.put("openType", openType);
                        jsonObject.put("eventTime", TimeUtil.date2String(new Date()));
                        jsonObject.put("operatorID", App.getApp().getUserBean().getResultObj().getId());
                        jsonObject.put("textReason", reason);
                        OkGo.<String>post(UrlConfig.CP_OPEN_GATE).upJson(jsonObject).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                System.out.println("open gate -> " + response.body());
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    if (jsonObject.optInt("response_code") == 0) {
                                        ToasUtil.showNormalShort(requireContext(), "操作成功!");
                                        // Each successful type is counted under its own analytics
                                        // event.
                                        if (type == 0) {
                                            MobclickAgent.onEvent(getContext(), "reforme_tv_open_jj");
                                        } else if (type == 1) {
                                            MobclickAgent.onEvent(getContext(), "reforme_tv_close_jj");
                                        } else if (type == 3) {
                                            MobclickAgent.onEvent(getContext(), "reforme_tv_close");
                                        } else if (type == 4) {
                                            MobclickAgent.onEvent(getContext(), "reforme_tv_cancel_jj");
                                        }
                                    } else {
                                        ToasUtil.showNormalShort(requireContext(), "操作失败!");
                                    }
                                } catch (Exception e) {
                                    ToasUtil.showNormalShort(requireContext(), "操作失败!");
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                ToasUtil.showNormalShort(requireContext(), "操作失败!");
                            }
                        });
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancel() {
                }
            });
            openOtherDialog.show();
        }
    }

    /**
     * Release order: EGL, player, audio track, renderer, dialogs. The correction thread is stopped
     * and the call service released before each is unbound. EventBus and both receivers are
     * unregistered, and pending handler messages dropped, last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootEglBase != null) {
            try {
                rootEglBase.release();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        rootEglBase = null;
        if (nodePlayer != null) {
            nodePlayer.release();
        }
        nodePlayer = null;
        if (audioTrack != null) {
            audioTrack.dispose();
        }
        audioTrack = null;
        // The renderer is released even when no call was ever set up.
        remote_view.release();
        if (discountDialog != null) {
            discountDialog.cancel();
        }
        if (emergencyPopup != null)
            emergencyPopup.dismiss();
        if (chooseParkPopup != null)
            chooseParkPopup.dismiss();
        if (openGateDialog != null)
            openGateDialog.cancel();
        if (openOtherDialog != null)
            openOtherDialog.cancel();
        if (correctDialog != null)
            correctDialog.cancel();
        if (correctSetvice != null) {
            correctSetvice.stopGetCorrectThread();
            requireActivity().unbindService(correctConnection);
        }
        if (rtcService != null) {
            rtcService.disconnectAndRelease();
            requireActivity().unbindService(rtcConnection);
        }
        EventBus.getDefault().unregister(this);
        requireActivity().unregisterReceiver(appActionReceiver);
        requireActivity().unregisterReceiver(systemReceiver);
        // Drops messages 1, 2, 12 and 50 and any queued flowSave retries, so none of them runs
        // after the views are gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * On connect, polling starts for all the account's parks with this fragment as the callback.
     * Message 1 starts it again after a task ends.
     */
    private ServiceConnection correctConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            correctSetvice = ((GetCorrectSetvice.CorrectBinder) iBinder).getCorrectSetvice();
            correctSetvice.startGetCorrectThread(car_ParkIds, DutyFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            correctSetvice = null;
        }
    };

    /**
     * 0 means connected or not yet known, and 1 means a non-connected report has been seen. Parks
     * reload only on the step from 1 back to connected.
     */
    int networkState = 0;
    /**
     * Handles the app's own actions: answer or reject from the call screen, opening a correction
     * task, and sign-in or sign-out.
     */
    private BroadcastReceiver appActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "com.milevia.callcenter.action.remote":
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(AppContants.NOTIFICATION_ID);
                        boolean accept = intent.getBooleanExtra("accept", false);
                        // On accept, the renderer and EGL context are prepared before onAccept
                        // receives them, then the trigger and matches are loaded for the call's
                        // lane. On reject, the operator lane is restored and the pickers unlock.
                        // Both cancel the ringing notification and clear the pending-call flag.
                        if (accept) {
                            isCall = false;
                            initEgl();
                            if (rtcService != null) {
                                rtcService.onAccept(rootEglBase, remoteProxyRenderer);
                            }
                            getParkInfo();
                        } else {
                            if (rtcService != null) {
                                rtcService.onReject();
                            }
                            laneNo = oldLaneNo;
                            tv_parkname.setClickable(true);
                            EventBus.getDefault().post(new FirstEvent("false"));
                            tv_lane_name.setClickable(true);
                        }
                        App.getApp().getSpUtil().setCall(false);
                        return;
                    case "com.milevia.callcenter.action.handler_correct":
                        // Defaults to true, so a broadcast without the extra also opens
                        // AcsMainActivity with index 1.
                        boolean handlerNow = intent.getBooleanExtra("handler_now", true);
                        if (handlerNow) {
                            Intent mainIntent = new Intent(getActivity(), AcsMainActivity.class);
                            mainIntent.putExtra("index", 1);
                            startActivity(mainIntent);
                        }
                        break;
                    case "com.milevia.callcenter.action.signin":
                        boolean signin = intent.getBooleanExtra("signin", false);
                        // Sign-in uploads the record, and when no park is loaded yet, parks load
                        // behind the dialog at the same time. Sign-out clears the flags and
                        // uploads nothing, loading parks only if no park is current.
                        if (signin) {
                            if (currentParkInfo == null) {
                                Log.i(TAG, "onClick: " + currentParkInfo);
                                if (dialog != null)
                                    dialog.show();
                                android.view.Window window = DutyFragment.this.dialog.getWindow();
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                WindowManager.LayoutParams lp = window.getAttributes();
                                lp.width = (int) (display.getWidth() * 0.95);
                                lp.gravity = Gravity.CENTER;
                                window.setAttributes(lp);
                                getCarParkList();
                                sendSignInOrOutRecord("0");
                            } else {
                                sendSignInOrOutRecord("0");
                            }
                        } else {
                            AppContants.IS_SIGNIN = false;
                            App.getApp().getSpUtil().setSignin(false);
                            if (currentParkInfo == null) {
                                Log.i(TAG, "onClick: " + currentParkInfo);
                                if (dialog != null)
                                    dialog.show();
                                android.view.Window window = DutyFragment.this.dialog.getWindow();
                                Display display = getActivity().getWindowManager().getDefaultDisplay();
                                WindowManager.LayoutParams lp = window.getAttributes();
                                lp.width = (int) (display.getWidth() * 0.95);
                                lp.gravity = Gravity.CENTER;
                                window.setAttributes(lp);
                                getCarParkList();
                            }
                        }
                        break;
                }
            }
        }
    };
    /**
     * ACTION_SCREEN_ON resets isShow, so the next screen-off cancels the ringing once more. The
     * Wi-Fi actions are registered but have no case here.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    isShow = false;
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    if (!isShow) {
                        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(AppContants.NOTIFICATION_ID);
                        App.getApp().getSpUtil().setCall(false);
                        isShow = true;
                    }
                    break;
                // Reloads parks when the network comes back after a reported loss.
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (NetworkInfo.State.CONNECTED == info.getState()) {
                        if (networkState != 0) {
                            //当由断网转为网络连接时，执行update操作
                            getCarParkList();
                            networkState = 0;
                        }
                    } else {
                        //那这里就是没网啦
                        networkState = 1;
                    }
                    break;
                }
            }
        }
    };
    /**
     * On connect, the websocket starts with this fragment as the callback and the account's park
     * ids.
     */
    private ServiceConnection rtcConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            rtcService = ((WebSocketRTCService.WebSocketRTCBinder) iBinder).getRTCService();
            rtcService.initWebSocket(DutyFragment.this, car_ParkIds);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            rtcService = null;
        }
    };

    /**
     * Prepares the renderer for an accepted call. The EGL context and renderer are rebuilt only
     * when missing or without a surface, and the sink then targets the renderer. If the large slot
     * is visible and holds the monitor, the renderer goes into the float. If the slot is hidden,
     * the renderer takes it, and nothing moves when the renderer is already large.
     */
    private void initEgl() {
        System.out.println("rootEglBase --->>> " + rootEglBase);
        if (rootEglBase == null || !rootEglBase.hasSurface()) {
            remote_view.release();
            rootEglBase = EglBase.create();
            remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            remote_view.setZOrderMediaOverlay(true);
            remote_view.setEnableHardwareScaler(true);
            remote_view.init(rootEglBase.getEglBaseContext(), null);
            remoteProxyRenderer = new ProxyVideoSink();
            remoteProxyRenderer.setTarget(remote_view);
        }
        if (rl_player_container.getVisibility() == View.VISIBLE) {
            if (rl_player_container.getChildAt(0) instanceof SurfaceViewRenderer)
                return;
            draggroup.setVisibility(View.VISIBLE);
            rl_player_container.removeView(remote_view);
            remote_view.setVisibility(View.VISIBLE);
            if (!(draggroup.getChildAt(0) instanceof SurfaceViewRenderer)) {
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(DisplayUtil.dip2px(requireContext(), 130), DisplayUtil.dip2px(requireContext(), 73));
                draggroup.addView(remote_view, 0, layoutParams1);
                remote_view.setVisibility(View.VISIBLE);
                remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            }
        } else {
            rl_player_container.setVisibility(View.VISIBLE);
            if (!(rl_player_container.getChildAt(0) instanceof SurfaceViewRenderer)) {
                draggroup.removeView(remote_view);
                rl_player_container.removeView(nodeplayerview);
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl_player_container.addView(remote_view, 0, layoutParams1);
                remote_view.setVisibility(View.VISIBLE);
                remote_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                tv_title.setText("远程协助中");
                tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_calling, 0, 0, 0);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_duty;
    }

    /**
     * Lets the renderer be swapped or detached while the call keeps delivering frames. Both
     * methods share the instance lock, so a target change and a frame never interleave, and frames
     * are dropped while there is no target.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d("DutyFragment", "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
