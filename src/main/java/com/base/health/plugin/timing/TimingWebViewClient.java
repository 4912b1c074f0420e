/*
 * Gives each page load one outcome. When the page finishes, the client injects a script that calls
 * onTiming on the JavaScript "android" object. A main-frame load error, or the timeout firing
 * first, calls onError on the view's AndroidObject instead. The done flag decides which path wins,
 * and both paths clear the timeout that is waiting on the main-thread handler.
 */
package com.base.health.plugin.timing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Reads the page's navigation timing once it has loaded and hands it to the view's AndroidObject;
 * a load error, or no finish within the timeout (milliseconds), is reported through onError.
 */
public class TimingWebViewClient extends WebViewClient {
    static final String TIMING_SCRIPT =
            "javascript:android.onTiming(JSON.stringify(window.performance.timing));";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int timeout;
    /**
     * Set by the first finish or error and never cleared here, so one client reports at most one
     * outcome.
     */
    private boolean done;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A timeout of zero or below, which is the value when setTimeout is never called, posts
        // nothing, so no timeout error can be reported.
        if (timeout > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithError(view, "timeout");
                }
            }, timeout);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (done) {
            return;
        }
        done = true;
        // Cancels the waiting timeout so it cannot call onError after the timing script has been
        // sent.
        handler.removeCallbacksAndMessages(null);
        view.loadUrl(TIMING_SCRIPT);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors in subresources are ignored; a null request counts as the main frame.
        if (request == null || request.isForMainFrame()) {
            finishWithError(view, error == null ? "error" : String.valueOf(error.getDescription()));
        }
    }

    private void finishWithError(WebView view, String message) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacksAndMessages(null);
        if (view instanceof MyWebView && ((MyWebView) view).getAndroidObject() != null) {
            ((MyWebView) view).getAndroidObject().onError(message);
        }
    }
}
