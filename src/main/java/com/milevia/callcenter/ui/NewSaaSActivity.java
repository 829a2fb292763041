/*
 * Hosts the main tabbed screen: a bottom radio group switches between up to five fragments, and
 * which tabs exist depends on the menu labels stored in preferences. initData creates the
 * fragments, or finds them again by tag after recreation, checks the first visible tab, and binds
 * two background services only when the duty tab exists. The RTCControlListener methods forward
 * call control from the duty tab to those services. Push bundles can arrive at launch, through
 * onNewIntent or through a local broadcast; each is reduced to a URL and opened in
 * SaasWebActivity, and isNeedReload then makes the visible fragment reload on the next onResume.
 * The class also runs an update check, reports soft keyboard height to the current fragment, and
 * reacts to token expiry by relaunching itself with a logout flag.
 */
package com.milevia.callcenter.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.widget.RadioButton;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.just.agentweb.AgentWebConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.OSSConfig;
import com.milevia.callcenter.config.TokenWorkerManager;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.fragment.SaaSCommonFragment;
import com.milevia.callcenter.fragment.UnattendedOperationFragment;
import com.milevia.callcenter.interfaces.CorrectCallback;
import com.milevia.callcenter.interfaces.OnCallCallback;
import com.milevia.callcenter.interfaces.OnTokenCallback;
import com.milevia.callcenter.interfaces.RTCCallBack;
import com.milevia.callcenter.interfaces.RTCControlListener;
import com.milevia.callcenter.service.GetCorrectSetvice;
import com.milevia.callcenter.service.WebSocketRTCService;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.RadioGroupEx;
import com.milevia.callcenter.widgets.UpdateDialog;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.VideoSink;

/**
 * Acts as the RTC control listener for the duty tab and as a token-expiry callback registered with
 * TokenWorkerManager.
 */
public class NewSaaSActivity extends BaseMainActivity implements RTCControlListener, OnTokenCallback {
    private RadioGroupEx radioGroup;
    private RadioButton rb_business, rb_duty, rb_overview, rb_control, rb_mine;
    /**
     * Each stays null when its menu label is absent, so every use below is null-checked or guarded
     * by the tab being visible.
     */
    private SaaSCommonFragment business, manager, overview, mine;
    private UnattendedOperationFragment duty;

    private View rootView;
    private int defaultKeyboardHeight = 0;
    /**
     * Holds the shown SaaSCommonFragment for back handling, keyboard reports and reloads; it is
     * set to null while the duty tab is shown, because that tab uses a different fragment type.
     */
    private SaaSCommonFragment currentFragment;
    private WebSocketRTCService webSocketService;
    private GetCorrectSetvice correctService;
    /**
     * webSocketService is null until the bind completes and after a disconnect, so each RTC
     * forwarding method below checks it before calling.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            webSocketService = ((WebSocketRTCService.WebSocketRTCBinder) service).getRTCService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            webSocketService = null;
        }
    };
    private ServiceConnection correctConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            correctService = ((GetCorrectSetvice.CorrectBinder) service).getCorrectSetvice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            correctService = null;
        }
    };

    /**
     * Derives the keyboard height from the gap between the window's visible bottom edge and the
     * full root height, minus whatever gap exists with no keyboard shown.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - rect.bottom;
                int realKeyboardHeight;
                // A gap larger than 15% of the screen counts as a keyboard. For example, with a
                // 2400 px screen the threshold is 360; a first small gap of 120 (for instance a
                // navigation bar) is stored as the default, and a later gap of 1000 reports 1000 -
                // 120 = 880.
                if (keyboardHeight > screenHeight * 0.15) {
                    realKeyboardHeight = keyboardHeight - defaultKeyboardHeight;
                } else {
                    //首先获取系统键盘的高度
                    if (defaultKeyboardHeight == 0) {
                        defaultKeyboardHeight = keyboardHeight;
                    }
                    realKeyboardHeight = 0;
                }
                currentFragment.onKeyboardChange(realKeyboardHeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_newsaas;
    }

    @Override
    public void initView() {
        radioGroup = findViewById(R.id.bottom_nav);
        rb_overview = findViewById(R.id.rb_overview);
        rb_business = findViewById(R.id.rb_business);
        rb_control = findViewById(R.id.rb_manager);
        rb_duty = findViewById(R.id.rb_duty);
        rb_mine = findViewById(R.id.rb_mine);
        // On Android 13 and newer the platform back dispatcher is used, and older versions use the
        // AndroidX dispatcher; both paths end in handlerBack.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::handlerBack);
        } else {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    handlerBack();
                }
            });
        }
        // Listens on the decor view so that window resizes caused by the keyboard are seen;
        // onDestroy removes this same listener.
        rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void initAction() {
        // Every selection hides all fragments and then shows one. commitNow applies this
        // synchronously, so the fragment is already visible when setUserVisibleHint and getRequest
        // run on it.
        radioGroup.setOnCheckedListener((group, checkedId) -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            hideAllFragment(transaction);
            switch (checkedId) {
                case R.id.rb_overview:
                    currentFragment = overview;
                    transaction.show(overview).commitNow();
                    overview.setUserVisibleHint(true);
                    overview.getRequest();
                    break;
                case R.id.rb_business:
                    currentFragment = business;
                    transaction.show(business).commitNow();
                    business.setUserVisibleHint(true);
                    business.getRequest();
                    break;
                case R.id.rb_manager:
                    currentFragment = manager;
                    transaction.show(manager).commitNow();
                    manager.setUserVisibleHint(true);
                    manager.getRequest();
                    break;
                case R.id.rb_duty:
                    // With currentFragment null, back presses go straight to the exit prompt and
                    // the fragment-specific reload in onResume is skipped.
                    currentFragment = null;
                    getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_blue));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    transaction.show(duty).commitNow();
                    duty.setUserVisibleHint(true);
                    duty.getRequest();
                    break;
                case R.id.rb_mine:
                    currentFragment = mine;
                    transaction.show(mine).commitNow();
                    mine.setUserVisibleHint(true);
                    mine.getRequest();
                    break;
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.milevia.callcenter.action.jpush_msg");
        // The receiver is registered as not exported, so only broadcasts from this app reach it;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        Set<String> menus = App.getApp().getSpUtil().getMenuAuth();
        // Keys 0 to 4 mark which tabs the stored menu labels grant, one key per tab. A repeated
        // label only overwrites the same key, and unknown labels are ignored.
        Map<Integer, String> menuMap = new HashMap<>();
        for (String menu : menus) {
            if (menu.equals("概览")) {
                menuMap.put(0, menu);
                rb_overview.setVisibility(View.VISIBLE);
            } else if (menu.equals("经营")) {
                menuMap.put(1, menu);
                rb_business.setVisibility(View.VISIBLE);
            } else if (menu.equals("管控")) {
                menuMap.put(2, menu);
                rb_control.setVisibility(View.VISIBLE);
            } else if (menu.equals("值守")) {
                menuMap.put(3, menu);
                rb_duty.setVisibility(View.VISIBLE);
            } else if (menu.equals("我的")) {
                menuMap.put(4, menu);
                rb_mine.setVisibility(View.VISIBLE);
            }
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On a fresh start the fragments are created and added under fixed tags. After recreation
        // the fragment manager has already restored them, so they are only looked up by those same
        // tags.
        if (savedInstanceState == null) {
            for (int index : menuMap.keySet()) {
                if (index == 0) {
                    overview = new SaaSCommonFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlConfig.SAAS_OVERVIEW);
                    overview.setArguments(bundle);
                    // The tag must match the findFragmentByTag lookup in the restore branch, or
                    // the field would stay null after recreation.
                    transaction.add(R.id.content, overview, "SaaSOverviewFragment");
                } else if (index == 1) {
                    business = new SaaSCommonFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlConfig.SAAS_BUSINESS);
                    business.setArguments(bundle);
                    transaction.add(R.id.content, business, "SaaSBusinessFragment");
                } else if (index == 2) {
                    manager = new SaaSCommonFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlConfig.SAAS_CONTROL);
                    manager.setArguments(bundle);
                    transaction.add(R.id.content, manager, "SaaSControlFragment");
                } else if (index == 3) {
                    // The duty fragment receives no URL arguments, unlike the four web-based tabs.
                    duty = new UnattendedOperationFragment();
                    transaction.add(R.id.content, duty, "SaaSDutyFragment");
                } else if (index == 4) {
                    mine = new SaaSCommonFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlConfig.SAAS_MINE);
                    mine.setArguments(bundle);
                    transaction.add(R.id.content, mine, "SaaSMineFragment");
                }
            }
        } else {
            for (int index : menuMap.keySet()) {
                if (index == 0) {
                    overview = (SaaSCommonFragment) getSupportFragmentManager().findFragmentByTag("SaaSOverviewFragment");
                } else if (index == 1) {
                    business = (SaaSCommonFragment) getSupportFragmentManager().findFragmentByTag("SaaSBusinessFragment");
                } else if (index == 2) {
                    manager = (SaaSCommonFragment) getSupportFragmentManager().findFragmentByTag("SaaSControlFragment");
                } else if (index == 3) {
                    duty = (UnattendedOperationFragment) getSupportFragmentManager().findFragmentByTag("SaaSDutyFragment");
                } else if (index == 4) {
                    mine = (SaaSCommonFragment) getSupportFragmentManager().findFragmentByTag("SaaSMineFragment");
                }
            }
        }
        // Checking the first visible button fires the checked listener in initAction, which shows
        // that fragment and sets currentFragment. This is skipped after recreation, when the
        // earlier selection is kept.
        if (savedInstanceState == null) {
            transaction.commitNow();
            int childCount = radioGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (radioGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                    RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
                    rb.setChecked(true);
                    break;
                }
            }
        }
        // Both services are needed only by the duty tab, so they are bound only when it exists;
        // onDestroy unbinds under the same condition.
        if (duty != null) {
            Intent intent = new Intent(this, WebSocketRTCService.class);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
            Intent correctIntent = new Intent(this, GetCorrectSetvice.class);
            bindService(correctIntent, correctConnection, Context.BIND_AUTO_CREATE);
        }
        // Registers this activity for token callbacks such as onTokenExpired; onDestroy removes
        // the registration.
        TokenWorkerManager.getInstance().addCallback(this);
        TokenWorkerManager.getInstance().startWorker();
        // A session id saved more than 2 minutes (120000 ms) ago is cleared.
        if (System.currentTimeMillis() - App.getApp().getSpUtil().getSessionIdTime() > 1000 * 60 * 2) {
            App.getApp().getSpUtil().setSessionId("");
        }
        // Limited to the first creation so that a launch-time push is not opened again when the
        // activity is recreated.
        if (getIntent() != null && savedInstanceState == null) {
            handlerPushMsg(getIntent().getBundleExtra("pushMsg"));
        }
    }

    /**
     * The bundle layout depends on the device maker. The manufacturer string has spaces removed
     * and is compared without case to choose one of three formats; each format ends in
     * toWebActivity.
     */
    private void handlerPushMsg(Bundle bundle) {
        if (bundle != null) {
            String manufacturer = Build.MANUFACTURER.replaceAll(" ", "");
            if (manufacturer.equalsIgnoreCase("xiaomi")) {
                // On the MiPush path the message object is stored as a serializable under
                // key_message, and the URL sits in its extra map.
                MiPushMessage miPushMessage = (MiPushMessage) bundle.getSerializable("key_message");
                if (miPushMessage != null && miPushMessage.getExtra() != null) {
                    try {
                        String url = miPushMessage.getExtra().get("url");
                        toWebActivity(url);
                        // isNeedReload is set even when toWebActivity rejects the URL, so the
                        // current fragment reloads on the next resume either way.
                        isNeedReload = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (manufacturer.equalsIgnoreCase("honor") || manufacturer.equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("vivo")) {
                // For these manufacturers the URL is a plain string extra at the top level of the
                // bundle.
                String url = bundle.getString("url");
                toWebActivity(url);
                isNeedReload = true;
            } else {
                try {
                    // All other devices carry a JSON string whose n_extras object holds the URL. A
                    // missing extra or key throws and is caught, so nothing is opened.
                    String messageExtra = bundle.getString("JMessageExtra");
                    JSONObject extras = new JSONObject(messageExtra);
                    String url = extras.getJSONObject("n_extras").getString("url");
                    toWebActivity(url);
                    isNeedReload = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void toWebActivity(String url) {
        // Only values starting with "http" are opened, which covers both http and https. A null or
        // other value is ignored.
        if (url != null && url.startsWith("http")) {
            Intent intent = new Intent(this, SaasWebActivity.class);
            intent.putExtra("url", url);
            // Asks SaasWebActivity not to show its native app bar for pages opened from a push.
            intent.putExtra("nativeAppBar", false);
            startActivity(intent);
        }
    }

    @Override
    public void initRequest() {

    }

    @Override
    public void getRequest() {
        // The OSS configuration is fetched only while the access key id is still empty, so it is
        // not requested again once it is set.
        getUserInfo();
        checkUpdate();
        if (TextUtils.isEmpty(AppContants.ALIYUN_ACCESSKEYID)) {
            OSSConfig.getInstance().getOSSConfig();
        }
    }

    /**
     * Every fragment that exists is hidden and marked invisible in the same transaction the caller
     * then commits; tabs that were never created are skipped.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (overview != null) {
            transaction.hide(overview);
            overview.setUserVisibleHint(false);
        }
        if (business != null) {
            transaction.hide(business);
            business.setUserVisibleHint(false);
        }
        if (manager != null) {
            transaction.hide(manager);
            manager.setUserVisibleHint(false);
        }
        if (duty != null) {
            transaction.hide(duty);
            duty.setUserVisibleHint(false);
        }
        if (mine != null) {
            transaction.hide(mine);
            mine.setUserVisibleHint(false);
        }
    }

    //拉取更新
    private UpdateDialog updateDialog;
    private boolean isCheckUpdate;

    /**
     * Posts the installed version code and package name as JSON. The server reply is expected to
     * hold message.code "200" and data.is_update "true", both compared as strings; any other shape
     * returns without showing anything.
     */
    private void checkUpdate() {
        int versionCode = DeviceUtil.getVersionCode(this);
        String packageName = getPackageName();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version_code", versionCode);
            jsonObject.put("package_name", packageName);
            PostRequest<String> request = OkGo.<String>post(UrlConfig.CHECK_UPDATE).upJson(jsonObject.toString());
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body());
                        JSONObject messageObj = responseJson.optJSONObject("message");
                        if (messageObj == null) {
                            return;
                        }
                        String code = messageObj.optString("code", "");
                        if (code.equals("200")) {
                            JSONObject dataObj = responseJson.optJSONObject("data");
                            if (dataObj == null) {
                                return;
                            }
                            String isUpdate = dataObj.optString("is_update", "false");
                            if (isUpdate.equals("true")) {
                                int newVersionCode = dataObj.optInt("version_code", 1);
                                String versionName = dataObj.optString("version_name", "");
                                String descri = dataObj.optString("version_description", "");
                                // Turns literal backslash-n sequences in the description into real
                                // line breaks for the dialog.
                                descri = descri.replace("\\n", "\n");
                                String url = dataObj.optString("download_url", "");
                                // The dialog appears only for an http download URL. isCheckUpdate
                                // then makes onResume look for the downloaded file after the user
                                // returns.
                                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                    isCheckUpdate = true;
                                    App.getApp().getSpUtil().setNewVersion(newVersionCode);
                                    updateDialog = new UpdateDialog(NewSaaSActivity.this);
                                    updateDialog.setData(newVersionCode, versionName, descri, url);
                                    updateDialog.show();
                                }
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

    @Override
    public void onTimeOut(boolean isTimeOut) {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void onTokenExpired() {
        Intent intent = new Intent(this, NewSaaSActivity.class);
        intent.putExtra("logout", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes back after an update was offered, so a file downloaded
        // in the meantime is installed.
        if (isCheckUpdate) {
            checkUpdateFile(AppContants.updateFileName);
        }
        // The flag is cleared even when no fragment is current, so at most one reload follows each
        // push.
        if (isNeedReload) {
            if (currentFragment != null) {
                currentFragment.reload();
            }
            isNeedReload = false;
        }
    }

    private boolean isNeedReload;

    /**
     * Looks for the named file in the app's external Downloads directory. If it exists, it is
     * installed, unless on Android 8+ the app may not request installs, in which case the user is
     * told to install it by hand and the flag and name are cleared. If the file is missing, only
     * the name is cleared.
     */
    private void checkUpdateFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            if (file.exists()) {
                AppContants.updateFileName = fileName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!getPackageManager().canRequestPackageInstalls()) {
                        ToasUtil.showNormalShort(this, "请手动安装更新:" + AppContants.updateFileName);
                        isCheckUpdate = false;
                        AppContants.updateFileName = null;
                    } else {
                        CommonUtil.install(this, fileName);
                    }
                } else {
                    CommonUtil.install(this, fileName);
                }
            } else {
                AppContants.updateFileName = null;
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handler_rtc switches to the duty tab and tells it to move its pager, before any push
        // handling.
        if (intent.hasExtra("handler_rtc")) {
            radioGroup.setCheckedId(R.id.rb_duty);
            duty.setViewPagerItem();
        } else if (intent.hasExtra("logout")) {
            // Logout clears the stored UID and opens the login screen with autoLogin false, then
            // finishes this activity.
            App.getApp().getSpUtil().setUID("");
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("autoLogin", false);
            startActivity(loginIntent);
            finish();
        } else {
            try {
                Bundle bundle;
                // A push may arrive nested under pushMsg or as the intent's own extras; both are
                // passed to the same parser.
                if (intent.hasExtra("pushMsg")) {
                    bundle = intent.getBundleExtra("pushMsg");
                } else {
                    bundle = intent.getExtras();
                }
                handlerPushMsg(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private long pressTime;

    /**
     * The current fragment gets the first chance: if canBack returns true it has handled the press
     * itself, and otherwise the exit prompt runs.
     */
    public void handlerBack() {
        if (currentFragment != null) {
            if (!currentFragment.canBack()) {
                onBack();
            }
        } else {
            onBack();
        }
    }

    private void onBack() {
        // Two presses within 2000 ms end the process. For example, a press at time t shows the
        // toast, a second press at t + 1500 kills the process, and one at t + 2500 only shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - pressTime > 2000) {
            ToasUtil.showNormalShort(this, "再按一次退出程序");
            pressTime = System.currentTimeMillis();
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the app's own push action is handled, and its URL extra goes through the
                // same http check as launch-time pushes.
                if (action.equals("com.milevia.callcenter.action.jpush_msg")) {
                    String url = intent.getStringExtra("url");
                    toWebActivity(url);
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both services were bound in initData exactly when the duty tab exists.
        if (duty != null) {
            unbindService(connection);
            unbindService(correctConnection);
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.cancel();
        }
        // Clears the cache and removes cookies through both the AgentWeb helper and the WebView
        // CookieManager, so web sessions do not outlive this screen.
        FileUtil.clearCache(this, null);
        //清楚所有cookie
        AgentWebConfig.removeAllCookies();
        CookieManager.getInstance().removeAllCookie();
        unregisterReceiver(receiver);
        // Uses the same rootView and listener instance that initView registered.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        TokenWorkerManager.getInstance().removeCallback(this);
    }

    /**
     * True only while the duty tab is checked, the duty fragment exists and its pager is on the
     * first page.
     */
    public boolean isOnIndexFragmentPage() {
        return radioGroup.getCheckedRadioButtonId() == R.id.rb_duty
                && duty != null && duty.getViewpagerPosition() == 0;
    }

    @Override
    public void onInit(String parkIds, RTCCallBack rtcCallBack) {
        // The WebSocket is started only when the service is bound and the duty tab's remote
        // assistance fragment exists; otherwise the call does nothing and rtcCallBack is never
        // used.
        if (webSocketService != null && duty != null && duty.remoteAssistanceFragment != null) {
            webSocketService.initWebSocket(rtcCallBack, parkIds);
        }
    }

    @Override
    public void onCall(String carParkId, String laneNo, OnCallCallback callCallback) {
        if (webSocketService != null) {
            webSocketService.onCall(carParkId, laneNo, callCallback);
        }
    }

    @Override
    public void onAccept(EglBase eglBase, VideoSink remoteSink) {
        // Switches to the duty tab first, so the accepted call is shown there before the video
        // sinks are handed to the service.
        radioGroup.setCheckedId(R.id.rb_duty);
        if (webSocketService != null) {
            webSocketService.onAccept(eglBase, remoteSink);
        }
    }

    @Override
    public void onReject() {
        if (webSocketService != null) {
            webSocketService.onReject();
        }
    }

    @Override
    public void onHangUp() {
        if (webSocketService != null) {
            webSocketService.onHangUp();
        }
    }

    @Override
    public void onCutScreen() {
        if (webSocketService != null) {
            webSocketService.onCutScreen();
        }
    }

    @Override
    public void onRelease() {
        if (webSocketService != null) {
            webSocketService.disconnectAndRelease();
        }
        if (correctService != null) {
            correctService.stopGetCorrectThread();
        }
    }

    @Override
    public void getCorrectData(String parkIds, CorrectCallback correctCallback) {
        if (correctService != null) {
            correctService.startGetCorrectThread(parkIds, correctCallback);
        }
    }
}
