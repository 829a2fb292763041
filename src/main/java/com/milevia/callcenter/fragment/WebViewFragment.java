/*
 * Displays a web page whose in-page links each open as a new page stacked in webviewContainer,
 * with iWebView always naming the newest one. addWebView slides the current page aside and
 * attaches a fresh IWebView through AgentWeb, while onBackPressed first walks web history, then
 * removes the newest page and restores the one below it. Removed WebViews wait in recycleWebView
 * until the container's layout transition ends, or until onDestroyView, and are then destroyed.
 * The first load happens once per view, either in initData or in setUserVisibleHint, whichever
 * finds the fragment visible first; onDestroyView resets that so a recreated view loads again.
 * Titles and the final back press are passed to the host activity when it implements
 * WebViewCallback.
 */
package com.milevia.callcenter.fragment;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.interfaces.WebViewCallback;
import com.milevia.callcenter.widgets.ISwipeRefreshLayout;
import com.milevia.callcenter.widgets.IWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the "url" argument with AgentWeb. Each in-page navigation, except tel/sms/wtai/dc links,
 * builds a new WebView in the container, and back leaves it for the one below once its own history
 * is used up. UID is added only for the original host.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * The newest page; reload, loading and back act on it, and it is replaced by each addWebView
     * call and by back.
     */
    private IWebView iWebView;
    private ISwipeRefreshLayout swipeRefreshLayout;
    private MediaPlayer mediaPlayer;
    private TextView tv_title;
    private FrameLayout webviewContainer;
    private View view_error_webpage;

    private int screenWidth;
    /**
     * Makes the first load happen only once per view, guarding both initData and
     * setUserVisibleHint.
     */
    private boolean isFirstShow = true;
    private WebViewCallback webViewCallback;

    private String originalUrl;  //初始链接
    /**
     * When false, the scroll and page-finished handlers leave the refresh layout's enabled state
     * alone.
     */
    private boolean refreshAble = true;
    /**
     * Read in initView, so calling hideToolBar before the view exists still hides the toolbar.
     */
    private boolean showToolBar = true;

    /**
     * WebViews already removed from the container, destroyed when a layout transition ends or in
     * onDestroyView.
     */
    private List<WebView> recycleWebView = new ArrayList<>(); //待释放的WebView;
    private LayoutTransition layoutTransition;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the activity does not implement WebViewCallback the cast throws, the exception is
            // caught and the callback stays null, so title and back notices are skipped.
            webViewCallback = (WebViewCallback) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_webview2;
    }

    @Override
    public void initView() {
        swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        tv_title = contentView.findViewById(R.id.tv_title);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorPrimaryDark));
        webviewContainer = contentView.findViewById(R.id.webviewContainer);

        // Inflated once and reused for every page; addWebView detaches it from its previous parent
        // before giving it to the next AgentWeb.
        view_error_webpage = LayoutInflater.from(getActivity()).inflate(R.layout.layout_error_webpage, null);

        if (!showToolBar) {
            contentView.findViewById(R.id.base_toolbar).setVisibility(View.GONE);
        }
    }

    @Override
    public void initAction() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped right after starting the reload rather than when the page
                // finishes.
                iWebView.reload();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void getRequest() {

    }

    @Override
    public void initData() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        Bundle bundle = getArguments();
        try {
            // A missing "url" argument gives an empty string.
            originalUrl = bundle.getString("url", "");

            if (webViewCallback == null)
                webViewCallback = (WebViewCallback) getActivity();
        } catch (Exception e) {

        }

        // The UID cookie is set for the start URL before any load, on top of the UID query
        // parameter added when loading.
        AgentWebConfig.syncCookie(originalUrl, "UID=" + App.getApp().getSpUtil().getUID());

        layoutTransition = new LayoutTransition();
        // Removed pages slide right by one screen width and added pages slide in from the right;
        // on a 1080 px wide screen a leaving page moves from 0 to 1080.
        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationX", 0f, screenWidth);
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animOut);
        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationX", screenWidth, 0f);
        layoutTransition.setAnimator(LayoutTransition.APPEARING, animIn);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                // Runs after appearing transitions too, destroying whatever is queued at that
                // moment and emptying the list.
                for (WebView webView : recycleWebView) {
                    webView.removeAllViews();
                    webView.clearCache(true);
                    webView.destroy();
                }
                recycleWebView.clear();
            }
        });
        webviewContainer.setLayoutTransition(layoutTransition);
        addWebView();

        // Loads here only if the fragment is already visible; otherwise setUserVisibleHint loads
        // later. "/p" gets "?UID=" followed by the id, and "/p?a=1" gets "&UID=".
        if (getUserVisibleHint()) {
            if (isFirstShow) {
                isFirstShow = false;
                iWebView.loadUrl(originalUrl + (TextUtils.isEmpty(Uri.parse(originalUrl).getQuery()) ? "?UID=" : "&UID=") + App.getApp().getSpUtil().getUID());
            }
        }
    }

    /**
     * 添加WebView
     */
    private void addWebView() {
        //旧WebView所在容器向左移出
        if (iWebView != null) {
            // On API 26 and above the old page's wrapper slides left by one screen width but stays
            // in the container beneath the new one; onBackPressed sets its translationX back to 0.
            // On older versions it is not moved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ViewGroup viewGroup = (ViewGroup) iWebView.getParent();
                ObjectAnimator animator = ObjectAnimator.ofFloat(viewGroup, "translationX", 0f, -screenWidth);
                animator.start();
            }
        }

        // A view can have only one parent, so the error view is taken off the old page before
        // AgentWeb attaches it to the new one.
        if (view_error_webpage.getParent() != null) {
            try {
                ((ViewGroup) (view_error_webpage.getParent())).removeView(view_error_webpage);
            } catch (Exception e) {

            }
        }

        iWebView = new IWebView(getActivity());
        WebSettings settings = iWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        iWebView.setOnScrollChangeListener(new IWebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (!refreshAble) { //无法刷新，直接返回，不处理
                    return;
                }
                // Scrolled more than 10 px from the top disables pull-to-refresh, so scrolling up
                // inside the page does not start a reload; at 10 px or less it is enabled again.
                if (t > 10) {
                    //禁止刷新
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    //可以刷新
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        });

        try {
            // AgentWeb places the given WebView in a wrapper under webviewContainer with
            // match-parent size; onBackPressed and onDestroyView read each container child as such
            // a wrapper with its WebView at index 0.
            AgentWeb.with(getActivity())
                    .setAgentWebParent(webviewContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator(Color.parseColor("#2F96E8"))
                    .setMainFrameErrorView(view_error_webpage)
                    .setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onReceivedTitle(WebView view, String title) {
                            super.onReceivedTitle(view, title);
                            tv_title.setText(title);
                            if (webViewCallback != null)
                                webViewCallback.onReceiveTitle(title);
                        }

                    })
                    .setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // Links starting with these prefixes are left to AgentWeb's default
                            // handling instead of opening a new page.
                            if (url.startsWith("tel") || url.startsWith("sms") || url.startsWith("wtai") || url.startsWith("dc")) {
                                return super.shouldOverrideUrlLoading(view, url);
                            } else {
                                // Every other link opens in a new WebView and true is returned, so
                                // the old WebView keeps its page for back.
                                addWebView();

                                Uri uri = Uri.parse(url);
                                // UID is appended only when the link's host equals the start URL's
                                // host, ignoring case; links to other hosts load unchanged.
                                if (!sharesOriginalHost(uri)) {
                                    iWebView.loadUrl(url);
                                } else if (uri != null && (!TextUtils.isEmpty(uri.getQuery()))) {
                                    //存在Query
                                    iWebView.loadUrl(url + "&UID=" + App.getApp().getSpUtil().getUID());
                                } else {
                                    iWebView.loadUrl(url + "?UID=" + App.getApp().getSpUtil().getUID());
                                }
                                return true;
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            //增加电话协议处理
                            String url = request.getUrl().toString();
                            if (url.startsWith("tel") || url.startsWith("sms") || url.startsWith("wtai") || url.startsWith("dc")) {
                                return super.shouldOverrideUrlLoading(view, request);
                            } else {
                                addWebView();

                                Uri uri = Uri.parse(url);
                                if (!sharesOriginalHost(uri)) {
                                    iWebView.loadUrl(url);
                                } else if (uri != null && (!TextUtils.isEmpty(uri.getQuery()))) {
                                    //存在Query
                                    iWebView.loadUrl(url + "&UID=" + App.getApp().getSpUtil().getUID());
                                } else {
                                    iWebView.loadUrl(url + "?UID=" + App.getApp().getSpUtil().getUID());
                                }
                                return true;
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // A finished page enables refresh again; the scroll handler disables
                            // it once the page is scrolled past 10 px.
                            if (!refreshAble)
                                return;
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setEnabled(true);
                        }
                    })
                    .setWebView(iWebView)
                    .createAgentWeb()
                    .ready();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for a null uri, an empty start URL or a uri without a host; otherwise compares
     * hosts ignoring case, so "Host" matches "host".
     */
    private boolean sharesOriginalHost(Uri uri) {
        if (uri == null || TextUtils.isEmpty(originalUrl)) {
            return false;
        }
        String host = uri.getHost();
        String originalHost = Uri.parse(originalUrl).getHost();
        return host != null && host.equalsIgnoreCase(originalHost);
    }

    public void hideToolBar() {
        showToolBar = false;
        // After the view exists the toolbar is hidden at once; before that, initView hides it
        // using showToolBar.
        if (isAdded()) {
            contentView.findViewById(R.id.base_toolbar).setVisibility(View.GONE);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // isAdded keeps this from loading before the fragment is attached; the first load here
            // is skipped if initData already did it.
            if (isFirstShow && isAdded()) {
                isFirstShow = false;
                iWebView.loadUrl(originalUrl + (TextUtils.isEmpty(Uri.parse(originalUrl).getQuery()) ? "?UID=" : "&UID=") + App.getApp().getSpUtil().getUID());
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The WebViews of earlier pages, below the newest one in the container, and those still
        // waiting for their transition to end are destroyed too.
        for (int i = 0; i < webviewContainer.getChildCount() - 1; i++) {
            // Each container child except the last is taken as a wrapper whose first child is an
            // earlier page's WebView.
            recycleWebView.add((WebView) ((ViewGroup) webviewContainer.getChildAt(i)).getChildAt(0));
        }
        for (WebView webView : recycleWebView) {
            webView.destroy();
        }
        // The newest WebView is taken out of its wrapper before it is cleared and destroyed.
        if (iWebView != null) {
            try {
                ((ViewGroup) iWebView.getParent()).removeView(iWebView);
            } catch (Exception e) {
            }
            iWebView.removeAllViews();
            iWebView.clearCache(true);
            iWebView.destroy();
        }
        iWebView = null;
        recycleWebView.clear();
        // The next view loads the page again.
        isFirstShow = true;
        super.onDestroyView();
        releaseMediaPlayer();
    }

    public boolean onBackPressed() {
        // Returns true when web history or an earlier page handled back. Otherwise the host is
        // told through onBack and false is returned, so the caller handles it.
        if (iWebView.canGoBack()) {
            // Web history is used first; a player that is playing is released when going back.
            iWebView.goBack();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                releaseMediaPlayer();
            }
            return true;
        } else if (webviewContainer.getChildCount() > 1) {
            // The newest page slides out and its WebView is destroyed when the transition ends;
            // the page below it, moved aside by addWebView, comes back.
            recycleWebView.add(iWebView);
            webviewContainer.removeView((View) iWebView.getParent());
            // After the removal the last container child is the page below; with three wrappers,
            // the third is removed and the one at index 1 becomes current.
            ViewGroup previous = (ViewGroup) webviewContainer.getChildAt(webviewContainer.getChildCount() - 1);
            previous.setTranslationX(0);
            iWebView = (IWebView) previous.getChildAt(0);
            return true;
        } else {
            if (webViewCallback != null)
                webViewCallback.onBack();
            return false;
        }
    }

}
