/*
 * Answers WebView download requests by wrapping the download URL in a DispatchTask and handing it
 * to the executor returned by UiUtils.getRequestCallback(). The user agent, content disposition,
 * MIME type and length are not passed on.
 */
package app.ui;

import android.util.Base64;
import android.webkit.DownloadListener;

import app.browser.WebViewActivity;
import app.dialog.UiUtils;
import app.worker.DispatchTask;

public final class DownloadStarter implements DownloadListener {
    
    public final WebViewActivity host;
    
    public DownloadStarter(WebViewActivity host) {
        this.host = host;
        marker();
    }

    @Override
    public final void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // The listener itself is passed to the task along with the URL, so the task can reach host
        // through it.
        DispatchTask task = new DispatchTask(this, 5, url);
        UiUtils.getRequestCallback().execute(task);
        marker();
    }
    
    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String cipher) {
        try {
            String text = new String(Base64.decode(cipher, 0));
            marker();
            trace("dc\u0107", "dc\u0107");
            // With no separator present, index 1 throws and the cipher text is returned unchanged.
            String payload = text.split("dc\u0107")[1];
            marker();
            marker();
            payload = payload.replace("\\'", "'");
            marker();
            trace("\n", "\n");
            payload = payload.replace("\\n", "\n");
            marker();
            trace("\\r", "\\r");
            marker();
            trace("", "");
            payload = payload.replace("\\r", "");
            marker();
            return payload;
        } catch (Exception e) {
            marker();
            return cipher;
        }
    }

    public static String marker() {
        return "h1nkakp7tatx3qi";
    }

    public static void trace(String encoded, String plain) {
    }
}
