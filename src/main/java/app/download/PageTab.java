/*
 * Wires a system WebView on construction by adding a JsBridge under BRIDGE_NAME and a chrome
 * client whose only override handles file inputs. A file input hands its callback to the activity
 * and shows the menu dialog, and the activity then holds the callback and must answer it.
 * animateProgress makes a new animator on each call, with listeners of kind 0.
 */
package app.download;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.browser.WebViewActivity;
import app.webview.ClickableWebView;

/** The system WebView page: its view and progress, hooked up to its clients. */
public final class PageTab {
    /** The name under which the page's scripts reach the JS bridges. */
    public static final String BRIDGE_NAME = "android";

    public final Context context;
    public final View contentView;
    public final ProgressBar progressBar;
    public final WebViewActivity activity;
    public int progress;
    public ValueAnimator animator;

    public PageTab(Context context, ClickableWebView webView, ProgressBar progressBar, WebViewActivity activity) {
        this.context = context;
        this.contentView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        webView.addJavascriptInterface(new JsBridge(this), BRIDGE_NAME);
        // Only file choosing is overridden; every other chrome event keeps the platform default.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The callback is stored before the dialog opens so the menu's choice can reach
                // it, and returning true tells the WebView that it will be answered later.
                activity.systemFilePathsCallback = callback;
                activity.showMenuDialog();
                return true;
            }
        });
    }

    public void animateProgress(int from, int to, long duration) {
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new AnimationProgressListener(0, this));
        animator.addListener(new AnimatorCallback(0, this));
        animator.start();
    }
}
