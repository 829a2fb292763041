/*
 * Runs the call-center home screen. The operator picks a park and lane, goes online, takes or
 * places video calls with a remote robot, and handles plate-correction tasks that arrive while
 * idle. RTC and correction events come in through the callback interfaces this fragment
 * implements, and most are posted as message codes to the handler field, which does the UI work.
 * The call flow, the correction flow and the HTTP uploads share plate, mid, laneNo, uuid,
 * currentParkInfo and the lane held by tv_lane_name1, and reset() clears them when a session ends.
 * The static flags AppContants.IS_RECEIVE_RTC and IS_CORRECTING make an incoming call get rejected
 * during a correction, and make a correction get ignored while a call is marked.
 */
package com.milevia.callcenter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.ParkListAdapter;
import com.milevia.callcenter.beans.ActualCorrectBean;
import com.milevia.callcenter.beans.FirstEvent;
import com.milevia.callcenter.beans.LaneListBean;
import com.milevia.callcenter.beans.MonitorPark;
import com.milevia.callcenter.beans.ParkBeanItem;
import com.milevia.callcenter.beans.ParkInfo;
import com.milevia.callcenter.beans.ParkListBean;
import com.milevia.callcenter.beans.ParkTreeBean;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.CorrectCallback;
import com.milevia.callcenter.interfaces.OnCallCallback;
import com.milevia.callcenter.interfaces.OnCompleteCallback;
import com.milevia.callcenter.interfaces.OnDragCallBack;
import com.milevia.callcenter.interfaces.OnInflaterCallback;
import com.milevia.callcenter.interfaces.OpenGateCallback;
import com.milevia.callcenter.interfaces.RTCCallBack;
import com.milevia.callcenter.interfaces.RTCControlListener;
import com.milevia.callcenter.interfaces.SaasCallBack;
import com.milevia.callcenter.ui.CorrectTaskTipsActivity;
import com.milevia.callcenter.ui.FullScreenActivity;
import com.milevia.callcenter.ui.MainActivity;
import com.milevia.callcenter.ui.NewSaaSActivity;
import com.milevia.callcenter.ui.OnCallActivity;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.utils.BlurBehind;
import com.milevia.callcenter.utils.CarDataClass;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.FuzzyFinder;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.TimeUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.DragImageView;
import com.milevia.callcenter.widgets.DragLayout;
import com.milevia.callcenter.widgets.FilterTextView;
import com.milevia.callcenter.widgets.InputReasonDialog;
import com.milevia.callcenter.widgets.LaneListPopup;
import com.milevia.callcenter.widgets.MonitorImageButton;
import com.milevia.callcenter.widgets.NetWorkDialog;
import com.milevia.callcenter.widgets.RtspPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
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
 * 首页 call center
 */
public class IndexFragment extends BaseFragment implements RTCCallBack, View.OnClickListener, OnDragCallBack, SaasCallBack, CorrectCallback {

    private static final String TAG = "IndexFragment";

    /**
     * Request codes. INTENT_ONCALL_CODE is the PendingIntent request code of the incoming-call
     * notification. INTENT_FULLSCREEN_CODE ties the full-screen player started in preparePlay to
     * its result in onActivityResult.
     */
    private static final int INTENT_ONCALL_CODE = 100;
    private static final int INTENT_FULLSCREEN_CODE = 101;

    /**
     * Permissions that checkPermission asks for when a call is rejoined. Only the ones not yet
     * granted are requested, and all of them in one request.
     */
    private static final String[] permissionManifest = { //权限检查
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Passed to ActivityCompat.requestPermissions together with the activity, so the grant result
     * goes to the activity's callback and not to this fragment.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Progress dialog shown while getLaneList runs. It is cancelled on every outcome of that
     * request: success, error, parse failure and setup failure.
     */
    private CustomDialog dialog;
    private SurfaceViewRenderer remote_video_view;
    private TextView tv_video_time;
    private ImageView iv_hangup;
    private DragImageView iv_screen;
    private Button btn_oncall;
    private DragLayout draglayout;
    /**
     * EGL context of the remote renderer, null between calls. It is created when a call is
     * accepted (the "remote" broadcast) or rejoined, and released in reset() and onDestroy().
     */
    private EglBase rootEglBase;
    /**
     * The hosting activity, cast in initData and again in onResume if still null. Every call
     * control goes through it: going online, accept, reject, hang up, release, correction polling
     * and screen capture.
     */
    private RTCControlListener rtcControlListener;
    private RtspPlayer rtspPlayer;
    /**
     * Given to the RTC layer in onAccept. It forwards remote frames to remote_video_view.
     */
    private ProxyVideoSink remoteProxyRenderer;
    /**
     * First remote audio track. It is muted while the RTSP monitor plays and enabled again when
     * the view switches back to the call.
     */
    private AudioTrack audioTrack;
    /**
     * Ticks once a second during a call, posting message 0 to refresh the duration text. Only one
     * is kept; a new stream cancels the old one.
     */
    private Timer timer;
    private long curTime;//记录和robot建立连接的时间
    private MonitorImageButton btn_switch;//手动切换模拟监控和视频通话。
    private ImageButton btn_audio;//手动切换麦克风与扬声器
    private AudioManager audioManager;

    /**
     * Lanes of the park last resolved by join, onReJoin, onGetCorrectResult or getLaneList. It may
     * be null when that park's lanes have not loaded.
     */
    private List<ParkInfo.LaneInfo> laneInfoList;
    private String mid;//摄像机id
    private String laneNo;//通道编号
    private String plate;//车牌号
    private String plateColor;//车牌颜色
    /**
     * Shown in the RTSP player remarks. It starts as the incoming plate and becomes the billingId
     * after a successful correction.
     */
    private String newPlate;//车牌号
    /**
     * Session id sent with every upload tied to a call or correction. It comes from onGetUUID, or
     * is built on first use from the park id, plate and current time.
     */
    private String uuid;
    /**
     * The uuid of the last successful correction, sent as prevUuid with the next one so the server
     * can chain them.
     */
    private String preuuid;
    private String imgUrl;//入场识别车辆图片地址
    private String imagePath;//入场识别车辆图片地址
    /**
     * liveUrl, nodeId, cameraSeriesNo and cameraType describe the current lane's monitor camera.
     * getLiveUrl fills them, preparePlay passes them to rtspPlayer, and full screen reads them.
     */
    private String liveUrl;
    private String nodeId;
    private String cameraSeriesNo;
    private String cameraType;
    /**
     * The park the operator works on. It is cleared when the typed park name stops matching it,
     * which blocks placing a call until a park is picked again.
     */
    private ParkInfo currentParkInfo;
    /**
     * Glide options for the lane snapshot and the correction vehicle image. They crop to center,
     * and the remote background image serves as both placeholder and error image.
     */
    private RequestOptions options;

    private RelativeLayout rl_online;
    private RelativeLayout rl_offline;
    private Button btn_offline;//下线状态按钮。
    private Button btn_online;//上线按钮
    private ImageView iv_car_bg;//矫正过程中默认显示车辆图片。
    private ImageView iv_anim_oncall;//与robot通话是启动动画

    /**
     * Shows the selected lane name and also holds that lane's LaneInfo and the dropdown state.
     * Calls, uploads, gate operations and park-info requests all read the selected lane from here.
     */
    private FilterTextView tv_lane_name1;
    private FirstFragment firstFragment;
    private NextFragment nextFragment;
    private Animatable animatable;
    private EditText et_park_name;
    private ParkListAdapter listAdapter;
    private RecyclerView recyclerView;

    /**
     * Comma-joined ids of all parks. It is sent when going online, when polling corrections and in
     * sign-in/out records.
     */
    private String car_ParkIds;
    /**
     * Time the current call was accepted or rejoined; used as the start time in the assistance
     * log.
     */
    private long startTime;
    /**
     * Lane dropdown. It is dismissed whenever a call or correction takes over the screen.
     */
    private LaneListPopup popup;

    /**
     * Parks by id. The values are the same ParkInfo objects as in parkInfoList, so lanes cached
     * through the map also appear on the list entries.
     */
    private Map<String, ParkInfo> parkInfoMap = new HashMap<>();
    /**
     * All parks from the latest non-empty setParkListBean, in server order. Search filters this
     * list, and incoming calls and corrections look parks up in it.
     */
    private List<ParkInfo> parkInfoList = new ArrayList<>();
    /**
     * Backing list of the search adapter. It holds the fuzzy hits, or all parks while the name
     * field has focus, and is emptied when focus leaves.
     */
    private List<ParkInfo> parkList = new ArrayList<>();
    private NotificationManager notificationManager;
    /**
     * Chooses NewSaaSActivity or MainActivity as the host activity brought forward on calls and
     * corrections, and the one checked before the correction tips screen opens.
     */
    private boolean hasSaaSMenu;
    /**
     * Created on the first monitor switch. It asks for confirmation before a stream plays on a
     * non-Wi-Fi network.
     */
    private NetWorkDialog netWorkDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_index;
    }

    @Override
    public void getRequest() {

    }

    @Override
    public void initView() {
        remote_video_view = contentView.findViewById(R.id.remote_video_view);
        tv_video_time = contentView.findViewById(R.id.tv_video_time);
        iv_hangup = contentView.findViewById(R.id.iv_hangup);
        iv_screen = contentView.findViewById(R.id.iv_screen);
        btn_oncall = contentView.findViewById(R.id.btn_oncall);
        draglayout = contentView.findViewById(R.id.draglayout);
        rtspPlayer = contentView.findViewById(R.id.rtspplayer);
        btn_switch = contentView.findViewById(R.id.btn_switch);
        btn_audio = contentView.findViewById(R.id.btn_audio);
        btn_online = contentView.findViewById(R.id.btn_online);
        rl_offline = contentView.findViewById(R.id.rl_offline);
        btn_offline = contentView.findViewById(R.id.btn_offline);
        rl_online = contentView.findViewById(R.id.rl_online);
        iv_car_bg = contentView.findViewById(R.id.iv_car_bg);

        iv_anim_oncall = contentView.findViewById(R.id.iv_anim_oncall);
        // The layout's drawable on iv_anim_oncall must be Animatable for this cast. It runs while
        // an outgoing call rings.
        animatable = (Animatable) iv_anim_oncall.getDrawable();
        et_park_name = contentView.findViewById(R.id.et_park_name);
        tv_lane_name1 = contentView.findViewById(R.id.tv_lane_name1);
        recyclerView = contentView.findViewById(R.id.recyclerView);

        // Vertical list with dividers that shows park search results under the name field.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);//纵向
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        listAdapter = new ParkListAdapter(getContext(), parkList);
        recyclerView.setAdapter(listAdapter);
        // Used by btn_audio and message 12 to set communication mode and switch the speakerphone.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Both actions are handled by the receiver field. RECEIVER_NOT_EXPORTED keeps apps other
        // than this one from delivering them, and onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.milevia.callcenter.action.remote");//动态注册广播
        intentFilter.addAction("com.milevia.callcenter.action.handler_correct");
        ContextCompat.registerReceiver(requireContext(), receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void initAction() {
        iv_hangup.setOnClickListener(this);
        btn_oncall.setOnClickListener(this);
        iv_screen.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
        btn_audio.setOnClickListener(this);
        btn_online.setOnClickListener(this);
        btn_offline.setOnClickListener(this);
        tv_lane_name1.setOnClickListener(this);

        // Search-as-you-type over parkInfoList; results go to parkList and the adapter.
        et_park_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit reopens the result list, even before filtering runs.
                recyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lane belongs to one park, so any text change clears the lane selection. Code
                // that sets the park name in code must select the lane afterwards, as join,
                // onReJoin and onGetCorrectResult do.
                tv_lane_name1.setText("");
                tv_lane_name1.setLaneInfo(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while the field has no focus, as join does after the list has been
                // hidden, does not refill parkList.
                if (!et_park_name.hasFocus()) {
                    return;
                }
                // With text, the list shows fuzzy matches, and currentParkInfo is dropped when its
                // name differs from the text. For example, with park "North Lot" current and
                // "North" typed, currentParkInfo becomes null until an item is picked, so
                // btn_oncall does nothing.
                if (s.length() > 0) {
                    parkList.clear();
                    parkList.addAll(FuzzyFinder.fuzzyfinder(s.toString(), parkInfoList));
                    listAdapter.notifyDataSetChanged();
                    if (currentParkInfo != null && !currentParkInfo.getParkName().equals(s.toString())) {
                        currentParkInfo = null;
                    }
                } else {
                    // Empty text lists every park again.
                    parkList.clear();
                    parkList.addAll(parkInfoList);
                    listAdapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Gaining focus lists all parks. Losing focus empties the list and hides it, which
        // hideParkListView relies on.
        et_park_name.setOnFocusChangeListener((view, isFocus) -> {
            if (isFocus) {
                parkList.clear();
                parkList.addAll(parkInfoList);
                listAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                parkList.clear();
                recyclerView.setVisibility(View.GONE);
            }
        });
        et_park_name.setOnEditorActionListener((v, actionId, event) -> {
            // The Done action or a hardware Enter closes the list and keyboard. Returning true
            // consumes the event so the IME does not act on it.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideParkListView();
                return true;
            }
            return false;
        });

        listAdapter.setOnItemClickListener(new ParkListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Park and name are read before setText, because setText on the focused field
                // refilters parkList and position could then point at another entry. Exceptions
                // such as a stale position are only logged.
                try {
                    currentParkInfo = parkList.get(position);
                    String parkId = currentParkInfo.getParkId();
                    String parkName = parkList.get(position).getParkName();
                    et_park_name.setText(parkName);
                    et_park_name.setSelection(parkName.length());
                    hideParkListView();
                    // Lanes are fetched once per park and cached on its ParkInfo. No mid is
                    // passed, so no lane gets selected, and onTextChanged has already cleared the
                    // old lane.
                    if (parkInfoMap.get(parkId) != null && parkInfoMap.get(parkId).getLaneList() == null) {
                        getLaneList(parkId, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clearing focus fires the focus listener, which empties parkList. The list view is then
     * hidden and the soft keyboard closed.
     */
    private void hideParkListView() {
        et_park_name.clearFocus();
        recyclerView.setVisibility(View.GONE);
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(et_park_name.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void initData() {
        // The host-activity choice is read once here and kept for the fragment's lifetime.
        hasSaaSMenu = App.getApp().getSpUtil().hasNewSaasMenu();
        // The hosting activity must implement RTCControlListener, or this cast throws.
        rtcControlListener = (RTCControlListener) getActivity();
        firstFragment = new FirstFragment();
        nextFragment = new NextFragment();

        // Both child pages sit inside the DragLayout. firstFragment receives getParkInfo and
        // onClose; nextFragment is switched with setOnRtcMode between calls and corrections.
        getChildFragmentManager().beginTransaction()
                .add(R.id.fl_first, firstFragment)
                .add(R.id.fl_next, nextFragment)
                .commit();
        notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The lane-loading progress dialog is built on the parent fragment's activity.
        dialog = new CustomDialog(getParentFragment().getActivity());
        options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.ic_remote_bg)
                .error(R.mipmap.ic_remote_bg);

        // Tells the parent fragment that this fragment is ready. The parent must implement
        // OnInflaterCallback.
        OnInflaterCallback callback = (OnInflaterCallback) getParentFragment();
        if (callback != null) {
            callback.onIndexFragmentInflate(this);
        }
    }

    /**
     * Replaces the park data and selects the first park. A null or empty result returns at once
     * and keeps the previous parks, ids and selection.
     */
    public void setParkListBean(ParkListBean parkListBean) {
        if (parkListBean.getResultObj() == null || parkListBean.getResultObj().size() <= 0) {
            return;
        }
        parkInfoMap.clear();
        parkInfoList.clear();
        // Builds the comma-joined id list, and the trailing comma is cut afterwards. For example,
        // ids "A" and "B" give "A,B," and then "A,B".
        StringBuilder pids = new StringBuilder();
        for (ParkListBean.ResultObjBean resultObjBean : parkListBean.getResultObj()) {
            pids.append(resultObjBean.getParkId()).append(",");
            ParkInfo parkInfo = new ParkInfo();
            parkInfo.setParkName(resultObjBean.getParkName());
            parkInfo.setParkId(resultObjBean.getParkId());
            parkInfoMap.put(resultObjBean.getParkId(), parkInfo);
            parkInfoList.add(parkInfo);
        }
        car_ParkIds = pids.toString();
        car_ParkIds = car_ParkIds.length() > 0 ? car_ParkIds.substring(0, car_ParkIds.length() - 1) : car_ParkIds;
        if (parkInfoList.isEmpty()) {
            return;
        }
        try {
            // The first park becomes current, and its lanes are fetched if not cached.
            // et_park_name is null when this runs before initView, so the text update is skipped
            // then.
            currentParkInfo = parkInfoList.get(0);
            String parkId = currentParkInfo.getParkId();
            String parkName = parkInfoList.get(0).getParkName();
            parkName = parkName == null ? "" : parkName;
            if (et_park_name != null) {
                et_park_name.setText(parkName);
                et_park_name.setSelection(parkName.length());
                hideParkListView();
            }
            if (parkInfoMap.get(parkId) != null && parkInfoMap.get(parkId).getLaneList() == null) {
                getLaneList(parkId, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the lanes of one park and caches them on its ParkInfo. When mid is given, the lane
     * with that camera id becomes the selected lane. The callback, if any, runs after a success
     * response whatever its error code, after a failed request, and also when parsing or request
     * setup throws.
     */
    private void getLaneList(String carParkId, String mid, OnCompleteCallback callback) {
        try {
            if (dialog != null) {
                dialog.show();
            }
            // The park id and isExtend "1" are posted as form params, and the reply is parsed as
            // LaneListBean.
            OkGo.<String>post(UrlConfig.GET_LANO_LIST)
                    .params("carParkId", carParkId)
                    .params("isExtend", "1")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                if (dialog != null)
                                    dialog.cancel();
                                LogUtil.debug(TAG, "获取通道信息-->> " + response.body());
                                LaneListBean bean = JSON.parseObject(response.body(), LaneListBean.class);
                                // Only error code "200" with at least one device updates the
                                // cache. Any other reply leaves the park's lanes null, so the next
                                // selection of that park fetches them again.
                                if (bean.getMessage().getErrorCode().equals("200") && bean.getData() != null && bean.getData().size() > 0) {
                                    ParkInfo parkInfo = parkInfoMap.get(carParkId);
                                    if (parkInfo != null) {
                                        List<ParkInfo.LaneInfo> infoList = new ArrayList<>();
                                        for (LaneListBean.DataBean dataBean : bean.getData()) {
                                            //过滤出车道相机
                                            if (dataBean.getEquipmentType() != null && dataBean.getEquipmentType().equals("access")) {
                                                ParkInfo.LaneInfo laneInfo = new ParkInfo.LaneInfo();
                                                if (dataBean.getExternalObj() != null) {
                                                    laneInfo.setLaneId((String) dataBean.getExternalObj().get("lane_id"));
                                                    laneInfo.setLaneName((String) dataBean.getExternalObj().get("lane_name"));
                                                    laneInfo.setMid((String) dataBean.getExternalObj().get("mid"));
                                                    laneInfo.setInOrOutType((String) dataBean.getExternalObj().get("inOutType"));
                                                }
                                                infoList.add(laneInfo);
                                                // When mid is given, the lane whose camera id equals
                                                // it becomes the selected lane. If several lanes
                                                // match, the last one wins because the loop does not
                                                // stop.
                                                if (mid != null && laneInfo.getMid() != null && laneInfo.getMid().equals(mid)) {
                                                    tv_lane_name1.setText(laneInfo.getLaneName());
                                                    tv_lane_name1.setLaneInfo(laneInfo);
                                                }
                                            }
                                        }
                                        // Cached on the shared ParkInfo, so parkInfoMap and
                                        // parkInfoList both see the lanes.
                                        parkInfo.setLaneList(infoList);
                                        laneInfoList = infoList;
                                    }
                                    // With a logged-in session, message 7 refreshes park info and
                                    // the snapshot for the lane now selected.
                                    if (!TextUtils.isEmpty(App.getApp().getSpUtil().getSessionId())) {
                                        handler.sendEmptyMessage(7);
                                    }
                                }
                                if (callback != null) {
                                    callback.onCorrectComplete();
                                }
                                // When lanes load for a call (mid set) and IS_RECEIVE_RTC is on,
                                // message 2 shows the call notification if the app is in the
                                // background.
                                if (!TextUtils.isEmpty(mid) && AppContants.IS_RECEIVE_RTC) {
                                    handler.sendEmptyMessage(2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onCorrectComplete();
                                }
                                if (dialog != null)
                                    dialog.cancel();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            if (dialog != null)
                                dialog.cancel();
                            if (callback != null) {
                                callback.onCorrectComplete();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCorrectComplete();
            }
            if (dialog != null)
                dialog.cancel();
        }
    }

    /**
     * Looks up the monitor camera of the current lane in the park's device tree, matching on the
     * mid field. It stores that camera's stream settings and shows or hides the monitor switch to
     * match.
     */
    private void getLiveUrl(String carParkId) {
        JSONObject jsonDatas = null;
        try {
            jsonDatas = new JSONObject();
            jsonDatas.put("carParkId", carParkId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The park id is sent as a JSON body. The reply is a tree of ParkBeanItem nodes.
        OkGo.<String>post(UrlConfig.GET_DEVICE_TREE)
                .upJson(jsonDatas.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            ParkTreeBean bean = JSON.parseObject(response.body(),
                                    ParkTreeBean.class);
                            if (bean.getMessage() != null && bean.getMessage().getErrorCode()
                                    .equals("200") && bean.getResultObj() != null && bean.getResultObj().size() > 0) {
                                List<ParkBeanItem> items = bean.getResultObj();
                                MonitorPark monitorPark = new MonitorPark();
                                ArrayList<MonitorPark.LaneData> laneDatas = new ArrayList<>();
                                // Park id and name come from the first top-level node.
                                monitorPark.setParkId(bean.getResultObj().get(0).getExternalObj().getCar_park_id());
                                monitorPark.setParkName(bean.getResultObj().get(0).getExternalObj().getCar_park_name());
                                monitorPark.setLaneData(laneDatas);
                                // Flattens the tree into monitorPark's lane list.
                                findCameras(items, null, monitorPark);
                                if (monitorPark.getLaneData() != null && monitorPark.getLaneData().size() > 0) {
                                    int index = 0;
                                    // A lane without a camera here leaves the fields empty, not
                                    // those of the previous call.
                                    liveUrl = null;
                                    nodeId = null;
                                    cameraSeriesNo = null;
                                    cameraType = null;
                                    // Stops at the first camera whose lane mid equals the mid
                                    // field. index counts the entries passed, so at the match it
                                    // is that entry's position in the list.
                                    for (MonitorPark.LaneData laneData : monitorPark.getLaneData()) {
                                        try {
                                            if (laneData.getMid() != null && laneData.getMid().equals(mid)) {
                                                liveUrl = laneData.getLiveUrl();
                                                nodeId = laneData.getNodeId();
                                                cameraSeriesNo = laneData.getCameraSeriesNo();
                                                cameraType = laneData.getCamera_type();
                                                // With no series number, one is built from park id,
                                                // lane id and position. For example, park "P1", lane
                                                // "L2" at position 0 gives "P1_L2_0". preparePlay
                                                // also uses this value as the key for the cover
                                                // image.
                                                if (TextUtils.isEmpty(cameraSeriesNo)) {
                                                    cameraSeriesNo = monitorPark.getParkId() + "_"
                                                            + laneData.getLaneId() + "_" + index;
                                                }
                                                break;
                                            }
                                        } catch (Exception e) {

                                        }
                                        // Runs for each entry that did not match, including one
                                        // whose check threw, so index stays equal to the list
                                        // position.
                                        index++;
                                    }

                                    // Camera type "3" or a live URL shows the monitor switch and
                                    // frees btn_audio from the right edge. With neither, the
                                    // switch is hidden and btn_audio is pinned right. Every error
                                    // path below also takes the hidden layout.
                                    if ("3".equals(cameraType)) {
                                        btn_switch.setVisibility(View.VISIBLE);
                                        setBtnAudioLayout(false);
                                    } else if (TextUtils.isEmpty(liveUrl)) {
                                        btn_switch.setVisibility(View.GONE);
                                        setBtnAudioLayout(true);
                                    } else {
                                        btn_switch.setVisibility(View.VISIBLE);
                                        setBtnAudioLayout(false);
                                    }
                                } else {
                                    btn_switch.setVisibility(View.GONE);
                                    setBtnAudioLayout(true);
                                }
                            } else {
                                btn_switch.setVisibility(View.GONE);
                                setBtnAudioLayout(true);
                            }
                        } catch (Exception e) {
                            btn_switch.setVisibility(View.GONE);
                            setBtnAudioLayout(true);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        btn_switch.setVisibility(View.GONE);
                        setBtnAudioLayout(true);
                    }
                });
    }

    /**
     * true pins btn_audio to the parent's right edge and false removes that rule. Setting the
     * params back triggers a new layout.
     */
    private void setBtnAudioLayout(boolean isShowRight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_audio.getLayoutParams();
        if (isShowRight) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        btn_audio.setLayoutParams(params);
    }


    /**
     * Depth-first walk. Nodes with children recurse with themselves as parent. Leaves of node type
     * "4100" become LaneData that joins the leaf's camera fields (series number, type, stream URL,
     * node id, cached cover) with the parent's lane fields (series number, name, id, mid). Other
     * leaves are skipped.
     */
    private void findCameras(List<ParkBeanItem> items, ParkBeanItem parent,
                             MonitorPark monitorPark) {
        for (ParkBeanItem item : items) {
            //最后一级创建对象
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
     * Called when remote media arrives. It keeps the first audio track, turns on the speakerphone
     * (message 12), shows the duration at once (message 0), and starts the per-second timer on the
     * UI thread.
     */
    @Override
    public void onAddRemoteStream(MediaStream stream) {
        if (stream.audioTracks != null && stream.audioTracks.size() > 0) {
            audioTrack = stream.audioTracks.get(0);
        }
        handler.sendEmptyMessage(12);
        handler.sendEmptyMessage(0);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier timer is cancelled first, so repeated streams never leave two timers
                // ticking. curTime is the zero point of the shown duration; for example, a tick 65
                // 000 ms later passes 65000 to TimeUtil.parseTime.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                curTime = System.currentTimeMillis();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                    }
                }, 0, 1000);
            }
        });
    }

    @Override
    public void onAddLocalStream(MediaStream stream) {

    }

    /**
     * Handles an incoming robot call on the handler thread. It arms a 30 s answer timeout, brings
     * the host activity forward, loads plate, camera and lane number from the data, selects park
     * and lane, opens OnCallActivity over a blurred screen, and looks up the park's monitor
     * stream.
     */
    private void join(JSONObject data) {
        try {
            LogUtil.debug(TAG, "有机器人进入房间 -->> " + data);
            // Message 5 rejects the call if no answer or decline arrives within 30 s. The "remote"
            // broadcast and reset() remove it.
            handler.sendEmptyMessageDelayed(5, 30 * 1000);
            Intent it;
            if (hasSaaSMenu) {
                it = new Intent(getActivity(), NewSaaSActivity.class);
                it.putExtra("handler_rtc", true);
            } else {
                it = new Intent(getActivity(), MainActivity.class);
                it.putExtra("index", 1);
            }
            startActivity(it);
            if (popup != null) {
                popup.dismiss();
            }

            final String car_park_id = data.optString("car_park_id");
            plate = data.optString("plate_no");
            // A missing plate color defaults to 蓝色 before it goes through
            // CarDataClass.formatPlateColor.
            plateColor = data.optString("plate_color", "蓝色");
            plateColor = CarDataClass.formatPlateColor(plateColor);
            newPlate = plate;
            mid = data.optString("serial_no");
            laneNo = data.optString("lane_no");
            // The park text is set before the lane, because the text watcher clears the lane on
            // any change. A park id not found in parkInfoList leaves park and lane as they were
            // and opens no OnCallActivity.
            for (ParkInfo parkInfo : parkInfoList) {
                if (parkInfo.getParkId().equals(car_park_id)) {
                    currentParkInfo = parkInfo;
                    et_park_name.setText(parkInfo.getParkName());
                    et_park_name.setSelection(parkInfo.getParkName().length());
                    recyclerView.setVisibility(View.GONE);
                    laneInfoList = parkInfo.getLaneList();
                    // When lanes are not cached, OnCallActivity opens only after getLaneList
                    // finishes, whether it succeeded or failed. The channel extra then carries the
                    // lane it selected by mid, or whatever lane text is shown if none matched.
                    if (laneInfoList == null) {
                        getLaneList(parkInfo.getParkId(), mid, () -> BlurBehind.getInstance().execute(requireContext(), requireActivity().getWindow().getDecorView(), () -> {
                            Intent onCallIntent = new Intent(getActivity(), OnCallActivity.class);
                            onCallIntent.putExtra("channel", tv_lane_name1.getText().toString());
                            startActivity(onCallIntent);
                            getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                        }));
                    } else {
                        for (ParkInfo.LaneInfo laneInfo : laneInfoList) {
                            if (laneInfo.getMid() != null && laneInfo.getMid().equals(mid)) {
                                // The lane number from the call replaces the cached lane id, which
                                // later uploads and gate operations send as channelId.
                                laneInfo.setLaneId(laneNo);
                                tv_lane_name1.setText(laneInfo.getLaneName());
                                tv_lane_name1.setLaneInfo(laneInfo);
                                break;
                            }
                        }
                        BlurBehind.getInstance().execute(requireContext(), requireActivity().getWindow().getDecorView(), () -> {
                            Intent onCallIntent = new Intent(getActivity(), OnCallActivity.class);
                            onCallIntent.putExtra("channel", tv_lane_name1.getText().toString());
                            startActivity(onCallIntent);
                            getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                        });
                        // With cached lanes the notification message is posted here; in the other
                        // branch getLaneList posts it.
                        handler.sendEmptyMessage(2);
                    }
                    break;
                }
            }
            // Runs whether or not the park was found, using the park id from the call data.
            getLiveUrl(car_park_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Restores a call after a server reconnect. It requests missing permissions, rebuilds the
     * renderer if needed, accepts at once through the listener, and shows the in-call controls. It
     * then reloads the session data as join does, but without the answer timeout, OnCallActivity
     * or the notification.
     */
    private void onReJoin(JSONObject data) {
        try {
            checkPermission();//权限检查
            // A new EGL context is made when there is none or the old one has no surface. The view
            // is released first so that init can run on it again.
            if (rootEglBase == null || !rootEglBase.hasSurface()) {
                remote_video_view.release();
                if (rootEglBase != null) {
                    rootEglBase.release();
                }
                rootEglBase = EglBase.create();
                remote_video_view.setBackgroundResource(0);
                remote_video_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                remote_video_view.setZOrderMediaOverlay(true);
                remote_video_view.setEnableHardwareScaler(true);
                remote_video_view.init(rootEglBase.getEglBaseContext(), null);
                remoteProxyRenderer = new ProxyVideoSink();
                remoteProxyRenderer.setTarget(remote_video_view);
            }
            if (rtcControlListener != null) {
                rtcControlListener.onAccept(rootEglBase, remoteProxyRenderer);
            }
            startTime = System.currentTimeMillis();
            btn_oncall.setVisibility(View.INVISIBLE);
            tv_video_time.setVisibility(View.VISIBLE);
            iv_hangup.setVisibility(View.VISIBLE);
            btn_audio.setVisibility(View.VISIBLE);
            et_park_name.setFocusable(false);
            tv_lane_name1.setClickable(false);
            rl_online.setVisibility(View.GONE);
            LogUtil.debug(TAG, "机器人重新进入房间 -->> " + data);
            Intent it;
            if (hasSaaSMenu) {
                it = new Intent(getActivity(), NewSaaSActivity.class);
                it.putExtra("handler_rtc", true);
            } else {
                it = new Intent(getActivity(), MainActivity.class);
                it.putExtra("index", 1);
            }
            startActivity(it);
            if (popup != null) {
                popup.dismiss();
            }

            final String car_park_id = data.optString("car_park_id");
            plate = data.optString("plate_no");
            // Unlike join, no default color is given here before formatting.
            plateColor = data.optString("plate_color");
            plateColor = CarDataClass.formatPlateColor(plateColor);
            newPlate = plate;
            mid = data.optString("serial_no");
            laneNo = data.optString("lane_no");
            for (ParkInfo parkInfo : parkInfoList) {
                if (parkInfo.getParkId().equals(car_park_id)) {
                    currentParkInfo = parkInfo;
                    et_park_name.setText(parkInfo.getParkName());
                    et_park_name.setSelection(parkInfo.getParkName().length());
                    recyclerView.setVisibility(View.GONE);
                    laneInfoList = parkInfo.getLaneList();
                    if (laneInfoList == null) {
                        // No callback is passed: the lane is selected by mid once the lanes
                        // arrive.
                        getLaneList(parkInfo.getParkId(), mid, null);
                    } else {
                        for (ParkInfo.LaneInfo laneInfo : laneInfoList) {
                            if (laneInfo.getMid() != null && laneInfo.getMid().equals(mid)) {
                                laneInfo.setLaneId(laneNo);
                                tv_lane_name1.setText(laneInfo.getLaneName());
                                tv_lane_name1.setLaneInfo(laneInfo);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            getLiveUrl(car_park_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReconnected() {

    }

    /**
     * A reconnect during a correction hangs up instead. Otherwise IS_RECEIVE_RTC marks a call in
     * progress, and message 6 runs onReJoin on the handler thread.
     */
    @Override
    public void onReconnectionning(JSONObject datas) {
        if (AppContants.IS_CORRECTING) {
            if (rtcControlListener != null) {
                rtcControlListener.onHangUp();
            }
            return;
        }
        AppContants.IS_RECEIVE_RTC = true;
        Message msg = handler.obtainMessage(6);
        msg.obj = datas;
        handler.sendMessage(msg);
    }

    /**
     * A captured frame is reported to the server under the session uuid, then shown in
     * PhotoViewActivity through message 3.
     */
    @Override
    public void onScreenShot(String imgUrl) {
        updateRobotScreenPic(imgUrl);
        if (handler != null) {
            Message msg = handler.obtainMessage(3);
            msg.obj = imgUrl;
            handler.sendMessage(msg);
        }
    }

    /**
     * The remote side closed. The listener is told, passing on hasOpenId, and message 4 runs
     * reset() on the handler thread.
     */
    @Override
    public void onClose(boolean hasOpenId) {
        if (rtcControlListener != null) {
            rtcControlListener.onTimeOut(hasOpenId);
        }
        handler.sendEmptyMessage(4);
    }

    /**
     * The session id from the server replaces any locally built one. It then triggers the lane
     * image upload, whose success schedules a snapshot refresh.
     */
    @Override
    public void onGetUUID(String uuid) {
        this.uuid = uuid;
        uploadLaneImage();
    }

    private void updateRobotScreenPic(String imgUrl) {
        try {
            if (TextUtils.isEmpty(uuid)) {
                // Without a server uuid one is built from the park id, then the plate (or "openid"
                // when the plate starts with 无), then the time string. For example, park "P1" with
                // plate "A12345" gives "P1A12345" followed by the time. The other uploads build it
                // the same way.
                uuid = currentParkInfo.getParkId() + (plate.startsWith("无") ? "openid" : plate) + TimeUtil.longToStr(System.currentTimeMillis());
            }
            JSONObject object = new JSONObject();
            object.put("uuid", uuid);
            object.put("imgUrl", imgUrl.substring(imgUrl.indexOf(".com") + 5, imgUrl.indexOf(".jpg") + 4));
            LogUtil.debug(TAG, "更新机器人截屏图片参数-->> " + object.toString());
            OkGo.<String>post(UrlConfig.UPDATE_ROBOT_SCREEN)
                    .upJson(object)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.debug(TAG, "更新机器人截屏图片结果-->> " + response.body());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the entry snapshot of the selected lane. The "showImage" tag lets reset() and a
     * declined call cancel a pending request. Missing park or lane throws before sending, and the
     * error is only logged.
     */
    private void showImage() {
        try {
            JSONObject object = new JSONObject();
            object.put("carParkId", currentParkInfo.getParkId());
            object.put("channelId", tv_lane_name1.getLaneInfo().getLaneId());
            LogUtil.debug(TAG, "获取入场识别图片参数-->> " + object.toString());
            OkGo.<String>post(UrlConfig.SHOW_IMAGE)
                    .tag("showImage")
                    .upString(object.toString(), MediaType.parse("application/text;charset=utf-8"))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                LogUtil.debug(TAG, "获取入场识别图片结果-->> " + response.body());
                                JSONObject data = new JSONObject(response.body()).getJSONObject("data");
                                imgUrl = data.optString("realImagePath", "");
                                imagePath = data.optString("imagePath", "");
                                // The snapshot is shown only when realImagePath is an http URL and
                                // a session exists; any other reply or a parse error hides it.
                                // imagePath is kept for the assistance log.
                                if (!TextUtils.isEmpty(imgUrl) && imgUrl.startsWith("http") && !TextUtils.isEmpty(App.getApp().getSpUtil().getSessionId())) {
                                    iv_screen.setVisibility(View.VISIBLE);
                                    Glide.with(getActivity()).load(Uri.parse(imgUrl)).apply(options).into(iv_screen);
                                } else {
                                    iv_screen.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                iv_screen.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCorrect(String enteringDatetime, String color, String billingId, String correctPlateNo, String correctPlateColor) {
        try {
            if (TextUtils.isEmpty(uuid)) {
                uuid = currentParkInfo.getParkId() + (plate.startsWith("无") ? "openid" : plate) + TimeUtil.getTime();
            }
            String colorName = TextUtils.isEmpty(color) ? plateColor : color;
            if (CarDataClass.isNewEnergyCar(plate)) {
                colorName = "绿色";
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carParkId", currentParkInfo.getParkId());
            jsonObject.put("carParkName", currentParkInfo.getParkName());
            jsonObject.put("enteringDatetime", enteringDatetime);
            jsonObject.put("plateNo", plate);
            jsonObject.put("plateColor", CarDataClass.colorName2SaasCarColor(colorName));
            jsonObject.put("billingId", billingId);
            jsonObject.put("inPlateColor", CarDataClass.color2Code(billingId, correctPlateColor));
            jsonObject.put("correctInPlateNo", correctPlateNo);
            jsonObject.put("correctInPlateColor", CarDataClass.color2Code(correctPlateNo, correctPlateColor));
            jsonObject.put("correctOutPlateNo", correctPlateNo);
            jsonObject.put("correctOutPlateColor", CarDataClass.color2Code(correctPlateNo, correctPlateColor));
            jsonObject.put("operator", App.getApp().getUserBean().getResultObj().getUserName());
            jsonObject.put("operatorId", App.getApp().getUserBean().getResultObj().getId());
            jsonObject.put("uuid", uuid);
            jsonObject.put("mid", TextUtils.isEmpty(tv_lane_name1.getLaneInfo().getMid()) ?
                    mid : tv_lane_name1.getLaneInfo().getMid());
            // connectTime is the duration text currently shown, so it reads "00:00:00" outside a
            // call.
            jsonObject.put("connectTime", tv_video_time.getText().toString());
            jsonObject.put("prevUuid", preuuid);
            LogUtil.debug(TAG, "纠牌参数-->> " + jsonObject.toString());
            OkGo.<String>post(UrlConfig.CORRECT_PLATENO)
                    .upString(jsonObject.toString(), MediaType.parse("application/text;charset=utf-8"))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.debug(TAG, "纠牌结果-->> " + response.body());
                            preuuid = uuid;
                            ToasUtil.showCenterShort(getActivity(), "纠牌成功！");
                            newPlate = billingId;
                            if (AppContants.IS_CORRECTING) {
                                AppContants.IS_CORRECTING = false;
                                reset();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends gate operation "3". Only when the server confirms and a correction is running does the
     * callback end the correction and reset.
     */
    @Override
    public void onOpenGate() {
        onGateOperation("3", new OpenGateCallback() {
            @Override
            public void onOpenResult(boolean isSuccess) {
                if (isSuccess && AppContants.IS_CORRECTING) {
                    AppContants.IS_CORRECTING = false;
                    reset();
                }
            }
        });
    }

    /**
     * First asks the operator for a reason. The request is built and sent only when the dialog
     * reports a click, with that text as gateContent. The gate actions below differ only in the
     * operation code and whether a callback is given.
     */
    private void onGateOperation(String operation, OpenGateCallback callback) {
        new InputReasonDialog(getActivity(), new InputReasonDialog.OnClickCallback() {
            @Override
            public void onClick(String content) {
                try {
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = currentParkInfo.getParkId() + (plate.startsWith("无") ? "openid" : plate) + TimeUtil.longToStr(System.currentTimeMillis());
                    }
                    JSONObject jsonObject = new JSONObject();
                    // A lane with inOrOutType "1" is sent as "in" and any other value as "out".
                    // mid and channelId fall back to the session's mid and laneNo when the lane
                    // lacks them. No selected lane throws, and a failure toast is shown.
                    jsonObject.put("type", tv_lane_name1.getLaneInfo().getInOrOutType().equals("1") ? "in" : "out");
                    jsonObject.put("operateType", operation);
                    jsonObject.put("mid", TextUtils.isEmpty(tv_lane_name1.getLaneInfo().getMid()) ?
                            mid : tv_lane_name1.getLaneInfo().getMid());
                    jsonObject.put("carParkId", currentParkInfo.getParkId());
                    jsonObject.put("channelId", TextUtils.isEmpty(tv_lane_name1.getLaneInfo().getLaneId()) ? laneNo : tv_lane_name1.getLaneInfo().getLaneId());
                    jsonObject.put("plateNo", plate);
                    jsonObject.put("timestamp", TimeUtil.longToStr(System.currentTimeMillis()));
                    jsonObject.put("connectTime", tv_video_time.getText().toString());
                    jsonObject.put("uuid", uuid);
                    jsonObject.put("gateContent", content);
                    LogUtil.debug(TAG, "开闸参数-->> " + jsonObject.toString());
                    OkGo.<String>post(UrlConfig.GATE_OPERATION)
                            .upString(jsonObject.toString(), MediaType.parse("application/text;charset=utf-8"))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    LogUtil.debug(TAG, "开闸结果-->> " + response.body());
                                    try {
                                        JSONObject result = new JSONObject(response.body());
                                        JSONObject message = result.optJSONObject("message");
                                        // Success needs a message object whose errorCode is "200";
                                        // only then does the callback run, with true. Other
                                        // replies and parse errors only show a failure toast.
                                        if (message != null && message.optString("errorCode", "-1").equals("200")) {
                                            if (callback != null) {
                                                callback.onOpenResult(true);
                                            }
                                            ToasUtil.showCenterShort(getActivity(), "操作成功！");
                                        } else {
                                            ToasUtil.showCenterShort(getActivity(), "操作失败！");
                                        }
                                    } catch (Exception e) {
                                        ToasUtil.showCenterShort(getActivity(), "操作失败！");
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToasUtil.showCenterShort(getActivity(), "操作失败！");
                }
            }
        }).show();
    }

    @Override
    public void onCloseGate() {
        onGateOperation("4", null);
    }

    @Override
    public void onEmergencyOpen() {
        onGateOperation("1", null);
    }

    @Override
    public void onEmergencyClose() {
        onGateOperation("2", null);
    }

    @Override
    public void onEmergencyCancel() {
        onGateOperation("6", null);
    }

    /**
     * Asks the activity to capture the remote video.
     */
    @Override
    public void onScreenShot() {
        if (rtcControlListener != null) {
            rtcControlListener.onCutScreen();//截图功能
        }
    }

    /**
     * Message 10 switches to the online layout on the handler thread. This is the point where
     * going online becomes visible.
     */
    @Override
    public void onWebSocketOpen() {
        handler.sendEmptyMessage(10);
    }

    /**
     * An incoming call during a correction is rejected at once. Otherwise the data goes to join()
     * through message 1, so the UI work runs on the handler thread.
     */
    @Override
    public void onJoin(JSONObject data) {

        if (AppContants.IS_CORRECTING) {
            if (rtcControlListener != null) {
                rtcControlListener.onReject();
            }
            return;
        }
        Message msg = handler.obtainMessage(1);
        msg.obj = data;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_hangup://点击挂断通话
                if (rtcControlListener != null) {
                    rtcControlListener.onHangUp();
                }
                break;
            // Placing a call needs a current park with an id and a selected lane. The lane's mid
            // names the target camera.
            case R.id.btn_oncall://发起通话
                hideParkListView();
                if (currentParkInfo == null || TextUtils.isEmpty(currentParkInfo.getParkId()) || tv_lane_name1.getLaneInfo() == null) {
                    return;
                }
                if (rtcControlListener != null) {
                    rtcControlListener.onCall(currentParkInfo.getParkId(), tv_lane_name1.getLaneInfo().getMid(), new OnCallCallback() {
                        @Override
                        public void onCallCallback(boolean isSuccess) {
                            // On success the ringing animation runs until message 9 stops it after
                            // 120 s, or until the call is answered or reset first.
                            if (isSuccess) {
                                iv_anim_oncall.setVisibility(View.VISIBLE);
                                animatable.start();
                                handler.sendEmptyMessageDelayed(9, 120 * 1000);
                            } else {
                                animatable.stop();
                                iv_anim_oncall.setVisibility(View.INVISIBLE);
                                ToasUtil.showNormalShort(getActivity(), "发起失败，请稍候重试");
                            }
                        }
                    });
                }
                break;
            case R.id.iv_screen://点击图片跳转页面
                // The snapshot opens full size with a shared-element transition named photo_view.
                intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putExtra("imgurl", imgUrl);
                ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "photo_view");
                startActivity(intent, compat.toBundle());
                break;
            case R.id.btn_switch://手动切换模拟监控和视频通话。
                // Without camera type "3" and without a live URL there is no monitor stream to
                // switch to.
                if (!cameraType.equals("3") && TextUtils.isEmpty(liveUrl)) {
                    ToasUtil.showNormalShort(getActivity(), "该通道下没有全景摄像头");
                    return;
                }
                if (netWorkDialog == null) {
                    netWorkDialog = new NetWorkDialog(getActivity());
                }
                App.getApp().getSpUtil().setTerminal("2");
                if (netWorkDialog != null) {
                    netWorkDialog.setOnButtonClickCallback(onButtonClickCallback);
                }
                // In call view (TYPE_RTC) the switch starts the monitor, on mobile data only after
                // the dialog is confirmed. In monitor view it stops the player and unmutes the
                // call audio.
                if (btn_switch.getImageType() == MonitorImageButton.ImageType.TYPE_RTC) {
                    if (!NetworkUtil.isWIFI(getActivity())) {
                        netWorkDialog.show();
                    } else {
                        preparePlay();
                    }
                } else {
                    if (audioTrack != null) {
                        audioTrack.setEnabled(true);
                    }
                    btn_switch.setImageType(MonitorImageButton.ImageType.TYPE_RTC);
                    rtspPlayer.setVisibility(View.GONE);
                    rtspPlayer.stop(RtspPlayer.MODE_SYNC);
                }
                break;
            case R.id.btn_audio:
                if (audioManager != null) {
                    // Speakerphone is toggled in communication mode, and the icon follows the
                    // state read back afterwards.
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
                    if (audioManager.isSpeakerphoneOn()) {
                        btn_audio.setImageResource(R.mipmap.ic_speaker_on);
                    } else {
                        btn_audio.setImageResource(R.mipmap.ic_speaker_off);
                    }
                }
                break;
            case R.id.btn_online:
                hideParkListView();
                // Going online needs the park id list built by setParkListBean.
                if (TextUtils.isEmpty(car_ParkIds)) {
                    ToasUtil.showNormalShort(getActivity(), "车场id不能为空");
                    return;
                }
                if (rtcControlListener != null) {
                    // Going online starts the connection and the correction polling. The online
                    // controls appear when the socket opens (message 10).
                    rtcControlListener.onInit(car_ParkIds, this);
                    rtcControlListener.getCorrectData(car_ParkIds, this);
                }
                // The sign-in record is sent even when no listener is set.
                sendSignInOrOutRecord("0");//签到

                break;
            case R.id.btn_offline:
                // Going offline releases the connection, records sign-out, shows the offline
                // panel, hides the call button, stops the ringing animation, and broadcasts
                // rtc_close inside this package.
                hideParkListView();
                if (rtcControlListener != null) {
                    rtcControlListener.onRelease();
                }
                sendSignInOrOutRecord("1");
                btn_offline.setVisibility(View.GONE);
                rl_offline.setVisibility(View.VISIBLE);
                btn_oncall.setVisibility(View.INVISIBLE);
                animatable.stop();
                iv_anim_oncall.setVisibility(View.INVISIBLE);
                intent = new Intent();
                intent.setAction("com.milevia.callcenter.action.rtc_close");
                intent.setPackage("com.milevia.callcenter");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.tv_lane_name1:
                hideParkListView();
                // With no park chosen, the field is cleared and the operator is prompted. A park
                // whose lanes have not loaded does nothing.
                if (currentParkInfo == null) {
                    et_park_name.setText("");
                    ToasUtil.showNormalShort(getContext(), "请输入停车场名称");
                    return;
                }
                if (currentParkInfo.getLaneList() == null) {
                    return;
                }
                // State 0 means closed: the dropdown opens and the state is set to 1. Picking a
                // lane or dismissing sets it back to 0. Tapping while open only resets the state.
                if (tv_lane_name1.getState() == 0) {
                    tv_lane_name1.setState(1);
                    popup = new LaneListPopup(getContext(), currentParkInfo.getLaneList(), new LaneListPopup.EventCallback() {
                        @Override
                        public void onItemClick(ParkInfo.LaneInfo laneInfo) {
                            tv_lane_name1.setState(0);
                            tv_lane_name1.setText(laneInfo.getLaneName());
                            tv_lane_name1.setLaneInfo(laneInfo);
                        }

                        @Override
                        public void onDismiss() {
                            tv_lane_name1.setState(0);
                        }
                    });
                    popup.showAsDropDown(view, 0, 10);
                    popup.update();
                } else {
                    tv_lane_name1.setState(0);
                }
                break;
        }
    }

    /**
     * Confirming in the network dialog starts the monitor anyway; cancelling stays in call view.
     */
    private NetWorkDialog.OnButtonClickCallback onButtonClickCallback = new NetWorkDialog.OnButtonClickCallback() {
        @Override
        public void onConfirm() {
            preparePlay();
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Mutes the call audio, marks the switch as monitor view, and gives the player the lane's
     * stream settings from getLiveUrl. The cover is looked up by cameraSeriesNo. Playback starts
     * 500 ms later through a local Handler.
     */
    private void preparePlay() {
        if (audioTrack != null) {
            audioTrack.setEnabled(false);
        }
        btn_switch.setImageType(MonitorImageButton.ImageType.TYPE_MONITOR);
        rtspPlayer.setVisibility(View.VISIBLE);
        rtspPlayer.setNodeId(nodeId);
        rtspPlayer.setCameraType(cameraType);
        rtspPlayer.setPlayUrl(liveUrl);
        rtspPlayer.setSeriesNo(cameraSeriesNo);
        rtspPlayer.setRemarks("当前处理车牌：" + newPlate);
        if (App.getApp().getCoverPath() != null) {
            rtspPlayer.setCoverPath(App.getApp().getCoverPath().get(cameraSeriesNo));
        }
        rtspPlayer.setOnControlListener(new RtspPlayer.OnControlListener() {
            @Override
            public void onRequestUrl(String url) {
                // The player can report a new URL, which is kept so full screen gets the current
                // one.
                liveUrl = url;
            }

            @Override
            public void onFullScreen() {
                // Full screen stops this player first. FullScreenActivity gets the URL, series
                // number and node id, and its result comes back to onActivityResult.
                rtspPlayer.stop(RtspPlayer.MODE_SYNC);
                Intent intent = new Intent(getActivity(), FullScreenActivity.class);
                intent.putExtra("url", liveUrl);
                intent.putExtra("seriesNo", cameraSeriesNo);
                intent.putExtra("nodeId", nodeId);
                startActivityForResult(intent, INTENT_FULLSCREEN_CODE);
            }

            @Override
            public void onExitFullScreen() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onUpdateCover(String newCoverPath) {

            }
        });
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rtspPlayer.start();
            }
        }, 500);
    }

    /**
     * Forwards frames arriving on the RTC thread to a sink that can be swapped or cleared. Both
     * methods lock the proxy, so a frame is never handed to a target while it is being replaced.
     * Frames that arrive while the target is null are dropped.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Uses NOTIFICATION_ID, the same as the call notification, so cancel(NOTIFICATION_ID) clears
     * whichever is showing.
     */
    private void createCorrectNotification() {
        // A tap opens CorrectTaskTipsActivity with channel "1", using PendingIntent request code
        // 100 and FLAG_IMMUTABLE. Auto-cancel removes it once tapped.
        Notification notification = new NotificationCompat.Builder(getActivity(), "correct")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_cp_correct_info))
                .setSmallIcon(R.drawable.ic_cp_correct_info)
                .setTicker("实时纠牌任务")
                .setContentTitle("实时纠牌任务")
                .setContentText("您有一条纠牌任务待处理")
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(getActivity(), 100, new Intent(getActivity(), CorrectTaskTipsActivity.class)
                        .putExtra("channel", "1"), PendingIntent.FLAG_IMMUTABLE))
                .build();
        notificationManager.notify(AppContants.NOTIFICATION_ID, notification);
    }

    /**
     * Posts the incoming-call notification; a tap opens OnCallActivity with the lane name as
     * channel. On Android 13 and later, when notifications are disabled,
     * FirstEvent("Notification") is posted on EventBus instead and nothing is shown.
     */
    private void createNotification(String parkName, String channel, String plate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationManager nm = getActivity().getApplicationContext().getSystemService(NotificationManager.class);
            if (!nm.areNotificationsEnabled()) {
                EventBus.getDefault().post(new FirstEvent("Notification"));
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Notification notification = new NotificationCompat.Builder(getActivity(), "new_client")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("有用户请求远程协助")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle("您收到一条通知")
                    .setContentText("远程协助通话请求")
                    .setContentInfo(plate)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(getActivity(), INTENT_ONCALL_CODE, new Intent(getActivity(), OnCallActivity.class)
                            .putExtra("channel", channel), PendingIntent.FLAG_IMMUTABLE))
                    .build();
            // FLAG_INSISTENT repeats the alert sound until the notification is cancelled, which
            // reset() and the "remote" broadcast both do.
            notification.flags |= Notification.FLAG_INSISTENT;
            App.notificationChannelManager.notify(AppContants.NOTIFICATION_ID, notification);
        } else {
            // Before Android 12, sound and vibration are set on the notification itself: the raw
            // bkg sound, and a pattern of 0 ms delay, 10 s vibration, 1 s pause and 1 s vibration.
            NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.bkg);
            Notification notification = new NotificationCompat.Builder(getActivity(), "new_client")
                    .setTicker("有用户请求远程协助")
                    .setSound(uri)
                    .setVibrate(new long[]{0, 10000, 1000, 1000})
                    .setContentTitle("您收到一条通知")
                    .setContentText("远程协助通话请求")
                    .setWhen(System.currentTimeMillis())
                    .setContentInfo(plate)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(PendingIntent.getActivity(getActivity(), INTENT_ONCALL_CODE, new Intent(getActivity(), OnCallActivity.class)
                            .putExtra("channel", channel), PendingIntent.FLAG_IMMUTABLE))
                    .build();
            nm.notify(AppContants.NOTIFICATION_ID, notification);
        }
    }

    /**
     * Created on the thread that constructs the fragment, the UI thread. RTC callbacks, the timer
     * and network callbacks post message codes here. Each case runs inside one catch-all, so a
     * failing case, for example from a missing lane, is only logged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        // Shows the time elapsed since the remote stream arrived.
                        tv_video_time.setText(TimeUtil.parseTime(System.currentTimeMillis() - curTime));
                        break;
                    case 1://机器人进入房间
                        join((JSONObject) msg.obj);//机器人进入房间
                        break;
                    case 2://后台时发出来电通知
                        // Notifies only when the app is in the background and a lane is selected.
                        if (DeviceUtil.isAppInBackground(getActivity()) && tv_lane_name1.getLaneInfo() != null) {
                            createNotification(et_park_name.getText().toString(), tv_lane_name1.getLaneInfo().getLaneName(), plate);
                        }
                        break;
                    case 3:
                        String imgUrl = (String) msg.obj;
                        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                        intent.putExtra("imgurl", imgUrl);
                        // The shared-element origin is btn_offline.
                        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), btn_offline, "photo_view");
                        startActivity(intent, compat.toBundle());
                        break;
                    case 4://断开连接end
                        reset();
                        break;
                    case 5://超时
                        if (rtcControlListener != null) {
                            rtcControlListener.onReject();
                        }
                        Intent rtcCloseIntent = new Intent();
                        rtcCloseIntent.setAction("com.milevia.callcenter.action.rtc_close");
                        rtcCloseIntent.setPackage("com.milevia.callcenter");
                        getActivity().sendBroadcast(rtcCloseIntent);
                        // On answer timeout, besides rejecting and broadcasting rtc_close, the
                        // call button and the park and lane inputs become usable again.
                        btn_oncall.setVisibility(View.VISIBLE);
                        //恢复按钮可点击状态
                        et_park_name.setFocusable(true);
                        tv_lane_name1.setClickable(true);
                        break;
                    case 6://服务器退出时，重新建立连接
                        onReJoin((JSONObject) msg.obj);
                        break;
                    case 7://获取最新数据。
                        // Needs a current park and a selected lane. If either is missing the case
                        // throws, and showImage is skipped too.
                        firstFragment.getParkInfo(currentParkInfo.getParkId(), plate, tv_lane_name1.getLaneInfo().getInOrOutType().equals("2"));
                        showImage();
                        break;
                    case 8://获取最新数据。
                        // Drops later pending copies, so several uploads close together lead to
                        // one refresh.
                        handler.removeMessages(8);
                        showImage();
                        break;
                    case 9://两分钟后自动停止
                        animatable.stop();
                        iv_anim_oncall.setVisibility(View.INVISIBLE);
                        break;
                    case 10:
                        // Online layout: the offline panel is hidden, and the online panel,
                        // offline button and call button are shown.
                        rl_offline.setVisibility(View.GONE);
                        rl_online.setVisibility(View.VISIBLE);
                        btn_offline.setVisibility(View.VISIBLE);
                        btn_oncall.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        // Correction timeout, 120 s after onGetCorrectResult. It ends correcting,
                        // broadcasts close_correct and resets, which starts correction polling
                        // again.
                        AppContants.IS_CORRECTING = false;
                        Intent closeCorrectIntent = new Intent();
                        closeCorrectIntent.setAction("com.milevia.callcenter.action.close_correct");
                        closeCorrectIntent.setPackage("com.milevia.callcenter");
                        getActivity().sendBroadcast(closeCorrectIntent);
                        reset();
                        break;
                    case 12:
                        if (audioManager != null) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            // Calls start on the speaker, and the icon shows it.
                            audioManager.setSpeakerphoneOn(true);
                            btn_audio.setImageResource(R.mipmap.ic_speaker_on);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 服务器返回信息后重置会话连接等相关信息。
     */
    private void reset() {
        // Order matters here. uploadRemoteLog reads plate, laneNo, imagePath and the duration
        // text, so it runs before they are cleared below.
        LogUtil.debug(TAG, "reset");
        OkGo.getInstance().cancelTag("showImage");
        if (AppContants.IS_RECEIVE_RTC) {
            uploadRemoteLog();//上传协助记录
        }
        Intent intent = new Intent();
        intent.setAction("com.milevia.callcenter.action.rtc_close");
        intent.setPackage("com.milevia.callcenter");
        getActivity().sendBroadcast(intent);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Renderer and EGL are released. Setting rootEglBase to null makes the next accept build a
        // new context.
        remote_video_view.setBackgroundResource(R.mipmap.ic_remote_bg);
        remote_video_view.release();
        if (rootEglBase != null) {
            rootEglBase.release();
        }
        rootEglBase = null;
        audioTrack = null;

        animatable.stop();
        iv_anim_oncall.setVisibility(View.INVISIBLE);
        // Returns DragLayout to its first page, closes the first child page, and puts the next
        // page back in RTC mode.
        onShowPreviousPage();
        firstFragment.onClose();
        nextFragment.setOnRtcMode(true);
        // The call button comes back only while online, that is, while the offline panel is
        // hidden.
        if (rl_offline.getVisibility() == View.GONE) {
            btn_oncall.setVisibility(View.VISIBLE);
        }
        tv_video_time.setText("00:00:00");
        tv_video_time.setVisibility(View.INVISIBLE);
        iv_hangup.setVisibility(View.INVISIBLE);
        btn_audio.setVisibility(View.INVISIBLE);
        imgUrl = "";
        imagePath = "";
        laneNo = "";
        plate = "";
        plateColor = "1";

        // The snapshot view's margins are zeroed, so the next snapshot appears at the top-left
        // again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_screen.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = 0;
        iv_screen.setLayoutParams(params);
        iv_screen.setVisibility(View.INVISIBLE);
        iv_screen.setImageResource(0);
        et_park_name.setFocusable(true);
        et_park_name.setFocusableInTouchMode(true);
        tv_lane_name1.setClickable(true);
        iv_car_bg.setVisibility(View.GONE);
        rl_online.setVisibility(View.VISIBLE);
        btn_switch.setVisibility(View.GONE);
        setBtnAudioLayout(true);
        // The pending answer timeout is dropped, and the shared notification id is cancelled.
        handler.removeMessages(5);
        if (notificationManager != null) {
            notificationManager.cancel(AppContants.NOTIFICATION_ID);
        }
        AppContants.IS_RECEIVE_RTC = false;
        // When no correction is running, correction polling starts again and any pending
        // correction timeout is removed.
        if (rtcControlListener != null && !AppContants.IS_CORRECTING) {
            rtcControlListener.getCorrectData(car_ParkIds, this);
            handler.removeMessages(11);
        }

    }

    /**
     * Posts the assistance record with optType "2": lane (falling back to laneNo), lane name,
     * plate, start and end times, shown duration, operator, park and snapshot path. The reply is
     * ignored, and a missing park or lane throws before sending.
     */
    private void uploadRemoteLog() {
        try {
            if (TextUtils.isEmpty(uuid)) {
                uuid = currentParkInfo.getParkId() + (plate.startsWith("无") ? "openid" : plate) + TimeUtil.longToStr(System.currentTimeMillis());
            }
            JSONObject object = new JSONObject();
            object.put("optType", "2");
            object.put("channelId", TextUtils.isEmpty(tv_lane_name1.getLaneInfo().getLaneId()) ? laneNo : tv_lane_name1.getLaneInfo().getLaneId());
            object.put("channelName", tv_lane_name1.getText().toString());
            object.put("plateNo", plate);
            object.put("startTime", TimeUtil.longToStr(startTime));
            object.put("endTime", TimeUtil.longToStr(System.currentTimeMillis()));
            object.put("assistTime", tv_video_time.getText().toString());
            object.put("assistorId", App.getApp().getUserBean().getResultObj().getId());
            object.put("assistor", App.getApp().getUserBean().getResultObj().getUserNickname());
            object.put("uuid", uuid);
            object.put("carParkId", currentParkInfo.getParkId());
            object.put("carParkName", currentParkInfo.getParkName());
            object.put("imagePath", imagePath);
            LogUtil.debug(TAG, "上传协助记录-->> " + object.toString());
            OkGo.<String>post(UrlConfig.ADD_REMOTE_LOG).upString(object.toString(), MediaType.parse("application/text;charset=utf-8"))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the full-screen player result is handled. A returned liveUrl replaces the player
        // URL. stop true returns to call view; otherwise the cover is refreshed and playback
        // restarts after 500 ms.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                switch (requestCode) {
                    case INTENT_FULLSCREEN_CODE:
                        boolean stop = data.getBooleanExtra("stop", false);
                        if (data.hasExtra("liveUrl")) {
                            String url = data.getStringExtra("liveUrl");
                            if (!TextUtils.isEmpty(url)) {
                                rtspPlayer.setPlayUrl(url);
                            }
                        }
                        if (stop) {
                            rtspPlayer.stop(RtspPlayer.MODE_SYNC);
                            btn_switch.setImageType(MonitorImageButton.ImageType.TYPE_RTC);
                            rtspPlayer.setVisibility(View.GONE);
                        } else {
                            rtspPlayer.updateCoverPath();
                            rtspPlayer.setVisibility(View.VISIBLE);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rtspPlayer.start();
                                }
                            }, 500);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to store the lane image for this session. On success, message 8 refreshes
     * the snapshot 600 ms later.
     */
    private void uploadLaneImage() {
        try {
            if (TextUtils.isEmpty(uuid)) {
                uuid = currentParkInfo.getParkId() + (plate.startsWith("无") ? "openid" : plate) + TimeUtil.longToStr(System.currentTimeMillis());
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carParkId", currentParkInfo.getParkId());
            jsonObject.put("mid", mid);
            jsonObject.put("channelId", TextUtils.isEmpty(tv_lane_name1.getLaneInfo().getLaneId()) ? laneNo : tv_lane_name1.getLaneInfo().getLaneId());
            jsonObject.put("uuid", uuid);
            LogUtil.debug(TAG, "上传通道图片-->> " + jsonObject.toString());
            OkGo.<String>post(UrlConfig.UPLOAD_LANE_IMAGE)
                    .upString(jsonObject.toString(), MediaType.parse("application/text;charset=utf-8"))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            handler.sendEmptyMessageDelayed(8, 600);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DragLayout paging hooks from OnDragCallBack; reset() also calls onShowPreviousPage.
     */
    @Override
    public void onShowNextPage() {
        draglayout.showNextView();
    }

    @Override
    public void onShowPreviousPage() {
        draglayout.showPrevious();
    }

    /**
     * 上传签到登出参数
     */
    private void sendSignInOrOutRecord(String operationType) {
        // operation_terminal is sent as the literal "1", and session_id is the stored UID. The
        // reply is only logged.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("operation_type", operationType);//签到0登出1
            jsonObject.put("customer_service_account", App.getApp().getUserBean().getResultObj().getUserName());
            jsonObject.put("customer_service", App.getApp().getUserBean().getResultObj().getUserNickname());
            jsonObject.put("operation_terminal", "1");//操作终端
            jsonObject.put("session_id", App.getApp().getSpUtil().getUID());
            jsonObject.put("car_park_ids", car_ParkIds);
            OkGo.<String>post(UrlConfig.UPLOAD_SIGN_RECORD)
                    .upJson(jsonObject)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.debug(TAG, "上传签到登出记录-->> " + response.body());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up the listener again if it was null when initData ran.
        if (rtcControlListener == null) {
            rtcControlListener = (RTCControlListener) getActivity();
        }
    }

    /**
     * "remote" carries accept true or false for the pending call. "handler_correct" brings the
     * host activity forward unless handler_now is false.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case "com.milevia.callcenter.action.remote":
                        // Either answer clears the ringing notification and the answer timeout,
                        // and puts the next page in RTC mode.
                        if (notificationManager != null) {
                            notificationManager.cancel(AppContants.NOTIFICATION_ID);
                        }
                        boolean accept = intent.getBooleanExtra("accept", false);
                        handler.removeMessages(5);
                        nextFragment.setOnRtcMode(true);
                        if (accept) {
                            // Unlike onReJoin, an existing context is reused without a surface
                            // check.
                            if (rootEglBase == null) {
                                remote_video_view.release();
                                rootEglBase = EglBase.create();
                                remote_video_view.setBackgroundResource(0);
                                remote_video_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                                remote_video_view.setZOrderMediaOverlay(true);
                                remote_video_view.setEnableHardwareScaler(true);
                                remote_video_view.init(rootEglBase.getEglBaseContext(), null);
                                remoteProxyRenderer = new ProxyVideoSink();
                                remoteProxyRenderer.setTarget(remote_video_view);
                            }
                            if (rtcControlListener != null) {
                                rtcControlListener.onAccept(rootEglBase, remoteProxyRenderer);
                            }
                            startTime = System.currentTimeMillis();
                            btn_oncall.setVisibility(View.INVISIBLE);
                            tv_video_time.setVisibility(View.VISIBLE);
                            iv_hangup.setVisibility(View.VISIBLE);
                            btn_audio.setVisibility(View.VISIBLE);
                            animatable.stop();
                            iv_anim_oncall.setVisibility(View.INVISIBLE);
                            // An empty in/out type counts as not "2". A missing lane throws, and
                            // the catch requests park info with false.
                            try {
                                if (currentParkInfo.getParkId() != null) {
                                    firstFragment.getParkInfo(currentParkInfo.getParkId(), plate, !TextUtils.isEmpty(tv_lane_name1.getLaneInfo().getInOrOutType()) ?
                                            tv_lane_name1.getLaneInfo().getInOrOutType().equals("2") : false);
                                }
                            } catch (Exception e) {
                                if (currentParkInfo.getParkId() != null)
                                    firstFragment.getParkInfo(currentParkInfo.getParkId(), plate, false);
                            }

                            //发起按钮不可点击
                            et_park_name.setFocusable(false);
                            tv_lane_name1.setClickable(false);
                            rl_online.setVisibility(View.GONE);
                        } else {//点击挂断通话
                            // Decline: the call is rejected, the snapshot and monitor switch are
                            // hidden, the snapshot request is cancelled, and the inputs and online
                            // panel are restored.
                            if (rtcControlListener != null) {
                                rtcControlListener.onReject();
                            }
                            btn_oncall.setVisibility(View.VISIBLE);
                            iv_screen.setVisibility(View.INVISIBLE);
                            setBtnAudioLayout(true);
                            btn_switch.setVisibility(View.GONE);
                            OkGo.getInstance().cancelTag("showImage");
                            animatable.stop();
                            iv_anim_oncall.setVisibility(View.INVISIBLE);
                            //恢复按钮可点击状态
                            et_park_name.setFocusable(true);
                            tv_lane_name1.setClickable(true);
                            rl_online.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "com.milevia.callcenter.action.handler_correct":
                        // A missing handler_now extra counts as true.
                        boolean handlerNow = intent.getBooleanExtra("handler_now", true);
                        if (handlerNow) {
                            Intent it;
                            if (hasSaaSMenu) {
                                it = new Intent(getActivity(), NewSaaSActivity.class);
                                it.putExtra("handler_rtc", true);
                            } else {
                                it = new Intent(getActivity(), MainActivity.class);
                                it.putExtra("index", 1);
                            }
                            startActivity(it);
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {

        // Teardown order: timer, RTC connection, EGL and renderer, remote audio track, receiver,
        // dialogs. Last, all queued handler messages are removed so delayed codes 5, 9 and 11
        // never touch released views.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (rtcControlListener != null) {
            rtcControlListener.onRelease();
        }
        if (rootEglBase != null) {
            rootEglBase.release();
        }
        rootEglBase = null;
        remote_video_view.release();
        try {
            if (audioTrack != null) {
                audioTrack.setEnabled(false);
                audioTrack.dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioTrack = null;
        et_park_name.setFocusable(true);
        tv_lane_name1.setClickable(true);
        getActivity().unregisterReceiver(receiver);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if(netWorkDialog != null && netWorkDialog.isShowing()){
            netWorkDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts a correction task unless a call is marked in progress. It sets IS_CORRECTING, arms
     * the 120 s timeout (message 11), shows the vehicle image, loads plate, camera and lane number
     * from the task, and locks the park and lane inputs.
     */
    @Override
    public void onGetCorrectResult(ActualCorrectBean.DataBean bean) {
        if (AppContants.IS_RECEIVE_RTC) {
            return;
        }
        AppContants.IS_CORRECTING = true;
        // Removing first keeps one timeout per task, counted from the newest task.
        handler.removeMessages(11);
        handler.sendEmptyMessageDelayed(11, 120 * 1000);
        animatable.stop();
        if (popup != null) {
            popup.dismiss();
        }
        rl_offline.setVisibility(View.GONE);
        rl_online.setVisibility(View.GONE);
        iv_car_bg.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(Uri.parse(bean.getImagePath())).apply(options).into(iv_car_bg);
        String car_parkId = bean.getCarParkId();
        plate = bean.getPlateNo();
        plateColor = bean.getPlateColor();
        if (TextUtils.isEmpty(plateColor)) {
            plateColor = "蓝色";
        }
        plateColor = CarDataClass.formatPlateColor(plateColor);
        mid = bean.getMid();
        laneNo = bean.getLaneNo();
        et_park_name.setFocusable(false);
        tv_lane_name1.setClickable(false);
        // The park text is set before the lane, as in join. Park info is requested once the lane
        // is known, passing whether its in/out type is "2" (false with no lane).
        for (ParkInfo parkInfo : parkInfoList) {
            if (parkInfo.getParkId().equals(car_parkId)) {
                currentParkInfo = parkInfo;
                et_park_name.setText(parkInfo.getParkName());
                et_park_name.setSelection(parkInfo.getParkName().length());
                recyclerView.setVisibility(View.GONE);
                laneInfoList = parkInfo.getLaneList();
                if (laneInfoList == null) {
                    getLaneList(parkInfo.getParkId(), mid, new OnCompleteCallback() {
                        @Override
                        public void onCorrectComplete() {
                            if (currentParkInfo.getParkId() != null)
                                firstFragment.getParkInfo(currentParkInfo.getParkId(), plate, tv_lane_name1.getLaneInfo() != null && "2".equals(tv_lane_name1.getLaneInfo().getInOrOutType()));
                        }
                    });
                } else {
                    for (ParkInfo.LaneInfo laneInfo : laneInfoList) {
                        if (laneInfo.getMid() != null && laneInfo.getMid().equals(mid)) {
                            laneInfo.setLaneId(laneNo);
                            tv_lane_name1.setText(laneInfo.getLaneName());
                            tv_lane_name1.setLaneInfo(laneInfo);
                            break;
                        }
                    }
                    if (currentParkInfo.getParkId() != null)
                        firstFragment.getParkInfo(currentParkInfo.getParkId(), plate, tv_lane_name1.getLaneInfo() != null && "2".equals(tv_lane_name1.getLaneInfo().getInOrOutType()));
                }
                break;
            }
        }
        // Looks up the monitor stream and switches the next page to correction mode.
        getLiveUrl(currentParkInfo.getParkId());
        nextFragment.setOnRtcMode(false);
        // In the background a notification is posted. In the foreground the tips screen opens,
        // unless the host activity is on top and already shows this index page.
        if (DeviceUtil.isAppInBackground(requireContext())) {
            createCorrectNotification();
        } else {
            String topActivity = App.getApp().getTopActivity();
            String activityName = hasSaaSMenu ? ".ui.NewSaaSActivity" : ".ui.MainActivity";
            if (topActivity != null && topActivity.equals(requireContext().getPackageName() + activityName)) {
                if (hasSaaSMenu) {
                    NewSaaSActivity newSaaSActivity = (NewSaaSActivity) getActivity();
                    if (newSaaSActivity != null && !newSaaSActivity.isOnIndexFragmentPage()) {
                        toCorrectTipsActivity();
                    }
                } else {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (mainActivity != null && !mainActivity.isOnIndexFragmentPage()) {
                        toCorrectTipsActivity();
                    }
                }
            } else {
                toCorrectTipsActivity();
            }
        }
    }

    /**
     * Opens the correction tips screen with a slide-in from the bottom.
     */
    private void toCorrectTipsActivity() {
        startActivity(new Intent(getContext(), CorrectTaskTipsActivity.class));
        getActivity().overridePendingTransition(R.anim.bottom_in, 0);
    }

    /**
     * 动态申请摄像头和录音权限
     */
    private void checkPermission() {
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
        List<String> mPermissionList = new ArrayList<>();
        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissionManifest.length; i++) {
            // PermissionChecker also reports a permission denied by app-ops as not granted, so it
            // gets requested too.
            if (PermissionChecker.checkSelfPermission(getActivity(), permissionManifest[i]) != PackageManager.PERMISSION_GRANTED) {
                //添加还未授予的权限
                mPermissionList.add(permissionManifest[i]);
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {
            // Only the missing permissions are requested, in one call; nothing happens when all
            // are granted.
            String[] permissions = new String[mPermissionList.size()];
            mPermissionList.toArray(permissions);
            //有权限没有通过，需要申请
            ActivityCompat.requestPermissions(getActivity(), permissions, PERMISSION_REQUEST_CODE);
        }

    }

}
