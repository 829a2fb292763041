/*
 * Drives phone registration as a chain of POST requests. The image captcha loads when the screen
 * requests data and again on each tap of the image. The get-code button checks the phone and then
 * sends the SMS code, and the register button posts phone, SMS code and password, closing the
 * screen on success. The token returned with each image is kept in randomMilevia and sent back
 * with the typed captcha, so getImgCode must succeed before sendCode. tv_get_code stays
 * unclickable from the phone check through the 60 second countdown, and only onHttpError or the
 * countdown's end re-enables it.
 */
package com.milevia.callcenter.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CustomDialog;

import org.json.JSONObject;

/**
 * 手机号注册：图形验证码 -> 校验手机号 -> 短信验证码 -> 注册，成功后返回登录页
 */
public class RegisterActivity extends BaseActivity {

    private EditText et_phone, et_img_code, et_code, et_password;
    private ImageView iv_img_code;
    private TextView tv_get_code;
    /**
     * Created once in initData and shared by checkPhone, sendCode and register. The dialog opened
     * in checkPhone stays up through sendCode and is closed by sendCode's reply or by onHttpError.
     */
    private CustomDialog loadingDialog;
    //图形验证码的校验参数
    private String randomMilevia;
    /**
     * Held so onDestroy can stop a running countdown; replaced on each successful send.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        et_phone = findViewById(R.id.et_phone);
        et_img_code = findViewById(R.id.et_img_code);
        et_code = findViewById(R.id.et_code);
        et_password = findViewById(R.id.et_password);
        iv_img_code = findViewById(R.id.iv_img_code);
        tv_get_code = findViewById(R.id.tv_get_code);
    }

    @Override
    public void initAction() {
        //点击图片换一张
        iv_img_code.setOnClickListener(v -> getImgCode());
        // Only the phone and image captcha are checked locally, because the SMS code and password
        // are not needed until register.
        tv_get_code.setOnClickListener(v -> {
            if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                ToasUtil.showNormalShort(this, "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(et_img_code.getText().toString().trim())) {
                ToasUtil.showNormalShort(this, "请输入图形验证码");
                return;
            }
            checkPhone();
        });
        // Checks run in order and stop at the first failure. The image captcha is not checked
        // here, since only the SMS code goes into the register request.
        findViewById(R.id.btn_register).setOnClickListener(v -> {
            if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                ToasUtil.showNormalShort(this, "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                ToasUtil.showNormalShort(this, "请输入短信验证码");
                return;
            }
            // The password is not trimmed, so spaces count toward its length and are sent as
            // typed.
            String pwd = et_password.getText().toString();
            // The length check runs first so a short entry gets the length message. An entry over
            // 20 characters falls through to checkPwdValidator and gets the weakness message
            // instead; for example, a 21-character mix of letters and digits fails there.
            if (pwd.length() < 8) {
                ToasUtil.showNormalShort(this, "密码长度太短，请输入8~20位密码");
                return;
            }
            if (!CommonUtil.checkPwdValidator(pwd)) {
                ToasUtil.showNormalShort(this, "密码强度太弱，请重新设置");
                return;
            }
            register();
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadingDialog = new CustomDialog(this);
        loadingDialog.setMsg("正在处理...");
    }

    @Override
    public void getRequest() {
        getImgCode();
    }

    @Override
    public void onNetChange() {

    }

    /**
     * 获取图形验证码（base64图片）
     */
    private void getImgCode() {
        // Posts an empty JSON body. Success needs message.code 200 and a non-null data object. A
        // missing message object throws inside the try and ends in the same failure toast.
        OkGo.<String>post(UrlConfig.GET_IMG_CODE).upJson(new JSONObject()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject responseJson = new JSONObject(response.body());
                    JSONObject dataJson = responseJson.optJSONObject("data");
                    if (responseJson.optJSONObject("message").optInt("code") == 200 && dataJson != null) {
                        // Overwrites the previous token, so only the token of the image currently
                        // shown is sent with the typed captcha.
                        randomMilevia = dataJson.optString("randomMilevia");
                        iv_img_code.setImageBitmap(CommonUtil.base64ToBitmap(dataJson.optString("image")));
                    } else {
                        ToasUtil.showNormalShort(RegisterActivity.this, "图形验证码获取失败");
                    }
                } catch (Exception e) {
                    ToasUtil.showNormalShort(RegisterActivity.this, "图形验证码获取失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToasUtil.showNormalShort(RegisterActivity.this, "图形验证码获取失败");
            }
        });
    }

    /**
     * 校验手机号是否可注册，通过后发送短信验证码
     */
    private void checkPhone() {
        // Disabled before the request so repeated taps cannot start a second check.
        tv_get_code.setClickable(false);
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", et_phone.getText().toString().trim());
        } catch (Exception e) {

        }
        OkGo.<String>post(UrlConfig.CHECH_PHONE_VERIFY).upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject messageJson = new JSONObject(response.body()).optJSONObject("message");
                    // On code 200 the dialog stays open and sendCode runs. Otherwise the server's
                    // message is shown, falling back to a default text when it is empty.
                    if (messageJson.optInt("code") == 200) {
                        sendCode();
                    } else {
                        String message = messageJson.optString("message");
                        onHttpError(TextUtils.isEmpty(message) ? "手机号校验失败" : message);
                    }
                } catch (Exception e) {
                    onHttpError("手机号校验失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                onHttpError("手机号校验失败,请稍后重试");
            }
        });
    }

    /**
     * 发送短信验证码
     * - randomMilevia:图形验证码校验参数
     * - randomValue:输入的图形验证码
     */
    private void sendCode() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", et_phone.getText().toString().trim());
            jsonObject.put("randomMilevia", randomMilevia);
            jsonObject.put("randomValue", et_img_code.getText().toString().trim());
        } catch (Exception e) {

        }
        OkGo.<String>post(UrlConfig.GET_VERIFY_CODE).upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Closed first so every outcome of the send leaves the dialog closed.
                loadingDialog.cancel();
                try {
                    JSONObject messageJson = new JSONObject(response.body()).optJSONObject("message");
                    if (messageJson.optInt("code") == 200) {
                        ToasUtil.showNormalShort(RegisterActivity.this, "验证码已发送");
                        // The button stays unclickable here; the countdown's onFinish is what
                        // re-enables it after a successful send.
                        startCountDown();
                    } else {
                        String message = messageJson.optString("message");
                        onHttpError(TextUtils.isEmpty(message) ? "发送验证码失败,请稍后重试" : message);
                        //图形验证码只能使用一次，失败后换一张
                        getImgCode();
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
     * 注册
     */
    private void register() {
        // Stays up until the reply; both onSuccess and onError cancel it.
        loadingDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", et_phone.getText().toString().trim());
            jsonObject.put("verificationCode", et_code.getText().toString().trim());
            jsonObject.put("password", et_password.getText().toString());
        } catch (Exception e) {

        }
        OkGo.<String>post(UrlConfig.REGISTER).upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                loadingDialog.cancel();
                try {
                    JSONObject messageJson = new JSONObject(response.body()).optJSONObject("message");
                    // Read before the code check so it is available for the failure toast. On
                    // success the activity finishes and returns to the screen that started it.
                    String message = messageJson.optString("message");
                    if (messageJson.optInt("code") == 200) {
                        ToasUtil.showNormalShort(RegisterActivity.this, "注册成功，请登录");
                        finish();
                    } else {
                        ToasUtil.showNormalShort(RegisterActivity.this, TextUtils.isEmpty(message) ? "注册失败" : message);
                    }
                } catch (Exception e) {
                    ToasUtil.showNormalShort(RegisterActivity.this, "注册失败");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                loadingDialog.cancel();
                ToasUtil.showNormalShort(RegisterActivity.this, "注册失败,请稍后重试");
            }
        });
    }

    /**
     * 60秒倒计时，结束后恢复获取验证码按钮
     */
    private void startCountDown() {
        // Ticks every second for 60 seconds and shows whole seconds left; for example, 59980 ms
        // left shows "59s". onFinish restores the label and clickability.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_get_code.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tv_get_code.setText("获取验证码");
                tv_get_code.setClickable(true);
            }
        }.start();
    }

    /**
     * 请求失败：提示并恢复获取验证码按钮
     */
    private void onHttpError(String tips) {
        // Shared failure path for checkPhone and sendCode. It closes the dialog and resets the
        // get-code button so the user can retry.
        loadingDialog.cancel();
        ToasUtil.showNormalShort(this, tips);
        tv_get_code.setText("获取验证码");
        tv_get_code.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer from writing to this activity's views after it is gone. The null checks
        // cover an activity destroyed before initData ran or before any code was sent.
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.cancel();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
