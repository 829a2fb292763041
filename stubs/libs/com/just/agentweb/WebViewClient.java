// Stand-in for AgentWeb's com.just.agentweb.WebViewClient: the android.webkit client, plus the
// main-frame error page that AgentWeb shows in place of the WebView.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    View errorView;
    private boolean mainFrameError;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mainFrameError = false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            mainFrameError = true;
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!mainFrameError && errorView != null) {
            errorView.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
    }
}
