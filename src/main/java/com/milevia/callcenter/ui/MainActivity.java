/*
 * Hosts four tab screens in one container and shows one at a time as the radio group selection
 * changes, forwarding network, request and activity-result events to whichever tab is selected. On
 * start it creates or re-finds the fragments and applies the stored menu authority to decide which
 * tabs can be chosen; if none can, it returns to login. Otherwise it registers with the token
 * worker, binds the remote-assistance and correction services, and asks the server for an update.
 * Fragments reach those services through the RTCControlListener methods, which do nothing until
 * the connection callbacks have stored the service instances. onResume installs a downloaded
 * update once checkUpdate has flagged one, and onDestroy unbinds the services, clears cache and
 * cookies, and deregisters from the token worker.
 */
package com.milevia.callcenter.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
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
import com.milevia.callcenter.fragment.BusinessHomeFragment;
import com.milevia.callcenter.fragment.EngineeringFragment;
import com.milevia.callcenter.fragment.MonitoringFragment;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.VideoSink;

public class MainActivity extends BaseMainActivity implements RTCControlListener, OnTokenCallback {

    private static final String TAG = "MainActivity";
    /**
     * The four tab fragments are set in initData. The tab listener in initAction uses all four
     * without null checks, so it relies on initData having run first.
     */
    private BusinessHomeFragment businessHomeFragment;
    private UnattendedOperationFragment unattendedOperationFragment;
    private EngineeringFragment engineeringFragment;
    private MonitoringFragment monitoringFragment;
    private RadioGroupEx radioGroup;
    /**
     * Null until onServiceConnected delivers the instance, which happens asynchronously after
     * bindService, and null again after a disconnect. This is why every forwarding method checks
     * it first.
     */
    private WebSocketRTCService webSocketService;
    private GetCorrectSetvice correctSetvice;
    //是否已绑定远程协助和校正服务
    private boolean isBound;
    /**
     * Set once the server reports an update with a usable download URL; while it is true, each
     * onResume looks for the downloaded file. It is cleared only when install permission is
     * missing.
     */
    private boolean isCheckUpdate;
    /**
     * Kept so onDestroy can cancel the dialog if it is still showing.
     */
    private UpdateDialog updateDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        radioGroup = findViewById(R.id.radioGroup);
        // Dark status-bar icons suit the white bar that the home tab uses.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void initAction() {
        // Each case sets the status bar colour and icon style, marks only the chosen fragment as
        // user-visible, and hides the other three before showing it in a single transaction.
        // commitAllowingStateLoss lets a switch commit even after state was saved. Home and
        // engineering use a white bar with dark icons; the other two tabs use colorPrimaryDark
        // with the flags reset to 0, so their icons are light.
        radioGroup.setOnCheckedListener(new RadioGroupEx.OnCheckedListener() {
            // setStatusBarColor needs API 21. The lint check is suppressed here and no version
            // guard is added.
            @SuppressLint("NewApi")
            @Override
            public void onChecked(RadioGroup radioGroup, int checkedId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                switch (checkedId) {
                    case R.id.rb_business_home://首页
                        getWindow().setStatusBarColor(Color.WHITE);
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        businessHomeFragment.setUserVisibleHint(true);
                        unattendedOperationFragment.setUserVisibleHint(false);
                        engineeringFragment.setUserVisibleHint(false);
                        monitoringFragment.setUserVisibleHint(false);
                        transaction.hide(unattendedOperationFragment).hide(engineeringFragment).hide(monitoringFragment).show(businessHomeFragment).commitAllowingStateLoss();
                        break;
                    case R.id.rb_engineering://运维
                        getWindow().setStatusBarColor(Color.WHITE);
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        businessHomeFragment.setUserVisibleHint(false);
                        unattendedOperationFragment.setUserVisibleHint(false);
                        engineeringFragment.setUserVisibleHint(true);
                        monitoringFragment.setUserVisibleHint(false);
                        transaction.hide(unattendedOperationFragment).hide(businessHomeFragment).hide(monitoringFragment).show(engineeringFragment).commitAllowingStateLoss();
                        break;
                    case R.id.rb_unattended_operation://离线运维
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        businessHomeFragment.setUserVisibleHint(false);
                        unattendedOperationFragment.setUserVisibleHint(true);
                        engineeringFragment.setUserVisibleHint(false);
                        monitoringFragment.setUserVisibleHint(false);
                        transaction.hide(businessHomeFragment).hide(engineeringFragment).hide(monitoringFragment).show(unattendedOperationFragment).commitAllowingStateLoss();
                        break;
                    case R.id.rb_monitoring://影像
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                        getWindow().getDecorView().setSystemUiVisibility(0);
                        businessHomeFragment.setUserVisibleHint(false);
                        unattendedOperationFragment.setUserVisibleHint(false);
                        engineeringFragment.setUserVisibleHint(false);
                        monitoringFragment.setUserVisibleHint(true);
                        transaction.hide(unattendedOperationFragment).hide(businessHomeFragment).hide(engineeringFragment).show(monitoringFragment).commitAllowingStateLoss();
                        // Only the monitoring tab reloads its data every time it is selected,
                        // right after its show has been queued.
                        monitoringFragment.getRequest();
                        break;
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // On a fresh start all four fragments are added under fixed tags and all are hidden. The
        // visible tab is chosen afterwards, when setUserMenu selects a radio button.
        if(savedInstanceState == null) {
            businessHomeFragment = new BusinessHomeFragment();
            unattendedOperationFragment = new UnattendedOperationFragment();
            engineeringFragment = new EngineeringFragment();
            monitoringFragment = new MonitoringFragment();
            ft.add(R.id.content, businessHomeFragment,"BusinessHomeFragment");
            ft.add(R.id.content, unattendedOperationFragment,"UnattendedOperationFragment");
            ft.add(R.id.content, engineeringFragment,"EngineeringFragment");
            ft.add(R.id.content, monitoringFragment,"MonitoringFragment");
            ft.hide(unattendedOperationFragment).hide(engineeringFragment).hide(monitoringFragment).hide(businessHomeFragment).commitAllowingStateLoss();
        } else {
            // After recreation the fragment manager has restored the fragments, so they are found
            // by the tag strings used when adding. Both sets of strings must stay identical.
            businessHomeFragment = (BusinessHomeFragment) fm.findFragmentByTag("BusinessHomeFragment");
            unattendedOperationFragment = (UnattendedOperationFragment) fm.findFragmentByTag("UnattendedOperationFragment");
            engineeringFragment = (EngineeringFragment) fm.findFragmentByTag("EngineeringFragment");
            monitoringFragment = (MonitoringFragment) fm.findFragmentByTag("MonitoringFragment");
            ft.remove(businessHomeFragment);
            ft.remove(unattendedOperationFragment);
            ft.remove(engineeringFragment);
            ft.add(R.id.content, businessHomeFragment,"BusinessHomeFragment");
            ft.add(R.id.content, unattendedOperationFragment,"UnattendedOperationFragment");
            ft.add(R.id.content, engineeringFragment,"EngineeringFragment");
            ft.add(R.id.content, monitoringFragment,"MonitoringFragment");
        }
        // A true result means setUserMenu has already started login and finished this activity, so
        // the token worker, the services and the update check are skipped.
        if (setUserMenu()) {
            return;
        }
        // The callback is registered before the worker starts, so an expiry that the worker
        // reports reaches onTokenExpired.
        TokenWorkerManager.getInstance().addCallback(this);
        TokenWorkerManager.getInstance().startWorker();//启动token定时器
        //绑定webSocket远程协助服务
        Intent intent = new Intent(this, WebSocketRTCService.class);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
        //绑定获取校正数值的服务
        Intent correctIntent = new Intent(this, GetCorrectSetvice.class);
        bindService(correctIntent, correctConnection, Context.BIND_AUTO_CREATE);
        // Records that both bindService calls were made, so onDestroy unbinds only when the early
        // return above was not taken.
        isBound = true;
        CookieSyncManager.createInstance(this);
        // A stored session id older than 120 * 1000 ms is cleared. For example, a session time
        // saved 150 s ago gives 150000 > 120000, so the id is reset to "".
        if (System.currentTimeMillis() - App.getApp().getSpUtil().getSessionIdTime() > 120 * 1000) {
            App.getApp().getSpUtil().setSessionId("");
        }
        //检测更新
        checkUpdate();

    }

    /**
     * Matches each stored authority name against string resources to find its tab id, then selects
     * the first authorised tab in the fixed order home, unattended, engineering, monitoring, and
     * makes the rest uncheckable. Names that match no resource are ignored. Trace: authority
     * {engineer, monitoring} gives authorised [eng, mon]; removing those from the full list leaves
     * unauthorised [home, unattended]; enabled becomes [eng, mon], so engineering is checked.
     * Returns true only when nothing matched.
     */
    private boolean setUserMenu() {
        List<Integer> btnCheckedIds = new ArrayList<>();//所有按钮id(默认全选)
        btnCheckedIds.add(R.id.rb_business_home);
        btnCheckedIds.add(R.id.rb_unattended_operation);
        btnCheckedIds.add(R.id.rb_engineering);
        btnCheckedIds.add(R.id.rb_monitoring);
        List<Integer> btnAuthorizedIds = new ArrayList<>();//有权限的按钮id
        Set<String> menu_auth = App.getApp().getSpUtil().getMenuAuth();
        // A null set counts the same as an empty one, so the user ends up at login.
        if (menu_auth != null) {
            for (String menu : menu_auth) {
                if (menu.equals(getString(R.string.bussiness_home))) {
                    btnAuthorizedIds.add(R.id.rb_business_home);
                } else if (menu.equals(getString(R.string.offline_bussiness))) {
                    btnAuthorizedIds.add(R.id.rb_unattended_operation);
                } else if (menu.equals(getString(R.string.engineer_operation))) {
                    btnAuthorizedIds.add(R.id.rb_engineering);
                } else if (menu.equals(getString(R.string.title_monitoring))) {
                    btnAuthorizedIds.add(R.id.rb_monitoring);
                }

            }
        }
        List<Integer> btnEnabledIds = new ArrayList<>();
        btnEnabledIds.addAll(btnCheckedIds);
        List<Integer> btnUnauthorizedIds = new ArrayList<>();
        if (btnAuthorizedIds.size() > 0) {
            btnCheckedIds.removeAll(btnAuthorizedIds);//剩下的为无权限的按钮id
            btnUnauthorizedIds.addAll(btnCheckedIds);
            btnEnabledIds.removeAll(btnUnauthorizedIds);//剩下的为有权限的按钮id
            // Because the enabled list keeps the order of the full list, the first entry is never
            // empty here: at least one authorised id was found.
            radioGroup.setCheckedId(btnEnabledIds.get(0));
            radioGroup.setUncheckableIds(btnUnauthorizedIds);
        } else {
            // Without any authorised tab the UID is cleared and login opens with autoLogin false,
            // so the user must sign in again by hand.
            App.getApp().getSpUtil().setUID("");
            ToasUtil.showNormalShort(this, "暂无权限");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("autoLogin", false);
            startActivity(intent);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Loads user info every time. OSSConfig.getOSSConfig is called only while
     * AppContants.ALIYUN_ACCESSKEYID is still empty, so later calls skip it once that value is
     * set.
     */
    @Override
    public void getRequest() {
        getUserInfo();
        if (TextUtils.isEmpty(AppContants.ALIYUN_ACCESSKEYID)) {
            OSSConfig.getInstance().getOSSConfig();
        }
    }

    /**
     * Refreshes user info and then notifies the selected tab. The monitoring tab has no case here,
     * so it gets no network-change call.
     */
    @Override
    public void onNetChange() {
        getUserInfo();
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_engineering:
                if (engineeringFragment != null) {
                    engineeringFragment.onNetChange();
                }
                break;
            case R.id.rb_unattended_operation:
                if (unattendedOperationFragment != null) {
                    unattendedOperationFragment.onNetChange();
                }
                break;
            case R.id.rb_business_home:
                if (businessHomeFragment != null) {
                    businessHomeFragment.onNetChange();
                }
                break;
        }
    }

    /**
     * Asks only the currently selected tab's fragment to load its data. If the checked id matches
     * none of the four tabs, nothing happens.
     */
    @Override
    public void initRequest() {
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_business_home:
                if (businessHomeFragment != null) {
                    businessHomeFragment.getRequest();
                }
                break;
            case R.id.rb_unattended_operation:
                if (unattendedOperationFragment != null) {
                    unattendedOperationFragment.getRequest();
                }
                break;
            case R.id.rb_engineering:
                if (engineeringFragment != null) {
                    engineeringFragment.getRequest();
                }
                break;
            case R.id.rb_monitoring:
                if (monitoringFragment != null) {
                    monitoringFragment.getRequest();
                }
                break;
        }
    }

    @Override
    public void onTimeOut(boolean isTimeOut) {
    }

    /**
     * An "index" extra from 0 to 3 selects home, unattended, engineering or monitoring; any other
     * value does nothing. A "logout" extra is checked only when there is no index. It opens login
     * with autoLogin false and finishes this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            if (index == 0) {
                radioGroup.setCheckedId(R.id.rb_business_home);
            } else if (index == 1) {
                radioGroup.setCheckedId(R.id.rb_unattended_operation);
                // Index 1 also moves the unattended fragment's view pager, through that fragment's
                // own setViewPagerItem.
                unattendedOperationFragment.setViewPagerItem();
            } else if (index == 2) {
                radioGroup.setCheckedId(R.id.rb_engineering);
            } else if (index == 3) {
                radioGroup.setCheckedId(R.id.rb_monitoring);
            }
        } else if (intent.hasExtra("logout")) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("autoLogin", false);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * Runs on every resume while isCheckUpdate is set, which includes returning from the installer
     * or from the download triggered by the dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //检查更新文件是否待安装
        if(isCheckUpdate) {
            checkUpdateFile(AppContants.updateFileName);
        }
    }

    /**
     * Looks for the file in the app's external Downloads directory. A missing file clears the
     * shared name, so later resumes pass an empty name and skip this. On API 26+ installation runs
     * only if the app may request package installs; otherwise a toast asks for a manual install,
     * and both the flag and the name are cleared so the prompt does not repeat. Below API 26 it
     * installs directly. After a successful install call nothing is cleared, so the next resume
     * calls install again while the file exists.
     */
    private void checkUpdateFile(String fileName) {
        if(!TextUtils.isEmpty(fileName)) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
            if(!file.exists()) {//文件不存在
                AppContants.updateFileName = null;
            } else {
                AppContants.updateFileName = fileName;
                //检查权限
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if(getPackageManager().canRequestPackageInstalls()) {
                        CommonUtil.install(this, fileName);
                    }else {
                        ToasUtil.showNormalShort(this, "请手动安装更新:"+AppContants.updateFileName);
                        isCheckUpdate = false;
                        AppContants.updateFileName = null;
                    }
                }else {
                    CommonUtil.install(this, fileName);
                }

            }

        }
    }

    // 初始化webSocket远程协助，设置控制动作回调
    @Override
    public void onInit(String parkIds, RTCCallBack callBack) {
        // Initialises the WebSocket only when the service is bound and the unattended fragment
        // already holds its remoteAssistanceFragment. Otherwise the call is dropped and callBack
        // is never used.
        if (webSocketService != null) {
            if (unattendedOperationFragment != null) {
                if (unattendedOperationFragment.remoteAssistanceFragment != null) {
                    webSocketService.initWebSocket(callBack, parkIds);
                }
            }
        }
    }

    //呼叫
    @Override
    public void onCall(String carParkId, String laneNo, OnCallCallback callCallback) {
        if (webSocketService != null) {
            webSocketService.onCall(carParkId, laneNo, callCallback);
        }
    }

    //接收
    @Override
    public void onAccept(EglBase eglBase, VideoSink sink) {
        // The unattended tab is selected before the EGL context and video sink are passed to the
        // service.
        radioGroup.setCheckedId(R.id.rb_unattended_operation);
        if (webSocketService != null) {
            webSocketService.onAccept(eglBase, sink);
        }
    }

    //拒绝
    @Override
    public void onReject() {
        if (webSocketService != null) {
            webSocketService.onReject();
        }
    }

    //断开连接
    @Override
    public void onHangUp() {
        if (webSocketService != null) {
            webSocketService.onHangUp();
        }
    }

    //抓拍远程画面
    @Override
    public void onCutScreen() {
        if (webSocketService != null) {
            webSocketService.onCutScreen();
        }
    }

    //断开所有连接
    @Override
    public void onRelease() {
        // Stops work in both services but does not unbind them; unbinding happens only in
        // onDestroy.
        if (webSocketService != null) {
            webSocketService.disconnectAndRelease();
        }
        if (correctSetvice != null){
            correctSetvice.stopGetCorrectThread();
        }
    }

    //监听服务连接状态
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            webSocketService = ((WebSocketRTCService.WebSocketRTCBinder) service).getRTCService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference turns every forwarding method into a no-op until the service
            // reconnects.
            webSocketService = null;
        }
    };

    /**
     * Same pattern as connection, for the correction service used by getCorrectData and onRelease.
     */
    private ServiceConnection correctConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            correctSetvice = ((GetCorrectSetvice.CorrectBinder) service).getCorrectSetvice();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            correctSetvice = null;
        }
    };

    //获取校正数据
    @Override
    public void getCorrectData(String parkIds, CorrectCallback correctCallback) {
        // Requests made before the correction service has connected are dropped, and
        // correctCallback is never called.
        if (correctSetvice != null){
            correctSetvice.startGetCorrectThread(parkIds,correctCallback);
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long pressTime;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the hint kills the process at once instead of finishing
        // the activity.
        if ((System.currentTimeMillis() - pressTime) > 2000) {
            ToasUtil.showNormalShort(this, "再按一次退出程序");
            pressTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Posts the installed version code and package name as JSON to UrlConfig.CHECK_UPDATE. The
     * dialog is shown only when message.code is "200", data.is_update is "true" and download_url
     * starts with "http", which also accepts https. Each missing piece returns silently, and parse
     * errors are only printed. For example, a reply with version_code 12 stores 12 through
     * setNewVersion and passes 12 to the dialog. A missing version_code defaults to 1.
     */
    private void checkUpdate() {
        final int versionCode = DeviceUtil.getVersionCode(this);
        final String packageName = getPackageName();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version_code", versionCode);
            jsonObject.put("package_name", packageName);
            PostRequest<String> request = OkGo.<String>post(UrlConfig.CHECK_UPDATE).upJson(jsonObject.toString());
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONObject messageObj = jsonObject.optJSONObject("message");
                        if (messageObj == null)
                            return;
                        String code = messageObj.optString("code", "");
                        if (code.equals("200")) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj == null)
                                return;
                            String is_update = dataObj.optString("is_update", "false");
                            if (is_update.equals("true")) {
                                int new_version_code = dataObj.optInt("version_code", 1);
                                String version_name = dataObj.optString("version_name", "");
                                String version_description = dataObj.optString("version_description", "");
                                // The description arrives with backslash-n as two literal
                                // characters; this turns each pair into a real line break for the
                                // dialog.
                                version_description = version_description.replace("\\n", "\n");
                                String fileUrl = dataObj.optString("download_url", "");
                                if (TextUtils.isEmpty(fileUrl) || !fileUrl.startsWith("http"))
                                    return;
                                // The flag is set before the dialog is shown, so the next onResume
                                // starts looking for the downloaded file.
                                isCheckUpdate = true;
                                App.getApp().getSpUtil().setNewVersion(new_version_code);
                                updateDialog = new UpdateDialog(MainActivity.this);
                                updateDialog.setData(new_version_code, version_name, version_description, fileUrl);
                                updateDialog.show();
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
    public void onTokenExpired() {
        // The token worker may call back off the main thread, so the toast and the activity start
        // are posted to the UI thread.
        runOnUiThread(()-> {
            App.getApp().getSpUtil().setUID("");
            ToasUtil.showNormalShort(MainActivity.this,"授权过期，请重新登录");
            // Restarts this same activity with the "logout" extra, which is the extra onNewIntent
            // checks before opening login without auto-login.
            Intent intent = new Intent(MainActivity.this, MainActivity.class);
            intent.putExtra("logout", true);
            // 清除MainActivity之上的所有Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }


    /**
     * Results are passed on only to the engineering or monitoring fragment, and only while its tab
     * is selected; results that arrive while another tab is shown go nowhere else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_engineering && engineeringFragment != null) {
            engineeringFragment.onActivityResult(requestCode, resultCode, data);
        }else if (radioGroup.getCheckedRadioButtonId() == R.id.rb_monitoring && monitoringFragment != null) {
            monitoringFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True only when the unattended tab is selected and its view pager sits at position 0.
     */
    public boolean isOnIndexFragmentPage() {
        if (radioGroup.getCheckedRadioButtonId() == R.id.rb_unattended_operation && unattendedOperationFragment != null) {
            if(unattendedOperationFragment.getViewpagerPosition() == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the early return in initData skips both bindService calls, and unbinding
        // a connection that was never bound throws.
        if (isBound) {
            unbindService(connection);
            unbindService(correctConnection);
        }

        // A dialog still showing when the activity is destroyed is cancelled, so its window does
        // not outlive the activity.
        if(updateDialog != null) {
            if(updateDialog.isShowing()) {
                updateDialog.cancel();
            }
        }

        //清除缓存数据
        FileUtil.clearCache(this, null);
        AgentWebConfig.removeAllCookies();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        // Deregisters the activity so the token worker no longer calls onTokenExpired on this
        // destroyed instance.
        TokenWorkerManager.getInstance().removeCallback(this);
    }

}
