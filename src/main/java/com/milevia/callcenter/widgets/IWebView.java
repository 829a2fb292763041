/*
 * A WebView that reports each scroll change to one optional listener, before the normal scroll
 * handling runs.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class IWebView extends WebView {

    /**
     * Null means no callback; each call to the setter replaces the previous listener.
     */
    private OnScrollChangeListener onScrollChangeListener;

    public IWebView(Context context) {
        super(context);
    }

    public IWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }



    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (null != onScrollChangeListener) {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnScrollChangeListener(IWebView.OnScrollChangeListener onScrollChangeListener){
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public interface OnScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
