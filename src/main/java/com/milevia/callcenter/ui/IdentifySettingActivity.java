/*
 * Lets the user switch an identification module on or off, checks whether it is activated through
 * ReconService.IceVlprAuth, and when it is not, binds ActivateService so that a typed code can be
 * sent through the binder's login method. The switch starts from the value stored in App's SpUtil,
 * and the activation result decides which of the serial-number button, serial-number text and
 * activation panel are shown. The binder exists only after onServiceConnected, so the activate
 * button works only once binding has completed. On Android 11 and later, opening the screen also
 * asks for all-files access.
 */
package com.milevia.callcenter.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ice.iceplate.ActivateService;
import com.ice.iceplate.ReconService;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.widgets.PremissionDialog;

public class IdentifySettingActivity extends BaseActivity {

    /**
     * Passed to startActivityForResult for the all-files settings screen and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 0;

    private Switch aSwitch;
    private Button btn_show, btn_active;
    private EditText et_code;
    private TextView tv_sn;
    private LinearLayout ll_active;

    /**
     * Null until onServiceConnected runs, and in that case the activate button shows a retry toast
     * instead of calling login.
     */
    private ActivateService.ActivateBinder binder;
    private PremissionDialog premissionDialog;

    /**
     * Set by the service connection callbacks; onDestroy unbinds only while this is true.
     */
    private boolean isBindService = false;
    /**
     * Becomes true only after IceVlprAuth or login returns 0, and it limits the switch state that
     * onDestroy stores.
     */
    private boolean isActive = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_identify_setting;
    }

    @Override
    public void initView() {
        setTvTitle("识别模块设置");
        setToolbarStyle(0, R.mipmap.ic_back, null);
        aSwitch = findViewById(R.id.switch_identify);
        btn_show = findViewById(R.id.btn_show);
        tv_sn = findViewById(R.id.tv_sn);
        ll_active = findViewById(R.id.ll_active);
        btn_active = findViewById(R.id.btn_active);
        et_code = findViewById(R.id.et_code);
        requestmanageexternalstorage_Permission();
        // The stored state is applied before the listener below is registered, so restoring it
        // does not fire that listener.
        aSwitch.setChecked(App.getApp().getSpUtil().getChecked());
        if (aSwitch.isChecked()) {
            aSwitch.setSwitchTextAppearance(this, R.style.s_true);
            btn_show.setVisibility(View.VISIBLE);
            tv_sn.setVisibility(View.VISIBLE);
            checkActivateState();
        } else {
            aSwitch.setSwitchTextAppearance(this, R.style.s_false);
            tv_sn.setVisibility(View.GONE);
            btn_show.setVisibility(View.GONE);
        }
        // Turning the switch on runs the activation check again, which chooses the panel to show;
        // turning it off hides all three views.
        aSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                aSwitch.setSwitchTextAppearance(this, R.style.s_true);
                checkActivateState();
            } else {
                aSwitch.setSwitchTextAppearance(this, R.style.s_false);
                tv_sn.setVisibility(View.GONE);
                btn_show.setVisibility(View.GONE);
                ll_active.setVisibility(View.GONE);
            }
        });
        btn_show.setOnClickListener(view -> {
            getSNData();
            tv_sn.setVisibility(View.VISIBLE);
        });
        btn_active.setOnClickListener(view -> {
            // Input that is empty or only whitespace is rejected before the service is used.
            if (TextUtils.isEmpty(et_code.getText().toString().trim())) {
                Toast.makeText(this, "请输入激活码", Toast.LENGTH_SHORT).show();
                return;
            }
            if (binder != null) {
                int result = binder.login(et_code.getText().toString().trim());
                // Changing the checked state fires the listener above, so a failure on a checked
                // switch hides the activation panel, and a success on an unchecked switch runs
                // checkActivateState.
                aSwitch.setChecked(result == 0);
                // Known failure codes get their own messages; any other code is shown as its
                // number.
                switch (result) {
                    case 0:
                        isActive = true;
                        ll_active.setVisibility(View.GONE);
                        btn_show.setVisibility(View.VISIBLE);
                        Toast.makeText(this, "激活成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 276:
                        Toast.makeText(this, "激活失败，没有找到相应的本地授权许可数据文件", Toast.LENGTH_SHORT).show();
                        break;
                    case 1793:
                        Toast.makeText(this, "激活失败，授权码已过期", Toast.LENGTH_SHORT).show();
                        break;
                    case 284:
                        Toast.makeText(this, "激活失败，授权码输入错误，请检查授权码拼写是否正确", Toast.LENGTH_SHORT).show();
                        break;
                    case 1795:
                        Toast.makeText(this, "激活失败，激活数量已达上限", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(this, "激活失败，code=" + result, Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(this, "绑定激活服务失败，请返回重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void getRequest() {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getSNData() {
        // getDataSN fills this 16-byte buffer and returns 0 on success. The bytes are decoded with
        // the platform default charset, so any unused trailing bytes become part of the shown
        // text.
        byte[] snNum = new byte[16]; //16字节序列号数组
        int res = ReconService.getDataSN(snNum); //获取数据序列号
        if (res == 0) {
            String mSN = new String(snNum);
            tv_sn.setText(mSN);
        } else {
            tv_sn.setText("请确认设备是由激活码激活,而非TF卡激活");
        }
    }

    @Override
    public void initAction() {

    }

    /**
     * 获取文件管理器所有权限
     */
    private void requestmanageexternalstorage_Permission() {
        // The all-files access setting exists only from API 30 (R), so on older versions no dialog
        // appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                premissionDialog = new PremissionDialog(this, new PremissionDialog.OnEventListener() {
                    @Override
                    public void onCancel() {
                        premissionDialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        // The return from the settings screen arrives in onActivityResult with
                        // REQUEST_CODE.
                        startActivityForResult(intent, REQUEST_CODE);
                        premissionDialog.dismiss();
                    }
                });
                premissionDialog.show();
            }
        }
    }

    /**
     * 检查激活状态
     */
    private void checkActivateState() {
        // A two-element error array is filled by IceVlprAuth, and its contents are not read here.
        int[] err = new int[2];
        int ret = ReconService.IceVlprAuth(null, this, err);
        // Any non-zero return counts as not activated: the activation panel is shown and the
        // activation service is bound.
        if (ret != 0) {
            btn_show.setVisibility(View.GONE);
            tv_sn.setVisibility(View.GONE);
            ll_active.setVisibility(View.VISIBLE);
            if (!isBindService) {
                Intent intent = new Intent(this, ActivateService.class);
                bindService(intent, recogConn, Context.BIND_AUTO_CREATE);
            }
        } else {
            isActive = true;
            ll_active.setVisibility(View.GONE);
            btn_show.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Closes the dialog if it is still visible when the user comes back from the settings
            // screen.
            if (premissionDialog != null && premissionDialog.isShowing()) {
                premissionDialog.dismiss();
            }
            getPackageManager().checkPermission(
                    "android.permission.MANAGE_EXTERNAL_STORAGE", getPackageName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isBindService) {
            unbindService(recogConn);
        }
        // Stores true only when the switch is on and activation succeeded in this instance. For
        // example, if the switch is on but IceVlprAuth failed and no code was accepted, false is
        // saved.
        App.getApp().getSpUtil().setChecked(aSwitch.isChecked() && isActive);
    }

    public ServiceConnection recogConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBindService = false;
            // After a disconnect isBindService is false, so onDestroy does not call unbindService
            // with the cleared connection.
            recogConn = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ActivateBinder, and from this point the activate button can
            // call login.
            binder = (ActivateService.ActivateBinder) service;
            isBindService = true;
        }
    };
}
