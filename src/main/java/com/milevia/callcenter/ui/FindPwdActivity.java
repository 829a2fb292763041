/*
 * Lets a user set a new password using an SMS code sent to the phoneNumber passed in the starting
 * intent. Tapping "get code" first makes a fresh, unstarted 60-second countdown and opens a
 * slide-check dialog. The dialog's result goes to sendCode, and only a server code of 200 starts
 * the countdown on the button. The confirm button checks the new password, its confirmation and
 * the code, in that order, before resetPwd posts them with the account name. Both requests share
 * onHttpError, which hides the loading dialog, drops the countdown and re-enables the button.
 * Validation failures put the cursor back on the faulty field through delayed handler messages.
 */
package com.milevia.callcenter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.OnCompleteCallback;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.SlideCheckDialog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 3.0+平台 - 找回密码
 */
public class FindPwdActivity extends BaseActivity {
    private EditText et_new_pwd1, et_new_pwd2;
    private TextView tv_get_code, tv_phone;
    private EditText et_code;
    private CustomDialog loadingDialog;
    /**
     * Created on the first "get code" tap and reused for later taps. onDestroy cancels it.
     */
    private SlideCheckDialog checkDialog;
    //电话号码，账号
    private String phoneNumber, account;
    //计时器
    private ICountdownTimer countdownTimer;
    /**
     * Set in initData and used by mHandler to raise the soft keyboard on the field being
     * refocused.
     */
    private InputMethodManager imm;
    /**
     * Message what 1, 2 and 3 focus the new password, the confirmation and the code field, each
     * with a forced soft keyboard. The senders post them 100 ms after their toast, and any other
     * what value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    imm.showSoftInput(et_new_pwd1, InputMethodManager.SHOW_FORCED);
                    et_new_pwd1.requestFocus();
                    break;
                case 2:
                    imm.showSoftInput(et_new_pwd2, InputMethodManager.SHOW_FORCED);
                    et_new_pwd2.requestFocus();
                    break;
                case 3:
                    imm.showSoftInput(et_code, InputMethodManager.SHOW_FORCED);
                    et_code.requestFocus();
                    break;
            }
        }
    };

    @Override
    public void getRequest() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_find_pwd;
    }

    @Override
    public void initView() {
        setTvTitle("找回密码");
        setToolbarStyle(0, R.mipmap.ic_back, null);

        et_new_pwd1 = findViewById(R.id.et_new_pwd1);
        et_new_pwd2 = findViewById(R.id.et_new_pwd2);
        tv_get_code = findViewById(R.id.tv_get_code);
        et_code = findViewById(R.id.et_code);
        tv_phone = findViewById(R.id.tv_phone);
    }

    @Override
    public void initAction() {
        //输入确认密码时判断新密码是否合法
        et_new_pwd2.setOnFocusChangeListener((v, hasFocus) -> {
            // When the confirmation field gains focus, the first password is checked and focus is
            // sent back to it on failure. The confirm button repeats these checks, so skipping
            // this field does not bypass them.
            if (hasFocus) {
                if (TextUtils.isEmpty(et_new_pwd1.getText().toString())) {
                    ToasUtil.showNormalShort(FindPwdActivity.this, "请输入新密码");
                    mHandler.sendEmptyMessageDelayed(1, 100);
                    return;
                }
                // This is a plain character count: "abc12345" (8 chars) passes this check, and
                // "abc1234" (7) is rejected.
                if (et_new_pwd1.getText().toString().length() < 8) {
                    ToasUtil.showNormalShort(FindPwdActivity.this, "密码长度太短，请输入8~20位密码");
                    mHandler.sendEmptyMessageDelayed(1, 100);
                    return;
                }

                // Only a false result from CommonUtil.checkPwdValidator blocks here. The rule
                // itself lives in that helper.
                if (!CommonUtil.checkPwdValidator(et_new_pwd1.getText().toString())) {
                    ToasUtil.showNormalShort(FindPwdActivity.this, "密码强度太弱，请重新设置");
                    mHandler.sendEmptyMessageDelayed(1, 100);
                    return;
                }
            }
        });
        //完成设置
        findViewById(R.id.tv_confirm).setOnClickListener(view -> {
            // The checks stop at the first failure, in this order: empty, length, strength,
            // mismatch, missing code. Only when all pass is the reset request sent.
            if (TextUtils.isEmpty(et_new_pwd1.getText().toString())) {
                ToasUtil.showNormalShort(FindPwdActivity.this, "请输入新密码");
                mHandler.sendEmptyMessageDelayed(1, 100);
                return;
            }
            if (et_new_pwd1.getText().toString().length() < 8) {
                ToasUtil.showNormalShort(FindPwdActivity.this, "密码长度太短，请输入8~20位密码");
                mHandler.sendEmptyMessageDelayed(1, 100);
                return;
            }

            if (!CommonUtil.checkPwdValidator(et_new_pwd1.getText().toString())) {
                ToasUtil.showNormalShort(FindPwdActivity.this, "密码强度太弱，请重新设置");
                mHandler.sendEmptyMessageDelayed(1, 100);
                return;
            }
            // On a mismatch only the confirmation is cleared and refocused (what 2). The first
            // password is kept.
            if (!et_new_pwd2.getText().toString().equals(et_new_pwd1.getText().toString())) {
                ToasUtil.showNormalShort(FindPwdActivity.this, "两次密码输入不一致，请重新输入");
                et_new_pwd2.setText("");
                mHandler.sendEmptyMessageDelayed(2, 100);
                return;
            }
            if (TextUtils.isEmpty(et_code.getText().toString())) {
                ToasUtil.showNormalShort(FindPwdActivity.this, "请输入短信验证码");
                mHandler.sendEmptyMessageDelayed(3, 100);
                return;
            }
            // The SMS code is only checked for being non-empty here. The server decides whether it
            // is right.
            resetPwd();
        });
        //获取验证码
        tv_get_code.setOnClickListener(view -> {
            // The dialog callback turns the slide value into a string and passes it, with the
            // second parameter, to sendCode.
            if (checkDialog == null) {
                checkDialog = new SlideCheckDialog(this, 1);
                checkDialog.setOnEventCallback((randomValue, randomMilevia) -> sendCode(String.valueOf(randomValue), randomMilevia));
            }
            //避免重复计时
            if (countdownTimer != null)
                countdownTimer.dispose();
            //实例化计时器，结束后恢复按钮
            countdownTimer = new ICountdownTimer(1 * 60 * 1000, 1000, tv_get_code, () -> {
                // Runs from ICountdownTimer.onFinish once the 60 s (1*60*1000 ms, ticking every
                // 1000 ms) have elapsed. It restores the label, clickability and colour list.
                tv_get_code.setText("获取验证码");
                tv_get_code.setClickable(true);
                tv_get_code.setTextColor(getResources().getColorStateList(R.color.color_find_pwd));
            });

            // The button stays off and grey until the countdown finishes or onHttpError resets it.
            // Each tap first disposes of any earlier timer, so only one countdown drives the
            // label.
            tv_get_code.setClickable(false);
            tv_get_code.setTextColor(getResources().getColor(R.color.gray));
            //显示滑动校验弹窗
            checkDialog.show();
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Both extras are required. If either is missing the page closes at once, before imm and
        // loadingDialog are created.
        if (!intent.hasExtra("phoneNumber") || !intent.hasExtra("account")) {
            finish();
            return;
        }
        phoneNumber = intent.getStringExtra("phoneNumber");
        account = intent.getStringExtra("account");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        tv_phone.setText("点击获取验证码将发送至手机号:" + phoneNumber);
        loadingDialog = new CustomDialog(this);
        loadingDialog.setMsg("正在处理...");
    }

    @Override
    public void onNetChange() {

    }

    /**
     * The system back key is swallowed, so the toolbar home button in onOptionsItemSelected is the
     * only way out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 通过滑动校验获取短信验证码
     * - randomValue:滑动校验值
     * - randomMilevia:校验参数
     * - phoneNumber:接收验证码的手机号
     */
    private void sendCode(String randomValue, String randomMilevia) {
        // Every outcome hides this dialog: success directly, and errors through onHttpError.
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        // Exceptions from put are ignored, so the body is sent with whatever fields were added.
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("randomMilevia", randomMilevia);
            jsonObject.put("randomValue", randomValue);
        } catch (Exception e) {

        }
        OkGo.<String>post(UrlConfig.GET_PHONE_CODE)
                .upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (loadingDialog != null)
                            loadingDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The body is expected to look like
                            // {"message":{"code":…,"message":…}}. A missing message object, or a
                            // body that is not JSON, is treated as failure.
                            if (jsonObject.optJSONObject("message") != null) {
                                int code = jsonObject.optJSONObject("message").optInt("code");
                                String message = jsonObject.optJSONObject("message").optString("message");
                                if (code == 200) {//发送成功
                                    ToasUtil.showNormalShort(FindPwdActivity.this, "验证码已发送");
                                    // The countdown built at tap time starts only here, so the
                                    // button shows seconds only after the server has accepted the
                                    // send.
                                    if (countdownTimer != null)
                                        countdownTimer.start();
                                } else if (code == 60000) {//重新进行滑动校验
                                    // Code 60000 asks for a new slide check: the button is reset
                                    // and clicked again (new countdown, slide dialog reopened).
                                    onHttpError(TextUtils.isEmpty(message) ? "发送验证码失败,请稍后重试" : message);
                                    tv_get_code.performClick();
                                } else {//其他错误
                                    // Other codes show the server's message, or the generic text
                                    // when that message is empty.
                                    onHttpError(TextUtils.isEmpty(message) ? "发送验证码失败,请稍后重试" : message);
                                }
                            } else {
                                onHttpError("发送验证码失败,请稍后重试");
                            }
                        } catch (Exception e) {
                            onHttpError("发送验证码失败,请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        onHttpError("发送验证码失败,请稍后重试");
                    }
                });
    }

    /**
     * 请求失败：提示并恢复获取验证码按钮
     */
    private void onHttpError(String tips) {
        // Shared by both requests. It also ends the countdown and re-enables "get code" when the
        // password reset fails.
        if (loadingDialog != null)
            loadingDialog.cancel();
        ToasUtil.showNormalShort(FindPwdActivity.this, tips);
        //关闭定时
        if (countdownTimer != null) {
            countdownTimer.dispose();
        }
        // Nulling after dispose means a late 200 response finds no timer to start.
        countdownTimer = null;

        tv_get_code.setText("获取验证码");
        tv_get_code.setClickable(true);
        tv_get_code.setTextColor(getResources().getColorStateList(R.color.color_find_pwd));

    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        // Sends both entered passwords, the SMS code and the account name from the intent to
        // SAAS_CHANGE_PWD.
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("userName", account);
            jsonObject.put("originalPassword", et_new_pwd1.getText().toString());
            jsonObject.put("confirmPassword", et_new_pwd2.getText().toString());
            jsonObject.put("verificationCode", et_code.getText().toString());
            // encrypt false goes along with the passwords being placed in the body as typed.
            jsonObject.put("encrypt", false);
        } catch (Exception e) {

        }
        OkGo.<String>post(UrlConfig.SAAS_CHANGE_PWD)
                .upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (loadingDialog != null)
                            loadingDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.optJSONObject("message") != null) {
                                int code = jsonObject.optJSONObject("message").optInt("code");
                                // Only code 200 counts as success, which shows a toast and closes
                                // the page. Any other code gets the same generic error, and the
                                // server's message text is not shown.
                                if (code == 200) {
                                    ToasUtil.showNormalShort(FindPwdActivity.this, "密码设置成功，请重新登录");
                                    finish();
                                } else {
                                    onHttpError("重设密码失败,请稍后重试");
                                }
                            } else {
                                onHttpError("重设密码失败,请稍后重试");
                            }
                        } catch (Exception e) {
                            onHttpError("重设密码失败,请稍后重试");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        onHttpError("重设密码失败,请稍后重试");
                    }
                });

    }

    /**
     * 自定义 显示剩余时间计时器
     */
    class ICountdownTimer extends CountDownTimer {
        /**
         * The view is held weakly, so a running timer does not keep the TextView alive. If the
         * view is gone, onTick and onFinish cancel the timer instead of touching it.
         */
        private WeakReference<TextView> wkTextView;
        private OnCompleteCallback completeCallback;

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ICountdownTimer(long millisInFuture, long countDownInterval, TextView textView, OnCompleteCallback completeCallback) {
            super(millisInFuture, countDownInterval);
            this.wkTextView = new WeakReference<>(textView);
            this.completeCallback = completeCallback;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (wkTextView == null || wkTextView.get() == null) {
                cancel();
                return;
            }
            // Integer division truncates, so for example 42800 ms left shows "42s".
            wkTextView.get().setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            if (wkTextView == null || wkTextView.get() == null) {
                cancel();
                return;
            }
            // The completion callback runs only while both the view and the callback are still
            // held, which is not the case after dispose.
            if (completeCallback != null)
                completeCallback.onCorrectComplete();
        }

        /**
         * Releases the view and callback without calling cancel. A timer that is still running
         * finds wkTextView null at its next tick and cancels itself.
         */
        public void dispose() {
            wkTextView.clear();
            wkTextView = null;
            completeCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels both dialogs and disposes the countdown, so no late tick or finish reaches this
        // page's views.
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.cancel();
        loadingDialog = null;

        if (checkDialog != null)
            checkDialog.cancel();
        checkDialog = null;
        //关闭计时器
        if (countdownTimer != null)
            countdownTimer.dispose();
        countdownTimer = null;
    }
}
