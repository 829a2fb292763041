/*
 * Hosts one MonitoringFragment in fragment_container under a status bar using the dark primary
 * colour. On first creation a new fragment is made; after recreation the instance restored by the
 * FragmentManager is looked up by the tag "MonitoringFragment" and put back in the container.
 * getRequest and onDestroy are passed on to that fragment.
 */
package com.milevia.callcenter.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.milevia.callcenter.R;
import com.milevia.callcenter.fragment.MonitoringFragment;

public class MonitorActivity extends BaseActivity {

    private MonitoringFragment monitoringFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void initView() {
        Window window = getWindow();
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any system UI flags set earlier, such as
        // light status bar or fullscreen.
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void initAction() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // 1 . 获取fragment管理器
        FragmentManager manager = this.getSupportFragmentManager();
        // 2 . 开启fragment事务
        FragmentTransaction transaction = manager.beginTransaction();
        // onSaveInstance判断旧的fragment
        if (savedInstanceState == null) {
            // 3. 创建新的fragment
            monitoringFragment = new MonitoringFragment();
        } else {
            // 获取旧的fragment
            monitoringFragment = (MonitoringFragment) manager
                    .findFragmentByTag("MonitoringFragment");
        }
        // 4 . 用fragment替换容器中的内容
        transaction.replace(R.id.fragment_container, monitoringFragment, "MonitoringFragment");
        // 5 . 提交事务
        transaction.commitNow();
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // setShowAppBar is called on it.
        monitoringFragment.setShowAppBar();
    }

    @Override
    public void getRequest() {
        // Null until initData has run, so an earlier request is skipped.
        if (monitoringFragment != null) {
            monitoringFragment.getRequest();
        }
    }

    @Override
    public void onNetChange() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (monitoringFragment != null) {
            // The activity also calls the fragment's onDestroy directly after its own teardown.
            monitoringFragment.onDestroy();
        }
    }
}
