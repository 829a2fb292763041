package com.milevia.callcenter.interfaces;

/**
 * WebView page events: back navigation and the page title once received.
 */
public interface WebViewCallback {

    /**
     * 返回
     */
    void onBack();

    /**
     * 获取标题
     * @param title             标题
     */
    void onReceiveTitle(String title);

}
