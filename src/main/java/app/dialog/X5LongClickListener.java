/*
 * Looks at what lies under a long press in the X5 WebView and, only for image hits, passes the
 * address to the activity on the shared background executor.
 */
package app.dialog;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

import app.browser.WebViewActivity;
import app.webview.TouchWebView;

/** A long press on an image in the X5 page hands the image's address to handleUrl. */
public final class X5LongClickListener implements View.OnLongClickListener {
    public final WebViewActivity activity;
    public final TouchWebView webView;

    public X5LongClickListener(WebViewActivity activity, TouchWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final boolean onLongClick(View view) {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            // Returning false for any other hit lets the view's default long-press handling run.
            return false;
        }
        String url = result.getExtra();
        // handleUrl runs off the main thread, so the press returns at once.
        UiUtils.getRequestCallback().execute(() -> activity.handleUrl(activity, url));
        return true;
    }
}
