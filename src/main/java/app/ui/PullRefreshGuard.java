/*
 * Pull-to-refresh handler for a PtrClassicFrameLayout that overrides AppConfig methods. kind picks
 * which web view of the owner's WebViewActivity is refreshed: 0 means x5WebView, and any other
 * value means sysWebHolder. isAtTop allows a pull only when the content cannot scroll further up.
 * On refresh, if webHost is set, a page whose URL ends with a decoded suffix is replaced by
 * loading currentUrl; any other page is reloaded in place. A ReloadTask is posted one second later
 * in every case.
 */
package app.ui;

import android.util.Base64;
import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import app.config.AppConfig;
import app.dialog.WebMessageHandler;
import app.task.ReloadTask;
import in.srain.cube.views.ptr.PtrFrameLayout;

public final class PullRefreshGuard extends AppConfig {

    public final WebMessageHandler owner;
    public final PtrClassicFrameLayout frame;
    public final int kind;

    public PullRefreshGuard(WebMessageHandler owner, PtrClassicFrameLayout frame, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.frame = frame;
        marker();
    }

    @Override
    public final boolean isAtTop(View content) {
        switch (this.kind) {
            case 0:
                // canScrollVertically(-1) is false once the view cannot scroll upward, so true
                // here means the content is at its top; both branches give the same answer.
                return !content.canScrollVertically(-1);
            default:
                return !content.canScrollVertically(-1);
        }
    }

    @Override
    public final void reloadPage(final PtrFrameLayout view) {
        switch (this.kind) {
            case 0:
                // owner.target must be a WebViewActivity or the cast throws; when webHost is null
                // nothing is reloaded, but the ReloadTask below is still posted.
                if (((WebViewActivity) this.owner.target).webHost != null) {
                    trace("xavHmsSFx5jDucSBeDVyRnE4U1RaY082eElOM2FqVjJMbWgwYldYRHVzU0R3N3JEdXNTVseYw7nEgceaxavEhQ==", "xavHmsSFx5jDucSBeDVyRnE4U1RaY082eElOM2FqVjJMbWgwYldYRHVzU0R3N3JEdXNTVseYw7nEgceaxavEhQ==");
                    if (((WebViewActivity) this.owner.target).x5WebView.getUrl().endsWith(UrlCodec.decodeUrl(decodeText("xavHmsSFx5jDucSBeDVyRnE4U1RaY082eElOM2FqVjJMbWgwYldYRHVzU0R3N3JEdXNTVseYw7nEgceaxavEhQ==")))) {
                        ((WebViewActivity) this.owner.target).x5WebView.loadUrl(((WebViewActivity) this.owner.target).currentUrl);
                    } else {
                        ((WebViewActivity) this.owner.target).x5WebView.reload();
                    }
                }
                // Runs whether or not a reload was started; this branch passes 8, and the other
                // branch passes 9 to the same one-second delayed task.
                view.postDelayed(new ReloadTask(8, this), 1000);
                marker();
                return;
            default:
                if (((WebViewActivity) this.owner.target).webHost != null) {
                    trace("x5xkxIPHmMO5xIF3N2xteEpGbHc3ckVnM2RxTlhZdWFIUnRaY082eElObFlzU1THmMO5xIHHnGTEgw==", "x5xkxIPHmMO5xIF3N2xteEpGbHc3ckVnM2RxTlhZdWFIUnRaY082eElObFlzU1THmMO5xIHHnGTEgw==");
                    // Mirrors the kind 0 branch on sysWebHolder, with its own encoded suffix.
                    if (((WebViewActivity) this.owner.target).sysWebHolder.getUrl().endsWith(UrlCodec.decodeUrl(decodeText("x5xkxIPHmMO5xIF3N2xteEpGbHc3ckVnM2RxTlhZdWFIUnRaY082eElObFlzU1THmMO5xIHHnGTEgw==")))) {
                        ((WebViewActivity) this.owner.target).sysWebHolder.loadUrl(((WebViewActivity) this.owner.target).currentUrl);
                    } else {
                        ((WebViewActivity) this.owner.target).sysWebHolder.reload();
                    }
                }
                view.postDelayed(new ReloadTask(9, this), 1000);
                marker();
                return;
        }
    }

    public static String marker() {
        return "hsnqofdciwzx4jgtmebe";
    }

    public static void trace(String encoded, String plain) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        try {
            String decoded = new String(Base64.decode(encoded, 0));
            marker();
            // This separator is specific to this class, so only strings built with it decode here;
            // others fail at index 1 and come back unchanged.
            String body = decoded.split("\u01d8\u00f9\u0101")[1];
            marker();
            marker();
            String result = body.replace("\\'", "'");
            marker();
            trace("\\n", "\\n");
            result = result.replace("\\n", "\n");
            marker();
            trace("\n", "\n");
            result = result.replace("\\r", "");
            marker();
            return result;
        } catch (Exception ignore) {
            marker();
            return encoded;
        }
    }
}
