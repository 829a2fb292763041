/*
 * Decides where the app goes at launch. initData clears stored downloads when the stored new
 * version equals the running one, then asks the server whether a newer privacy agreement exists.
 * If one does, it is shown in a dialog the user must answer. Agreeing, or any other outcome of
 * that check, posts message 0 to mHandler. The handler sends the user to login when the saved
 * session is missing, 20 minutes old or unagreed; otherwise it loads the user's menu permissions
 * and profile. The menu flags saved by getUserAuth decide which main screen getUserInfo opens, and
 * launch extras in pushBundle travel with whichever screen comes next.
 */
package com.milevia.callcenter.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.ToasUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Copy of the launch intent's extras, forwarded as "pushMsg" to the next screen; stays null
     * when the launch carried no extras.
     */
    Bundle pushBundle;
    CharSequence htmlText;
    /**
     * Only message 0 is handled, posted once the agreement check is settled. The field is nulled
     * in onDestroy, which is why every sender checks it first.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Login is required with no stored UID, a last sign time 20 minutes (1,200,000 ms)
                // or more ago, or no agreement. For example, a sign 19 minutes ago gives 1,140,000
                // ms and goes on to the auth lookup.
                if (TextUtils.isEmpty(App.getApp().getSpUtil().getUID())
                        || System.currentTimeMillis() - App.getApp().getSpUtil().getLastSignTime() >= 20 * 60 * 1000L
                        || !App.getApp().getSpUtil().getAgree()) {
                    // The stored car park id and name are cleared before sending the user to
                    // login.
                    App.getApp().getSpUtil().setcarParkId("");
                    App.getApp().getSpUtil().setcarParkName("");
                    toLoginActivity();
                } else {
                    // The sign-in flag is reset before the menu lookup starts.
                    App.getApp().getSpUtil().setSignin(false);
                    getUserAuth();  // 获取用户角色
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        App.getApp().getSpUtil().setOnclickTime(System.currentTimeMillis());
        // Stores the status bar's top inset in AppContants.statusBarHeight and returns the insets
        // unchanged, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                (v, insets) -> {
                    Insets statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                    AppContants.statusBarHeight = statusBarsInsets.top;
                    return insets;
                });
    }

    private void checkUpdate() {
        // The stored privacy version is sent to the server and compared with the returned one
        // below.
        int privacyVersion = App.getApp().getSpUtil().getPrivacyVersion();
        try {
            JSONObject codeJson = new JSONObject();
            codeJson.put("version_code", privacyVersion);
            codeJson.put("package_name", "com.milevia.comm.agreement.housekeeper");
            OkGo.<String>post(UrlConfig.CHECK_UPDATE).upJson(codeJson.toString()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body());
                        JSONObject messageJson = responseJson.optJSONObject("message");
                        if (messageJson == null) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                            }
                            return;
                        }
                        // Here code is compared as the string "200"; a missing code becomes an
                        // empty string and takes the else branch.
                        if (messageJson.optString("code", "").equals("200")) {
                            JSONObject dataJson = responseJson.optJSONObject("data");
                            if (dataJson == null) {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(0);
                                }
                                return;
                            }
                            String is_update = dataJson.optString("is_update", "false");
                            // The dialog appears only when is_update is "true" and the version
                            // differs from the stored one. For example, stored 3 and returned 3
                            // skips it, while returned 4 shows it; a missing version_code defaults
                            // to 1.
                            int version_code = dataJson.optInt("version_code", 1);
                            if (is_update.equals("true") && (version_code != privacyVersion)) {
                                String content = dataJson.optString("version_description", "");
                                startDialog(content, version_code);
                            } else {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(0);
                                }
                            }
                        } else {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                            }
                        }
                    } catch (Exception e) {
                        // A malformed body is treated like no update, so launch still proceeds.
                        e.printStackTrace();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A network failure also continues launch instead of leaving the user on the
                    // splash.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    private void startDialog(String content, int version) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // Not cancelable, so the user has to press one of the two buttons.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_initmate);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            int margin = DisplayUtil.dip2px(this, 16f);
            // horizontalMargin is a fraction of the screen width, so the pixel margin is divided
            // by the width; a 48 px margin on a 1080 px wide screen gives about 0.044.
            attributes.horizontalMargin = (float) margin / DisplayUtil.getScreenSize(this).x;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
            TextView tv_content = window.findViewById(R.id.tv_content);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);
            // The version description is HTML; its links are rewritten in the loop below.
            htmlText = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
            SpannableStringBuilder buffer = new SpannableStringBuilder(htmlText);
            URLSpan[] urls = buffer.getSpans(0, htmlText.length(),
                    URLSpan.class);
            // Each URLSpan is swapped, over the same range and with the same flags, for a
            // ClickableSpan that opens the address in WebActivity rather than through URLSpan's
            // own view intent.
            for (URLSpan span : urls) {
                int start = buffer.getSpanStart(span);
                int end = buffer.getSpanEnd(span);
                int flags = buffer.getSpanFlags(span);
                String url = span.getURL();
                // replace the link with one that opens inside the app
                ClickableSpan clickable = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn in the primary color without underline.
                        ds.setColor(getResources().getColor(R.color.colorPrimary));
                        ds.setUnderlineText(false);
                    }
                };
                buffer.removeSpan(span);
                buffer.setSpan(clickable, start, end, flags);
            }
            tv_content.setLinksClickable(true);
            // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_content.setText(buffer);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining sets the first-run flag to true and closes the splash without
                    // routing anywhere.
                    App.getApp().getSpUtil().setFirst(true);
                    dialog.cancel();
                    finish();
                }
            });
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.getApp().getSpUtil().setFirst(false);
                    // Saving the agreed version makes later checks skip the dialog until the
                    // server reports a different version.
                    App.getApp().getSpUtil().setPrivacyVersion(version);
                    dialog.cancel();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });

        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // When the stored new version equals the installed version code, the app's external
        // Downloads directory is deleted.
        if (App.getApp().getSpUtil().getNewVersion() == CommonUtil.getVersionCode(this)) {
            FileUtil.deleteDir(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        }
        // The check's results come back through callbacks and the main-thread handler, so
        // pushBundle is set below before any routing reads it.
        checkUpdate();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                pushBundle = new Bundle(extras);
            }
        }
    }

    @Override
    public void initAction() {

    }

    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    void getUserAuth() {
        // Both menu flags are cleared first, so values saved for an earlier session do not survive
        // when the new menu list lacks them.
        App.getApp().getSpUtil().setHasCPMenu(false);
        App.getApp().getSpUtil().setHasNewSaasMenu(false);
        try {
            JSONObject param = new JSONObject();
            param.put("UID", App.getApp().getSpUtil().getUID());
            // OkGo's execute() without a callback blocks, so the request runs on its own thread;
            // UI work returns through runOnUiThread.
            new Thread(() -> {
                try {
                    okhttp3.Response response = OkGo.<String>post(UrlConfig.GET_USER_MENU).upJson(param).execute();
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONObject messageJson = jsonObject.optJSONObject("message");
                    // Here code is read as an int, unlike the string comparison in checkUpdate.
                    if (messageJson != null && messageJson.optInt("code", -1) == 200) {
                        JSONArray dataJson = jsonObject.optJSONArray("data");
                        if (dataJson != null && dataJson.length() > 0) {
                            Set<String> menuSet = new HashSet<>();
                            for(int i = 0; i < dataJson.length();i++){
                                String menu = dataJson.optString(i);
                                if(!TextUtils.isEmpty(menu)){
                                    // Only menus listed in AppContants.USER_ALL_MENU are kept;
                                    // duplicates collapse in the set.
                                    if(AppContants.USER_ALL_MENU.contains(menu)){
                                        menuSet.add(menu);
                                        // The three CP menu strings set the CP flag. Because of
                                        // the else-if, a menu matching a CP string never sets the
                                        // SaaS flag, but other menus in the list can.
                                        if(menu.equals(getResources().getString(R.string.cp_duty))
                                                || menu.equals(getResources().getString(R.string.cp_maintenance))
                                                || menu.equals(getResources().getString(R.string.cp_manager))){
                                            App.getApp().getSpUtil().setHasCPMenu(true);
                                        }else if(menu.equals(getResources().getString(R.string.saas_jingying))
                                                || menu.equals(getResources().getString(R.string.saas_manager))
                                                || menu.equals("我的")){
                                            App.getApp().getSpUtil().setHasNewSaasMenu(true);
                                        }
                                    }
                                }
                            }
                            App.getApp().getSpUtil().setMenuAuth(menuSet);
                        }else{
                            // An empty or missing data array clears the stored menu set.
                            App.getApp().getSpUtil().setMenuAuth(null);
                        }
                    }
                    // When code was not 200, nothing was stored above, so this test sees whatever
                    // set was saved earlier.
                    if(App.getApp().getSpUtil().getMenuAuth() != null && App.getApp().getSpUtil().getMenuAuth().size() > 0){
                        getUserInfo();  // 获取用户信息跳转对应的主页
                    }else{
                        runOnUiThread(()->{
                            ToasUtil.showNormalShort(SplashActivity.this,"暂无权限");
                            toLoginActivity();
                        });
                    }
                } catch (Exception e) {
                    // Any failure in the lookup, including a parse error, still goes on to fetch
                    // user info.
                    getUserInfo();
                }
            }).start();
        } catch (Exception e) {
            getUserInfo();
        }
    }

    private void getUserInfo() {
        try {
            JSONObject param = new JSONObject();
            param.put("UID", App.getApp().getSpUtil().getUID());
            OkGo.<String>post(UrlConfig.GET_USER_INFO).upJson(param).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        Intent intent;
                        // A body of exactly "false" leads to login. Otherwise the SaaS flag wins
                        // over the CP flag, and the plain main screen is the fallback.
                        if (!response.body().equals("false")) {
                            if (App.getApp().getSpUtil().hasNewSaasMenu()) {
                                intent = new Intent(SplashActivity.this, NewSaaSActivity.class);
                            } else if (App.getApp().getSpUtil().hasCPMenu()) {
                                intent = new Intent(SplashActivity.this, AcsMainActivity.class);
                            } else {
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                            }
                        } else {
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                        }
                        if (pushBundle != null) {
                            intent.putExtra("pushMsg", pushBundle);
                        }
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        toLoginActivity();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    toLoginActivity();
                }
            });
        } catch (Exception e) {
            toLoginActivity();
        }
    }


    /**
     * 跳转登录页
     */
    private void toLoginActivity() {
        // Like the success path in getUserInfo, this forwards pushBundle when present and closes
        // the splash.
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        if (pushBundle != null) {
            intent.putExtra("pushMsg", pushBundle);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Pending message 0 is dropped and the handler nulled, so late network callbacks
            // cannot route from a destroyed activity.
            mHandler.removeMessages(0);
        }
        mHandler = null;
    }
}
