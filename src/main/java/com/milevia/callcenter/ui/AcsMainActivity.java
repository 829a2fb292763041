/*
 * Shows the main screen as a bottom tab bar built from the stored menu permissions, with each
 * permitted tab showing one fragment in a shared container. The duty fragment also drives a
 * full-screen overlay: a large stream view sits in fl_full and an optional small view sits in the
 * draggable root_dragview. onFullScreen, the two switch methods and onClick share that state
 * through the child at index 0 of each container and the isMute flag. initView must bind the
 * fields before initAction and initData use them, and initData must create a tab's fragment before
 * that tab can be checked. Token expiry relaunches this activity with a logout extra, which
 * onNewIntent turns into a move to the login screen.
 */
package com.milevia.callcenter.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorPrivacyManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.ui.PlayerView;

import com.just.agentweb.AgentWebConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.FirstEvent;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.OSSConfig;
import com.milevia.callcenter.config.TokenWorkerManager;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.fragment.BaseCPFragment;
import com.milevia.callcenter.fragment.DutyFragment;
import com.milevia.callcenter.interfaces.OnTokenCallback;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.DragViewGroup;
import com.milevia.callcenter.widgets.IntercetActionFrameLayout;
import com.milevia.callcenter.widgets.RadioGroupEx;
import com.milevia.callcenter.widgets.UpdateDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.File;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class AcsMainActivity extends BaseMainActivity implements View.OnClickListener, OnTokenCallback {
    private RadioGroupEx groupEx;
    private RadioButton rb_cp_overview;
    private RadioButton rb_cp_duty;
    private RadioButton rb_cp_maintenance;
    private RadioButton rb_cp_manager;
    /**
     * Each fragment field stays null when the stored menu set lacks its tab; hideAllFragment and
     * most of initRequest check for that.
     */
    private BaseCPFragment fragmentOverview;
    private DutyFragment fragmentDuty;
    private BaseCPFragment fragmentManager;
    private BaseCPFragment fragmentMaintenance;
    private UpdateDialog updateDialog;
    /**
     * Set once an update dialog with a usable download URL has been shown; it makes onResume look
     * for the downloaded package.
     */
    private boolean isCheckUpdate;
    /**
     * Full-screen container whose child at index 0 is the large stream view, either a PlayerView
     * or a SurfaceViewRenderer.
     */
    private IntercetActionFrameLayout fl_full;
    private ImageView back_full;
    private TextView tv_title;
    private ImageView iv_mute;
    private ImageView iv_close1;
    /**
     * Floating container whose child at index 0, while it is visible, is the other stream view of
     * the pair shown in fl_full.
     */
    private DragViewGroup root_dragview;
    private ImageView iv_close2;
    /**
     * Mirrors the mute icon; onClick flips it, and callers of onFullScreen and the switch methods
     * set it.
     */
    private boolean isMute;
    /**
     * Set by onFullScreen to record which kinds of stream are on screen.
     */
    private boolean hasMonitor;
    private boolean hasRemote;
    /**
     * Time of the last back press that showed the exit hint; onBackPressed compares against it.
     */
    private long pressTime;

    @Override
    public int getLayoutId() {
            // Besides returning the layout, this sets the status bar colour and passes 0 to
            // setSystemUiVisibility, which clears every system UI visibility flag.
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_blue_acs));

            getWindow().getDecorView().setSystemUiVisibility(0);

        return R.layout.activity_acs_main;
    }

    @Override
    public void initView() {
        // These fields must be bound here, because initAction and initData dereference them
        // without null checks.
        groupEx = findViewById(R.id.radioGroup);
        rb_cp_overview = findViewById(R.id.rb_cp_overview);
        rb_cp_duty = findViewById(R.id.rb_cp_duty);
        rb_cp_maintenance = findViewById(R.id.rb_cp_maintenance);
        rb_cp_manager = findViewById(R.id.rb_cp_manager);

        fl_full = findViewById(R.id.fl_full);
        back_full = findViewById(R.id.back_full);
        tv_title = findViewById(R.id.tv_title);
        iv_close1 = findViewById(R.id.iv_close1);
        iv_mute = findViewById(R.id.iv_mute);
        root_dragview = findViewById(R.id.root_dragview);
        iv_close2 = findViewById(R.id.iv_close2);

        String[] testDeviceInfo = getTestDeviceInfo(App.getApp().getApplicationContext());//deviceId MAC

        // SensorPrivacyManager exists only from API 31 (S), hence the version guard around its
        // use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SensorPrivacyManager sensorPrivacyManager = getApplication().getSystemService(SensorPrivacyManager.class);

            sensorPrivacyManager.supportsSensorToggle(SensorPrivacyManager.Sensors.MICROPHONE);
            sensorPrivacyManager.supportsSensorToggle(SensorPrivacyManager.Sensors.CAMERA);
        }
    }

    /***
     * Android 获取设备的 唯一标识
     */
    public static String[] getTestDeviceInfo(Context context) {
        // Slot 0 gets the device id and slot 1 the MAC address. With a null context both slots
        // stay null. An exception in the second call leaves only slot 1 null, and one in the first
        // leaves both null, so callers must expect null entries.
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
            }
        }
        return deviceInfo;
    }

    @Override
    public void initAction() {
        // All four buttons share onClick, which ignores every click while fragmentDuty is null.
        iv_close1.setOnClickListener(this);
        iv_close2.setOnClickListener(this);
        back_full.setOnClickListener(this);
        iv_mute.setOnClickListener(this);

        // Each branch refreshes the chosen fragment, hides every tab fragment and shows only the
        // chosen one in a fresh transaction. commitAllowingStateLoss keeps a tab switch made after
        // state saving from throwing. The branch dereferences the fragment field without a check,
        // so it relies on initData having set the field for every tab it made visible.
        groupEx.setOnCheckedListener((group, checkedId) -> {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            switch (checkedId) {
                case R.id.rb_cp_overview:
                    fragmentOverview.getRequest();
                    hideAllFragment(ft);
                    ft.show(fragmentOverview).commitAllowingStateLoss();

                    // Records one analytics event per tab selection, keyed by the tab.
                    MobclickAgent.onEvent(AcsMainActivity.this, "reforme_rb_cp_overview");

                    break;

                case R.id.rb_cp_duty:
                    fragmentDuty.getRequest();
                    hideAllFragment(ft);
                    ft.show(fragmentDuty).commitAllowingStateLoss();
                    // The duty tab needs a sign-in; without one, the sign screen slides in from
                    // the bottom over the duty fragment that was just shown.
                    if (!App.getApp().getSpUtil().hasSignin()) {
                        startActivity(new Intent(AcsMainActivity.this, SignActivity.class));
                        overridePendingTransition(R.anim.bottom_in, 0);
                    }

                    MobclickAgent.onEvent(AcsMainActivity.this, "reforme_rb_cp_duty");

                    break;

                case R.id.rb_cp_maintenance:
                    fragmentMaintenance.getRequest();
                    hideAllFragment(ft);
                    ft.show(fragmentMaintenance).commitAllowingStateLoss();

                    MobclickAgent.onEvent(AcsMainActivity.this, "reforme_rb_cp_maintenance");

                    break;

                case R.id.rb_cp_manager:
                    fragmentManager.getRequest();
                    hideAllFragment(ft);
                    ft.show(fragmentManager).commitAllowingStateLoss();

                    MobclickAgent.onEvent(AcsMainActivity.this, "reforme_rb_cp_manager");

                    break;
            }
        });

    }

    /**
     * Fragments that were never created are skipped, so this works for any subset of permitted
     * tabs.
     */
    private void hideAllFragment(FragmentTransaction ft) {
        if (fragmentOverview != null) {
            ft.hide(fragmentOverview);
        }

        if (fragmentDuty != null) {
            ft.hide(fragmentDuty);
        }

        if (fragmentMaintenance != null) {
            ft.hide(fragmentMaintenance);
        }

        if (fragmentManager != null) {
            ft.hide(fragmentManager);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; FirstEvent messages arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
        Set<String> menus = App.getApp().getSpUtil().getMenuAuth();
        // The first pass only counts menus matching one of the four tab names, so unrelated menu
        // entries don't narrow the tabs.
        int tabCount = 0;
        for (String menu : menus) {
            if (menu.equals(getString(R.string.cp_overview)) || menu.equals(getString(R.string.cp_duty)) ||
                    menu.equals(getString(R.string.cp_maintenance)) || menu.equals(getString(R.string.cp_manager))) {
                tabCount++;
            }
        }

        // For example, a 1080 px wide screen with 3 permitted tabs gives each visible button 360
        // px. With no permitted tabs the width is 0, which avoids a division by zero.
        int width = tabCount == 0 ? 0 : DisplayUtil.getScreenSize(AcsMainActivity.this).x / tabCount;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        System.out.println(menus);
        // The second pass shows each permitted tab. It then creates that tab's fragment on a fresh
        // start, or looks it up by tag after recreation, when the fragment manager has already
        // restored it. The tags passed to add must therefore match those used in the lookups.
        for (String menu : menus) {
            if (menu.equals(getString(R.string.cp_overview))) {
                rb_cp_overview.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb_cp_overview.getLayoutParams();
                params.width = width;
                rb_cp_overview.setLayoutParams(params);

                // Fragments are added rather than replaced, so all of them stay attached and tab
                // switches only hide and show them.
                if (savedInstanceState == null) {
                    fragmentOverview = new BaseCPFragment();
                    Bundle bundle = new Bundle();
                    // The overview, maintenance and manager tabs all use BaseCPFragment and differ
                    // only in the url argument.
                    bundle.putString("url", UrlConfig.CP_OVERVIEW);
                    fragmentOverview.setArguments(bundle);
                    ft.add(R.id.fragment_container, fragmentOverview, "fragmentOverview");
                } else {
                    fragmentOverview = (BaseCPFragment) getSupportFragmentManager().findFragmentByTag("fragmentOverview");
                }

            } else if (menu.equals(getString(R.string.cp_duty))) {
                rb_cp_duty.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb_cp_duty.getLayoutParams();
                params.width = width;
                rb_cp_duty.setLayoutParams(params);

                if (savedInstanceState == null) {
                    fragmentDuty = new DutyFragment();
                    ft.add(R.id.fragment_container, fragmentDuty, "fragmentDuty");
                } else {
                    fragmentDuty = (DutyFragment) getSupportFragmentManager().findFragmentByTag("fragmentDuty");
                }
            } else if (menu.equals(getString(R.string.cp_maintenance))) {
                rb_cp_maintenance.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb_cp_maintenance.getLayoutParams();
                params.width = width;
                rb_cp_maintenance.setLayoutParams(params);

                if (savedInstanceState == null) {
                    fragmentMaintenance = new BaseCPFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlConfig.CP_WEIBAO);
                    fragmentMaintenance.setArguments(bundle);
                    ft.add(R.id.fragment_container, fragmentMaintenance, "fragmentMaintenance");
                } else {
                    fragmentMaintenance = (BaseCPFragment) getSupportFragmentManager().findFragmentByTag("fragmentMaintenance");
                }
            } else if (menu.equals(getString(R.string.cp_manager))) {
                rb_cp_manager.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb_cp_manager.getLayoutParams();
                params.width = width;
                rb_cp_manager.setLayoutParams(params);

                if (savedInstanceState == null) {
                    fragmentManager = new BaseCPFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlConfig.CP_MANAGER);
                    fragmentManager.setArguments(bundle);
                    ft.add(R.id.fragment_container, fragmentManager, "fragmentManager");
                } else {
                    fragmentManager = (BaseCPFragment) getSupportFragmentManager().findFragmentByTag("fragmentManager");
                }
            }
        }

        // Only on a fresh start is the transaction committed and the first visible radio button
        // checked; checking it selects the initial tab through groupEx. After recreation, the
        // restored fragments and selection are left as they are.
        if (savedInstanceState == null) {
            ft.commit();
            for (int i = 0, j = groupEx.getChildCount(); i < j; i++) {
                if (groupEx.getChildAt(i).getVisibility() == View.VISIBLE) {
                    ((RadioButton) groupEx.getChildAt(i)).setChecked(true);
                    break;
                }
            }
        }

        // The callback is registered before the worker starts so an early expiry still reaches
        // onTokenExpired; onDestroy removes it.
        TokenWorkerManager.getInstance().addCallback(this);
        TokenWorkerManager.getInstance().startWorker();

        // A session id saved more than 1000*60*2 = 120000 ms (two minutes) ago is cleared. For
        // example, one saved three minutes ago is reset to an empty string, while one saved one
        // minute ago is kept.
        if (System.currentTimeMillis() - App.getApp().getSpUtil().getSessionIdTime() > 1000 * 60 * 2) {
            App.getApp().getSpUtil().setSessionId("");
        }

        // The check is asynchronous; any update dialog appears later, from the response callback.
        checkUpdate();
    }

    @Override
    public void getRequest() {
        getUserInfo();
        if (TextUtils.isEmpty(AppContants.ALIYUN_ACCESSKEYID)) {
            OSSConfig.getInstance().getOSSConfig();
        }
    }

    @Override
    public void initRequest() {
        switch (groupEx.getCheckedRadioButtonId()) {
            case R.id.rb_cp_overview:
                if (fragmentOverview != null) {
                    fragmentOverview.getRequest();
                }
                break;
            case R.id.rb_cp_duty:
                if (fragmentDuty != null) {
                    fragmentDuty.getCarParkList();
                }
                fragmentDuty.getRequest();
                if (!App.getApp().getSpUtil().hasSignin()) {
                    startActivity(new Intent(AcsMainActivity.this, SignActivity.class));
                    overridePendingTransition(R.anim.bottom_in, 0);
                }
                break;
            case R.id.rb_cp_maintenance:
                if (fragmentMaintenance != null) {
                    fragmentMaintenance.getRequest();
                }
                break;
            case R.id.rb_cp_manager:
                if (fragmentManager != null) {
                    fragmentManager.getRequest();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetChange() {
        getUserInfo();
    }

    /**
     * Posts the installed version code and package name as JSON; the callback later decides
     * whether to show the update dialog.
     */
    private void checkUpdate() {
        int version = DeviceUtil.getVersionCode(this);
        String packageName = getPackageName();

        try {
            JSONObject json = new JSONObject();
            json.put("version_code", version);
            json.put("package_name", packageName);
            PostRequest<String> postRequest = OkGo.<String>post(UrlConfig.CHECK_UPDATE).upJson(json.toString());
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        JSONObject msgObj = jsonObject.optJSONObject("message");
                        if (msgObj == null) return;
                        // An update is offered only when message.code is the string "200",
                        // data.is_update is the string "true" and the server version differs from
                        // the installed one, in either direction. For example, installed 12 and
                        // server 12 stores "false", while installed 12 and server 11 stores
                        // "true".
                        if (msgObj.optString("code", "").equals("200")) {
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj == null) return;
                            String isUpdateStr = dataObj.optString("is_update", "false");
                            int fileVersion = dataObj.optInt("version_code", 0);
                            if (isUpdateStr.equals("true") && fileVersion != version) {
                                App.getApp().getSpUtil().setIsUp("true");
                                int versionCode = dataObj.optInt("version_code", 1);
                                String versionName = dataObj.optString("version_name", "");
                                // Literal backslash-n pairs in the description are turned into
                                // real line breaks for the dialog.
                                String updateLog = dataObj.optString("version_description", "").replace("\\n", "\n");
                                String fileUrl = dataObj.optString("download_url", "");

                                // The dialog appears only for a non-empty URL starting with http.
                                // Otherwise isUp has already been stored as "true", but
                                // isCheckUpdate stays false, so onResume never looks for a file.
                                if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("http")) {
                                    isCheckUpdate = true;
                                    App.getApp().getSpUtil().setNewVersion(versionCode);
                                    updateDialog = new UpdateDialog(AcsMainActivity.this);
                                    updateDialog.setData(versionCode, versionName, updateLog, fileUrl);
                                    updateDialog.show();
                                }
                            } else {
                                App.getApp().getSpUtil().setIsUp("false");
                            }
                        } else {
                            App.getApp().getSpUtil().setIsUp("false");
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
    protected void onResume() {
        super.onResume();
        // This runs on every resume after the dialog was shown, so coming back from the download
        // or from the settings screen retries the install.
        if (isCheckUpdate) {
            checkUpdateFile(AppContants.updateFileName);
        }
    }

    /**
     * Looks for the package in the app-specific Downloads folder. Below Android 8.0 (O) an
     * existing file is always installed. From 8.0 on it is installed only if the app may request
     * package installs; otherwise a manual-install hint is shown and further checks stop. A
     * missing file clears the stored name, so later resumes pass an empty name and do nothing.
     */
    private void checkUpdateFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

            if (file.exists()) {
                AppContants.updateFileName = fileName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        CommonUtil.install(this, fileName);
                    } else {
                        ToasUtil.showNormalShort(this, "请手动安装更新:" + AppContants.updateFileName);
                        isCheckUpdate = false;
                        AppContants.updateFileName = null;
                    }
                } else {
                    CommonUtil.install(this, fileName);
                }
            } else {
                AppContants.updateFileName = null;
            }
        }
    }

    /**
     * Reports whether the duty radio button is checked, which is how other code tells the duty tab
     * is selected.
     */
    public boolean isOnDutyFragment() {
        return rb_cp_duty.isChecked();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
        if (intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            if (index == 1 && rb_cp_duty.getVisibility() == View.VISIBLE) {
                groupEx.setCheckedId(R.id.rb_cp_duty);
            }
        } else if (intent.hasExtra("logout")) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("autoLogin", false);
            startActivity(loginIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (fragmentDuty == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_close1:
                // Undoes the window flags and landscape orientation that onFullScreen set.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // The big view's type decides which stream is closed: a PlayerView means
                // closeMonitor, anything else closeRemote. Any small view is cast to the opposite
                // type, matching the pairs that onFullScreen and the switch methods build.
                if (fl_full.getChildAt(0) instanceof PlayerView) {
                    fl_full.removeViewAt(0);
                    fl_full.setVisibility(View.GONE);

                    if (root_dragview.getVisibility() == View.VISIBLE) {
                        SurfaceViewRenderer remoteView = (SurfaceViewRenderer) root_dragview.getChildAt(0);
                        root_dragview.removeViewAt(0);
                        root_dragview.setVisibility(View.GONE);
                        fragmentDuty.closeMonitor(remoteView);
                    } else {
                        fragmentDuty.closeMonitor(null);
                    }
                } else {
                    fl_full.removeViewAt(0);
                    fl_full.setVisibility(View.GONE);

                    if (root_dragview.getVisibility() == View.VISIBLE) {
                        PlayerView monitorView = (PlayerView) root_dragview.getChildAt(0);
                        root_dragview.removeViewAt(0);
                        root_dragview.setVisibility(View.GONE);
                        fragmentDuty.closeRemote(monitorView);
                    } else {
                        fragmentDuty.closeRemote(null);
                    }
                }

                break;
            case R.id.iv_close2:
                // Closes only the floating view and leaves full screen in place; the view's type
                // picks closeFloatMonitor or closeFloatRemote.
                if (root_dragview.getChildAt(0) instanceof PlayerView) {
                    root_dragview.removeViewAt(0);
                    root_dragview.setVisibility(View.GONE);
                    fragmentDuty.closeFloatMonitor();
                } else {
                    root_dragview.removeViewAt(0);
                    root_dragview.setVisibility(View.GONE);
                    fragmentDuty.closeFloatRemote();
                }
                break;
            // Leaves full screen but keeps both streams. The detached views go back to
            // fragmentDuty through backFull, with null in place of the small view when none was
            // showing.
            case R.id.back_full:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // Each view is removed from its container before being handed back, since an
                // Android View can have only one parent at a time.
                View fullView = fl_full.getChildAt(0);
                fl_full.removeViewAt(0);
                fl_full.setVisibility(View.GONE);

                if (root_dragview.getVisibility() == View.VISIBLE) {
                    View dragView = root_dragview.getChildAt(0);
                    root_dragview.removeViewAt(0);
                    root_dragview.setVisibility(View.GONE);
                    fragmentDuty.backFull(fullView, dragView);
                } else {
                    fragmentDuty.backFull(fullView, null);
                }

                break;
            case R.id.iv_mute:
                // Toggles the flag and icon, then applies the new state to the stream in the big
                // view; audio is enabled exactly when isMute is false.
                if (isMute) {
                    iv_mute.setImageResource(R.drawable.ic_unmute);
                    isMute = false;
                } else {
                    iv_mute.setImageResource(R.drawable.ic_mute);
                    isMute = true;
                }

                fragmentDuty.setAudioEnable(fl_full.getChildAt(0), !isMute);

                break;
        }
    }

    /**
     * With both views non-null, fullView fills the screen and dragView goes into the 130x73 dp
     * floating box. With only fullView, it shows alone and the box is hidden. With a null
     * fullView, only the flags, orientation, mute state and visibility change. When both views are
     * given, the one that isn't a PlayerView is cast to SurfaceViewRenderer, so callers must pass
     * exactly that pair.
     */
    public void onFullScreen(View fullView, View dragView, boolean isMute) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        this.isMute = isMute;
        fl_full.setVisibility(View.VISIBLE);
        if (isMute) {
            iv_mute.setImageResource(R.drawable.ic_mute);
        } else {
            iv_mute.setImageResource(R.drawable.ic_unmute);
        }

        if (fullView != null && dragView != null) {
            hasMonitor = true;
            hasRemote = true;
            // Inserting at index 0 puts the stream beneath the container's other children, and
            // index 0 is where every other method reads and removes it.
            fl_full.addView(fullView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            root_dragview.setVisibility(View.VISIBLE);
            // The 130x73 dp size is converted to pixels here, and the same size is used by both
            // switch methods.
            root_dragview.addView(dragView, 0, new FrameLayout.LayoutParams(DisplayUtil.dip2px(AcsMainActivity.this, 130), DisplayUtil.dip2px(AcsMainActivity.this, 73)));

            if (fullView instanceof PlayerView) {
                tv_title.setText("实时监控");
                tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                ((SurfaceViewRenderer) dragView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            } else {
                tv_title.setText("远程协助中");
                tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_calling, 0, 0, 0);
                ((SurfaceViewRenderer) fullView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            }
        } else if (fullView != null && dragView == null) {
            fl_full.addView(fullView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            root_dragview.setVisibility(View.GONE);
            if (fullView instanceof PlayerView) {
                hasMonitor = true;
                hasRemote = false;
                tv_title.setText("实时监控");
                tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                hasMonitor = false;
                hasRemote = true;
                tv_title.setText("远程协助中");
                tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_calling, 0, 0, 0);
                ((SurfaceViewRenderer) fullView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
            }
        }
    }

    /**
     * Lets callers leave full screen along the same path as tapping back_full, including onClick's
     * fragmentDuty guard.
     */
    public void backFull() {
        back_full.performClick();
    }

    /**
     * Both containers must already hold a view at index 0, since both are removed unconditionally.
     * The PlayerView then becomes the big view, and the renderer goes into the floating box with
     * aspect-fit scaling.
     */
    public void switchMonitorToBig(PlayerView bigView, SurfaceViewRenderer smallView, boolean isMute) {
        this.isMute = isMute;
        if (isMute) {
            iv_mute.setImageResource(R.drawable.ic_mute);
        } else {
            iv_mute.setImageResource(R.drawable.ic_unmute);
        }

        fl_full.removeViewAt(0);
        root_dragview.removeViewAt(0);

        fl_full.addView(bigView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tv_title.setText("实时监控");
        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

        root_dragview.addView(smallView, 0, new FrameLayout.LayoutParams(DisplayUtil.dip2px(AcsMainActivity.this, 130), DisplayUtil.dip2px(AcsMainActivity.this, 73)));
        smallView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /**
     * Mirrors switchMonitorToBig, but smallView, the renderer, fills the screen with
     * SCALE_ASPECT_FILL, cropping its frame to fill it, while bigView, the PlayerView, moves into
     * the floating box.
     */
    public void switchRemoteToBig(PlayerView bigView, SurfaceViewRenderer smallView, boolean isMute) {
        this.isMute = isMute;
        if (isMute) {
            iv_mute.setImageResource(R.drawable.ic_mute);
        } else {
            iv_mute.setImageResource(R.drawable.ic_unmute);
        }

        fl_full.removeViewAt(0);
        root_dragview.removeViewAt(0);

        fl_full.addView(smallView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        smallView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        tv_title.setText("远程协助中");
        tv_title.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_calling, 0, 0, 0);

        root_dragview.addView(bigView, 0, new FrameLayout.LayoutParams(DisplayUtil.dip2px(AcsMainActivity.this, 130), DisplayUtil.dip2px(AcsMainActivity.this, 73)));
    }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - pressTime > 2000) {
            ToasUtil.showNormalShort(AcsMainActivity.this, "再按一次退出程序");
            pressTime = System.currentTimeMillis();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        FileUtil.clearCache(AcsMainActivity.this, null);
        TokenWorkerManager.getInstance().removeCallback(AcsMainActivity.this);
        AgentWebConfig.removeAllCookies();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        if (event.getStrMsg().equals("Notification")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
            }
        }
    }

    @Override
    public void onTokenExpired() {
        runOnUiThread(() -> {

            ToasUtil.showNormalShort(this, "授权过期，请重新登录");
            App.getApp().getSpUtil().setcarParkId("");
            App.getApp().getSpUtil().setcarParkName("");
            EventBus.getDefault().post(new FirstEvent("22"));

            App.getApp().getSpUtil().setUID("");

            Intent intent = new Intent(this, AcsMainActivity.class);
            intent.putExtra("logout", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }


}
