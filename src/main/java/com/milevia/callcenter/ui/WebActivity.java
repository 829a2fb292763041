/*
 * Shows the address from the "url" extra inside a WebViewFragment, closing at once if that extra
 * is missing or empty. The toolbar up button and the back key both go to the fragment, which
 * reports whether it handled the step. The activity finishes when it did not, or when the fragment
 * calls onBack; page titles arrive through onReceiveTitle.
 */
package com.milevia.callcenter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.milevia.callcenter.R;
import com.milevia.callcenter.fragment.WebViewFragment;
import com.milevia.callcenter.interfaces.WebViewCallback;

public class WebActivity extends BaseActivity implements WebViewCallback{

    private WebViewFragment webViewFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        // Shows the up arrow, handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void initAction() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String url = "";
        if(getIntent().hasExtra("url")){
            url = getIntent().getStringExtra("url");
        }
        if(TextUtils.isEmpty(url)){
            finish();
        }else{
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            webViewFragment.setArguments(bundle);
            // The fragment gets the address through its arguments bundle.
            transaction.replace(R.id.content,webViewFragment).commit();
            webViewFragment.hideToolBar();
        }
    }

    @Override
    public void getRequest() {

    }

    @Override
    public void onNetChange() {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            if(webViewFragment != null){
                webViewFragment.onBackPressed();
            }
            // Home is always reported as consumed, even when there is no fragment.
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if(webViewFragment != null){
            // The activity closes only when the fragment did not consume the back press.
            if(!webViewFragment.onBackPressed()){
                finish();
            }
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
