/*
 * Bundles the X5 page's views with its activity and, on construction, installs a
 * BrowserChromeClient and an X5JsBridge under PageTab's bridge name, each holding this object.
 * animateProgress makes a new animator on each call and passes kind 1 to the shared listener
 * classes, where PageTab passes 0.
 */
package app.download;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import app.browser.WebViewActivity;
import app.webview.TouchWebView;

/** The X5 page: its view, progress and fullscreen video state, hooked up to its clients. */
public final class BrowserWindow {
    public final Activity activity;
    public final Context context;
    public final TouchWebView webView;
    public final View contentView;
    public final ProgressBar progressBar;
    public final WebViewActivity webViewActivity;
    public int progress;
    public ValueAnimator animator;
    public View loadingView;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;

    public BrowserWindow(Activity activity, TouchWebView webView, ProgressBar progressBar, WebViewActivity webViewActivity) {
        this.activity = activity;
        // context and contentView refer to the same objects as activity and webView.
        this.context = activity;
        this.webView = webView;
        this.contentView = webView;
        this.progressBar = progressBar;
        this.webViewActivity = webViewActivity;
        webView.setWebChromeClient(new BrowserChromeClient(this));
        // Page scripts reach the bridge under the same name on both the X5 and the system page.
        webView.addJavascriptInterface(new X5JsBridge(this), PageTab.BRIDGE_NAME);
    }

    public void animateProgress(int from, int to, long duration) {
        // For example, from 0 to 100 over 500 ms the update listener receives values rising from 0
        // to 100.
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new AnimationProgressListener(1, this));
        animator.addListener(new AnimatorCallback(1, this));
        animator.start();
    }
}
