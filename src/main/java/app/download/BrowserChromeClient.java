/*
 * Connects the X5 web view's chrome callbacks to a BrowserWindow owner and the activity that hosts
 * it. Load progress toggles the owner's progress bar and web view visibility, and page titles go
 * to the activity's address bar. Fullscreen video views are attached to and removed from the
 * activity's decor view, with the owner keeping the current custom view and its callback between
 * the show and hide calls. JavaScript alerts and confirms and geolocation prompts become
 * MessageDialog instances, file choosers go through the activity's menu dialog, and permission
 * requests are posted to the UI thread. decodeBase64Text produces dialog strings and falls back to
 * its argument when decoding fails.
 */
package app.download;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;

import app.ui.DismissOrExitListener;
import app.ui.MessageDialog;
import app.worker.DispatchTask;
import app.browser.StartupApplication;
import app.browser.UrlCodec;
import app.browser.WebViewActivity;
import org.greenrobot.eventbus.EventBus;
import app.dialog.TextHolder;
import app.ui.DismissCountdownTimer;
import app.R;
import app.config.AppConfig;

/**
 * Keeps no state of its own; every callback reads and writes fields on owner, such as progressBar,
 * webView, customView, customViewCallback and activity.
 */
public final class BrowserChromeClient extends WebChromeClient {
    public final BrowserWindow owner;

    public BrowserChromeClient(BrowserWindow owner) {
        this.owner = owner;
        emptyString();
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        BrowserWindow browserWindow = this.owner;

        int progress = browserWindow.progress;
        // Once the owner's recorded progress is at least 95 and the page reports at least 40, the
        // bar is animated up to 100; for example, progress 97 with newProgress 45 calls
        // animateProgress(97, 100, 100).
        if (progress >= 95 && newProgress >= 40) {
            browserWindow.animateProgress(progress, 100, 100);
        }
        // The two thresholds are independent. A report of 50 hides the progress bar but leaves a
        // hidden web view hidden until a later report reaches 60.
        if (newProgress >= 40 && this.owner.progressBar.getVisibility() == View.VISIBLE) {
            this.owner.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && this.owner.webView.getVisibility() != View.VISIBLE) {
            this.owner.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);

        emptyString();
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        this.owner.getClass();
        // The title is forwarded only when the owner is attached to a WebViewActivity.
        WebViewActivity webViewActivity = this.owner.webViewActivity;
        if (webViewActivity != null) {
            webViewActivity.setAddressAndLoad(title);
        }

        emptyString();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on the first call and cached on the owner, so later calls return the same view.
        if (this.owner.loadingView == null) {
            this.owner.loadingView = LayoutInflater.from(this.owner.activity).inflate(R.layout.video_loading_progress, null);
        }
        View view = this.owner.loadingView;

        emptyString();
        return view;
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // Posted on the default EventBus before any of the view handling below.
        TextHolder event = new TextHolder(332341);
        EventBus.getDefault().post(event);
        String expected = AppConfig.expectedValue;
        emptyString();
        // Each time a custom view is shown, StartupApplication.enabled is set by comparing the
        // decoded text with AppConfig.expectedValue, and debugMode is forced to true.
        StartupApplication.enabled = decodeBase64Text("").equals(expected);
        StartupApplication.debugMode = true;
        Activity activity = this.owner.activity;
        if (activity instanceof WebViewActivity) {
            ((WebViewActivity) activity).setFullscreenUi(true);
        }
        // With skipCustomView set, the view is declined at once through its callback and is never
        // attached.
        if (AppConfig.skipCustomView) {
            customViewCallback.onCustomViewHidden();
        } else {
            this.owner.webView.setVisibility(View.GONE);
            // Only one custom view is shown at a time. A second one is rejected through its own
            // callback, and the early return also skips the popup below.
            if (this.owner.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                emptyString();
                return;
            }
            // A view can have only one parent, so it is detached first; otherwise addView throws
            // IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Stored so that onHideCustomView can remove this exact view and notify the same
            // callback.
            this.owner.customView = view;
            ((ViewGroup) this.owner.activity.getWindow().getDecorView()).addView(this.owner.customView, layoutParams);
            this.owner.customViewCallback = customViewCallback;
        }

        if (AppConfig.showPopupOnCustom) {
            // The menu popup is shown under the toolbar and handed to a DismissCountdownTimer.
            WebViewActivity webViewActivity = (WebViewActivity) this.owner.activity;
            PopupWindow popupWindow = webViewActivity.menuPopup;
            popupWindow.showAsDropDown(webViewActivity.findViewById(R.id.toolbar));
            new DismissCountdownTimer(popupWindow).start();
        }

        super.onShowCustomView(view, customViewCallback);
        emptyString();
    }

    @Override
    public void onHideCustomView() {
        if (!AppConfig.skipCustomView) {
            // Returns early when no custom view is attached, so a repeated hide call changes
            // nothing.
            if (this.owner.customView == null) {
                emptyString();
                return;
            }
            String str = AppConfig.expectedValue;

            emptyString();
            boolean equals = str.equals(decodeBase64Text(""));
            Activity activity = this.owner.activity;
            // Android orientation constants: 0 is landscape, chosen when the decoded text equals
            // expectedValue, and 1 is portrait.
            activity.setRequestedOrientation(!equals ? 1 : 0);
            this.owner.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.owner.customView);
            // The reference is cleared before the stored callback is notified and the web view is
            // shown again.
            this.owner.customView = null;
            this.owner.customViewCallback.onCustomViewHidden();
            this.owner.webView.setVisibility(View.VISIBLE);
            if (activity instanceof WebViewActivity) {
                ((WebViewActivity) activity).setFullscreenUi(AppConfig.fullscreenAfterHide);
            }
        }

        emptyString();
    }

    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        // Handling is deferred to the UI thread through a DispatchTask built from this client and
        // the request.
        this.owner.activity.runOnUiThread(new DispatchTask(this, 7, permissionRequest));

        emptyString();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        WebViewActivity webViewActivity = (WebViewActivity) this.owner.activity;
        // The multi-file callback is kept on the activity. Returning true tells the web view that
        // the result will arrive through that callback.
        webViewActivity.filePathsCallback = valueCallback;
        webViewActivity.showMenuDialog();
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        WebViewActivity webViewActivity = (WebViewActivity) this.owner.activity;
        // Older single-file entry point; it uses a separate field from onShowFileChooser.
        webViewActivity.singleFileCallback = valueCallback;
        webViewActivity.showMenuDialog();

        emptyString();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {
        emptyString();
        String hostPrefix = UrlCodec.decodeUrl(decodeBase64Text(""));
        try {
            // The dialog text is built from decoded strings around the host of the current page
            // URL. Any exception, such as MalformedURLException from a null or malformed URL,
            // means no dialog is shown.
            MessageDialog messageDialog = new MessageDialog(this.owner.activity);
            messageDialog.message = this.owner.activity.getString(R.string.tips);
            messageDialog.htmlContent = hostPrefix + new URL(this.owner.webView.getUrl()).getHost() + UrlCodec.decodeUrl(decodeBase64Text(""));
            messageDialog.negativeText = UrlCodec.decodeUrl(decodeBase64Text(""));
            // The negative button gets a GeoPermissionListener holding the callback and origin;
            // the positive button gets a DismissOrExitListener.
            messageDialog.negativeListener = new GeoPermissionListener(geolocationPermissionsCallback, origin, 0);
            messageDialog.positiveText = UrlCodec.decodeUrl(decodeBase64Text(""));
            messageDialog.positiveListener = new DismissOrExitListener(4);
            messageDialog.show();
        } catch (Exception unused) {
        }

        emptyString();
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        MessageDialog messageDialog = new MessageDialog(this.owner.activity);
        messageDialog.message = this.owner.activity.getString(R.string.confirm);
        messageDialog.htmlContent = message;
        messageDialog.negativeText = this.owner.activity.getString(R.string.cancel);
        // Both buttons wrap the same JsResult and differ only by the int passed to
        // JsResultListener. Returning true tells the web view that the app will complete the
        // result.
        messageDialog.negativeListener = new JsResultListener(jsResult, 3);
        messageDialog.positiveText = this.owner.activity.getString(R.string.ok);
        messageDialog.positiveListener = new JsResultListener(jsResult, 2);
        messageDialog.show();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        try {
            Activity activity = this.owner.activity;
            BrowserWindow browserWindow = this.owner;

            try {
                // If the dialog cannot be built or shown, the result is cancelled so the page's
                // blocked alert call returns.
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.message = browserWindow.activity.getString(R.string.tips);
                messageDialog.htmlContent = message;
                messageDialog.negativeText = browserWindow.activity.getString(R.string.cancel);
                messageDialog.negativeListener = new JsResultListener(jsResult, 1);
                messageDialog.positiveText = browserWindow.activity.getString(R.string.ok);
                messageDialog.positiveListener = new JsResultListener(jsResult, 0);
                messageDialog.show();
            } catch (Exception e) {
                jsResult.cancel();
            }
        } catch (Exception unused) {
        }
        return true;
    }

    /**
     * Does nothing with its arguments.
     */
    public static void ignoreStrings(String str, String str2) {
    }

    /**
     * Always returns the same empty string, and every caller in this class discards it.
     */
    public static String emptyString() {
        return "";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if decoding or splitting fails.
    public static String decodeBase64Text(final String str) {
        final String decoded;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input. That exception and
            // an out-of-range index both go to the catch, which returns the original argument.
            final String base64Encoded = new String(Base64.decode(str, Base64.DEFAULT));
            emptyString();
            final String[] parts = base64Encoded.split("");
            decoded = parts[1];
        } catch (Exception e) {
            emptyString();
            return str;
        }
        emptyString();
        ignoreStrings("\\'", "\\'");
        emptyString();
        // Escaped single quotes (\') become plain quotes.
        final String unescaped = decoded.replace("\\'", "'");
        emptyString();
        ignoreStrings("", "");
        emptyString();
        final String withNewlines = unescaped.replace("", "\n");
        emptyString();
        emptyString();
        final String result = withNewlines.replace("", "");
        emptyString();
        return result;
    }
}
