package app.ui;

import android.util.Base64;
import android.view.View;

import app.browser.WebViewActivity;
import app.config.AppConfig;

public final class ClickRetryListener implements View.OnClickListener {
    
    public final WebViewActivity host;
    public final boolean force;
    public final int kind;
    
    /**
     * kind is kept, but onClick behaves the same for every value.
     */
    public ClickRetryListener(WebViewActivity host, boolean force, int kind) {
        this.kind = kind;
        this.host = host;
        this.force = force;
        marker();
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            default:
                // A retry happens only while AppConfig.busy is false, unless force is set. The
                // privacy frame is hidden before the start URL loads again.
                if (!AppConfig.busy || this.force) {
                    this.host.privacyFrame.setVisibility(View.GONE);
                    this.host.loadStartUrl();
                }
                marker();
                return;
        }
    }
    
    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String cipher) {
        try {
            String text = new String(Base64.decode(cipher, 0));
            marker();
            trace("'", "'");
            // A missing separator makes index 1 throw, so the input comes back unchanged.
            String payload = text.split("f\u016b\u0107")[1];
            marker();
            marker();
            payload = payload.replace("\\'", "'");
            marker();
            trace("\\n", "\\n");
            marker();
            payload = payload.replace("\\n", "\n");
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
        return "a7fyq3h8nbtcnppuxq9wf0pkerqi3ldhskm";
    }

    public static void trace(String encoded, String plain) {
    }
}
