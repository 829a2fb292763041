/*
 * Shows a web page in a fragment with a toolbar whose title follows the page, a back button shown
 * only when the page has history, a refresh button and a button that opens MineActivity. initView
 * creates the IWebView and its settings, and initAction wires the buttons. initData syncs a UID
 * cookie and wraps the WebView in an AgentWeb that is prepared but not loaded. getRequest runs on
 * each visibility change and loads the page once a user is known. onDestroyView detaches and
 * destroys the WebView and clears the load flag.
 */
package com.milevia.callcenter.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.ISwipeRefreshLayout;
import com.milevia.callcenter.widgets.IWebView;

public class BusinessHomeFragment extends BaseFragment {
    private FrameLayout fl_content;
    private ISwipeRefreshLayout swipeRefreshLayout;
    private View view_error_webpage;
    private IWebView webView;
    private boolean isGetRequest;
    private TextView tv_title;
    private Toolbar base_toolbar;
    private ImageView imgBack;
    private ImageView imgMine;
    private ImageView imgRefresh;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_refresh_webview;
    }

    @Override
    public void getRequest() {
        // Called from setUserVisibleHint, which may run before the fragment is attached, so the
        // method returns early in that case.
        if (!isAdded()) {
            return;
        }
        // A missing connection only shows a toast; the load below is still attempted.
        if (!NetworkUtil.isConnection(getActivity())) {
            ToasUtil.showNormalShort(getActivity(), "当前网络不可用，请检查网络");
        }
        // isGetRequest limits the page load to one per view. Once go() has run, later calls do
        // nothing until the view is destroyed.
        if (!isGetRequest) {
            // When the stored user ID is "-1", nothing loads and isGetRequest stays false, so a
            // later call tries again.
            if (App.getApp().getSpUtil().getUserId().equals("-1")) {
                return;
            }
            // preAgentWeb is null until initData has run, for example when visibility changes
            // before the view exists. The flag then stays false.
            if (null != preAgentWeb) {
                // With a UID of "42", the URL is UrlConfig.SAAS_URL followed by "?UID=42". The
                // same UID also goes into the cookie set in initData.
                String url = UrlConfig.SAAS_URL + "?UID=" + App.getApp().getSpUtil().getUID();
                preAgentWeb.go(url);
                isGetRequest = true;
            }
        }
    }

    @Override
    public void initView() {
        fl_content = contentView.findViewById(R.id.fl_content);
        swipeRefreshLayout = contentView.findViewById(R.id.swiprefresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),getResources().getColor(R.color.colorPrimaryDark));

        view_error_webpage = LayoutInflater.from(getActivity()).inflate(R.layout.layout_error_webpage,null);
        tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.bussiness_home));

        imgBack = contentView.findViewById(R.id.img_back);
        imgMine = contentView.findViewById(R.id.img_mine);
        imgRefresh = contentView.findViewById(R.id.img_refresh);
        base_toolbar = contentView.findViewById(R.id.base_toolbar);
        // On API 35 and above, the toolbar is made taller by the status bar height and padded at
        // the top by the same amount, so its content keeps its size below the status bar. For
        // example, a 56 px toolbar with a 24 px status bar becomes 80 px tall with 24 px of top
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewGroup.LayoutParams params = base_toolbar.getLayoutParams();
            params.height += AppContants.statusBarHeight;
            base_toolbar.setLayoutParams(params);
            base_toolbar.setPadding(0, AppContants.statusBarHeight,0,0);
        }
        // INVISIBLE keeps the button's space in the toolbar. onPageFinished makes it visible once
        // the WebView has history.
        imgBack.setVisibility(View.INVISIBLE);

        // Pull-to-refresh is turned off, so the listener set in initAction runs only if it is
        // enabled again. The refresh icon is the working reload.
        swipeRefreshLayout.setEnabled(false);

        // The WebView must exist before initData hands it to AgentWeb, and BaseFragment's hook
        // order ensures that.
        webView = new IWebView(getActivity());

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        //设置可以支持缩放
        webSetting.setSupportZoom(true);
        //设置出现缩放工具
        webSetting.setBuiltInZoomControls(true);
        //扩大比例的缩放
        webSetting.setUseWideViewPort(true);
        webSetting.setDisplayZoomControls(false);
    }

    @Override
    public void initAction() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                // Reload does not wait for the page, so the spinner is stopped at once.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        imgMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),MineActivity.class));
            }
        });
        // AgentWeb shows this view when the main frame fails to load, and a tap on it retries the
        // same page.
        view_error_webpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
    }

    private AgentWeb.PreAgentWeb preAgentWeb;
    @Override
    public void initData() {
        String webUrl= UrlConfig.DOMAIN;
        String cookie = "UID="+App.getApp().getSpUtil().getUID();
        // The cookie is set on UrlConfig.DOMAIN before any page loads, so the first request
        // already carries the UID.
        AgentWebConfig.syncCookie(webUrl,cookie);
        // ready() prepares the WebView without loading anything, and getRequest calls go()
        // later.
        preAgentWeb = AgentWeb.with(getActivity())
                .setAgentWebParent(fl_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#2F96E8"),2)

                .setMainFrameErrorView(view_error_webpage)
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // An empty title leaves the toolbar text unchanged, so it keeps the last
                        // non-empty title or the default set in initView.
                        if (!TextUtils.isEmpty(title)) {
                            tv_title.setText(title);
                        }
                    }
                })
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // This is checked after every finished page, including back navigation, so
                        // the back button appears only while there is history to go back to.
                        if (webView.canGoBack()) {
                            imgBack.setVisibility(View.VISIBLE);
                        } else {
                            imgBack.setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .setWebView(webView)
                .createAgentWeb()
                .ready();
    }

    /**
     * Reloads whatever page is current, not the SAAS URL. It does nothing before initView has
     * created the WebView.
     */
    public void onNetChange() {
        if (null != webView) {
            webView.reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visibility change calls getRequest. The isGetRequest flag keeps this to one page
        // load per view.
        getRequest();
    }

    public void onBackPressed() {
        // Steps back only within the WebView's history; at the first page the call does nothing.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onDestroyView() {
        if (null != webView) {
            // The WebView is taken out of the view tree before it is destroyed. Any exception from
            // this, such as when it has no parent, is swallowed so the cleanup below still runs.
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }catch (Exception e){}

            webView.removeAllViews();
            // Passing true also removes the disk cache files, not just the memory cache.
            webView.clearCache(true);
            webView.destroy();
        }
        // Setting this to null turns onNetChange and onBackPressed into no-ops once the view is
        // destroyed. The next view's WebView loads the page again.
        webView = null;
        isGetRequest = false;
        // The superclass call runs last, after the WebView cleanup, and it cancels the permission
        // dialog.
        super.onDestroyView();

    }
}
