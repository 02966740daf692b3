package app.callback;

import com.tencent.smtt.sdk.DownloadListener;

import app.browser.WebViewActivity;
import app.dialog.UiUtils;

/** The X5 engine's download listener: hands the address to handleUrl off the main thread. */
public final class ActionCallback implements DownloadListener {
    public final int kind;
    public final WebViewActivity host;

    public ActionCallback(int kind, WebViewActivity host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        UiUtils.getRequestCallback().execute(() -> host.handleUrl(host, url));
    }
}
