/*
 * Builds the account settings screen: it shows the stored user name, the installed version, the
 * size of cached data and an update marker, and routes every row tap through onClick. The update
 * check posts the installed version code and package name to the server; its reply can store
 * "true" or "false" in preferences, toggle the marker and open an UpdateDialog. initData first
 * sets the marker from that stored flag, so it can show before the network reply arrives. Logging
 * out clears stored park and user data and the app cache, then returns to a main screen chosen by
 * menu flags. onStop and onStart track whether the whole app left the foreground, so the update
 * check can run again on return.
 */
package com.milevia.callcenter.ui;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.FirstEvent;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_account;
    /**
     * Filled asynchronously by setCachesize, and set to "0k" after a successful clear without
     * measuring again.
     */
    private TextView tv_cache_size;
    private TextView call_phone;
    private TextView text_upda;
    private TextView tv_version;

    private RelativeLayout rl_clear_cache, rl_change_pwd, rl_about, rl_privacy_policy, rl_change_mod;
    private Button btn_exit;

    /**
     * Progress dialog for cache clearing; it is created in initView so it exists before any click,
     * and onDestroy dismisses it.
     */
    private CustomDialog dialog;
    /**
     * Stays null until a check finds a newer version with an http download URL; onStart uses its
     * non-null state to decide whether to check again.
     */
    private UpdateDialog updateDialog;//更新apk

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    public void initView() {
        setTvTitle("我的");
        setToolbarStyle(0, R.mipmap.ic_back, null);
        tv_account = findViewById(R.id.tv_account);
        tv_cache_size = findViewById(R.id.tv_cache_size);
        tv_version = findViewById(R.id.tv_version);
        text_upda = findViewById(R.id.text_upda);
        rl_clear_cache = findViewById(R.id.rl_clear_cache);
        rl_change_pwd = findViewById(R.id.rl_change_pwd);
        rl_about = findViewById(R.id.rl_about);
        btn_exit = findViewById(R.id.btn_exit);
        call_phone = findViewById(R.id.call_phone);
        rl_privacy_policy = findViewById(R.id.rl_privacy_policy);
        rl_change_mod = findViewById(R.id.rl_change_mod);


        dialog = new CustomDialog(this);
        dialog.setMsg("正在清除...");
    }

    @Override
    public void initAction() {
        rl_clear_cache.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        rl_change_pwd.setOnClickListener(this);
        text_upda.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        rl_privacy_policy.setOnClickListener(this);
        rl_change_mod.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Both calls start asynchronous work; the marker visibility set below from the stored flag
        // can later be overwritten by checkUpdate's reply.
        setCachesize();
        checkUpdate();
        tv_account.setText(App.getApp().getSpUtil().getUserName());
        tv_version.setText("v" + DeviceUtil.getVersionName(this));
        if (App.getApp().getSpUtil().getIsUp().equals("true")) {
            text_upda.setVisibility(View.VISIBLE);
        } else {
            text_upda.setVisibility(View.GONE);
        }
    }

    /**
     * Measures the cache off the main thread and writes the text in onPostExecute on the UI
     * thread; the raw AsyncTask types make the result an Object that is cast back to String.
     */
    private void setCachesize() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                return FileUtil.calculateCacheSize(MineActivity.this);
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                String size = (String) o;
                tv_cache_size.setText(size);
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent callIntent;
        switch (v.getId()) {
            case R.id.rl_change_pwd:
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
                // Opens IdentifySettingActivity from the rl_change_mod row.
                case R.id.rl_change_mod:
                startActivity(new Intent(this, IdentifySettingActivity.class));
                break;
            case R.id.rl_privacy_policy:
                startActivity(new Intent(this, WebActivity.class)
                        .putExtra("url", this.getResources().getString(R.string.privacy_policy_url)));
                break;
            // Logout clears the stored park id and name and the user id, resets the last sign
            // time, posts a FirstEvent to EventBus subscribers, then clears the app cache.
            case R.id.btn_exit:

                App.getApp().getSpUtil().setcarParkId("");
                App.getApp().getSpUtil().setcarParkName("");
                EventBus.getDefault().post(new FirstEvent("22"));
                App.getApp().getSpUtil().setUID("");
                App.getApp().getSpUtil().setLastSignTime(0L);

                FileUtil.clearAppCache(this);
                MobclickAgent.onEvent(this, "reforme_btn_exit");
                Intent intent;
                // Target is chosen by priority: the new SaaS menu wins over the CP menu, and
                // MainActivity is the fallback; e.g. with both flags set, NewSaaSActivity opens.
                if (App.getApp().getSpUtil().hasNewSaasMenu()) {
                    intent = new Intent(this, NewSaaSActivity.class);
                } else if (App.getApp().getSpUtil().hasCPMenu()) {
                    intent = new Intent(this, AcsMainActivity.class);
                } else {
                    intent = new Intent(this, MainActivity.class);
                }
                intent.putExtra("logout", true);
                // With CLEAR_TOP, if the target is already in the task, the activities above it,
                // this one included, are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.text_upda:
                checkUpdate();
                break;
            case R.id.call_phone:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:400-0000-000"));
                startActivity(callIntent);
                break;

            case R.id.rl_clear_cache:
                // The dialog is shown first, then its window is widened to 95% of the screen width
                // and centred; e.g. a 1080-pixel-wide display gives 1026.
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                WindowManager m = getWindowManager();
                @SuppressWarnings("deprecation")
                Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
                p.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(p);

                // The handler treats what == 1 as success and any other value as failure; both
                // paths dismiss the progress dialog before showing a toast.
                FileUtil.clearCache(this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            if (dialog != null)
                                dialog.dismiss();
                            ToasUtil.showNormalShort(MineActivity.this, "缓存清除成功");
                            tv_cache_size.setText("0k");
                        } else {
                            if (dialog != null)
                                dialog.dismiss();
                            ToasUtil.showNormalShort(MineActivity.this, "缓存清除失败");
                        }
                    }
                });
                // Logged as soon as clearing starts, whatever the outcome.
                MobclickAgent.onEvent(this, "rl_clear_cache");
                break;
        }
    }

    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps its window from outliving the destroyed
        // activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Starts true, so the first onStart does nothing; onStop sets it false only when no process of
     * this app is in the foreground, not when the user just moves to another of its activities.
     */
    private boolean isCurrentRunningForeground = true;

    @Override
    protected void onStart() {
        super.onStart();//应用切到前台 处理业务逻辑
        // On return from the background, the check runs again only if an update prompt was created
        // earlier and is now closed; e.g. the user dismissed it, left the app and came back.
        if (!isCurrentRunningForeground) {
            Log.d("TAG", ">>>>>>>>>>>>>>>>>>>切到前台 activity process");
            if (null != updateDialog && !updateDialog.isShowing()) {
                checkUpdate();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isCurrentRunningForeground = isRunningForeground();
        if (!isCurrentRunningForeground) {
            Log.d("TAG", ">>>>>>>>>>>>>>>>>>>切到后台 activity process");
        }
    }

    /**
     * 判断是否运行在前台
     */
    public boolean isRunningForeground() {
        // Scans the running processes for one whose name matches this app's process and whose
        // importance is IMPORTANCE_FOREGROUND; any other result returns false.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        //获取运行中的进程列表
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            //前台程序
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                Log.d("TAG", "EntryActivity isRunningForeGround");
                return true;
            }
        }
        Log.d("TAG", "EntryActivity isRunningBackGround");
        return false;
    }

    /**
     * 检查apk版本更新
     */
    private void checkUpdate() {
        // The request body carries the installed version code and package name as a JSON object;
        // the reply is handled in the StringCallback on success only.
        final int version_code = DeviceUtil.getVersionCode(this);
        final String package_name = this.getPackageName();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version_code", version_code);
            jsonObject.put("package_name", package_name);
            OkGo.<String>post(UrlConfig.CHECK_UPDATE)
                    .upJson(jsonObject.toString())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // The reply must hold a "message" object whose code is "200" and a
                                // "data" object; if either is missing, it returns without changing
                                // the stored flag or the marker.
                                JSONObject object_message = jsonObject.optJSONObject("message");
                                if (object_message == null) {
                                    return;
                                }
                                if (object_message.optString("code", "").equals("200")) {
                                    JSONObject object_data = jsonObject.optJSONObject("data");
                                    if (object_data == null) {
                                        return;
                                    }

                                    String is_update = object_data.optString("is_update", "false");//是否需要更新
                                    int server_version_code = object_data.optInt("version_code", 0);//服务器的版本号
                                    //存在新版本
                                    if (is_update.equals("true") && server_version_code != version_code) {
                                        App.getApp().getSpUtil().setIsUp("true");
                                        text_upda.setVisibility(View.VISIBLE);
                                        // This local shadows the installed version_code inside the
                                        // block and is the value passed to the dialog; it falls
                                        // back to 1, unlike the 0 default above.
                                        int version_code = object_data.optInt("version_code", 1);
                                        String version_name = object_data.optString("version_name", "");

                                        String tmp = object_data.optString("version_description", "");
                                        // Turns literal backslash-n sequences in the description
                                        // into real line breaks for the dialog.
                                        String version_description = tmp.replace("\\n", "\n");
                                        String download_url = object_data.optString("download_url", "");
                                        // Only a non-empty URL starting with "http" (which also
                                        // matches https) opens the prompt; otherwise the marker is
                                        // shown with no dialog.
                                        if (!TextUtils.isEmpty(download_url) && download_url.startsWith("http")) {
                                            updateDialog = new UpdateDialog(MineActivity.this);
                                            updateDialog.setData(version_code, version_name, version_description, download_url);
                                            updateDialog.show();
                                        }
                                    } else {
                                        App.getApp().getSpUtil().setIsUp("false");
                                        text_upda.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                // Parse errors are only printed, so the screen keeps its current
                                // marker state.
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            // Catches failures while building the request JSON, before any request is sent.
            e.printStackTrace();
        }
    }
}
