/*
 * Lets the user change the login password. The form checks that the old password is present and
 * that the new one has at least 8 characters, passes CommonUtil.checkPwdValidator and matches its
 * confirmation, and then posts it as JSON to UrlConfig.CHANGE_PWD. Each failed check shows a toast
 * and posts a delayed message to mHandler, which moves focus and the soft keyboard to the field
 * that needs correcting. On a response code of "200" the locally stored password is updated if one
 * was saved, and the screen closes.
 */
package com.milevia.callcenter.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

    private static final String TAG = "ChangePwdActivity";

    private EditText et_old_pwd, et_new_pwd1, et_new_pwd2;
    private Button btn_save;
    private InputMethodManager imm;
    /**
     * The message's what value selects the field: 0 for the old password, 1 for the new password,
     * 2 for the confirmation. The no-argument Handler binds to the looper of the thread that
     * creates the activity, so handleMessage runs on the UI thread; it relies on imm being set in
     * initData.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    imm.showSoftInput(et_old_pwd, InputMethodManager.SHOW_FORCED);
                    et_old_pwd.requestFocus();
                    break;
                case 1:
                    imm.showSoftInput(et_new_pwd1, InputMethodManager.SHOW_FORCED);
                    et_new_pwd1.requestFocus();
                    break;
                case 2:
                    imm.showSoftInput(et_new_pwd2, InputMethodManager.SHOW_FORCED);
                    et_new_pwd2.requestFocus();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        // Besides returning the layout, this colours the status bar and resets the system UI flags
        // to visible.
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_VISIBLE);
        return R.layout.activity_changepwd;
    }

    @Override
    public void initView() {
        setToolbarStyle(0,R.mipmap.ic_back_white,null);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.white));
        tv_title.setText("修改登录密码");
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        // The white title on a colorPrimaryDark toolbar matches the status bar colour set in
        // getLayoutId.
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        et_old_pwd = findViewById(R.id.et_old_pwd);
        et_new_pwd1 = findViewById(R.id.et_new_pwd1);
        et_new_pwd2 = findViewById(R.id.et_new_pwd2);
        btn_save = findViewById(R.id.btn_save);
    }

    @Override
    public void initAction() {
        // Entering the confirmation field first re-runs the new-password checks; if any fails,
        // focus is sent back to the new-password field, so the confirmation can only be typed once
        // the new password passes.
        et_new_pwd2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(et_new_pwd1.getText().toString())) {
                        ToasUtil.showNormalShort(ChangePwdActivity.this, "请输入新密码");
                        // Posting with a 100 ms delay means the focus move runs after this focus
                        // callback has returned.
                        mHandler.sendEmptyMessageDelayed(1, 100);
                        return;
                    }
                    if (et_new_pwd1.getText().toString().length() < 8) {
                        ToasUtil.showNormalShort(ChangePwdActivity.this, "密码长度太短，请输入8~20位密码");
                        mHandler.sendEmptyMessageDelayed(1, 100);
                        return;
                    }
                    if (!CommonUtil.checkPwdValidator(et_new_pwd1.getText().toString())) {
                        ToasUtil.showNormalShort(ChangePwdActivity.this, "密码强度太弱，请重新设置");
                        mHandler.sendEmptyMessageDelayed(1, 100);
                    }
                }
            }
        });

        // Checks run in a fixed order and stop at the first failure, so the toast names the
        // earliest problem; for example, an empty old password is reported even when the new one
        // is also empty.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(et_old_pwd.getText().toString())) {
                    ToasUtil.showNormalShort(ChangePwdActivity.this, "请输入旧密码");
                    mHandler.sendEmptyMessageDelayed(0, 100);
                    return;
                }
                if (TextUtils.isEmpty(et_new_pwd1.getText().toString())) {
                    ToasUtil.showNormalShort(ChangePwdActivity.this, "请输入新密码");
                    mHandler.sendEmptyMessageDelayed(1, 100);
                    return;
                }
                if (et_new_pwd1.getText().toString().length() < 8) {
                    ToasUtil.showNormalShort(ChangePwdActivity.this, "密码长度太短，请输入8~20位密码");
                    mHandler.sendEmptyMessageDelayed(1, 100);
                    return;
                }
                if (!CommonUtil.checkPwdValidator(et_new_pwd1.getText().toString())) {
                    ToasUtil.showNormalShort(ChangePwdActivity.this, "密码强度太弱，请重新设置");
                    mHandler.sendEmptyMessageDelayed(1, 100);
                    return;
                }
                if (!et_new_pwd2.getText().toString().equals(et_new_pwd1.getText().toString())) {
                    ToasUtil.showNormalShort(ChangePwdActivity.this, "两次密码输入不一致，请重新输入");
                    // A mismatch clears only the confirmation, keeps the accepted new password,
                    // and refocuses the confirmation field.
                    et_new_pwd2.setText("");
                    mHandler.sendEmptyMessageDelayed(2, 100);
                    return;
                }
                changePwd();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstance) {
        // imm is set here and is used only by mHandler.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * A JSONException while building the body is only printed, and the request is still sent with
     * whatever fields were added.
     */
    private void changePwd() {
        //参数
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_password", et_old_pwd.getText().toString());
            jsonObject.put("password", et_new_pwd1.getText().toString());
            jsonObject.put("user_id", App.getApp().getSpUtil().getUserId());
            jsonObject.put("UID", App.getApp().getSpUtil().getUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PostRequest postRequest = OkGo.<String>post(UrlConfig.CHANGE_PWD);
        postRequest.upJson(jsonObject).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.debug(TAG, "change password response --> " + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // The server wraps its result in a "message" object. A missing code defaults
                    // to "0" and missing text defaults to the failure message, so only an explicit
                    // code "200" counts as success; the returned text is shown whatever the code.
                    JSONObject messageObj = jsonObject.getJSONObject("message");
                    String status = messageObj.optString("code", "0");
                    String msg = messageObj.optString("message", "修改失败！");
                    ToasUtil.showCenterShort(ChangePwdActivity.this, msg);
                    if (status.equals("200")) {
                        // The new password is stored only if a password had been saved before, so
                        // an account that never saved one stays unsaved.
                        if (!TextUtils.isEmpty(App.getApp().getSpUtil().getUserPwd())) {
                            App.getApp().getSpUtil().setUserPwd(et_new_pwd1.getText().toString());
                        }
                        finish();
                    }
                    // The analytics event is logged for every parsable response, whether or not it
                    // succeeded.
                    MobclickAgent.onEvent(ChangePwdActivity.this, "reforme_changePwd");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or that lacks "message", lands here.
                    ToasUtil.showCenterShort(ChangePwdActivity.this, "修改失败！");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network or HTTP failures leave the form as it is so the user can retry.
                ToasUtil.showCenterShort(ChangePwdActivity.this, "修改失败，请稍后重试！");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending focus messages are dropped so that none of them reach the views after the
        // activity is destroyed.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void getRequest() {

    }
}
