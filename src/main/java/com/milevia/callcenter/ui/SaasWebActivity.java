/*
 * Hosts one SaaSCommonFragment in R.id.content, passing it the "url" extra with autoLoad set, and
 * closes at once when that extra is empty. The fragment reports back through WebViewCallback:
 * onReceiveTitle sets the toolbar title and onBack finishes the activity. Back presses and the
 * toolbar home item both go to the fragment first.
 */
package com.milevia.callcenter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.milevia.callcenter.R;
import com.milevia.callcenter.fragment.SaaSCommonFragment;
import com.milevia.callcenter.interfaces.WebViewCallback;

/**
 * 在新窗口中打开SaaS页面（"url"），由SaaSCommonFragment承载并自动加载；"nativeAppBar"为true时显示原生标题栏
 */
public class SaasWebActivity extends BaseActivity implements WebViewCallback {

    private SaaSCommonFragment saasFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        // Defaults to false, so the toolbar is hidden unless the caller asks for it.
        if (getIntent().getBooleanExtra("nativeAppBar", false)) {
            setToolbarStyle(0, R.mipmap.ic_back, null);
        } else {
            hideToolBar();
        }
    }

    @Override
    public void initAction() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        // With an empty or missing URL no fragment is added, so saasFragment stays null and a
        // later back press just finishes.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        saasFragment = new SaaSCommonFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("autoLoad", true);
        saasFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, saasFragment).commit();
    }

    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home arrow is handled the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // 网页可后退时后退，否则fragment回调onBack关闭窗口
        if (saasFragment != null) {
            saasFragment.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onReceiveTitle(String title) {
        setTvTitle(title);
    }

    @Override
    public void onBack() {
        finish();
    }
}
