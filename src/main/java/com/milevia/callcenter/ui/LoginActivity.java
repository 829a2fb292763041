/*
 * The login screen. It checks the account, the password and privacy consent, posts the credentials
 * as JSON and, when the server returns code 60000, shows a slide check whose result triggers a
 * second login carrying the check values. On success it stores UID, account, optional password,
 * sign-in time and signin flag, then continues through getUserAuth inherited from SplashActivity,
 * while any push bundle is kept in the inherited pushBundle. Forgot-password looks up the
 * account's bound phone number before opening password recovery.
 */
package com.milevia.callcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.SlideCheckDialog;

import org.json.JSONObject;

/**
 * 登录页
 * 登录成功后沿用启动页的流程（获取菜单 -> 用户信息 -> 对应主页），故继承SplashActivity
 */
public class LoginActivity extends SplashActivity {

    /**
     * Saved credentials fill these fields in initData, so initView must have run first.
     */
    private EditText et_account, et_password;
    private TextView tv_tip;
    private CheckBox checkbox_save_password;
    /**
     * An ImageView whose selected state acts as the privacy-consent checkbox.
     */
    private ImageView checkbox_save_zc;
    private CustomDialog loadingDialog;
    /**
     * Created on the first code 60000 and then reused for later slide checks.
     */
    private SlideCheckDialog checkDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        tv_tip = findViewById(R.id.tv_tip);
        checkbox_save_password = findViewById(R.id.checkbox_save_password);
        checkbox_save_zc = findViewById(R.id.checkbox_save_zc);
    }

    @Override
    public void initAction() {
        findViewById(R.id.img_login_delete).setOnClickListener(v -> et_account.setText(""));
        // 勾选/取消同意协议，启动页据此判断是否可直接进入
        findViewById(R.id.agree_zc).setOnClickListener(v -> {
            // The new consent state is persisted immediately, not only when login succeeds.
            checkbox_save_zc.setSelected(!checkbox_save_zc.isSelected());
            App.getApp().getSpUtil().setAgree(checkbox_save_zc.isSelected());
        });
        findViewById(R.id.tv_statement).setOnClickListener(v -> startActivity(new Intent(this, WebActivity.class)
                .putExtra("url", getResources().getString(R.string.privacy_policy_url))));
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            // The account is trimmed but the password is not, so a password made only of spaces
            // still passes this check.
            if (TextUtils.isEmpty(et_account.getText().toString().trim())) {
                tv_tip.setText("请输入账号");
                return;
            }
            if (TextUtils.isEmpty(et_password.getText().toString())) {
                tv_tip.setText("请输入密码");
                return;
            }
            // Login is blocked until consent is selected, even when all fields are filled.
            if (!checkbox_save_zc.isSelected()) {
                tv_tip.setText("请先阅读并同意隐私政策");
                return;
            }
            tv_tip.setText("");
            // The first attempt carries no slide-check values.
            login(null, null);
        });
        findViewById(R.id.tv_forget_password).setOnClickListener(v -> queryPhone());
        findViewById(R.id.tv_register).setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CustomDialog(this);
        loadingDialog.setMsg("正在登录...");
        // 启动页/推送带来的消息，登录后转交主页
        pushBundle = getIntent().getBundleExtra("pushMsg");
        // 只有勾选"记住密码"时才保存密码
        String account = App.getApp().getSpUtil().getUserName();
        String pwd = App.getApp().getSpUtil().getUserPwd();
        et_account.setText(account);
        et_password.setText(pwd);
        // An empty saved password means remember-password was off last time, because login stores
        // an empty string in that case.
        checkbox_save_password.setChecked(!TextUtils.isEmpty(pwd));
        checkbox_save_zc.setSelected(App.getApp().getSpUtil().getAgree());
        // autoLogin defaults to true. The simulated click runs the same checks, so automatic login
        // still stops at the consent tip if consent is not selected.
        if (getIntent().getBooleanExtra("autoLogin", true) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            findViewById(R.id.btn_login).performClick();
        }
    }

    /**
     * 登录；服务端要求滑动校验(60000)时带上校验值重新登录
     */
    private void login(String randomValue, String randomMilevia) {
        // Fields are read again at send time, so a retry after the slide check uses the current
        // text.
        String account = et_account.getText().toString().trim();
        String pwd = et_password.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", account);
            jsonObject.put("password", pwd);
            // The check values are added only when randomMilevia is non-null, which is the retry
            // path from the slide dialog.
            if (randomMilevia != null) {
                jsonObject.put("randomMilevia", randomMilevia);
                jsonObject.put("randomValue", randomValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingDialog.show();
        OkGo.<String>post(UrlConfig.LOGIN).upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject responseJson = new JSONObject(response.body());
                    JSONObject messageJson = responseJson.optJSONObject("message");
                    // A missing message object gives code −1, which falls through to the failure
                    // handling.
                    int code = messageJson == null ? -1 : messageJson.optInt("code");
                    String message = messageJson == null ? "" : messageJson.optString("message");
                    JSONObject dataJson = responseJson.optJSONObject("data");
                    // Success needs both code 200 and a data object.
                    if (code == 200 && dataJson != null) {
                        App.getApp().getSpUtil().setUID(dataJson.optString("UID"));
                        App.getApp().getSpUtil().setUserName(account);
                        // The password is kept only if remember-password is checked; otherwise an
                        // empty string clears any earlier one.
                        App.getApp().getSpUtil().setUserPwd(checkbox_save_password.isChecked() ? pwd : "");
                        App.getApp().getSpUtil().setLastSignTime(System.currentTimeMillis());
                        // The login time and a false signin flag are written on every successful
                        // login.
                        App.getApp().getSpUtil().setSignin(false);
                        // 与启动页相同：获取菜单后进入对应主页
                        getUserAuth();
                        return;
                    }
                    loadingDialog.cancel();
                    // Code 60000 opens the slide check. Its callback turns the slide value into a
                    // string and logs in again with the check values.
                    if (code == 60000) {
                        if (checkDialog == null) {
                            checkDialog = new SlideCheckDialog(LoginActivity.this, 0);
                            checkDialog.setOnEventCallback((slideValue, milevia) -> login(String.valueOf(slideValue), milevia));
                        }
                        checkDialog.show();
                    }
                    // A tip is set for every non-success code, including 60000, using the server
                    // message when one is present.
                    tv_tip.setText(TextUtils.isEmpty(message) ? "登录失败" : message);
                } catch (Exception e) {
                    // Invalid JSON or any other exception while parsing ends the attempt with a
                    // generic failure tip.
                    loadingDialog.cancel();
                    tv_tip.setText("登录失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.cancel();
                tv_tip.setText("登录失败，请检查网络");
            }
        });
    }

    /**
     * 忘记密码：查询账号绑定的手机号后进入找回密码
     */
    private void queryPhone() {
        String account = et_account.getText().toString().trim();
        // The phone lookup is skipped when the account field is empty after trimming.
        if (TextUtils.isEmpty(account)) {
            ToasUtil.showNormalShort(this, "请输入账号");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userName", account);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkGo.<String>post(UrlConfig.SAAS_QUERY_PHONE).upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject responseJson = new JSONObject(response.body());
                    JSONObject messageJson = responseJson.optJSONObject("message");
                    JSONObject dataJson = responseJson.optJSONObject("data");
                    String phoneNumber = dataJson == null ? "" : dataJson.optString("phoneNumber");
                    // Recovery opens only when the code is 200 and a non-empty phone number was
                    // returned; both the phone number and the account are passed on.
                    if (messageJson != null && messageJson.optInt("code") == 200 && !TextUtils.isEmpty(phoneNumber)) {
                        startActivity(new Intent(LoginActivity.this, FindPwdActivity.class)
                                .putExtra("phoneNumber", phoneNumber)
                                .putExtra("account", account));
                    } else {
                        String message = messageJson == null ? "" : messageJson.optString("message");
                        // Otherwise the server message is shown, or a not-found default when the
                        // server sent none.
                        ToasUtil.showNormalShort(LoginActivity.this, TextUtils.isEmpty(message) ? "未查询到该账号绑定的手机号" : message);
                    }
                } catch (Exception e) {
                    ToasUtil.showNormalShort(LoginActivity.this, "查询手机号失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToasUtil.showNormalShort(LoginActivity.this, "查询手机号失败，请稍后重试");
            }
        });
    }

    /**
     * Left empty: this screen sends requests only from its login and forgot-password actions.
     */
    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.cancel();
        if (checkDialog != null)
            checkDialog.cancel();
    }
}
