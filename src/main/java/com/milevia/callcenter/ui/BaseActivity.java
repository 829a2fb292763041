/*
 * Base for every screen: onCreate sets the subclass layout, pads the window for the navigation bar
 * from API 35 on, sets up the shared toolbar, then calls the subclass hooks initView, initAction,
 * initData and getRequest in that order. It then registers a connectivity receiver that calls
 * onNetChange when a connection is reported, skipping the first report if the device was already
 * online at creation. Helpers restyle the toolbar's left side, set the title and show a reused
 * permission tips dialog. Umeng analytics is told about each resume and pause.
 */
package com.milevia.callcenter.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.widgets.PermissionTipsDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ActionBar actionBar;

    /**
     * Both stay null when the layout has no base_toolbar, because initToolBar returns before
     * looking them up.
     */
    private TextView tvTitle,tv_left;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initAction();

    public abstract void getRequest();

    public abstract void onNetChange();

    /**
     * Set to the connection state at creation: if online, the first connected broadcast is
     * skipped; if offline, the first connected broadcast already calls onNetChange.
     */
    private boolean isFirst;

    private PermissionTipsDialog permissionTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // From API 35 on, the decor view gets bottom padding equal to the navigation bar inset, so
        // content is not drawn under the bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
                    view.setPadding(0,0,0,windowInsetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
                    return windowInsetsCompat;
                }
            });
        }
        // The toolbar comes first so initView can use it; views are set up before actions are
        // attached, data is loaded after that, and requests go out last.
        initToolBar();
        initView();
        initAction();
        initData(savedInstanceState);
        getRequest();
        // The state is read before the receiver is registered, so the first broadcast is judged
        // against the state at creation.
        isFirst = NetworkUtil.isConnection(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every create and unregistered in onDestroy, so the two must stay paired.
        ContextCompat.registerReceiver(this, netReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void initToolBar(){
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        if (toolbar == null){
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            // From API 35 on, the toolbar is made taller by the status bar height and given the
            // same top padding, so its content sits below the status bar.
            layoutParams.height = layoutParams.height + AppContants.statusBarHeight;
            toolbar.setLayoutParams(layoutParams);
            toolbar.setPadding(0,AppContants.statusBarHeight,0,0);
        }
        tvTitle = findViewById(R.id.tv_title);
        tv_left = findViewById(R.id.tv_left_menu);
        // Zero content insets let the custom left text and title use the full toolbar width.
        toolbar.setContentInsetsRelative(0,0);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        // The action bar's own title is hidden because tv_title shows the title instead.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    public void hideToolBar(){
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        if (toolbar == null){
            return;
        }
        toolbar.setVisibility(View.GONE);
        findViewById(R.id.toolbar_divider).setVisibility(View.GONE);
    }



    public void setTvTitle(String title){
        tvTitle.setText(title);
    }

    /**
     * 设置toolbar样式，0返回箭头，1左侧文本，其他为左侧图标+文本
     */
    public void setToolbarStyle(int style, int drawableLeftRes,String leftText){
        try {
            // Style 0 uses drawableLeftRes as the up indicator and ignores leftText; style 1 shows
            // only leftText with 16 dp left padding and ignores drawableLeftRes; any other value
            // shows the icon and the text with 8 dp padding. Every branch does nothing when there
            // is no action bar.
            if (style == 0){
                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(drawableLeftRes);
                    tv_left.setVisibility(View.GONE);
                }
            }else if (style == 1){
                if (actionBar != null){
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setPadding(DisplayUtil.dpToPx(getResources(), 16),0,0,0);
                    tv_left.setText(leftText);
                }
            }else{
                if (actionBar != null){
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    tv_left.setVisibility(View.VISIBLE);
                    tv_left.setCompoundDrawablesWithIntrinsicBounds(drawableLeftRes,0,0,0);
                    tv_left.setPadding(DisplayUtil.dpToPx(getResources(), 8),0,0,0);
                    tv_left.setText(leftText);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tips dialog is cancelled so it does not stay attached to a destroyed window.
        if (permissionTipsDialog != null){
            permissionTipsDialog.cancel();
        }
        unregisterReceiver(netReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//umeng统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void showPermissionTipsDialog(String title,String content, PermissionTipsDialog.OnConfirmCallback onConfirmCallback){
        // One dialog is built and then reused, so a second call replaces the callback and texts of
        // the first.
        if (permissionTipsDialog == null){
            permissionTipsDialog = new PermissionTipsDialog(this);
        }
        permissionTipsDialog.setConfirmCallback(onConfirmCallback);
        permissionTipsDialog.show();
        permissionTipsDialog.setTitle(title);
        permissionTipsDialog.setContent(content);
        permissionTipsDialog.setCancelText("拒绝");
        permissionTipsDialog.setConfirmText("允许");
    }

    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connected states are acted on; a lost connection changes nothing here.
            if (NetworkUtil.isConnection(App.getApp())) {
                if (!isFirst) {
                    onNetChange();
                }
                isFirst = false;
            }
        }
    };
}
